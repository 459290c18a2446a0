/*
 * Plays a tutorial video by loading one web address, passed in the launching intent, into a
 * fullscreen WebView with JavaScript on and caching off. A progress callback hides the spinner
 * once loading passes 80 percent. Navigation to any other address is refused. A load error for the
 * starting address swaps the WebView for a tappable error layout that triggers a reload. The
 * isError flag carries that error forward so the next onPageFinished does not undo the error
 * screen.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

public class WebVideoActivity extends BaseActivity {

    /**
     * Callers build the launch intent here so the extra key matches the one onCreate reads.
     */
    public static Intent intent(Context context, String url) {
        Intent intent = new Intent(context, WebVideoActivity.class);
        intent.putExtra("VIDEO_URL", url);
        return intent;
    }


    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.error_layout)
    LinearLayout errorLayout;

    private String url;
    private boolean isSuccess = false;
    private boolean isError = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_web_video);
        ButterKnife.bind(this);

        // Null if the extra is missing; the client callbacks call url.equals, so a null address
        // would throw there.
        url = getIntent().getStringExtra("VIDEO_URL");

        // The load starts before the settings and clients below are applied.
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//支持js代码
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        // Tapping the error screen reloads; if that reload finishes without an error,
        // onPageFinished hides this layout again.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }


    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The test is strictly above 80: at 80 the bar stays visible, and at 81 it is hidden.
            if (newProgress > 80) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    // Only the initial video URL is loaded in the view; any other navigation is blocked.
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true cancels the navigation. Only a request whose full URL string equals
            // the starting address gets default handling, and below API 21 every request is
            // cancelled.
            if (Build.VERSION.SDK_INT >= 21) {
                if (url.equals(request.getUrl().toString())) {
                    return super.shouldOverrideUrlLoading(view, request);
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String requestedUrl) {
            if (url.equals(requestedUrl)) {
                return super.shouldOverrideUrlLoading(view, requestedUrl);
            } else {
                return true;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returning null lets the WebView fetch every resource itself.
            return null;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= 21) {
                // Errors for sub-resources are ignored; only a failure of the starting address
                // replaces the page with the error layout.
                if (url.equals(request.getUrl().toString())) {
                    view.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    isError = true;
                    isSuccess = false;
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (url.equals(failingUrl)) {
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                isError = true;
                isSuccess = false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String finishedUrl) {
            super.onPageFinished(view, finishedUrl);
            LogUtils.i("--onPageFinished--", finishedUrl);

            // After a failed load this branch is skipped once, then the flag is reset so a later
            // successful reload can bring the WebView back.
            if (!isError) {
                isSuccess = true;
                if (ViewUtils.isVisible(errorLayout)) {
                    errorLayout.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }
            }
            isError = false;
        }
    }

}
