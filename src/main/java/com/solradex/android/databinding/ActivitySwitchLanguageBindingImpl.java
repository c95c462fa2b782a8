/*
 * Binds the language-switch layout. mapBindings fills 14 slots from the root, the constructor
 * picks the toolbar include and three image views out of them and passes them to the base class,
 * then tags the root and schedules a rebind. With no variables or observables, executeBindings
 * only clears the dirty mask.
 */
package com.solradex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pt.android.proxy.sync.R;

public final class ActivitySwitchLanguageBindingImpl extends ActivitySwitchLanguageBinding {

    /**
     * Layout ids take slots 1 to 13 and the root takes slot 0, giving the 14 that getBindings asks
     * for. Only slots 1, 5, 9 and 13 are handed to the base class; the other slots are mapped but
     * kept nowhere.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.action_bar, 1);
        sViewsWithIds.put(R.id.tvTraditionalChinese, 2);
        sViewsWithIds.put(R.id.TrChinese, 3);
        sViewsWithIds.put(R.id.TextChinese, 4);
        sViewsWithIds.put(R.id.ivTraditionalChinese, 5);
        sViewsWithIds.put(R.id.tvSimplifiedChinese, 6);
        sViewsWithIds.put(R.id.simChinese, 7);
        sViewsWithIds.put(R.id.TextSimChinese, 8);
        sViewsWithIds.put(R.id.ivSimplifiedChinese, 9);
        sViewsWithIds.put(R.id.tvEnglish, 10);
        sViewsWithIds.put(R.id.titleEnglish, 11);
        sViewsWithIds.put(R.id.TextEnglish, 12);
        sViewsWithIds.put(R.id.ivEnglish, 13);
    }

    public long mDirtyFlags = -1L;

    public ActivitySwitchLanguageBindingImpl(View root, DataBindingComponent bindingComponent) {
        this(root, bindingComponent, getBindings(root));
    }

    private ActivitySwitchLanguageBindingImpl(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Slot 1 holds the included toolbar's root view, which IncludeToolbarBinding.bind wraps in
        // its own binding; a null slot leaves actionBar null. The image views follow the base
        // constructor's order (English, simplified, traditional), the reverse of their slots 13,
        // 9, 5.
        super(
                bindingComponent,
                root, (bindings[1]!=null ? IncludeToolbarBinding.bind((android.view.View) bindings[1]) : null),
                ((ImageView) bindings[13]),
                ((ImageView) bindings[9]),
                ((ImageView) bindings[5]));
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private static Object[] getBindings(View v) {
        return ViewDataBinding.mapBindings(v, 14, sViewsWithIds);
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
