/*
 * Binds the account fragment layout. mapBindings fills 14 slots from the root LinearLayout, eleven
 * of them are passed to the base class, the root's tag is cleared and replaced by this binding,
 * and one rebind is scheduled. Nothing is observed, so the binding pass only clears the dirty mask
 * and onFieldChange always answers false.
 */
package com.solradex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pt.android.proxy.sync.R;
import com.solradex.android.util.SimpleButton;

public final class FragmentMineBindingImpl extends FragmentMineBinding {

    /**
     * Thirteen ids take slots 1 to 13 and the root takes slot 0, which gives the 14 passed in
     * getBindings. Slots 1 (ic_head) and 11 (icon) are mapped but not exposed.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ic_head, 1);
        sViewsWithIds.put(R.id.user_id, 2);
        sViewsWithIds.put(R.id.nick_name, 3);
        sViewsWithIds.put(R.id.user_level, 4);
        sViewsWithIds.put(R.id.account_balance, 5);
        sViewsWithIds.put(R.id.unused_traffic, 6);
        sViewsWithIds.put(R.id.expiration_day, 7);
        sViewsWithIds.put(R.id.expiration_time, 8);
        sViewsWithIds.put(R.id.contact_us, 9);
        sViewsWithIds.put(R.id.company_official, 10);
        sViewsWithIds.put(R.id.icon, 11);
        sViewsWithIds.put(R.id.iv_version, 12);
        sViewsWithIds.put(R.id.login_out, 13);
    }

    public long mDirtyFlags = -1L;

    public FragmentMineBindingImpl(View root, DataBindingComponent bindingComponent) {
        this(root, bindingComponent, getBindings(root));
    }

    private FragmentMineBindingImpl(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Each cast must match the view in the layout: slots 9, 10 and 13 are SimpleButton and the
        // rest are TextView, and a mismatch fails here with a ClassCastException. The order
        // follows the base constructor; for example, accountBalance comes from slot 5 and userId
        // from slot 2.
        super(
                bindingComponent,
                root,
                ((TextView) bindings[5]),
                ((SimpleButton) bindings[10]),
                ((SimpleButton) bindings[9]),
                ((TextView) bindings[7]),
                ((TextView) bindings[8]),
                ((TextView) bindings[12]),
                ((SimpleButton) bindings[13]),
                ((TextView) bindings[3]),
                ((TextView) bindings[6]),
                ((TextView) bindings[2]),
                ((TextView) bindings[4]));
        ((LinearLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
