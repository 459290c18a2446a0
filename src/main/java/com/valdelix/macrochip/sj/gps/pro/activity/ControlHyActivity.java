package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.bravetra.activity.MediaActivity;
import com.sj.baselibrary.base.BaseHyControlActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.fragment.MoreFragment;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.thread.DetectorHandThread;
import com.sj.baselibrary.thread.SendHyControlThread;
import com.sj.baselibrary.thread.SendHyExtendControlThread;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.AnalysisUtils;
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
import com.sj.baselibrary.view.GyroscopeF7Dialog;
import com.sj.baselibrary.view.LevelCalibrationDialog;
import com.sj.baselibrary.view.SettingDialogFragment;
import com.sj.baselibrary.view.SwitchCameraModePopupWindow;
import com.sj.baselibrary.view.TLPSpeedPopupWindow;
import com.sj.baselibrary.view.UnLookDialog;
import com.sj.baselibrary.view.VerticalSeekBar;
import com.sj.baselibrary.view.VoltageSeekBar;
import com.sj.baselibrary.view.ZoomDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.mode.LGCycleBean;
import com.valdelix.macrochip.mode.LGFlyLineBean;
import com.valdelix.macrochip.sdk.LGDataUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.view.FunctionPopupWindow;
import com.valdelix.macrochip.sj.gps.pro.view.SurroundDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Inherits its control threads, handler, telemetry beans, map, video frame and status flags such
 * as isRecord, isPhoto, isFlying and isGoHome from BaseHyControlActivity; the fields declared here
 * hold this screen's widgets, previous-frame values and popups.
 */
public class ControlHyActivity extends BaseHyControlActivity {

