/*
 * Shows and edits the "more" settings page: display switches, speed unit, TF resolution, overlay
 * icons and version rows. onViewCreated binds the views and restores their state from
 * SettingSPUtils and the static overlay flags, then attaches listeners in initListener, so
 * restoring writes nothing back. Switch and unit changes are written straight to SettingSPUtils. A
 * resolution tap stops the stream, sends the new value and shows a saving dialog until an EventBus
 * message of type 104 or a 15-second timeout restarts the stream. EventBus registration is tied to
 * the view, from onViewCreated to onDestroyView.
 */
package com.sj.baselibrary.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.utils.HackFlyUpgradeUtils;
import com.sj.baselibrary.utils.SendSettingParamsUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.valdelix.baselibrary.connect.GetStreamManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreFragment extends Fragment {

    /**
     * Singleton taken in onViewCreated and used by every listener, so it is set before
     * initListener attaches any of them.
     */
    private SettingSPUtils settingSPUtils;

    Switch flyLineSwitch;
    Switch textHintSwitch;
    Switch audioSwitch;
    RadioButton mphRb;
    RadioButton msRb;
    RadioButton kmhRb;
    RadioGroup unitRg;
    TextView uavIdTv;
    TextView uavVersionTv;
    TextView rcVersionTv;
    TextView wifiVersionTv;
    TextView appVersionTv;
    Button upgradeBtn;
    Button btnReset;
    /**
     * Static so the toggled overlay states outlive this fragment; onViewCreated reads all three to
     * pick the pressed or normal icon when the view is rebuilt.
     */
    public static boolean isCross;
    public static boolean isWell;
    public static boolean isPlusSign;

    private RelativeLayout sdResolutionLayout;
    private TextView sd27kBtn, sd4kBtn;

    ImageView btnCross, btnWell, btnPlusSign;

    private RelativeLayout guideLayout;//引导页

    /**
     * Non-null only while a resolution change is waiting; the timeout runnable dismisses it and
     * clears the field.
     */
    private ProgressDialog setTFResolutionDialog;
    /**
     * Built on the thread that creates the fragment, so the timeout runnable runs there; onMessage
     * reuses it to cancel and rerun the same runnable.
     */
    private final Handler handler = new Handler();
    /**
     * 15 * 1000 = 15000 ms to wait for a resolution reply before restarting the stream anyway.
     */
    private static final int SET_RESOLUTION_TIMEOUT = 15 * 1000;
    /**
     * Shared end step of a resolution change: hides the saving dialog if it is still up and
     * restarts the stream that the click handler stopped. It runs after SET_RESOLUTION_TIMEOUT or
     * at once from onMessage, whichever comes first.
     */
    private final Runnable setTFResolutionTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != setTFResolutionDialog && setTFResolutionDialog.isShowing()) {
                setTFResolutionDialog.dismiss();
                setTFResolutionDialog = null;
            }

            GetStreamManager.getInstance().start();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        flyLineSwitch = view.findViewById(R.id.fly_line_switch);
        textHintSwitch = view.findViewById(R.id.text_hint_switch);
        audioSwitch = view.findViewById(R.id.audio_switch);
        mphRb = view.findViewById(R.id.mph_rb);
        msRb = view.findViewById(R.id.ms_rb);
        kmhRb = view.findViewById(R.id.kmh_rb);
        unitRg = view.findViewById(R.id.unit_rg);
        uavIdTv = view.findViewById(R.id.uav_id_tv);
        uavVersionTv = view.findViewById(R.id.uav_version_tv);
        rcVersionTv = view.findViewById(R.id.rc_version_tv);
        wifiVersionTv = view.findViewById(R.id.wifi_version_tv);
        appVersionTv = view.findViewById(R.id.app_version_tv);
        upgradeBtn = view.findViewById(R.id.upgrade_btn);
        btnReset = view.findViewById(R.id.btn_reset);
        sdResolutionLayout = view.findViewById(R.id.sd_resolution_layout);
        sd27kBtn = view.findViewById(R.id.sd_27k_btn);
        sd4kBtn = view.findViewById(R.id.sd_4k_btn);

        btnCross = view.findViewById(R.id.btn_cross);
        btnWell = view.findViewById(R.id.btn_well);
        btnPlusSign = view.findViewById(R.id.btn_plus_sign);
        guideLayout = view.findViewById(R.id.layout_guide);

        // The setChecked calls below run before initListener, so restoring saved state fires no
        // listener and rewrites no preference.
        settingSPUtils = SettingSPUtils.getInstance();
        flyLineSwitch.setChecked(settingSPUtils.isShowFlyLine());
        textHintSwitch.setChecked(settingSPUtils.isShowTextHint());
        audioSwitch.setChecked(settingSPUtils.isOpenAudio());
        // unit codes: 5 = mph, 10 = m/s, 15 = km/h
        switch (settingSPUtils.getUnit()) {
            case SettingSPUtils.UNIT_METRIC_SYSTEM_MS:
                msRb.setChecked(true);
                break;
            case SettingSPUtils.UNIT_BRITISH_SYSTEM:
                mphRb.setChecked(true);
                break;
            case SettingSPUtils.UNIT_METRIC_SYSTEM_KMH:
                kmhRb.setChecked(true);
                break;
        }
        showVersionInfo();
        setResolutionState(settingSPUtils.getTFResolution());
        btnCross.setBackgroundResource(isCross ? R.drawable.ic_cross_press : R.drawable.ic_cross);
        btnWell.setBackgroundResource(isWell ? R.drawable.ic_well_press : R.drawable.ic_well);
        btnPlusSign.setBackgroundResource(isPlusSign ? R.drawable.ic_plus_sign_press : R.drawable.ic_plus_sign);
        initListener();
        // Paired with the unregister in onDestroyView so onMessage only reaches views that exist.
        EventBus.getDefault().register(this);
    }

    /**
     * A saving dialog closes with the view; the pending timeout still restarts the stream.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != setTFResolutionDialog && setTFResolutionDialog.isShowing()) {
            setTFResolutionDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called once from onViewCreated after state is restored; each switch listener writes the new
     * checked state to SettingSPUtils on every change.
     */
    private void initListener() {
        flyLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingSPUtils.setShowFlyLine(isChecked);
            }
        });

        textHintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingSPUtils.setShowTextHint(isChecked);
            }
        });

        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingSPUtils.setOpenAudio(isChecked);
            }
        });

        // Fires only when the checked id changes; an id other than the three radio buttons is
        // ignored.
        unitRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.mph_rb) {
                    settingSPUtils.setUnit(SettingSPUtils.UNIT_BRITISH_SYSTEM);
                } else if (checkedId == R.id.ms_rb) {
                    settingSPUtils.setUnit(SettingSPUtils.UNIT_METRIC_SYSTEM_MS);
                } else if (checkedId == R.id.kmh_rb) {
                    settingSPUtils.setUnit(SettingSPUtils.UNIT_METRIC_SYSTEM_KMH);
                }
            }
        });

        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Upgrading needs a live connection; without one only a toast is shown.
                if (!SJBaseApplication.getInstance().isConnected()) {
                    Toast.makeText(getContext(), R.string.text_no_connect, Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog
                        .Builder(getContext())
                        .setTitle(R.string.text_notice)
                        .setMessage(R.string.text_update_power)
                        .setPositiveButton(R.string.text_start_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The upgrade starts only when the bundled FIRMWARE_VERSION
                                // compares greater than the drone's hyDroneVersion; an equal or
                                // higher drone version shows text_low_hint instead. init must run
                                // before startRequest.
                                if (HackFlyUpgradeUtils.FIRMWARE_VERSION.compareTo(SJBaseApplication.hyDroneVersion) > 0) {
                                    //开始升级
                                    HackFlyUpgradeUtils.getInstance().init(getContext());
                                    HackFlyUpgradeUtils.getInstance().startRequest();
                                } else {
                                    Toast.makeText(getContext(), R.string.text_low_hint, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(R.string.text_cancel_update, null)
                        .show();
            }
        });

        sd27kBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the resolution SettingSPUtils already holds does nothing. Otherwise the
                // stream is stopped before the value is sent, and the dialog cannot be cancelled,
                // so the user waits for a 104 reply or the 15 s timeout.
                if (SettingSPUtils.getInstance().getTFResolution() != SettingSPUtils.TF_RESOLUTION_27K) {
                    GetStreamManager.getInstance().stop();
                    SJBaseApplication.setTFResolution(SettingSPUtils.TF_RESOLUTION_27K);
                    //正在保存的弹窗
                    setTFResolutionDialog = new ProgressDialog(getContext());
                    setTFResolutionDialog.setCancelable(false);
                    setTFResolutionDialog.setMessage(getString(R.string.saving));
                    setTFResolutionDialog.show();
                    handler.postDelayed(setTFResolutionTimeoutRunnable, SET_RESOLUTION_TIMEOUT);
                }
            }
        });

        sd4kBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the 2.7K button; only the value checked and sent differs.
                if (SettingSPUtils.getInstance().getTFResolution() != SettingSPUtils.TF_RESOLUTION_4K) {
                    GetStreamManager.getInstance().stop();
                    SJBaseApplication.setTFResolution(SettingSPUtils.TF_RESOLUTION_4K);
                    //正在保存的弹窗
                    setTFResolutionDialog = new ProgressDialog(getContext());
                    setTFResolutionDialog.setCancelable(false);
                    setTFResolutionDialog.setMessage(getString(R.string.saving));
                    setTFResolutionDialog.show();
                    handler.postDelayed(setTFResolutionTimeoutRunnable, SET_RESOLUTION_TIMEOUT);
                }
            }
        });

        // Each tap flips the static flag, swaps the icon and posts EventMessage type 600 for other
        // subscribers.
        btnCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCross = !isCross;
                btnCross.setBackgroundResource(isCross ? R.drawable.ic_cross_press : R.drawable.ic_cross);
                EventBus.getDefault().post(new EventMessage(600));
            }
        });

        // Same toggle pattern, using isWell and type 601.
        btnWell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWell = !isWell;
                btnWell.setBackgroundResource(isWell ? R.drawable.ic_well_press : R.drawable.ic_well);
                EventBus.getDefault().post(new EventMessage(601));
            }
        });

        // Same toggle pattern, using isPlusSign and type 602.
        btnPlusSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlusSign = !isPlusSign;
                btnPlusSign.setBackgroundResource(isPlusSign ? R.drawable.ic_plus_sign_press : R.drawable.ic_plus_sign);
                EventBus.getDefault().post(new EventMessage(602));
            }
        });

        // Reset relies on the listeners from initListener: each setChecked that changes a control
        // fires its listener, which persists m/s and all three switches on; controls already at
        // these values write nothing. It then sets ParamsFragment.isPressSave before sending
        // parameters through SendSettingParamsUtils.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msRb.setChecked(true);
                flyLineSwitch.setChecked(true);
                textHintSwitch.setChecked(true);
                audioSwitch.setChecked(true);
                ParamsFragment.isPressSave = true;
                SendSettingParamsUtils.getInstance().sendSetting(true, 30, 30, 30);
            }
        });

    }

    /**
     * Called only from onViewCreated, so the rows reflect the static values at that moment. A row
     * whose value is empty is hidden until the view is rebuilt.
     */
    private void showVersionInfo() {
        // The ID row is hidden only when both IDs are empty; when both are set, sjDroneID is
        // shown.
        if (ObjectUtils.isEmpty(SJBaseApplication.sjDroneID) && ObjectUtils.isEmpty(SJBaseApplication.hyDroneID)) {
            uavIdTv.setVisibility(View.GONE);
        } else {
            uavIdTv.setVisibility(View.VISIBLE);
            uavIdTv.setText("UAV ID:    ");
            if (!ObjectUtils.isEmpty(SJBaseApplication.sjDroneID)) {
                uavIdTv.append(SJBaseApplication.sjDroneID);
            } else {
                uavIdTv.append(SJBaseApplication.hyDroneID);
            }
        }

        if (!ObjectUtils.isEmpty(SJBaseApplication.lgDroneVersion)) {
            uavVersionTv.setVisibility(View.VISIBLE);
            uavVersionTv.setText("UAV Version:    ");
            uavVersionTv.append(SJBaseApplication.lgDroneVersion);
        } else {
            uavVersionTv.setVisibility(View.GONE);
        }

        if (!ObjectUtils.isEmpty(SJBaseApplication.hyRcVersion)) {
            rcVersionTv.setVisibility(View.VISIBLE);
            rcVersionTv.setText("RC Version:    ");
            rcVersionTv.append(SJBaseApplication.hyRcVersion);
        } else {
            rcVersionTv.setVisibility(View.GONE);
        }

        if (!ObjectUtils.isEmpty(PlayInfo.firmwareVer)) {
            wifiVersionTv.setVisibility(View.VISIBLE);
            wifiVersionTv.setText("WIFI Version:    ");
            wifiVersionTv.append(PlayInfo.firmwareVer);
        } else {
            wifiVersionTv.setVisibility(View.GONE);
        }

        // The app row is always shown; when ptzVersion is non-empty the text becomes
        // versionName_ptzVersion.
        appVersionTv.setText("APP Version:    ");
        appVersionTv.append(AppUtils.getVersionName());
        if(!TextUtils.isEmpty(SJBaseApplication.ptzVersion)) {
            appVersionTv.append("_" + SJBaseApplication.ptzVersion);
        }
    }

    /**
     * Highlights the button matching state and clears the other; a value matching neither leaves
     * both unselected.
     */
    private void setResolutionState(int state) {
        sd27kBtn.setBackgroundResource(state == SettingSPUtils.TF_RESOLUTION_27K ? R.drawable.selected_bg : R.drawable.unselect_bg);
        sd4kBtn.setBackgroundResource(state == SettingSPUtils.TF_RESOLUTION_4K ? R.drawable.selected_bg : R.drawable.unselect_bg);
    }

    /**
     * Delivered on the main thread, so it may touch views. For type 104, data must be an Integer,
     * because the cast below unboxes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventMessage msg) {
        if (msg.type == 104) {
            if (null != handler) {
                // Dropping the pending timeout and posting the runnable at once dismisses the
                // dialog and restarts the stream now, exactly once for this change.
                handler.removeCallbacks(setTFResolutionTimeoutRunnable);
                handler.post(setTFResolutionTimeoutRunnable);
            }

            int resolution = (int) msg.data;
            // The buttons show the resolution carried in the reply, not the one that was
            // requested.
            setResolutionState(resolution);
        }
    }

}
