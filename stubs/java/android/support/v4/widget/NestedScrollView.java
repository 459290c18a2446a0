package android.support.v4.widget;

/**
 * Stand-in for a support library name that SmartRefreshLayout (refresh-layout-kernel, built
 * against the support library and meant to be jetified) still uses: the AndroidX type under the
 * old name.
 */
public class NestedScrollView extends androidx.core.widget.NestedScrollView {

    public NestedScrollView(android.content.Context context) {
        super(context);
    }
}
