package android.support.v4.view;

/**
 * Stand-in for a support library name that SmartRefreshLayout (refresh-layout-kernel, built
 * against the support library and meant to be jetified) still uses: the AndroidX type under the
 * old name.
 */
public interface ScrollingView extends androidx.core.view.ScrollingView {
}
