package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.SPUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.model.VideoUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The tutorial videos: J11 and J12.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    @Before
    public void pointTheLinkHere() {
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).putString(BaseApplication.KEY_TARGET_HOST, "127.0.0.1");
    }

    @After
    public void endTheLink() {
        RuntimeEnvironment.getApplication().onTerminate();
    }

    @Test
    public void j11_eachTutorialOpensTheWebVideoPageOnItsUrl() {
        TeachVideoActivity list = Robolectric.buildActivity(TeachVideoActivity.class).setup().get();
        // Entries and URLs are matched by index, so both arrays must stay in the same order.
        int[] items = {R.id.text1_tv, R.id.text2_tv, R.id.text3_tv, R.id.text4_tv, R.id.text5_tv, R.id.text6_tv};
        List<String> urls = Arrays.asList(VideoUrls.getUnboxing(), VideoUrls.getRemoteControl(), VideoUrls.getFirstFlight(),
                VideoUrls.getAerialPhotography(), VideoUrls.getMultimediaEditing(), VideoUrls.getFindingAircraft());
        for (int i = 0; i < items.length; i++) {
            list.findViewById(items[i]).performClick();
            // Drains any work the click posted, so the start request is on record before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            // Reading the next started activity removes it, so each pass of the loop sees only the
            // intent from its own click.
            Intent intent = shadowOf(list).getNextStartedActivity();
            assertEquals(WebVideoActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls.get(i), intent.getStringExtra("VIDEO_URL"));
        }
        // Without six distinct URLs, the per-entry check could pass even if two entries opened the
        // same video.
        assertEquals(6, urls.stream().distinct().count());
    }

    @Test
    public void j12_theWebVideoPageLoadsBlocksShowsProgressAndReloadsAfterAnError() {
        String url = VideoUrls.getFirstFlight();
        // The page is built from the intent made by its own factory method, so the URL travels as
        // that method puts it.
        WebVideoActivity page = Robolectric.buildActivity(WebVideoActivity.class,
                WebVideoActivity.intent(RuntimeEnvironment.getApplication(), url)).setup().get();
        WebView webView = page.webView;
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Any other URL is taken over by the client (true) and never loads in the view, while the
        // page's own URL is left to load (false).
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:8090/elsewhere.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, url));
        // Progress 40 must show the bar and 90 must hide it, so the cutoff lies between those two
        // values.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 90);
        assertEquals(View.GONE, page.progressBar.getVisibility());

        // The older four-argument error callback is called directly. It must hide the web view and
        // show the error layout.
        client.onReceivedError(webView, -2, "no network", url);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, page.errorLayout.getVisibility());
        page.errorLayout.performClick();
        // Tapping the error layout must ask the web view to reload exactly once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // The failed load finishes too; the reloaded one then brings the page back.
        client.onPageFinished(webView, url);
        // Only after this second finish must the error layout be gone and the web view visible
        // again.
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, page.errorLayout.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
