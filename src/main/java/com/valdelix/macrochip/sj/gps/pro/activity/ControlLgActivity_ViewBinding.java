/*
 * Connects ControlLgActivity's view fields and click handling to its layout through ButterKnife's
 * Unbinder contract. Like the Hy binding it wires ten required clickable views and eight optional
 * ones, each through a debouncing listener to the single target.onClick. It also requires three
 * views that get no listener: droneAngleViewX, ivObstacles and tvWarn. Required lookups throw if a
 * view is absent or has the wrong type, while optional ones use findViewById and are skipped on
 * null. unbind releases everything exactly once and throws if it is called again.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sj.baselibrary.view.VerticalSeekBar;
import com.sj.baselibrary.view.VoltageSeekBar;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.view.DroneAngleViewX;

/**
 * Holds the bound activity and one View per installed click listener; the activity's fields are
 * assigned directly, so they must be visible from this package.
 */
public class ControlLgActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, whose null check on it turns a second unbind
   * into an exception.
   */
  private ControlLgActivity target;

  /**
   * The more view, kept so unbind can remove its click listener.
   */
  private View view7f0800b9;

  /**
   * The album button, held for listener removal on unbind.
   */
  private View view7f0800cc;

  /**
   * The audio button, held for listener removal on unbind.
   */
  private View view7f0800cd;

  /**
   * The back button, held for listener removal on unbind.
   */
  private View view7f0800ad;

  /**
   * The switch-shoot button, held for listener removal on unbind.
   */
  private View view7f0800c9;

  /**
   * The camera-mode button behind the cameraMode field, held for listener removal.
   */
  private View view7f0800ca;

  /**
   * The function button, held for listener removal on unbind.
   */
  private View view7f0800c3;

  /**
   * The go-home button, held for listener removal on unbind.
   */
  private View view7f0800c2;

  /**
   * The show-angle button, held for listener removal on unbind.
   */
  private View view7f0800d0;

  /**
   * The windows button, held for listener removal on unbind.
   */
  private View view7f0800cf;

  /**
   * The optional to-fly button; null when the layout lacks it.
   */
  private View view7f0800c1;

  /**
   * The optional shut button; null when the layout lacks it.
   */
  private View view7f0800cb;

  /**
   * The optional sd_stream_tv view; null when the layout lacks it.
   */
  private View view7f0800be;

  /**
   * The optional ptz-up button; null when absent.
   */
  private View view7f0800c6;

  /**
   * The optional ptz-down button; null when absent.
   */
  private View view7f0800c8;

  /**
   * The optional photo camera-mode button; null when not found under source.
   */
  private View view7f080046;

  /**
   * The optional video camera-mode button; null when not found under source.
   */
  private View view7f080047;

  /**
   * The optional time-lapse camera-mode button; null when not found under source.
   */
  private View view7f080048;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set or
   * the first required lookup throws.
   */
  public ControlLgActivity_ViewBinding(ControlLgActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Looks up views under source in the order below; the first lookup that fails throws out of the
   * constructor and no Unbinder is returned.
   */
  public ControlLgActivity_ViewBinding(final ControlLgActivity target, View source) {
    this.target = target;

    // Shared temporary for clickable views, passing the raw lookup result to castView and to the
    // field kept for unbind.
    View view;
    // Fetching as a plain View before casting lets the error message name both the field and the
    // onClick method when the view is missing.
    view = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'onClick'");
    target.more = Utils.castView(view, R.id.more, "field 'more'", ImageView.class);
    view7f0800b9 = view;
    // The debouncing wrapper filters rapid repeat clicks; doClick hands the tapped view to
    // onClick, which has to branch on it since every button here shares that one method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", RelativeLayout.class);
    target.leftLayout = Utils.findRequiredViewAsType(source, R.id.left_layout, "field 'leftLayout'", LinearLayout.class);
    // ptzSeekBar must be the VerticalSeekBar class; any other widget at this id makes the lookup
    // throw.
    target.ptzSeekBar = Utils.findRequiredViewAsType(source, R.id.ptz_seek_bar, "field 'ptzSeekBar'", VerticalSeekBar.class);
    target.ptzLayout = Utils.findRequiredViewAsType(source, R.id.ptz_layout, "field 'ptzLayout'", LinearLayout.class);
    target.remoteControlVIv = Utils.findRequiredViewAsType(source, R.id.remote_control_iv, "field 'remoteControlVIv'", ImageView.class);
    target.remoteControlTv = Utils.findRequiredViewAsType(source, R.id.remote_control_tv, "field 'remoteControlTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.album_btn, "field 'albumBtn' and method 'onClick'");
    target.albumBtn = Utils.castView(view, R.id.album_btn, "field 'albumBtn'", CustomButton.class);
    view7f0800cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_btn, "field 'audioBtn' and method 'onClick'");
    target.audioBtn = Utils.castView(view, R.id.audio_btn, "field 'audioBtn'", CustomButton.class);
    view7f0800cd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
    target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", CustomButton.class);
    view7f0800ad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_switch_shoot, "field 'btnSwitchShoot' and method 'onClick'");
    target.btnSwitchShoot = Utils.castView(view, R.id.btn_switch_shoot, "field 'btnSwitchShoot'", CustomButton.class);
    view7f0800c9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_camera_mode, "field 'cameraMode' and method 'onClick'");
    target.cameraMode = Utils.castView(view, R.id.btn_camera_mode, "field 'cameraMode'", CustomButton.class);
    view7f0800ca = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.distanceTv = Utils.findRequiredViewAsType(source, R.id.distance_tv, "field 'distanceTv'", TextView.class);
    target.distanceUnitTv = Utils.findRequiredViewAsType(source, R.id.distance_unit_tv, "field 'distanceUnitTv'", TextView.class);
    // The layout must hold a DroneAngleViewX at drone_angle_view; a different class there makes
    // the typed lookup throw.
    target.droneAngleViewX = Utils.findRequiredViewAsType(source, R.id.drone_angle_view, "field 'droneAngleViewX'", DroneAngleViewX.class);
    view = Utils.findRequiredView(source, R.id.function_btn, "field 'functionBtn' and method 'onClick'");
    target.functionBtn = Utils.castView(view, R.id.function_btn, "field 'functionBtn'", CustomButton.class);
    view7f0800c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.go_home_btn, "field 'goHomeBtn' and method 'onClick'");
    target.goHomeBtn = Utils.castView(view, R.id.go_home_btn, "field 'goHomeBtn'", CustomButton.class);
    view7f0800c2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.gpsNumberTv = Utils.findRequiredViewAsType(source, R.id.gps_number_tv, "field 'gpsNumberTv'", TextView.class);
    target.gpsStatusIv = Utils.findRequiredViewAsType(source, R.id.gps_status_iv, "field 'gpsStatusIv'", ImageView.class);
    target.heightTv = Utils.findRequiredViewAsType(source, R.id.height_tv, "field 'heightTv'", TextView.class);
    target.heightUnitTv = Utils.findRequiredViewAsType(source, R.id.height_unit_tv, "field 'heightUnitTv'", TextView.class);
    target.horizontalSpeedTv = Utils.findRequiredViewAsType(source, R.id.horizontal_speed_tv, "field 'horizontalSpeedTv'", TextView.class);
    target.horizontalSpeedUnitTv = Utils.findRequiredViewAsType(source, R.id.horizontal_speed_unit_tv, "field 'horizontalSpeedUnitTv'", TextView.class);
    target.ivCross = Utils.findRequiredViewAsType(source, R.id.iv_cross, "field 'ivCross'", ImageView.class);
    // ivObstacles has no counterpart in the Hy binding and gets no click listener.
    target.ivObstacles = Utils.findRequiredViewAsType(source, R.id.iv_obstacles, "field 'ivObstacles'", ImageView.class);
    target.ivPlusSign = Utils.findRequiredViewAsType(source, R.id.iv_plus_sign, "field 'ivPlusSign'", ImageView.class);
    target.ivWell = Utils.findRequiredViewAsType(source, R.id.iv_well, "field 'ivWell'", ImageView.class);
    target.magneticIv = Utils.findRequiredViewAsType(source, R.id.magnetic_iv, "field 'magneticIv'", ImageView.class);
    target.magneticTv = Utils.findRequiredViewAsType(source, R.id.magnetic_tv, "field 'magneticTv'", TextView.class);
    target.planeAlertTv = Utils.findRequiredViewAsType(source, R.id.plane_alert_tv, "field 'planeAlertTv'", TextView.class);
    target.planeVoltageIv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_iv, "field 'planeVoltageIv'", ImageView.class);
    target.planeVoltageTv = Utils.findRequiredViewAsType(source, R.id.plane_voltage_tv, "field 'planeVoltageTv'", TextView.class);
    // ptzBtn is bound as a field only; no listener is attached to it in this binding.
    target.ptzBtn = Utils.findRequiredViewAsType(source, R.id.ptz_btn, "field 'ptzBtn'", CustomButton.class);
    target.sdStreamLayout = Utils.findRequiredViewAsType(source, R.id.sd_stream_layout, "field 'sdStreamLayout'", LinearLayout.class);
    // showAngleBtn and windowsBtn are cast to ImageButton, unlike the CustomButton-typed controls
    // above.
    view = Utils.findRequiredView(source, R.id.show_angle_btn, "field 'showAngleBtn' and method 'onClick'");
    target.showAngleBtn = Utils.castView(view, R.id.show_angle_btn, "field 'showAngleBtn'", ImageButton.class);
    view7f0800d0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tvWarn is required, so a layout without tv_warn fails binding here even though nothing
    // listens to it.
    target.tvWarn = Utils.findRequiredViewAsType(source, R.id.tv_warn, "field 'tvWarn'", TextView.class);
    target.verticalSpeedTv = Utils.findRequiredViewAsType(source, R.id.vertical_speed_tv, "field 'verticalSpeedTv'", TextView.class);
    target.verticalSpeedUnitTv = Utils.findRequiredViewAsType(source, R.id.vertical_speed_unit_tv, "field 'verticalSpeedUnitTv'", TextView.class);
    target.videoTimeChronometer = Utils.findRequiredViewAsType(source, R.id.video_time_chronometer, "field 'videoTimeChronometer'", Chronometer.class);
    // voltageSeekBar must be the VoltageSeekBar class from the base library, or the typed lookup
    // throws.
    target.voltageSeekBar = Utils.findRequiredViewAsType(source, R.id.voltage_seek_bar, "field 'voltageSeekBar'", VoltageSeekBar.class);
    view = Utils.findRequiredView(source, R.id.windows_btn, "field 'windowsBtn' and method 'onClick'");
    target.windowsBtn = Utils.castView(view, R.id.windows_btn, "field 'windowsBtn'", ImageButton.class);
    view7f0800cf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // @Optional: these views may be missing from the layout; the camera-mode ids live in the
    // camera-mode popup, which passes its clicks to onClick itself.
    view = source.findViewById(R.id.to_fly_btn);
    // findViewById returns null instead of throwing, so each optional view is wired only when
    // present and otherwise its field stays null for unbind to skip.
    if (view != null) {
      view7f0800c1 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.shut_btn);
    if (view != null) {
      view7f0800cb = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.sd_stream_tv);
    if (view != null) {
      view7f0800be = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    // When present, the ptz up and down buttons are the ptz controls that reach onClick through
    // this binding.
    view = source.findViewById(R.id.ptz_up_btn);
    if (view != null) {
      view7f0800c6 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.ptz_down_btn);
    if (view != null) {
      view7f0800c8 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    // The three camera-mode buttons get a listener from this binding only when they are found
    // under source; otherwise their fields remain null.
    view = source.findViewById(R.id.btn_camera_mode_photo);
    if (view != null) {
      view7f080046 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.btn_camera_mode_video);
    if (view != null) {
      view7f080047 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.btn_camera_mode_time_lapse_photography);
    if (view != null) {
      view7f080048 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    ControlLgActivity target = this.target;
    // A repeated call finds target already null and throws rather than silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field writes marks the bindings released; the local copy carries
    // the writes that follow.
    this.target = null;

    // Nulling each field removes the activity's references to the views, so code in the activity
    // that touches them afterwards sees null.
    target.more = null;
    target.topLayout = null;
    target.leftLayout = null;
    target.ptzSeekBar = null;
    target.ptzLayout = null;
    target.remoteControlVIv = null;
    target.remoteControlTv = null;
    target.albumBtn = null;
    target.audioBtn = null;
    target.backBtn = null;
    target.btnSwitchShoot = null;
    target.cameraMode = null;
    target.distanceTv = null;
    target.distanceUnitTv = null;
    target.droneAngleViewX = null;
    target.functionBtn = null;
    target.goHomeBtn = null;
    target.gpsNumberTv = null;
    target.gpsStatusIv = null;
    target.heightTv = null;
    target.heightUnitTv = null;
    target.horizontalSpeedTv = null;
    target.horizontalSpeedUnitTv = null;
    target.ivCross = null;
    target.ivObstacles = null;
    target.ivPlusSign = null;
    target.ivWell = null;
    target.magneticIv = null;
    target.magneticTv = null;
    target.planeAlertTv = null;
    target.planeVoltageIv = null;
    target.planeVoltageTv = null;
    target.ptzBtn = null;
    target.sdStreamLayout = null;
    target.showAngleBtn = null;
    target.tvWarn = null;
    target.verticalSpeedTv = null;
    target.verticalSpeedUnitTv = null;
    target.videoTimeChronometer = null;
    target.voltageSeekBar = null;
    target.windowsBtn = null;

    // The constructor sets every required clickable view or throws, so these are detached without
    // null checks.
    view7f0800b9.setOnClickListener(null);
    view7f0800b9 = null;
    view7f0800cc.setOnClickListener(null);
    view7f0800cc = null;
    view7f0800cd.setOnClickListener(null);
    view7f0800cd = null;
    view7f0800ad.setOnClickListener(null);
    view7f0800ad = null;
    view7f0800c9.setOnClickListener(null);
    view7f0800c9 = null;
    view7f0800ca.setOnClickListener(null);
    view7f0800ca = null;
    view7f0800c3.setOnClickListener(null);
    view7f0800c3 = null;
    view7f0800c2.setOnClickListener(null);
    view7f0800c2 = null;
    view7f0800d0.setOnClickListener(null);
    view7f0800d0 = null;
    view7f0800cf.setOnClickListener(null);
    view7f0800cf = null;
    // Optional views may never have been found, so each is null-checked before its listener is
    // removed and its reference cleared.
    if (view7f0800c1 != null) {
      view7f0800c1.setOnClickListener(null);
      view7f0800c1 = null;
    }
    if (view7f0800cb != null) {
      view7f0800cb.setOnClickListener(null);
      view7f0800cb = null;
    }
    if (view7f0800be != null) {
      view7f0800be.setOnClickListener(null);
      view7f0800be = null;
    }
    if (view7f0800c6 != null) {
      view7f0800c6.setOnClickListener(null);
      view7f0800c6 = null;
    }
    if (view7f0800c8 != null) {
      view7f0800c8.setOnClickListener(null);
      view7f0800c8 = null;
    }
    if (view7f080046 != null) {
      view7f080046.setOnClickListener(null);
      view7f080046 = null;
    }
    if (view7f080047 != null) {
      view7f080047.setOnClickListener(null);
      view7f080047 = null;
    }
    if (view7f080048 != null) {
      view7f080048.setOnClickListener(null);
      view7f080048 = null;
    }
  }
}
