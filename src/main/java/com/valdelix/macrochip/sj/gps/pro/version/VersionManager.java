package com.valdelix.macrochip.sj.gps.pro.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.SPUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the app's web server for the current release (GET &lt;server&gt;/version.json) and reports a
 * newer one to the listener on the main thread, once one is set.
 */
public class VersionManager {

    /**
     * SPUtils key of the web server's base address, which also serves the no-fly zone data and the
     * tutorial pages.
     */
    public static final String KEY_SERVER = "update_server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8090";

    private static VersionManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnUpdateListener onUpdateListener;
    /**
     * The newer version found by the last check, and the same until it has reached a listener.
     */
    private VersionBean newVersion, unreported;

    public static synchronized VersionManager getInstance() {
        if (instance == null) instance = new VersionManager();
        return instance;
    }

    public static String getServer() {
        return SPUtils.getInstance(BaseApplication.getInstance()).getString(KEY_SERVER, DEFAULT_SERVER);
    }

    public VersionManager updateVersionData() {
        Context context = BaseApplication.getInstance();
        String address = getServer() + "/version.json";
        new Thread(() -> {
            try {
                int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                VersionBean bean;
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    bean = new Gson().fromJson(reader, VersionBean.class);
                }
                if (bean != null && bean.versionCode > current) {
                    handler.post(() -> {
                        newVersion = unreported = bean;
                        report();
                    });
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }, "version-check").start();
        return this;
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
        report();
    }

    private void report() {
        if (unreported == null || onUpdateListener == null) return;
        VersionBean bean = unreported;
        unreported = null;
        if (bean.force) {
            onUpdateListener.onForce(bean);
        } else {
            onUpdateListener.onNotForce(bean);
        }
    }

    /**
     * Opens the update page of the newer version in the browser.
     */
    public void startWeb(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newVersion.url)));
    }

    public interface OnUpdateListener {
        void onNotForce(VersionBean bean);

        void onForce(VersionBean bean);
    }
}
