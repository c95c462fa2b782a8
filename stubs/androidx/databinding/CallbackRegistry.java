// Stand-in for androidx.databinding.CallbackRegistry (androidx data-binding runtime), reduced to
// what the generated bindings call: notifyCallbacks(sender, propertyId). Not generic.
package androidx.databinding;

import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackRegistry {

    /** Told that a property of a sender changed. */
    public interface Callback {
        void onNotify(Object sender, int propertyId);
    }

    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();

    public void add(Callback callback) {
        // Null is ignored; the library's add throws instead.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void remove(Callback callback) {
        callbacks.remove(callback);
    }

    public void notifyCallbacks(Object sender, int propertyId) {
        for (Callback callback : callbacks) {
            callback.onNotify(sender, propertyId);
        }
    }
}
