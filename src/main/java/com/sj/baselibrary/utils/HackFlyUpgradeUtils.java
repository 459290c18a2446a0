/*
 * Pushes a firmware image from the app's assets to a device over the TCP command channel, with
 * each step driven by the device's replies. Once init has loaded the image, startRequest resends a
 * 34-byte upgrade request every 100 ms. onResult handles two reply types. A page request makes
 * sendFirmware resend that 64-byte page in a 72-byte frame every 100 ms; a status reply stops the
 * request timer and either starts the transfer at page 0 or ends it with a dialog or toast. One
 * timeoutRunnable, pushed 5 seconds ahead on each send, cancels both timers and closes the dialogs
 * if the device goes quiet. Both public entry points do nothing until init has read the image.
 */
package com.sj.baselibrary.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class HackFlyUpgradeUtils {
    public static final int CALLBACK_TIMEOUT = 0x0001;
    public static final String FIRMWARE_VERSION;
    public static final String FIRMWARE_NAME;
    private static final int PAGE_SIZE_MAX = 64;
    public static final byte[] FIRMWARE_CHECK;
    private byte[] firmwareBytes;
    public static String FILE_NAME;

    static {
        // The file is chosen when the class is first initialized, so DRONE_TYPE must already be
        // set by then; later changes to it do not change the firmware picked.
        if (SJBaseApplication.DRONE_TYPE == 3) { //F7003R
            FILE_NAME = "HF-SH-F7003R-171.022.0519-0xB901.app";
        } else if (SJBaseApplication.DRONE_TYPE == 5) { //F7004R
            FILE_NAME = "HF-SH-F7004R-170.022.0512-0xBE6A.app";
        } else if (SJBaseApplication.DRONE_TYPE == 7) { //F5002R
            FILE_NAME = "HF-SH-F5002R-244.022.0610-0xFE8E.app";
        } else if (SJBaseApplication.DRONE_TYPE == 9) { //F2202R
            FILE_NAME = "HF-SH-F2202R-173.022.0517-0x8E67.app";
        } else { //F1102R
            FILE_NAME = "HF-SH-F1102R-170.022.0512-0x754D.app";
        }
        //与CMD_HF_DOWNLOAD_REQUEST中填入的固件名一致
        FIRMWARE_NAME = FILE_NAME.substring(0, 12);
        //与CMD_HF_DOWNLOAD_REQUEST中填入的固件版本一致
        FIRMWARE_VERSION = FILE_NAME.substring(13, 25);
        //与CMD_HF_DOWNLOAD_REQUEST中填入的固件校验一致
        FIRMWARE_CHECK = ObjectUtils.hexStringToByte(FILE_NAME.substring(28, 32));
    }

    private static HackFlyUpgradeUtils instance;
    private int firmwareSize;
    private int pageSum;
    private int nowPage;

    private Context context;


    private boolean inited = false;

    private ProgressDialog readyLoadingDialog;

    private ProgressDialog sendDialog;

    private AlertDialog successDialog;

    private Timer requestTimer; //请求升级计时器
    private Timer sendFirmwareTimer; //发送固件计时器
    private Handler handler;

    private HackFlyUpgradeUtils() {
    }

    public static HackFlyUpgradeUtils getInstance() {
        if (instance == null) {
            instance = new HackFlyUpgradeUtils();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The handler is bound to the looper of the thread that calls init. timeoutRunnable runs
        // there and touches dialogs, so init is expected to run on a looper thread such as the
        // main one.
        handler = new Handler(Looper.myLooper());
        try (InputStream inStream = SJBaseApplication.getInstance().getAssets().open(FILE_NAME)) {
            // available() is taken as the full image size. A short read below is only logged, and
            // init still completes.
            firmwareSize = inStream.available();
            //创建存放bin文件数据的数组
            firmwareBytes = new byte[firmwareSize];
            if (inStream.read(firmwareBytes) != firmwareSize) {
                LogUtils.e("读取的文件长度不正确");
            }
            // The page count rounds up. A 1000-byte image gives 15 full pages plus one page of 40
            // bytes, so pageSum is 16; this is also the maximum of the progress bar.
            pageSum = firmwareSize / PAGE_SIZE_MAX;
            if (firmwareSize % PAGE_SIZE_MAX > 0) {
                pageSum++;
            }
            // This is set only after a successful read, so after an IOException both startRequest
            // and onResult stay no-ops.
            inited = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求升级
     */
    public void startRequest() {
        if (!inited) {
            return;
        }
        readyLoadingDialog = new ProgressDialog(context);
        readyLoadingDialog.setMessage(context.getString(R.string.text_update_pre));
        readyLoadingDialog.setCanceledOnTouchOutside(false);
        readyLoadingDialog.show();
        SJBaseApplication.fixedHackFly();
        //第0-2字节为包头104,126,30
        //第3-14字节为12字节模块名
        //第15-26字节为12字节版本号
        //第27-30字节为4字节总字节数
        //第31-32字节为2字节固件校验
        //第33字节为校验位
        final byte[] data = new byte[34];
        data[0] = 104;
        data[1] = 126;
        data[2] = 30;
        System.arraycopy(FIRMWARE_NAME.getBytes(), 0, data, 3, 12);
        System.arraycopy(FIRMWARE_VERSION.getBytes(), 0, data, 15, 12);
        System.arraycopy(TransformationUtils.intToBytes(firmwareSize), 0, data, 27, 4);
        data[31] = FIRMWARE_CHECK[1];
        data[32] = FIRMWARE_CHECK[0];
        // The check byte is the XOR of bytes 1 to 32, so the first header byte, 104, is left out.
        byte check = 0;
        //从1计算到第32字节
        for (int i = 1; i <= 32; i++) {
            check = (byte) (check ^ data[i]);
        }

        data[33] = check;
        // A previous request timer is cancelled first so that only one request loop runs. The new
        // loop starts after 200 ms and repeats every 100 ms until a status reply arrives or the
        // timeout fires.
        if (requestTimer != null) {
            requestTimer.cancel();
        }
        requestTimer = new Timer();
        requestTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, not on the handler's thread.
                LogUtils.i(ObjectUtils.bytesToHexString(data));
                SJBaseApplication.getInstance().writeTCPCmd(data);
            }
        }, 200, 100);
        // Removing before posting keeps one pending timeout, set 5 seconds after the latest send.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 5000);
    }

    /**
     * Runs when 5 seconds pass with no new send and no status reply. It stops both resend loops,
     * closes both progress dialogs and shows a timeout toast.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (readyLoadingDialog != null && readyLoadingDialog.isShowing()) {
                readyLoadingDialog.dismiss();
                readyLoadingDialog = null;
            }
            if (requestTimer != null) {
                requestTimer.cancel(); //请求升级计时器
                requestTimer = null;
            }

            if (sendFirmwareTimer != null) {
                sendFirmwareTimer.cancel(); //发送固件计时器;
                sendFirmwareTimer = null;
            }
            showToast(context.getString(R.string.text_update_fail_timeout));
            if (sendDialog != null) {
                sendDialog.dismiss();
                sendDialog = null;
            }
        }
    };


    /**
     * 结果
     */
    public void onResult(final byte[] data) {
        if (!inited) {
            return;
        }
        // data[1] is a signed byte, so -3 and -2 match 0xFD and 0xFE; other types are ignored. The
        // frame must be long enough for the indexes read: at least 7 bytes for a page request and
        // 28 for a status reply.
        switch (data[1]) {
            case -3:        //模块返回请求的包序号
                // Bytes 3-6 hold the page the device asks for next. sendFirmware replaces the page
                // being repeated with this one.
                nowPage = TransformationUtils.bytesToInt(new byte[]{data[3], data[4], data[5], data[6]});
                sendFirmware();
                break;
            //升级结果
            case -2:
                //状态码
                byte updateStatus = data[27];
                LogUtils.i("updateStatus", (int) updateStatus);
                if (requestTimer != null) {
                    requestTimer.cancel(); //请求升级计时器
                    requestTimer = null;
                }
                if (readyLoadingDialog != null && readyLoadingDialog.isShowing()) {
                    readyLoadingDialog.dismiss();
                    readyLoadingDialog = null;
                }
                // Any status reply cancels the pending timeout; for 0x01, sendFirmware then
                // schedules a new one.
                handler.removeCallbacks(timeoutRunnable);
                // Every status but 0x01 ends the transfer, so the page is no longer resent.
                if (updateStatus != 0x01) {
                    if (sendDialog != null && sendDialog.isShowing()) {
                        sendDialog.dismiss();
                        sendDialog = null;
                    }
                    if (sendFirmwareTimer != null) {
                        sendFirmwareTimer.cancel(); //发送固件计时器;
                        sendFirmwareTimer = null;
                    }
                }
                //0x00：升级成功
                if (updateStatus == 0x00) {
                    SJBaseApplication.updateInterrupt = false;
                    // The guard keeps a second success dialog from stacking on one still shown.
                    if (successDialog == null || !successDialog.isShowing()) {
                        successDialog = new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setMessage(R.string.text_update_success)
                                .setPositiveButton(R.string.text_I_know, null)
                                .show();
                    }
                } else if (updateStatus == 0x01) { //从第0包开始发送固件
                    // updateInterrupt stays true while a transfer runs, and each listed final
                    // status clears it. Unlisted codes end the transfer with no message and leave
                    // the flag as it was.
                    SJBaseApplication.updateInterrupt = true;
                    nowPage = 0;
                    sendFirmware();
                } else if (updateStatus == 0x02) { //未知原因失败
                    SJBaseApplication.updateInterrupt = false;
                    showToast(context.getString(R.string.text_fail_unknow_reason));
                } else if (updateStatus == 0x03) { //固件已经最新
                    SJBaseApplication.updateInterrupt = false;
                    showToast(context.getString(R.string.text_version_same));
                } else if (updateStatus == 0x04) { //请检查设备是否正确
                    SJBaseApplication.updateInterrupt = false;
                    showToast(context.getString(R.string.text_device_difference));
                } else if (updateStatus == 0x06) { //升级失败，固件错误
                    SJBaseApplication.updateInterrupt = false;
                    showToast(context.getString(R.string.text_update_fail_firmware_error));
                } else if (updateStatus == 0x07) { //升级失败，步骤错误
                    SJBaseApplication.updateInterrupt = false;
                    showToast(context.getString(R.string.text_update_fail_step_error));
                }
                break;
        }
    }

    private void sendFirmware() {
        // The progress dialog is created once per transfer and reused for each page, with its
        // progress set to the page index.
        if (sendDialog == null) {
            sendDialog = new ProgressDialog(context);
            sendDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            sendDialog.setCanceledOnTouchOutside(false);
            sendDialog.setMax(pageSum);
            sendDialog.setMessage(context.getString(R.string.text_update_loading));
            sendDialog.show();
        }
        sendDialog.setProgress(nowPage);
        // Cancelling first means only the most recently requested page is repeated.
        if (sendFirmwareTimer != null) {
            sendFirmwareTimer.cancel();
        }
        final byte[] sendData = new byte[72];
        //第0-2字节为包头104,125,68
        //第3-6字节为升级包序号
        //第7-70字节为需要升级的程序
        //第71字节为校验位
        sendData[0] = 104;
        sendData[1] = 125;
        sendData[2] = 68;
        System.arraycopy(TransformationUtils.intToBytes(nowPage), 0, sendData, 3, 4);
        // The page starts at offset nowPage*64. For the last page of a 1000-byte image (page 15),
        // remain is 40, so 40 bytes are copied and bytes 47-70 of the new array stay zero.
        int remain = firmwareSize - nowPage * PAGE_SIZE_MAX;
        int length = Math.min(remain, PAGE_SIZE_MAX);
        System.arraycopy(firmwareBytes, nowPage * PAGE_SIZE_MAX, sendData, 7, length);
        // The XOR covers header bytes 1-2, the page number and the payload, zero padding included.
        byte check = 0;
        //从1计算到第70字节
        for (int i = 1; i <= 70; i++) {
            check = (byte) (check ^ sendData[i]);
        }
        sendData[71] = check;
        LogUtils.i(nowPage, ObjectUtils.bytesToHexString(sendData));
        // The frame is sent at once and then every 100 ms, until the device requests another page,
        // a status reply ends the transfer or the timeout fires.
        sendFirmwareTimer = new Timer();
        sendFirmwareTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SJBaseApplication.getInstance().writeTCPCmd(sendData);
            }
        }, 0, 100);
        // Each page request pushes the timeout 5 seconds further, so the transfer times out only
        // when 5 seconds pass without one.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 5000);
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
