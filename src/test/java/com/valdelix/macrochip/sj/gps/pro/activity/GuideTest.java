/*
 * Checks two screens under Robolectric: the guide, which plays the connected prompt and forwards
 * to the flight screen that fits the current protocol, and the quick-start manual, which pages
 * forward and wraps back to its first page. Each test first points the link at 127.0.0.1.
 * Afterwards the static protocol and firmware version fields are reset and the application is
 * terminated, so nothing one test changed carries into the next.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Looper;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.SoundPoolUtils;
import com.sj.baselibrary.view.VerticalViewPager;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.SPUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The guide and the quick-start manual: J09 and J10.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Before
    public void pointTheLinkHere() {
        // Stored before any screen is built, so whatever link the application opens targets the
        // local host.
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).putString(BaseApplication.KEY_TARGET_HOST, "127.0.0.1");
    }

    @After
    public void tearDown() {
        // j09 switches the shared static protocol to HACK_FLY, and it would otherwise stay that
        // way for later tests.
        SJBaseApplication.protocol = ProtocolEnum.SJ;
        PlayInfo.firmwareVer = null;
        RuntimeEnvironment.getApplication().onTerminate();
    }

    /**
     * Runs the looper first so work posted by a click has started its activity. If nothing was
     * started, this throws a NullPointerException, which fails the test.
     */
    private static String next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void j09_theGuidePromptsAndOpensTheControlScreenOfTheProtocol() {
        // With audio on, the guide has a reason to play the connected prompt checked below.
        SettingSPUtils.getInstance().setOpenAudio(true);
        PlayInfo.firmwareVer = "V1.0.0";
        // This drone type is the value that the log line checked at the end must contain.
        SJBaseApplication.lgDroneType = "JYLGMK01";
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Robolectric never finishes loading sound resources on its own, so the load is reported
        // by hand on the pool read from SoundPoolUtils' private static field.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundPoolUtils.class, "soundPool"));
        pool.notifyResourceLoaded(R.raw.voice_device_connected, true);
        assertTrue(pool.wasResourcePlayed(R.raw.voice_device_connected));
        assertEquals(1, guide.viewPager.getAdapter().getCount());
        guide.btnNext.performClick();
        assertEquals(ControlLgActivity.class.getName(), next(guide));
        assertTrue(guide.isFinishing());
        assertTrue(LogRecordUtils.getLogs().toString().contains("客户码:JYLGMK01"));

        // The same guide, built after the protocol changes, must now lead to the HY control
        // screen, which shows the target depends on the protocol.
        SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
        GuideActivity hy = Robolectric.buildActivity(GuideActivity.class).setup().get();
        hy.btnNext.performClick();
        assertEquals(ControlHyActivity.class.getName(), next(hy));
    }

    @Test
    public void j10_theManualPagesOnAndBackToTheFirstPage() {
        // Under this drone type the manual is expected to have 24 pages.
        SJBaseApplication.DRONE_TYPE = 3;
        QuickStartActivity manual = Robolectric.buildActivity(QuickStartActivity.class).setup().get();
        VerticalViewPager pager = manual.findViewById(R.id.image_vp);
        CustomButton scroll = manual.findViewById(R.id.scroll_btn);
        assertEquals(24, pager.getAdapter().getCount());
        scroll.performClick();
        assertEquals(1, pager.getCurrentItem());
        // Jumping to the last page (index 23 of 24) sets the button's tag to 1. The next press
        // then goes back to page 0 and sets the tag to 0 instead of moving forward.
        pager.setCurrentItem(23);
        assertEquals(1, scroll.getTag());
        scroll.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, scroll.getTag());
        manual.findViewById(R.id.back_btn).performClick();
        assertTrue(manual.isFinishing());
    }
}
