// Stand-in for the Android data binding runtime library: the component interface binders receive.
package android.databinding;

public interface DataBindingComponent {
}
