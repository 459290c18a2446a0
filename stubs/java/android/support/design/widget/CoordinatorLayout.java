package android.support.design.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the design library class that SmartRefreshLayout (refresh-layout-kernel, built
 * against the support library) looks for; the app has no such view, so only the name is needed.
 */
public abstract class CoordinatorLayout extends ViewGroup {

    public CoordinatorLayout(Context context) {
        super(context);
    }
}
