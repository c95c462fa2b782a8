// Stand-in for androidx.databinding.ObservableField (androidx data-binding runtime): a value
// holder that tells its listeners when set() gives it a different value. The value is the public
// field mValue because app code reads it directly.
package androidx.databinding;

import java.util.concurrent.CopyOnWriteArrayList;

public class ObservableField<T> {

    /** Told after the field's value changed; ViewDataBinding.updateRegistration uses it. */
    public interface OnChangedListener {
        void onChanged(ObservableField<?> field);
    }

    public volatile T mValue;

    private final CopyOnWriteArrayList<OnChangedListener> listeners = new CopyOnWriteArrayList<>();

    public ObservableField() {
    }

    public ObservableField(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    /** Stores the value and notifies listeners, unless it is the very same value (as the real one). */
    public void set(T value) {
        if (value == mValue) {
            return;
        }
        mValue = value;
        for (OnChangedListener listener : listeners) {
            listener.onChanged(this);
        }
    }

    /**
     * The library's field has addOnPropertyChangedCallback instead, taking an
     * Observable.OnPropertyChangedCallback.
     */
    public void addOnChangedListener(OnChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnChangedListener(OnChangedListener listener) {
        listeners.remove(listener);
    }
}
