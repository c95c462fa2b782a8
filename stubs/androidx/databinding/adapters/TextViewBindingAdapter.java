// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter (androidx data-binding
// adapters library), reduced to the two calls the generated bindings make: setting text and
// watching text for two-way bindings.
package androidx.databinding.adapters;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.databinding.InverseBindingListener;

import java.util.Map;
import java.util.WeakHashMap;

public class TextViewBindingAdapter {

    /** The watcher this adapter put on each view, so a later call replaces it. */
    private static final Map<TextView, TextWatcher> sWatchers = new WeakHashMap<>();

    private TextViewBindingAdapter() {
    }

    /** Sets text unless the view already shows the same characters (keeps the cursor, stops loops). */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) {
            return;
        }
        // Compares only characters, so a Spanned with new spans but the same text is dropped; the
        // library compares Spanned text with equals.
        if (text != null && TextUtils.equals(text.toString(), old.toString())) {
            return;
        }
        view.setText(text);
    }

    /** Calls listener.onChange() after each text change; null just removes the previous watcher. */
    public static void setTextWatcher(TextView view, final InverseBindingListener listener) {
        TextWatcher watcher = null;
        if (listener != null) {
            watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    listener.onChange();
                }
            };
        }
        TextWatcher previous;
        synchronized (sWatchers) {
            previous = watcher != null ? sWatchers.put(view, watcher) : sWatchers.remove(view);
        }
        if (previous != null) {
            view.removeTextChangedListener(previous);
        }
        if (watcher != null) {
            view.addTextChangedListener(watcher);
        }
    }
}
