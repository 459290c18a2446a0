/*
 * Shows and edits the flight limits (novice mode, maximum distance, flight altitude and return
 * altitude) with three seek bars. Each bar's progress is the stored value minus that range's
 * minimum, so every bar starts at zero. onViewCreated binds the views and reads the unit setting,
 * then calls initView, which picks the ranges, sets the bar maxima, builds the height-limit dialog
 * and fills the bars through showData. Only after that does it attach the listeners and register
 * on the default EventBus. Any bar change reveals the save button. Saving shows a progress dialog,
 * sets isPressSave and passes the values to SendSettingParamsUtils, and an event of type 103
 * closes the dialog and hides the button.
 */
package com.sj.baselibrary.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.utils.DroneCodeUtils;
import com.sj.baselibrary.utils.SendSettingParamsUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.TransformationUtils;
import com.sj.baselibrary.view.HeightlimitDialog;
import com.valdelix.baselibrary.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParamsFragment extends Fragment {
    Switch noviceSwitch;
    TextView flightDistanceHintTv;
    SeekBar distanceSb;
    TextView distanceTv;
    SeekBar altitudeSb;
    TextView altitudeTv;
    TextView altitudeHintTv;
    SeekBar returnAltitudeSb;
    TextView returnAltitudeTv;
    TextView returnAltitudeHintTv;
    Button saveParamsBtn;
    private ProgressDialog saveFlyParamPd;
    /**
     * These limits are in metres. Because they are static, the values initView writes are shared
     * by every instance of this fragment.
     */
    private static int ALTITUDE_MAX = 120;
    private static int ALTITUDE_MIN = 10;
    TextView remarkTv;
    private HeightlimitDialog mHeightlimitDialog;
    private boolean isBritishSystemUNIT = false;
    private SettingSPUtils settingSPUtils = SettingSPUtils.getInstance();
    /**
     * Set to true on every save press and never cleared inside this class; being public and
     * static, it can be read from elsewhere.
     */
    public static boolean isPressSave = false;
    private static int DISTANCE_MAX = 1500;
    private static int DISTANCE_MIN = 20;
    private static int RETURN_ALTITUDE_MAX = 120;
    private static int RETURN_ALTITUDE_MIN = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_params, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noviceSwitch = view.findViewById(R.id.novice_switch);
        flightDistanceHintTv = view.findViewById(R.id.flight_distance_hint_tv);
        distanceSb = view.findViewById(R.id.distance_sb);
        distanceTv = view.findViewById(R.id.distance_tv);
        altitudeSb = view.findViewById(R.id.altitude_sb);
        altitudeTv = view.findViewById(R.id.altitude_tv);
        altitudeHintTv = view.findViewById(R.id.altitude_hint_tv);
        returnAltitudeSb = view.findViewById(R.id.return_altitude_sb);
        returnAltitudeTv = view.findViewById(R.id.return_altitude_tv);
        returnAltitudeHintTv = view.findViewById(R.id.return_altitude_hint_tv);
        saveParamsBtn = view.findViewById(R.id.save_params_btn);
        remarkTv = view.findViewById(R.id.remark_tv);
        // The unit is read here for the listeners, and showData reads it again so a unit change is
        // picked up each time the fragment is shown.
        isBritishSystemUNIT = SettingSPUtils.getInstance().getUnit() == SettingSPUtils.UNIT_BRITISH_SYSTEM;
        initView();
        initListener();
        // Registration comes after every view is bound, because onMessage uses saveParamsBtn.
        EventBus.getDefault().register(this);
    }

    /**
     * The dialogs close with the view. Dropping the saving dialog makes the next save build one
     * with the new view's context. Unregister matches the register in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (saveFlyParamPd != null) {
            saveFlyParamPd.dismiss();
        }
        mHeightlimitDialog.dismiss();
        saveFlyParamPd = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloading the stored values on show discards any bar moves that were not saved.
        if (!hidden) {
            showData();
        }
    }

    private void showData() {
        noviceSwitch.setChecked(settingSPUtils.isNovice());
        // Progress is the stored value minus the minimum. For example, a stored distance of 500
        // with DISTANCE_MIN 20 gives progress 480.
        distanceSb.setProgress(settingSPUtils.getDistance() - DISTANCE_MIN);
        altitudeSb.setProgress(settingSPUtils.getFlyAltitude() - ALTITUDE_MIN);
        returnAltitudeSb.setProgress(settingSPUtils.getReturnAltitude() - RETURN_ALTITUDE_MIN);
        distanceSb.setEnabled(!settingSPUtils.isNovice());
        altitudeSb.setEnabled(!settingSPUtils.isNovice());
        returnAltitudeSb.setEnabled(!settingSPUtils.isNovice());
        // Hidden after the bars are set, because once the listeners exist each setProgress that
        // changes a bar runs onProgressChanged, which shows the button.
        saveParamsBtn.setVisibility(View.GONE);
        isBritishSystemUNIT = SettingSPUtils.getInstance().getUnit() == SettingSPUtils.UNIT_BRITISH_SYSTEM;
        if (isBritishSystemUNIT) {
            // The hint arguments are the novice default, the unit, the minimum, the maximum and
            // the unit again. In feet, each metre value is converted and truncated to int, while
            // the limits themselves stay in metres.
            flightDistanceHintTv.setText(String.format(getString(R.string.flight_distance_hint), (int) TransformationUtils.toFeet(30.0F), "ft", (int) TransformationUtils.toFeet(DISTANCE_MIN), (int) TransformationUtils.toFeet(DISTANCE_MAX), "ft"));
            altitudeHintTv.setText(String.format(getString(R.string.flight_altitude_hint), (int) TransformationUtils.toFeet(30.0F), "ft", (int) TransformationUtils.toFeet(ALTITUDE_MIN), (int) TransformationUtils.toFeet(ALTITUDE_MAX), "ft"));
            returnAltitudeHintTv.setText(String.format(getString(R.string.return_altitude_hint), (int) TransformationUtils.toFeet(20.0F), "ft", (int) TransformationUtils.toFeet(RETURN_ALTITUDE_MIN), (int) TransformationUtils.toFeet(RETURN_ALTITUDE_MAX), "ft"));
            // The label shows progress plus the minimum, converted to feet and truncated.
            distanceTv.setText(String.valueOf((int) TransformationUtils.toFeet(distanceSb.getProgress() + DISTANCE_MIN)));
            altitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(altitudeSb.getProgress() + ALTITUDE_MIN)));
            returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(returnAltitudeSb.getProgress() + RETURN_ALTITUDE_MIN)));
        } else {
            flightDistanceHintTv.setText(String.format(getString(R.string.flight_distance_hint), 30, "m", DISTANCE_MIN, DISTANCE_MAX, "m"));
            altitudeHintTv.setText(String.format(getString(R.string.flight_altitude_hint), 30, "m", ALTITUDE_MIN, ALTITUDE_MAX, "m"));
            returnAltitudeHintTv.setText(String.format(getString(R.string.return_altitude_hint), 20, "m", RETURN_ALTITUDE_MIN, RETURN_ALTITUDE_MAX, "m"));
            distanceTv.setText(String.valueOf(distanceSb.getProgress() + DISTANCE_MIN));
            altitudeTv.setText(String.valueOf(altitudeSb.getProgress() + ALTITUDE_MIN));
            returnAltitudeTv.setText(String.valueOf(returnAltitudeSb.getProgress() + RETURN_ALTITUDE_MIN));
        }
    }


    private void initView() {
        // The three listed drone types get 20–1500 m distance and 20–200 m altitude; every other
        // type gets 20–5000 m and 20–500 m.
        if (SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMJ01) ||
                SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMG01) ||
                SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMK01)) {
            DISTANCE_MIN = 20;
            DISTANCE_MAX = 1500;
            ALTITUDE_MIN = 20;
            ALTITUDE_MAX = 200;
        } else {
            DISTANCE_MIN = 20;
            DISTANCE_MAX = 5000;
            ALTITUDE_MIN = 20;
            ALTITUDE_MAX = 500;
        }
        // Return altitude uses 20–120 m for every drone type.
        RETURN_ALTITUDE_MIN = 20;
        RETURN_ALTITUDE_MAX = 120;
        // Bar maximum is the range width, e.g. 1500 - 20 = 1480 steps of 1 m.
        distanceSb.setMax(DISTANCE_MAX - DISTANCE_MIN);
        altitudeSb.setMax(ALTITUDE_MAX - ALTITUDE_MIN);
        returnAltitudeSb.setMax(RETURN_ALTITUDE_MAX - RETURN_ALTITUDE_MIN);
        mHeightlimitDialog = new HeightlimitDialog(getContext());
        // Confirming only closes the dialog and keeps the altitude above 120 m.
        mHeightlimitDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeightlimitDialog.dismiss();
            }
        });
        mHeightlimitDialog.setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeightlimitDialog.dismiss();
                // Cancelling puts the altitude bar back to the stored altitude.
                altitudeSb.setProgress(settingSPUtils.getFlyAltitude() - ALTITUDE_MIN);
            }
        });
        // Runs before initListener, so this first fill neither reveals the save button nor
        // triggers the height-limit dialog.
        showData();
    }

    private void initListener() {
        noviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    distanceSb.setEnabled(false);
                    altitudeSb.setEnabled(false);
                    returnAltitudeSb.setEnabled(false);
                    // Novice values are 30 m distance, 30 m altitude and 20 m return, giving
                    // progress 10, 10 and 0 with the minimum of 20. These changes reach
                    // onProgressChanged and reveal the save button.
                    distanceSb.setProgress(30 - DISTANCE_MIN);
                    altitudeSb.setProgress(30 - ALTITUDE_MIN);
                    returnAltitudeSb.setProgress(20 - RETURN_ALTITUDE_MIN);
                } else {
                    LogUtils.i("---onCheckedChanged--");
                    // Leaving novice mode needs confirmation, and the dialog cannot be cancelled,
                    // so one of the two buttons must be pressed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.quit_beginner_mode_hint));
                    builder.setNegativeButton(getString(R.string.quit_beginner_mode_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Re-checking runs the checked branch again, which locks the bars and
                            // resets them to the novice values.
                            noviceSwitch.setChecked(true);
                        }
                    });
                    builder.setPositiveButton(getString(R.string.quit_beginner_mode_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming only unlocks the bars; they keep their novice values
                            // until moved.
                            distanceSb.setEnabled(true);
                            altitudeSb.setEnabled(true);
                            returnAltitudeSb.setEnabled(true);
                        }
                    });
                    builder.show();
                }
            }
        });
        // A single listener serves all three bars and tells them apart by view id.
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int id = seekBar.getId();
                if (id == R.id.distance_sb) {
                    if (isBritishSystemUNIT) {
                        distanceTv.setText(String.valueOf((int) TransformationUtils.toFeet(progress + DISTANCE_MIN)));
                    } else {
                        distanceTv.setText(String.valueOf(progress + DISTANCE_MIN));
                    }
                } else if (id == R.id.altitude_sb) {
                    // Above 120 m the warning dialog opens, and the isShowing check keeps it from
                    // reopening on every step of the same drag.
                    if ((progress + ALTITUDE_MIN) > 120 && !mHeightlimitDialog.isShowing()) {
                        mHeightlimitDialog.show();
                    }
                    if (isBritishSystemUNIT) {
                        altitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(progress + ALTITUDE_MIN)));
                    } else {
                        altitudeTv.setText(String.valueOf(progress + ALTITUDE_MIN));
                    }
                } else if (id == R.id.return_altitude_sb) {
                    if (isBritishSystemUNIT) {
                        // Return altitude is capped at the altitude bar's progress; with both
                        // minimums at 20, equal progress means equal metres. The capping
                        // setProgress re-enters this method with the lower value. For example,
                        // altitude 50 m (progress 30) and a return drag to progress 40 give
                        // progress 30 and a label of 50.
                        if (progress > altitudeSb.getProgress()) {
                            returnAltitudeSb.setProgress(altitudeSb.getProgress());
                            returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(altitudeSb.getProgress() + RETURN_ALTITUDE_MIN)));
                        } else {
                            returnAltitudeTv.setText(String.valueOf((int) TransformationUtils.toFeet(progress + RETURN_ALTITUDE_MIN)));
                        }
                    } else {
                        if (progress > altitudeSb.getProgress()) {
                            returnAltitudeSb.setProgress(altitudeSb.getProgress());
                            returnAltitudeTv.setText(String.valueOf(altitudeSb.getProgress() + RETURN_ALTITUDE_MIN));
                        } else {
                            returnAltitudeTv.setText(String.valueOf(progress + RETURN_ALTITUDE_MIN));
                        }
                    }
                }
                // Runs for user and programmatic changes alike, so any change reveals the button.
                saveParamsBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int id = seekBar.getId();
                // Dragging the altitude bar below the return altitude is not checked in
                // onProgressChanged, so the cap is applied again when a drag ends. For example,
                // with the return at 60 m and altitude released at 40 m, the return drops to 40 m.
                if (id == R.id.altitude_sb || id == R.id.return_altitude_sb) {
                    if (returnAltitudeSb.getProgress() > altitudeSb.getProgress()) {
                        returnAltitudeSb.setProgress(altitudeSb.getProgress());
                    }
                }

            }
        };
        distanceSb.setOnSeekBarChangeListener(onSeekBarChangeListener);
        altitudeSb.setOnSeekBarChangeListener(onSeekBarChangeListener);
        returnAltitudeSb.setOnSeekBarChangeListener(onSeekBarChangeListener);
        saveParamsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the first save and reused until onDestroyView drops it.
                if (saveFlyParamPd == null) {
                    saveFlyParamPd = new ProgressDialog(getContext());
                    saveFlyParamPd.setCanceledOnTouchOutside(true);
                    saveFlyParamPd.setMessage(getString(R.string.saving));
                }
                if (!saveFlyParamPd.isShowing()) {
                    saveFlyParamPd.show();
                }
                isPressSave = true;
                // Values are sent in metres as progress plus minimum, whatever unit is displayed.
                SendSettingParamsUtils.getInstance().sendSetting(noviceSwitch.isChecked(), getDistance(), getFlyAltitude(), getReturnAltitude());
            }
        });
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage msg) {
        // Only type 103 is handled; every other event type is ignored here.
        if (msg.type == 103) {
            if (saveFlyParamPd != null) {
                saveFlyParamPd.dismiss();
            }
            saveParamsBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the bar back to metres, the inverse of the offset applied in showData.
     */
    private int getDistance() {
        return distanceSb.getProgress() + DISTANCE_MIN;
    }

    private int getFlyAltitude() {
        return altitudeSb.getProgress() + ALTITUDE_MIN;
    }

    private int getReturnAltitude() {
        return returnAltitudeSb.getProgress() + RETURN_ALTITUDE_MIN;
    }



}
