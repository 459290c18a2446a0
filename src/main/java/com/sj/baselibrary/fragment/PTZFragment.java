/*
 * PTZ settings page shown inside a parent DialogFragment. Most buttons close that dialog and pass
 * the click to the hosting BaseControlActivity. A hidden group (on/off, level calibration, status)
 * appears after rapid taps on showHideBtn and sends requests through SJBaseApplication. EventBus
 * messages of types 100 to 102 bring the replies back to those button labels. myHandler schedules
 * label resets and fallbacks and is cleared in onDestroyView.
 */
package com.sj.baselibrary.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.utils.ModuleUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PTZFragment extends Fragment implements View.OnClickListener {
    private Button calibrationBtn;
    private Button yawBtn;
    private Button rollBtn;
    private Button pitchBtn;
    private Button resetBtn;
    private Button onOffBtn;
    private Button levelCalibrationBtn;
    private Button showHideBtn;
    private Button statusBtn;

    /**
     * Track the tap chain on showHideBtn; since clickTime starts at 0, the first tap always starts
     * a new chain.
     */
    private long clickTime = 0;
    private int clickCount = 0;

    /**
     * Local toggle that starts false, so the first tap sends true; the button label changes only
     * when a type-100 reply arrives.
     */
    private boolean ptzOnOff = false;

    /**
     * Runs delayed label resets on the looper of the creating thread; onDestroyView removes every
     * pending one.
     */
    private final Handler myHandler = new Handler(Looper.myLooper());
    /**
     * Fallback when no status reply comes within 5 s: restores the plain label and re-enables the
     * button. A type-102 reply removes it first.
     */
    private final Runnable getStatusRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != statusBtn) {
                statusBtn.setText(R.string.云台状态);
                statusBtn.setEnabled(true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_ptz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        calibrationBtn = view.findViewById(R.id.calibration_btn);
        rollBtn = view.findViewById(R.id.roll_btn);
        pitchBtn = view.findViewById(R.id.pitch_btn);
        yawBtn = view.findViewById(R.id.yaw_btn);
        resetBtn = view.findViewById(R.id.reset_btn);
        showHideBtn = view.findViewById(R.id.show_hide_btn);
        onOffBtn = view.findViewById(R.id.on_off_btn);
        levelCalibrationBtn = view.findViewById(R.id.level_calibration_btn);
        statusBtn = view.findViewById(R.id.status_btn);

        calibrationBtn.setOnClickListener(this);
        rollBtn.setOnClickListener(this);
        pitchBtn.setOnClickListener(this);
        yawBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        onOffBtn.setOnClickListener(this);
        levelCalibrationBtn.setOnClickListener(this);
        showHideBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);

        // && binds tighter than ||, so yaw replaces calibration when either ModuleUtils check
        // passes and DRONE_TYPE is 3 or 5; in every other case calibration is shown and yaw is
        // hidden.
        if ((ModuleUtils.isSJ() || ModuleUtils.isBwine()) && SJBaseApplication.DRONE_TYPE == 3
                || (ModuleUtils.isSJ() || ModuleUtils.isBwine()) && SJBaseApplication.DRONE_TYPE == 5) {
            yawBtn.setVisibility(View.VISIBLE);
            calibrationBtn.setVisibility(View.GONE);
        }else {
            yawBtn.setVisibility(View.GONE);
            calibrationBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so replies that arrive while the fragment is stopped
        // are not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        myHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by id. Any id not listed (calibration, roll, pitch, yaw, reset) dismisses the
        // parent, which must be a DialogFragment, and passes the view to
        // BaseControlActivity.callBackClick.
        if (view.getId() == R.id.show_hide_btn) {//点击隐藏按钮
            long nowTime = System.currentTimeMillis();
            // A gap under 700 ms increments the count and a longer gap resets it to 0. The first
            // tap gives 0, so 8 taps, each within 700 ms of the one before, reach 7.
            if (nowTime - clickTime < 700) {
                clickCount++;
            } else {
                clickCount = 0;
            }
            clickTime = nowTime;

            if (clickCount >= 7) {
                clickCount = 0;
                ViewUtils.visible(onOffBtn, levelCalibrationBtn, statusBtn);
                showHideBtn.setVisibility(View.GONE);

                // Right after the reveal, every control is dimmed and disabled; the posted
                // runnable re-enables them 1500 ms later.
                ViewUtils.setEnabledByAlpha(false, calibrationBtn, rollBtn, pitchBtn, resetBtn, onOffBtn, levelCalibrationBtn, statusBtn, yawBtn);
                myHandler.postDelayed(() -> ViewUtils.setEnabledByAlpha(true, calibrationBtn, rollBtn, pitchBtn, resetBtn, onOffBtn, levelCalibrationBtn, statusBtn, yawBtn)
                        , 1500);
            }
        } else if (view.getId() == R.id.on_off_btn) {
            ptzOnOff = !ptzOnOff;//更改状态
            SJBaseApplication.setPTZOnOff(ptzOnOff);
        } else if (view.getId() == R.id.level_calibration_btn) {
            SJBaseApplication.startACCCalibration();
        } else if (view.getId() == R.id.status_btn) {
            // Adds "(reading)" to the current label and disables the button until a 102 reply or
            // the 5 s fallback restores it.
            statusBtn.append("(reading)");
            statusBtn.setEnabled(false);
            SJBaseApplication.getPTZStatus();
            myHandler.postDelayed(getStatusRunnable, 5000);
        } else {
            ((DialogFragment) getParentFragment()).dismiss();
            ((BaseControlActivity) getActivity()).callBackClick(view);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage message) {
        // For type 100, data must be a Boolean; the label shows ON or OFF from the reply, not from
        // ptzOnOff.
        if (message.type == 100) {
            boolean succ = (boolean) message.data;
            onOffBtn.setText(String.format(getString(R.string.云台开关) + "：%s", succ ? "ON" : "OFF"));
        } else if (message.type == 101) {
            // Each type-101 message shows the calibrating label and schedules its own reset 3000
            // ms later.
            levelCalibrationBtn.setText(R.string.水平校正_校准中);
            myHandler.postDelayed(() -> {
                if (levelCalibrationBtn != null) {
                    levelCalibrationBtn.setText(R.string.水平校正);
                }
            }, 3000);

        } else if (message.type == 102) {
            // Cancels the 5 s fallback, re-enables the button and shows the label followed by ":"
            // and the integer status from the reply.
            myHandler.removeCallbacks(getStatusRunnable);
            statusBtn.setEnabled(true);
            int status = (int) message.data;
            statusBtn.setText(R.string.云台状态);
            statusBtn.append(":");
            statusBtn.append(String.valueOf(status));
        }
    }
}
