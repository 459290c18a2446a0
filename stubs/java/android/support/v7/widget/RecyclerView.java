package android.support.v7.widget;

/**
 * Stand-in for a support library name that SmartRefreshLayout (refresh-layout-kernel, built
 * against the support library and meant to be jetified) still uses: the AndroidX type under the
 * old name.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(android.content.Context context) {
        super(context);
    }
}
