/*
 * Binds the photo edit screen's views to a PhotoEditViewModel and a PhotoEditActivity handler
 * through the data binding runtime. Setters and LiveData change callbacks only record bits in
 * mDirtyFlags and ask for a rebind. executeBindings later takes and clears those bits under the
 * instance lock, reads the view model's brightness, tint, title and auto-correct visibility, and
 * pushes them onto seek bars, text views, layouts and click listeners. The two seek bars write
 * user changes back into the brightness and tint LiveData through inverse listeners, so data flows
 * both ways. The constructor ends with invalidateAll, so the first pass refreshes every view.
 */
package jp.co.synorio.digipriphotobook.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.SeekBarBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import jp.co.synorio.digipriphotobook.EditingPhotoView;
import jp.co.synorio.digipriphotobook.MaskView;
import jp.co.synorio.digipriphotobook.R;
import jp.co.synorio.digipriphotobook.activity.PhotoEditActivity;
import jp.co.synorio.digipriphotobook.viewModel.PhotoEditViewModel;

public class ActivityPhotoEditBindingImpl extends ActivityPhotoEditBinding  {
    /**
     * There are no included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps view ids that carry no binding expression to their slots in the bindings array.
        // Slots 11 to 19 come from here; the lower slots are found through view tags, which the
        // constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar_layout, 11);
        sViewsWithIds.put(R.id.app_tool_bar, 12);
        sViewsWithIds.put(R.id.self, 13);
        sViewsWithIds.put(R.id.textView27, 14);
        sViewsWithIds.put(R.id.bt_effect_group, 15);
        sViewsWithIds.put(R.id.textView28, 16);
        sViewsWithIds.put(R.id.textView29, 17);
        sViewsWithIds.put(R.id.brightness_label, 18);
        sViewsWithIds.put(R.id.tint_label, 19);
    }
    // views
    @NonNull
    private final TextView mboundView1;
    /**
     * These views are bound by expressions but are not exposed by the base class: the title text
     * and the two rows whose visibility follows auto-correct.
     */
    @NonNull
    private final LinearLayout mboundView5;
    @NonNull
    private final LinearLayout mboundView8;
    // listeners
    private OnClickListenerImpl2 mHandlerChangePhotoAndroidViewViewOnClickListener;
    /**
     * Each click listener stub is created once and then reused; executeBindings only swaps the
     * target it calls.
     */
    private OnClickListenerImpl1 mHandlerRotationAndroidViewViewOnClickListener;
    private OnClickListenerImpl mViewModelAutoCorrectAndroidViewViewOnClickListener;
    // Inverse Binding Event Handlers
    private InverseBindingListener brightnessSeekandroidProgressAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Pushes the user's seek bar position back into the view model's brightness LiveData.
            // Nothing is written when the view model or its LiveData is null. The setValue fires
            // onChangeViewModelBrightness, and the rebind that follows sets the same progress back
            // onto the bar.
            int progress = brightnessSeek.getProgress();
            PhotoEditViewModel viewModel = mViewModel;
            if (viewModel != null) {
                MutableLiveData<Integer> brightness = viewModel.getBrightness();
                if (brightness != null) {
                    brightness.setValue(progress);
                }
            }
        }
    };
    private InverseBindingListener tintSeekandroidProgressAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // This is the same write-back as for brightness, for the tint seek bar and the tint
            // LiveData.
            int progress = tintSeek.getProgress();
            PhotoEditViewModel viewModel = mViewModel;
            if (viewModel != null) {
                MutableLiveData<Integer> tint = viewModel.getTint();
                if (tint != null) {
                    tint.setValue(progress);
                }
            }
        }
    };

    // Dirty flags: 0x1 brightness, 0x2 tint, 0x4 title, 0x8 autoCorrectVisibility,
    // 0x20 handler, 0x80 viewModel, 0x100 all
    private long mDirtyFlags = -1L;

    /**
     * Collects the root and its bound views into a 20-slot array, indexed by sViewsWithIds and the
     * layout tags, then hands it to the private constructor.
     */
    public ActivityPhotoEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActivityPhotoEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the count of observed LiveData slots, 0 to 3, used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 4
            , (LinearLayout) bindings[0]
            , (AppBarLayout) bindings[11]
            , (MaterialToolbar) bindings[12]
            , (TextView) bindings[18]
            , (SeekBar) bindings[7]
            , (TextView) bindings[6]
            , (MaterialButton) bindings[4]
            , (MaterialButton) bindings[3]
            , (MaterialButtonToggleGroup) bindings[15]
            , (MaterialButton) bindings[2]
            , (FrameLayout) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[19]
            , (SeekBar) bindings[10]
            , (TextView) bindings[9]
            );
        // Clears the tags the runtime used to find these views.
        this.UIScreen.setTag(null);
        this.brightnessSeek.setTag(null);
        this.brightnessValue.setTag(null);
        this.btChangePhoto.setTag(null);
        this.btEffect.setTag(null);
        this.btRotate.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView5 = (LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView8 = (LinearLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.tintSeek.setTag(null);
        this.tintValue.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills every view and attaches the
        // seek bar listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This overwrites rather than ORs the flags. The 0x100 bit alone satisfies every
                // mask tested in executeBindings, so other bits would add nothing.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one set by a LiveData change that has not
            // been bound yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Maps numeric variable ids to setters: 1 is the handler, 2 the mask view, 3 the photo
        // view and 4 the view model. Any other id returns false, so the caller knows the variable
        // was not taken.
        if (2 == variableId) {
            setMaskView((MaskView) variable);
        }
        else if (1 == variableId) {
            setHandler((PhotoEditActivity) variable);
        }
        else if (3 == variableId) {
            setPhotoView((EditingPhotoView) variable);
        }
        else if (4 == variableId) {
            setViewModel((PhotoEditViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMaskView(@Nullable MaskView maskView) {
        // The mask view is only stored: no dirty bit is set and no rebind is requested, and
        // executeBindings never reads it.
        this.mMaskView = maskView;
    }

    @Override
    public void setHandler(@Nullable PhotoEditActivity handler) {
        this.mHandler = handler;
        synchronized(this) {
            // Bit 0x20 lets executeBindings rebuild the rotate and change-photo listeners without
            // touching any view model values.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setPhotoView(@Nullable EditingPhotoView photoView) {
        // Like setMaskView, this stores the value without a rebind.
        this.mPhotoView = photoView;
    }

    @Override
    public void setViewModel(@Nullable PhotoEditViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x80 makes every view model section of executeBindings run again, because each
            // LiveData must be fetched anew from the new model and observed again.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 is brightness, 1 tint, 2
        // title and 3 auto-correct visibility. Each slot maps to one dirty bit.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelBrightness((MutableLiveData<Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelTint((MutableLiveData<Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelTitle((MutableLiveData<String>) object, fieldId);
            case 3 :
                return onChangeViewModelAutoCorrectVisibility((LiveData<Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelBrightness(MutableLiveData<Integer> viewModelBrightness, int fieldId) {
        // Only fieldId 0 marks the bit and returns true; any other id is ignored. The same rule
        // holds in the three handlers below.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTint(MutableLiveData<Integer> viewModelTint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTitle(MutableLiveData<String> viewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAutoCorrectVisibility(LiveData<Integer> viewModelAutoCorrectVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock. A change that lands while views are being
        // updated then sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PhotoEditActivity handler = mHandler;
        PhotoEditViewModel viewModel = mViewModel;
        OnClickListenerImpl1 handlerRotationListener = null;
        OnClickListenerImpl2 handlerChangePhotoListener = null;
        OnClickListenerImpl viewModelAutoCorrectListener = null;
        int brightnessProgress = 0;
        String brightnessText = null;
        int tintProgress = 0;
        String tintText = null;
        String titleValue = null;
        int autoCorrectVisibilityValue = 0;

        // Mask 0x120 means a handler change or a full refresh. With a null handler both listeners
        // stay null, which clears the two buttons' click listeners below.
        if ((dirtyFlags & 0x120L) != 0) {
            if (handler != null) {
                if (mHandlerRotationAndroidViewViewOnClickListener == null) {
                    mHandlerRotationAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                }
                handlerRotationListener = mHandlerRotationAndroidViewViewOnClickListener.setValue(handler);
                if (mHandlerChangePhotoAndroidViewViewOnClickListener == null) {
                    mHandlerChangePhotoAndroidViewViewOnClickListener = new OnClickListenerImpl2();
                }
                handlerChangePhotoListener = mHandlerChangePhotoAndroidViewViewOnClickListener.setValue(handler);
            }
        }
        // Mask 0x18f gathers every bit that needs view model data, so the whole block is skipped
        // when only the handler changed.
        if ((dirtyFlags & 0x18fL) != 0) {
            // For example, a brightness change alone gives flags 0x1. Since 0x1 & 0x181 is
            // nonzero, brightness is read again, while the tint, title and visibility sections see
            // zero and leave their views alone.
            if ((dirtyFlags & 0x181L) != 0) {
                MutableLiveData<Integer> brightness = null;
                if (viewModel != null) {
                    brightness = viewModel.getBrightness();
                }
                // Points observer slot 0 at the current LiveData, so after a view model swap the
                // old model's brightness is no longer watched. A null value drops the observer.
                updateLiveDataRegistration(0, brightness);
                Integer brightnessBoxed = null;
                if (brightness != null) {
                    brightnessBoxed = brightness.getValue();
                }
                // safeUnbox turns a null value into 0, so the seek bar goes to 0 while the text
                // stays null.
                brightnessProgress = ViewDataBinding.safeUnbox(brightnessBoxed);
                if (brightnessBoxed != null) {
                    brightnessText = brightnessBoxed.toString();
                }
            }
            // Only a view model change or a full refresh rebuilds the auto-correct listener;
            // LiveData changes leave it alone.
            if ((dirtyFlags & 0x180L) != 0) {
                if (viewModel != null) {
                    if (mViewModelAutoCorrectAndroidViewViewOnClickListener == null) {
                        mViewModelAutoCorrectAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    viewModelAutoCorrectListener = mViewModelAutoCorrectAndroidViewViewOnClickListener.setValue(viewModel);
                }
            }
            if ((dirtyFlags & 0x182L) != 0) {
                MutableLiveData<Integer> tint = null;
                if (viewModel != null) {
                    tint = viewModel.getTint();
                }
                updateLiveDataRegistration(1, tint);
                Integer tintBoxed = null;
                if (tint != null) {
                    tintBoxed = tint.getValue();
                }
                tintProgress = ViewDataBinding.safeUnbox(tintBoxed);
                if (tintBoxed != null) {
                    tintText = tintBoxed.toString();
                }
            }
            if ((dirtyFlags & 0x184L) != 0) {
                MutableLiveData<String> title = null;
                if (viewModel != null) {
                    title = viewModel.getTitle();
                }
                updateLiveDataRegistration(2, title);
                if (title != null) {
                    titleValue = title.getValue();
                }
            }
            if ((dirtyFlags & 0x188L) != 0) {
                LiveData<Integer> autoCorrectVisibility = null;
                if (viewModel != null) {
                    autoCorrectVisibility = viewModel.getAutoCorrectVisibility();
                }
                updateLiveDataRegistration(3, autoCorrectVisibility);
                // A null visibility unboxes to 0, which equals View.VISIBLE, so both rows show
                // when no value is set.
                autoCorrectVisibilityValue = ViewDataBinding.safeUnbox(
                        autoCorrectVisibility != null ? autoCorrectVisibility.getValue() : null);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x181L) != 0) {
            // The adapter only moves the bar when the value differs. This stops the loop started
            // when the inverse listener writes the same value back.
            SeekBarBindingAdapter.setProgress(this.brightnessSeek, brightnessProgress);
            TextViewBindingAdapter.setText(this.brightnessValue, brightnessText);
        }
        if ((dirtyFlags & 0x100L) != 0) {
            // Inverse listeners are attached only when bit 0x100 is set, as after invalidateAll.
            // Later rebinds keep the ones already attached.
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.brightnessSeek, null, null, null,
                    brightnessSeekandroidProgressAttrChanged);
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.tintSeek, null, null, null,
                    tintSeekandroidProgressAttrChanged);
        }
        if ((dirtyFlags & 0x120L) != 0) {
            this.btChangePhoto.setOnClickListener(handlerChangePhotoListener);
            this.btRotate.setOnClickListener(handlerRotationListener);
        }
        if ((dirtyFlags & 0x180L) != 0) {
            this.btEffect.setOnClickListener(viewModelAutoCorrectListener);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, titleValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            // Both rows share the one visibility value.
            this.mboundView5.setVisibility(autoCorrectVisibilityValue);
            this.mboundView8.setVisibility(autoCorrectVisibilityValue);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            SeekBarBindingAdapter.setProgress(this.tintSeek, tintProgress);
            TextViewBindingAdapter.setText(this.tintValue, tintText);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private PhotoEditActivity value;
        /**
         * Returns null when given null. The caller's setOnClickListener then clears the listener
         * instead of installing one that would call a null target.
         */
        public OnClickListenerImpl1 setValue(PhotoEditActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Forwards the click, with the clicked view, to the activity's rotation method.
            this.value.rotation(arg0);
        }
    }
    public static class OnClickListenerImpl2 implements View.OnClickListener {
        private PhotoEditActivity value;
        public OnClickListenerImpl2 setValue(PhotoEditActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.changePhoto(arg0);
        }
    }
    public static class OnClickListenerImpl implements View.OnClickListener {
        private PhotoEditViewModel value;
        public OnClickListenerImpl setValue(PhotoEditViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.autoCorrect(arg0);
        }
    }
}
