/*
 * Binds the mode-selection dialog and keeps its two check marks in step with the view model's
 * modeType string. setAccelerateViewModel stores the model and marks it dirty, and a change to the
 * watched modeType field reaches onFieldChange and marks that dirty too; either way a rebind
 * follows. executeBindings then takes and clears the dirty bits under the lock, re-registers on
 * the current modeType field, and shows only the check mark whose mode that text names.
 */
package com.solradex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.CallbackRegistry;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.pt.android.proxy.sync.R;
import com.solradex.android.ui.fragment.accelerate.AccelerateViewModel;

public final class DialogSelectModeBindingImpl extends DialogSelectModeBinding {

    /**
     * Layout ids take slots 3 to 8 and the root takes slot 0. Slots 1 and 2 hold the two check
     * images, which are not in this map, so mapBindings fills them from the views' tags; 9 slots
     * in all.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mode_switching, 3);
        sViewsWithIds.put(R.id.btn_cancel, 4);
        sViewsWithIds.put(R.id.intelligent_mode_bg, 5);
        sViewsWithIds.put(R.id.intelligent_mode, 6);
        sViewsWithIds.put(R.id.global_bg, 7);
        sViewsWithIds.put(R.id.global_mode, 8);
    }

    /**
     * Bit 0x1 means the modeType field changed, 0x2 means a new view model was set, and 0x4 is the
     * initial full bind set by the constructor. executeBindings acts when any of these three (mask
     * 0x7) is set.
     */
    public long mDirtyFlags = -1L;

    public DialogSelectModeBindingImpl(View root, DataBindingComponent bindingComponent) {
        this(root, bindingComponent, getBindings(root));
    }

    private DialogSelectModeBindingImpl(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        super(
                bindingComponent,
                root,
                ((TextView) bindings[4]),
                ((TextView) bindings[7]),
                ((TextView) bindings[5]),
                ((ImageView) bindings[2]),
                ((ImageView) bindings[1]));
        this.ivGlobal.setTag(null);
        this.ivintelligent.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    private static Object[] getBindings(View v) {
        return ViewDataBinding.mapBindings(v, 9, sViewsWithIds);
    }

    @Override
    public final void executeBindings() {
        // The mask is copied and cleared in one locked step. A change flagged while this pass runs
        // then sets a fresh bit and is not lost.
        long dirtyFlags = 0L;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        AccelerateViewModel accelerateViewModel = mAccelerateViewModel;
        int ivGlobalVisibility = View.VISIBLE;
        int ivintelligentVisibility = View.VISIBLE;

        if ((dirtyFlags & 0x7L) != 0) {
            // read accelerateViewModel.modeType
            ObservableField<String> accelerateViewModelModeType = null;
            // read accelerateViewModel.modeType.get()
            String accelerateViewModelModeTypeGet = null;

            if (accelerateViewModel != null) {
                accelerateViewModelModeType = accelerateViewModel.modeType;
            }
            // Registers the current modeType field under local id 0, so its changes come back
            // through onFieldChange. Passing null drops any registration left from an earlier view
            // model.
            updateRegistration(0, accelerateViewModelModeType);

            if (accelerateViewModelModeType != null) {
                accelerateViewModelModeTypeGet = accelerateViewModelModeType.get();
            }

            // null matches neither mode, hiding both marks.
            boolean accelerateViewModelModeTypeIntelligentMode = "intelligent_mode".equals(accelerateViewModelModeTypeGet);
            boolean accelerateViewModelModeTypeGlobalMode = "global_mode".equals(accelerateViewModelModeTypeGet);
            dirtyFlags |= accelerateViewModelModeTypeIntelligentMode ? 0x40L : 0x20L;
            dirtyFlags |= accelerateViewModelModeTypeGlobalMode ? 0x10L : 0x8L;

            // each check mark is only shown for the currently selected mode
            ivintelligentVisibility = accelerateViewModelModeTypeIntelligentMode ? View.VISIBLE : View.GONE;
            // For example, modeType "global_mode" gives ivGlobal VISIBLE and ivintelligent GONE.
            // The comparison is exact, so "Global_Mode" shows neither mark.
            ivGlobalVisibility = accelerateViewModelModeTypeGlobalMode ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.ivGlobal.setVisibility(ivGlobalVisibility);
            this.ivintelligent.setVisibility(ivintelligentVisibility);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        switch (localFieldId) {
            case 0:
                return onChangeAccelerateViewModelModeType(((ObservableField<String>) object), fieldId);
        }
        return false;
    }

    /**
     * Any other fieldId is ignored and returns false, so no rebind follows; returning true tells
     * the base class the binding is dirty.
     */
    private boolean onChangeAccelerateViewModelModeType(ObservableField<String> AccelerateViewModelModeType, int fieldId) {
        // field id 0 means the whole observable changed
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setAccelerateViewModel(AccelerateViewModel AccelerateViewModel) {
        // A null model is accepted, and the next pass then hides both check marks.
        this.mAccelerateViewModel = AccelerateViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        CallbackRegistry callbacks;
        synchronized (this) {
            callbacks = mCallbacks;
        }
        if (callbacks != null) {
            // 1 is the property id of accelerateViewModel
            callbacks.notifyCallbacks(this, 1);
        }
        super.requestRebind();
    }

}
