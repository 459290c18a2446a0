package android.support.design.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the design library class that SmartRefreshLayout (refresh-layout-kernel, built
 * against the support library) looks for; the app has no such view, so only the names are needed.
 */
public abstract class AppBarLayout extends ViewGroup {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }

    public int getTotalScrollRange() {
        return 0;
    }
}
