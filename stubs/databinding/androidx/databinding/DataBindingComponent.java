/*
 * Stands in for androidx.databinding.DataBindingComponent, which a data-binding build generates:
 * the app's binding adapters are all static, so it names none.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
