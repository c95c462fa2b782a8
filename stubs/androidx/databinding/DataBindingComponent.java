// Stand-in for androidx.databinding.DataBindingComponent (androidx data-binding runtime), which no
// registry serves here. The app uses no custom binding adapters, so the interface is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
