// Stand-in for androidx.databinding.InverseBindingListener (androidx data-binding runtime):
// told by a view adapter that the view's value changed, so a two-way binding copies it back.
package androidx.databinding;

public interface InverseBindingListener {
    void onChange();
}
