/*
 * Connects TeachVideoActivity's seven clickable views to its onClick method and later disconnects
 * them. The constructor finds each view by id in the given root, keeps it in its own field and
 * installs a debouncing listener that forwards the clicked view to the activity. unbind clears
 * those listeners and drops every reference, and it can succeed only once.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.macrochip.sj.gps.pro.R;

public class TeachVideoActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can tell whether the bindings are still live; it is set to null once they are
   * cleared.
   */
  private TeachVideoActivity target;

  private View view2131361903;

  private View view2131362466;

  private View view2131362468;

  private View view2131362469;

  private View view2131362470;

  private View view2131362471;

  private View view2131362472;

  public TeachVideoActivity_ViewBinding(TeachVideoActivity target) {
    // With no explicit root, the activity's window decor view is searched, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  public TeachVideoActivity_ViewBinding(final TeachVideoActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks the id; the string names the method the view was meant for, for
    // use in that error.
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
    view2131361903 = view;
    // Each listener captures the final target parameter rather than the field, so clicks keep
    // reaching the activity until the listener itself is removed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.text1_tv, "method 'onClick'");
    view2131362466 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.text2_tv, "method 'onClick'");
    view2131362468 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.text3_tv, "method 'onClick'");
    view2131362469 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.text4_tv, "method 'onClick'");
    view2131362470 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.text5_tv, "method 'onClick'");
    view2131362471 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.text6_tv, "method 'onClick'");
    view2131362472 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call fails here instead of dereferencing view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener stops the views from keeping the activity reachable through the
    // anonymous listener after unbinding.
    view2131361903.setOnClickListener(null);
    view2131361903 = null;
    view2131362466.setOnClickListener(null);
    view2131362466 = null;
    view2131362468.setOnClickListener(null);
    view2131362468 = null;
    view2131362469.setOnClickListener(null);
    view2131362469 = null;
    view2131362470.setOnClickListener(null);
    view2131362470 = null;
    view2131362471.setOnClickListener(null);
    view2131362471 = null;
    view2131362472.setOnClickListener(null);
    view2131362472 = null;
  }
}
