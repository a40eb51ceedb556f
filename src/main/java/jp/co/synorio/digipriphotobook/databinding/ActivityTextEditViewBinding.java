/*
 * Declares the typed binding for the activity_text_edit_view layout. Each public final field holds
 * one view of that layout, filled once by a subclass through the constructor, and mViewModel holds
 * the TextEditViewModel passed to the abstract setViewModel. The static inflate and bind methods
 * build instances through the data binding runtime. The overloads without a component argument
 * pass DataBindingUtil's default component, and those with one are marked deprecated.
 */
package jp.co.synorio.digipriphotobook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.tabs.TabLayout;

import jp.co.synorio.digipriphotobook.R;
import jp.co.synorio.digipriphotobook.viewModel.TextEditViewModel;

public abstract class ActivityTextEditViewBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final MaterialToolbar appToolBar;

  @NonNull
  public final View divider;

  @Bindable
  protected TextEditViewModel mViewModel;

  @NonNull
  public final EditText editText;

  @NonNull
  public final MaterialButtonToggleGroup fontSizeGroup;

  @NonNull
  public final MaterialButton fontSizeLarge;

  @NonNull
  public final MaterialButton fontSizeMedium;

  @NonNull
  public final MaterialButton fontSizeSmall;

  @NonNull
  public final LinearLayout heightOverNotification;

  @NonNull
  public final TextView heightOverNotificationText;

  @NonNull
  public final ConstraintLayout linearLayout4;

  @NonNull
  public final LinearLayout linearLayout5;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final MaterialButton textAlignmentCenter;

  @NonNull
  public final MaterialButtonToggleGroup textAlignmentGroup;

  @NonNull
  public final MaterialButton textAlignmentLeft;

  @NonNull
  public final MaterialButton textAlignmentRight;

  @NonNull
  public final ConstraintLayout textEditLayout;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final LinearLayout widthOverNotification;

  @NonNull
  public final TextView widthOverNotificationText;

  /**
   * Takes views already located by the subclass. _localFieldCount is handed to ViewDataBinding to
   * size its table of observed fields.
   */
  protected ActivityTextEditViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, MaterialToolbar appToolBar, View divider, EditText editText,
      MaterialButtonToggleGroup fontSizeGroup, MaterialButton fontSizeLarge,
      MaterialButton fontSizeMedium, MaterialButton fontSizeSmall,
      LinearLayout heightOverNotification, TextView heightOverNotificationText,
      ConstraintLayout linearLayout4, LinearLayout linearLayout5, TabLayout tabs,
      MaterialButton textAlignmentCenter, MaterialButtonToggleGroup textAlignmentGroup,
      MaterialButton textAlignmentLeft, MaterialButton textAlignmentRight,
      ConstraintLayout textEditLayout, ViewPager viewPager, LinearLayout widthOverNotification,
      TextView widthOverNotificationText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.appToolBar = appToolBar;
    this.divider = divider;
    this.editText = editText;
    this.fontSizeGroup = fontSizeGroup;
    this.fontSizeLarge = fontSizeLarge;
    this.fontSizeMedium = fontSizeMedium;
    this.fontSizeSmall = fontSizeSmall;
    this.heightOverNotification = heightOverNotification;
    this.heightOverNotificationText = heightOverNotificationText;
    this.linearLayout4 = linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.tabs = tabs;
    this.textAlignmentCenter = textAlignmentCenter;
    this.textAlignmentGroup = textAlignmentGroup;
    this.textAlignmentLeft = textAlignmentLeft;
    this.textAlignmentRight = textAlignmentRight;
    this.textEditLayout = textEditLayout;
    this.viewPager = viewPager;
    this.widthOverNotification = widthOverNotification;
    this.widthOverNotificationText = widthOverNotificationText;
  }

  /**
   * Implemented by a concrete subclass; this class itself never writes mViewModel.
   */
  public abstract void setViewModel(@Nullable TextEditViewModel viewModel);

  public TextEditViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityTextEditViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot follows LayoutInflater: when it is true the inflated layout is added to root,
    // and when false root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTextEditViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding the runtime creates for it, cast
    // to this type.
    return ViewDataBinding.<ActivityTextEditViewBinding>inflateInternal(inflater, R.layout.activity_text_edit_view, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTextEditViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the layout is inflated unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTextEditViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityTextEditViewBinding>inflateInternal(inflater, R.layout.activity_text_edit_view, null, false, component);
  }

  public static ActivityTextEditViewBinding bind(@NonNull View view) {
    // Binds a view of this layout that is already inflated, rather than inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTextEditViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the runtime which binding to build, and the cast expects the view to
    // come from this layout.
    return (ActivityTextEditViewBinding)bind(component, view, R.layout.activity_text_edit_view);
  }
}
