/*
 * Records one flight as a FlyInfoBean summary plus per-second FlyDetailInfoBean samples, read
 * directly from the activity's public fields. The intended order is start, then either stop to
 * save or cancel to discard. Calling start again replaces the running timer and drops any unsaved
 * samples.
 */
package com.sj.baselibrary.utils;

import static android.location.LocationManager.GPS_PROVIDER;

import android.location.Location;
import android.text.TextUtils;

import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.dao.FlightDao;
import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ReverseGeocodingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Samples the control activity's flight values once per second on a Timer thread. On stop, it
 * writes the samples and a summary through FlightDao. A tick and start, stop or cancel hold this
 * object's lock, so stopping waits for a tick in progress.
 */
public class FlightRecordUtils {
    /**
     * Replaced on every start; the previous timer is cancelled first, so only one sampling task
     * runs at a time.
     */
    private Timer timer;
    private FlightDao flightDao;
    private FlyInfoBean flyInfoBean;
    /**
     * Shared between the timer thread and callers, and only touched while holding this object's
     * lock.
     */
    private List<FlyDetailInfoBean> detailInfoList = new ArrayList<>();
    /**
     * The wall-clock start time in milliseconds, which stop uses to compute the flight duration.
     */
    private long flyTime;
    private BaseControlActivity activity;

    public FlightRecordUtils(BaseControlActivity activity) {
        this.activity = activity;
        flightDao = new FlightDao(activity.getContext());
    }

    public synchronized void start() {
        flyInfoBean = new FlyInfoBean();
        detailInfoList.clear();
        flyTime = System.currentTimeMillis();
        if (timer != null){
            timer.cancel();
        }
        timer = new Timer();
        // With a delay of 0 and a period of 1000 ms, the first sample is taken immediately and
        // then once a second, so a 30-second flight collects about 31 samples.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (FlightRecordUtils.this) {
                    // A tick that waited out stop or cancel finds no flight and takes no sample.
                    if (flyInfoBean == null) {
                        return;
                    }
                    FlyDetailInfoBean flyDetailInfoBean = new FlyDetailInfoBean(activity.rockerUp, activity.rockerDown, activity.rockerRightRotate, activity.rockerLeftRotate,
                            activity.rockerFont, activity.rockerBack, activity.rockerRight, activity.rockerLeft, activity.height,
                            activity.horizontalSpeed, activity.distance, activity.verticalSpeed, activity.nowPlaneLon, activity.nowPlaneLat, (int) activity.nowPlaneAngle);
                    // Each sample is tied to the summary through the same detail id.
                    flyDetailInfoBean.setDetail_id(flyInfoBean.getDetail_id());
                    // Running maxima: a sample can raise these values but never lower them.
                    if (flyInfoBean.getMaxAltitude() < activity.height) {
                        flyInfoBean.setMaxAltitude(activity.height);
                    }

                    if (flyInfoBean.getMaxDistance() < activity.distance) {
                        flyInfoBean.setMaxDistance(activity.distance);
                    }

                    if (flyInfoBean.getMaxSpeed() < activity.horizontalSpeed) {
                        flyInfoBean.setMaxSpeed(activity.horizontalSpeed);
                    }
                    // The log date is set once, at the first tick, using a fixed pattern formatted
                    // in the device's default locale.
                    if (TextUtils.isEmpty(flyInfoBean.getLogDate())) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        flyInfoBean.setLogDate(formatter.format(new Date()));
                    }

                    // A zero latitude or longitude is treated as having no fix. The address is
                    // looked up only until one is found, so a null lookup result is retried on the
                    // next tick. The lookup runs under the lock, so stop can wait for it to
                    // finish.
                    if (activity.nowPlaneLat != 0 && activity.nowPlaneLon != 0 && TextUtils.isEmpty(flyInfoBean.getAddress())) {
                        Location location = new Location(GPS_PROVIDER);
                        location.setLatitude(activity.nowPlaneLat);
                        location.setLongitude(activity.nowPlaneLon);
                        Country country = ReverseGeocodingUtils.getCountry(activity.getContext(), location);
                        if (country != null) {
                            flyInfoBean.setAddress(country.getName());
                        }
                    }
                    detailInfoList.add(flyDetailInfoBean);
                }
            }
        }, 0, 1000);
    }

    public synchronized void stop() {
        LogUtils.i("保存飞行记录");
        LogRecordUtils.addLog("保存飞行记录");
        if (timer != null) {
            timer.cancel();
        }
        if (flyInfoBean != null) {
            // Whole seconds, truncated: for example, 90,500 ms becomes 90.
            int delta = (int) ((System.currentTimeMillis() - flyTime) / 1000L);
            flyInfoBean.setFlightDuration(delta);
            // The samples are inserted before the summary row.
            for (FlyDetailInfoBean infoBean : detailInfoList) {
                flightDao.insert(infoBean);
            }
            flightDao.insert(flyInfoBean);
        }
        // Clearing the state makes a second stop write nothing, and a tick still waiting for the
        // lock then finds no flight.
        detailInfoList.clear();
        flyInfoBean = null;
    }

    public synchronized void cancel() {
        detailInfoList.clear();
        flyInfoBean = null;
        if (timer != null)
            timer.cancel();
    }
}
