/*
 * Stands in for androidx.databinding.DataBindingUtil of the androidx.databinding runtime, which is
 * not served: only the members the app's binding classes and activities call. The binding class
 * for a layout comes from the mapper a build would generate (androidx.databinding.DataBinderMapperImpl).
 */
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        // This stub has no setDefaultComponent, so the result is always null; the library returns
        // the component set there.
        return null; // the app sets no default component
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bindToAddedViews(null, contentView, 0, layoutId);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        int startChildren = attachToParent && parent != null ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            return bindToAddedViews(bindingComponent, parent, startChildren, layoutId);
        }
        return bind(bindingComponent, view, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        return (T) sMapper.getDataBinder(bindingComponent, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bindToAddedViews(DataBindingComponent component, ViewGroup parent,
            int startChildren, int layoutId) {
        int added = parent.getChildCount() - startChildren;
        if (added == 1) {
            return bind(component, parent.getChildAt(startChildren), layoutId);
        }
        View[] views = new View[added];
        for (int i = 0; i < added; i++) {
            views[i] = parent.getChildAt(startChildren + i);
        }
        return (T) sMapper.getDataBinder(component, views, layoutId);
    }
}
