/*
 * Gives typed access to the views of the photo edit layout and holds four bindable variables: the
 * handler activity, the view model, the photo view and the mask view. The view fields are final
 * and set once in the constructor. The variables sit in protected fields whose setters are
 * abstract, so the subclass decides what setting them does, while the getters read the fields
 * directly. The static inflate methods build the layout through ViewDataBinding, and the bind
 * methods wrap a view that already exists. Overloads without a component pass DataBindingUtil's
 * default component.
 */
package jp.co.synorio.digipriphotobook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import jp.co.synorio.digipriphotobook.EditingPhotoView;
import jp.co.synorio.digipriphotobook.MaskView;
import jp.co.synorio.digipriphotobook.activity.PhotoEditActivity;
import jp.co.synorio.digipriphotobook.viewModel.PhotoEditViewModel;

/**
 * Instances come from the inflate and bind methods below, which cast the result of the framework's
 * lookup to this type.
 */
public abstract class ActivityPhotoEditBinding extends ViewDataBinding {
  /**
   * Every view field is final, so the constructor is the only place it can be set.
   */
  @NonNull
  public final LinearLayout UIScreen;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final MaterialToolbar appToolBar;

  @NonNull
  public final TextView brightnessLabel;

  @NonNull
  public final SeekBar brightnessSeek;

  @NonNull
  public final TextView brightnessValue;

  @NonNull
  public final MaterialButton btChangePhoto;

  @NonNull
  public final MaterialButton btEffect;

  @NonNull
  public final MaterialButtonToggleGroup btEffectGroup;

  @NonNull
  public final MaterialButton btRotate;

  @NonNull
  public final FrameLayout self;

  @NonNull
  public final TextView textView27;

  @NonNull
  public final TextView textView28;

  @NonNull
  public final TextView textView29;

  @NonNull
  public final TextView tintLabel;

  @NonNull
  public final SeekBar tintSeek;

  @NonNull
  public final TextView tintValue;

  /**
   * The bindable fields stay null until set, and the getters return them as they are, so a getter
   * called before setup returns null.
   */
  @Bindable
  protected PhotoEditActivity mHandler;

  @Bindable
  protected PhotoEditViewModel mViewModel;

  @Bindable
  protected EditingPhotoView mPhotoView;

  @Bindable
  protected MaskView mMaskView;

  /**
   * _localFieldCount goes straight to ViewDataBinding; each view argument is stored in the field
   * of the same name.
   */
  protected ActivityPhotoEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout UIScreen, AppBarLayout appBarLayout, MaterialToolbar appToolBar,
      TextView brightnessLabel, SeekBar brightnessSeek, TextView brightnessValue,
      MaterialButton btChangePhoto, MaterialButton btEffect, MaterialButtonToggleGroup btEffectGroup,
      MaterialButton btRotate, FrameLayout self, TextView textView27, TextView textView28,
      TextView textView29, TextView tintLabel, SeekBar tintSeek, TextView tintValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.UIScreen = UIScreen;
    this.appBarLayout = appBarLayout;
    this.appToolBar = appToolBar;
    this.brightnessLabel = brightnessLabel;
    this.brightnessSeek = brightnessSeek;
    this.brightnessValue = brightnessValue;
    this.btChangePhoto = btChangePhoto;
    this.btEffect = btEffect;
    this.btEffectGroup = btEffectGroup;
    this.btRotate = btRotate;
    this.self = self;
    this.textView27 = textView27;
    this.textView28 = textView28;
    this.textView29 = textView29;
    this.tintLabel = tintLabel;
    this.tintSeek = tintSeek;
    this.tintValue = tintValue;
  }

  /**
   * Setter behaviour lives in the subclass; getHandler only reads mHandler.
   */
  public abstract void setHandler(PhotoEditActivity handler);

  public PhotoEditActivity getHandler() {
    return mHandler;
  }

  public abstract void setViewModel(PhotoEditViewModel viewModel);

  public PhotoEditViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setPhotoView(EditingPhotoView photoView);

  public EditingPhotoView getPhotoView() {
    return mPhotoView;
  }

  public abstract void setMaskView(MaskView maskView);

  public MaskView getMaskView() {
    return mMaskView;
  }

  @NonNull
  public static ActivityPhotoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActivityPhotoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the photo edit layout and returns the binding that
    // DataBinderMapperImpl builds for it. The mapper throws if the root tag is not
    // layout/activity_photo_edit_0.
    return ViewDataBinding.<ActivityPhotoEditBinding>inflateInternal(inflater, jp.co.synorio.digipriphotobook.R.layout.activity_photo_edit, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPhotoEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActivityPhotoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot set to false, the layout is not added to any parent; the
    // caller must attach the root view itself.
    return ViewDataBinding.<ActivityPhotoEditBinding>inflateInternal(inflater, jp.co.synorio.digipriphotobook.R.layout.activity_photo_edit, null, false, component);
  }

  /**
   * The view must carry the tag that DataBinderMapperImpl expects for this layout, or the mapper
   * throws IllegalArgumentException.
   */
  public static ActivityPhotoEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActivityPhotoEditBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on the mapper returning the photo edit binding for this layout id.
    return (ActivityPhotoEditBinding)bind(component, view, jp.co.synorio.digipriphotobook.R.layout.activity_photo_edit);
  }
}
