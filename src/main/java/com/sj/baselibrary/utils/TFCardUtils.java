/*
 * Sends TF card status and format commands to the aircraft over UDP. It also polls the status
 * every 5 seconds with one shared static Timer, which startRepeatTfStatus replaces and
 * stopRepeatTfStatus cancels.
 */
package com.sj.baselibrary.utils;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TFCardUtils {

    private static Timer repeatTimer;

    public static void getStatus() {
        LogUtils.i("--获取状态和容量--");
        SJBaseApplication.getInstance().writeUDPCmd(SJBaseApplication.ptzCmd(SJBaseApplication.CMD_TF_STATUS));
    }

    public static void format() {
        SJBaseApplication.getInstance().writeUDPCmd(SJBaseApplication.ptzCmd(SJBaseApplication.CMD_TF_FORMAT));
    }

    public static void startRepeatTfStatus() {
        // A poll still running from an earlier start is ended first.
        stopRepeatTfStatus();
        repeatTimer = new Timer();
        // The first poll runs 5 seconds after the start and then every 5 seconds on the Timer's
        // own thread, not the caller's.
        repeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getStatus();
            }
        }, 5 * 1000, 5 * 1000);
    }

    public static void stopRepeatTfStatus() {
        // When no poll is running, this only clears the field.
        if (null != repeatTimer) {
            repeatTimer.cancel();
        }
        repeatTimer = null;
    }
}
