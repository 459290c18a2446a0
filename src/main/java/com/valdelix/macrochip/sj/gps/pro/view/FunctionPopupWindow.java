/*
 * Runs a full-height popup menu of drone function buttons bound with ButterKnife. Each click is
 * passed on as a view id to one OnFunctionClickListener, and the popup then closes. The one
 * exception is the full-screen button, which cycles the screen scale itself and is not passed on.
 * The state setters change each button's top icon, and several dim or undim other buttons whose
 * modes cannot run together. A few setters also record a flag that the getters read back. The
 * constructor binds every view, so any setter can run right after construction.
 */
package com.valdelix.macrochip.sj.gps.pro.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.utils.DroneCodeUtils;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.utils.ScreenUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

public class FunctionPopupWindow {

    /**
     * Holds 330dp converted to pixels; the popup's width remains WRAP_CONTENT.
     */
    private int ROOT_WIDTH = 0;
    /**
     * Screen height in pixels, applied as the popup height so the menu spans the whole height.
     */
    private int ROOT_HEIGHT = 0;
    private final PopupWindow popupWindow;

    // VR按钮
    @BindView(R.id.vr_btn)
    TextView vrBtn;
    @BindView(R.id.far_fly_btn)
    TextView farFlyBtn;
    @BindView(R.id.sky_fly_btn)
    TextView skyFlyBtn;
    @BindView(R.id.spiral_fly_btn)
    TextView spiralFlyBtn;
    @BindView(R.id.gesture_video_btn)
    TextView gestureVideoBtn;
    @BindView(R.id.gesture_photo_btn)
    TextView gesturePhotoBtn;
    @BindView(R.id.music_btn)
    TextView musicBtn;
    @BindView(R.id.zoom_btn)
    TextView zoomBtn;
    @BindView(R.id.ptz_angle_btn)
    TextView ptzAngleBtn;
    @BindView(R.id.ptz_angle_btn_f11)
    TextView ptzAngleF11Btn;
    @BindView(R.id.track_btn)
    TextView trackBtn;
    @BindView(R.id.fly_line_btn)
    TextView flyLineBtn;
    @BindView(R.id.follow_btn)
    TextView followBtn;
    @BindView(R.id.surround_btn)
    TextView surroundBtn;
    @BindView(R.id.oa_btn)
    TextView oaBtn;
    @BindView(R.id.btn_camera_ptz)
    TextView btnCameraPtz;
    @BindView(R.id.btn_camera_delayed_shoot)
    TextView btnCameraDelayedShoot;//定时拍照
    @BindView(R.id.btn_camera_panoramic)
    TextView btnCameraPanoramic;//全景拍照
    @BindView(R.id.filter_btn)
    TextView filterBtn;
    @BindView(R.id.full_btn)
    TextView fullBtn;

    /**
     * These flags hold the last value passed to the matching setter; clicks never change them.
     */
    private boolean gesturePhoto = false;
    private boolean gestureVideo = false;
    private boolean track = false;
    private boolean follow = false;
    private boolean around = false;
    private boolean obstacleAvoidance = false;

    /**
     * Counts presses of the full-screen button and cycles through 0..3.
     */
    private int fullValue = 0;//全屏用作

    private OnFunctionClickListener onFunctionClickListener;

    /**
     * Every id listed here is routed to this one method, which switches on the clicked view's id.
     */
    @OnClick({R.id.oa_btn, R.id.surround_btn, R.id.ptz_angle_btn, R.id.follow_btn,
            R.id.music_btn, R.id.track_btn, R.id.fly_line_btn, R.id.spiral_fly_btn, R.id.sky_fly_btn, R.id.far_fly_btn,
            R.id.gesture_video_btn, R.id.gesture_photo_btn, R.id.zoom_btn, R.id.vr_btn, R.id.ptz_angle_btn_f11,
            R.id.btn_camera_ptz,R.id.btn_camera_delayed_shoot,R.id.btn_camera_panoramic,R.id.btn_night_mode,
            R.id.filter_btn,R.id.full_btn})
    void onClick(View v) {
        // Each case passes its own id to the listener only if one is set; with no listener, a
        // click just closes the popup.
        switch (v.getId()) {
            case R.id.btn_camera_delayed_shoot:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.btn_camera_delayed_shoot);
                }
                break;

