package com.sj.baselibrary.base;

import com.sj.baselibrary.R;
import com.sj.baselibrary.thread.SendHyControlThread;
import com.sj.baselibrary.utils.AnalysisUtils;
import com.sj.baselibrary.view.UnLookDialog;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGPlaneHyBean;
import com.valdelix.macrochip.mode.SJHyInfo9BBean;
import com.valdelix.macrochip.mode.SJHyInfo9CBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

/**
 * The base of the HackFly flight screen. It sends with a SendHyControlThread, decodes the HackFly
 * telemetry into its beans and into the base-class position, attitude, distance, height and speed
 * fields before a subclass's data() reads them, and always sends waypoints through sendPointData.
 */
public class BaseHyControlActivity extends BaseControlActivity {

    // Created up front: the subclass reads them before their first frame has come.
    public LGPlaneHyBean lgPlaneHyBean = new LGPlaneHyBean();
    public LGPlaneGpsBean lgPlaneGpsBean = new LGPlaneGpsBean();
    public SJHyInfo9CBean sjHyInfo9CBean = new SJHyInfo9CBean();
    public SJHyInfo9BBean sjHyInfo9BBean = new SJHyInfo9BBean();
    public int lastSportMode;

    @Override
    public void startSendControl() {
        if (sendControlThread == null) {
            sendControlThread = new SendHyControlThread();
            sendControlThread.start();
        }
    }

    /**
     * 3001 is the 0x8B status (attitude in hundredths of a degree; the tilts stay raw, the heading
     * becomes degrees in 0..360), 3002 the 0x8C position (degrees x 1e7; altitude, distance and
     * both speeds in hundredths of metres and m/s), 3003 the 0x9C and 3006 the 0x9B record.
     */
    @Override
    public void data(int flag, byte[] data) {
        switch (flag) {
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_STATS:
                lgPlaneHyBean = LGDataUtils.convertGetPlaneHyInfo(data);
                planeXAngle = lgPlaneHyBean.AttitudeRoll;
                planeYAngle = lgPlaneHyBean.AttitudePitch;
                nowPlaneAngle = (lgPlaneHyBean.AttitudeYaw / 100f % 360 + 360) % 360;
                break;
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_8C_STATS:
                lgPlaneGpsBean = LGDataUtils.convertGetPlaneGpsInfo(data);
                nowPlaneLon = lgPlaneGpsBean.AirplaneLon / 1e7;
                nowPlaneLat = lgPlaneGpsBean.AirplaneLat / 1e7;
                height = lgPlaneGpsBean.Altitude / 100f;
                distance = lgPlaneGpsBean.Distance / 100f;
                horizontalSpeed = lgPlaneGpsBean.Speed / 100f;
                verticalSpeed = lgPlaneGpsBean.Velocity / 100f;
                break;
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_9C_STATS:
                sjHyInfo9CBean = LGDataUtils.convertSjHyInfo9C(data);
                break;
            case AnalysisUtils.NOTIFY_TYPE_UPDATE_9B_STATS:
                sjHyInfo9BBean = LGDataUtils.convertSjHyInfo9B(data);
                break;
        }
        super.data(flag, data);
    }

    /**
     * As the base class's, but the points always go to sendPointData: the HackFly drone takes
     * the 0x68 0x04 waypoint frames, not the SJ frame the base sends for protocols other than
     * LAN_GUANG.
     */
    @Override
    protected void showSendPointDialog() {
        if (!SJBaseApplication.getInstance().isConnected()) {
            showToast(R.string.text_no_connect);
            return;
        }
        if (myMapView.getLngLatList().isEmpty()) {
            showToast(R.string.not_point_toast);
            return;
        }
        final UnLookDialog unLookDialog = new UnLookDialog(getContext());
        unLookDialog.setIcon(R.drawable.ic_unlock_point);
        unLookDialog.setTitle(R.string.point_title);
        unLookDialog.setMessage(R.string.point_message);
        unLookDialog.setSlideText(R.string.point_slide);
        unLookDialog.setOnUnLockListener(() -> {
            unLookDialog.dismiss();
            sendPointData(myMapView.getLngLatList());
        });
        unLookDialog.show();
    }
}
