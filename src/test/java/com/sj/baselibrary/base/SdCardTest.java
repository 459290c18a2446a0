package com.sj.baselibrary.base;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.Color;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.base.BaseApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SdCardTest extends FlightScreenTest {

    @Override
    protected void setUpDrone() {
        drone.tfState = BaseApplication.TF_UNFORMATTED;
    }

    /**
     * J44: a card that needs formatting is shown in red and prompts once; confirming formats it,
     * and the capacity shows after the format.
     */
    @Test
    public void promptFormatsTheCardAndShowsItsCapacity() {
        waitFor(() -> activity.getString(R.string.status_sd_card_needs_formatting).equals(activity.sdStreamTv.getText().toString()));
        assertEquals(Color.RED, activity.sdStreamTv.getCurrentTextColor());
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> "60.00G/60.00G".equals(activity.sdStreamTv.getText().toString()));
    }
}
