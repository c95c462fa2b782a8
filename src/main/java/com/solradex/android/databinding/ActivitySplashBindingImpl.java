/*
 * Binds the splash layout by mapping its nine view slots at construction, clearing the root's tag,
 * storing itself on the root and scheduling one rebind. No mapped view is passed to the base class
 * and there is nothing to observe, so the later binding pass just clears the dirty mask.
 */
package com.solradex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pt.android.proxy.sync.R;

public final class ActivitySplashBindingImpl extends ActivitySplashBinding {

    /**
     * Eight layout ids take slots 1 to 8. With the root at slot 0 this fills the 9 slots requested
     * in getBindings, so that size must grow with any id added here.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnSkip, 1);
        sViewsWithIds.put(R.id.btnExperienceNow, 2);
        sViewsWithIds.put(R.id.futureForever, 3);
        sViewsWithIds.put(R.id.ic_left_pointed, 4);
        sViewsWithIds.put(R.id.ic_right_pointed, 5);
        sViewsWithIds.put(R.id.ic_splash_head, 6);
        sViewsWithIds.put(R.id.ic_name, 7);
        sViewsWithIds.put(R.id.app_name, 8);
    }

    public long mDirtyFlags = -1L;

    public ActivitySplashBindingImpl(View root, DataBindingComponent bindingComponent) {
        this(root, bindingComponent, getBindings(root));
    }

    private ActivitySplashBindingImpl(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        super(bindingComponent, root);
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // 0x2 is the invalidate-all bit for this binding; any nonzero value keeps
            // hasPendingBindings true until executeBindings runs.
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

    /**
     * The body is empty, so calling it sets no field and requests no rebind.
     */
    @Override
    public final void setSplashViewModel() {

    }

}
