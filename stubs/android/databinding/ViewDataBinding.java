// Stand-in for the Android data binding runtime library: the base of generated bindings.
package android.databinding;

public abstract class ViewDataBinding {
}
