/*
 * Binds the web-view layout by mapping four slots from the root, wrapping slot 1 as the toolbar
 * include, and passing it with the progress bar and web view to the base class. The root is then
 * tagged with this binding and a rebind is scheduled; the binding pass itself only clears the
 * dirty mask.
 */
package com.solradex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pt.android.proxy.sync.R;

public final class ActivityWebViewBindingImpl extends ActivityWebViewBinding {

    /**
     * The toolbar, progress bar and web view take slots 1 to 3 and the root takes slot 0, which is
     * why getBindings asks for 4.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.action_bar, 1);
        sViewsWithIds.put(R.id.progressBar, 2);
        sViewsWithIds.put(R.id.webView, 3);
    }

    public long mDirtyFlags = -1L;

    public ActivityWebViewBindingImpl(View root, DataBindingComponent bindingComponent) {
        this(root, bindingComponent, getBindings(root));
    }

    private ActivityWebViewBindingImpl(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // A null slot 1 leaves actionBar null instead of calling bind on a view that is not there.
        super(
                bindingComponent,
                root, (bindings[1]!=null ? IncludeToolbarBinding.bind((android.view.View) bindings[1]) : null),
                ((ProgressBar) bindings[2]),
                ((WebView) bindings[3]));
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private static Object[] getBindings(View v) {
        return ViewDataBinding.mapBindings(v, 4, sViewsWithIds);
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
