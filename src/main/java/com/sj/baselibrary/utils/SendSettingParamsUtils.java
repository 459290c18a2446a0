/*
 * Sends the flight limit distance, limit altitude and return altitude to the aircraft over TCP.
 * Once sendSuccess() is called, it stores them per drone type through SettingSPUtils. requestSet
 * reloads the stored values and hands them to sendSetting, which records them as pending fields
 * and starts SendSetThread only when no thread is running. The thread rebuilds and writes a
 * 20-byte frame from the pending fields every 2 seconds, at most 5 times, and stops early once the
 * sendSuccess flag is true. sendSuccess only takes effect while that thread exists; it saves the
 * pending values, resizes the map circle and posts event 103.
 */
package com.sj.baselibrary.utils;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.view.CustomMapView;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.mode.LGSettingNewBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * <Pre>
 * Description:
 * 发送限距、限高、返航高度等设置参数，收到成功回复后保存。
 * </p>
 */
public class SendSettingParamsUtils {

    private static SendSettingParamsUtils instance;

    private SettingSPUtils settingSPUtils = SettingSPUtils.getInstance();
    private SendSetThread sendSetThread;
    /**
     * Reset to false by each sendSetting and set true by sendSuccess(); the send thread checks it
     * before every attempt.
     */
    private boolean sendSuccess;
    /**
     * Pending values that the thread reads anew on each attempt, so a sendSetting call during a
     * running send changes what later attempts carry.
     */
    private boolean isNovice;
    private int distance;
    private int altitude;
    private int returnAltitude;
    /**
     * Distance last loaded in requestSet or confirmed in sendSuccess; an unconfirmed sendSetting
     * leaves it unchanged.
     */
    private int settingDistance;

    private final boolean chinese = AppUtils.isChinese();

    public void requestSet(){
        boolean isNovice =  settingSPUtils.isNovice();
        int distance = settingSPUtils.getDistance();
        int altitude = settingSPUtils.getFlyAltitude();
        int returnAltitude = settingSPUtils.getReturnAltitude();
        settingDistance = distance;
        // The map circle radius is capped at 300: a distance of 500 gives 300, the default 30
        // gives 30.
        CustomMapView.CIRCLE_RADIUS = Math.min(distance, 300);
        String log = String.format(Locale.ENGLISH, "",
                SJBaseApplication.lgDroneType, distance, altitude, returnAltitude);
        LogRecordUtils.addLog(log);
        LogUtils.d(log);
        sendSetting(isNovice, distance, altitude, returnAltitude);
    }

    public boolean isSendSuccess() {
        return sendSuccess;
    }

    public void sendSetting(boolean isNovice, int distance, int altitude, int returnAltitude) {
        sendSuccess = false;
        this.isNovice = isNovice;
        this.distance = distance;
        this.altitude = altitude;
        this.returnAltitude = returnAltitude;

        // A running thread is reused with its attempt count unchanged, so new values only get the
        // attempts it has left.
        if (sendSetThread == null) {
            sendSetThread = new SendSetThread();
            sendSetThread.start();
        }
    }

    public void sendSuccess() {

        // Once the thread has ended, including when its 5 attempts ran out, the call returns
        // without saving anything.
        if (sendSetThread == null) return;
        sendSuccess = true;
        settingDistance = distance;

        // Writes go to keys prefixed with the current drone type, so the next requestSet for that
        // type reads these values back.
        settingSPUtils.setNovice(isNovice);
        settingSPUtils.setDistance(distance);
        settingSPUtils.setFlyAltitude(altitude);
        settingSPUtils.setReturnAltitude(returnAltitude);

        String log = String.format(Locale.ENGLISH, "",
                SJBaseApplication.lgDroneType, distance, altitude, returnAltitude);
        LogRecordUtils.addLog(log);
        LogUtils.d(log);

        CustomMapView.CIRCLE_RADIUS = Math.min(distance, 300);
        // Notifies EventBus subscribers with event code 103 after the values are stored.
        EventBus.getDefault().post(new EventMessage(103));
    }

    public int getSettingDistance() {
        return settingDistance;
    }

    public static SendSettingParamsUtils getInstance() {
        if (instance == null) {
            instance = new SendSettingParamsUtils();
        }

        return instance;
    }

    private class SendSetThread extends Thread {

        @Override
        public void run() {

            int i = 0;

            // 最多发送 5 次，直到收到成功回复
            while (i++ < 5 && !sendSuccess) {

                // Frame layout: 3 fixed header bytes, the settings payload from index 3, and the
                // checksum in the last byte, index 19.
                byte[] cmd = new byte[20];

                cmd[0] = (byte) 0x68;
                cmd[1] = (byte) 0x0A;
                cmd[2] = (byte) 0x10;

                // Only the three limits carry values; every other field is zero. The casts to
                // short keep 16 bits, so 40000 would be sent as -25536.
                LGSettingNewBean lgSettingNewBean = new LGSettingNewBean();
                lgSettingNewBean.Camera1 = 0x0;
                lgSettingNewBean.Camera2 = 0x0;
                lgSettingNewBean.Camera3 = 0x0;
                lgSettingNewBean.Camera4 = 0x0;
                lgSettingNewBean.Camera5 = 0x0;
                lgSettingNewBean.Camera6 = 0x0;
                lgSettingNewBean.Camera7 = 0x0;
                lgSettingNewBean.Camera8 = 0x0;
                lgSettingNewBean.Weight = 0x0;
                lgSettingNewBean.TransDist = 0x0;
                lgSettingNewBean.Resolution = 0x0;
                lgSettingNewBean.MagDec = 0x0;
                lgSettingNewBean.Limhigh = (short) altitude;
                lgSettingNewBean.Limdistance = (short) distance;
                lgSettingNewBean.GoHomehigh = (short) returnAltitude;

                String log = String.format(Locale.ENGLISH, "",
                        SJBaseApplication.lgDroneType, isNovice, distance, altitude, returnAltitude);
                LogRecordUtils.addLog(log);
                LogUtils.d(log);

                byte[] convertNewSetInfoByte = LGDataUtils.convertNewSetInfo(lgSettingNewBean);
                // The payload must be at most 16 bytes to leave index 19 for the checksum; a 17th
                // byte would be overwritten by it and a longer payload makes arraycopy throw.
                System.arraycopy(convertNewSetInfoByte, 0, cmd, 3, convertNewSetInfoByte.length);

                // 校验位：第 1 到倒数第 2 字节异或
                int length = cmd.length;
                // Byte 0 is left out of the XOR; the header alone contributes 0x0A ^ 0x10 = 0x1A
                // before the payload bytes are folded in. Sign extension of negative bytes into
                // the int is dropped by the cast to byte below.
                int sum = cmd[1];
                for (int j = 2; j < length - 1; j++) {
                    sum ^= cmd[j];
                }

                cmd[length - 1] = (byte) sum;
                SJBaseApplication.getInstance().writeTCPCmd(cmd);

                // An interrupt is only logged; the loop still goes on to the next attempt.
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    LogUtils.e(e);
                }
            }

            // Clearing the reference lets the next sendSetting start a fresh thread and makes
            // later sendSuccess calls return early.
            sendSetThread = null;
        }
    }
}
