/*
 * Checks the gimbal and image tabs of the settings dialog on the test flight screen, and the
 * effect each has on the drone or on the renderer singleton. Each step reads whatever the tap
 * before it opened: popups as the application's latest popup window, dialogs through ShadowDialog.
 */
package com.sj.baselibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.RendererManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PTZAndImageTest extends FlightScreenTest {

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Runs 50 ms of looper time after the tap so the popup or dialog it opens is showing before it
     * is looked up.
     */
    private void tapInSettings(int tab, int button) {
        openSettings(tab).findViewById(button).performClick();
        idle(50);
    }

    /** J35: the gimbal tab's roll trim and calibration reach the gimbal; warm-up and calibration replies show. */
    @Test
    public void gimbalTrimAndStatusReplies() {
        // Payload 1 under this code shows a popup. Payload 0 rewrites that same popup's text, so
        // the popup object kept here is the one checked.
        activity.data(4038, new byte[]{1});
        PopupWindow ready = latestPopup();
        assertTrue(ready.isShowing());
        activity.data(4038, new byte[]{0});
        assertEquals(activity.getString(R.string.ptz_ready_message), ((TextView) ready.getContentView()).getText().toString());

        // Both trims start at 128, so one plus tap must give a roll of 130 while pitch stays at
        // 128.
        SJBaseApplication.PTZ_ROLL_TRIM = 128;
        SJBaseApplication.PTZ_PITCH_TRIM = 128;
        tapInSettings(R.id.ptz_btn, R.id.roll_btn);
        latestPopup().getContentView().findViewById(R.id.plus_btn).performClick();
        waitFor(() -> drone.flight.rollTrim == 130 && drone.flight.pitchTrim == 128);

        tapInSettings(R.id.ptz_btn, R.id.calibration_btn);
        // Sliding the warning dialog's bar replaces it with a status dialog, whose message must
        // then reach the calibration-done text.
        Dialog warning = ShadowDialog.getLatestDialog();
        slide(warning.findViewById(R.id.slide_view));
        waitFor(() -> ShadowDialog.getLatestDialog() != warning);
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        waitFor(() -> activity.getString(R.string.ptz_calibration_done).equals(status.getText().toString()));
    }

    /** J36: image adjust reaches the camera module; filter and zoom reach the renderer. */
    @Test
    public void imageAdjustFilterAndZoom() {
        // The camera module first gets 128, 128, 128 after this header; setting the popup's second
        // child to 200 must change only the first of those.
        waitFor(() -> receivedStarting(0xFF, 0x53, 0x54, 0x40, 128, 128, 128));
        tapInSettings(R.id.photo_btn, R.id.adjust_btn);
        ViewGroup adjust = (ViewGroup) latestPopup().getContentView();
        ((SeekBar) adjust.getChildAt(1)).setProgress(200);
        waitFor(() -> receivedStarting(0xFF, 0x53, 0x54, 0x40, 200, 128, 128));

        activity.showFilterDialog();
        ViewGroup filters = (ViewGroup) ((ViewGroup) latestPopup().getContentView()).getChildAt(0);
        // Tapping the second entry must select FilterType index 1 on the renderer.
        filters.getChildAt(1).performClick();
        assertEquals(FilterType.values()[1], RendererManager.getInstance().getFilterType());

        activity.showZoomDialog();
        ((SeekBar) latestPopup().getContentView().findViewById(R.id.seek_bar)).setProgress(250);
        // Progress 250 on the zoom bar must give a scale of 3.5.
        assertEquals(3.5f, RendererManager.getInstance().getZoomScale(), 1e-4f);
    }
}
