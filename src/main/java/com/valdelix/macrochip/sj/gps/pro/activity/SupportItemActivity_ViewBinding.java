/*
 * ButterKnife binding for SupportItemActivity. It gives each of the four buttons a debounced click
 * listener that forwards to the same onClick, and keeps each button in a field so unbind can
 * detach it. No view is written into the activity's fields. unbind detaches the listeners and
 * throws if it is called twice.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.macrochip.sj.gps.pro.R;

public class SupportItemActivity_ViewBinding implements Unbinder {
  private SupportItemActivity target;

  private View view7f0a006f;

  private View view7f0a01a7;

  private View view7f0a01f8;

  private View view7f0a029e;

  public SupportItemActivity_ViewBinding(SupportItemActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public SupportItemActivity_ViewBinding(final SupportItemActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the method in its message, if the layout has no view with
    // this id.
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
    view7f0a006f = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // does not open the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.manual_btn, "method 'onClick'");
    view7f0a01a7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.problems_btn, "method 'onClick'");
    view7f0a01f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.teach_btn, "method 'onClick'");
    view7f0a029e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is cleared first, so a second unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener captures the activity, so removing them keeps the buttons from holding onto it
    // after unbind.
    view7f0a006f.setOnClickListener(null);
    view7f0a006f = null;
    view7f0a01a7.setOnClickListener(null);
    view7f0a01a7 = null;
    view7f0a01f8.setOnClickListener(null);
    view7f0a01f8 = null;
    view7f0a029e.setOnClickListener(null);
    view7f0a029e = null;
  }
}
