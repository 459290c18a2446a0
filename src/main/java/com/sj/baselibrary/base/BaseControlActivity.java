/*
 * Base screen for live drone control: it builds the preview overlays (map inset, tracking box
 * view, edit view), starts the control thread and the location-following thread, and then reacts
 * to three inputs. Parsed device data arrives in data(), video frames arrive in onUpdateFrame, and
 * UI events and timed steps run through myHandler. Flight commands (takeoff, landing, lock and
 * unlock) set a value on sendControlThread and post a handler message one second later that clears
 * it again. Every data flag except 2025 and 2016 pushes back a 15 s disconnect timer, and the next
 * frame after a timeout counts as a reconnect. Subclasses extend it through empty hooks such as
 * onHandleMessage, onPhotoSuccess, sendPointData and onCusLocationChanged, and through handler
 * codes this class does not handle itself.
 */
package com.sj.baselibrary.base;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.music.EditModeView;
import com.sj.baselibrary.thread.BaseControlThread;
import com.sj.baselibrary.thread.BaseFollowThread;
import com.sj.baselibrary.thread.DetectorHandThread;
import com.sj.baselibrary.thread.SendHyFollowThread;
import com.sj.baselibrary.thread.SendLgControlThread;
import com.sj.baselibrary.thread.TrackThread;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.sj.baselibrary.utils.CompassUtils;
import com.sj.baselibrary.utils.FlightRecordUtils;
import com.sj.baselibrary.utils.FollowUtils;
import com.sj.baselibrary.utils.PanoramicHelper;
import com.sj.baselibrary.utils.SendSettingParamsUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.SoundPoolUtils;
import com.sj.baselibrary.utils.TFCardUtils;
import com.sj.baselibrary.utils.TipControlUtils;
import com.sj.baselibrary.view.CalibrationDialog;
import com.sj.baselibrary.view.CustomMapView;
import com.sj.baselibrary.view.DisCalibrationDialog;
import com.sj.baselibrary.view.DroneAngleView;
import com.sj.baselibrary.view.FilterDialog;
import com.sj.baselibrary.view.FollowView;
import com.sj.baselibrary.view.ImageAdjustDialog;
import com.sj.baselibrary.view.LevelCalibrationDialog;
import com.sj.baselibrary.view.LongDistanceWarnPopupWindow;
import com.sj.baselibrary.view.PTZDialog;
import com.sj.baselibrary.view.PTZPitchDialog;
import com.sj.baselibrary.view.PTZReadyStatsDialog;
import com.sj.baselibrary.view.PTZRollDialog;
import com.sj.baselibrary.view.PTZYawDialog;
import com.sj.baselibrary.view.PhotoAnimView;
import com.sj.baselibrary.view.RefreshDialog;
import com.sj.baselibrary.view.UnLockDialog;
import com.sj.baselibrary.view.UnLookDialog;
import com.sj.baselibrary.view.ZoomDialog;
import com.sj.convert.model.FlyInfo;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnSavePicturesListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:包含一些控制的核心代码
 */
