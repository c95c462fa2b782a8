// Stand-in for androidx.databinding.ViewDataBinding (androidx data-binding runtime), the base of
// the generated binding classes. Only what those classes and the app call is here: view lookup
// (mapBindings), ObservableField registration, rebinding on the main thread, and holding off
// rebinds until the lifecycle owner, if any, is started.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

public abstract class ViewDataBinding {

    private static final String LAYOUT_TAG_PREFIX = "layout/";
    private static final String BINDING_TAG_PREFIX = "binding_";

    /** Listeners of this binding's variables; the generated setters notify it when not null. */
    public CallbackRegistry mCallbacks;

    /** Set through setLifecycleOwner; read directly by app code. */
    public LifecycleOwner mLifecycleOwner;

    private final View mRoot;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final FieldListener[] mFieldListeners;
    /**
     * Holds this binding strongly; the library's start listener keeps only a weak reference.
     */
    private final LifecycleEventObserver mOnStart = (source, event) -> {
        if (event == Lifecycle.Event.ON_START) {
            executePendingBindings();
        }
    };
    private final Runnable mRebind = () -> {
        synchronized (this) {
            mPendingRebind = false;
        }
        // Binds even with the root detached; the library on API 19+ waits until it is attached.
        executePendingBindings();
    };
    private boolean mPendingRebind;
    private boolean mExecuting;

    /**
     * Ignores bindingComponent; the library also throws when the calling thread has no looper.
     */
    protected ViewDataBinding(int localFieldCount, View root, Object bindingComponent) {
        mRoot = root;
        mFieldListeners = new FieldListener[localFieldCount];
    }

    public View getRoot() {
        return mRoot;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    /**
     * While an owner is set, rebinds wait until it is at least STARTED; its ON_START runs the
     * pending bindings. Call on the main thread (Lifecycle.addObserver requires it).
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        if (owner == mLifecycleOwner) {
            return;
        }
        if (mLifecycleOwner != null) {
            mLifecycleOwner.getLifecycle().removeObserver(mOnStart);
        }
        mLifecycleOwner = owner;
        if (owner != null) {
            owner.getLifecycle().addObserver(mOnStart);
        }
    }

    /** Pushes the dirty values to the views; generated. */
    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    /** Marks the binding dirty for a change of the field registered in slot localFieldId. */
    protected abstract boolean onFieldChange(int localFieldId, int fieldId, Object object);

    /** Runs executeBindings now if anything is dirty. Call on the main thread. */
    public void executePendingBindings() {
        if (mExecuting) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mExecuting = true;
        try {
            executeBindings();
        } finally {
            mExecuting = false;
        }
    }

    /**
     * Schedules executePendingBindings on the main looper, at most once at a time. With a
     * lifecycle owner that is not yet STARTED nothing is posted: its ON_START will bind.
     */
    protected void requestRebind() {
        LifecycleOwner owner = mLifecycleOwner;
        if (owner != null && !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        // Always a handler post; the library on API 16+ waits for the next Choreographer frame.
        mMainHandler.post(mRebind);
    }

    /**
     * Listens to field in slot localFieldId, dropping whatever that slot listened to before.
     * Returns true when the slot changed.
     */
    protected boolean updateRegistration(int localFieldId, ObservableField<?> field) {
        FieldListener old = mFieldListeners[localFieldId];
        if (old != null && old.field == field) {
            return false;
        }
        if (old != null) {
            old.field.removeOnChangedListener(old);
            mFieldListeners[localFieldId] = null;
        }
        if (field != null) {
            FieldListener listener = new FieldListener(this, localFieldId, field);
            mFieldListeners[localFieldId] = listener;
            field.addOnChangedListener(listener);
        }
        // True even when the slot was empty and field is null; the library returns false then.
        return true;
    }

    private void handleFieldChange(int localFieldId, ObservableField<?> field) {
        if (onFieldChange(localFieldId, 0, field)) {
            requestRebind();
        }
    }

    /** Holds the binding weakly, so a long-lived view model does not keep old views alive. */
    private static final class FieldListener implements ObservableField.OnChangedListener {
        final WeakReference<ViewDataBinding> binding;
        final int localFieldId;
        final ObservableField<?> field;

        FieldListener(ViewDataBinding binding, int localFieldId, ObservableField<?> field) {
            this.binding = new WeakReference<>(binding);
            this.localFieldId = localFieldId;
            this.field = field;
        }

        @Override
        public void onChanged(ObservableField<?> changed) {
            ViewDataBinding target = binding.get();
            if (target == null) {
                field.removeOnChangedListener(this);
            } else {
                target.handleFieldChange(localFieldId, changed);
            }
        }
    }

    /** The binding stored on view under R.id.dataBinding by a generated constructor, or null. */
    static ViewDataBinding getBinding(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(com.pt.android.proxy.sync.R.id.dataBinding);
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }

    /**
     * Finds the views of a layout: the root (tag "layout/NAME_0") goes in slot 0, a view tagged
     * "binding_N" in slot N, and an untagged view whose id is a key of viewsWithIds in the slot
     * it maps to (for an include, that is the included layout's root).
     */
    protected static Object[] mapBindings(View root, int numBindings, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        if (!isRoot && getBinding(view) != null) {
            return; // belongs to another binding
        }
        Object tag = view.getTag();
        String text = tag instanceof String ? (String) tag : null;
        int index = -1;
        boolean includedLayoutRoot = false;
        if (text != null && text.startsWith(LAYOUT_TAG_PREFIX)) {
            if (isRoot) {
                index = parseIndex(text, text.lastIndexOf('_') + 1);
            } else {
                includedLayoutRoot = true;
            }
        } else if (text != null && text.startsWith(BINDING_TAG_PREFIX)) {
            index = parseIndex(text, BINDING_TAG_PREFIX.length());
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup && !includedLayoutRoot) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static int parseIndex(String text, int start) {
        if (start <= 0 || start >= text.length()) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9' || value > 100_000) {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