    @BindView(R.id.gps_status_iv)
    ImageView gpsStatusIv;
    @BindView(R.id.gps_number_tv)
    TextView gpsNumberTv;
    @BindView(R.id.plane_voltage_iv)
    ImageView planeVoltageIv;
    @BindView(R.id.plane_voltage_tv)
    TextView planeVoltageTv;
    /**
     * Holds the status text chosen per frame in data; it is written only when showTextAlert is on,
     * and updateConfigSetting shows or hides it to match that setting.
     */
    @BindView(R.id.plane_alert_tv)
    TextView planeAlertTv;
    @BindView(R.id.distance_unit_tv)
    TextView distanceUnitTv;
    @BindView(R.id.height_unit_tv)
    TextView heightUnitTv;
    @BindView(R.id.horizontal_speed_unit_tv)
    TextView horizontalSpeedUnitTv;
    @BindView(R.id.vertical_speed_unit_tv)
    TextView verticalSpeedUnitTv;
    @BindView(R.id.go_home_btn)
    CustomButton goHomeBtn;
    @BindView(R.id.left_layout)
    LinearLayout leftLayout;
    @BindView(R.id.ptz_btn)
    CustomButton ptzBtn;
    @BindView(R.id.ptz_layout)
    LinearLayout ptzLayout;
    /**
     * Its progress is written by the PTZ angle message in data and stepped by 5 from the
     * ptz_up_btn and ptz_down_btn taps, which forward the new value through
     * MyApplication.setPTZData.
     */
    @BindView(R.id.ptz_seek_bar)
    VerticalSeekBar ptzSeekBar;
    @BindView(R.id.magnetic_iv)
    ImageView magneticIv;
    @BindView(R.id.magnetic_tv)
    TextView magneticTv;
    @BindView(R.id.iv_cross)
    ImageView ivCross;
    @BindView(R.id.iv_well)
    ImageView ivWell;
    @BindView(R.id.iv_plus_sign)
    ImageView ivPlusSign;
    /**
     * The remote-control level is drawn as this view's background, not its image; it blinks
     * together with remoteControlTv while the reported level is below 26.
     */
    @BindView(R.id.remote_control_iv)
    ImageView remoteControlVIv;
    /**
     * Visible only while recording; in time-lapse mode its text is replaced by the tick listener
     * set in record, which divides the elapsed time by the playback speed.
     */
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;
    /**
     * Receives lastBatPer, the lowest battery percentage seen since the last reset, and the
     * lowPower flag on each frame.
     */
    @BindView(R.id.voltage_seek_bar)
    VoltageSeekBar voltageSeekBar;
    @BindView(R.id.distance_tv)
    TextView distanceTv;
    @BindView(R.id.height_tv)
    TextView heightTv;
    @BindView(R.id.horizontal_speed_tv)
    TextView horizontalSpeedTv;
    @BindView(R.id.vertical_speed_tv)
    TextView verticalSpeedTv;
    @BindView(R.id.btn_switch_shoot)
    CustomButton btnSwitchShoot;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.function_btn)
    CustomButton functionBtn;
    @BindView(R.id.btn_camera_mode)
    CustomButton cameraMode;
    /**
     * Its tag carries a Boolean, false until the microphone permission is granted; record and
     * onClick cast the tag, so it must be set before either runs, as initView does.
     */
    @BindView(R.id.audio_btn)
    CustomButton audioBtn;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.more)
    ImageView more;
    /**
     * Its tag carries an Integer: 0 while the video frame fills the screen and the map is the
     * small inset, 1 when those roles are swapped; onClick and the fly-line option cast and
     * compare it.
     */
    @BindView(R.id.windows_btn)
    ImageButton windowsBtn;
    @BindView(R.id.show_angle_btn)
    ImageButton showAngleBtn;
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    @BindView(R.id.remote_control_tv)
    TextView remoteControlTv;

    /*************************LinearLayout**************************/
    @BindView(R.id.sd_stream_layout)
    LinearLayout sdStreamLayout;

    /**
     * What codes for myHandler that onHandleMessage handles; NOTIFY_SHOW_DEFAULT_MESSAGE is posted
     * 5000 ms after a new alert text so the plain mode text can return.
     */
    private static final int NOTIFY_HIDE_TEXT_ALERT = 5031;
    private static final int NOTIFY_REMOTE_CONTROL_CONNECT = 5032;
    private static final int NOTIFY_SHOW_DEFAULT_MESSAGE = 5034;

    /**
     * Posted 1000 ms after the matching flag on sendHyExtendControlThread is set to 1;
     * onHandleMessage then writes 0, so each far, sky or spiral command is a one-second pulse.
     */
    private static final int MESSAGE_FAR_FLY = 6035;
    private static final int MESSAGE_SKY_FLY = 6036;
    private static final int MESSAGE_SPIRAL_FLY = 6037;

    /**
     * Both popups are built on first use and kept; the time-lapse one is shared by the function
     * popup option and the camera-mode option.
     */
    private SwitchCameraModePopupWindow switchCameraModePopupWindow;
    private TLPSpeedPopupWindow tlpSpeedPopupWindow;
    /**
     * Copied from settings in updateConfigSetting; when false, new status texts are neither shown
     * nor logged and the default-message timer is not restarted.
     */
    private boolean showTextAlert = false;

    /**
     * Previous-frame copies used for edge detection in data. With lastFlyMode at -1 the first
     * frame counts as a fly-mode change, so updateFunctionIcon runs once; with lastInsCalib at -1
     * a first frame reporting InsCalib 1 does not count as a successful calibration, which needs a
     * prior 0.
     */
    private int lastInsCalib = -1;
    private int lastMagZCalib = -1;
    private int lastFlyMode = -1;
    private int lastModeGps = -1;
    private int lastAutoLand = -1;
    private int lastIndoorMode = -1;
    private int lastPhoto = 0;
    private int lastVideo = 0;
    private int lastFarFly = 0;
    private int lastSkyFly = 0;
    private int lastSpiralFly = 0;
    /**
     * Start above any percentage so the first frame with a value of 100 or less passes the lastX >
     * new test. After that they only move down: a new value is taken only when lower, so frames
     * reading 80, 78, 79 display 80, 78, 78. Disconnection, and for the remote a lost signal, puts
     * them back to 101.
     */
    private int lastBatPer = 101;
    private int lastRemotePer = 101;
    /**
     * Zoom steps are taken only when the previous frame reported 0, so a ZoomInOut value held over
     * many frames moves the zoom by a single 0.5 step.
     */
    private int lastZoomInOut;
    /**
     * Both hold string resource ids. currentMsg is not cleared between frames, so when no rule in
     * data assigns it the previous frame's text stays chosen and lastMsg != currentMsg stays
     * false.
     */
    private int lastMsg;
    private int currentMsg;

    private boolean playAudio = true;

    /**
     * Set from FlyMode on each frame in data (2 is follow, 3 circle, 4 waypoint), so taps read the
     * last reported state rather than what was last requested.
     */
    private boolean isSurround = false;
    private boolean isFollow = false;
    private boolean isPointFlight = false;
    /**
     * True while LowBat is non-zero; it blocks starting spiral, far, sky, surround and follow, but
     * the stop paths of those options still run.
     */
    private boolean lowPower = false;
    /**
     * True lets the indoor or GPS mode text be chosen as the base message; it goes false when an
     * alert is shown and comes back through NOTIFY_SHOW_DEFAULT_MESSAGE 5000 ms later.
     */
    private boolean showDefaultMessage = true;
    /**
     * Minimum gap in milliseconds between log writes; each of the three timestamps below throttles
     * its own group, and the test is strictly greater, so a group is written at most once in any
     * span of 1000 ms.
     */
    private static final long SAVE_LOG_TIME = 1000;
    private long lastSave9CInfoTime;
    private long lastSaveGPSInfoTime;
    private long lastSavePowerInfoTime;
    /**
     * 延时摄影的播放速度
     */
    private int timeLapsePhotographySpeed = 10;
    /**
     * 功能
     */
    private FunctionPopupWindow functionPopupWindow;
    /**
     * Created with the activity, started once in onCreate and interrupted in onDestroy; a Java
     * Thread cannot be started twice, so it is not restarted in onResume.
     */
    private SendHyExtendControlThread sendHyExtendControlThread = new SendHyExtendControlThread();

    /**
     * Built the first time MagNeedCal is 1 while both compass flags are non-zero, shown once at
     * that moment, and set back to null as soon as the condition ends, so the next occurrence
     * builds and shows a fresh dialog.
     */
    private GyroscopeF7Dialog gyroscopeF7Dialog;
    /**
     * Built on the first frame after startup that reports InsCalib 0 while the gyroscope dialog is
     * closed, then reused; the compass branch in data declares a local of the same name, so the
     * dialog it shows for three seconds is not stored here.
     */
    private LevelCalibrationDialog levelCalibrationDialog;

    /**
     * Counts 9C frames while isFirst is true. isFirst drops during the 11th frame, after that
     * frame's calibration checks but before its video check, so calibration dialogs can first be
     * created on frame 12 while VideoOn changes are acted on from frame 11.
     */
    private int startupFrameCount = 0;

    private boolean isFirst = true;

    /**
     * Order matters: glFrameView comes from the base onCreate, setContentView must precede
     * ButterKnife.bind, the function popup must exist before initListener registers on it, and
     * updateConfigSetting needs the bound unit and alert views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        glFrameView.setBackgroundResource(R.drawable.img_control_bg);
        glFrameView.getBackground().setAlpha(255);
        setContentView(R.layout.activity_control_f);

        ButterKnife.bind(this);

        functionPopupWindow = new FunctionPopupWindow(getContext());

        sendHyExtendControlThread.start();

        // initView sets the audio and window tags that later casts rely on, so it must run before
        // any tap or telemetry frame is handled.
        initView();
        initListener();
        updateConfigSetting();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // interrupt() only raises the thread's interrupt flag; how and when the thread ends is
        // decided by the run method of SendHyExtendControlThread.
        sendHyExtendControlThread.interrupt();

    }

    private void initView() {
        handCountDownTv = findViewById(R.id.hand_count_down_tv);
        angleView = findViewById(R.id.angle_view);
        photoAnimView = findViewById(R.id.photo_anim_view);
        photoReceiveTv = findViewById(R.id.photo_receive_tv);
        streamTv = findViewById(R.id.stream_tv);
        toFlyBtn = findViewById(R.id.to_fly_btn);
        sdStreamTv = findViewById(R.id.sd_stream_tv);
        shutBtn = findViewById(R.id.shut_btn);
        audioBtn.setTag(false);
        windowsBtn.setTag(0);

        // updateConfigSetting runs after this and hides planeAlertTv again when the text-hint
        // setting is off.
        planeAlertTv.setVisibility(View.VISIBLE);
        magneticIv.setVisibility(View.VISIBLE);
        magneticTv.setVisibility(View.VISIBLE);

    }

    private void initListener() {

        // send_point_btn is not in the @OnClick list, so this listener is how taps on the map's
        // send-point control reach that case of onClick.
        myMapView.setOnSendPointClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlHyActivity.this.onClick(v);
            }
        });
        // One listener for every option of the function popup, keyed by view id; a return inside a
        // case only ends this callback.
        functionPopupWindow.setOnFunctionClickListener(new FunctionPopupWindow.OnFunctionClickListener() {
            @Override
            public void onClick(int resId) {
                switch (resId) {
                    case R.id.zoom_btn:
                        showZoomDialog();
                        break;
                    case R.id.gesture_photo_btn:
                        // Gesture detection needs a live link; without one a toast is shown and
                        // nothing else changes.
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        // One detector field serves gesture photo (type 1) and gesture video (type
                        // 0). The else branch cancels whichever detector is running and clears both
                        // flags in the popup.
                        if (detectorHandThread == null) {
                            // The detector starts only when the user completes the slide;
                            // otherwise detectorHandThread stays null and the next tap offers the
                            // dialog again.
                            UnLookDialog dialog = new UnLookDialog(getContext());
                            dialog.setTitle(R.string.tips);
                            dialog.setMessage(R.string.hand_tip);
                            dialog.setSlideText(R.string.detector_hand_dialog_message);
                            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    // The thread is handed myHandler; onHandleMessage reacts to
                                    // NOTIFY_DETECTOR_HAND_PHOTO by switching to photo mode and
                                    // pressing the shutter, and to 180502 by switching to video
                                    // and pressing it.
                                    detectorHandThread = new DetectorHandThread(myHandler);
                                    detectorHandThread.setDetectorType(1);
                                    detectorHandThread.start();
                                    functionPopupWindow.setGesturePhotoState(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_gesture);
                                }
                            });
                            dialog.show();
                        } else {
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                            functionPopupWindow.setGestureVideoState(false);
                            functionPopupWindow.setGesturePhotoState(false);
                        }
                        break;
                    // Same flow as gesture photo with detector type 0; a running detector of
                    // either type is cancelled here instead of a second one being started.
                    case R.id.gesture_video_btn:
                        if (!MyApplication.getInstance().isConnected()) {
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
                    // SpiralSta 1 means the aircraft reports spiral flight running, so this tap
                    // stops it: the spiral flag is pulsed for one second and a cancel pulse is
                    // sent on the main control thread. Otherwise a slide dialog confirms the
                    // start.
                    case R.id.spiral_fly_btn:
                        if (sjHyInfo9CBean.SpiralSta == 1) {
                            if (sendHyExtendControlThread != null) {
                                sendHyExtendControlThread.setSpiralFly(1);
                            }
                            myHandler.sendEmptyMessageDelayed(MESSAGE_SPIRAL_FLY, 1000);
                            // The popup state is cleared right away; the next frame in which
                            // SpiralSta moves from 1 to 0 or 2 clears it again and stops any
                            // recording.
                            functionPopupWindow.setSpiralFly(false);

                            // Cancel pulse timeline: at 0 ms cancel is 1, at 1000 ms it returns to
                            // 0 and NOTIFY_CLOSE_SEND_CONTROL is queued for 2000 ms. The cast
                            // relies on startSendControl leaving a SendHyControlThread in
                            // sendControlThread; the delayed reset checks for null in case the
                            // field has been cleared by then.
                            startSendControl();
                            ((SendHyControlThread) sendControlThread).setCancelValue(1);
                            myHandler.postDelayed(() -> {
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setCancelValue(0);
                                    //一秒后，取消信号，归零状态
                                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                }
                            }, 1000);
                        } else {
                            // lowPower only blocks starting; the stop path above has no such
                            // check.
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }

                            UnLookDialog spiralPop = new UnLookDialog(ControlHyActivity.this);
                            spiralPop.setTitle(R.string.text_spiral_fly);
                            spiralPop.setMessage(R.string.text_spiral_fly_hint);
                            spiralPop.setSlideText(getString(R.string.point_slide));
                            spiralPop.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    // The circle frame goes out over UDP before the spiral flag is
                                    // raised, using the radius and altitude currently held in
                                    // SurroundDialog's static fields.
                                    sendAround();
                                    if (sendHyExtendControlThread != null) {
                                        sendHyExtendControlThread.setSpiralFly(1);
                                    }
                                    functionPopupWindow.setSpiralFly(true);
                                    myHandler.sendEmptyMessageDelayed(MESSAGE_SPIRAL_FLY, 1000);
                                    functionPopupWindow.dismiss();
                                    spiralPop.dismiss();
                                }
                            });
                            spiralPop.show();
                        }
                        break;
                    // Same two-way flow as spiral, keyed on FarFlySta: 1 means running and the tap
                    // stops it, anything else asks for confirmation and starts it. Unlike spiral,
                    // no circle frame is sent.
                    case R.id.far_fly_btn:
                        if (sjHyInfo9CBean.FarFlySta == 1) {
                            if (sendHyExtendControlThread != null) {
                                sendHyExtendControlThread.setFarFly(1);
                            }
                            myHandler.sendEmptyMessageDelayed(MESSAGE_FAR_FLY, 1000);
                            functionPopupWindow.setFarFly(false);

                            startSendControl();
                            ((SendHyControlThread) sendControlThread).setCancelValue(1);
                            myHandler.postDelayed(() -> {
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setCancelValue(0);
                                    //一秒后，取消信号，归零状态
                                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                }
                            }, 1000);
                        } else {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }
                            UnLookDialog slidePopup = new UnLookDialog(ControlHyActivity.this);
                            slidePopup.setTitle(R.string.text_far_fly);
                            slidePopup.setMessage(R.string.text_far_fly_hint);
                            slidePopup.setSlideText(getString(R.string.point_slide));
                            slidePopup.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    if (sendHyExtendControlThread != null) {
                                        sendHyExtendControlThread.setFarFly(1);
                                    }
                                    functionPopupWindow.setFarFly(true);
                                    myHandler.sendEmptyMessageDelayed(MESSAGE_FAR_FLY, 1000);
                                    functionPopupWindow.dismiss();
                                    slidePopup.dismiss();
                                }
                            });
                            slidePopup.show();
                        }
                        break;
                    // Same flow keyed on SkyFlySta; here the popup state is cleared before the
                    // flag pulse rather than after.
                    case R.id.sky_fly_btn:
                        if (sjHyInfo9CBean.SkyFlySta == 1) {
                            functionPopupWindow.setSkyFly(false);
                            if (sendHyExtendControlThread != null) {
                                sendHyExtendControlThread.setSkyFly(1);
                            }
                            myHandler.sendEmptyMessageDelayed(MESSAGE_SKY_FLY, 1000);

                            startSendControl();
                            ((SendHyControlThread) sendControlThread).setCancelValue(1);
                            myHandler.postDelayed(() -> {
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setCancelValue(0);
                                    //一秒后，取消信号，归零状态
                                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                }
                            }, 1000);

                        } else {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }
                            UnLookDialog skyPopup = new UnLookDialog(ControlHyActivity.this);
                            skyPopup.setTitle(R.string.text_sky_fly);
                            skyPopup.setMessage(R.string.text_sky_fly_hint);
                            skyPopup.setSlideText(getString(R.string.point_slide));
                            skyPopup.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    if (sendHyExtendControlThread != null) {
                                        sendHyExtendControlThread.setSkyFly(1);
                                    }
                                    functionPopupWindow.setSkyFly(true);
                                    myHandler.sendEmptyMessageDelayed(MESSAGE_SKY_FLY, 1000);
                                    functionPopupWindow.dismiss();
                                    skyPopup.dismiss();
                                }
                            });
                            skyPopup.show();
                        }
                        break;
                    // Matches the btn_camera_mode_time_lapse_photography case of onClick, except
                    // that the speed popup is anchored to the shutter button instead of the tapped
                    // view.
                    case R.id.btn_camera_delayed_shoot:
                        isLapseVideo = true;
                        isPhoto = false;
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY);
                        if (tlpSpeedPopupWindow == null) {
                            tlpSpeedPopupWindow = new TLPSpeedPopupWindow(getContext(), timeLapsePhotographySpeed);
                            // The listener only stores the speed in the field, which record passes
                            // to recordTimeLapse when recording starts and the chronometer reads
                            // on every tick.
                            tlpSpeedPopupWindow.setOnSpeedChangeListener(speed -> timeLapsePhotographySpeed = speed);
                        }
                        if (!tlpSpeedPopupWindow.isShowing()) {
                            tlpSpeedPopupWindow.show(shutBtn);
                        }
                        break;
                    // isSurround reflects FlyMode 3 in the last frame: while circling the tap
                    // sends a cancel pulse, otherwise SurroundDialog collects the circle and its
                    // slide sends the circle frame followed by a one-second around pulse.
                    case R.id.surround_btn:
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        if (isSurround) {
                            startSendControl();
                            ((SendHyControlThread) sendControlThread).setCancelValue(1);
                            myHandler.postDelayed(() -> {
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setCancelValue(0);
                                    //一秒后，取消信号，归零状态
                                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                }
                            }, 1000);
                        } else {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }
                            SurroundDialog dialog = new SurroundDialog(getContext());
                            dialog.show();
                            dialog.setOnUnLockListener(() -> {
                                dialog.dismiss();
                                // sendAround reads SurroundDialog.altitude and
                                // SurroundDialog.radius when it runs, so it uses whatever those
                                // static fields hold at the moment the slide succeeds.
                                sendAround();

                                startSendControl();
                                ((SendHyControlThread) sendControlThread).setAroundValue(1);
                                myHandler.postDelayed(() -> {
                                    if (sendControlThread != null) {
                                        ((SendHyControlThread) sendControlThread).setAroundValue(0);
                                        //一秒后，取消信号，归零状态
                                        myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                    }
                                }, 1000);
                            });

                        }

                        break;
                    // The follow thread's own flag decides the direction. Stopping clears it and
                    // sends a cancel pulse; starting needs enough battery, a phone position within
                    // GPS_FOLLOW_DISTANCE_MAX of the aircraft and an accuracy of 10 or less, then
                    // sends a one-second follow pulse.
                    case R.id.follow_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        if (sendFollowThread.isFollow()) {
                            //退出跟随
                            sendFollowThread.setFollow(false);
                            functionPopupWindow.setFollowState(false);

                            startSendControl();
                            ((SendHyControlThread) sendControlThread).setCancelValue(1);
                            myHandler.postDelayed(() -> {
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setCancelValue(0);
                                    //一秒后，取消信号，归零状态
                                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                }
                            }, 1000);
                        } else {
                            if (lowPower) {
                                showToast(R.string.low_power_hint);
                                return;
                            }

                            //如果跟随距离过大，显示提示框，不可以进行跟随
                            if (sendFollowThread.getMyLocation() != null &&
                                    LocationUtils.getDistance(sendFollowThread.getMyLocation().getLongitude(), sendFollowThread.getMyLocation().getLatitude(),
                                            nowPlaneLon, nowPlaneLat) > GPS_FOLLOW_DISTANCE_MAX) {
                                showToast(R.string.gps_follow_far_away);
                                return;
                            }
                            //如果定位精度大于10，则不能进行跟随
                            if (sendFollowThread.getAccuracy() > 10) {
                                // The distance test is skipped when the phone has no location yet,
                                // but this accuracy test still runs: an accuracy of 12 is refused,
                                // while exactly 10 is accepted because the test is strictly
                                // greater.
                                showToast(R.string.weak_satellite_signal);
                                return;
                            }

                            // The phone-side follow thread is switched on before the aircraft
                            // confirms; later frames with FlyMode 2 keep it on, and a frame with
                            // another mode right after a follow frame switches it off again.
                            sendFollowThread.setFollow(true);
                            functionPopupWindow.setFollowState(true);

                            startSendControl();
                            ((SendHyControlThread) sendControlThread).setFollowValue(1);
                            myHandler.postDelayed(() -> {
                                if (sendControlThread != null) {
                                    ((SendHyControlThread) sendControlThread).setFollowValue(0);
                                    //一秒后，取消信号，归零状态
                                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                }
                            }, 1000);
                        }

                        break;
                    // TrackThread and followView.setTouch work as a pair: starting makes
                    // followView accept touches and sets vision follow on the control thread,
                    // which stays set rather than pulsed; stopping resets rotate to 64, turns
                    // vision follow off, clears the follow rectangle after 200 ms and closes the
                    // control thread after 1000 ms.
                    case R.id.track_btn:
                        if (!SJBaseApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        if (trackThread == null) {
                            UnLookDialog trackDialog = new UnLookDialog(getContext());
                            trackDialog.setIcon(R.drawable.ic_unlock_track);
                            trackDialog.setTitle(R.string.tips);
                            trackDialog.setMessage(R.string.track_dialog_message);
                            trackDialog.setSlideText(R.string.track_dialog_slide);
                            trackDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    trackDialog.dismiss();
                                    trackThread = new TrackThread(myHandler);
                                    trackThread.start();
                                    functionPopupWindow.setTrackState(true);
                                    functionBtn.setImageResource(R.drawable.icon_function_track);
                                    followView.setTouch(true);
                                    startSendControl();
                                    ((SendHyControlThread) sendControlThread).setVisionFollow(true);
                                }
                            });
                            trackDialog.show();
                        } else {
                            trackThread.cancel();
                            trackThread = null;
                            functionPopupWindow.setTrackState(false);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();

                            if (sendControlThread != null) {
                                sendControlThread.setRotate(64);
                                ((SendHyControlThread) sendControlThread).setVisionFollow(false);
                            }
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        }
                        break;
                    // Both branches send the same one-second sport-mode pulse on the extension
                    // thread; the popup's obstacle-avoidance state only decides whether a
                    // confirmation slide comes first. For drone types 5 and 9 that state is
                    // refreshed from SportMode on each 9C frame.
                    case R.id.oa_btn:
                        if (functionPopupWindow.isObstacleAvoidance()){
                            sendHyExtendControlThread.setSportMode(1);
                            myHandler.postDelayed(() -> {
                                sendHyExtendControlThread.setSportMode(0);
                            }, 1000);
                        }else {
                            UnLookDialog dialog = new UnLookDialog(getContext());
                            dialog.setTitle(R.string.tips);
                            dialog.setMessage(R.string.避障_温馨提示);
                            dialog.setSlideText(R.string.向右滑动确认);
                            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    sendHyExtendControlThread.setSportMode(1);
                                    myHandler.postDelayed(() -> {
                                        sendHyExtendControlThread.setSportMode(0);
                                    }, 1000);
                                }
                            });
                            dialog.show();
                        }
                        break;
                    // FunctionHelper.switchVRMode decides the new state and reports it through
                    // onOpen or onClose, so the popup is updated only from those callbacks.
                    case R.id.vr_btn:
                        if (!MyApplication.getInstance().isConnected()) {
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
                    // Toggles the PTZ slider; on showing it, MyApplication.getPTZAngle is called,
                    // and ptzSeekBar is set whenever a NOTIFY_TYPE_UPDATE_PTZ_ANGLE message
                    // reaches data.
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
                    // Swaps the control content for editModeView by adding it to mLayout, and
                    // pauses the map while it is hidden.
                    case R.id.music_btn:
                        if (!MyApplication.getInstance().isConnected()) {
                            showToast(R.string.text_no_connect);
                            return;
                        }
                        contentView.setVisibility(View.GONE);
                        editModeView.setVisibility(View.VISIBLE);
                        mLayout.addView(editModeView);
                        myMapView.setVisibility(View.GONE);
                        myMapView.onPause();
                        break;
                    // If the map is not already full screen, applies the same swap as windows_btn
                    // state 1 and sets the tag to 1; then, in either case, enables fly-line mode
                    // and hides the flight and camera buttons, which windows_btn makes visible
                    // again.
                    case R.id.fly_line_btn:
                        if ((int) windowsBtn.getTag() != 1) {
                            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            param.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            param.leftMargin = 0;
                            param.bottomMargin = 0;
                            myMapView.setLayoutParams(param);

                            FrameLayout.LayoutParams glParam = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                            glParam.gravity = Gravity.BOTTOM;
                            glParam.width = ViewUtils.dp2px(getContext(), 142);
                            glParam.height = ViewUtils.dp2px(getContext(), 80);
                            glParam.leftMargin = ViewUtils.dp2px(getContext(), 13);
                            glParam.bottomMargin = ViewUtils.dp2px(getContext(), 13);
                            glFrameView.setLayoutParams(glParam);

                            myMapView.setFullScreen(true);
                            // bringToFront moves a child to the end of mLayout's drawing order, so
                            // each getChildAt(0) picks whichever child is first at that moment. If
                            // mLayout held five children A to E, these five calls would turn A B C
                            // D E into D A B C E.
                            mLayout.getChildAt(3).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            mLayout.getChildAt(0).bringToFront();
                            ViewUtils.gone(sdStreamLayout);
                            windowsBtn.setTag(1);

                            showAngleBtn.setVisibility(View.VISIBLE);
                            if (ViewUtils.isVisible(angleView)) {
                                angleView.setVisibility(View.GONE);
                                myMapView.setVisibility(View.VISIBLE);
                                glFrameView.setVisibility(View.VISIBLE);
                            }
                        }
                        myMapView.setFlyLineMode(true);
                        myMapView.moveMyLocation();
                        ViewUtils.gone(toFlyBtn, goHomeBtn, functionBtn, cameraMode, shutBtn, albumBtn, audioBtn);

                        break;

                    default:
                }
            }
        });
        // Refreshes the function button icon from the popup's flags each time the popup closes, so
        // changes made inside it show on the button.
        functionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtils.i("----onDismiss---");
                updateFunctionIcon();
            }
        });
    }

    /**
     * super.data runs first, so the beans and values it updates are current when this switch reads
     * them; codes not listed here are handled by the base class alone.
     */
    @Override
    public void data(int what, byte[] data) {
        super.data(what, data);
        switch (what) {
            // The case that logs NOTIFY_WIFI_DISCONNECTED stops any recording, resets both battery
            // trackers to 101 so the next frames redraw both levels from scratch, and clears
            // low-power state, the map circle radius and all blink animations.
            case 2016:
                LogRecordUtils.addLog("NOTIFY_WIFI_DISCONNECTED");
                if (isRecord) {
                    record(false);
                }
                lastBatPer = 101;
                lastRemotePer = 101;
                // CIRCLE_RADIUS is a static field of CustomMapView shared by every map instance;
                // it becomes 30 while LowBat is non-zero and is set back to 300 only here.
                CustomMapView.CIRCLE_RADIUS = (300);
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
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_9C_STATS:

                long now = System.currentTimeMillis();

                // The four beans are logged together at most once per SAVE_LOG_TIME, independently
                // of the power and GPS log groups.
                if (now - lastSave9CInfoTime > SAVE_LOG_TIME) {
                    LogRecordUtils.addLog("功能字8B:" + lgPlaneHyBean.toString());
                    LogRecordUtils.addLog("功能字8C:" + lgPlaneGpsBean.toString());
                    LogRecordUtils.addLog("功能字9B:" + sjHyInfo9BBean.toString());
                    LogRecordUtils.addLog("功能字9C:" + sjHyInfo9CBean.toString());

                    lastSave9CInfoTime = now;
                }


                // panoramicHelper is non-null only between the panorama start in onClick and its
                // finish callback; the heading is truncated to a whole number, so 123.9 becomes
                // 123.
                if (panoramicHelper != null) {
                    panoramicHelper.setNowAngle((int) nowPlaneAngle);
                }

                // isFollow still holds the previous frame's value here, because it is reassigned
                // only after this switch. Each mode other than 2 stops the phone-side follow
                // thread if the previous frame was follow; mode 2 starts it when neither the
                // previous frame nor the thread was following. FlyMode values outside 0 to 4 leave
                // the icon and popup as they were.
                switch (lgPlaneHyBean.FlyMode) {
                    case 0:
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowState(false);
                        functionPopupWindow.setSurroundState(false);
                        if (isFollow && sendFollowThread.isFollow()) {
                            sendFollowThread.setFollow(false);
                        }
                        break;
                    case 1://返航
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_on);
                        functionPopupWindow.setFollowState(false);
                        functionPopupWindow.setSurroundState(false);

                        if (isFollow && sendFollowThread.isFollow()) {
                            sendFollowThread.setFollow(false);
                        }

                        // Return home cancels visual tracking and gesture detection the same way
                        // their own stop paths do, so neither keeps running during the return.
                        if (trackThread != null) {
                            trackThread.cancel();
                            trackThread = null;
                            functionPopupWindow.setTrackState(false);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            if (sendControlThread != null) {
                                sendControlThread.setRotate(64);
                            }
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        }
                        if (detectorHandThread != null) {
                            detectorHandThread.cancel();
                            detectorHandThread = null;
                            functionPopupWindow.setGestureVideoState(false);
                            functionPopupWindow.setGesturePhotoState(false);
                        }
                        break;
                    case 2://跟随
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowState(true);
                        functionPopupWindow.setSurroundState(false);
                        // Any go-home request on the control thread is cleared while the aircraft
                        // reports follow, circle or waypoint mode.
                        if (sendControlThread != null) {
                            sendControlThread.setGoHome(0);
                        }
                        if (!isFollow && !sendFollowThread.isFollow()) {
                            sendFollowThread.setFollow(true);
                        }
                        break;
                    case 3://环绕
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowState(false);
                        functionPopupWindow.setSurroundState(true);
                        if (sendControlThread != null) {
                            sendControlThread.setGoHome(0);
                        }
                        if (isFollow && sendFollowThread.isFollow()) {
                            sendFollowThread.setFollow(false);
                        }
                        break;
                    case 4://航点
                        goHomeBtn.setImageResource(R.drawable.ic_go_home_off);
                        functionPopupWindow.setFollowState(false);
                        functionPopupWindow.setSurroundState(false);
                        if (sendControlThread != null) {
                            sendControlThread.setGoHome(0);
                        }
                        if (isFollow && sendFollowThread.isFollow()) {
                            sendFollowThread.setFollow(false);
                        }
                        break;
                }

                // The icon refresh runs only on a mode change; the -1 start of lastFlyMode makes
                // the first frame count as one.
                if (lgPlaneHyBean.FlyMode != lastFlyMode) {
                    updateFunctionIcon();
                }

                isGoHome = (lgPlaneHyBean.FlyMode == 1);
                isFollow = (lgPlaneHyBean.FlyMode == 2);
                isSurround = (lgPlaneHyBean.FlyMode == 3);
                isPointFlight = (lgPlaneHyBean.FlyMode == 4);
                myMapView.setPointFlying(isPointFlight);
                // Only the first matching transition gets a toast. A jump from mode 4 straight to
                // 3 shows the flight-complete toast and finishes the map's waypoint flight, but
                // skips the circle-start toast.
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

                // Any non-zero LowBat marks low power, shows the empty battery icon and starts the
                // blinking once. The percentage block below runs afterwards and, if a lower
                // percentage of 25 or more arrives in the same frame, replaces the icon and stops
                // the blinking.
                if (lgPlaneHyBean.LowBat != 0) {
                    planeVoltageIv.setImageResource(R.drawable.ic_plane_v_0);

                    if (planeVoltageIv.getAnimation() == null) {
                        planeVoltageIv.startAnimation(getTwinkleAnimation());
                        planeVoltageTv.startAnimation(getTwinkleAnimation());
                    }

                    // Shown on each change into LowBat 3, also after LowBat has been back at 0.
                    if (lastLowBat != 3 && lgPlaneHyBean.LowBat == 3) {
                        showToast(R.string.低电保护_强制下降);
                    }

                    CustomMapView.CIRCLE_RADIUS = (30);
                    lastLowBat = lgPlaneHyBean.LowBat;
                    lowPower = true;
                } else {
                    lastLowBat = 0;
                    lowPower = false;
                }

                // Thresholds pick the icon: 75 and up is ic_plane_v_3, 50 to 74 is v_2, 25 to 49
                // is v_1; a drop from 80 to 74 shows v_2. Below 25 no branch matches, so the icon
                // stays as it was while lastBatPer still takes the new value.
                if (lastBatPer > sjHyInfo9CBean.BatPer) {
                    if (sjHyInfo9CBean.BatPer >= 75) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_3);
                        if (planeVoltageIv.getAnimation() != null) {
                            planeVoltageIv.getAnimation().cancel();
                            planeVoltageIv.setAnimation(null);
                        }
                        if (planeVoltageTv.getAnimation() != null) {
                            planeVoltageTv.getAnimation().cancel();
                            planeVoltageTv.setAnimation(null);
                        }
                    } else if (sjHyInfo9CBean.BatPer >= 50) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_2);
                        if (planeVoltageIv.getAnimation() != null) {
                            planeVoltageIv.getAnimation().cancel();
                            planeVoltageIv.setAnimation(null);
                        }
                        if (planeVoltageTv.getAnimation() != null) {
                            planeVoltageTv.getAnimation().cancel();
                            planeVoltageTv.setAnimation(null);
                        }
                    } else if (sjHyInfo9CBean.BatPer >= 25) {
                        planeVoltageIv.setImageResource(R.drawable.ic_plane_v_1);
                        if (planeVoltageIv.getAnimation() != null) {
                            planeVoltageIv.getAnimation().cancel();
                            planeVoltageIv.setAnimation(null);
                        }
                        if (planeVoltageTv.getAnimation() != null) {
                            planeVoltageTv.getAnimation().cancel();
                            planeVoltageTv.setAnimation(null);
                        }
                    }
                    lastBatPer = sjHyInfo9CBean.BatPer;
                }
                voltageSeekBar.setLowPower(lowPower);
                voltageSeekBar.setProgress(lastBatPer);
                // The text shows lastBatPer, the lowest percentage seen, not the current reading;
                // with 80, 78, 79 reported it reads 78%.
                planeVoltageTv.setText(String.format("%s%s", lastBatPer, "%"));

                // RcFastMode 3 selects the no-signal remote image, hides the percentage and
                // returns lastRemotePer to 101, so the level is redrawn as soon as another mode is
                // reported.
                if (lgPlaneHyBean.RcFastMode == 3) {
                    remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_no);
                    remoteControlTv.setVisibility(View.GONE);
                    if (remoteControlVIv.getAnimation() != null) {
                        remoteControlVIv.getAnimation().cancel();
                        remoteControlVIv.setAnimation(null);
                    }
                    if (remoteControlTv.getAnimation() != null) {
                        remoteControlTv.getAnimation().cancel();
                        remoteControlTv.setAnimation(null);
                    }
                    lastRemotePer = 101;
                } else {
                    // Same lower-only rule as the aircraft battery. Below 26 shows
                    // ic_remote_control_0 and blinks, 26 to 42 is 1, 43 to 61 is 2, 62 to 80 is 3,
                    // 81 and up is 4; a reading of 40 therefore shows icon 1 without blinking.
                    if (lastRemotePer > sjHyInfo9CBean.RmoteVol) {
                        remoteControlTv.setVisibility(View.VISIBLE);
                        remoteControlTv.setText(String.format("%s%s", sjHyInfo9CBean.RmoteVol, "%"));
                        if (sjHyInfo9CBean.RmoteVol < 26) {
                            remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_0);
                            if (remoteControlVIv.getAnimation() == null) {
                                remoteControlVIv.startAnimation(getTwinkleAnimation());
                                remoteControlTv.startAnimation(getTwinkleAnimation());
                            }
                        } else if (sjHyInfo9CBean.RmoteVol < 43) {
                            remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_1);
                            if (remoteControlVIv.getAnimation() != null) {
                                remoteControlVIv.getAnimation().cancel();
                                remoteControlVIv.setAnimation(null);
                            }
                            if (remoteControlTv.getAnimation() != null) {
                                remoteControlTv.getAnimation().cancel();
                                remoteControlTv.setAnimation(null);
                            }
                        } else if (sjHyInfo9CBean.RmoteVol < 62) {
                            remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_2);
                            if (remoteControlVIv.getAnimation() != null) {
                                remoteControlVIv.getAnimation().cancel();
                                remoteControlVIv.setAnimation(null);
                            }
                            if (remoteControlTv.getAnimation() != null) {
                                remoteControlTv.getAnimation().cancel();
                                remoteControlTv.setAnimation(null);
                            }
                        } else if (sjHyInfo9CBean.RmoteVol < 81) {
                            remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_3);
                            if (remoteControlVIv.getAnimation() != null) {
                                remoteControlVIv.getAnimation().cancel();
                                remoteControlVIv.setAnimation(null);
                            }
                            if (remoteControlTv.getAnimation() != null) {
                                remoteControlTv.getAnimation().cancel();
                                remoteControlTv.setAnimation(null);
                            }
                        } else {
                            remoteControlVIv.setBackgroundResource(R.drawable.ic_remote_control_4);
                            if (remoteControlVIv.getAnimation() != null) {
                                remoteControlVIv.getAnimation().cancel();
                                remoteControlVIv.setAnimation(null);
                            }
                            if (remoteControlTv.getAnimation() != null) {
                                remoteControlTv.getAnimation().cancel();
                                remoteControlTv.setAnimation(null);
                            }
                        }
                        lastRemotePer = sjHyInfo9CBean.RmoteVol;
                    }
                }

                // Battery and low-battery figures are logged at most once per SAVE_LOG_TIME, even
                // when they change more often.
                if (now - lastSavePowerInfoTime > SAVE_LOG_TIME) {

                    LogRecordUtils.addLog(String.format(Locale.getDefault(), "飞机电量:%d%s 是否低电:%d    遥控器电量:%d%s",
                            sjHyInfo9CBean.BatPer, "%",
                            lgPlaneHyBean.LowBat,
                            sjHyInfo9CBean.RmoteVol, "%"));

                    lastSavePowerInfoTime = now;
                }


                // Local copies keep the inherited values unchanged while the readouts are
                // converted; angleView gets the unconverted distance.
                float distance = this.distance;
                float height = this.height;
                float horizontalSpeed = this.horizontalSpeed;
                float verticalSpeed = this.verticalSpeed;

                angleView.setDistance(distance);

                // Unit 10 leaves values unchanged, 5 converts all four with toFeet, and 15 converts
                // only horizontal speed with toKMH. Any other value shows unconverted numbers. The
                // labels are set in updateConfigSetting.
                switch (unitType) {
                    case SettingSPUtils.UNIT_METRIC_SYSTEM_MS:
                        break;
                    case SettingSPUtils.UNIT_BRITISH_SYSTEM:
                        distance = TransformationUtils.toFeet(distance);
                        height = TransformationUtils.toFeet(height);
                        horizontalSpeed = TransformationUtils.toFeet(horizontalSpeed);
                        verticalSpeed = TransformationUtils.toFeet(verticalSpeed);
                        break;
                    case SettingSPUtils.UNIT_METRIC_SYSTEM_KMH:
                        horizontalSpeed = TransformationUtils.toKMH(horizontalSpeed);
                        break;
                }

                // Each readout gets its letter prefix through TransformationUtils.showFloat; the
                // unit itself lives in the separate unit labels.
                distanceTv.setText(TransformationUtils.showFloat("D %s", distance));
                heightTv.setText(TransformationUtils.showFloat("H %s", height));
                horizontalSpeedTv.setText(TransformationUtils.showFloat("DS %s", horizontalSpeed));
                verticalSpeedTv.setText(TransformationUtils.showFloat("VS %s", verticalSpeed));

                // The readout line is logged only when its text differs from the previous frame's,
                // so unchanged readings add nothing to the log.
                String distanceInfo = String.format("单位类型：%s   D:%s H:%s DS:%s VS:%s", unitType, TransformationUtils.showFloat(distance),
                        TransformationUtils.showFloat(height), TransformationUtils.showFloat(horizontalSpeed), TransformationUtils.showFloat(verticalSpeed));

                if (!distanceInfo.equals(lastDistanceInfo)) {

                    LogRecordUtils.addLog(distanceInfo);
                }
                lastDistanceInfo = distanceInfo;

                gpsStatus = lgPlaneHyBean.GpsNum;
                gpsNumberTv.setText(String.valueOf(gpsStatus));
                gpsNumberTv.setVisibility(View.VISIBLE);
                // Satellite count to icon: 12 or more is ic_gps_5, 9 to 11 is ic_gps_4, 5 to 8 is
                // ic_gps_2, fewer than 5 shows ic_gps_0 and hides the count; 7 satellites show
                // ic_gps_2 with the number.
                if (lgPlaneHyBean.GpsNum >= 12) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_5);
                } else if (lgPlaneHyBean.GpsNum >= 9) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_4);
                } else if (lgPlaneHyBean.GpsNum >= 5) {
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_2);
                } else {
                    gpsNumberTv.setVisibility(View.GONE);
                    gpsStatusIv.setImageResource(R.drawable.ic_gps_0);
                }

                // Armed 2 counts as flying. The change into it starts the flight record and, if
                // the position is known and the map is ready, places the take-off marker once; the
                // change out of it stops the record and calls setDefaultStatus. isFlying is
                // updated only after both tests.
                if (!isFlying && lgPlaneHyBean.Armed == 2) {
                    LogUtils.i("----起飞------");
                    flightRecordUtils.start();
                    if (0 != nowPlaneLon && 0 != nowPlaneLat && myMapView != null && myMapView.isInit() && !myMapView.toFlyMarkerShowed()) {
                        myMapView.showPlaneToFlyMarker(new LngLat(nowPlaneLon, nowPlaneLat));
                    }

                } else if (isFlying && lgPlaneHyBean.Armed != 2) {
                    LogUtils.i("----降落------");
                    flightRecordUtils.stop();
                    setDefaultStatus();
                }
                isFlying = (lgPlaneHyBean.Armed == 2);
                if (isFlying) {
                    toFlyBtn.setImageResource(R.drawable.ic_to_land_off);
                } else {
                    toFlyBtn.setImageResource(R.drawable.ic_to_fly_off);
                }

                // PTZ角标
                if (lgPlaneHyBean.PTZadj != 0) {
                    MyApplication.getPTZAngle();
                }
                // 指南针校准
                if (lgPlaneHyBean.MagXYCalib == 0 || lgPlaneHyBean.MagZCalib == 0) {
                    if (calibrationDialog == null && !isFirst) {
                        if (SJBaseApplication.DRONE_TYPE == 6 || SJBaseApplication.DRONE_TYPE == 9) {
                            calibrationDialog = new CalibrationDialog(this, true, false);
                        } else if (SJBaseApplication.DRONE_TYPE == 7 || SJBaseApplication.DRONE_TYPE == 8) {
                            calibrationDialog = new CalibrationDialog(this, false, true);
                        } else {
                            calibrationDialog = new CalibrationDialog(this);
                        }
                    }

                    if (calibrationDialog != null) {
                        // Step 3 while the XY flag is 0, else 4: XY 0 with Z 0 gives 3, XY 1 with
                        // Z 0 gives 4.
                        calibrationDialog.setStepCmd(lgPlaneHyBean.MagXYCalib == 0 ? 3 : 4);
                        if (!calibrationDialog.isShowing()) {
                            calibrationDialog.show();
                        }
                    }

                } else {
                    // When both flags are non-zero again while the compass dialog is open, it
                    // closes and a new level dialog is shown for 3000 ms. That dialog is a local,
                    // so the field of the same name and the InsCalib branch below do not see it.
                    if (calibrationDialog != null && calibrationDialog.isShowing() && !isFirst) {
                        calibrationDialog.dismiss();

                        LevelCalibrationDialog levelCalibrationDialog;
                        if (SJBaseApplication.DRONE_TYPE == 6 || SJBaseApplication.DRONE_TYPE == 9) {
                            levelCalibrationDialog = new LevelCalibrationDialog(this, true, false);
                        } else if (SJBaseApplication.DRONE_TYPE == 7 || SJBaseApplication.DRONE_TYPE == 8) {
                            levelCalibrationDialog = new LevelCalibrationDialog(this, false, true);
                        } else {
                            levelCalibrationDialog = new LevelCalibrationDialog(this);
                        }
                        levelCalibrationDialog.show();
                        myHandler.postDelayed(levelCalibrationDialog::dismiss, 3000);
                    }
                }
                //水平校准
                if (lgPlaneHyBean.InsCalib == 0) {
                    // While the gyroscope dialog shows, the level dialog is neither made nor
                    // shown; the rest of the frame still runs.
                    boolean gyroscopeShowing = gyroscopeF7Dialog != null && gyroscopeF7Dialog.isShowing();
                    if (levelCalibrationDialog == null && !isFirst && !gyroscopeShowing) {
                        if (SJBaseApplication.DRONE_TYPE == 6 || SJBaseApplication.DRONE_TYPE == 9) {
                            levelCalibrationDialog = new LevelCalibrationDialog(this, true, false);
                        } else if (SJBaseApplication.DRONE_TYPE == 7 || SJBaseApplication.DRONE_TYPE == 8) {
                            levelCalibrationDialog = new LevelCalibrationDialog(this, false, true);
                        } else {
                            levelCalibrationDialog = new LevelCalibrationDialog(this);
                        }
                    }
                    if (levelCalibrationDialog != null && !levelCalibrationDialog.isShowing() && !gyroscopeShowing) {
                        levelCalibrationDialog.show();
                    }
                } else {
                    // Once InsCalib leaves 0, an open level dialog is dismissed but kept for reuse
                    // the next time calibration is needed.
                    if (levelCalibrationDialog != null && levelCalibrationDialog.isShowing()) {
                        levelCalibrationDialog.dismiss();
                    }
                }

                // Message selection is layered: each later block overwrites currentMsg, so later
                // rules win. Base mode text comes first, then remote and GPS state, battery,
                // compass interference, sensor faults, limits, fly-mode and task changes, and last
                // the calibration and fault chain; with HeighLimt 1 and InsCalib 0 the calibration
                // text wins.
                if (showDefaultMessage) {//如果显示默认文字就根据室内室外切换文字
                    if (sjHyInfo9CBean.IndoorMode == 1) {
                        currentMsg = R.string.姿态模式;
                    } else {
                        currentMsg = R.string.GPS模式;
                    }
                }


                // First match wins within this chain, so a missing remote signal hides every GPS
                // text below it; a remote level under 14 comes next.
                if (lgPlaneHyBean.RcFastMode == 3) {//没有遥控器信号
                    currentMsg = R.string.没有遥控器信号;
                } else if (sjHyInfo9CBean.RmoteVol < 14) {
                    currentMsg = R.string.遥控器电压低;
                } else if (lgPlaneHyBean.GpsFine == 0 && sjHyInfo9CBean.IndoorMode == 0) {
                    currentMsg = R.string.搜星中;
                } else if (sjHyInfo9CBean.IndoorMode == 0 && lgPlaneHyBean.modeGps == 0 && lgPlaneHyBean.GpsFine == 1 && lgPlaneHyBean.GpsNum == 0) {
                    currentMsg = R.string.等待GPS信号;
                } else if (sjHyInfo9CBean.IndoorMode == 0 && lgPlaneHyBean.modeGps == 0 && lgPlaneHyBean.GpsFine == 1 && lgPlaneHyBean.GpsNum > 0) {
                    currentMsg = R.string.GPS信号弱;
                } else if (sjHyInfo9CBean.IndoorMode == 0 && lgPlaneHyBean.modeGps == 1 && lgPlaneHyBean.GpsFine == 1 && lgPlaneHyBean.Armed != 2) {
                    currentMsg = R.string.可以起飞;
                }

                // LowBat 2 while flying selects the forced-return text; LowBat 2 on the ground,
                // and LowBat 1 in any state, select the plain low-voltage text. LowBat 3 sets no
                // text here.
                if (lgPlaneHyBean.LowBat == 1) {
                    currentMsg = R.string.无人机电压低;
                } else if (lgPlaneHyBean.LowBat == 2 && lgPlaneHyBean.Armed == 2) {
                    currentMsg = R.string.无人机电压低_正强行返航;
                } else if (lgPlaneHyBean.LowBat == 2) {
                    currentMsg = R.string.无人机电压低;
                }

                // The interference threshold is 70 when MyApplication.isF22() is true and 160
                // otherwise, so a reading of 100 triggers the compass warning only in the first
                // case.
                if (MyApplication.isF22() && sjHyInfo9CBean.MagInterference > 70) {
                    currentMsg = R.string.指南针受到干扰_打开螺旋桨臂_移动无人机或者校准指南针;
                } else if (sjHyInfo9CBean.MagInterference > 160) {
                    currentMsg = R.string.指南针受到干扰_打开螺旋桨臂_移动无人机或者校准指南针;
                }

                if (lgPlaneHyBean.MagInitOk == 0) {
                    currentMsg = R.string.指南针异常;
                }
                if (lgPlaneHyBean.BaroInitOk == 0) {
                    currentMsg = R.string.气压计异常;
                }
                if (sjHyInfo9CBean.HeighLimt == 1) {
                    currentMsg = R.string.到达高度限制;
                }
                if (sjHyInfo9CBean.DistanceLimit == 1) {
                    currentMsg = R.string.到达限制距离;
                }

                // lastFlyMode still holds the previous frame here, so the stop texts appear only
                // on the frame where the mode returns to 0. During a return, RtlSetp 0 and 4 fall
                // through, and 4 then selects the landing text. The far, sky and spiral branches
                // below start or stop recording by clicking the shutter, but only when no branch
                // above them matches in that frame.
                if (lgPlaneHyBean.FlyMode == 1 && sjHyInfo9CBean.RtlSetp != 0 && sjHyInfo9CBean.RtlSetp != 4) {
                    currentMsg = R.string.返航;
                } else if (lastFlyMode == 1 && lgPlaneHyBean.FlyMode == 0) {
                    currentMsg = R.string.停止返航;
                } else if (lgPlaneHyBean.FlyMode == 3) {
                    currentMsg = R.string.开始环绕;
                } else if (lastFlyMode == 3 && lgPlaneHyBean.FlyMode == 0) {
                    currentMsg = R.string.取消环绕;
                } else if (lgPlaneHyBean.FlyMode == 4) {
                    currentMsg = R.string.航点飞行;
                } else if (lastFlyMode == 4 && lgPlaneHyBean.FlyMode == 0) {
                    currentMsg = R.string.停止航点飞行;
                } else if (lgPlaneHyBean.FlyMode == 2) {
                    currentMsg = R.string.跟随;
                } else if (lastFlyMode == 2 && lgPlaneHyBean.FlyMode == 0) {
                    currentMsg = R.string.退出跟随;

                } else if (lgPlaneHyBean.Takeoff == 1) {
                    currentMsg = R.string.起飞;
                } else if (lgPlaneHyBean.AutoLand == 1 || sjHyInfo9CBean.RtlSetp == 4) {
                    currentMsg = R.string.降落;
                } else if (lgPlaneHyBean.AutoLand == 0 && lastAutoLand == 1 && lgPlaneHyBean.LandFinish == 1) {
                    currentMsg = R.string.取消降落;
                } else if (sjHyInfo9CBean.FarFlySta == 1 && lastFarFly == 0) {
                    // Switching to VIDEO before the click makes onClick take the record path
                    // rather than the photo or panorama path; the click flips isRecord and starts
                    // recording.
                    functionPopupWindow.setFarFly(true);
                    isPhoto = false;
                    if (!isRecord) {
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                        shutBtn.callOnClick();
                    }
                    currentMsg = R.string.current_far_fly_start;
                } else if ((sjHyInfo9CBean.FarFlySta == 0 || sjHyInfo9CBean.FarFlySta == 2) && lastFarFly == 1) {
                    functionPopupWindow.setFarFly(false);
                    isPhoto = false;
                    if (isRecord) {
                        shutBtn.callOnClick();
                    }
                    currentMsg = R.string.current_far_fly_end;
                } else if (sjHyInfo9CBean.SkyFlySta == 1 && lastSkyFly == 0) {
                    functionPopupWindow.setSkyFly(true);
                    isPhoto = false;
                    if (!isRecord) {
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                        shutBtn.callOnClick();
                    }
                    currentMsg = R.string.current_sky_fly_start;
                } else if ((sjHyInfo9CBean.SkyFlySta == 0 || sjHyInfo9CBean.SkyFlySta == 2) && lastSkyFly == 1) {
                    functionPopupWindow.setSkyFly(false);
                    isPhoto = false;
                    if (isRecord) {
                        shutBtn.callOnClick();
                    }
                    currentMsg = R.string.current_sky_fly_end;
                } else if (sjHyInfo9CBean.SpiralSta == 1 && lastSpiralFly == 0) {
                    functionPopupWindow.setSpiralFly(true);
                    isPhoto = false;
                    if (!isRecord) {
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                        shutBtn.callOnClick();
                    }
                    currentMsg = R.string.current_Spiral_fly_start;
                } else if ((sjHyInfo9CBean.SpiralSta == 0 || sjHyInfo9CBean.SpiralSta == 2) && lastSpiralFly == 1) {
                    functionPopupWindow.setSpiralFly(false);
                    isPhoto = false;
                    if (isRecord) {
                        shutBtn.callOnClick();
                    }
                    currentMsg = R.string.current_Spiral_fly_end;
                } else {
                    // With no task change, a switch of IndoorMode picks the GPS or attitude text;
                    // the first frame counts as a switch because lastIndoorMode starts at -1.
                    if (sjHyInfo9CBean.IndoorMode == 0 && sjHyInfo9CBean.IndoorMode != lastIndoorMode) {
                        currentMsg = R.string.GPS模式;
                    } else if (sjHyInfo9CBean.IndoorMode == 1 && sjHyInfo9CBean.IndoorMode != lastIndoorMode) {
                        currentMsg = R.string.姿态模式;
                    }
                }

                // Checked last, so these override every message above; InsCalib 1 counts as
                // success only right after a frame with 0, and compass success needs both flags at
                // 1 right after Z was 0.
                if (lgPlaneHyBean.InsCalib == 0) {
                    currentMsg = R.string.把飞机放在水平地面进行水平校准;
                } else if (lgPlaneHyBean.InsCalib == 1 && lastInsCalib == 0) {
                    currentMsg = R.string.水平校准成功;
                } else if (lgPlaneHyBean.MagXYCalib == 0 && lgPlaneHyBean.MagZCalib == 0) {
                    currentMsg = R.string.指南针校准;
                } else if (lgPlaneHyBean.MagXYCalib == 1 && lgPlaneHyBean.MagZCalib == 1 && lastMagZCalib == 0) {
                    currentMsg = R.string.指南针校准成功;
                } else if (sjHyInfo9CBean.MagErr == 1) {
                    currentMsg = R.string.指南针故障_需手动返航和降落;
                } else if (lgPlaneHyBean.CurrOver == 1) {
                    currentMsg = R.string.电机保护;
                } else if (sjHyInfo9CBean.MagNeedCal == 1) {
                    currentMsg = R.string.指南针受到干扰_打开螺旋桨臂_移动无人机或者校准指南针;
                } else if (lgPlaneHyBean.CurrOver == 3) {
                    currentMsg = R.string.紧急停止;
                }

                // A new message id is shown only when text hints are enabled. removeMessages
                // before the delayed post restarts the 5000 ms window, so alerts at 0 s and 3 s
                // bring the default text back at 8 s.
                if (lastMsg != currentMsg) {
                    if (showTextAlert) {
                        planeAlertTv.setText(currentMsg);
                        showDefaultMessage = false;
                        myHandler.removeMessages(NOTIFY_SHOW_DEFAULT_MESSAGE);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_SHOW_DEFAULT_MESSAGE, 5000);
                        LogRecordUtils.addLog(planeAlertTv.getText().toString());
                    }
                    if (playAudio) {
                        if (currentMsg == R.string.GPS模式 || currentMsg == R.string.姿态模式) {
                            if (sjHyInfo9CBean.IndoorMode == 0) {
                                //室外
                            } else {
                                //室内
                            }
                        }
                    }
                }

                // These previous-frame copies are written only after every comparison above has
                // run; a comparison moved below them would compare a value with itself.
                lastFlyMode = lgPlaneHyBean.FlyMode;
                lastInsCalib = lgPlaneHyBean.InsCalib;
                lastMagZCalib = lgPlaneHyBean.MagZCalib;
                lastMsg = currentMsg;
                lastAutoLand = lgPlaneHyBean.AutoLand;
                lastIndoorMode = sjHyInfo9CBean.IndoorMode;
                lastModeGps = lgPlaneHyBean.modeGps;
                lastFarFly = sjHyInfo9CBean.FarFlySta;
                lastSkyFly = sjHyInfo9CBean.SkyFlySta;
                lastSpiralFly = sjHyInfo9CBean.SpiralSta;


                // A rising Photo flag while not recording forces photo mode and presses the
                // shutter, even if the user had picked video.
                if (lgPlaneHyBean.Photo == 1 && lgPlaneHyBean.Photo != lastPhoto && !isRecord) {
                    isPhoto = true;
                    ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                    shutBtn.callOnClick();
                }

                if (isFirst) {
                    startupFrameCount++;
                    if (startupFrameCount > 10) {
                        isFirst = false;
                    }
                }

                // Outside startup and while the shutter is enabled, a VideoOn change starts
                // recording when VideoOn and Camera are both 1 and none runs, or stops it when
                // both are 0 and one runs. lastVideo is updated either way, so a change arriving
                // during the second after a stop, while onStop keeps the shutter disabled, is not
                // acted on.
                if ((lgPlaneHyBean.VideoOn != lastVideo) && shutBtn.isEnabled() && !isFirst) {
                    isPhoto = false;
                    if ((lgPlaneHyBean.VideoOn == 1 && lgPlaneHyBean.Camera == 1 && !isRecord)
                            || (lgPlaneHyBean.VideoOn == 0 && lgPlaneHyBean.Camera == 0 && isRecord)) {
                        ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                        shutBtn.callOnClick();
                    }
                }
                lastPhoto = lgPlaneHyBean.Photo;
                lastVideo = lgPlaneHyBean.VideoOn;

                if (angleView != null) {
                    angleView.setDroneAngle(nowPlaneAngle);
                }

                // Position work runs only when both coordinates are non-zero; the last location is
                // saved on every such frame, while the position log is throttled.
                if (0 != nowPlaneLat && 0 != nowPlaneLon) {
                    myMapView.setDroneLocation(nowPlaneLon, nowPlaneLat, nowPlaneAngle);
                    if (angleView != null) {
                        angleView.setDroneInfo(nowPlaneLat, nowPlaneLon);
                    }
                    SharedPreferencesUtils.getInstance().savePlaneLastLocation(nowPlaneLon, nowPlaneLat, (int) nowPlaneAngle);

                    String followInfo = "";
                    if (sendFollowThread.getMyLocation() != null) {
                        followInfo = String.format("坐标:[%s , %s] 精度:%s", sendFollowThread.getMyLocation().getLongitude(), sendFollowThread.getMyLocation().getLatitude(),
                                sendFollowThread.getAccuracy());
                    }

                    // Tilt values are divided by 100 for the log, so a stored 1234 is written as
                    // 12.34.
                    String planeInfo = String.format("飞机坐标[%s , %s]  gps信号:%s  角度:%s°  前后倾斜角度:%s°  左右倾斜角度:%s°  手机gps信息:%s",
                            nowPlaneLon, nowPlaneLat, gpsStatus, nowPlaneAngle, planeYAngle / 100f, planeXAngle / 100f, followInfo);

                    if (now - lastSaveGPSInfoTime > SAVE_LOG_TIME) {
                        LogRecordUtils.addLog(planeInfo);
                        lastSaveGPSInfoTime = now;
                    }
                }

                // One 0.5 step per new press: 2 zooms in while below 5, 1 zooms out while above 1.
                // The bound is checked before adding, so 4.5 becomes 5.0 and stops there, while
                // 4.8 would become 5.3.
                if (lastZoomInOut == 0) {
                    if (sjHyInfo9CBean.ZoomInOut == 2) {
                        if (ZoomDialog.getInstance().getNowZoom() < 5) {
                            ZoomDialog.getInstance().setNowZoom(ZoomDialog.getInstance().getNowZoom() + 0.5f);
                            FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, ZoomDialog.getInstance().getNowZoom());
                        }
                    } else if (sjHyInfo9CBean.ZoomInOut == 1) {
                        if (ZoomDialog.getInstance().getNowZoom() > 1) {
                            ZoomDialog.getInstance().setNowZoom(ZoomDialog.getInstance().getNowZoom() - 0.5f);
                            FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, ZoomDialog.getInstance().getNowZoom());
                        }
                    }
                }
                lastZoomInOut = sjHyInfo9CBean.ZoomInOut;

                //待测试校准是否成功
                if (sjHyInfo9CBean.MagNeedCal == 1 && (lgPlaneHyBean.MagXYCalib != 0) && (lgPlaneHyBean.MagZCalib != 0)) {
                    if (gyroscopeF7Dialog == null) {
                        gyroscopeF7Dialog = new GyroscopeF7Dialog(this);
                        gyroscopeF7Dialog.show();
                    }
                } else {
                    if (gyroscopeF7Dialog != null && gyroscopeF7Dialog.isShowing()) {
                        gyroscopeF7Dialog.dismiss();
                    }
                    gyroscopeF7Dialog = null;
                }

                // Compares the local distance with twice the surround distance setting; with a
                // setting of 20, a distance above 40 sends a cancel pulse, and the pulse is sent
                // again on every frame while circling continues past that range.
                if (isSurround && distance > SettingSPUtils.getInstance().getDistance() * 2) {
                    LogRecordUtils.addLog("判断距离大于设置距离取消环绕");

                    startSendControl();
                    ((SendHyControlThread) sendControlThread).setCancelValue(1);
                    myHandler.postDelayed(() -> {
                        if (sendControlThread != null) {
                            ((SendHyControlThread) sendControlThread).setCancelValue(0);
                            //一秒后，取消信号，归零状态
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        }
                    }, 1000);
                }

                magneticTv.setText(String.valueOf(sjHyInfo9CBean.MagInterference));

                // Drone types 5 and 9 keep the obstacle-avoidance option in step with SportMode,
                // where setOAState gets true for any value but 1, and show the custom toast when
                // SportMode changes to 0 from another value.
                if (SJBaseApplication.DRONE_TYPE == 5 || SJBaseApplication.DRONE_TYPE == 9) {
                    functionPopupWindow.setOAState(sjHyInfo9CBean.SportMode != 1);
                    if (sjHyInfo9CBean.SportMode == 0 && lastSportMode != 0) {
                        showObstacleAvoidanceOpenToast();
                    }
                    lastSportMode = sjHyInfo9CBean.SportMode;
                }
                break;
            case AnalysisUtils.NOTIFY_TYPE_POINT_STATS:
                // data[0] carries a waypoint index; when it is the last one, index plus one equals
                // the list size (index 4 for five points) and the start pulse is sent. Earlier
                // indices only pass through.
                if (ObjectUtils.toInt(data[0]) + 1 == myMapView.getLngLatList().size()) {
                    LogRecordUtils.addLog("航点发送完成");
                    LogUtils.i("航点发送完成");
                    startSendControl();
                    ((SendHyControlThread) sendControlThread).setPointValue(1);
                    myHandler.postDelayed(() -> {
                        if (sendControlThread != null) {
                            ((SendHyControlThread) sendControlThread).setPointValue(0);
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        }
                    }, 1000);
                }
                break;
            case AnalysisUtils.NOTIFY_TYPE_SETTING:
                // SendSettingParamsUtils is told of the success before the toast is shown.
                SendSettingParamsUtils.getInstance().sendSuccess();
                showToast(R.string.set_successfully);
                break;
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_PTZ_ANGLE:
                // data[0] is a Java byte, so the progress set here lies between -128 and 127.
                ptzSeekBar.setProgress(data[0]);
                break;
        }
    }

    /**
     * Previous LowBat value; it is 0 until the first low-battery frame and is reset to 0 whenever
     * LowBat is 0.
     */
    private int lastLowBat;

    /**
     * Latest GpsNum, kept for the position log line.
     */
    private int gpsStatus;

    /**
     * Fly-flag pulses end here. 180502 and 5012 switch the camera mode before the click, so the
     * shutter records or takes a picture whatever mode was chosen.
     */
    @Override
    public void onHandleMessage(Message msg) {
        // super runs first so base-class codes are handled; this switch adds the codes declared
        // here plus 180502 and NOTIFY_DETECTOR_HAND_PHOTO.
        super.onHandleMessage(msg);
        switch (msg.what) {
            case NOTIFY_HIDE_TEXT_ALERT:
                planeAlertTv.setText("");
                planeAlertTv.setVisibility(View.GONE);
                break;
            case NOTIFY_SHOW_DEFAULT_MESSAGE:
                showDefaultMessage = true;
                break;
            case MESSAGE_SKY_FLY:
                if (sendHyExtendControlThread != null) {
                    sendHyExtendControlThread.setSkyFly(0);
                }
                break;
            case MESSAGE_FAR_FLY:
                if (sendHyExtendControlThread != null) {
                    sendHyExtendControlThread.setFarFly(0);
                }
                break;
            case MESSAGE_SPIRAL_FLY:
                if (sendHyExtendControlThread != null) {
                    sendHyExtendControlThread.setSpiralFly(0);
                }
                break;
            // The shutter click goes through onClick, so without a link it only shows the
            // no-connection toast; with one it flips isRecord and starts or stops video.
            case 180502:
                isPhoto = false;
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                shutBtn.callOnClick();
                break;
            // Setting isPhoto to true sends the click down the photograph path of onClick.
            case NOTIFY_DETECTOR_HAND_PHOTO:
                isPhoto = true;
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                shutBtn.callOnClick();
                break;
        }
    }

    @Override
    protected void sendPointData(List<LngLat> points) {
        // super.sendPointData runs on the caller's thread; the frames then go out on a new
        // background thread, one per point in list order, 50 ms apart, so five points take about a
        // quarter second. The list must not change while that thread reads it.
        super.sendPointData(points);
        //发送航点数据
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < points.size(); i++) {
                    // Header in bytes 0 to 2, the 12-byte payload from convertFlyLine in bytes 3
                    // to 14, and in byte 15 the XOR of bytes 1 to 14, leaving the start byte
                    // outside the check. A payload longer than 12 bytes makes arraycopy throw.
                    byte[] bytes = new byte[16];
                    bytes[0] = 0x68;//起始位
                    bytes[1] = 0x04;//同步帧，固定为0X04；
                    bytes[2] = 0x0c;//数据包长度 传输数据长度
                    LGFlyLineBean bean = new LGFlyLineBean();
                    // Coordinates are scaled by 10^7 before conversion, so a latitude of 22.5 is
                    // stored as 225000000.
                    bean.PointGpsLon = (float) (points.get(i).getLongitude() * 10000000);//航点经度，扩大10000000倍
                    bean.PointGpsLat = (float) (points.get(i).getLatitude() * 10000000);//航点纬度 同上
                    bean.PointNum = i;//航点编号 第一个航点为零 依次递增
                    // Every point gets the same altitude, the inherited height at send time times
                    // ten, truncated: 12.34 becomes 123.
                    bean.PointAltitude = (int) (height * 10);//航点高度，扩大10倍
                    bean.PointSpeed = 4;//航点速度
                    bean.PointTime = 2;//航点时间

                    byte[] payload = LGDataUtils.convertFlyLine(bean);
                    System.arraycopy(payload, 0, bytes, 3, payload.length);
                    bytes[15] = (byte) (bytes[1] ^ bytes[2] ^ bytes[3] ^ bytes[4] ^ bytes[5] ^ bytes[6] ^ bytes[7] ^ bytes[8] ^ bytes[9] ^ bytes[10] ^ bytes[11] ^ bytes[12] ^ bytes[13] ^ bytes[14]);
                    MyApplication.getInstance().writeTCPCmd(bytes);
                    // The pause spaces the TCP writes; an interrupt is only printed and the loop
                    // goes on with the next point.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the calls paired; EventBus throws if
        // the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        //在退出该界面时，如果正在录像，停止该录像
        if (isRecord) {
            record(false);
        }
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void sendAround() {
        // Builds the circle command with the same layout and XOR byte as the waypoint frames but
        // type byte 0x03, and sends it over UDP instead of TCP. Altitude and radius come from
        // SurroundDialog scaled by ten and cast to short, so 15.5 becomes 155 and values above
        // 3276.7 wrap.
        byte[] bytes = new byte[16];
        bytes[0] = 0x68;//起始位
        bytes[1] = 0x03;//同步帧
        bytes[2] = 0x0c;//数据包长度 传输数据长度
        LGCycleBean bean = new LGCycleBean();
        bean.CircleGpsLon = 0;//圆心经度
        bean.CircleGpsLat = 0;//圆心纬度
        bean.CircleSpeed = 40;//环绕速度
        bean.CircleAltitude = (short) (SurroundDialog.altitude * 10);//环绕高度，扩大10倍
        bean.CircleRadius = (short) (SurroundDialog.radius * 10);//环绕半径，扩大10倍
        bean.CircleNumber = 0;//圈数
        byte[] cycle = LGDataUtils.convertCycle(bean);
        System.arraycopy(cycle, 0, bytes, 3, cycle.length);
        bytes[15] = (byte) (bytes[1] ^ bytes[2] ^ bytes[3] ^ bytes[4] ^ bytes[5] ^ bytes[6] ^ bytes[7] ^ bytes[8] ^ bytes[9] ^ bytes[10] ^ bytes[11] ^ bytes[12] ^ bytes[13] ^ bytes[14]);
        MyApplication.getInstance().writeUDPCmd(bytes);
    }

    @OnClick({R.id.shut_btn, R.id.windows_btn, R.id.back_btn,
            R.id.btn_switch_shoot, R.id.album_btn, R.id.btn_camera_mode,
            R.id.audio_btn, R.id.function_btn, R.id.go_home_btn,
            R.id.sd_stream_tv, R.id.to_fly_btn, R.id.show_angle_btn, R.id.more,
            R.id.ptz_up_btn, R.id.ptz_down_btn, R.id.btn_camera_mode_photo,
            R.id.btn_camera_mode_video, R.id.btn_camera_mode_time_lapse_photography})
    @Optional
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.ptz_down_btn:
                // Down raises the progress and up lowers it, 5 per tap; the guard skips taps at
                // the end of the range, and the new progress is sent through
                // MyApplication.setPTZData.
                if (ptzSeekBar.getProgress() < ptzSeekBar.getMax()) {
                    ptzSeekBar.setProgress(ptzSeekBar.getProgress() + 5);
                    MyApplication.setPTZData(ptzSeekBar.getProgress());
                }
                break;
            case R.id.ptz_up_btn:
                if (ptzSeekBar.getProgress() > 0) {
                    ptzSeekBar.setProgress(ptzSeekBar.getProgress() - 5);
                    MyApplication.setPTZData(ptzSeekBar.getProgress());
                }
                break;
            case R.id.shut_btn://快门摁钮
                if (!MyApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }
                // In panorama mode the first tap starts a PanoramicHelper and the next tap stops
                // it. Rotate is set to 50 while capturing and to 64 when stitching starts; album,
                // mode and audio controls stay disabled until onStitchFinish re-enables them and
                // clears the helper for the next run.
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.PANORAMIC) {
                    //全景拍摄，不需要处理准备状态
                    if (panoramicHelper == null) {
                        panoramicHelper = new PanoramicHelper();
                        panoramicHelper.setOnStateListener(new PanoramicHelper.OnStateListener() {
                            @Override
                            public void onInitStitch() {

                            }

                            @Override
                            public void onStartStitch() {
                                if (sendControlThread != null) {
                                    sendControlThread.setRotate(64);
                                }
                                ((CameraButton) shutBtn).setRecordState(false);
                                ViewUtils.setEnabledByAlpha(shutBtn, false);
                            }

                            @Override
                            public void onStitchPercentage(int percentage) {

                            }

                            @Override
                            public void onStitchFinish(boolean success) {
                                panoramicHelper = null;
                                ViewUtils.setEnabledByAlpha(albumBtn, true);
                                ViewUtils.setEnabledByAlpha(cameraMode, true);
                                ViewUtils.setEnabledByAlpha(audioBtn, true);
                                ViewUtils.setEnabledByAlpha(shutBtn, true);
                                if (success) {
                                    showToast("全景拍摄完成");
                                } else {
                                    showToast("全景拍摄失败！！！");
                                }
                            }
                        });
                        panoramicHelper.start();
                        ((CameraButton) shutBtn).setRecordState(true);
                        ViewUtils.setEnabledByAlpha(albumBtn, false);
                        ViewUtils.setEnabledByAlpha(cameraMode, false);
                        ViewUtils.setEnabledByAlpha(audioBtn, false);
                        if (sendControlThread != null) {
                            sendControlThread.setRotate(50);
                        }
                    } else {
                        panoramicHelper.stop();
                    }
                    return;
                } else {
                    //除了全景拍摄，其余状态存储卡都要进入准备状态
                    TFCardUtils.getStatus();
                }

                // isRecord is flipped before record runs, so each tap toggles; the listener in
                // record sets it again when recording actually starts or stops.
                if (isPhoto) {
                    photograph();
                } else {
                    isRecord = !isRecord;
                    record(isRecord);
                }
                break;
            case R.id.send_point_btn:
                // Waypoints cannot be sent while the aircraft reports waypoint flight.
                if (isPointFlight) {
                    return;
                }
                showSendPointDialog();

                break;
            case R.id.to_fly_btn:
                showFlyOrLandDialog();
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.windows_btn:
                // If the attitude view is open, this tap only closes it and restores the map,
                // video and camera buttons. Otherwise it flips the tag and swaps layouts: state 1
                // gives the map the full screen and shrinks the video to 142 by 80 dp, 13 dp from
                // the bottom-left; state 0 does the opposite.
                showAngleBtn.setVisibility(View.VISIBLE);
                if (ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.GONE);
                    myMapView.setVisibility(View.VISIBLE);
                    glFrameView.setVisibility(View.VISIBLE);
                    ViewUtils.visible(cameraMode, shutBtn, albumBtn, audioBtn);
                } else {
                    int state = (int) windowsBtn.getTag();
                    if (state == 0) {
                        state = 1;
                    } else {
                        state = 0;
                    }
                    windowsBtn.setTag(state);
                    functionPopupWindow.setShowMapState(state == 1);
                    if (state == 1) {
                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        param.leftMargin = 0;
                        param.bottomMargin = 0;
                        myMapView.setLayoutParams(param);

                        FrameLayout.LayoutParams glParam = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                        glParam.gravity = Gravity.BOTTOM;
                        glParam.width = ViewUtils.dp2px(this, 142);
                        glParam.height = ViewUtils.dp2px(this, 80);
                        glParam.leftMargin = ViewUtils.dp2px(this, 13);
                        glParam.bottomMargin = ViewUtils.dp2px(this, 13);
                        glFrameView.setLayoutParams(glParam);

                        myMapView.setFullScreen(true);
                        // Same reordering as in the fly-line option; the state 0 branch below
                        // brings child 0 and then child 3 forward instead.
                        mLayout.getChildAt(3).bringToFront();
                        mLayout.getChildAt(0).bringToFront();
                        mLayout.getChildAt(0).bringToFront();
                        mLayout.getChildAt(0).bringToFront();
                        mLayout.getChildAt(0).bringToFront();
                        ViewUtils.gone(sdStreamLayout);
                    } else {
                        FrameLayout.LayoutParams glParam = (FrameLayout.LayoutParams) glFrameView.getLayoutParams();
                        glParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        glParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        glParam.leftMargin = 0;
                        glParam.bottomMargin = 0;
                        glFrameView.setLayoutParams(glParam);

                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) myMapView.getLayoutParams();
                        param.gravity = Gravity.BOTTOM;
                        param.width = ViewUtils.dp2px(this, 142);
                        param.height = ViewUtils.dp2px(this, 80);
                        param.leftMargin = ViewUtils.dp2px(this, 13);
                        param.bottomMargin = ViewUtils.dp2px(this, 13);
                        myMapView.setLayoutParams(param);

                        myMapView.setFullScreen(false);
                        mLayout.getChildAt(0).bringToFront();
                        mLayout.getChildAt(3).bringToFront();
                        ViewUtils.visible(sdStreamLayout);
                    }

                    myMapView.moveMyLocation();
                    // Undoes the button hiding done by the fly-line option.
                    ViewUtils.visible(toFlyBtn, goHomeBtn, functionBtn, cameraMode, shutBtn, albumBtn, audioBtn);
                }
                break;

            case R.id.btn_switch_shoot://切换照片摄影、视频录制摄影
                // Toggles between photo and video only; a time-lapse or panorama mode is replaced
                // by one of the two.
                isPhoto = !isPhoto;
                if (isPhoto) {
                    btnSwitchShoot.setBackgroundResource(R.drawable.icon_camera);
                    ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PHOTO);
                } else {
                    btnSwitchShoot.setBackgroundResource(R.drawable.icon_video);
                    ((CameraButton) shutBtn).switchMode(CameraButton.Mode.VIDEO);
                }
                break;
            case R.id.album_btn://展示相册 MediaActivity
                startActivity(MediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                return;
            case R.id.btn_camera_mode://拍照 图标顶部 展示多选一 选项框
                // The time-lapse speed popup is closed first so the two popups do not overlap;
                // taps in the mode popup come back into this method.
                if (tlpSpeedPopupWindow != null && tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.dismiss();
                }
                if (switchCameraModePopupWindow == null) {
                    switchCameraModePopupWindow = new SwitchCameraModePopupWindow(getContext());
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
            case R.id.btn_camera_mode_panoramic:
                showToast(R.string.text_panoramic_hint);
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.PANORAMIC);
                break;

            case R.id.btn_camera_mode_time_lapse_photography:
                isLapseVideo = true;
                isPhoto = false;
                ((CameraButton) shutBtn).switchMode(CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY);
                if (tlpSpeedPopupWindow == null) {
                    tlpSpeedPopupWindow = new TLPSpeedPopupWindow(getContext(), timeLapsePhotographySpeed);
                    tlpSpeedPopupWindow.setOnSpeedChangeListener(speed -> timeLapsePhotographySpeed = speed);
                }
                if (!tlpSpeedPopupWindow.isShowing()) {
                    tlpSpeedPopupWindow.show(view);
                }
                break;
            case R.id.audio_btn:// 麦克风 点击申请录音权限
                // The tag turns true only after the permission is granted; a refusal or error
                // leaves it false. Turning the microphone off does not revoke the permission.
                if (!((boolean) audioBtn.getTag())) {
                    RxPermissions rxPermissions = new RxPermissions(this);
                    rxPermissions.request(Manifest.permission.RECORD_AUDIO).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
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
            case R.id.function_btn:
                functionPopupWindow.show(findViewById(R.id.function_btn));
                break;
            case R.id.go_home_btn:
                if (!MyApplication.getInstance().isConnected()) {
                    showToast(R.string.text_no_connect);
                    return;
                }

                // isGoHome is also rewritten from FlyMode on each frame, so this toggle follows
                // the aircraft's reported state once frames arrive. Starting a return needs a
                // slide, stops visual tracking and pulses go-home with rotate 64; stopping sends a
                // cancel pulse.
                if (!isGoHome) {

                    UnLookDialog goHomeDialog = new UnLookDialog(getContext());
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

                            if (trackThread != null) {
                                trackThread.cancel();
                                showToast(R.string.clear_the_picture_frame);
                            }

                            trackThread = null;
                            functionPopupWindow.setTrackState(false);
                            followView.setTouch(false);
                            FollowUtils.cancelPid();
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);

                            startSendControl();
                            // startSendControl must leave sendControlThread set, since these calls
                            // have no null check; only the delayed reset checks.
                            sendControlThread.setGoHome(1);
                            sendControlThread.setRotate(64);
                            myHandler.postDelayed(() -> {
                                if (sendControlThread != null) {
                                    sendControlThread.setGoHome(0);
                                    //一秒后，取消信号，归零状态
                                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                                }
                            }, 1000);
                        }
                    });
                    goHomeDialog.show();
                } else {
                    isGoHome = false;
                    goHomeBtn.setImageResource(R.drawable.ic_go_home_off);

                    startSendControl();
                    ((SendHyControlThread) sendControlThread).setCancelValue(1);
                    myHandler.postDelayed(() -> {
                        if (sendControlThread != null) {
                            ((SendHyControlThread) sendControlThread).setCancelValue(0);
                            //一秒后，取消信号，归零状态
                            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                        }
                    }, 1000);
                }
                break;
            case R.id.show_angle_btn:
                // Opens the attitude view over the inset: with the map full screen (tag 1) the
                // video and camera buttons hide, otherwise the map inset hides.
                if (!ViewUtils.isVisible(angleView)) {
                    angleView.setVisibility(View.VISIBLE);
                    showAngleBtn.setVisibility(View.GONE);
                    if ((int) windowsBtn.getTag() == 1) {
                        glFrameView.setVisibility(View.GONE);
                        ViewUtils.gone(cameraMode, shutBtn, albumBtn, audioBtn);
                    } else {
                        myMapView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.more:
                SettingDialogFragment settingDialogFragment = new SettingDialogFragment();
                // Settings changed in the dialog take effect only when it closes, through
                // updateConfigSetting.
                settingDialogFragment.setOnDismissListener(new SettingDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        updateConfigSetting();
                    }
                });
                settingDialogFragment.show(getSupportFragmentManager(), "setting");
                break;
            case R.id.sd_stream_tv:
                showSdDeleteDialog();
                break;
        }
    }

    private void record(boolean record) {
        // Wraps recordVideo or recordTimeLapse, chosen by the shutter's mode, with a listener that
        // updates the UI when recording really starts or stops; only the video path passes the
        // microphone flag.
        OnRecordListener listener = new OnRecordListener() {
            @Override
            public void onStart() {
                // When the microphone is on, sound-pool playback is switched off before the start
                // sound is requested, and onStop switches it back on.
                if ((boolean) audioBtn.getTag()) {
                    SoundPoolUtils.setCanPlay(false);
                }
                ((CameraButton) shutBtn).setRecordState(true);
                SoundPoolUtils.play(getContext(), R.raw.video_rec);
                isRecord = true;
                ViewUtils.setEnabledByAlpha(albumBtn, false);
                ViewUtils.setEnabledByAlpha(cameraMode, false);
                ViewUtils.setEnabledByAlpha(audioBtn, false);
                // The tick listener is cleared first so a time-lapse listener from an earlier
                // recording does not stay on a normal one.
                videoTimeChronometer.setOnChronometerTickListener(null);
                videoTimeChronometer.setVisibility(View.VISIBLE);
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();

                //开启TF卡状态更新（用以在录像时候检测内存不足的情况）
                TFCardUtils.startRepeatTfStatus();
                if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
                    videoTimeChronometer.setOnChronometerTickListener(chronometer -> {
                        // Shows recorded time divided by the speed: 50 s at speed 10 reads 00:05.
                        // mm:ss wraps past an hour, so a scaled value of 3,700,000 ms reads 01:40.
                        long time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / timeLapsePhotographySpeed;
                        final SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.CHINA);
                        // 按时长格式化，不受时区影响
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        videoTimeChronometer.setText(formatter.format(new Date(time)));
                    });
                }

                // The video value stays at 1 for the whole recording rather than pulsing; onStop
                // resets it and closes the control thread a second later.
                startSendControl();
                ((SendHyControlThread) sendControlThread).setVideoValue(1);
            }

            @Override
            public void onStop() {
                isRecord = false;
                SoundPoolUtils.setCanPlay(true);
                ((CameraButton) shutBtn).setRecordState(false);
                ViewUtils.setEnabledByAlpha(albumBtn, true);
                ViewUtils.setEnabledByAlpha(cameraMode, true);
                ViewUtils.setEnabledByAlpha(audioBtn, true);
                videoTimeChronometer.setVisibility(View.INVISIBLE);
                videoTimeChronometer.stop();

                //停止TF卡状态更新（用以在录像时候检测内存不足的情况）
                TFCardUtils.stopRepeatTfStatus();
                if (sendControlThread != null) {
                    ((SendHyControlThread) sendControlThread).setVideoValue(0);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                }
                // The shutter stays disabled for 1000 ms after a stop, which also holds back the
                // VideoOn handling in data during that time.
                ViewUtils.setEnabledByAlpha(shutBtn, false);
                shutBtn.setEnabled(false);
                myHandler.postDelayed(() -> {
                    ViewUtils.setEnabledByAlpha(shutBtn, true);
                    shutBtn.setEnabled(true);
                }, 1000);
            }
        };
        if (((CameraButton) shutBtn).getMode() == CameraButton.Mode.TIME_LAPSE_PHOTOGRAPHY) {
            recordTimeLapse(record, timeLapsePhotographySpeed, listener);
        } else {
            recordVideo(record, (boolean) audioBtn.getTag(), listener);
        }
    }


    /**
     * 更新相关设置参数
     */
    private void updateConfigSetting() {
        // Reloads the settings data uses on each frame; a unit value that matches none of the
        // three cases leaves the labels as they were while data shows unconverted numbers.
        SettingSPUtils spUtils = SettingSPUtils.getInstance();
        showTextAlert = spUtils.isShowTextHint();
        playAudio = spUtils.isOpenAudio();
        unitType = spUtils.getUnit();
        if (showTextAlert) {
            planeAlertTv.setVisibility(View.VISIBLE);
        } else {
            planeAlertTv.setVisibility(View.GONE);
        }
        switch (unitType) {
            case SettingSPUtils.UNIT_METRIC_SYSTEM_KMH:
                distanceUnitTv.setText("m");
                heightUnitTv.setText("m");
                horizontalSpeedUnitTv.setText("km/h");
                verticalSpeedUnitTv.setText("m/s");
                break;
            case SettingSPUtils.UNIT_BRITISH_SYSTEM:
                distanceUnitTv.setText("ft");
                heightUnitTv.setText("ft");
                horizontalSpeedUnitTv.setText("ft/s");
                verticalSpeedUnitTv.setText("ft/s");
                break;
            case SettingSPUtils.UNIT_METRIC_SYSTEM_MS:
                distanceUnitTv.setText("m");
                heightUnitTv.setText("m");
                horizontalSpeedUnitTv.setText("m/s");
                verticalSpeedUnitTv.setText("m/s");
                break;
        }

        if (myMapView != null) {
            myMapView.setShowToFlyLine(spUtils.isShowFlyLine());
        }
    }

    /**
     * Priority when several are set: gesture photo, gesture video, track, follow, circle; with
     * none set the plain icon returns.
     */
    private void updateFunctionIcon() {
        if (functionPopupWindow.isGesturePhoto()) {
            functionBtn.setImageResource(R.drawable.icon_function_gesture);
        } else if (functionPopupWindow.isGestureVideo()) {
            functionBtn.setImageResource(R.drawable.icon_function_gesture_video);
        } else if (functionPopupWindow.isTrack()) {
            functionBtn.setImageResource(R.drawable.icon_function_track);
        } else if (functionPopupWindow.isFollow()) {
            functionBtn.setImageResource(R.drawable.icon_function_gps_follow);
        } else if (functionPopupWindow.isAround()) {
            functionBtn.setImageResource(R.drawable.icon_function_around);
        } else {
            functionBtn.setImageResource(R.drawable.icon_function);
        }
    }

    /**
     * EventBus delivers on the main thread, which the view changes need; types 600, 601 and 602
     * each show or hide one overlay from the matching static flag in MoreFragment, and other types
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage message) {
        if (message.type == 600) {
            ivCross.setVisibility(MoreFragment.isCross ? View.VISIBLE : View.GONE);
        }
        if (message.type == 601) {
            ivWell.setVisibility(MoreFragment.isWell ? View.VISIBLE : View.GONE);
        }
        if (message.type == 602) {
            ivPlusSign.setVisibility(MoreFragment.isPlusSign ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows a custom layout centred on screen for the long duration; data calls it when SportMode
     * changes to 0.
     */
    private void showObstacleAvoidanceOpenToast() {
        Toast toast = new Toast(getContext());
        toast.setView(LayoutInflater.from(getContext()).inflate(R.layout.layout_oa_open_toast, null));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
