/*
 * Binds the main activity layout. On construction it maps the root ConstraintLayout and the bottom
 * navigation view out of the inflated tree, passes both to the base binding class, stores itself
 * on the root and schedules one rebind. It has no variables or observables, so executeBindings
 * only clears the dirty mask and onFieldChange never reports a change.
 */
package com.solradex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pt.android.proxy.sync.R;

public final class ActivityMainBindingImpl extends ActivityMainBinding {

    /**
     * Maps the navigation view's layout id to slot 1 of the array that mapBindings fills; slot 0
     * holds the root, which is why getBindings asks for 2 slots.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nav_view, 1);
    }

    /**
     * Starts with every bit set. The constructor narrows it to 0x1, the invalidate-all bit, so
     * hasPendingBindings stays true until the first executeBindings.
     */
    public long mDirtyFlags = -1L;

    public ActivityMainBindingImpl(View root, DataBindingComponent bindingComponent) {
        this(root, bindingComponent, getBindings(root));
    }

    private ActivityMainBindingImpl(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        super(bindingComponent, root, ((ConstraintLayout) bindings[0]), ((BottomNavigationView) bindings[1]));
        this.container.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private static Object[] getBindings(View v) {
        return ViewDataBinding.mapBindings(v, 2, sViewsWithIds);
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
