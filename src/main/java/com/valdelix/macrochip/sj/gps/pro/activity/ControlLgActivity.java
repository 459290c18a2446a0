/*
 * A drone flight screen that turns taps on its buttons and function menu into control commands,
 * and draws incoming telemetry packets as gauges, status text, voice prompts and popups. Most
 * commands share one pattern: startSendControl, set a flag on the SendLgControlThread to 1, clear
 * it 1000 ms later, then post NOTIFY_CLOSE_SEND_CONTROL for another 1000 ms later. data() routes
 * each packet by serial number and finds state changes by comparing each new packet with the
 * "last*" fields, which are updated near the end of each stats packet. Circle and waypoint
 * parameters go out as raw 16-byte frames over UDP or TCP. When AppUtils.isChinese() is true,
 * no-fly zone data is read from area.txt in app storage and drawn on the map. While the screen is
 * resumed, EventBus messages toggle the overlays.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravetra.activity.MediaActivity;
import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.fragment.MoreFragment;
import com.sj.baselibrary.fragment.ParamsFragment;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.remote.model.FeaturesBean;
import com.sj.baselibrary.remote.model.GeometryBean;
import com.sj.baselibrary.thread.DetectorHandThread;
import com.sj.baselibrary.thread.SendLgControlThread;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.sj.baselibrary.utils.DroneCodeUtils;
import com.sj.baselibrary.utils.FollowUtils;
import com.sj.baselibrary.utils.PanoramicHelper;
import com.sj.baselibrary.utils.SendSettingParamsUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.SharedPreferencesUtils;
import com.sj.baselibrary.utils.SoundPoolUtils;
import com.sj.baselibrary.utils.TFCardUtils;
import com.sj.baselibrary.utils.TransformationUtils;
import com.sj.baselibrary.view.CalibrationDialog;
import com.sj.baselibrary.view.CameraButton;
import com.sj.baselibrary.view.CustomMapView;
import com.sj.baselibrary.view.DroneAngleView;
import com.sj.baselibrary.view.GyroscopeF7Dialog;
import com.sj.baselibrary.view.LevelCalibrationDialog;
import com.sj.baselibrary.view.LongDistanceWarnPopupWindow;
import com.sj.baselibrary.view.OAWarnPopupWindow;
import com.sj.baselibrary.view.SettingDialogFragment;
import com.sj.baselibrary.view.SwitchCameraModePopupWindow;
import com.sj.baselibrary.view.TLPSpeedPopupWindow;
import com.sj.baselibrary.view.UnLookDialog;
import com.sj.baselibrary.view.VerticalSeekBar;
import com.sj.baselibrary.view.VoltageSeekBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.SPUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.mode.LGGetSettingNewBean;
import com.valdelix.macrochip.mode.LGInfo9CBean;
import com.valdelix.macrochip.mode.LGInfo9DBean;
import com.valdelix.macrochip.mode.LGPlaneBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.util.DownloadUtil;
import com.valdelix.macrochip.sj.gps.pro.view.DroneAngleViewX;
import com.valdelix.macrochip.sj.gps.pro.view.FunctionPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.NightDialog;
import com.valdelix.macrochip.sj.gps.pro.view.NoFlyZoneWarningPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.SurroundDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlLgActivity extends BaseControlActivity {

    /**
     * Reloaded by updateConfigSetting. When it is false the banner planeAlertTv is hidden and
     * data() stops writing text into it, but currentMsg is still computed, logged and voiced.
     */
    private boolean showTextAlert = false;
    /**
     * Minimum gap in milliseconds between two writes of the same throttled log category in the
     * stats branch of data(). The test is a strict ">", so if packets arrived every 100 ms they
     * would be logged at 0, 300, 600 ms, about every third packet.
     */
    private static final long SAVE_LOG_TIME = 250;

    @BindView(R.id.more)
    ImageView more;

    @BindView(R.id.top_layout)
    RelativeLayout topLayout;

    @BindView(R.id.left_layout)
    LinearLayout leftLayout;

    @BindView(R.id.ptz_seek_bar)
    VerticalSeekBar ptzSeekBar;
    @BindView(R.id.ptz_layout)
    LinearLayout ptzLayout;
    /**
     * Hidden in initView for the JYLGMJ01, JYLGMG01 and JYLGMK01 drone types, yet the 9C/9D branch
     * of data() still updates its background for every type.
     */
    @BindView(R.id.remote_control_iv)
    ImageView remoteControlVIv;
    @BindView(R.id.remote_control_tv)
    TextView remoteControlTv;

    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.audio_btn)
    CustomButton audioBtn;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.btn_switch_shoot)
    CustomButton btnSwitchShoot;
    /**
     * Its icon follows the shutter mode through the OnSwitchModeListener set in initView, so any
     * call to switchMode, including one started by telemetry, updates it.
     */
    @BindView(R.id.btn_camera_mode)
    CustomButton cameraMode;
    @BindView(R.id.distance_tv)
    TextView distanceTv;
    @BindView(R.id.distance_unit_tv)
    TextView distanceUnitTv;
    /**
     * Gets the plane position and yaw from each stats packet, and the phone position from
     * onCusLocationChanged.
     */
    @BindView(R.id.drone_angle_view)
    DroneAngleViewX droneAngleViewX;
    @BindView(R.id.function_btn)
    CustomButton functionBtn;
    @BindView(R.id.go_home_btn)
    CustomButton goHomeBtn;
    @BindView(R.id.gps_number_tv)
    TextView gpsNumberTv;
    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;
    @BindView(R.id.height_tv)
    TextView heightTv;
    @BindView(R.id.height_unit_tv)
    TextView heightUnitTv;
    @BindView(R.id.horizontal_speed_tv)
    TextView horizontalSpeedTv;
    @BindView(R.id.horizontal_speed_unit_tv)
    TextView horizontalSpeedUnitTv;
    @BindView(R.id.iv_cross)
    ImageView ivCross;
    @BindView(R.id.iv_obstacles)
    ImageView ivObstacles;
    @BindView(R.id.iv_plus_sign)
    ImageView ivPlusSign;
    @BindView(R.id.iv_well)
    ImageView ivWell;
    @BindView(R.id.magnetic_iv)
    ImageView magneticIv;
    @BindView(R.id.magnetic_tv)
    TextView magneticTv;
    /**
     * Status banner. data() writes currentMsg into it only when the message changes and
     * showTextAlert is on, and onHandleMessage can clear and hide it.
     */
    @BindView(R.id.plane_alert_tv)
    TextView planeAlertTv;
    @BindView(R.id.plane_voltage_iv)
    ImageView planeVoltageIv;
    @BindView(R.id.plane_voltage_tv)
    TextView planeVoltageTv;
    @BindView(R.id.ptz_btn)
    CustomButton ptzBtn;
    @BindView(R.id.sd_stream_layout)
    LinearLayout sdStreamLayout;
    @BindView(R.id.show_angle_btn)
    ImageButton showAngleBtn;
    @BindView(R.id.tv_warn)
    TextView tvWarn;
    @BindView(R.id.vertical_speed_tv)
    TextView verticalSpeedTv;
    @BindView(R.id.vertical_speed_unit_tv)
    TextView verticalSpeedUnitTv;
    /**
     * Shared by two uses: the elapsed-time display while recording, and the stitch percentage
     * during a panorama.
     */
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;
    /**
     * Shows lastBatPer rather than the raw reading, so while connected the bar only moves
     * downward.
     */
    @BindView(R.id.voltage_seek_bar)
    VoltageSeekBar voltageSeekBar;
    /**
     * Holds an Integer tag, 0 or 1, where 1 means the map fills the screen and the video is the
     * small inset. initView sets it to 0 before any handler can read it with an (int) cast, which
     * would fail on a missing tag.
     */
    @BindView(R.id.windows_btn)
    ImageButton windowsBtn;

    /**
     * Created once in onCreate before initListener attaches its click and dismiss listeners. Its
     * on/off flags feed updateFunctionIcon.
     */
    private FunctionPopupWindow functionPopupWindow;
    private GyroscopeF7Dialog gyroscopeF7Dialog;
    private LevelCalibrationDialog levelCalibrationDialog;
    private NoFlyZoneWarningPopupWindow noFlyZoneWarningPopupWindow;
    /**
     * Shown by the 9C/9D branch of data() during an obstacle warning, and dismissed there or in
     * onPause.
     */
    public OAWarnPopupWindow oaWarnPopupWindow;
    private SwitchCameraModePopupWindow switchCameraModePopupWindow;
    private TLPSpeedPopupWindow tlpSpeedPopupWindow;
    /**
     * Time-lapse factor. TLPSpeedPopupWindow's listener updates it, and record() uses it both as
     * the playback divisor in the chronometer and as the argument to recordTimeLapse. With the
     * default 10, 20 s of real recording shows as 00:02.
     */
    private int timeLapsePhotographySpeed = 10;
    /**
     * Video zoom factor, stepped by 0.05 per stats packet while ZoomInOut asks for a zoom. Going
     * from MIN 1.0 to MAX 6.0 takes 100 packets.
     */
    protected float mScaleFactor = 1.0f;
    protected float MAX_SCALE_FACTOR = 6.0f;
    protected float MIN_SCALE_FACTOR = 1.0f;
    /**
     * Replaced on every stats packet. The 9C/9D branch reads Armed and RcFastMode from it, so
     * those values come from the most recent stats packet, not from the packet being handled.
     */
    public LGPlaneBean lgPlaneBean = new LGPlaneBean();
    public LGPlaneGpsBean lgPlaneGpsBean = new LGPlaneGpsBean();

    /**
     * Startup grace flag. While it is true, data() does not create calibration dialogs, so
     * readings in the first packets after connecting open no dialog.
     */
    private boolean isFirst = true;
    /**
     * Counts stats packets while isFirst is set. It is incremented and then compared with "> 10",
     * so isFirst clears during the 11th packet, and the 12th packet is the first whose calibration
     * checks can open a dialog.
     */
    private int startupFrameCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // glFrameView is used before setContentView, so it has to exist once super.onCreate
        // returns.
        super.onCreate(savedInstanceState);
        glFrameView.setBackgroundResource(R.drawable.img_control_bg);
        // An alpha of 0xff keeps the background drawable fully opaque.
        glFrameView.getBackground().setAlpha(0xff);
        setContentView(R.layout.activity_control_f);
        // Must follow setContentView, because ButterKnife resolves the @BindView ids in the layout
        // just set.
        ButterKnife.bind(this);
        // Built before initListener, which registers its listeners, and before any click can call
        // show on it.
        functionPopupWindow = new FunctionPopupWindow(getContext());
        initView();
        initListener();
        // Runs last because it writes unit labels and banner visibility into views bound above.
        updateConfigSetting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // These fields have no @BindView in this class, so they are looked up by hand. shutBtn
        // must be a CameraButton, because it is cast to one everywhere.
        handCountDownTv = findViewById(R.id.hand_count_down_tv);
        angleView = findViewById(R.id.angle_view);
        photoAnimView = findViewById(R.id.photo_anim_view);
        photoReceiveTv = findViewById(R.id.photo_receive_tv);
        streamTv = findViewById(R.id.stream_tv);
        toFlyBtn = findViewById(R.id.to_fly_btn);
        sdStreamTv = findViewById(R.id.sd_stream_tv);
        shutBtn = findViewById(R.id.shut_btn);
        // The Boolean tag records whether audio is on. onClick and record() read it with (boolean)
        // casts, so it must be set before any tap.
        audioBtn.setTag(false);
        windowsBtn.setTag(0);
        planeAlertTv.setVisibility(View.VISIBLE);
        magneticIv.setVisibility(View.VISIBLE);
        oaWarnPopupWindow = new OAWarnPopupWindow(this);
        noFlyZoneWarningPopupWindow = new NoFlyZoneWarningPopupWindow(this);

        // The same three drone types also switch the 8C altitude formula in data().
        if (SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMJ01)
                || SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMG01)
                || SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMK01)) {
            remoteControlVIv.setVisibility(View.GONE);
            remoteControlTv.setVisibility(View.GONE);
        } else {
            remoteControlVIv.setVisibility(View.VISIBLE);
            remoteControlTv.setVisibility(View.VISIBLE);
        }

        // Restores the saved night mode from the "night" key, 16 if none is stored. onPhotoSuccess
        // applies the same saved value again.
        int mode = SPUtils.getInstance(getContext()).getInt("night", 16);
        SJBaseApplication.setNightMode(mode);

        ((CameraButton) shutBtn).setOnSwitchModeListener(new CameraButton.OnSwitchModeListener() {
            @Override
            public void onSwitchMode(CameraButton.Mode mode) {
                switch (mode) {
                    case PHOTO:
                        cameraMode.setImageResource(R.drawable.ic_camera_mode_photo);
                        break;
                    case VIDEO:
                        cameraMode.setImageResource(R.drawable.ic_camera_mode_video);
                        break;
                    case TIME_LAPSE_PHOTOGRAPHY:
                        cameraMode.setImageResource(R.drawable.ic_camera_mode_time_lapse_photography);
                        break;
                    case PANORAMIC:
                        cameraMode.setImageResource(R.drawable.ic_camera_mode_all_picture);
                        break;
                }
            }
        });
    }

    private void initListener() {
        // Send-point taps on the map go through onClick(View), where the send_point_btn case opens
        // the waypoint dialog unless a waypoint flight is under way.
        myMapView.setOnSendPointClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlLgActivity.this.onClick(v);
            }
        });
        functionPopupWindow.setOnFunctionClickListener(new FunctionPopupWindow.OnFunctionClickListener() {
            @Override
            public void onClick(int id) {
                // Each case checks its own preconditions and returns early to reject a tap.
                // Several cases do not check the connection at all.
                switch (id) {
                    case R.id.far_fly_btn:
                        // FarFlySta comes from the latest 9C/9D packet. Both branches send the
                        // same pulse, 1 for 1000 ms and then 0. A running far-fly only unticks the
                        // menu item at once, while an idle one first needs low power to be off and
                        // a slide confirmation.
                        if (lgInfo9DBean.FarFlySta == 1) {// 关闭
                            functionPopupWindow.setFarFly(false);
                            // The cast that follows relies on startSendControl having put a
                            // SendLgControlThread into sendControlThread.
                            startSendControl();
                            ((SendLgControlThread) sendControlThread).setFarFly(1);
                            // Timeline: at 0 ms the flag is 1, at 1000 ms it goes back to 0, and
                            // at 2000 ms NOTIFY_CLOSE_SEND_CONTROL arrives. The null check skips
                            // both later steps if the sender was cleared during the wait.
                            myHandler.postDelayed(() -> {
                                if (null != sendControlThread) {
                                    ((SendLgControlThread) sendControlThread).setFarFly(0);
                                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                }
                            }, 1000);
                        } else {
                            // lowPower is set from LowBat in the stats packet. It blocks starting
                            // a mode but never blocks stopping one.
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }

                            // The pulse and the popup dismissals happen only after the slider
                            // completes. Cancelling the dialog sends nothing.
                            final UnLookDialog slidePopup = new UnLookDialog(ControlLgActivity.this);
                            slidePopup.setTitle(R.string.text_far_fly);
                            slidePopup.setMessage(R.string.text_far_fly_hint);
                            slidePopup.setSlideText(getString(R.string.point_slide));
                            slidePopup.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {

                                    startSendControl();
                                    ((SendLgControlThread) sendControlThread).setFarFly(1);
                                    myHandler.postDelayed(() -> {
                                        if (null != sendControlThread) {
                                            ((SendLgControlThread) sendControlThread).setFarFly(0);
                                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                        }
                                    }, 1000);
                                    functionPopupWindow.dismiss();
                                    slidePopup.dismiss();
                                }
                            });
                            slidePopup.show();
                        }
                        break;
                    case R.id.spiral_fly_btn:
                        // Same toggle shape as far-fly, driven by SpiralSta.
                        if (lgInfo9DBean.SpiralSta == 1) {// 关闭
                            functionPopupWindow.setSpiralFly(false);
                            startSendControl();
                            ((SendLgControlThread) sendControlThread).setSpiralFly(1);
                            myHandler.postDelayed(() -> {
                                if (null != sendControlThread) {
                                    ((SendLgControlThread) sendControlThread).setSpiralFly(0);
                                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                }
                            }, 1000);
                        } else {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }

                            final UnLookDialog spiralPop = new UnLookDialog(ControlLgActivity.this);
                            spiralPop.setTitle(R.string.text_spiral_fly);
                            spiralPop.setMessage(R.string.text_spiral_fly_hint);
                            spiralPop.setSlideText(getString(R.string.point_slide));
                            spiralPop.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    // The circle packet built from SurroundDialog's altitude and
                                    // radius goes out over UDP before the spiral pulse begins on
                                    // the control sender.
                                    sendAround();

                                    startSendControl();
                                    ((SendLgControlThread) sendControlThread).setSpiralFly(1);
                                    myHandler.postDelayed(() -> {
                                        if (null != sendControlThread) {
                                            ((SendLgControlThread) sendControlThread).setSpiralFly(0);
                                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                        }
                                    }, 1000);
                                    // Ticks the menu item straight away. data() also sets it
                                    // whenever SpiralSta changes between packets.
                                    functionPopupWindow.setSpiralFly(true);
                                    functionPopupWindow.dismiss();
                                    spiralPop.dismiss();
                                }
                            });
                            spiralPop.show();
                        }
                        break;
                    case R.id.sky_fly_btn:
                        // Same toggle shape as far-fly, driven by SkyFlySta.
                        if (lgInfo9DBean.SkyFlySta == 1) {// 关闭
                            functionPopupWindow.setSkyFly(false);
                            startSendControl();
                            ((SendLgControlThread) sendControlThread).setSkyFly(1);
                            myHandler.postDelayed(() -> {
                                if (null != sendControlThread) {
                                    ((SendLgControlThread) sendControlThread).setSkyFly(0);
                                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                }
                            }, 1000);
                        } else {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }

                            final UnLookDialog skyPopup = new UnLookDialog(ControlLgActivity.this);
                            skyPopup.setTitle(R.string.text_sky_fly);
                            skyPopup.setMessage(R.string.text_sky_fly_hint);
                            skyPopup.setSlideText(getString(R.string.point_slide));
                            skyPopup.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    startSendControl();
                                    ((SendLgControlThread) sendControlThread).setSkyFly(1);
                                    myHandler.postDelayed(() -> {
                                        if (null != sendControlThread) {
                                            ((SendLgControlThread) sendControlThread).setSkyFly(0);
                                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                        }
                                    }, 1000);
                                    functionPopupWindow.setSkyFly(true);
                                    functionPopupWindow.dismiss();
                                    skyPopup.dismiss();
                                }
                            });
                            skyPopup.show();
                        }
                        break;
                    // Needs a connection. isSurround is FlyMode 3 from the latest stats packet.
                    case R.id.surround_btn:
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }

                        // While circling, a tap sends the shared cancel pulse, the same one follow
                        // and return-home cancellation use.
                        if (isSurround) {
                            startSendControl();
                            ((SendLgControlThread) sendControlThread).setCancelValue(1);
                            myHandler.postDelayed(() -> {
                                if (null != sendControlThread) {
                                    ((SendLgControlThread) sendControlThread).setCancelValue(0);
                                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                }
                            }, 1000);
                        } else {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }

                            // The dialog keeps altitude and radius in static fields, which
                            // sendAround reads after the unlock.
                            SurroundDialog surroundDialog = new SurroundDialog(getContext());
                            surroundDialog.show();
                            // The listener is attached after show(). On unlock it dismisses the
                            // dialog, sends the circle parameters by UDP, and then pulses the
                            // around flag.
                            surroundDialog.setOnUnLockListener(() -> {
                                surroundDialog.dismiss();
                                sendAround();
                                startSendControl();
                                ((SendLgControlThread) sendControlThread).setAroundValue(1);
                                myHandler.postDelayed(() -> {
                                    if (null != sendControlThread) {
                                        ((SendLgControlThread) sendControlThread).setAroundValue(0);
                                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                    }
                                }, 1000);
                            });
                        }
                        break;
                    // If the map is not yet full screen, it is enlarged as in the windows_btn
                    // path, but with a 142x80 dp video inset instead of 100x60 dp.
                    case R.id.fly_line_btn:
                        if ((int) windowsBtn.getTag() != 1) {
                            // 将地图全屏
                            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                            param.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            param.height = FrameLayout.LayoutParams.MATCH_PARENT;
                            param.leftMargin = 0;
                            param.bottomMargin = 0;
                            myMapView.setLayoutParams(param);

                            // The video view moves to the bottom-left corner with 13 dp margins.
                            FrameLayout.LayoutParams glParam = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                            glParam.gravity = Gravity.BOTTOM;
                            glParam.width = ViewUtils.dp2px(getContext(), 142);
                            glParam.height = ViewUtils.dp2px(getContext(), 80);
                            glParam.leftMargin = ViewUtils.dp2px(getContext(), 13);
                            glParam.bottomMargin = ViewUtils.dp2px(getContext(), 13);
                            glFrameView.setLayoutParams(glParam);

                            // setFullScreen(true) also tells the map view about its new size.
                            myMapView.setFullScreen(true);

                            // bringToFront moves a child to the end of mLayout's list, so it is
                            // drawn last. With five children A to E the list goes A B C E D, then
                            // B C E D A, C E D A B, E D A B C, and finally D A B C E. Child 3 ends
                            // up at the bottom with the others in their original order.
                            mLayout.getChildAt(3).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();

                            // The SD stream bar is hidden while the map is full screen. Only the
                            // windows_btn restore path shows it again.
                            ViewUtils.gone(sdStreamLayout);

                            // Setting the tag to 1 lets windows_btn and show_angle_btn treat the
                            // map as full screen.
                            windowsBtn.setTag(1);
                            showAngleBtn.setVisibility(View.GONE);
                            // If the attitude view was open, it is closed and both map and video
                            // are shown again.
                            if (ViewUtils.isVisible(angleView)) {
                                angleView.setVisibility(View.GONE);
                                myMapView.setVisibility(View.VISIBLE);
                                glFrameView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Line-drawing mode starts even if the map was already full screen. The
                        // flight and camera buttons are hidden until windows_btn makes them
                        // visible again.
                        myMapView.setFlyLineMode(true);
                        myMapView.moveMyLocation();

                        ViewUtils.gone(toFlyBtn, goHomeBtn, functionBtn, cameraMode, shutBtn, albumBtn, audioBtn);
                        break;
                    // Needs a connection. It swaps the main content for editModeView and pauses
                    // the map.
                    case R.id.music_btn:
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }

                        contentView.setVisibility(View.GONE);
                        editModeView.setVisibility(View.VISIBLE);
                        // editModeView is added to mLayout on each tap of this case.
                        mLayout.addView(editModeView);
                        myMapView.setVisibility(View.GONE);
                        // The map is paused as well as hidden, so the code that leaves edit mode
                        // has to resume it.
                        myMapView.onPause();
                        break;
                    case R.id.btn_camera_ptz:
                        showPTZDialog();
                        break;
                    // Same as the time-lapse entry of the camera-mode popup, except that the speed
                    // popup is anchored to the shutter button.
                    case R.id.btn_camera_delayed_shoot:
                        isLapseVideo = true;
                        isPhoto = false;
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY);
                        // The popup is created once and reused. Its listener writes the chosen
                        // speed straight into timeLapsePhotographySpeed.
                        if (null == tlpSpeedPopupWindow) {
                            tlpSpeedPopupWindow = new TLPSpeedPopupWindow(getContext(), timeLapsePhotographySpeed);
                            tlpSpeedPopupWindow.setOnSpeedChangeListener(tlpSpeed -> timeLapsePhotographySpeed = tlpSpeed);
                        }
                        if (!tlpSpeedPopupWindow.isShowing()) {
                            tlpSpeedPopupWindow.show(shutBtn);
                        }
                        break;
                    // Only switches the shutter mode. Capture starts on the next shutter tap.
                    case R.id.btn_camera_panoramic:
                        showToast(R.string.text_panoramic_hint);
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PANORAMIC);
                        break;
                    // Needs a connection. The phone-side follow state is sendFollowThread's flag,
                    // not the FlyMode from telemetry.
                    case R.id.follow_btn:
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // Stopping clears the follow flag and menu state, then sends the shared
                        // cancel pulse.
                        if (sendFollowThread.isFollow()) {
                            sendFollowThread.setFollow(false);
                            functionPopupWindow.setFollowState(false);
                            startSendControl();
                            ((SendLgControlThread) sendControlThread).setCancelValue(1);
                            myHandler.postDelayed(() -> {
                                if (null != sendControlThread) {
                                    ((SendLgControlThread) sendControlThread).setCancelValue(0);
                                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                }
                            }, 1000);
                        } else {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }
                            // A reported accuracy above 10 refuses with a weak-signal toast and
                            // sends nothing. Exactly 10 passes.
                            if (sendFollowThread.getAccuracy() > 10) {
                                showToast(R.string.weak_satellite_signal);
                            } else {
                                // The phone-side follow flag and the menu state are set before the
                                // follow pulse. data() later syncs them with FlyMode 2.
                                sendFollowThread.setFollow(true);
                                functionPopupWindow.setFollowState(true);
                                startSendControl();
                                ((SendLgControlThread) sendControlThread).setFollowValue(1);
                                myHandler.postDelayed(() -> {
                                    if (null != sendControlThread) {
                                        ((SendLgControlThread) sendControlThread).setFollowValue(0);
                                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                    }
                                }, 1000);
                            }
                        }
                        break;
                    // FunctionHelper decides whether VR opens or closes and reports the result
                    // through the callback, which updates the menu tick.
                    case R.id.vr_btn:
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                            @Override
                            public void onOpen() {
                                functionPopupWindow.setVrState(true);
                            }

                            @Override
                            public void onClose() {
                                functionPopupWindow.setVrState(false);
                            }
                        });
                        break;
                    // Needs a connection. A null trackThread means visual tracking is off, so the
                    // same button both starts and stops it.
                    case R.id.track_btn:
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        if (trackThread == null) {
                            final UnLookDialog trackDialog = new UnLookDialog(getContext());
                            trackDialog.setIcon(R.drawable.ic_unlock_track);
                            trackDialog.setTitle(R.string.tips);
                            trackDialog.setMessage(R.string.track_dialog_message);
                            trackDialog.setSlideText(R.string.track_dialog_slide);
                            trackDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    trackDialog.dismiss();
                                    // TrackThread reports through myHandler.
                                    // followView.setTouch(true) lets the user pick the target.
                                    trackThread = new TrackThread(myHandler);
                                    trackThread.start();
                                    functionPopupWindow.setTrackState(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_track);
                                    followView.setTouch(true);

                                    // Unlike the timed pulses, vision follow stays set on the
                                    // sender until the stop branch clears it.
                                    startSendControl();
                                    ((SendLgControlThread) sendControlThread).setVisionFollow(true);
                                }
                            });
                            trackDialog.show();
                        } else {
                            // Stop order: cancel the thread, reset the UI and PID, set rotation
                            // back to 64 and clear vision follow, clear the follow rectangle after
                            // 200 ms, and close the sender after 1000 ms.
                            trackThread.cancel();
                            trackThread = null;
                            functionPopupWindow.setTrackState(false);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            // The null check covers a sender that was already closed, while the
                            // handler messages are still posted.
                            if (null != sendControlThread) {
                                sendControlThread.setRotate(64);
                                ((SendLgControlThread) sendControlThread).setVisionFollow(false);
                            }
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        }
                        break;
                    // Both gesture buttons share one detectorHandThread. setDetectorType picks 1
                    // for photo or 0 for video. Tapping either button while a detector runs
                    // cancels it and clears both menu states.
                    case R.id.gesture_photo_btn:
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // A null detector means gesture capture is off, so the tap asks for a
                        // slide confirmation before starting one.
                        if (detectorHandThread == null) {
                            UnLookDialog dialog = new UnLookDialog(getContext());
                            dialog.setTitle(R.string.tips);
                            dialog.setMessage(R.string.hand_tip);
                            dialog.setSlideText(R.string.detector_hand_dialog_message);
                            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    detectorHandThread = new DetectorHandThread(myHandler);
                                    // Type 1 belongs to the photo button and type 0 to the video
                                    // button below.
                                    detectorHandThread.setDetectorType(1);
                                    detectorHandThread.start();
                                    functionPopupWindow.setGesturePhotoState(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_gesture);
                                }
                            });
                            dialog.show();
                        } else {
                            // Either button stops the detector, whichever one started it.
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                            functionPopupWindow.setGestureVideoState(false);
                            functionPopupWindow.setGesturePhotoState(false);
                        }

                        break;
                    case R.id.gesture_video_btn:
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        if (detectorHandThread == null) {
                            UnLookDialog dialog = new UnLookDialog(getContext());
                            dialog.setTitle(R.string.tips);
                            dialog.setMessage(R.string.hand_tip);
                            dialog.setSlideText(R.string.detector_hand_dialog_message);
                            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    detectorHandThread = new DetectorHandThread(myHandler);
                                    // Same flow as the photo gesture, but with type 0 and the
                                    // video icon.
                                    detectorHandThread.setDetectorType(0);
                                    detectorHandThread.start();
                                    functionPopupWindow.setGestureVideoState(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_gesture_video);
                                }
                            });
                            dialog.show();
                        } else {
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                            functionPopupWindow.setGesturePhotoState(false);
                            functionPopupWindow.setGestureVideoState(false);
                        }

                        break;

                    // Needs a connection. The value chosen in NightDialog is applied through
                    // SJBaseApplication.setNightMode.
                    case R.id.btn_night_mode:
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        NightDialog nightDialog = new NightDialog(ControlLgActivity.this);
                        nightDialog.setOnNightListener(new NightDialog.OnNightListener() {
                            @Override
                            public void onSend(int night) {
                                // Nothing here writes the "night" key that initView and
                                // onPhotoSuccess read back, so the next photo re-applies the
                                // stored value.
                                SJBaseApplication.setNightMode(night);
                            }
                        });
                        nightDialog.show();
                        break;
                    // Toggles the gimbal slider. Opening it also calls
                    // MyApplication.getPTZAngle(), and NOTIFY_TYPE_UPDATE_PTZ_ANGLE packets in
                    // data() set the slider position.
                    case R.id.ptz_angle_btn:
                        if (ViewUtils.isVisible(ptzLayout)) {
                            functionPopupWindow.setPtzAngleState(false);
                            ptzLayout.setVisibility(View.GONE);
                        } else {
                            functionPopupWindow.setPtzAngleState(true);
                            ptzLayout.setVisibility(View.VISIBLE);
                            MyApplication.getPTZAngle();
                        }
                        break;
                    case R.id.filter_btn:
                        showFilterDialog();
                        break;
                    case R.id.zoom_btn:
                        showZoomDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        // When the menu closes, the main function icon is refreshed to show whichever mode is now
        // on.
        functionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtils.i("----onDismiss---");
                updateFunctionIcon();
            }
        });
    }

    /**
     * Applies the saved night mode again once the base class has handled the captured photo.
     */
    @Override
    protected void onPhotoSuccess() {
        super.onPhotoSuccess();
        int mode = SPUtils.getInstance(getContext()).getInt("night", 16);
        SJBaseApplication.setNightMode(mode);
    }

    /**
     * Overlay toggles: types 600, 601 and 602 show or hide the cross, well and plus-sign guides
     * according to MoreFragment's flags; type 501, the map's no-fly zone check, shows the warning while
     * its data is true. Events are received only between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage eventMessage) {
        // Each type is checked on its own, so one event can match only one of them.
        if (eventMessage.type == 600) {
            ivCross.setVisibility(MoreFragment.isCross ? View.VISIBLE : View.GONE);
        }
        if (eventMessage.type == 601) {
            ivWell.setVisibility(MoreFragment.isWell ? View.VISIBLE : View.GONE);
        }
        if (eventMessage.type == 602) {
            ivPlusSign.setVisibility(MoreFragment.isPlusSign ? View.VISIBLE : View.GONE);
        }
        // The data of a 501 event must be a Boolean, because it is cast directly.
        if (eventMessage.type == 501) {
            if ((Boolean) eventMessage.data) {
                noFlyZoneWarningPopupWindow.show(contentView);
            } else {
                noFlyZoneWarningPopupWindow.dismiss();
            }
        }
    }

    /**
     * Filled on the Timer thread in onStart and read by drawAreaZone on that same thread.
     */
    private List<AAMapDataBean> aaMapDataBeanList;

    /**
     * Runs on every start, so each return to this screen schedules a fresh load and draws the
     * zones again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // When AppUtils.isChinese() is false, both the update prompt and the zone loading are
        // skipped.
        if (!AppUtils.isChinese()) {
            return;
        }

        // With no area.txt in the external files dir, it offers to open
        // DownloadNoFlyZoneDataActivity instead of drawing anything.
        if (!DownloadUtil.get().fileIsExists(getExternalFilesDir(null).getAbsolutePath() + "/area.txt")) {
            new AlertDialog.Builder(this).setTitle(R.string.warning)
                    .setMessage(R.string.建议更新禁飞数据)
                    .setPositiveButton(R.string.前往更新, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ControlLgActivity.this.startActivity(DownloadNoFlyZoneDataActivity.class);
                        }
                    }).setNegativeButton(R.string.暂不更新, null).show();
        } else {
            // Loading waits 1000 ms and runs on the Timer's own thread rather than the main
            // thread, and that includes drawAreaZone and its map calls.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // Reads area.txt as text and parses it with Gson into a list of AAMapDataBean.
                    String allJson = DownloadUtil.readTxtToJson(getContext().getExternalFilesDir(null).getAbsolutePath() + "/area.txt");
                    aaMapDataBeanList = new Gson().fromJson(allJson, new TypeToken<List<AAMapDataBean>>() {
                    }.getType());
                    // The last entry of the parsed list is dropped before drawing, so a file with
                    // N entries draws N−1.
                    aaMapDataBeanList.remove(aaMapDataBeanList.size() - 1);
                    drawAreaZone();
                }
            }, 1000);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pairs with the unregister in onPause, so the screen gets events only while resumed and
        // is registered once per resume.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // record(false) hands the stop to the base recorder. The listener's onStop then resets
        // isRecord and the buttons.
        if (isRecord) {
            record(false);
        }
        // The obstacle popup is closed so it does not stay attached while the screen is paused.
        if (oaWarnPopupWindow != null && oaWarnPopupWindow.isShowing()) {
            oaWarnPopupWindow.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The base class handles the click first. This class only adds update_btn.
     */
    @Override
    public void callBackClick(View v) {
        super.callBackClick(v);
        switch (v.getId()) {
            case R.id.update_btn:
                // Like onStart, the no-fly data screen is reachable only when AppUtils.isChinese()
                // is true.
                if (!AppUtils.isChinese()) {
                    return;
                }
                ControlLgActivity.this.startActivity(DownloadNoFlyZoneDataActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * For each bean, it parses every feature geometry into LngLat values stored on the geometry,
     * then hands the whole bean to the map. Coordinates are read as [longitude, latitude], index 0
     * then index 1.
     */
    protected void drawAreaZone() {

        Gson gson = new Gson();

        // Beans are handled in list order, and each one is passed to the map separately.
        for (int i = 0; i < aaMapDataBeanList.size(); i++) {
            AAMapDataBean aaMapDataBean = aaMapDataBeanList.get(i);
            // A bean with null or empty features is never passed to setNoFlyZoneNewData.
            if (aaMapDataBean.getFeatures() != null && !ObjectUtils.isEmpty(aaMapDataBean.getFeatures())) {
                List<FeaturesBean> fs = aaMapDataBean.getFeatures();
                for (FeaturesBean fBean : fs) {
                    GeometryBean gbean = fBean.getGeometry();
                    if (gbean == null) {
                        continue;
                    }
                    // Point example: coordinates [10.5, 20.25] become setSingle(LngLat(10.5,
                    // 20.25)).
                    if ("Point".equals(gbean.getType())) {
                        Type type = new TypeToken<List<Double>>() {
                        }.getType();
                        // The coordinates are written back to text with toString and parsed again
                        // with the exact target type, so this works only when that text is JSON
                        // array syntax.
                        List<Double> lngLatBean = gson.fromJson(gbean.getCoordinates().toString(), type);
                        double lng = lngLatBean.get(0);
                        double lat = lngLatBean.get(1);
                        gbean.setSingle(new LngLat(lng, lat));
                    } else if ("Polygon".equals(gbean.getType())) {
                        // A polygon that does not parse is logged with its feature id and left
                        // without mMultiple. The loop then goes on with the other features.
                        try {
                            Type type = new TypeToken<List<List<List<Double>>>>() {
                            }.getType();
                            List<List<List<Double>>> lnglatBean = gson.fromJson(gbean.getCoordinates().toString(), type);

                            List<List<LngLat>> mMultiple = new ArrayList<>();
                            // Each ring becomes its own LngLat list. For example,
                            // [[[1,2],[3,4],[5,6]]] gives one ring of three points.
                            for (List<List<Double>> ring : lnglatBean) {
                                List<LngLat> polygon = new ArrayList<>();
                                for (List<Double> point : ring) {
                                    double lng = point.get(0);
                                    double lat = point.get(1);
                                    polygon.add(new LngLat(lng, lat));
                                }
                                mMultiple.add(polygon);
                            }
                            gbean.setMMultiple(mMultiple);
                        } catch ( Exception e ) {
                            // The message logs the feature id next to a note that the polygon was
                            // not parsed.
                            LogUtils.i("Polygon 结构不正常不解析", fBean.getId());
                        }

                    } else if ("LineString".equals(gbean.getType())) {
                        // A LineString is a flat list of [lng, lat] pairs, parsed without the
                        // try/catch used for polygons.
                        Type type = new TypeToken<List<List<Double>>>() {
                        }.getType();
                        List<List<Double>> lnglatBean = gson.fromJson(gbean.getCoordinates().toString(), type);
                        // Only the first point's size is checked. For example, [[1,2,0],[3,4,0]]
                        // has three values per point, so the whole line is skipped.
                        if (lnglatBean.get(0).size() != 2) {
                            LogUtils.i("LineString 结构不正常不解析", fBean.getId());
                            continue;
                        }
                        List<LngLat> mMultiple = new ArrayList<>();
                        for (List<Double> point : lnglatBean) {
                            double lng = point.get(0);
                            double lat = point.get(1);
                            mMultiple.add(new LngLat(lng, lat));
                        }
                        // Line points are stored with setMultiple, while polygon rings use
                        // setMMultiple.
                        gbean.setMultiple(mMultiple);
                    } else {
                        // Any other geometry type is logged and left unparsed.
                        LogUtils.i("不解析");
                    }
                }
                // Called once per bean after all its features have been processed, including
                // features that were skipped.
                myMapView.setNoFlyZoneNewData(aaMapDataBean);
            }
        }
    }

    /**
     * Sends the circle parameters as one 16-byte frame over UDP.
     */
    private void sendAround() {
        // Layout: bytes 0 to 2 are a fixed header, the convertCycle payload starts at byte 3, and
        // byte 15 is the checksum.
        byte[] data = new byte[16];
        data[0] = 0x68;
        data[1] = 0x03;
        data[2] = 12;
        LGCycleBean lgCycleBean = new LGCycleBean();
        lgCycleBean.CircleGpsLon = 0;
        lgCycleBean.CircleGpsLat = 0;
        // The centre coordinates and the count are sent as 0, and the speed as 40.
        lgCycleBean.CircleSpeed = 40;
        // Altitude and radius are multiplied by 10 and narrowed to short. For example, an altitude
        // of 30 is sent as 300, and values above 3276.7 wrap when narrowed.
        lgCycleBean.CircleAltitude = (short) (SurroundDialog.altitude * 10);
        lgCycleBean.CircleRadius = (short) (SurroundDialog.radius * 10);
        lgCycleBean.CircleNumber = 0;
        // arraycopy copies the whole payload, so the payload has to fit between index 3 and 14, or
        // the copy throws.
        byte[] bytes = LGDataUtils.convertCycle(lgCycleBean);
        System.arraycopy(bytes, 0, data, 3, bytes.length);
        // XOR of bytes 1 to 14, with byte 0 left out. The header alone gives 0x03 ^ 0x0C = 0x0F,
        // which the payload bytes then change further.
        data[15] = (byte) (data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7]
                ^ data[8] ^ data[9] ^ data[10] ^ data[11] ^ data[12] ^ data[13] ^ data[14]);
        // Sent over UDP, while sendPointData sends its waypoint frames over TCP.
        MyApplication.getInstance().writeUDPCmd(data);
    }

    @OnClick({R.id.to_fly_btn, R.id.shut_btn, R.id.sd_stream_tv, R.id.show_angle_btn, R.id.windows_btn,
            R.id.audio_btn, R.id.album_btn, R.id.btn_switch_shoot, R.id.go_home_btn, R.id.more,
            R.id.ptz_up_btn, R.id.ptz_down_btn, R.id.btn_camera_mode, R.id.btn_camera_mode_photo,
            R.id.btn_camera_mode_video, R.id.back_btn, R.id.function_btn,
            R.id.btn_camera_mode_time_lapse_photography})
    @Optional
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_switch_shoot:
                // Flips between photo and video and keeps the shutter mode in step. A time-lapse
                // or panorama mode is replaced by one of these two.
                isPhoto = !isPhoto;
                if (isPhoto) {
                    btnSwitchShoot.setBackgroundResource(R.drawable.icon_camera);
                    ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                } else {
                    btnSwitchShoot.setBackgroundResource(R.drawable.icon_video);
                    ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                }
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.album_btn:
                startActivity(MediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                break;
            case R.id.function_btn:
                functionPopupWindow.show(contentView);
                break;
            // The Boolean tag decides the action. Turning audio on asks for RECORD_AUDIO first,
            // while turning it off needs no permission.
            case R.id.audio_btn:
                boolean isOpenAudio = (boolean) audioBtn.getTag();
                if (!isOpenAudio) {
                    // RxPermissions reports the result on the main thread. The tag changes to true
                    // only when permission is granted.
                    RxPermissions rxPermissions = new RxPermissions(this);
                    rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) {
                                    // A denial leaves the tag false, so the next tap asks again.
                                    if (aBoolean) {
                                        audioBtn.setImageResource(R.drawable.ic_audio_on);
                                        audioBtn.setTag(true);
                                    } else {
                                        showToast("No permissions!");
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogUtils.e(throwable);
                                    showToast("No permissions!");
                                }
                            });
                } else {
                    audioBtn.setImageResource(R.drawable.ic_audio_off);
                    audioBtn.setTag(false);
                }
                break;
            // When the attitude view is open, the first tap only closes it and restores the map
            // and video without changing the map size.
            case R.id.windows_btn:
                showAngleBtn.setVisibility(View.VISIBLE);
                // The buttons show_angle_btn hid are made visible again.
                if (ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.GONE);
                    myMapView.setVisibility(View.VISIBLE);
                    glFrameView.setVisibility(View.VISIBLE);
                    ViewUtils.visible(cameraMode, shutBtn, albumBtn, audioBtn);
                } else {
                    // Toggles the tag between 0 and 1. It also sets the menu's map state and
                    // decides which view fills the screen.
                    int tag = (int) windowsBtn.getTag();
                    if (tag == 0) {
                        tag = 1;
                    } else {
                        tag = 0;
                    }
                    windowsBtn.setTag(tag);
                    functionPopupWindow.setShowMapState(tag == 1);
                    // Tag 1 enlarges the map and shrinks the video into a 100x60 dp inset.
                    if (tag == 1) {
                        // 将地图全屏
                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                        param.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        param.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        param.leftMargin = 0;
                        param.bottomMargin = 0;
                        myMapView.setLayoutParams(param);

                        // The video becomes a bottom-left inset with 13 dp margins.
                        FrameLayout.LayoutParams glParam = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                        glParam.gravity = Gravity.BOTTOM;
                        glParam.width = ViewUtils.dp2px(this, 100);
                        glParam.height = ViewUtils.dp2px(this, 60);
                        glParam.leftMargin = ViewUtils.dp2px(this, 13);
                        glParam.bottomMargin = ViewUtils.dp2px(this, 13);
                        glFrameView.setLayoutParams(glParam);

                        myMapView.setFullScreen(true);

                        // Same z-order sequence as in the fly-line case. With five children the
                        // list ends as D A B C E.
                        mLayout.getChildAt(3).bringToFront();
                        mLayout.getChildAt(0).bringToFront();
                        mLayout.getChildAt(0).bringToFront();
                        mLayout.getChildAt(0).bringToFront();
                        mLayout.getChildAt(0).bringToFront();

                        // The SD stream bar is hidden while the map is full screen.
                        ViewUtils.gone(sdStreamLayout);
                    } else {
                        // mapView恢复原来位置
                        FrameLayout.LayoutParams glParam = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                        // The video fills the screen again.
                        glParam.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        glParam.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        glParam.leftMargin = 0;
                        glParam.bottomMargin = 0;
                        glFrameView.setLayoutParams(glParam);

                        // The map goes back to a 100x60 dp inset at the bottom-left.
                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                        param.gravity = Gravity.BOTTOM;
                        param.width = ViewUtils.dp2px(this, 100);
                        param.height = ViewUtils.dp2px(this, 60);
                        param.leftMargin = ViewUtils.dp2px(this, 13);
                        param.bottomMargin = ViewUtils.dp2px(this, 13);
                        myMapView.setLayoutParams(param);
                        // setFullScreen(false) tells the map view it is an inset again.
                        myMapView.setFullScreen(false);

                        // With five children this undoes the full-screen order. From D A B C E,
                        // raising child 0 gives A B C E D, and raising the new child 3 (E) gives A
                        // B C D E.
                        mLayout.getChildAt(0).bringToFront();
                        mLayout.getChildAt(3).bringToFront();

                        // The SD stream bar returns only in this restore path.
                        ViewUtils.visible(sdStreamLayout);
                    }
                    // Both paths recenter the map on the user and show every control again, which
                    // also ends the hiding done by fly-line mode.
                    myMapView.moveMyLocation();

                    ViewUtils.visible(toFlyBtn, goHomeBtn, functionBtn, cameraMode, shutBtn, albumBtn, audioBtn);
                }

                break;
            // Needs a connection. Calls from telemetry through callOnClick go through this same
            // check.
            case R.id.shut_btn:
                if (!SJBaseApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }
                // In panorama mode the first tap starts a PanoramicHelper and the next tap stops
                // it. onStitchFinish clears the helper, so the tap after that starts a new one.
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                    if (null == panoramicHelper) {
                        panoramicHelper = new PanoramicHelper();
                        panoramicHelper.setOnStateListener(new PanoramicHelper.OnStateListener() {
                            @Override
                            public void onInitStitch() {
                                updateFunctionIcon();
                            }

                            @Override
                            public void onStartStitch() {
                                if (null != sendControlThread) {
                                    // Once stitching starts, rotation goes back to 64 from the 90
                                    // set when the capture began.
                                    sendControlThread.setRotate(64);
                                }
                                ((CameraButton) shutBtn).setRecordState(false);
                                ViewUtils.setEnabledByAlpha(shutBtn, false);
                            }

                            @Override
                            public void onStitchPercentage(int percentage) {
                                videoTimeChronometer.setVisibility(View.VISIBLE);
                                // Shows the stitch progress in the chronometer view. For example,
                                // 45 is shown as "45%".
                                videoTimeChronometer.setText(String.format(Locale.ENGLISH, "%d%%", percentage));
                            }

                            @Override
                            public void onStitchFinish(boolean success) {
                                // Clearing the helper re-enables starting a panorama. The buttons
                                // disabled at the start are enabled again here.
                                panoramicHelper = null;
                                ViewUtils.setEnabledByAlpha(albumBtn, true);
                                ViewUtils.setEnabledByAlpha(cameraMode, true);
                                ViewUtils.setEnabledByAlpha(audioBtn, true);
                                ViewUtils.setEnabledByAlpha(shutBtn, true);
                                videoTimeChronometer.setVisibility(View.GONE);
                                if (success) {
                                    showToast("合成成功！");
                                } else {
                                    showToast("合成失败！");
                                }
                            }
                        });
                        // The listener is set before start() so that no callback is missed. The
                        // shutter shows a recording state and the other camera buttons are
                        // disabled during capture.
                        panoramicHelper.start();
                        ((CameraButton) shutBtn).setRecordState(true);
                        ViewUtils.setEnabledByAlpha(albumBtn, false);
                        ViewUtils.setEnabledByAlpha(cameraMode, false);
                        ViewUtils.setEnabledByAlpha(audioBtn, false);
                        if (null != sendControlThread) {
                            // Rotation is 90 while the panorama is captured.
                            sendControlThread.setRotate(90);
                        }
                    } else {
                        panoramicHelper.stop();
                    }
                    return;
                }
                // For photo and video, the card status is requested before the capture starts.
                TFCardUtils.getStatus();
                if (isPhoto) {
                    photograph();
                } else {
                    // The field is flipped before record() runs. The listener's onStart and onStop
                    // then set it again from the recorder's real result.
                    isRecord = !isRecord;
                    record(isRecord);
                }
                break;
            // Needs a connection. isGoHome is set here and is also overwritten by each stats
            // packet (FlyMode == 1).
            case R.id.go_home_btn:
                if (!SJBaseApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }

                // Starting return home needs a slide confirmation. Cancelling it sends the shared
                // cancel pulse right away.
                if (!isGoHome) {
                    final UnLookDialog goHomeDialog = new UnLookDialog(getContext());
                    goHomeDialog.setIcon(R.drawable.ic_unlock_back);
                    goHomeDialog.setTitle(R.string.return_title);
                    goHomeDialog.setMessage(R.string.return_mesage);
                    goHomeDialog.setSlideText(R.string.return_slide);
                    goHomeDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            goHomeDialog.dismiss();
                            isGoHome = true;
                            goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                            // Visual tracking is torn down before returning home, in the same
                            // steps as the track stop branch. The toast appears only if a tracker
                            // was running.
                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }
                            trackThread = null;
                            functionPopupWindow.setTrackState(false);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);

                            // This path uses the base sender's setGoHome and setRotate without a
                            // cast or a null check. It relies on startSendControl having set up
                            // sendControlThread.
                            startSendControl();
                            sendControlThread.setGoHome(1);
                            // Rotation goes to 64 together with the go-home flag.
                            sendControlThread.setRotate(64);
                            myHandler.postDelayed(() -> {
                                if (null != sendControlThread) {
                                    sendControlThread.setGoHome(0);
                                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                }
                            }, 1000);
                        }
                    });
                    goHomeDialog.show();
                } else {
                    // The icon and flag are reset at once, before any telemetry confirms the
                    // change.
                    isGoHome = false;
                    goHomeBtn.setImageResource(R.drawable.ic_go_home_off);

                    // Same cancel pulse as for surround and follow.
                    startSendControl();
                    ((SendLgControlThread) sendControlThread).setCancelValue(1);
                    myHandler.postDelayed(() -> {
                        if (null != sendControlThread) {
                            ((SendLgControlThread) sendControlThread).setCancelValue(0);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        }
                    }, 1000);
                }
                break;
            case R.id.send_point_btn:
                // No new waypoint dialog while a waypoint flight (FlyMode 4) is under way.
                if (isPointFlight) return;
                showSendPointDialog();
                break;
            case R.id.to_fly_btn:
                showFlyOrLandDialog();
                break;
            // Up lowers the slider progress by 5 and down raises it by 5. Each runs only when the
            // slider is not already at 0 or at max, and the resulting progress is sent with
            // MyApplication.setPTZData. For example, 20 becomes 15.
            case R.id.ptz_up_btn:
                if (ptzSeekBar.getProgress() > 0) {
                    ptzSeekBar.setProgress(ptzSeekBar.getProgress() - 5);
                    MyApplication.setPTZData(ptzSeekBar.getProgress());
                }
                break;
            case R.id.ptz_down_btn:
                // Adds 5 whenever progress is below max.
                if (ptzSeekBar.getProgress() < ptzSeekBar.getMax()) {
                    ptzSeekBar.setProgress(ptzSeekBar.getProgress() + 5);
                    MyApplication.setPTZData(ptzSeekBar.getProgress());
                }
                break;
            // Tapping the SD stream text opens the delete dialog.
            case R.id.sd_stream_tv:
                showSdDeleteDialog();
                break;
            // Opens the attitude view and hides whichever of map or video is currently the
            // inset-sized partner. In full-screen map mode the camera buttons are hidden as well.
            case R.id.show_angle_btn:
                if (!ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.VISIBLE);
                    showAngleBtn.setVisibility(View.GONE);
                    // Tag 1 means the map is full screen, so the small video and the camera
                    // controls are hidden. Otherwise the small map is hidden.
                    if ((int) windowsBtn.getTag() == 1) {
                        glFrameView.setVisibility(View.GONE);
                        ViewUtils.gone(cameraMode, shutBtn, albumBtn, audioBtn);
                    } else {
                        myMapView.setVisibility(View.GONE);
                    }
                }
                break;
            // The settings dialog is created for each tap. Its dismiss listener calls
            // updateConfigSetting so the new units, banner and audio choices take effect.
            case R.id.more:
                SettingDialogFragment dialog = new SettingDialogFragment();
                dialog.setOnDismissListener(new SettingDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        updateConfigSetting();
                    }
                });
                dialog.show(getSupportFragmentManager(), "setting");
                break;
            // An open time-lapse speed popup is closed first so the two popups do not overlap.
            case R.id.btn_camera_mode:
                if (null != tlpSpeedPopupWindow && tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.dismiss();
                }

                if (null == switchCameraModePopupWindow) {
                    switchCameraModePopupWindow = new SwitchCameraModePopupWindow(getContext());
                    // The mode popup is created once, and its item clicks come back into this
                    // method as the btn_camera_mode_* cases.
                    switchCameraModePopupWindow.setOnClickListener(this::onClick);
                }
                if (!switchCameraModePopupWindow.isShowing()) {
                    switchCameraModePopupWindow.show(view);
                }
                break;
            case R.id.btn_camera_mode_photo:
                isPhoto = true;
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                break;
            case R.id.btn_camera_mode_video:
                isPhoto = false;
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                break;
            // Besides switching mode, it sets isLapseVideo and opens the speed popup anchored to
            // the tapped view.
            case R.id.btn_camera_mode_time_lapse_photography:
                isLapseVideo = true;
                isPhoto = false;
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY);
                if (null == tlpSpeedPopupWindow) {
                    tlpSpeedPopupWindow = new TLPSpeedPopupWindow(getContext(), timeLapsePhotographySpeed);
                    tlpSpeedPopupWindow.setOnSpeedChangeListener(tlpSpeed -> timeLapsePhotographySpeed = tlpSpeed);
                }
                if (!tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.show(view);
                }
                break;
            // Only switches the mode. The panorama starts on the next shutter tap.
            case R.id.btn_camera_mode_panoramic:
                showToast(R.string.text_panoramic_hint);
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PANORAMIC);
                break;
            default:
                break;
        }
    }

    /**
     * The parameter shadows the field. record() only starts or stops the base recorder, and the
     * field is changed inside the listener callbacks.
     */
    private void record(boolean isRecord) {
        // The same listener serves time-lapse and normal video. The base recorder calls onStart
        // and onStop.
        OnRecordListener onRecordListener = new OnRecordListener() {
            @Override
            public void onStart() {
                // While audio is being recorded, SoundPoolUtils playback is turned off. onStop
                // turns it back on in every case.
                if ((boolean) audioBtn.getTag()) {
                    SoundPoolUtils.setCanPlay(false);
                }
                ((CameraButton) shutBtn).setRecordState(true);
                // The record sound is played after setCanPlay, so whether it is heard depends on
                // the audio tag.
                SoundPoolUtils.play(getContext(), R.raw.video_rec);
                ControlLgActivity.this.isRecord = true;
                ViewUtils.setEnabledByAlpha(albumBtn, false);
                ViewUtils.setEnabledByAlpha(cameraMode, false);
                ViewUtils.setEnabledByAlpha(audioBtn, false);
                // The old tick listener is removed before restarting, so a time-lapse formatter
                // from an earlier recording does not run on a normal video.
                videoTimeChronometer.setOnChronometerTickListener(null);
                videoTimeChronometer.setVisibility(View.VISIBLE);
                // Timing starts from now, so the display counts up from 00:00.
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();
                TFCardUtils.startRepeatTfStatus();
                // In time-lapse mode each tick shows the playback length, not the real time. With
                // speed 10 and 65,000 ms elapsed, time is 6,500 ms and the display reads "00:06".
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                    videoTimeChronometer.setOnChronometerTickListener(chronometer -> {
                        long time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / timeLapsePhotographySpeed;
                        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
                        // The formatter uses UTC so no local offset can shift the mm:ss value. For
                        // example, a half-hour zone would otherwise add 30 to the minutes.
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        videoTimeChronometer.setText(dateFormat.format(new Date(time)));
                    });
                }

                // The video flag is set to 1 and held for the whole recording. onStop sets it back
                // to 0.
                startSendControl();
                ((SendLgControlThread) sendControlThread).setVideoValue(1);
            }

            @Override
            public void onStop() {
                // The field reflects the recorder's stop, whatever the shutter tap had set.
                ControlLgActivity.this.isRecord = false;
                SoundPoolUtils.setCanPlay(true);
                ((CameraButton) shutBtn).setRecordState(false);
                ViewUtils.setEnabledByAlpha(albumBtn, true);
                ViewUtils.setEnabledByAlpha(cameraMode, true);
                ViewUtils.setEnabledByAlpha(audioBtn, true);
                // The chronometer becomes INVISIBLE, not GONE, so the layout keeps its space.
                videoTimeChronometer.setVisibility(View.INVISIBLE);
                videoTimeChronometer.stop();
                TFCardUtils.stopRepeatTfStatus();
                // The close message follows only if a sender exists, 1000 ms after the flag
                // returns to 0.
                if (null != sendControlThread) {
                    ((SendLgControlThread) sendControlThread).setVideoValue(0);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                }
                // The shutter is locked for 1000 ms after a stop, so a quick second tap cannot
                // start a new recording at once.
                ViewUtils.setEnabledByAlpha(shutBtn, false);
                shutBtn.setEnabled(false);
                myHandler.postDelayed(() -> {
                    ViewUtils.setEnabledByAlpha(shutBtn, true);
                    shutBtn.setEnabled(true);
                }, 1000);
            }
        };
        // The shutter mode at call time picks the recorder. Only the normal video recorder gets
        // the audio tag.
        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
            recordTimeLapse(isRecord, timeLapsePhotographySpeed, onRecordListener);
        } else {
            recordVideo(isRecord, (boolean) audioBtn.getTag(), onRecordListener);
        }
    }

    /**
     * Enables the voice prompts in data(). Reloaded by updateConfigSetting.
     */
    private boolean playAudio = true;

    /**
     * Called from onCreate and whenever the settings dialog closes.
     */
    private void updateConfigSetting() {
        SettingSPUtils sps = SettingSPUtils.getInstance();

        showTextAlert = sps.isShowTextHint();
        playAudio = sps.isOpenAudio();
        // Used by the 8C display conversion and passed to the obstacle popup.
        unitType = sps.getUnit();

        // The banner is only shown or hidden here. Its text is left unchanged.
        if (showTextAlert) {
            planeAlertTv.setVisibility(View.VISIBLE);
        } else {
            planeAlertTv.setVisibility(View.GONE);
        }

        // 单位：5 英制，10 公制，15 公制(水平速度 km/h)
        switch (unitType) {
            case SettingSPUtils.UNIT_METRIC_SYSTEM_MS:
                distanceUnitTv.setText("m");
                heightUnitTv.setText("m");
                horizontalSpeedUnitTv.setText("m/s");
                verticalSpeedUnitTv.setText("m/s");
                break;
            case SettingSPUtils.UNIT_BRITISH_SYSTEM:
                distanceUnitTv.setText("ft");
                heightUnitTv.setText("ft");
                horizontalSpeedUnitTv.setText("ft/s");
                verticalSpeedUnitTv.setText("ft/s");
                break;
            case SettingSPUtils.UNIT_METRIC_SYSTEM_KMH:
                distanceUnitTv.setText("m");
                heightUnitTv.setText("m");
                horizontalSpeedUnitTv.setText("km/h");
                verticalSpeedUnitTv.setText("m/s");
                break;
        }

        // The null check allows the map to be missing when settings are applied.
        if (null != myMapView) {
            myMapView.setShowToFlyLine(sps.isShowFlyLine());
        }
    }

    /**
     * A 9D packet replaces this whole object, while a 9C packet overwrites only some fields. The
     * function menu and the stats branch read it, so its values can be older than the packet being
     * handled.
     */
    public LGInfo9DBean lgInfo9DBean = new LGInfo9DBean();

    @Override
    public void data(int serialNumber, byte[] data) {
        // The base class sees every packet first. This switch only adds screen-specific handling.
        super.data(serialNumber, data);
        switch (serialNumber) {
            // The branch that logs NOTIFY_DEVICE_DISCONNECTED. It stops recording and resets the
            // remembered battery values, the map circle radius, the low-power flag and every blink
            // animation.
            case 2013:
                LogRecordUtils.addLog("NOTIFY_DEVICE_DISCONNECTED");
                if (isRecord) {
                    record(false);
                }
                // 101 is higher than any percentage, so the next reading always passes the "last >
                // new" test and refreshes the display.
                lastBatPer = 101;
                lastRemotePer = 101;
                // The shared map radius goes back to 300. The low-battery path sets it to 30, and
                // only this branch sets it back.
                CustomMapView.CIRCLE_RADIUS = 300;
                // Clearing lowPower lets the function menu start modes again.
                lowPower = false;
                if (planeVoltageIv.getAnimation() != null) {
                    planeVoltageIv.getAnimation().cancel();
                    planeVoltageIv.setAnimation(null);
                }
                if (planeVoltageTv.getAnimation() != null) {
                    planeVoltageTv.getAnimation().cancel();
                    planeVoltageTv.setAnimation(null);
                }
                if (remoteControlVIv.getAnimation() != null) {
                    remoteControlVIv.getAnimation().cancel();
                    remoteControlVIv.setAnimation(null);
                }
                if (remoteControlTv.getAnimation() != null) {
                    remoteControlTv.getAnimation().cancel();
                    remoteControlTv.setAnimation(null);
                }
                break;
            // Settings reply. It is decoded and logged, and SendSettingParamsUtils is told the
            // send succeeded.
            case AnalysisUtils.NOTIFY_TYPE_SETTING:
                LGGetSettingNewBean lgGetSettingNewBean = LGDataUtils.convertNewGetSetInfo(data);
                LogRecordUtils.addLog(lgGetSettingNewBean.toString());
                LogUtils.d(lgGetSettingNewBean.toString());
                // The save toast is one-shot. It appears only if ParamsFragment's save flag was
                // set, and the flag is then cleared.
                SendSettingParamsUtils.getInstance().sendSuccess();
                // The success toast appears only when ParamsFragment.isPressSave was set, and the
                // flag is cleared so the next reply shows nothing.
                if (ParamsFragment.isPressSave) {
                    ParamsFragment.isPressSave = false;
                    showToast(R.string.set_successfully);
                }
                break;
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_STATS:
                // Main stats packet. It updates attitude, flight mode, battery, GPS, arming,
                // calibration, status text, voice, camera triggers, map position, zoom and the
                // surround distance guard, in that order.
                lgPlaneBean = LGDataUtils.convertGetPlaneInfo(data);
                // now is the packet time shared by all three log throttles in this case.
                long now = System.currentTimeMillis();
                // Throttled to one log line per SAVE_LOG_TIME window.
                if (now - lastSave9CInfoTime > SAVE_LOG_TIME) {
                    LogRecordUtils.addLog("功能字8B:" + lgPlaneBean.toString());
                    lastSave9CInfoTime = now;
                }
                // Roll, pitch and yaw are stored for the angle views and the GPS log line further
                // down.
                planeXAngle = lgPlaneBean.AttitudeRoll;
                planeYAngle = lgPlaneBean.AttitudePitch;
                nowPlaneAngle = lgPlaneBean.AttitudeYaw;
                // During a panorama the helper gets each new yaw as an int.
                if (panoramicHelper != null) {
                    panoramicHelper.setNowAngle((int) nowPlaneAngle);
                }
                // The FlyMode values are listed in the comment further down. Each case syncs the
                // go-home icon, the follow and surround menu ticks, and the phone follow thread.
                // Mode 1 also tears down tracking and gesture detection.
                switch (lgPlaneBean.FlyMode) {
                    case 0:
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowState(false);
                        functionPopupWindow.setSurroundState(false);
                        // isFollow still holds the previous packet's mode here, because it is
                        // reassigned after this switch.
                        if (isFollow) {
                            if (sendFollowThread.isFollow()) {
                                sendFollowThread.setFollow(false);
                            }
                        }
                        break;
                    // Mode 1 cancels visual tracking in the same steps as the track stop branch.
                    case 1:
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                        functionPopupWindow.setFollowState(false);
                        functionPopupWindow.setSurroundState(false);
                        if (isFollow) {
                            if (sendFollowThread.isFollow()) {
                                sendFollowThread.setFollow(false);
                            }
                        }
                        // Visual tracking is torn down in the same order as the track stop branch,
                        // except that vision follow on the sender is not cleared.
                        if (trackThread != null) {
                            trackThread.cancel();
                            trackThread = null;
                            functionPopupWindow.setTrackState(false);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            if (null != sendControlThread) {
                                sendControlThread.setRotate(64);
                            }
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        }
                        // Gesture detection is stopped as well.
                        if (detectorHandThread != null) {
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                            functionPopupWindow.setGestureVideoState(false);
                            functionPopupWindow.setGesturePhotoState(false);
                        }
                        break;
                    // Mode 2 ticks follow and starts phone-side following if it was off.
                    case 2:
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowState(true);
                        functionPopupWindow.setSurroundState(false);
                        if (null != sendControlThread) {
                            sendControlThread.setGoHome(0);
                        }
                        // Only if the previous packet was not already in mode 2 and the thread is
                        // not following.
                        if (!isFollow) {
                            if (!sendFollowThread.isFollow()) {
                                sendFollowThread.setFollow(true);
                            }
                        }
                        break;
                    // Mode 3 ticks surround and turns phone follow off.
                    case 3:
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowState(false);
                        functionPopupWindow.setSurroundState(true);
                        if (null != sendControlThread) {
                            sendControlThread.setGoHome(0);
                        }
                        if (isFollow) {
                            if (sendFollowThread.isFollow()) {
                                sendFollowThread.setFollow(false);
                            }
                        }
                        break;
                    // Mode 4 clears the go-home flag on the sender and turns phone follow off.
                    case 4:
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowState(false);
                        functionPopupWindow.setSurroundState(false);
                        if (null != sendControlThread) {
                            sendControlThread.setGoHome(0);
                        }
                        if (isFollow) {
                            if (sendFollowThread.isFollow()) {
                                sendFollowThread.setFollow(false);
                            }
                        }
                        break;
                }
                // lastFlyMode is still the previous packet's value, so the icon is refreshed only
                // when the mode changes.
                if (lgPlaneBean.FlyMode != lastFlyMode) {
                    updateFunctionIcon();
                }

                // These flags are reassigned after the switch, which is why the switch above saw
                // the previous values.
                isGoHome = lgPlaneBean.FlyMode == 1;
                isFollow = lgPlaneBean.FlyMode == 2;
                isSurround = lgPlaneBean.FlyMode == 3;
                isPointFlight = lgPlaneBean.FlyMode == 4;
                // The map is told about waypoint flight on every packet.
                myMapView.setPointFlying(isPointFlight);
                // Only one of these toasts can fire per packet. For example, a change from 4 to 3
                // shows "flight complete" and finishes the map route, but skips the surround
                // toast.
                if (lastFlyMode != 4 && isPointFlight) {
                    showToast(getString(R.string.begin_flying));
                } else if (lastFlyMode == 4 && !isPointFlight) {
                    showToast(getString(R.string.flight_complete));
                    myMapView.finishFlying();
                } else if (lastFlyMode != 3 && isSurround) {
                    showToast(R.string.开始环绕);
                } else if (lastFlyMode == 3 && !isSurround) {
                    showToast(R.string.取消环绕);
                }

                // Any non-zero LowBat shows the empty icon, blinks it, shrinks the map circle to
                // 30 and sets lowPower, which blocks new flight modes.
                if (lgPlaneBean.LowBat != 0) {
                    planeVoltageIv.setImageResource(R.drawable.ic_plane_v_0);
                    if (planeVoltageIv.getAnimation() == null) {
                        planeVoltageIv.startAnimation(getTwinkleAnimation());
                        planeVoltageTv.startAnimation(getTwinkleAnimation());
                    }
                    // The toast fires once, on the packet where LowBat first becomes 3.
                    if (lastLowBat != 3) {
                        if (lgPlaneBean.LowBat == 3) {
                            showToast(R.string.低电保护_强制下降);
                        }
                    }
                    // The 30 set here stays until the disconnect branch restores 300, even after
                    // LowBat clears.
                    CustomMapView.CIRCLE_RADIUS = 30;
                    lastLowBat = lgPlaneBean.LowBat;
                    lowPower = true;
                } else {
                    lastLowBat = 0;
                    lowPower = false;
                }
                // The battery display only goes down. For example, readings of 80 then 82 keep
                // showing 80. Below 25 the number still updates but this chain leaves the icon as
                // last set.
                if (lastBatPer > lgPlaneBean.BatVal) {
                    if (lgPlaneBean.BatVal >= 75) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_4);
                        if (planeVoltageIv.getAnimation() != null) {
                            planeVoltageIv.getAnimation().cancel();
                            planeVoltageIv.setAnimation(null);
                        }
                        if (planeVoltageTv.getAnimation() != null) {
                            planeVoltageTv.getAnimation().cancel();
                            planeVoltageTv.setAnimation(null);
                        }
                    } else if (lgPlaneBean.BatVal >= 50) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_3);
                        if (planeVoltageIv.getAnimation() != null) {
                            planeVoltageIv.getAnimation().cancel();
                            planeVoltageIv.setAnimation(null);
                        }
                        if (planeVoltageTv.getAnimation() != null) {
                            planeVoltageTv.getAnimation().cancel();
                            planeVoltageTv.setAnimation(null);
                        }
                    } else if (lgPlaneBean.BatVal >= 25) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_2);
                        if (planeVoltageIv.getAnimation() != null) {
                            planeVoltageIv.getAnimation().cancel();
                            planeVoltageIv.setAnimation(null);
                        }
                        if (planeVoltageTv.getAnimation() != null) {
                            planeVoltageTv.getAnimation().cancel();
                            planeVoltageTv.setAnimation(null);
                        }
                    }
                    lastBatPer = lgPlaneBean.BatVal;
                }
                // The bar gets the low-power flag and lastBatPer, not the raw reading.
                voltageSeekBar.setLowPower(lowPower);
                // The bar shows lastBatPer, the lowest reading seen since the last reset.
                voltageSeekBar.setProgress(lastBatPer);
                planeVoltageTv.setText(String.format("%s%s", lastBatPer, "%"));
                // Throttled separately from the other two log categories. The log records the raw
                // BatVal, not the displayed value.
                if (now - lastSavePowerInfoTime > SAVE_LOG_TIME) {
                    LogRecordUtils.addLog(String.format(Locale.getDefault(), "飞机电量:%d%s 是否低电:%d", lgPlaneBean.BatVal, "%", lgPlaneBean.LowBat));
                    lastSavePowerInfoTime = now;
                }

                // GPS icon levels: 12 or more gives 5, 9 to 11 gives 4, 5 to 8 gives 2, and below
                // 5 gives 0 with the count hidden. For example, 10 satellites show ic_gps_4.
                gpsStatus = lgPlaneBean.GpsNum;
                gpsNumberTv.setText(String.valueOf(lgPlaneBean.GpsNum));
                gpsNumberTv.setVisibility(View.VISIBLE);
                // The count stays visible for 5 or more satellites and is hidden below that.
                if (lgPlaneBean.GpsNum >= 12) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_5);
                } else if (lgPlaneBean.GpsNum >= 9) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_4);
                } else if (lgPlaneBean.GpsNum >= 5) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_2);
                } else {
                    gpsNumberTv.setVisibility(View.GONE);
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_0);
                }


                // Takeoff and landing are the edges of Armed == 2 compared with the previous
                // packet's isFlying. Flight recording starts on takeoff and stops on landing.
                if (!isFlying && lgPlaneBean.Armed == 2) {
                    LogUtils.i("----起飞------");

                    flightRecordUtils.start();

                    // The takeoff marker is drawn only when the plane has a non-zero position, the
                    // map is initialised and no marker is shown yet.
                    if (0 != nowPlaneLon && 0 != nowPlaneLat && null != myMapView && myMapView.isInit()) {
                        if (!myMapView.toFlyMarkerShowed()) {
                            myMapView.showPlaneToFlyMarker(new LngLat(nowPlaneLon, nowPlaneLat));
                        }
                    }
                } else if (isFlying && lgPlaneBean.Armed != 2) {
                    // Landing stops flight recording and calls setDefaultStatus.
                    LogUtils.i("----降落------");

                    // Flight recording ends on the landing edge, before the defaults are restored.
                    flightRecordUtils.stop();
                    setDefaultStatus();
                }
                // From here on isFlying holds this packet's value, for the next packet's edge
                // test.
                isFlying = lgPlaneBean.Armed == 2;
                // Any positive Armed value counts as unlocked, while only 2 counts as flying.
                isUnlock = lgPlaneBean.Armed > 0;
                if (isFlying) {
                    toFlyBtn.setImageResource(R.drawable.ic_to_land_off);
                } else {
                    toFlyBtn.setImageResource(R.drawable.ic_to_fly_off);
                }

                // A non-zero PTZadj asks for the gimbal angle again, on every packet where it
                // stays non-zero.
                if (lgPlaneBean.PTZadj != 0) {
                    MyApplication.getPTZAngle();
                }
                // If either compass flag is 0 the calibration dialog is shown. It gets step 3
                // while MagXYCalib is 0, and 4 when only MagZCalib is 0.
                if (lgPlaneBean.MagXYCalib == 0 || lgPlaneBean.MagZCalib == 0) {
                    // During the startup grace no dialog is created, but one created earlier still
                    // updates.
                    if (calibrationDialog == null && !isFirst) {
                        calibrationDialog = new CalibrationDialog(this);
                    }
                    if (null != calibrationDialog) {
                        // The step is refreshed on every packet, so the dialog follows the
                        // progress from XY to Z.
                        calibrationDialog.setStepCmd(lgPlaneBean.MagXYCalib == 0 ? 3 : 4);
                        if (!calibrationDialog.isShowing()) {
                            calibrationDialog.show();
                        }
                    }
                } else {
                    // 指南针校准成功
                    if (null != calibrationDialog && calibrationDialog.isShowing()) {
                        // After the grace period, a compass dialog that was showing is replaced by
                        // a LevelCalibrationDialog for 3000 ms. This local dialog is separate from
                        // the field of the same name.
                        if (!isFirst) {
                            calibrationDialog.dismiss();
                            // This local dialog shadows the field, so the InsCalib logic below
                            // never sees or dismisses it. The postDelayed call closes it.
                            LevelCalibrationDialog levelCalibrationDialog = new LevelCalibrationDialog(this);
                            levelCalibrationDialog.show();
                            myHandler.postDelayed(levelCalibrationDialog::dismiss, 3000);
                        }
                    }
                }
                // While InsCalib is 0 the level calibration dialog is shown. It is hidden once
                // InsCalib is non-zero.
                if (lgPlaneBean.InsCalib == 0) {
                    if (gyroscopeF7Dialog != null && gyroscopeF7Dialog.isShowing()) {
                        // This break leaves data() entirely, so while the gyroscope dialog is
                        // showing the rest of the packet is skipped: status text, voice, last*
                        // updates, map and zoom.
                        break;
                    }
                    // Created only after the startup grace, then kept and reused.
                    if (levelCalibrationDialog == null && !isFirst) {
                        levelCalibrationDialog = new LevelCalibrationDialog(this);
                    }
                    if (levelCalibrationDialog != null && !levelCalibrationDialog.isShowing()) {
                        levelCalibrationDialog.show();
                    }
                } else {
                    // Any non-zero InsCalib closes the level dialog this class tracks.
                    if (levelCalibrationDialog != null && levelCalibrationDialog.isShowing()) {
                        levelCalibrationDialog.dismiss();
                    }
                }
                //飞行模式：0位置模式，1返航模式，2跟随模式，3环绕模式，4航点飞行
                if (lgPlaneBean.Armed != 2 && lgPlaneBean.modeGps != 1) {
                    // Status text is chosen by overwriting: later assignments win. If nothing
                    // matches, currentMsg keeps its previous value. For example, Armed 0 and
                    // modeGps 0 give the waiting-for-GPS message, but LowBat > 0 further down
                    // replaces it.
                    currentMsg = R.string.等待GPS信号;
                } else if (lgPlaneBean.modeGps == 1 && lgPlaneBean.GpsFine == 1 && lgPlaneBean.GpsNum < 6) {
                    currentMsg = R.string.GPS信号弱;
                } else if (lgPlaneBean.Armed == 2 && lgPlaneBean.modeGps != 1) {
                    currentMsg = R.string.姿态模式;
                } else if (lgPlaneBean.modeGps == 1 && lgPlaneBean.GpsFine == 1 && lgPlaneBean.Armed != 2) {
                    currentMsg = R.string.可以起飞;
                }
                // MagQuality comes from the latest 9C/9D packet, not from this one.
                if (lgInfo9DBean.MagQuality == 2) {
                    currentMsg = R.string.指南针受到干扰_打开螺旋桨臂_移动无人机或者校准指南针;
                }
                // Sensor faults override the GPS messages, and the barometer fault overrides the
                // compass fault.
                if (lgPlaneBean.MagInitOk == 0) {
                    currentMsg = R.string.指南针异常;
                }
                if (lgPlaneBean.BaroInitOk == 0) {
                    currentMsg = R.string.气压计异常;
                }
                // A debug line showing the three special flight flags from the 9C/9D data.
                if (streamTv != null) {
                    streamTv.setText(String.format(Locale.ENGLISH, "远飞：%d 冲天：%d 螺旋：%d", lgInfo9DBean.FarFlySta, lgInfo9DBean.SkyFlySta, lgInfo9DBean.SpiralSta));
                }
                // Low battery comes first in this chain. While armed in GPS mode the forced-return
                // message is shown.
                if (lgPlaneBean.LowBat > 0) {
                    // Armed 2 with GPS mode gives the forced-return wording. Any other state gives
                    // the plain low-voltage message.
                    if (lgPlaneBean.Armed == 2 && lgPlaneBean.modeGps == 1) {
                        currentMsg = R.string.无人机电压低_正强行返航;
                    } else {
                        currentMsg = R.string.无人机电压低;
                    }
                } else if (lgPlaneBean.FlyMode == 1) {
                    currentMsg = R.string.返航;
                } else if (lastFlyMode == 1 && lgPlaneBean.FlyMode == 0) {
                    currentMsg = R.string.停止返航;
                } else if (lgPlaneBean.FlyMode == 3) {
                    currentMsg = R.string.开始环绕;
                } else if (lastFlyMode == 3 && lgPlaneBean.FlyMode == 0) {
                    currentMsg = R.string.取消环绕;
                } else if (lgPlaneBean.FlyMode == 4) {
                    currentMsg = R.string.航点飞行;
                } else if (lastFlyMode == 4 && lgPlaneBean.FlyMode == 0) {
                    currentMsg = R.string.停止航点飞行;
                } else if (lgPlaneBean.FlyMode == 2) {
                    currentMsg = R.string.跟随;
                } else if (lastFlyMode == 2 && lgPlaneBean.FlyMode == 0) {
                    currentMsg = R.string.退出跟随;
                } else if (lgPlaneBean.Takeoff == 1) {
                    currentMsg = R.string.起飞;
                } else if (lgPlaneBean.AutoLand == 1) {
                    currentMsg = R.string.降落;
                } else if (lgPlaneBean.AutoLand == 0 && lastAutoLand == 1 && lgPlaneBean.LandFinish == 1) {
                    currentMsg = R.string.取消降落;
                } else if (lgInfo9DBean.FarFlySta == 1 && lastFarFly == 0) {
                    // On the far-fly start edge the shutter switches to video and is clicked to
                    // start recording unless a recording is running. These edges sit low in the
                    // else-if chain, so an edge that arrives together with a higher condition,
                    // such as FlyMode 1, is lost once lastFarFly updates.
                    functionPopupWindow.setFarFly(true);
                    isPhoto = false;
                    // Only when not recording, so the click starts a recording rather than
                    // stopping one.
                    if (!isRecord) {
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                        // callOnClick goes through onClick's shut_btn case, so the connection
                        // check still applies and isRecord is toggled there.
                        shutBtn.callOnClick();
                    }
                    currentMsg = R.string.current_far_fly_start;
                } else if (lgInfo9DBean.FarFlySta == 0 && lastFarFly == 1) {
                    // On the end edge the shutter is clicked only if recording, which stops it.
                    functionPopupWindow.setFarFly(false);
                    isPhoto = false;
                    // Clicking while recording toggles isRecord and calls record(false).
                    if (isRecord) {
                        shutBtn.callOnClick();
                    }
                    currentMsg = R.string.current_far_fly_end;
                } else if (lgInfo9DBean.SkyFlySta == 1 && lastSkyFly == 0) {
                    functionPopupWindow.setSkyFly(true);
                    isPhoto = false;
                    if (!isRecord) {
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                        shutBtn.callOnClick();
                    }
                    currentMsg = R.string.current_sky_fly_start;
                } else if (lgInfo9DBean.SkyFlySta == 0 && lastSkyFly == 1) {
                    functionPopupWindow.setSkyFly(false);
                    isPhoto = false;
                    if (isRecord) {
                        shutBtn.callOnClick();
                    }
                    currentMsg = R.string.current_sky_fly_end;
                } else if (lgInfo9DBean.SpiralSta == 1 && lastSpiralFly == 0) {
                    functionPopupWindow.setSpiralFly(true);
                    isPhoto = false;
                    if (!isRecord) {
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                        shutBtn.callOnClick();
                    }
                    currentMsg = R.string.current_Spiral_fly_start;
                } else if (lgInfo9DBean.SpiralSta == 0 && lastSpiralFly == 1) {
                    functionPopupWindow.setSpiralFly(false);
                    isPhoto = false;
                    if (isRecord) {
                        shutBtn.callOnClick();
                    }
                    currentMsg = R.string.current_Spiral_fly_end;
                } else if (lgPlaneBean.modeGps == 1 && lgPlaneBean.modeGps != lastModeGps) {
                    // GPS and attitude mode messages appear only on the packet where modeGps
                    // changes.
                    currentMsg = R.string.GPS模式;
                } else if (lgPlaneBean.modeGps == 0 && lgPlaneBean.modeGps != lastModeGps) {
                    currentMsg = R.string.姿态模式;
                }

                // Calibration and fault states override every message chosen above. Among
                // themselves only the first true condition applies.
                if (lgPlaneBean.InsCalib == 0) {
                    currentMsg = R.string.把飞机放在水平地面进行水平校准;
                } else if (lgPlaneBean.InsCalib == 1 && lastInsCalib == 0) {
                    currentMsg = R.string.水平校准成功;
                } else if (lgPlaneBean.MagXYCalib == 0 && lgPlaneBean.MagZCalib == 0) {
                    currentMsg = R.string.指南针校准;
                } else if (lgPlaneBean.MagXYCalib == 1 && lgPlaneBean.MagZCalib == 1 && lastMagZCalib == 0) {
                    currentMsg = R.string.指南针校准成功;
                } else if (lgInfo9DBean.MagQuality == 3) {
                    currentMsg = R.string.指南针故障_需手动返航和降落;
                } else if (lgPlaneBean.CurrOver == 1) {
                    currentMsg = R.string.电机保护;
                } else if (lgInfo9DBean.MagQuality >= 2) {
                    currentMsg = R.string.指南针受到干扰_打开螺旋桨臂_移动无人机或者校准指南针;
                } else if (lgPlaneBean.CurrOver == 3) {
                    currentMsg = R.string.紧急停止;
                }

                // These three messages voice at most once per 5000 ms while they persist.
                // MESSAGE_AUDIO_DELAYED sets isAudioDelayedPlay again.
                if (playAudio && isAudioDelayedPlay) {
                    // A new play clears isAudioDelayedPlay and restarts the 5000 ms timer.
                    if (currentMsg == R.string.返航) {
                        SoundPoolUtils.play(R.raw.voice_returning);
                        isAudioDelayedPlay = false;
                        // Any pending re-enable is removed first, so the window always counts from
                        // the latest play.
                        myHandler.removeMessages(MESSAGE_AUDIO_DELAYED);
                        myHandler.sendEmptyMessageDelayed(MESSAGE_AUDIO_DELAYED, 5000);
                    } else if (currentMsg == R.string.无人机电压低_正强行返航) {
                        SoundPoolUtils.play(R.raw.voice_low_battery);
                        isAudioDelayedPlay = false;
                        myHandler.removeMessages(MESSAGE_AUDIO_DELAYED);
                        myHandler.sendEmptyMessageDelayed(MESSAGE_AUDIO_DELAYED, 5000);
                    } else if (currentMsg == R.string.姿态模式) {
                        SoundPoolUtils.play(R.raw.voice_attitude_mode);
                        isAudioDelayedPlay = false;
                        myHandler.removeMessages(MESSAGE_AUDIO_DELAYED);
                        myHandler.sendEmptyMessageDelayed(MESSAGE_AUDIO_DELAYED, 5000);
                    }
                }
                // The banner and the log change only when the message id changes. Each change
                // restarts the 5000 ms NOTIFY_SHOW_DEFAULT_MESSAGE timer.
                if (lastMsg != currentMsg) {
                    if (showTextAlert) {
                        planeAlertTv.setText(currentMsg);
                        // showDefaultMessage stays false until NOTIFY_SHOW_DEFAULT_MESSAGE arrives
                        // 5000 ms later.
                        showDefaultMessage = false;
                        myHandler.removeMessages(NOTIFY_SHOW_DEFAULT_MESSAGE);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_SHOW_DEFAULT_MESSAGE, 5000);
                    }
                    LogRecordUtils.addLog("当前显示状态 = " + getString(currentMsg));
                    // The voice for these messages plays only on a message change in a packet
                    // whose modeGps matches the previous packet's.
                    if (playAudio && lgPlaneBean.modeGps == lastModeGps) {
                        switch (currentMsg) {
                            case R.string.GPS信号弱:
                                SoundPoolUtils.play(R.raw.voice_gps_signal_is_weak);
                                break;
                            case R.string.GPS模式:
                                SoundPoolUtils.play(R.raw.voice_enter_gps_mode);
                                break;
                            case R.string.开始环绕:
                                SoundPoolUtils.play(R.raw.voice_in_orbit);
                                break;
                            case R.string.指南针受到干扰_打开螺旋桨臂_移动无人机或者校准指南针:
                                SoundPoolUtils.play(R.raw.voice_please_calibration);
                                break;
                            case R.string.航点飞行:
                                SoundPoolUtils.play(R.raw.voice_in_point);
                                break;
                            case R.string.起飞:
                                SoundPoolUtils.play(R.raw.voice_in_flight);
                                break;
                            case R.string.跟随:
                                SoundPoolUtils.play(R.raw.voice_in_following);
                                break;
                            case R.string.降落:
                                SoundPoolUtils.play(R.raw.voice_in_falling);
                                break;
                        }
                    }
                }
                // The previous-packet snapshot used for next time's edge tests. It is skipped when
                // the gyroscope dialog break above is taken.
                lastFlyMode = lgPlaneBean.FlyMode;
                lastInsCalib = lgPlaneBean.InsCalib;
                lastMagZCalib = lgPlaneBean.MagZCalib;
                lastMsg = currentMsg;
                lastAutoLand = lgPlaneBean.AutoLand;
                lastModeGps = lgPlaneBean.modeGps;
                lastFarFly = lgInfo9DBean.FarFlySta;
                lastSkyFly = lgInfo9DBean.SkyFlySta;
                lastSpiralFly = lgInfo9DBean.SpiralSta;

                // A 0→1 edge on Photo takes a picture through the shutter, unless a video is
                // recording.
                if (lgPlaneBean.Photo == 1 && lgPlaneBean.Photo != lastPhoto) {
                    if (!isRecord) {
                        isPhoto = true;
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                        shutBtn.callOnClick();
                    }
                }
                // Counts packets toward the end of the startup grace. See startupFrameCount.
                if (isFirst) {
                    startupFrameCount++;
                    // The grace ends on the 11th counted packet.
                    if (startupFrameCount > 10) {
                        isFirst = false;
                    }
                }
                // Each 0→1 edge on Camera switches to video and clicks the shutter. The click
                // toggles, so the first edge starts a recording and the next one stops it.
                if (lgPlaneBean.Camera == 1 && lgPlaneBean.Camera != lastCamera) {
                    isPhoto = false;
                    ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                    shutBtn.callOnClick();
                }
                // Stored after both edge tests so the next packet compares against this one.
                lastPhoto = lgPlaneBean.Photo;
                lastCamera = lgPlaneBean.Camera;

                // The angle views get the yaw on every packet, even before a position is known.
                if (null != angleView) {
                    angleView.setDroneAngle(nowPlaneAngle);
                }
                if (null != droneAngleViewX) {
                    droneAngleViewX.setDroneInfo(nowPlaneLat, nowPlaneLon, nowPlaneAngle);
                }
                // A latitude or longitude of exactly 0 is treated as no fix. The map, the attitude
                // view and the saved last position are updated only with a real fix.
                if (0 != nowPlaneLat && 0 != nowPlaneLon) {
                    myMapView.setDroneLocation(nowPlaneLon, nowPlaneLat, nowPlaneAngle);
                    if (null != angleView) {
                        angleView.setDroneInfo(nowPlaneLat, nowPlaneLon);
                    }
                    // The last known plane position and heading are saved on every packet with a
                    // fix.
                    SharedPreferencesUtils.getInstance().savePlaneLastLocation(nowPlaneLon, nowPlaneLat, (int) nowPlaneAngle);
                    // An empty string is used when the phone has no location yet.
                    String gpsInfo = sendFollowThread.getMyLocation() == null ? "" : String.format("坐标:[%s , %s] 精度:%s", sendFollowThread.getMyLocation().getLongitude(), sendFollowThread.getMyLocation().getLatitude(), sendFollowThread.getAccuracy());
                    String serverGpsInfo = String.format("飞机坐标[%s , %s]  gps信号:%s  角度:%s°  前后倾斜角度:%s°  左右倾斜角度:%s°  手机gps信息:%s", nowPlaneLon, nowPlaneLat, gpsStatus, nowPlaneAngle, planeYAngle, planeXAngle, gpsInfo);
                    // Throttled separately from the other two log categories, and only built when
                    // there is a fix.
                    if (now - lastSaveGPSInfoTime > SAVE_LOG_TIME) {
                        LogRecordUtils.addLog(serverGpsInfo);
                        lastSaveGPSInfoTime = now;
                    }
                }

                // ZoomInOut 2 zooms in and 1 zooms out, by 0.05 per packet, clamped to the factor
                // range. For example, 5.98 + 0.05 = 6.03 is clamped to 6.0.
                if (lgInfo9DBean.ZoomInOut == 2) {
                    if (mScaleFactor < MAX_SCALE_FACTOR) {
                        mScaleFactor = mScaleFactor + 0.05f;
                    }
                    // Float steps of 0.05 can overshoot the limit, so the value is clamped after
                    // the step.
                    if (mScaleFactor > MAX_SCALE_FACTOR) {
                        mScaleFactor = MAX_SCALE_FACTOR;
                    }
                    FunctionHelper.setZoomScale(Zoom.CENTER_VARIABLE, mScaleFactor);
                }
                // Zoom out mirrors zoom in, and values below 1.0 are clamped.
                if (lgInfo9DBean.ZoomInOut == 1) {
                    if (mScaleFactor > MIN_SCALE_FACTOR) {
                        mScaleFactor = mScaleFactor - 0.05f;
                    }
                    if (mScaleFactor < MIN_SCALE_FACTOR) {
                        mScaleFactor = MIN_SCALE_FACTOR;
                    }
                    FunctionHelper.setZoomScale(Zoom.CENTER_VARIABLE, mScaleFactor);
                }
                // Stored for other code. The zoom steps above use only the current value.
                lastZoomInOut = lgInfo9DBean.ZoomInOut;

                // While circling, a distance above twice the configured distance sends a cancel
                // pulse. For example, a setting of 100 cancels beyond 200, and each packet over
                // the limit starts another pulse.
                if (isSurround) {//超过环绕边界
                    // distance comes from the latest 8C packet.
                    if (distance > (SettingSPUtils.getInstance().getDistance() * 2)) {
                        LogRecordUtils.addLog("判断距离大于设置距离取消环绕");
                        startSendControl();
                        ((SendLgControlThread) sendControlThread).setCancelValue(1);
                        myHandler.postDelayed(() -> {
                            if (null != sendControlThread) {
                                ((SendLgControlThread) sendControlThread).setCancelValue(0);
                                myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                            }
                        }, 1000);
                    }
                }
                break;
            // Position packet. It updates coordinates, distance, height and speeds, then shows
            // them in the selected units.
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_8C_STATS: {
                // This packet is logged in full each time, with no throttle.
                lgPlaneGpsBean = LGDataUtils.convertGetPlaneGpsInfo(data);
                LogRecordUtils.addLog("功能字8C:" + lgPlaneGpsBean.toString());

                // Coordinates come as integers scaled by 10^7. For example, 1234567890 becomes
                // 123.456789.
                nowPlaneLon = lgPlaneGpsBean.AirplaneLon / 10000000F;
                nowPlaneLat = lgPlaneGpsBean.AirplaneLat / 10000000F;
                distance = lgPlaneGpsBean.Distance;
                // The three named drone types send altitude with an offset of 1000 in tenths, the
                // others with an offset of 100.
                if (SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMJ01)
                        || SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMG01)
                        || SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMK01)) {
                    // For example, a raw 1250 gives (1250 − 1000) / 10 = 25.0.
                    height = (lgPlaneGpsBean.Altitude - 1000F) / 10f;
                } else {
                    // For example, a raw 125 gives 125 − 100 = 25.
                    height = lgPlaneGpsBean.Altitude - 100F;
                }
                // Both speeds come in tenths. For example, 37 becomes 3.7.
                horizontalSpeed = lgPlaneGpsBean.Speed / 10F;
                verticalSpeed = lgPlaneGpsBean.Velocity / 10F;

                // 按所选单位换算后显示
                float showDistance = distance;
                float showHeight = height;
                float showHorizontalSpeed = horizontalSpeed;
                float showVerticalSpeed = verticalSpeed;
                // The attitude view gets the distance before any unit conversion.
                angleView.setDistance(showDistance);
                // Only the british setting converts all four values. The km/h setting converts
                // only the horizontal speed, and the default keeps metres.
                switch (unitType) {
                    case SettingSPUtils.UNIT_BRITISH_SYSTEM:
                        showHeight = TransformationUtils.toFeet(showHeight);
                        showDistance = TransformationUtils.toFeet(showDistance);
                        showHorizontalSpeed = TransformationUtils.toFeet(showHorizontalSpeed);
                        showVerticalSpeed = TransformationUtils.toFeet(showVerticalSpeed);
                        break;
                    case SettingSPUtils.UNIT_METRIC_SYSTEM_KMH:
                        showHorizontalSpeed = TransformationUtils.toKMH(showHorizontalSpeed);
                        break;
                }

                // The text views show the converted values with their prefixes.
                distanceTv.setText(TransformationUtils.showFloat("%s", showDistance));
                heightTv.setText(TransformationUtils.showFloat("%s", showHeight));
                horizontalSpeedTv.setText(TransformationUtils.showFloat("DS %s", showHorizontalSpeed));
                verticalSpeedTv.setText(TransformationUtils.showFloat("VS %s", showVerticalSpeed));

                {
                    // The summary line is logged only when its text differs from the previous one.
                    StringBuilder builder = new StringBuilder();
                    builder.append("显示距离信息");
                    builder.append("  ");
                    builder.append("单位：").append(unitType);
                    builder.append("   ");
                    builder.append("D:").append(TransformationUtils.showFloat(showDistance));
                    builder.append(" ");
                    builder.append("H:").append(TransformationUtils.showFloat(showHeight));
                    builder.append(" ");
                    builder.append("DS:").append(TransformationUtils.showFloat(showHorizontalSpeed));
                    builder.append(" ");
                    builder.append("VS:").append(TransformationUtils.showFloat(showVerticalSpeed));
                    // The text is compared with lastDistanceInfo, so repeated identical packets
                    // add no log lines.
                    if (!builder.toString().equals(lastDistanceInfo)) {
                        LogRecordUtils.addLog(builder.toString());
                    }
                    lastDistanceInfo = builder.toString();
                }

                // The 120 threshold applies to the unconverted height, whatever unit is displayed.
                if (height > 120) {
                    tvWarn.setVisibility(View.VISIBLE);
                } else {
                    tvWarn.setVisibility(View.GONE);
                }

                break;
            }
            // Both packet types share this branch. Longer than 12 bytes means a full 9D decode
            // that replaces lgInfo9DBean. A shorter packet copies only the 9C fields into the
            // existing bean, so other 9D fields keep their old values.
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_9C_STATS:
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_9D_STATS:
                // The packet length alone decides which decoder runs.
                if (data.length > 12) {
                    lgInfo9DBean = LGDataUtils.convertLGGetInfo9D(data);
                } else {
                    // Only the 9C fields listed are copied, so fields such as BatVolt and
                    // dissensor keep their last 9D values.
                    LGInfo9CBean lgInfo9CBean = LGDataUtils.convertLGGetInfo9C(data);
                    lgInfo9DBean.MagQuality = lgInfo9CBean.MagQuality;
                    lgInfo9DBean.ZoomInOut = lgInfo9CBean.ZoomInOut;
                    lgInfo9DBean.OASensor = lgInfo9CBean.OASensor;
                    lgInfo9DBean.OAWarn = lgInfo9CBean.OAWarn;
                    lgInfo9DBean.OADis = lgInfo9CBean.OADis;
                    lgInfo9DBean.SkyFlySta = lgInfo9CBean.SkyFlySta;
                    lgInfo9DBean.FarFlySta = lgInfo9CBean.FarFlySta;
                    lgInfo9DBean.SpiralSta = lgInfo9CBean.SpiralSta;
                }

                // This packet is logged in full each time, with no throttle.
                LogRecordUtils.addLog("功能字9D:" + lgInfo9DBean.toString());

                // With relay support, a distance above 2000 shows the long-distance warning. The
                // popup is discarded once it is dismissed.
                if (SJBaseApplication.isSupportRelay() && distance > 2000) {//设备支持中继并且距离大于2000
                    if (longDistanceWarnPopupWindow == null) {
                        longDistanceWarnPopupWindow = new LongDistanceWarnPopupWindow(this);
                    }
                    if (!longDistanceWarnPopupWindow.isShowing()) {
                        longDistanceWarnPopupWindow.show(contentView);
                    }
                } else if (longDistanceWarnPopupWindow != null && longDistanceWarnPopupWindow.isShowing()) {
                    // The reference is dropped after dismissal, so the next warning builds a new
                    // popup.
                    longDistanceWarnPopupWindow.dismiss();
                    longDistanceWarnPopupWindow = null;
                }

                // The obstacle warning needs flying (Armed 2 from the last stats packet), OAWarn 1
                // and the base's isShowing flag. Otherwise it is dismissed.
                if (lgPlaneBean.Armed == 2 && lgInfo9DBean.OAWarn == 1 && isShowing) {
                    if (null != oaWarnPopupWindow && !oaWarnPopupWindow.isShowing()) {
                        oaWarnPopupWindow.show(contentView);
                    }
                    if (null != oaWarnPopupWindow) {
                        // The distance is refreshed on every packet while the warning shows, using
                        // the chosen units.
                        oaWarnPopupWindow.setDis(lgInfo9DBean.OADis, unitType);
                    }
                } else {
                    if (null != oaWarnPopupWindow && oaWarnPopupWindow.isShowing()) {
                        oaWarnPopupWindow.dismiss();
                    }
                }
                // dissensor 0 shows the obstacle icon.
                if (lgInfo9DBean.dissensor == 0) {
                    ivObstacles.setVisibility(View.VISIBLE);
                } else {
                    ivObstacles.setVisibility(View.GONE);
                }

                // Logged on every 9C/9D packet.
                LogRecordUtils.addLog("地磁干扰质量 = " + lgInfo9DBean.MagQuality);
                magneticTv.setText(lgInfo9DBean.maggus + "");
                // Above 150 a warning toast is shown on every packet for as long as the reading
                // stays high.
                if (lgInfo9DBean.maggus > 150) {
                    magneticIv.setImageResource(R.drawable.ic_level_geomagnetism_3);
                    showToast("罗盘受到干扰谨慎飞行");
                } else {
                    magneticIv.setImageResource(R.drawable.ic_level_geomagnetism_0);
                }
                // Logged on every 9C/9D packet, together with the last RcFastMode and the remote
                // battery value.
                LogRecordUtils.addLog("速度过快 = " + lgPlaneBean.RcFastMode + "  lastRcFastMode = " + lastRcFastMode
                        + "BatVolt = " + lgInfo9DBean.BatVolt);
                // The toast fires only on the packet where RcFastMode becomes 2.
                if (lgPlaneBean.RcFastMode == 2 && lastRcFastMode != 2) {
                    showToast("速度过快可能导致避障失效");
                }
                lastRcFastMode = lgPlaneBean.RcFastMode;

                // RcFastMode 3 shows the red remote icon and resets lastRemotePer to 101, so the
                // next normal packet redraws the level.
                if (lgPlaneBean.RcFastMode == 3) {
                    remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_0);
                    remoteControlTv.setTextColor(Color.RED);
                    // The reset makes the next lower-than-101 reading pass the test below.
                    lastRemotePer = 101;
                } else {
                    // Remote battery levels: below 35 is red level 0, 35 to 42 level 1, 43 to 61
                    // level 2, 62 to 80 level 3, and 81 or more level 4. Like the plane battery,
                    // it only moves down. For example, 50 shows level 2.
                    if (lastRemotePer > lgInfo9DBean.BatVolt) {
                        remoteControlTv.setText(String.format("%s%s", lgInfo9DBean.BatVolt, "%"));
                        // Red text only at the lowest level. The other levels reset it to white.
                        if (lgInfo9DBean.BatVolt < 35) {
                            remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_0);
                            remoteControlTv.setTextColor(Color.RED);
                        } else if (lgInfo9DBean.BatVolt < 43) {
                            remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_1);
                            remoteControlTv.setTextColor(Color.WHITE);
                        } else if (lgInfo9DBean.BatVolt < 62) {
                            remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_2);
                            remoteControlTv.setTextColor(Color.WHITE);
                        } else if (lgInfo9DBean.BatVolt < 81) {
                            remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_3);
                            remoteControlTv.setTextColor(Color.WHITE);
                        } else {
                            remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_4);
                            remoteControlTv.setTextColor(Color.WHITE);
                        }
                        lastRemotePer = lgInfo9DBean.BatVolt;
                    }
                }
                break;
            case AnalysisUtils.NOTIFY_TYPE_POINT_STATS:
                // 最后一个航点已发送，开始航点飞行
                if (ObjectUtils.toInt(data[0]) + 1 == myMapView.getLngLatList().size()) {
                    // data[0] is the index of the acknowledged waypoint. With five points on the
                    // map, index 4 starts the flight.
                    LogRecordUtils.addLog("航点发送完成");
                    LogUtils.i("航点发送完成");
                    // Starts waypoint flight with the usual 1000 ms pulse on the point flag.
                    startSendControl();
                    ((SendLgControlThread) sendControlThread).setPointValue(1);
                    myHandler.postDelayed(() -> {
                        if (null != sendControlThread) {
                            ((SendLgControlThread) sendControlThread).setPointValue(0);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        }
                    }, 1000);
                }
                break;
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_PTZ_ANGLE:
                // The gimbal angle is the first byte as Java reads it, a signed value, used
                // directly as slider progress.
                ptzSeekBar.setProgress(data[0]);
                break;
        }
    }

    /**
     * The base class runs first. Frames are then sent from a new thread so the 50 ms gaps do not
     * block the main thread.
     */
    @Override
    protected void sendPointData(List<LngLat> list) {
        super.sendPointData(list);
        // A new thread is started for each call, so two quick calls would send their frames
        // interleaved.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The list index becomes PointNum, so points are numbered from 0. The
                // NOTIFY_TYPE_POINT_STATS branch relies on this when it compares data[0] + 1 with
                // the map's point count.
                for (int i = 0; i < list.size(); i++) {
                    byte[] data = new byte[16];
                    data[0] = 0x68;
                    data[1] = 0x04;
                    data[2] = 12;
                    LGFlyLineBean lgFlyLineBean = new LGFlyLineBean();
                    // Degrees are scaled by 10^7 into float fields. For example, 12.3456789
                    // becomes about 123456789.
                    lgFlyLineBean.PointGpsLon = (float) (list.get(i).getLongitude() * Math.pow(10, 7));
                    lgFlyLineBean.PointGpsLat = (float) (list.get(i).getLatitude() * Math.pow(10, 7));
                    lgFlyLineBean.PointNum = i;
                    // Every point uses the height at send time in tenths. For example, 25.3
                    // becomes 253.
                    lgFlyLineBean.PointAltitude = (int) (height * 10);
                    // Speed 4 and time 2 are fixed for every point.
                    lgFlyLineBean.PointSpeed = 4;
                    lgFlyLineBean.PointTime = 2;
                    byte[] bytes = LGDataUtils.convertFlyLine(lgFlyLineBean);
                    System.arraycopy(bytes, 0, data, 3, bytes.length);
                    // Same XOR checksum as sendAround: bytes 1 to 14 into byte 15.
                    data[15] = (byte) (data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6] ^ data[7]
                            ^ data[8] ^ data[9] ^ data[10] ^ data[11] ^ data[12] ^ data[13] ^ data[14]);
                    // Waypoints go over TCP, unlike the circle frame, which uses UDP.
                    MyApplication.getInstance().writeTCPCmd(data);
                    try {
                        // 50 ms between frames, so ten points take at least 500 ms. An
                        // interruption is only printed and the loop continues.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Shows exactly one mode icon, chosen by priority: gesture photo, gesture video, track,
     * follow, around, then the default.
     */
    private void updateFunctionIcon(){
        // The menu's own state flags decide the icon, so they have to be correct before this runs.
        if (functionPopupWindow.isGesturePhoto()){
            functionBtn.setImageResource(R.drawable.icon_function_gesture);
        } else if (functionPopupWindow.isGestureVideo()){
            functionBtn.setImageResource(R.drawable.icon_function_gesture_video);
        } else if (functionPopupWindow.isTrack()){
            functionBtn.setImageResource(R.drawable.icon_function_track);
        } else if (functionPopupWindow.isFollow()){
            functionBtn.setImageResource(R.drawable.icon_function_gps_follow);
        } else if (functionPopupWindow.isAround()){
            functionBtn.setImageResource(R.drawable.icon_function_around);
        } else {
            functionBtn.setImageResource(R.drawable.icon_function);
        }
    }

    /**
     * The base class handles the phone location first. This class only forwards it to the angle
     * view.
     */
    @Override
    protected void onCusLocationChanged(Location location) {
        super.onCusLocationChanged(location);
        LogUtils.d("手机经纬度", location.getLatitude(), location.getLongitude());
        // The null check allows the view to be missing when a location arrives.
        if (null != droneAngleViewX)
            droneAngleViewX.setLocation(location);
    }

    /**
     * The base class handles the message first, then these screen-specific ids.
     */
    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            // These three ids only reset the matching sender flag to 0.
            case MESSAGE_FAR_FLY:
                if (null != sendControlThread) {
                    ((SendLgControlThread) sendControlThread).setFarFly(0);
                }
                break;
            case MESSAGE_SKY_FLY:
                if (null != sendControlThread) {
                    ((SendLgControlThread) sendControlThread).setSkyFly(0);
                }
                break;
            case MESSAGE_SPIRAL_FLY:
                if (null != sendControlThread) {
                    ((SendLgControlThread) sendControlThread).setSpiralFly(0);
                }
                break;
            // Ends the 5000 ms voice silence for the repeated status prompts.
            case MESSAGE_AUDIO_DELAYED:
                isAudioDelayedPlay = true;
                break;
            // Gesture capture is routed through the shutter click, so the same connection check
            // and toggle rules apply.
            case NOTIFY_DETECTOR_HAND_PHOTO:
                // 拍照
                isPhoto = true;
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                // Taking the picture through callOnClick reuses the shut_btn case.
                shutBtn.callOnClick();
                break;
            // The literal 180502 switches to video and clicks the shutter, which toggles
            // recording.
            case 180502:
                // 录像
                isPhoto = false;
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                shutBtn.callOnClick();
                break;
            // Marks that the banner's 5000 ms message window has ended.
            case NOTIFY_SHOW_DEFAULT_MESSAGE:
                showDefaultMessage = true;
                break;
            // Clears and hides the banner.
            case NOTIFY_HIDE_TEXT_ALERT:
                planeAlertTv.setText("");
                planeAlertTv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 显示Obstacle Avoidance 字样
     */
    private void showObstacleAvoidanceOpenToast() {
        // A custom centred long toast built from layout_oa_open_toast.
        Toast t = new Toast(getContext());
        t.setView(LayoutInflater.from(getContext()).inflate(R.layout.layout_oa_open_toast, null));
        t.setDuration(Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * A string resource id. Both this and lastMsg start at 0 until data() assigns a value.
     */
    private int currentMsg;
    /**
     * Compared with currentMsg to detect a message change, then updated at the end of the stats
     * branch.
     */
    private int lastMsg;
    /**
     * Recomputed from FlyMode on every stats packet. Between packets they hold the last value.
     */
    private boolean isFollow, isPointFlight, isSurround;

    /**
     * Starts at −1 so the first stats packet always counts as a mode change and refreshes the
     * function icon.
     */
    private int lastFlyMode = -1;

    /**
     * The LowBat value of the previous packet with low battery. It is reset to 0 when LowBat
     * clears.
     */
    private int lastLowBat;
    private int gpsStatus;

    /**
     * Starts at −1 so a first packet already calibrated (1) does not trigger the "success"
     * messages, which need a previous 0.
     */
    private int lastInsCalib = -1, lastMagZCalib = -1;
    /**
     * −1 makes the first packet count as a GPS or attitude mode change.
     */
    private int lastModeGps = -1;
    private int lastAutoLand = -1;
    /**
     * Previous far, sky and spiral flags from the 9C/9D data, copied at the end of each stats
     * packet.
     */
    private int lastFarFly, lastSkyFly, lastSpiralFly;
    /**
     * Starts at 1, so a first packet with RcFastMode 2 still shows the speed warning.
     */
    private int lastRcFastMode = 1;
    /**
     * Above any percentage, so the first reading always updates the display.
     */
    private int lastBatPer = 101;
    private int lastRemotePer = 101;
    /**
     * Previous Photo and Camera flags. Starting at 0, a first packet with 1 counts as an edge.
     */
    private int lastPhoto, lastCamera;
    /**
     * Set from LowBat in each stats packet and cleared on disconnect. It blocks starting flight
     * modes.
     */
    private boolean lowPower = false;

    /**
     * Handler ids for this screen that only clear a sender flag.
     */
    private static final int MESSAGE_FAR_FLY = 6035;
    private static final int MESSAGE_SKY_FLY = 6036;
    private static final int MESSAGE_SPIRAL_FLY = 6037;
    /**
     * When handled, ends the voice silence window.
     */
    private static final int MESSAGE_AUDIO_DELAYED = 6038;

    /**
     * All three start at 0, so the first packet of each category is logged.
     */
    private long lastSaveGPSInfoTime, lastSave9CInfoTime, lastSavePowerInfoTime;
    private int lastZoomInOut;

    /**
     * Cleared when the banner text changes and set again by NOTIFY_SHOW_DEFAULT_MESSAGE 5000 ms
     * later.
     */
    private boolean showDefaultMessage = true;
    /**
     * False for 5000 ms after a repeated status voice plays.
     */
    private boolean isAudioDelayedPlay = true;

    /**
     * Handler message ids of this screen. onHandleMessage handles 5034 and 5031.
     */
    private static final int NOTIFY_REMOTE_CONTROL_CONNECT = 5032;
    private static final int NOTIFY_SHOW_DEFAULT_MESSAGE = 5034;
    private static final int NOTIFY_HIDE_TEXT_ALERT = 5031;
}
