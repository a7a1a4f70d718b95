/*
 * Stand-in for androidx.databinding:databinding-runtime, which no registry here serves: only the
 * members that the app's data-binding classes call.
 */
package androidx.databinding;

/** The set of binding adapters that a binding may be given; the app's bindings use none. */
public interface DataBindingComponent {
}
