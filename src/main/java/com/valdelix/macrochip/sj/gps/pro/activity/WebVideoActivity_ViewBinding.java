/*
 * Attaches the web view, progress bar and error layout of a WebVideoActivity by finding each one
 * by id in a view tree, and detaches them again in unbind.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdelix.macrochip.sj.gps.pro.R;

public class WebVideoActivity_ViewBinding implements Unbinder {
  private WebVideoActivity target;

  public WebVideoActivity_ViewBinding(WebVideoActivity target) {
    // With no root given, the activity's window decor view is the tree searched, so the activity's
    // layout must already be set or the lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  public WebVideoActivity_ViewBinding(WebVideoActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WebVideoActivity target = this.target;
    // A second unbind fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressBar = null;
    target.errorLayout = null;
  }
}
