/*
 * Connects a TextEditViewModel's LiveData fields to the views of a text-editing screen and writes
 * edited text back into the model. The constructor collects the layout's views into an array by
 * slot index, hands them to the superclass, clears the tags of the bound views and invalidates
 * everything. LiveData changes come in through onFieldChange, which sets one bit per field in
 * mDirtyFlags; setViewModel sets bit 0x100 and invalidateAll sets bit 0x200. executeBindings takes
 * and clears those bits under the lock, re-reads and re-registers only the LiveData whose own bit,
 * the view-model bit or the invalidate bit is set, then pushes the values into the views. The only
 * path back from a view is the edit field, whose text watcher calls editTextandroidTextAttrChanged
 * to store the typed text into viewModel.text.
 */
package jp.co.synorio.digipriphotobook.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.co.synorio.digipriphotobook.R;

/**
 * Views that carry bound values sit in slots 0 to 5 of the bindings array and get their tags
 * cleared in the constructor; the views listed in sViewsWithIds are only looked up by id, in slots
 * 6 to 22.
 */
public class ActivityTextEditViewBindingImpl extends ActivityTextEditViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // A null value here means this layout has no included sub-layouts to map.
        sIncludes = null;
        // Maps each R.id to its slot in the bindings array that mapBindings fills; slots 0 to 5
        // are absent because those views carry bound values and are handled apart from this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar_layout, 6);
        sViewsWithIds.put(R.id.app_tool_bar, 7);
        sViewsWithIds.put(R.id.text_edit_layout, 8);
        sViewsWithIds.put(R.id.linearLayout5, 9);
        sViewsWithIds.put(R.id.height_over_notification_text, 10);
        sViewsWithIds.put(R.id.width_over_notification_text, 11);
        sViewsWithIds.put(R.id.linearLayout4, 12);
        sViewsWithIds.put(R.id.font_size_large, 13);
        sViewsWithIds.put(R.id.font_size_medium, 14);
        sViewsWithIds.put(R.id.font_size_small, 15);
        sViewsWithIds.put(R.id.text_alignment_group, 16);
        sViewsWithIds.put(R.id.text_alignment_left, 17);
        sViewsWithIds.put(R.id.text_alignment_center, 18);
        sViewsWithIds.put(R.id.text_alignment_right, 19);
        sViewsWithIds.put(R.id.divider, 20);
        sViewsWithIds.put(R.id.tabs, 21);
        sViewsWithIds.put(R.id.viewPager, 22);
    }
    /**
     * Root layout taken from slot 0; apart from having its tag cleared it is never bound.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Text view from slot 1 that shows viewModel.title; it is written only when flag 0x10, 0x100
     * or 0x200 is set.
     */
    @NonNull
    private final android.widget.TextView mboundView1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener editTextandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the edit field's text changes, through the watcher installed in
        // executeBindings; if the view model or its text LiveData is still null, the typed text is
        // not stored anywhere. Setting the value fires the text observer, which marks flag 0x8, so
        // the next pass writes the same string back into editText.
        @Override
        public void onChange() {
            // writes the edited text back into viewModel.text
            java.lang.String editTextText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText);
            jp.co.synorio.digipriphotobook.viewModel.TextEditViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelText = viewModel.getText();
                if (viewModelText != null) {
                    viewModelText.setValue(editTextText);
                }
            }
        }
    };

    /**
     * mapBindings walks the root view and fills an array of 23 slots, indices 0 to 22, which is
     * one more than the highest slot in sViewsWithIds.
     */
    public ActivityTextEditViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ActivityTextEditViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of LiveData fields this binding can observe, matching localFieldId 0
        // to 7 in onFieldChange and the slot numbers passed to updateLiveDataRegistration.
        super(bindingComponent, root, 8
            , (com.google.android.material.appbar.AppBarLayout) bindings[6]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[7]
            , (android.view.View) bindings[20]
            , (android.widget.EditText) bindings[2]
            , (com.google.android.material.button.MaterialButtonToggleGroup) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[13]
            , (com.google.android.material.button.MaterialButton) bindings[14]
            , (com.google.android.material.button.MaterialButton) bindings[15]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[9]
            , (com.google.android.material.tabs.TabLayout) bindings[21]
            , (com.google.android.material.button.MaterialButton) bindings[18]
            , (com.google.android.material.button.MaterialButtonToggleGroup) bindings[16]
            , (com.google.android.material.button.MaterialButton) bindings[17]
            , (com.google.android.material.button.MaterialButton) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.viewpager.widget.ViewPager) bindings[22]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[11]
            );
        // Clears the tags that the layout placed on the six bound views in slots 0 to 5, once the
        // views have been collected.
        this.editText.setTag(null);
        this.fontSizeGroup.setTag(null);
        this.heightOverNotification.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.widthOverNotification.setTag(null);
        // Links the root view to this binding object.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass reads every field and installs
        // the text watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A plain assignment, not an OR, is enough: 0x200 is part of every mask in
                // executeBindings (0x301 through 0x380 and 0x200 itself), so any bits it
                // overwrites would have been re-run anyway.
                mDirtyFlags = 0x200L;
        }
        // Schedules executeBindings to run later instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any dirty bit waits for the next executeBindings pass.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 4 is the view model, the same id sent to notifyPropertyChanged in
        // setViewModel; any other id returns false and the value is ignored, while a non-null
        // object of the wrong type throws ClassCastException at the cast.
        if (4 == variableId) {
            setViewModel((jp.co.synorio.digipriphotobook.viewModel.TextEditViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the reference and sets bit 0x100; observers on the old model's LiveData are
     * swapped out in executeBindings, where each updateLiveDataRegistration replaces its slot.
     * With a null model every slot gets null, so unboxed values become 0 and strings and the
     * typeface become null.
     */
    public void setViewModel(@Nullable jp.co.synorio.digipriphotobook.viewModel.TextEditViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateLiveDataRegistration, and slot n sets bit
        // 1 << n; for example slot 5 (heightOverNotification) sets 0x20. Returning true asks the
        // binding for a rebind, while an unknown slot returns false and changes nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDisplayTextSize((androidx.lifecycle.LiveData<java.lang.Float>) object, fieldId);
            case 1 :
                return onChangeViewModelWidthOverNotification((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelTextAlignment((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeViewModelText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelTitle((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelHeightOverNotification((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 6 :
                return onChangeViewModelTextSizeVisibility((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 7 :
                return onChangeViewModelTypeface((androidx.lifecycle.LiveData<android.graphics.Typeface>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 counts as a change of the whole LiveData value; any other id leaves the flags
     * alone and returns false, so no rebind follows.
     */
    private boolean onChangeViewModelDisplayTextSize(androidx.lifecycle.LiveData<java.lang.Float> ViewModelDisplayTextSize, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelWidthOverNotification(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelWidthOverNotification, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTextAlignment(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelTextAlignment, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
        /**
         * Besides changes made in the model, this is also reached after the edit field's own
         * write-back, since that stores into the same text LiveData.
         */
        private boolean onChangeViewModelText(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTitle(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHeightOverNotification(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelHeightOverNotification, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTextSizeVisibility(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelTextSizeVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTypeface(androidx.lifecycle.LiveData<android.graphics.Typeface> ViewModelTypeface, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared inside the lock, so a change that arrives during this
        // pass sets fresh bits and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelTitleGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelTitle = null;
        float viewModelDisplayTextSizeGetValueUnboxed = 0f;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelTextAlignment = null;
        java.lang.Integer viewModelWidthOverNotificationGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelText = null;
        java.lang.String viewModelTextGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Float> viewModelDisplayTextSize = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelHeightOverNotification = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelWidthOverNotification = null;
        java.lang.Integer viewModelHeightOverNotificationGetValue = null;
        int viewModelHeightOverNotificationGetValueUnboxed = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelTextSizeVisibility = null;
        androidx.lifecycle.LiveData<android.graphics.Typeface> viewModelTypeface = null;
        java.lang.Integer viewModelTextSizeVisibilityGetValue = null;
        int viewModelWidthOverNotificationGetValueUnboxed = 0;
        int viewModelTextSizeVisibilityGetValueUnboxed = 0;
        android.graphics.Typeface viewModelTypefaceGetValue = null;
        int viewModelTextAlignmentGetValueUnboxed = 0;
        java.lang.Float viewModelDisplayTextSizeGetValue = null;
        java.lang.Integer viewModelTextAlignmentGetValue = null;
        jp.co.synorio.digipriphotobook.viewModel.TextEditViewModel viewModel = mViewModel;

        // 0x3ff covers all ten flag bits, so nothing below runs when no bit is set.
        if ((dirtyFlags & 0x3ffL) != 0) {


                // Each field's mask is its own bit plus 0x100 (new view model) and 0x200
                // (invalidate all); for example 0x301 is 0x1 | 0x100 | 0x200, so display text size
                // is re-read on its own change, on setViewModel or on invalidateAll.
                if ((dirtyFlags & 0x301L) != 0) {
                        // read ViewModel.displayTextSize
                        if (viewModel != null) {
                            viewModelDisplayTextSize = viewModel.getDisplayTextSize();
                        } else {
                            viewModelDisplayTextSize = null;
                        }
                        // Moves the observer in slot 0 onto the LiveData just read, or removes it
                        // when that is null, so later value changes reach onFieldChange with
                        // localFieldId 0.
                        updateLiveDataRegistration(0, viewModelDisplayTextSize);


                        if (viewModelDisplayTextSize != null) {
                            // read ViewModel.displayTextSize.getValue()
                            viewModelDisplayTextSizeGetValue = viewModelDisplayTextSize.getValue();
                        }
                        // unbox ViewModel.displayTextSize.getValue()
                        viewModelDisplayTextSizeGetValueUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(viewModelDisplayTextSizeGetValue);
                }
                if ((dirtyFlags & 0x302L) != 0) {
                        // read ViewModel.widthOverNotification
                        if (viewModel != null) {
                            viewModelWidthOverNotification = viewModel.getWidthOverNotification();
                        } else {
                            viewModelWidthOverNotification = null;
                        }
                        // Slot 1 is tied to bit 0x2 in onFieldChange; the slot number here and the
                        // case number there must stay in step.
                        updateLiveDataRegistration(1, viewModelWidthOverNotification);


                        if (viewModelWidthOverNotification != null) {
                            // read ViewModel.widthOverNotification.getValue()
                            viewModelWidthOverNotificationGetValue = viewModelWidthOverNotification.getValue();
                        }
                        // unbox ViewModel.widthOverNotification.getValue()
                        viewModelWidthOverNotificationGetValueUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(viewModelWidthOverNotificationGetValue);
                }
                if ((dirtyFlags & 0x304L) != 0) {
                        // read ViewModel.textAlignment
                        if (viewModel != null) {
                            viewModelTextAlignment = viewModel.getTextAlignment();
                        } else {
                            viewModelTextAlignment = null;
                        }
                        updateLiveDataRegistration(2, viewModelTextAlignment);


                        if (viewModelTextAlignment != null) {
                            // read ViewModel.textAlignment.getValue()
                            viewModelTextAlignmentGetValue = viewModelTextAlignment.getValue();
                        }
                        // unbox ViewModel.textAlignment.getValue()
                        viewModelTextAlignmentGetValueUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(viewModelTextAlignmentGetValue);
                }
                if ((dirtyFlags & 0x308L) != 0) {
                        // read ViewModel.text
                        if (viewModel != null) {
                            viewModelText = viewModel.getText();
                        } else {
                            viewModelText = null;
                        }
                        updateLiveDataRegistration(3, viewModelText);


                        // The text is not unboxed; a null value reaches setText as null.
                        if (viewModelText != null) {
                            // read ViewModel.text.getValue()
                            viewModelTextGetValue = viewModelText.getValue();
                        }
                }
                if ((dirtyFlags & 0x310L) != 0) {
                        // read ViewModel.title
                        if (viewModel != null) {
                            viewModelTitle = viewModel.getTitle();
                        } else {
                            viewModelTitle = null;
                        }
                        updateLiveDataRegistration(4, viewModelTitle);


                        // As with the text, a null title string is passed on to the title view as
                        // it is.
                        if (viewModelTitle != null) {
                            // read ViewModel.title.getValue()
                            viewModelTitleGetValue = viewModelTitle.getValue();
                        }
                }
                if ((dirtyFlags & 0x320L) != 0) {
                        // read ViewModel.heightOverNotification
                        if (viewModel != null) {
                            viewModelHeightOverNotification = viewModel.getHeightOverNotification();
                        } else {
                            viewModelHeightOverNotification = null;
                        }
                        updateLiveDataRegistration(5, viewModelHeightOverNotification);


                        if (viewModelHeightOverNotification != null) {
                            // read ViewModel.heightOverNotification.getValue()
                            viewModelHeightOverNotificationGetValue = viewModelHeightOverNotification.getValue();
                        }
                        // unbox ViewModel.heightOverNotification.getValue()
                        viewModelHeightOverNotificationGetValueUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(viewModelHeightOverNotificationGetValue);
                }
                if ((dirtyFlags & 0x340L) != 0) {
                        // read ViewModel.textSizeVisibility
                        if (viewModel != null) {
                            viewModelTextSizeVisibility = viewModel.getTextSizeVisibility();
                        } else {
                            viewModelTextSizeVisibility = null;
                        }
                        updateLiveDataRegistration(6, viewModelTextSizeVisibility);


                        if (viewModelTextSizeVisibility != null) {
                            // read ViewModel.textSizeVisibility.getValue()
                            viewModelTextSizeVisibilityGetValue = viewModelTextSizeVisibility.getValue();
                        }
                        // unbox ViewModel.textSizeVisibility.getValue()
                        viewModelTextSizeVisibilityGetValueUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(viewModelTextSizeVisibilityGetValue);
                }
                if ((dirtyFlags & 0x380L) != 0) {
                        // read ViewModel.typeface
                        if (viewModel != null) {
                            viewModelTypeface = viewModel.getTypeface();
                        } else {
                            viewModelTypeface = null;
                        }
                        updateLiveDataRegistration(7, viewModelTypeface);


                        // The typeface is not unboxed; a null value reaches setTypeface as null.
                        if (viewModelTypeface != null) {
                            // read ViewModel.typeface.getValue()
                            viewModelTypefaceGetValue = viewModelTypeface.getValue();
                        }
                }
        }
        // The writes use the same masks as the reads above, so each view is only touched when the
        // value it shows was re-read in this pass.
        if ((dirtyFlags & 0x308L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText, viewModelTextGetValue);
        }
        if ((dirtyFlags & 0x304L) != 0) {
            // api target 17

            if (getBuildSdkInt() >= 17) {
                this.editText.setTextAlignment(viewModelTextAlignmentGetValueUnboxed);
            }
        }
        if ((dirtyFlags & 0x301L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.editText, viewModelDisplayTextSizeGetValueUnboxed);
        }
        if ((dirtyFlags & 0x380L) != 0) {
            // api target 1

            this.editText.setTypeface(viewModelTypefaceGetValue);
        }
        // The watcher is installed only when bit 0x200 is set, that is after invalidateAll, and
        // not when the view model changes; the listener reads mViewModel on each call, so it still
        // follows a replaced model.
        if ((dirtyFlags & 0x200L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editTextandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x340L) != 0) {
            // api target 1

            this.fontSizeGroup.setVisibility(viewModelTextSizeVisibilityGetValueUnboxed);
        }
        if ((dirtyFlags & 0x320L) != 0) {
            // api target 1

            this.heightOverNotification.setVisibility(viewModelHeightOverNotificationGetValueUnboxed);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelTitleGetValue);
        }
        if ((dirtyFlags & 0x302L) != 0) {
            // api target 1

            this.widthOverNotification.setVisibility(viewModelWidthOverNotificationGetValueUnboxed);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.displayTextSize
        flag 1 (0x2L): viewModel.widthOverNotification
        flag 2 (0x4L): viewModel.textAlignment
        flag 3 (0x8L): viewModel.text
        flag 4 (0x10L): viewModel.title
        flag 5 (0x20L): viewModel.heightOverNotification
        flag 6 (0x40L): viewModel.textSizeVisibility
        flag 7 (0x80L): viewModel.typeface
        flag 8 (0x100L): viewModel
        flag 9 (0x200L): null
    flag mapping end*/
}
