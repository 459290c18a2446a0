/*
 * Wires the buttons of a FunctionPopupWindow to it. For each of 21 ids it finds the view in the
 * given tree, stores 20 of them as TextViews in the popup's fields, and routes every click to the
 * popup's single onClick with the clicked view, so the popup tells the buttons apart by that view.
 * Each view is also kept here so unbind can remove its listener. Unbind works once, after the
 * constructor has finished; a second call throws.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.macrochip.sj.gps.pro.R;

public class FunctionPopupWindow_ViewBinding implements Unbinder {
  /**
   * The popup being bound; unbind nulls it, which is how a repeated unbind is caught.
   */
  private FunctionPopupWindow target;

  /**
   * Each view field below holds one bound view from construction until unbind, which uses it to
   * detach the click listener; these are separate from the popup's own fields.
   */
  private View view7f0800fd;

  private View view7f0800fe;

  private View view7f0800ff;

  private View view7f080100;

  private View view7f080102;

  private View view7f080101;

  private View view7f080108;

  private View view7f080109;

  private View view7f08010a;

  private View view7f08010b;

  private View view7f080103;

  private View view7f080107;

  private View view7f080104;

  private View view7f080105;

  private View view7f080106;

  private View view7f08010c;

  private View view7f08010d;

  private View view7f08010e;

  private View view7f08010f;

  private View view7f080110;

  /**
   * The one kept view with no matching popup field: the night mode button, bound last.
   */
  private View view7f080111;

  /**
   * Every lookup below throws, naming the field and method, if its id is missing from source, so a
   * layout that drops a button fails at construction rather than at a later click.
   */
  public FunctionPopupWindow_ViewBinding(final FunctionPopupWindow target, View source) {
    this.target = target;

    // One local is reused for each button; every block does the same four steps: lookup, typed
    // cast into the popup field, keep for unbind, attach the listener.
    View view;
    // The description text only appears in the exception message when the id is not found.
    view = Utils.findRequiredView(source, R.id.vr_btn, "field 'vrBtn' and method 'onClick'");
    // Throws if the view with this id is not a TextView, for example if the layout replaces it
    // with an ImageView.
    target.vrBtn = Utils.castView(view, R.id.vr_btn, "field 'vrBtn'", TextView.class);
    // Kept here so unbind can still reach the view after the popup's field has been cleared;
    // removing a button means deleting its block here and its two lines in unbind together.
    view7f0800fd = view;
    // The debouncing listener drops further clicks, on this or any other debounced view, until a
    // re-enable posted to the view's queue has run, so a quick double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view itself is passed, not its id, so onClick must compare it with its fields
        // or read its id.
        target.onClick(p0);
      }
    });
    // Same four steps for the far fly button; the blocks that follow note only what differs.
    view = Utils.findRequiredView(source, R.id.far_fly_btn, "field 'farFlyBtn' and method 'onClick'");
    target.farFlyBtn = Utils.castView(view, R.id.far_fly_btn, "field 'farFlyBtn'", TextView.class);
    view7f0800fe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The sky, spiral, gesture, music, zoom, angle, track, line, follow, surround, oa, camera,
    // filter and full buttons all bind exactly like the first; only the id, the popup field and
    // the kept view change.
    view = Utils.findRequiredView(source, R.id.sky_fly_btn, "field 'skyFlyBtn' and method 'onClick'");
    target.skyFlyBtn = Utils.castView(view, R.id.sky_fly_btn, "field 'skyFlyBtn'", TextView.class);
    view7f0800ff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.spiral_fly_btn, "field 'spiralFlyBtn' and method 'onClick'");
    target.spiralFlyBtn = Utils.castView(view, R.id.spiral_fly_btn, "field 'spiralFlyBtn'", TextView.class);
    view7f080100 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.gesture_video_btn, "field 'gestureVideoBtn' and method 'onClick'");
    target.gestureVideoBtn = Utils.castView(view, R.id.gesture_video_btn, "field 'gestureVideoBtn'", TextView.class);
    view7f080102 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.gesture_photo_btn, "field 'gesturePhotoBtn' and method 'onClick'");
    target.gesturePhotoBtn = Utils.castView(view, R.id.gesture_photo_btn, "field 'gesturePhotoBtn'", TextView.class);
    view7f080101 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_btn, "field 'musicBtn' and method 'onClick'");
    target.musicBtn = Utils.castView(view, R.id.music_btn, "field 'musicBtn'", TextView.class);
    view7f080108 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.zoom_btn, "field 'zoomBtn' and method 'onClick'");
    target.zoomBtn = Utils.castView(view, R.id.zoom_btn, "field 'zoomBtn'", TextView.class);
    view7f080109 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ptz_angle_btn, "field 'ptzAngleBtn' and method 'onClick'");
    target.ptzAngleBtn = Utils.castView(view, R.id.ptz_angle_btn, "field 'ptzAngleBtn'", TextView.class);
    view7f08010a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The field name ptzAngleF11Btn puts its words in a different order from the id
    // ptz_angle_btn_f11, so search by both when tracing a layout change.
    view = Utils.findRequiredView(source, R.id.ptz_angle_btn_f11, "field 'ptzAngleF11Btn' and method 'onClick'");
    target.ptzAngleF11Btn = Utils.castView(view, R.id.ptz_angle_btn_f11, "field 'ptzAngleF11Btn'", TextView.class);
    view7f08010b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.track_btn, "field 'trackBtn' and method 'onClick'");
    target.trackBtn = Utils.castView(view, R.id.track_btn, "field 'trackBtn'", TextView.class);
    view7f080103 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fly_line_btn, "field 'flyLineBtn' and method 'onClick'");
    target.flyLineBtn = Utils.castView(view, R.id.fly_line_btn, "field 'flyLineBtn'", TextView.class);
    view7f080107 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_btn, "field 'followBtn' and method 'onClick'");
    target.followBtn = Utils.castView(view, R.id.follow_btn, "field 'followBtn'", TextView.class);
    view7f080104 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.surround_btn, "field 'surroundBtn' and method 'onClick'");
    target.surroundBtn = Utils.castView(view, R.id.surround_btn, "field 'surroundBtn'", TextView.class);
    view7f080105 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.oa_btn, "field 'oaBtn' and method 'onClick'");
    target.oaBtn = Utils.castView(view, R.id.oa_btn, "field 'oaBtn'", TextView.class);
    view7f080106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_camera_ptz, "field 'btnCameraPtz' and method 'onClick'");
    target.btnCameraPtz = Utils.castView(view, R.id.btn_camera_ptz, "field 'btnCameraPtz'", TextView.class);
    view7f08010c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_camera_delayed_shoot, "field 'btnCameraDelayedShoot' and method 'onClick'");
    target.btnCameraDelayedShoot = Utils.castView(view, R.id.btn_camera_delayed_shoot, "field 'btnCameraDelayedShoot'", TextView.class);
    view7f08010d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_camera_panoramic, "field 'btnCameraPanoramic' and method 'onClick'");
    target.btnCameraPanoramic = Utils.castView(view, R.id.btn_camera_panoramic, "field 'btnCameraPanoramic'", TextView.class);
    view7f08010e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_btn, "field 'filterBtn' and method 'onClick'");
    target.filterBtn = Utils.castView(view, R.id.filter_btn, "field 'filterBtn'", TextView.class);
    view7f08010f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.full_btn, "field 'fullBtn' and method 'onClick'");
    target.fullBtn = Utils.castView(view, R.id.full_btn, "field 'fullBtn'", TextView.class);
    view7f080110 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Only a listener is bound here: the popup has no field for this button, so onClick can
    // recognise it only by the view's id.
    view = Utils.findRequiredView(source, R.id.btn_night_mode, "method 'onClick'");
    view7f080111 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the popup's button fields and removes every click listener; each listener holds the
   * popup, so a view that outlives the popup would otherwise keep it reachable.
   */
  @Override
  public void unbind() {
    // Read into a local first so the popup's fields can still be cleared after this.target is
    // nulled.
    FunctionPopupWindow target = this.target;
    // Only a second unbind finds target null, since the first one nulls it just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Twenty fields are cleared here; the night mode button has none.
    target.vrBtn = null;
    target.farFlyBtn = null;
    target.skyFlyBtn = null;
    target.spiralFlyBtn = null;
    target.gestureVideoBtn = null;
    target.gesturePhotoBtn = null;
    target.musicBtn = null;
    target.zoomBtn = null;
    target.ptzAngleBtn = null;
    target.ptzAngleF11Btn = null;
    target.trackBtn = null;
    target.flyLineBtn = null;
    target.followBtn = null;
    target.surroundBtn = null;
    target.oaBtn = null;
    target.btnCameraPtz = null;
    target.btnCameraDelayedShoot = null;
    target.btnCameraPanoramic = null;
    target.filterBtn = null;
    target.fullBtn = null;

    // Each kept view is non-null here because the constructor either set all 21 or threw; removing
    // the listener also drops its reference to the popup.
    view7f0800fd.setOnClickListener(null);
    view7f0800fd = null;
    view7f0800fe.setOnClickListener(null);
    view7f0800fe = null;
    view7f0800ff.setOnClickListener(null);
    view7f0800ff = null;
    view7f080100.setOnClickListener(null);
    view7f080100 = null;
    view7f080102.setOnClickListener(null);
    view7f080102 = null;
    view7f080101.setOnClickListener(null);
    view7f080101 = null;
    view7f080108.setOnClickListener(null);
    view7f080108 = null;
    view7f080109.setOnClickListener(null);
    view7f080109 = null;
    view7f08010a.setOnClickListener(null);
    view7f08010a = null;
    view7f08010b.setOnClickListener(null);
    view7f08010b = null;
    view7f080103.setOnClickListener(null);
    view7f080103 = null;
    view7f080107.setOnClickListener(null);
    view7f080107 = null;
    view7f080104.setOnClickListener(null);
    view7f080104 = null;
    view7f080105.setOnClickListener(null);
    view7f080105 = null;
    view7f080106.setOnClickListener(null);
    view7f080106 = null;
    view7f08010c.setOnClickListener(null);
    view7f08010c = null;
    view7f08010d.setOnClickListener(null);
    view7f08010d = null;
    view7f08010e.setOnClickListener(null);
    view7f08010e = null;
    view7f08010f.setOnClickListener(null);
    view7f08010f = null;
    view7f080110.setOnClickListener(null);
    view7f080110 = null;
    // The night mode view is detached like the others even though it had no popup field.
    view7f080111.setOnClickListener(null);
    view7f080111 = null;
  }
}