public class BaseControlActivity extends BasePlayActivity implements
        AnalysisListener, BaseFollowThread.OnLocationChangedListener {
    //是否飞行
    public static boolean isFlying = false;

    //是否解锁
    public static boolean isUnlock = false;
    /**
     * Total length in milliseconds of the photo-receiving progress animation. Each
     * NOTIFY_PHOTO_ANIM step waits this divided by 100, which is 60 ms per percent, so the whole
     * bar takes about six seconds.
     */
    private static final float PHOTO_ANIM_TIME = 6000;

    //隐藏背景颜色
    private static final int NOTIFY_HIDE_BG = 5038;
    //设备重连
    private static final int NOTIFY_DEVICE_RECONNECTED = 5037;
    //云台准备就绪提示
    private static final int NOTIFY_PTZ_READY = 5034;
    //拍照动画
    private static final int NOTIFY_PHOTO_ANIM = 5035;
    //取消移除dialog通知
    private static final int NOTIFY_TO_DIALOG_DISSMISS = 5030;
    //飞行通知
    private static final int NOTIFY_TO_FLY = 5008;
    //降落通知
    private static final int NOTIFY_TO_LAND = 5009;
    //关闭发送控制线程的通知
    public static final int NOTIFY_CLOSE_SEND_CONTROL = 5011;
    /**
     * Posted one second after the gesture countdown shows its last digit. myHandler passes it to
     * onHandleMessage and then re-arms detection six seconds later.
     */
    public static final int NOTIFY_DETECTOR_HAND_PHOTO = 5012;
    /**
     * Re-enables the hand detector through setAction(true). It is posted 6 s after a gesture photo
     * or 4 s after a gesture result.
     */
    private static final int NOTIFY_CONTINUE_DETECTOR = 5013;
    //清除跟踪框
    public static final int NOTIFY_CLEAN_FOLLOW_RECT = 5014;

    //预览画面
    public View glFrameView;
    //是否显示背景颜色
    private boolean showBackground = true;
    //地图
    public CustomMapView myMapView;
    //全景
    protected PanoramicHelper panoramicHelper;
    //跟踪
    public FollowView followView;
    //编辑标点view
    public EditModeView editModeView;
    //动画的时间进度
    private int photoAnimProgress;
    //拍照动画
    protected PhotoAnimView photoAnimView;
    //接收图片进度
    protected TextView photoReceiveTv;
    //快门按钮
    protected View shutBtn;
    /**
     * Optional view; every use in this class is null-checked. It receives compass orientation from
     * initYuvListener and phone location from onLocationChanged.
     */
    protected DroneAngleView angleView;
    /**
     * 上锁dialog
     */
    protected UnLockDialog unLockDialog;

    protected CalibrationDialog calibrationDialog;
    /**
     * Holds the most recent gimbal menu so that a calibration status arriving in data() can
     * dismiss it.
     */
    private PTZDialog ptzDialog;
    private LevelCalibrationDialog levelCalibrationDialog;
    /**
     * Created lazily when calibration status 0 arrives, then reused for the status updates that
     * follow.
     */
    private DisCalibrationDialog disCalibrationDialog;
    /**
     * Dimmed while a takeoff or landing command is pending. The NOTIFY_TO_FLY or NOTIFY_TO_LAND
     * branch re-enables it one second later.
     */
    protected CustomButton toFlyBtn;
    //云台准备就绪
    private PTZReadyStatsDialog readyStatsDialog;
    // 拍照上一次时间
    private long mPhotographLastTime;

    //坐标系数
    private double coefficientX = 0;
    /**
     * coefficientX and coefficientY stay zero until the first target box is picked. After that
     * they map view pixels to the tracker's 1280x720 space, and TRACK_RESULT divides by them to
     * map back.
     */
    private double coefficientY = 0;

    public int planeXAngle = 0;
    public int planeYAngle = 0;
    public double nowPlaneLon = 0;
    public double nowPlaneLat = 0;
    public float nowPlaneAngle = 0;

    /**
     * True from the moment a target box is picked until tracking is lost. TRACK_RESULT only pushes
     * a rotation to the control thread while this is true.
     */
    private boolean isFollow = false;
    public boolean isGoHome = false;

    public int gpsStatus;
    public int gpsNumber;

    //控制遥感
    public int rockerLeft;
    public int rockerRight;
    public int rockerFont;
    public int rockerBack;
    public int rockerUp;
    public int rockerDown;
    public int rockerLeftRotate;
    public int rockerRightRotate;
    //飞行数据
    protected String lastDistanceInfo;
    protected String lastGPSInfo;
    private String lastFlyInfo;
    private int lastPlacSt;
    //手势
    protected TextView handCountDownTv;
    //记录仪
    public FlightRecordUtils flightRecordUtils;
    /**
     * Static, and this class only ever sets it to true. The format prompt in showSdDeleteTipDialog
     * therefore appears at most once per process.
     */
    private static boolean isSDFormat = false;
    public boolean isPhoto = true;
    public boolean isRecord = false;
    public boolean isLapseVideo = false;
    public TipControlUtils tipControlUtils;
    public RefreshDialog refreshDialog;
    public LongDistanceWarnPopupWindow longDistanceWarnPopupWindow;
    protected TextView streamTv;
    /**
     * Shows TF card capacity or card state. data() writes it for flags 2018 to 2024, in red for
     * flags 2019, 2023 and 2024.
     */
    protected TextView sdStreamTv;
    protected int unitType = SettingSPUtils.UNIT_METRIC_SYSTEM_MS;
    /**
     * Set when the 15 s disconnect timeout fires. onUpdateFrame clears it on the next frame and
     * posts NOTIFY_DEVICE_RECONNECTED.
     */
    private boolean isDeviceDisconnected = false;
    /**
     * Emptied when the disconnect timeout fires.
     */
    private final List<Byte> flyingStats = new ArrayList<>();

    public boolean isPointFlight = false;

    //发送控制线程
    public BaseControlThread sendControlThread;
    //发送跟踪线程
    public BaseFollowThread sendFollowThread;
    //跟踪线程
    public TrackThread trackThread;

    //飞行高度和距离
    public float distance;
    public float height;

    public float horizontalSpeed, verticalSpeed;

    //页面是否可见
    protected boolean isShowing = false;
    //标记解锁点击锁电机
    protected boolean isLockClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turned off before super.onCreate runs. This activity drives its own receiving animation
        // from the onStartAnim callback installed in initYuvListener.
        setShowPhotoAnimation(false);
        super.onCreate(savedInstanceState);

        // mLayout is built by super.onCreate, so this line has to come after that call. Child 0 is
        // treated as the video preview, and NOTIFY_HIDE_BG later fades out its background.
        glFrameView = mLayout.getChildAt(0);

        // Small map inset pinned to the bottom-left, 100x60 dp with 13 dp margins. It is appended
        // above the children already in mLayout.
        myMapView = new CustomMapView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewUtils.dp2px(this, 100), ViewUtils.dp2px(this, 60));
        lp.gravity = Gravity.BOTTOM;
        lp.leftMargin = ViewUtils.dp2px(this, 13);
        lp.bottomMargin = ViewUtils.dp2px(this, 13);
        mLayout.addView(myMapView, lp);
        myMapView.init(getContext());
        myMapView.setVisibility(View.VISIBLE);

        followView = new FollowView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inserted at index 1, so the tracking overlay sits directly above the preview at index 0
        // but below the map and any other views added earlier.
        mLayout.addView(followView, 1, layoutParams);

        // Built here but not attached. The close listener set in initYuvListener removes it from
        // mLayout and brings back contentView and the map.
        editModeView = new EditModeView(this);

        flightRecordUtils = new FlightRecordUtils(this);

        tipControlUtils = new TipControlUtils();

        // Location updates from this thread reach onLocationChanged below, which forwards them to
        // angleView and to the onCusLocationChanged hook.
        sendFollowThread = new SendHyFollowThread(getContext());
        sendFollowThread.startLocation();
        sendFollowThread.setOnLocationChangedListener(this);
        // Must run after followView and editModeView exist, because it installs listeners on both.
        initYuvListener();
        // Registers this activity to receive parsed device data in data(). onDestroy clears the
        // registration.
        SJBaseApplication.getInstance().setAnalysisListener(this);
        TFCardUtils.getStatus();

        SJBaseApplication.getPTZReadyStats();
        ImageAdjustDialog.sendDefault();
        CompassUtils.getInstance().bind();

        // Creates the control thread up front. Later commands call startSendControl again, which
        // does nothing while the thread exists.
        startSendControl();

        if (SJBaseApplication.supportResolutionChange) {
            SJBaseApplication.setTFResolution(SettingSPUtils.getInstance().getTFResolution());
        }
        SendSettingParamsUtils.getInstance().requestSet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        myMapView.onResume();
        LogUtils.i("---onResume--");
        // isShowing is true only between onResume and onPause.
        isShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        myMapView.onPause();
        isShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myMapView.onDestroy();

        // Drops this activity as the data listener registered in onCreate.
        SJBaseApplication.getInstance().setAnalysisListener(null);
        CompassUtils.getInstance().unbind();
        ZoomDialog.reset();
        FilterDialog.reset();

        // Each worker is cancelled and its field nulled. The handler branches and onUpdateFrame
        // null-check these fields, so they skip the worker afterwards.
        if (flightRecordUtils != null) {
            flightRecordUtils.cancel();
            flightRecordUtils = null;
        }

        if (sendControlThread != null) {
            sendControlThread.cancel();
            sendControlThread = null;
        }

        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
        }

        if (sendFollowThread != null) {
            sendFollowThread.cancel();
            sendFollowThread = null;
        }
    }

    /**
     * Wires the overlays to the workers. Box selection starts tracking, a touch stops it, the edit
     * view can close, the compass turns the angle and map views, the photo save starts the
     * progress animation, and zoom and filter dialogs apply their changes through FunctionHelper.
     */
    public void initYuvListener() {
        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void follow(int x, int y, int w, int h) {
                // Computed once, on the first selection. For example, a view 1920 px wide gives
                // coefficientX = 1280/1920 ≈ 0.667, and a view 1080 px tall gives coefficientY =
                // 720/1080 ≈ 0.667. Later size changes are not picked up.
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = 1280f / followView.getWidth();
                    coefficientY = 720f / followView.getHeight();
                }

                // The compound assignment multiplies as a double and truncates back to int. For
                // example, x = 960 with coefficientX 0.667 becomes 640.
                x *= coefficientX;
                y *= coefficientY;
                w *= coefficientX;
                h *= coefficientY;

                LogUtils.i("开始跟随", x, y, w, h);
                int[] params = new int[]{x, y, w, h};

                // isFollow is set even when trackThread is null; in that case the box is simply
                // not forwarded.
                isFollow = true;
                if (trackThread != null) {
                    trackThread.setFollowData(params);
                }
            }

            @Override
            public void onError() {
                // Uses the same TRACK_LOSE branch of myHandler that resets rotation and clears the
                // box.
                myHandler.sendEmptyMessage(TrackThread.TRACK_LOSE);
            }
        });

        followView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any new touch stops the current follow. Returning false leaves the event to
                // followView itself, so the user can draw a new box.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (trackThread != null) {
                        trackThread.setFollow(false);
                    }
                }
                return false;
            }
        });

        editModeView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editModeView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                mLayout.removeView(editModeView);
                // The map is made visible again only if angleView is not visible, but its onResume
                // lifecycle call runs either way.
                if (!ViewUtils.isVisible(angleView)) {
                    myMapView.setVisibility(View.VISIBLE);
                }
                myMapView.onResume();
            }
        });

        CompassUtils.getInstance().addCompassLister(new CompassUtils.CompassLister() {
            @Override
            public void onOrientationChange(float orientation) {
                // Adds a quarter turn and wraps into 0 to 359. For example, 300 becomes 390 % 360
                // = 30, which is then truncated to int for both views.
                final float angle = (orientation + 90) % 360;
                if (angleView != null) {
                    angleView.setOrientation((int) angle);
                }
                if (myMapView != null) {
                    myMapView.setOrientation((int) angle);
                }
            }
        });

        TakePictureManager.getInstance().setOnSavePicturesListener(new OnSavePicturesListener() {

            @Override
            public void onStartAnim(Bitmap bitmap) {
                LogUtils.i("---onStartAnim--");
                // Resets the progress and disables the shutter until the NOTIFY_PHOTO_ANIM chain
                // passes 100.
                photoAnimProgress = 0;
                ViewUtils.setEnabledByAlpha(shutBtn, false);
                shutBtn.setClickable(false);
                photoAnimView.setVisibility(View.VISIBLE);
                photoReceiveTv.setVisibility(View.VISIBLE);
                photoAnimView.setProgress(photoAnimProgress);
                photoReceiveTv.setText(R.string.picture_receiving);
                myHandler.sendEmptyMessage(NOTIFY_PHOTO_ANIM);
            }

            // Progress and completion callbacks are ignored. The bar advances on the fixed
            // NOTIFY_PHOTO_ANIM timer instead.
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete() {
            }
        });
        // Zoom changes are applied with Zoom.CENTER_INVARIANT. The filter listener below reapplies
        // the dialog's current zoom the same way.
        ZoomDialog.getInstance().setZoomChangedListener(zoom -> FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, zoom));
        FilterDialog.getInstance().setOnFilterListener(filterType -> {
            FunctionHelper.setFilterType(filterType);
            //切换滤镜后重新设置当前缩放
            myHandler.postDelayed(() -> FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, ZoomDialog.getInstance().getNowZoom()), 10);
        });
    }

    //飞行数据更新
    protected void onUpdateDistanceInfo(float distance, float height, float horizontalSpeed, float verticalSpeed) {
    }

    protected void onUpdateFlyInfo(FlyInfo flyInfo) {
    }

    /******************************************************截图、****************************************************************/
    protected void photograph() {
        // Shots less than 800 ms after the last accepted one are dropped silently. The timestamp
        // is only updated on acceptance, so holding the trigger fires at most once every 800 ms.
        long nowTime = System.currentTimeMillis();
        if (nowTime - mPhotographLastTime > 800) {
            mPhotographLastTime = nowTime;
            OnPhotographListener onPhotographListener = new OnPhotographListener() {
                @Override
                public void onSuccess() {
                    SoundPoolUtils.play(getContext(), R.raw.mic_photograph);
                    onPhotoSuccess();
                }
            };
            // Always requests the P_4K size. On success the shutter sound plays and the
            // onPhotoSuccess hook runs.
            FunctionHelper.photograph(BaseControlActivity.this, MediaPixel.P_4K, onPhotographListener);
        }
    }

    /**
     * Override point, called after a successful capture once the shutter sound has started.
     */
    protected void onPhotoSuccess() {

    }

    //子类处理其余消息
    public void onHandleMessage(Message message) {

    }

    /***************************************************录像****************************************************************/
    protected void recordVideo(boolean detectorHand, boolean isRecord, OnRecordListener onRecordListener) {
        FunctionHelper.recordByGL(this, detectorHand, isRecord, onRecordListener);
    }

    /****************************************************延时摄影*************************************************************/
    protected void recordTimeLapse(boolean supportTimeLapse, int interval, OnRecordListener listener) {
        FunctionHelper.recordTimeLapse(supportTimeLapse, null, interval, listener);
    }

    //震动
    public void vibrate() {
        // Gives a 200 ms pulse. It does nothing when the service is missing or the device has no
        // vibrator.
        Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vib != null && vib.hasVibrator()) {
            vib.vibrate(200);
        }
    }

    /****************************************************开启闪烁动画*************************************************************/
    public Animation getTwinkleAnimation() {
        // Fades from transparent to opaque over 1.5 s and restarts forever. The caller has to
        // clear the animation to stop it.
        AlphaAnimation twinkleAnimation = new AlphaAnimation(0f, 1.0f);
        twinkleAnimation.setDuration(1500);
        twinkleAnimation.setRepeatCount(Animation.INFINITE);
        twinkleAnimation.setRepeatMode(Animation.RESTART);
        return twinkleAnimation;
    }

    /***************************************************发送控制******************************************************/
    public void startSendControl() {
        // Lazy and idempotent. Every command path calls this before setting values, so it never
        // writes to a null thread after onDestroy or after a subclass has cleared the field.
        if (sendControlThread == null) {
            sendControlThread = new SendLgControlThread();
            sendControlThread.start();
        }
    }

    /******************************************************开启手势*****************************************************/
    public CharSequence getDetectorHandDialogTitle() {
        // Both icons are decoded again on every call.
        Bitmap bitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_0);
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_detector_hand_type_1);
        ImageSpan imageSpan0 = new ImageSpan(getContext(), bitmap0);
        ImageSpan imageSpan1 = new ImageSpan(getContext(), bitmap1);
        String message;
        if (AppUtils.isChinese()) {
            message = "温馨提示:请在光线充足,摄像头顺光,3米范围内操作.右手[BITMAP0]为录像,右手[BITMAP1]为拍照";
        } else {
            message = "Warm tip:Under the adequate light circumstances, camera follows the light direction,within 3 meters. [BITMAP0]:Take Video [BITMAP1]:Take Photos";
        }
        // Each message contains each marker exactly once. A span covers the 9 characters of its
        // marker, so "[BITMAP0]" found at index i is replaced by the image over the range i to
        // i+9.
        int index0 = message.indexOf("[BITMAP0]");
        int index1 = message.indexOf("[BITMAP1]");
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(imageSpan0, index0, index0 + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(imageSpan1, index1, index1 + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /*****************************************************飞行控制************************************************/
    //解锁起飞或降落
    public void showFlyLockOrLandDialog() {
        // Nothing is offered while disconnected; the user only gets a toast.
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(R.string.text_no_connect);
            return;
        }
        // While flying, this dialog only offers landing. Otherwise it shows an unlock dialog with
        // three separate actions: slide, cancel and fly.
        if (isFlying) {
            UnLookDialog confirmDialog = new UnLookDialog(getContext());
            confirmDialog.setIcon(R.drawable.ic_unlock_land);
            confirmDialog.setTitle(R.string.to_land_dialog_title);
            confirmDialog.setMessage(R.string.to_land_dialog_message);
            confirmDialog.setSlideText(R.string.to_land_dialog_slide);
            confirmDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                @Override
                public void onSuccess() {
                    confirmDialog.dismiss();
                    // Landing sets toLand to 1 and toFly to 0. NOTIFY_TO_LAND clears toLand one
                    // second later, so the command is held for about a second.
                    startSendControl();
                    ViewUtils.setEnabledByAlpha(toFlyBtn, false);
                    sendControlThread.setToLandValue(1);
                    sendControlThread.setToFlyValue(0);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);
                }
            });
            confirmDialog.show();
        } else {
            unLockDialog = new UnLockDialog(getContext());
            unLockDialog.setIcon(R.drawable.ic_unlock_fly);
            unLockDialog.setTitle(R.string.to_fly_dialog_title);
            unLockDialog.setMessage(R.string.to_fly_dialog_message);

            unLockDialog.setSlideText(getString(R.string.text_slide_lock));
            unLockDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                @Override
                public void onSuccess() {
                    startSendControl();
                    // Under HACK_FLY, the first slide after a reset sends a lock command. The next
                    // slide takes the other branch and sends unlock. All other protocols always
                    // send unlock.
                    if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY && !isLockClick) {
                        sendControlThread.setLockValue(1);
                        // NOTIFY_TYPE_UNLOCK has no branch in myHandler, so after one second it
                        // reaches onHandleMessage for the subclass to handle.
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
                    } else {
                        sendControlThread.setUnLockValue(1);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
                    }
                    // Records that the slide was used. This changes what the next HACK_FLY slide
                    // sends and enables the cancel action below.
                    isLockClick = true;
                }
            });

            unLockDialog.cancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only acts after a slide: it dismisses the dialog, sends lock and
                    // resets isLockClick. Before any slide, the click does nothing here.
                    if (isLockClick) {
                        unLockDialog.dismiss();
                        startSendControl();
                        sendControlThread.setLockValue(1);
                        myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_UNLOCK, 1000);
                        isLockClick = false;
                    }
                }
            });

            unLockDialog.flyClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takeoff resets isLockClick, holds toFly at 1 with toLand at 0, and lets
                    // NOTIFY_TO_FLY clear toFly one second later.
                    isLockClick = false;
                    unLockDialog.dismiss();
                    startSendControl();
                    ViewUtils.setEnabledByAlpha(toFlyBtn, false);
                    sendControlThread.setToLandValue(0);
                    sendControlThread.setToFlyValue(1);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);
                }
            });
            unLockDialog.show();
        }
    }

    //起飞或降落
    public void showFlyOrLandDialog() {
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(R.string.text_no_connect);
            return;
        }
        // Same one-second takeoff or landing pulse as showFlyLockOrLandDialog, but with no unlock
        // step. Both the dialog text and the command follow isFlying.
        final UnLookDialog confirmDialog = new UnLookDialog(getContext());
        if (isFlying) {
            confirmDialog.setIcon(R.drawable.ic_unlock_land);
            confirmDialog.setTitle(R.string.to_land_dialog_title);
            confirmDialog.setMessage(R.string.to_land_dialog_message);
            confirmDialog.setSlideText(R.string.to_land_dialog_slide);
        } else {
            confirmDialog.setIcon(R.drawable.ic_unlock_fly);
            confirmDialog.setTitle(R.string.to_fly_dialog_title);
            confirmDialog.setMessage(R.string.to_fly_dialog_message);
            confirmDialog.setSlideText(R.string.to_fly_dialog_slide);
        }
        confirmDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
            @Override
            public void onSuccess() {
                confirmDialog.dismiss();
                startSendControl();
                ViewUtils.setEnabledByAlpha(toFlyBtn, false);
                // isFlying is read again at slide time. If the state changes while the dialog is
                // open, the value at slide time decides which command is sent.
                if (isFlying) {
                    sendControlThread.setToLandValue(1);
                    sendControlThread.setToFlyValue(0);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_LAND, 1000);
                } else {
                    sendControlThread.setToLandValue(0);
                    sendControlThread.setToFlyValue(1);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_FLY, 1000);
                }

            }
        });
        confirmDialog.show();
    }

    /*****************************************************变焦**************************************************/
    protected void showZoomDialog() {
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(R.string.text_no_connect);
            return;
        }
        // Zoom and filter dialogs are shared instances shown over contentView. onDestroy resets
        // both.
        ZoomDialog.getInstance().show(contentView);
    }

    /*****************************************************滤镜**************************************************/
    protected void showFilterDialog() {
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(R.string.text_no_connect);
            return;
        }
        FilterDialog.getInstance().show(contentView);
    }

    /*****************************************************格式化**************************************************/
    protected void showSdDeleteDialog() {
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(R.string.text_no_connect);
            return;
        }
        // Stored in refreshDialog so that the format-progress flags 2020 to 2022 in data() can
        // retitle it and later close it.
        refreshDialog = new RefreshDialog(this);
        refreshDialog.setTitle(getString(R.string.delete_sd_dialog_title));
        refreshDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the format. Progress and result arrive later through data().
                TFCardUtils.format();
                if (refreshDialog != null) {
                    refreshDialog.dismiss();
                }
            }
        });
        refreshDialog.setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshDialog != null) {
                    refreshDialog.dismiss();
                }
            }
        });
        refreshDialog.show();
    }

    protected void showSdDeleteTipDialog() {
        // Guards against repeated prompts: the first call sets the static flag, and the flag is
        // never cleared.
        if (isSDFormat) {
            return;
        }
        isSDFormat = true;
        refreshDialog = new RefreshDialog(this);
        refreshDialog.setTitle("SD卡需要格式化,是否格式化SD卡?");
        refreshDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TFCardUtils.format();
                if (refreshDialog != null) {
                    refreshDialog.dismiss();
                }
            }
        });
        refreshDialog.setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshDialog != null) {
                    refreshDialog.dismiss();
                }
            }
        });
        refreshDialog.show();
    }

    /*****************************************************发送指点飞行*******************************************************/
    protected void sendPointData(List<LngLat> lngLatList) {

    }

    protected void showSendPointDialog() {
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(R.string.text_no_connect);
            return;
        }
        // With no marked points, only a toast is shown and nothing is sent.
        if (!myMapView.getLngLatList().isEmpty()) {
            final UnLookDialog unLookDialog = new UnLookDialog(getContext());
            unLookDialog.setIcon(R.drawable.ic_unlock_point);
            unLookDialog.setTitle(R.string.point_title);
            unLookDialog.setMessage(R.string.point_message);
            unLookDialog.setSlideText(R.string.point_slide);
            unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                @Override
                public void onSuccess() {
                    unLookDialog.dismiss();
                    // LAN_GUANG delegates to the sendPointData hook. Every other protocol gets the
                    // fixed 133-byte frame built below.
                    if (SJBaseApplication.protocol == ProtocolEnum.LAN_GUANG) {
                        sendPointData(myMapView.getLngLatList());
                    } else {
                        // Layout: four header bytes, then 8 bytes per point, then one checksum
                        // byte at index 132. Unused point slots stay zero.
                        byte[] bBuf = new byte[133];
                        bBuf[0] = 0x5A;
                        bBuf[1] = 0x55;
                        bBuf[2] = (byte) 0x81;
                        bBuf[3] = 0x07;

                        // index starts at 3 and is pre-incremented, so the first point lands in
                        // bytes 4 to 11. Sixteen points fill bytes 4 to 131, which is all the room
                        // before the checksum.
                        int index = 3;
                        for (LngLat lngLat : myMapView.getLngLatList()) {
                            // Degrees are scaled by 1e7 and truncated to int. For example, a
                            // longitude of 1.5 becomes 15000000, which is 0x00E4E1C0.
                            int lon = (int) (lngLat.getLongitude() * 1e7);
                            int lat = (int) (lngLat.getLatitude() * 1e7);
                            // Each value is written big-endian, high byte first. The 0x00E4E1C0
                            // example becomes 00 E4 E1 C0. For negative values the cast to byte
                            // still keeps the right low 8 bits.
                            bBuf[++index] = (byte) ((lon & 0xff000000) >> 24);
                            bBuf[++index] = (byte) ((lon & 0xff0000) >> 16);
                            bBuf[++index] = (byte) ((lon & 0xff00) >> 8);
                            bBuf[++index] = (byte) (lon & 0xff);

                            bBuf[++index] = (byte) ((lat & 0xff000000) >> 24);
                            bBuf[++index] = (byte) ((lat & 0xff0000) >> 16);
                            bBuf[++index] = (byte) ((lat & 0xff00) >> 8);
                            bBuf[++index] = (byte) (lat & 0xff);
                        }
                        // XOR over bytes 2 through 132. Byte 132 is still zero at this point, so
                        // the result equals the XOR of bytes 2 to 131; the first two header bytes
                        // are left out.
                        byte check = 0;
                        for (int i = 2; i < 133; i++) {
                            check = (byte) (bBuf[i] ^ check);
                        }
                        bBuf[132] = check;
                        LogUtils.i("发送指点数据");
                        SJBaseApplication.getInstance().writeTCPCmd(bBuf);
                    }
                }
            });
            unLookDialog.show();
        } else {
            showToast(R.string.not_point_toast);
        }
    }

    /*****************************************************转动云台**************************************************/
    protected void showPTZDialog() {
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(R.string.text_no_connect);
            return;
        }
        // A fresh menu is built on each call. Each axis option closes the menu and opens that
        // axis's own dialog.
        ptzDialog = new PTZDialog(getContext());
        ptzDialog.setOnRollClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzDialog.dismiss();
                new PTZRollDialog(getContext()).show(contentView);
            }
        });
        ptzDialog.setOnPitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzDialog.dismiss();
                new PTZPitchDialog(getContext()).show(contentView);
            }
        });
        ptzDialog.setOnYawClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzDialog.dismiss();
                new PTZYawDialog(getContext()).show(contentView);
            }
        });
        // Passes the current flight state to the menu before it is shown.
        ptzDialog.setFlying(isFlying);
        ptzDialog.show(contentView);
    }

    /*************************************************菜单点击回调**********************************************/
    public void callBackClick(View view) {
        // Dispatches menu buttons by view id. Unknown ids are ignored.
        if (view.getId() == R.id.adjust_btn) {
            new ImageAdjustDialog(getContext()).show(contentView);
        } else if (view.getId() == R.id.calibration_btn) {
            //云台校准
            final UnLookDialog dialog = new UnLookDialog(getContext());
            dialog.setTitle(R.string.warning);
            dialog.setMessage(R.string.level_hint);
            dialog.setSlideText(R.string.slide_calibrate);
            dialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                @Override
                public void onSuccess() {
                    dialog.dismiss();
                    // The gimbal is switched off before calibration starts. Progress comes back
                    // through data() as NOTIFY_TYPE_UPDATE_DIS_CALIBRATION_STATS.
                    SJBaseApplication.setPTZOnOff(false);
                    SJBaseApplication.startDisCalibration();
                }
            });
            dialog.show();
        } else if (view.getId() == R.id.roll_btn) {
            new PTZRollDialog(getContext()).show(contentView);
        } else if (view.getId() == R.id.pitch_btn) {
            new PTZPitchDialog(getContext()).show(contentView);
        } else if (view.getId() == R.id.yaw_btn) {
            new PTZYawDialog(getContext()).show(contentView);
        } else if (view.getId() == R.id.reset_btn) {
            SJBaseApplication.resetPTZ();
        }
    }

    public static final int GPS_FOLLOW_DISTANCE_MAX = 50;
    //上锁/解锁通知
    public static final int NOTIFY_TYPE_LOCK = 3036;
    /**
     * Posted one second after a lock or unlock command. myHandler has no branch for it, so
     * subclasses receive it in onHandleMessage.
     */
    public static final int NOTIFY_TYPE_UNLOCK = 3035;

    /**
     * Receives frames in onUpdateFrame and is re-armed by NOTIFY_CONTINUE_DETECTOR. Every use here
     * checks it for null first.
     */
    public DetectorHandThread detectorHandThread;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity. Codes without a branch, including NOTIFY_CLOSE_SEND_CONTROL, NOTIFY_TYPE_LOCK,
     * NOTIFY_TYPE_UNLOCK and NOTIFY_PTZ_READY, fall through to onHandleMessage.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //设备断开
                case 2013:
                    // Fires after 15 s with no data. Calling data(2013, null) re-posts the
                    // timeout, so this repeats every 15 s while the link stays silent. The flag
                    // makes the next frame count as a reconnect.
                    flyingStats.clear();
                    isDeviceDisconnected = true;
                    data(2013, null);
                    break;
                case NOTIFY_HIDE_BG:
                    // Fades the preview background from fully opaque to transparent over 1.5 s. It
                    // is posted only once, on the first frame.
                    final Drawable drawable = glFrameView.getBackground();
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
                    valueAnimator.setDuration(1500);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            drawable.setAlpha(value);
                        }
                    });
                    valueAnimator.start();
                    break;
                case NOTIFY_DEVICE_RECONNECTED:
                    isDeviceDisconnected = false;
                    // The setting parameters are requested again after a reconnect, as they are in
                    // onCreate.
                    SendSettingParamsUtils.getInstance().requestSet();
                    break;
                case NOTIFY_PHOTO_ANIM:
                    // Advances one percent per step. Steps 1 to 100 update the bar and reschedule
                    // after 60 ms, and step 101 hides the bar and re-enables the shutter, about
                    // six seconds in all.
                    photoAnimProgress++;
                    if (photoAnimProgress > 100) {
                        ViewUtils.setEnabledByAlpha(shutBtn, true);
                        photoAnimView.setVisibility(View.GONE);
                        photoReceiveTv.setVisibility(View.GONE);
                        shutBtn.setClickable(true);
                    } else {
                        photoAnimView.setProgress(photoAnimProgress);
                        photoReceiveTv.setText(getString(R.string.picture_receiving_progress, photoAnimProgress, "%"));
                        myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO_ANIM,
                                (int) (PHOTO_ANIM_TIME / 100));
                    }
                    break;
                case NOTIFY_TO_DIALOG_DISSMISS:
                    // Re-queries the card status, then closes and forgets the format dialog so the
                    // next format creates a fresh one.
                    TFCardUtils.getStatus();
                    if (refreshDialog != null) {
                        refreshDialog.dismiss();
                        refreshDialog = null;
                    }
                    break;
                case NOTIFY_TO_FLY:
                    // Ends the one-second takeoff pulse. The control thread is null-checked
                    // because onDestroy may have cleared it.
                    if (sendControlThread != null) {
                        sendControlThread.setToFlyValue(0);
                    }
                    ViewUtils.setEnabledByAlpha(toFlyBtn, true);
                    // Any earlier pending close is removed first, so back-to-back commands leave
                    // only one NOTIFY_CLOSE_SEND_CONTROL, due 500 ms after the latest.
                    myHandler.removeMessages(NOTIFY_CLOSE_SEND_CONTROL);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 500);
                    break;
                case NOTIFY_TO_LAND:
                    if (sendControlThread != null) {
                        sendControlThread.setToLandValue(0);
                    }
                    ViewUtils.setEnabledByAlpha(toFlyBtn, true);
                    myHandler.removeMessages(NOTIFY_CLOSE_SEND_CONTROL);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 500);
                    break;
                //连续手势拍照，与录像
                case NOTIFY_DETECTOR_HAND_PHOTO:
                    // The subclass takes the gesture photo or starts the recording here; detection
                    // is re-armed six seconds later.
                    onHandleMessage(msg);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 6000);
                    break;
                //手势倒计时
                case 180501: {
                    SoundPoolUtils.play(getContext(), R.raw.countdown);
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(18f, 1f, 18f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(900);
                    animationSet.addAnimation(scaleAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                    alphaAnimation.setDuration(900);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setFillAfter(true);
                    // A message with no obj starts at "3". The text grows from 18 times its size
                    // to normal while fading out over 900 ms, and then "3" leads to "2" and "2" to
                    // "1", one second apart.
                    String count = msg.obj == null ? "3" : (String) msg.obj;
                    handCountDownTv.setText(count);
                    handCountDownTv.startAnimation(animationSet);
                    Message next = new Message();
                    next.what = 180501;
                    // Only "3" vibrates. Any other value, in practice "1", ends the countdown by
                    // posting NOTIFY_DETECTOR_HAND_PHOTO one second later.
                    switch (count) {
                        case "3":
                            vibrate();
                            next.obj = "2";
                            myHandler.sendMessageDelayed(next, 1000);
                            break;
                        case "2":
                            next.obj = "1";
                            myHandler.sendMessageDelayed(next, 1000);
                            break;
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_DETECTOR_HAND_PHOTO, 1000);
                            break;
                    }
                    break;
                }
                //手势识别结果
                case 180502:
                    // A recognised gesture goes to the subclass, gives a vibration, and resumes
                    // detection four seconds later.
                    onHandleMessage(msg);
                    vibrate();
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 4000);
                    break;
                case NOTIFY_CONTINUE_DETECTOR:
                    LogUtils.i("---clean---");
                    if (detectorHandThread != null) {
                        // Lets the detector act on gestures again after the pause set by the
                        // gesture photo or gesture result branches.
                        detectorHandThread.setAction(true);
                    }
                    break;
                case NOTIFY_CLEAN_FOLLOW_RECT:
                    followView.cleanView();
                    break;
                //跟踪目标丢失
                case TrackThread.TRACK_LOSE:
                    // Stops following, resets the PID state, sets rotation to 64 (the same value
                    // setDefaultStatus uses), and clears the box after 200 ms.
                    isFollow = false;
                    LogUtils.e("跟丢了！！！！");
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    showToast(R.string.lost_please_reselect_the_target);
                    break;
                //更新跟踪框
                case TrackThread.TRACK_RESULT: {
                    int[] rectData = (int[]) msg.obj;
                    // A box with any zero coordinate or zero size is ignored, so a target at
                    // exactly x = 0 or y = 0 is skipped as well.
                    if (rectData[0] != 0 && rectData[1] != 0 && rectData[2] != 0 && rectData[3] != 0) {
                        Rect rect = new Rect();
                        // Reverses the follow callback's scaling, taking tracker coordinates in
                        // the 1280x720 space back to view pixels. For example, 640 divided by
                        // 0.667 gives 960.
                        rect.left = (int) (rectData[0] / coefficientX);
                        rect.top = (int) (rectData[1] / coefficientY);
                        rect.right = rect.left + (int) (rectData[2] / coefficientX);
                        rect.bottom = rect.top + (int) (rectData[3] / coefficientY);
                        followView.setFollowRect(rect);
                        // The PID input is the box centre's x in tracker space. For example, x =
                        // 600 and w = 80 give 600 + 40 = 640.
                        int pidRotate = FollowUtils.getPidRotate(rectData[0] + rectData[2] / 2);
                        // The rotation is computed for every valid box but only sent while
                        // isFollow is true.
                        if (isFollow && sendControlThread != null) {
                            sendControlThread.setRotate(pidRotate);
                        }
                    }
                    break;
                }
                case TrackThread.TRACK_TIME:
                    LogUtils.i("跟随耗时：" + msg.obj);
                    break;
                default:
                    onHandleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onUpdateFrame(int length, int format, byte[] bytes) {
        super.onUpdateFrame(length, format, bytes);
        // A frame arriving after a timeout counts as a reconnect. Clearing the flag here means
        // only the first such frame posts NOTIFY_DEVICE_RECONNECTED, and any duplicate already
        // queued is removed.
        if (isDeviceDisconnected) {
            isDeviceDisconnected = false;
            myHandler.removeMessages(NOTIFY_DEVICE_RECONNECTED);
            myHandler.sendEmptyMessage(NOTIFY_DEVICE_RECONNECTED);
        }
        // Only the first frame fades out the placeholder background.
        if (showBackground) {
            showBackground = false;
            myHandler.sendEmptyMessage(NOTIFY_HIDE_BG);
        }

        // The detector also learns whether recording is active, so it can take the recording state
        // into account.
        if (detectorHandThread != null) {
            detectorHandThread.setYuvInfo(bytes, length, format);
            detectorHandThread.setRecording(isRecord);
        }
        if (trackThread != null) {
            trackThread.setYuvInfo(bytes, length, format);
        }
        if (panoramicHelper != null) {
            // The panoramic helper gets its own copy of the frame through clone(). The detector
            // and tracker receive the same array reference.
            panoramicHelper.setYuvData(bytes.clone(), length, format);
        }
    }

    @Override
    public void data(int flag, byte[] data) {
        //收到数据后重新计算断开超时
        if (myHandler != null && flag != 2025 && flag != 2016) {
            // Flags 2025 and 2016 do not push back the deadline. Every other flag cancels the
            // pending 2013 message and posts it again 15 s out.
            myHandler.removeMessages(2013);
            myHandler.sendEmptyMessageDelayed(2013, 15000);
        }

        switch (flag) {
            //TF卡容量
            case 2018:
                sdStreamTv.setTextColor(Color.WHITE);
                // When both sizes are zero, no capacity is known yet. The text keeps its old value
                // and only the colour resets.
                if (BaseApplication.TF_CARD_REMAIN_SPACE == 0 && BaseApplication.TF_CARD_TOTAL_SPACE == 0) {
                    break;
                }
                // Both values are divided by 1024.0 and shown with two decimals. For example,
                // 30720 and 61440 give "30.00G/60.00G".
                double nowTFSize = BaseApplication.TF_CARD_REMAIN_SPACE / 1024.0;
                double tfSize = BaseApplication.TF_CARD_TOTAL_SPACE / 1024.0;
                sdStreamTv.setText(String.format(Locale.getDefault(), "%.2fG/%.2fG", nowTFSize, tfSize));
                break;
            case 2023:
                sdStreamTv.setText(R.string.status_sd_card_plugged);
                sdStreamTv.setTextColor(Color.RED);
                break;
            case 2019:
                sdStreamTv.setText(R.string.status_no_sd_card);
                sdStreamTv.setTextColor(Color.RED);
                break;
            case 2024:
                sdStreamTv.setText(R.string.status_sd_card_needs_formatting);
                sdStreamTv.setTextColor(Color.RED);
                // Besides the red status, this may prompt to format, subject to the one-time
                // static guard.
                showSdDeleteTipDialog();
                break;
            case 2020:
                // Reuses the dialog from a user-started format if one is open. Otherwise it
                // creates one with the cancel button hidden and a confirm button that only closes
                // it.
                if (refreshDialog != null) {
                    refreshDialog.setTitle("正在格式化，请稍等");
                } else {
                    refreshDialog = new RefreshDialog(this);
                    refreshDialog.cancelGone();
                    refreshDialog.setTitle("正在格式化，请稍等");
                    refreshDialog.setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshDialog.dismiss();
                        }
                    });
                    refreshDialog.show();
                }
                sdStreamTv.setText(R.string.status_formatted_sd_card);
                sdStreamTv.setTextColor(Color.WHITE);
                break;
            case 2021:
                // Success and failure are handled the same way: retitle any open dialog and close
                // it through NOTIFY_TO_DIALOG_DISSMISS after 3 s.
                if (refreshDialog != null) {
                    refreshDialog.setTitle("格式化成功");
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_DIALOG_DISSMISS, 3000);
                }
                sdStreamTv.setText(R.string.status_formatted_successfully);
                sdStreamTv.setTextColor(Color.WHITE);
                break;
            case 2022:
                if (refreshDialog != null) {
                    refreshDialog.setTitle("格式化失败");
                    myHandler.sendEmptyMessageDelayed(NOTIFY_TO_DIALOG_DISSMISS, 3000);
                }
                sdStreamTv.setText(R.string.status_formatted_failure);
                sdStreamTv.setTextColor(Color.WHITE);
                break;
            //云台准备状态
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_PTZ_READY_STATS:
                // A first byte of 1 keeps the waiting dialog up and polls again. Any other value
                // switches the dialog to the ready message, but only if the dialog was opened
                // earlier.
                if (data[0] == 1) {
                    if (readyStatsDialog == null) {
                        readyStatsDialog = new PTZReadyStatsDialog(getContext());
                    }
                    if (!readyStatsDialog.isShowing()) {
                        readyStatsDialog.show(contentView);
                    }
                    // Each poll creates a new Timer, whose thread calls getPTZReadyStats one
                    // second later. The answer returns through data(), so polling continues while
                    // data[0] stays 1.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            SJBaseApplication.getPTZReadyStats();
                        }
                    }, 1000);
                } else {
                    if (readyStatsDialog != null) {
                        readyStatsDialog.setMessage(R.string.ptz_ready_message);
                        if (!readyStatsDialog.isShowing()) {
                            readyStatsDialog.show(contentView);
                        }
                        // NOTIFY_PTZ_READY has no branch in myHandler and reaches onHandleMessage
                        // after one second.
                        myHandler.sendEmptyMessageDelayed(NOTIFY_PTZ_READY, 1000);
                    }
                }
                break;
            //云台校准状态
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_DIS_CALIBRATION_STATS:
                // Any calibration status closes the gimbal menu first.
                if (ptzDialog != null) {
                    ptzDialog.dismiss();
                    ptzDialog = null;
                }
                // Status 0 opens the progress dialog. Later statuses only update it, and only
                // while it is showing.
                if (data[0] == 0) {
                    if (disCalibrationDialog == null) {
                        disCalibrationDialog = new DisCalibrationDialog(this);
                    }
                    if (!disCalibrationDialog.isShowing()) {
                        disCalibrationDialog.show();
                    }
                }
                if (disCalibrationDialog != null && disCalibrationDialog.isShowing()) {
                    disCalibrationDialog.setStatus(data[0]);
                }
                break;
        }
    }

    /**
     * Returns the activity to idle: following is off, go-home is cleared, tracking is stopped and
     * any planned flight marker is removed. It calls sendFollowThread without a null check, so it
     * must not run after onDestroy.
     */
    protected void setDefaultStatus() {
        sendFollowThread.setFollow(false);
        isGoHome = false;
        if (sendControlThread != null) {
            sendControlThread.setGoHome(0);
            // The go-home flag is cleared first, then NOTIFY_CLOSE_SEND_CONTROL is posted one
            // second later and handled by onHandleMessage.
            myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
        }
        if (trackThread != null) {
            // Cancelling the tracker also disables touch selection, resets the PID, sets rotation
            // to 64 and clears the drawn box after 200 ms.
            trackThread.cancel();
            trackThread = null;
            followView.setTouch(false);
            //清除跟踪框
            FollowUtils.cancelPid();
            if (sendControlThread != null) {
                sendControlThread.setRotate(64);
            }
            myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
        }

        // Map state is only touched once the map reports it has been initialised.
        if (myMapView != null && myMapView.isInit()) {
            if (myMapView.toFlyMarkerShowed()) {
                myMapView.cleanPlaneToFlyMarker();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates angleView when present, then always passes the fix to the onCusLocationChanged
        // hook.
        if (angleView != null) {
            angleView.setLocation(location);
        }
        onCusLocationChanged(location);
    }

    /**
     * Override point for subclasses that need each phone location fix from the follow thread.
     */
    protected void onCusLocationChanged(Location location) {

    }
}