            case R.id.btn_camera_panoramic:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.btn_camera_panoramic);
                }
                break;

            case R.id.btn_camera_ptz:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.btn_camera_ptz);
                }
                break;

            case R.id.btn_night_mode:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.btn_night_mode);
                }
                break;

            case R.id.far_fly_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.far_fly_btn);
                }
                break;

            case R.id.filter_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.filter_btn);
                }
                break;


            case R.id.sky_fly_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.sky_fly_btn);
                }
                break;


            case R.id.spiral_fly_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.spiral_fly_btn);
                }
                break;


            case R.id.zoom_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.zoom_btn);
                }
                break;

            case R.id.track_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.track_btn);
                }

                break;

            case R.id.fly_line_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.fly_line_btn);
                }
                break;

            case R.id.follow_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.follow_btn);
                }
                break;

            case R.id.music_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.music_btn);
                }
                break;

            case R.id.gesture_photo_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.gesture_photo_btn);
                }
                break;

            case R.id.vr_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.vr_btn);
                }
                break;

            case R.id.gesture_video_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.gesture_video_btn);
                }
                break;


            // Both angle buttons report R.id.ptz_angle_btn, so the listener sees one id for either
            // button.
            case R.id.ptz_angle_btn_f11:
            case R.id.ptz_angle_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.ptz_angle_btn);
                }
                break;

            case R.id.surround_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.surround_btn);
                }
                break;

            case R.id.oa_btn:
                if (onFunctionClickListener != null) {
                    onFunctionClickListener.onClick(R.id.oa_btn);
                }
                break;

            // Cycles the scale with each press: 1 is CUT_1_TO_1, 2 is CUT_3_TO_4, 3 is
            // CUT_9_TO_16, and a fourth press resets the counter to 0 and picks FULL. Another
            // press then starts over at 1.
            case R.id.full_btn:
                fullValue += 1;
                if (fullValue==1){
                    FunctionHelper.setScreenScale(ScreenScaleType.CUT_1_TO_1);
                }else if (fullValue==2){
                    FunctionHelper.setScreenScale(ScreenScaleType.CUT_3_TO_4);
                }else if (fullValue==3){
                    FunctionHelper.setScreenScale(ScreenScaleType.CUT_9_TO_16);
                }else {
                    fullValue = 0;
                    FunctionHelper.setScreenScale(ScreenScaleType.FULL);
                }
                break;

            default:
                break;
        }
        // Runs after every case, including default, so any click closes the popup.
        dismiss();
    }

    /**
     * The layout is inflated with no parent, and ButterKnife.bind must run before any bound field
     * is used. The last PopupWindow argument makes the popup focusable.
     */
    public FunctionPopupWindow(Context context) {

        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_function, null);
        ButterKnife.bind(this, contentView);

        ROOT_WIDTH = ViewUtils.dp2px(context, 330);
        ROOT_HEIGHT = ScreenUtils.getPxHeight(context);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Hides the camera PTZ button for the JYLGMG01 drone type and shows it for any other type.
        if (SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMG01)){
            btnCameraPtz.setVisibility(View.GONE);
        }else {
            btnCameraPtz.setVisibility(View.VISIBLE);
        }
        // The height is set after construction, replacing the WRAP_CONTENT height passed in.
        popupWindow.setHeight(ROOT_HEIGHT);
    }

    public void show(View view) {
        // Places the popup at the start edge with no offset; the given view only identifies the
        // window to show it in.
        popupWindow.showAtLocation(view, Gravity.START, 0, 0);
    }

    /**
     * Does nothing when the popup is not showing, so onClick can call it on every click.
     */
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Only the top drawable changes; the 0 arguments leave the other sides empty. The same pattern
     * is used by every icon setter below.
     */
    public void setVrState(boolean on) {
        if (on) {
            vrBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_vr_on, 0, 0);
        } else {
            vrBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_vr_off, 0, 0);
        }
    }

    public void setFarFly(boolean on){
        if (on){
            farFlyBtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_more_far_pressed,0,0);
        }else {
            farFlyBtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_more_far,0,0);
        }
    }

    public void setSkyFly(boolean on){
        if (on){
            skyFlyBtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_more_sky_pressed,0,0);
        }else {
            skyFlyBtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_more_sky,0,0);
        }
    }

    public void setSpiralFly(boolean on){
        if (on){
            spiralFlyBtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_more_spiral_pressed,0,0);
        }else {
            spiralFlyBtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_more_spiral,0,0);
        }
    }

    /**
     * While tracking is on, the follow and fly-line buttons are dimmed and disabled. Several
     * setters share these buttons and each simply overwrites their enabled state, so the last call
     * decides. For example, setFollowState(true) followed by setTrackState(false) leaves
     * flyLineBtn enabled.
     */
    public void setTrackState(boolean track) {
        this.track = track;
        if (track) {
            trackBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_track_on, 0, 0);
            ViewUtils.setEnabledByAlpha(false, followBtn, flyLineBtn);
        } else {
            trackBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_track_off, 0, 0);
            ViewUtils.setEnabledByAlpha(true, followBtn, flyLineBtn);
        }
    }


    /**
     * Gesture photo and gesture video exclude each other: turning one on disables the other's
     * button, and turning it off enables it again.
     */
    public void setGesturePhotoState(boolean gesturePhoto) {
        this.gesturePhoto = gesturePhoto;
        if (gesturePhoto) {
            gesturePhotoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_on, 0, 0);
            ViewUtils.setEnabledByAlpha(false, gestureVideoBtn);
        } else {
            gesturePhotoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_off, 0, 0);
            ViewUtils.setEnabledByAlpha(true, gestureVideoBtn);
        }
    }

    public void setGestureVideoState(boolean gestureVideo) {
        this.gestureVideo = gestureVideo;
        if (gestureVideo) {
            gestureVideoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_video_on, 0, 0);
            ViewUtils.setEnabledByAlpha(false, gesturePhotoBtn);
        } else {
            gestureVideoBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_video_off, 0, 0);
            ViewUtils.setEnabledByAlpha(true, gesturePhotoBtn);
        }
    }

    /**
     * Follow mode disables the track, fly-line and surround buttons, and turning it off enables
     * all three again.
     */
    public void setFollowState(boolean follow) {
        this.follow = follow;
        if (follow) {
            followBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gps_follow_on, 0, 0);
            ViewUtils.setEnabledByAlpha(false, trackBtn, flyLineBtn, surroundBtn);
        } else {
            followBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gps_follow_off, 0, 0);
            ViewUtils.setEnabledByAlpha(true, trackBtn, flyLineBtn, surroundBtn);
        }
    }

    /**
     * Records no flag and changes no icon; it only disables track and follow while fly-line is on.
     */
    public void setFlyLineState(boolean on) {
        ViewUtils.setEnabledByAlpha(!on, trackBtn, followBtn);
    }

    /**
     * Showing the map disables six buttons at once, and hiding it enables the same six.
     */
    public void setShowMapState(boolean on) {
        ViewUtils.setEnabledByAlpha(!on, trackBtn, musicBtn, vrBtn, gesturePhotoBtn, gestureVideoBtn, zoomBtn);
    }


    public void setPtzAngleState(boolean on) {
        if (on) {
            ptzAngleBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ptz_angle_on, 0, 0);
        } else {
            ptzAngleBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ptz_angle_off, 0, 0);
        }
    }

    /**
     * Changes only the icon and the flag; no other button is enabled or disabled here.
     */
    public void setSurroundState(boolean around) {
        this.around = around;
        if (around) {
            surroundBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_function_around_on, 0, 0);
        } else {
            surroundBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_function_around_off, 0, 0);
        }
    }

    public void setOAState(boolean obstacleAvoidance) {
        this.obstacleAvoidance = obstacleAvoidance;
        if (obstacleAvoidance) {
            oaBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_function_obstacle_avoidance_on, 0, 0);
        } else {
            oaBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_function_obstacle_avoidance_off, 0, 0);
        }
    }

    /**
     * Swaps the timed-shot icon only; no flag is kept, so there is no getter for it.
     */
    public void setCameraDelayedShoot(boolean set){
        if (set){
            btnCameraDelayedShoot.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_camera_delayed_shoot_press,0,0);
        }else {
            btnCameraDelayedShoot.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_camera_delayed_shoot,0,0);
        }
    }

    //全景拍照
    public void setCameraPanoramic(boolean set){
        if (set){
            btnCameraPanoramic.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_camera_panoramic_shoot_press,0,0);
        }else {
            btnCameraPanoramic.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_camera_panoramic_shoot,0,0);
        }
    }

    /**
     * Can be replaced at any time or set to null; onClick checks for null before each call.
     */
    public void setOnFunctionClickListener(OnFunctionClickListener onFunctionClickListener) {
        this.onFunctionClickListener = onFunctionClickListener;
    }

    /**
     * Passed straight to the PopupWindow, so it also fires when onClick closes the popup after a
     * click.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }


    public boolean isGesturePhoto() {
        return gesturePhoto;
    }

    public boolean isGestureVideo() {
        return gestureVideo;
    }

    public boolean isTrack() {
        return track;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isAround() {
        return around;
    }

    public boolean isObstacleAvoidance() {
        return obstacleAvoidance;
    }

    /**
     * Receives the clicked view's id; both PTZ angle buttons arrive as R.id.ptz_angle_btn, and the
     * full-screen button never arrives here.
     */
    public interface OnFunctionClickListener {
        void onClick(int id);
    }
}
