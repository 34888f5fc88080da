// Stand-in for the unserved data-binding runtime (androidx.databinding:databinding-runtime).
package androidx.databinding;

/**
 * Marker for the binding adapters an app supplies. The app has none, so bindings receive null.
 */
public interface DataBindingComponent {
}
