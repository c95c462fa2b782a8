/*
 * Binds the accelerate fragment layout. It maps nine slots from the root, wraps the toolbar
 * include, passes seven of the mapped views to the base class, tags the root and schedules one
 * rebind. There are no variables or observables, so executeBindings only clears the dirty mask.
 */
package com.solradex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pt.android.proxy.sync.R;
import com.solradex.android.util.TextDrawable;
import com.solradex.android.util.WaveView;

public final class FragmentAccelerateBindingImpl extends FragmentAccelerateBinding {

    /**
     * Ids take slots 1 to 8 and the root takes slot 0, hence the 9 in getBindings; slot 5 (vv) is
     * mapped but not passed on.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.action_bar, 1);
        sViewsWithIds.put(R.id.btn_rippleImageView, 2);
        sViewsWithIds.put(R.id.ic_btn_start, 3);
        sViewsWithIds.put(R.id.text_start_hit, 4);
        sViewsWithIds.put(R.id.vv, 5);
        sViewsWithIds.put(R.id.node_name, 6);
        sViewsWithIds.put(R.id.node_mode, 7);
        sViewsWithIds.put(R.id.text_link_time, 8);
    }

    public long mDirtyFlags = -1L;

    public FragmentAccelerateBindingImpl(View root, DataBindingComponent bindingComponent) {
        this(root, bindingComponent, getBindings(root));
    }

    private FragmentAccelerateBindingImpl(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order: nodeMode comes from slot
        // 7, nodeName from slot 6, textLinkTime from slot 8 and textStartHit from slot 4. Any
        // change to the map must keep these indexes in step.
        super(bindingComponent, root, (bindings[1] != null ? IncludeToolbarBinding.bind((View) bindings[1]) : null), ((WaveView) bindings[2]), ((ImageView) bindings[3]), ((TextDrawable) bindings[7]), ((TextDrawable) bindings[6]), ((TextView) bindings[8]), ((TextView) bindings[4]));
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // 0x2 is this binding's invalidate-all bit.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    private static Object[] getBindings(View v) {
        return ViewDataBinding.mapBindings(v, 9, sViewsWithIds);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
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
        return false;
    }

}
