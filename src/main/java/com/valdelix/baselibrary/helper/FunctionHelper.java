/*
 * Turns app actions (photo, recording, mirror, VR, camera switch, zoom, filter, screen shape) into
 * calls on the renderer, the video encoder, the picture manager and the device link, using
 * PlayInfo globals to pick device-specific defaults. Each record method sets up VideoManager,
 * starts or stops the local encoder, and then, except on is872 devices, tells the device over UDP
 * or TCP to start or stop. Several actions pause rendering, send a command and resume it from a
 * Handler after a delay, so they must be called on a thread that has a Looper. The static fields
 * hold state shared across calls: the current record listener, the mirror-in-progress and VR
 * flags, and the last time-lapse or slow-motion file path.
 */
package com.valdelix.baselibrary.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.GetStreamManager;
import com.valdelix.baselibrary.connect.StreamTCPClient;
import com.valdelix.baselibrary.connect.UsbTransportManager;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchCameraListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.OrientationUtils;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ScreenUtils;

import java.io.File;

/**
 * All members are static, so the flags below are process-wide and shared by every caller.
 */
public class FunctionHelper {

    /**
     * Passes a null pixel, so the size is chosen from the connected device type below.
     */
    public static void photograph(final Activity ac, OnPhotographListener onPhotographListener){
       photograph(ac,null,onPhotographListener);
    }

    /**
     * Passes a null watermark, which is handed straight to TakePictureManager.
     */
    public static void photograph(final Activity ac, MediaPixel pixel, OnPhotographListener onPhotographListener){
        photograph(ac,pixel,null,onPhotographListener);
    }

    /**
     * Chooses the output size, sets up TakePictureManager, then creates a new image file under
     * SAVE_PATH and asks the renderer to capture into it; the result arrives through the listener.
     */
    public static void photograph(final Activity ac, MediaPixel pixel,Watermark watermark, OnPhotographListener onPhotographListener){
        // Remote resizing is switched on first and only the final fallback branch turns it off, so
        // an explicit pixel from the caller always keeps resizing on.
        TakePictureManager.getInstance().setRemoteImageResize(true);
        if (pixel == null) {
            // With no size given, the device type or id picks a default; the checks run in order
            // and the first match wins, for example a UDP_1080 device gets P_1080.
            if (PlayInfo.deviceType== PlayInfo.DeviceType.UDP_4K) {
                pixel = MediaPixel.P_4K;
            } else if((PlayInfo.DeviceType.HZ_5G_1080_1==PlayInfo.deviceType)||(PlayInfo.DeviceType.UDP_1080==PlayInfo.deviceType)){
                pixel = MediaPixel.P_1080;
            } else if(PlayInfo.DeviceType.I_1080==PlayInfo.deviceType){
                pixel = MediaPixel.P_1080;
            }else if((PlayInfo.deviceType== PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048)||(PlayInfo.deviceType== PlayInfo.DeviceType.Mr100_8801_2048_2048)){
                pixel = MediaPixel.P_4K;
            }else if(PlayInfo.deviceId== PlayInfo.DeviceId._8626_5G_8801_8603_1080P.getId()){
                pixel = MediaPixel.P_1080;
            }else if((PlayInfo.deviceId==1)
                    ||(PlayInfo.deviceId==2)){
                pixel = MediaPixel.P_720;
            }else if(PlayInfo.deviceType== PlayInfo.DeviceType.HI25K){
                pixel = MediaPixel.P_720;
            }else{
                // No default matched, so resizing is off and the pixel stays null when it is
                // passed to PicturePixelHelper.
                TakePictureManager.getInstance().setRemoteImageResize(false);
            }
        }
        PicturePixelHelper.setMediaPixel(pixel);
        // The watermark and listener are set before onTakePicture, so they are already in place
        // when the capture runs.
        TakePictureManager.getInstance().setWatermark(watermark);
        TakePictureManager.getInstance().setOnPhotographListener(onPhotographListener);
        File imageFile = FileUtils.createImageFile(BaseApplication.SAVE_PATH);
        RendererManager.getInstance().onTakePicture(imageFile);
    }

    /**
     * Records with no fixed size, the device frame rate, no inserted frames and no slow mode.
     */
    public static void recordByGL(final Activity ac,boolean isRecord, boolean enableAudio, OnRecordListener onRecordListener){
        recordByGL(ac,isRecord,enableAudio,null,onRecordListener);
    }

    public static void recordByGL(final Activity ac,boolean isRecord, boolean enableAudio, MediaPixel pixel, OnRecordListener onRecordListener){
        recordByGL(ac,isRecord,enableAudio,pixel,PlayInfo.frameRate,false,onRecordListener);
    }

    public static void recordByGL(final Activity ac,boolean isRecord, boolean enableAudio, MediaPixel pixel,int frameRate, boolean isInsertFrame, OnRecordListener onRecordListener){
        recordByGL(ac,isRecord,enableAudio,pixel,frameRate,isInsertFrame,false,onRecordListener);
    }

    /**
     * Same as the full form but takes the frame rate from PlayInfo.frameRate.
     */
    public static void recordByGL(final Activity ac,boolean isRecord, boolean enableAudio, MediaPixel pixel, boolean isInsertFrame, OnRecordListener onRecordListener){
        recordByGL(ac,isRecord,enableAudio,pixel,PlayInfo.frameRate,isInsertFrame,false,onRecordListener);
    }

    /**
     * Main recording entry: isRecord true starts a new file, false stops the current one. Unlike
     * the other recorders it does not check isDeviceConnected first.
     */
    public static void recordByGL(final Activity ac,boolean isRecord, boolean enableAudio, MediaPixel pixel,int frameRate, boolean isInsertFrame,boolean slowRecord, final OnRecordListener onRecordListener){
        // Adapts encoder start and stop events to the caller's listener; a null listener simply
        // receives nothing.
        VideoManager.OnMediaListener gpuListener = new VideoManager.OnMediaListener() {
            @Override
            public void onStarted() {
                if (onRecordListener != null) {
                    onRecordListener.onStart();
                }
            }

            public void onStopped() {
                if (onRecordListener != null) {
                    onRecordListener.onStop();
                }
            }
        };
        // Saved for sendRecorderError; it is replaced on stop calls too, so errors go to the
        // listener of the most recent call.
        mOnRecordListener = onRecordListener;
        if (isRecord) {
            // Device defaults apply only when no size is given. On is872 devices the frame rate
            // becomes 25 and frame insertion is forced on, overriding the caller's values; if
            // nothing matches, the pixel stays null.
            if (pixel == null) {
                if(PlayInfo.deviceId==PlayInfo.DeviceId._8626_5G_8801_8603_1080P.getId()){
                    pixel = MediaPixel.P_1080;
                }else if(PlayInfo.is872()){
                    pixel = MediaPixel.P_720;
                    frameRate = 25;
                    isInsertFrame = true;
                }else if(PlayInfo.deviceType== PlayInfo.DeviceType.HI25K){
                    pixel = MediaPixel.P_720;
                }
            }
            VideoPixelHelper.setMediaPixel(pixel);
            String videoFilePath = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);
            // slowRecord is only logged here; it is not passed to VideoManager.
            LogUtils.d("record frameRate = ",frameRate,slowRecord);
            // Both special modes are cleared so that settings left by recordTimeLapse or
            // recordSlow do not carry over into a normal recording.
            VideoManager.getInstance().setTimeLapseRecord(false);
            VideoManager.getInstance().setSlowRecord(false);
            VideoManager.getInstance().setFrameRate(frameRate);
            VideoManager.getInstance().setInsertFrame(isInsertFrame);
            // The local encoder starts before the device is told to record, and on stop it is
            // halted before the device is told to stop.
            VideoManager.getInstance().onStartVideo(videoFilePath, enableAudio, gpuListener);
            // is872 devices get no start or stop record command; the transport mode picks which
            // command is sent.
            if(!PlayInfo.is872()){
                if (PlayInfo.TransportMode.UDP==PlayInfo.transportMode) {
                    BaseApplication.getInstance().udpStartRecord();
                } else {
                    BaseApplication.getInstance().tcpStartRecord();
                }
            }
        } else {
            VideoManager.getInstance().onStopVideo();
            if(!PlayInfo.is872()){
                if (PlayInfo.TransportMode.UDP==PlayInfo.transportMode) {
                    BaseApplication.getInstance().udpStopRecord();
                } else {
                    BaseApplication.getInstance().tcpStopRecord();
                }
            }
        }
    }



    /**
     * Merges a music file into a video recording, with no fixed size.
     */
    public static void recordMusic(boolean isRecord, String aacPath, final OnRecordListener onRecordListener){
        recordMusic(isRecord,aacPath,null,onRecordListener);
    }

    public static void recordMusic(boolean isRecord, String aacPath,MediaPixel pixel, final OnRecordListener onRecordListener){
        // A null path returns before anything else, so the stored listener and the merge path stay
        // as they were.
        if (aacPath == null) {
            return;
        }
        VideoManager.OnMediaListener gpuListener = new VideoManager.OnMediaListener() {
            @Override
            public void onStarted() {
                if (onRecordListener != null) {
                    onRecordListener.onStart();
                }
            }

            public void onStopped() {
                if (onRecordListener != null) {
                    onRecordListener.onStop();
                }
            }
        };
        // The merge path is stored even when no device is connected, so it stays set for the next
        // recording.
        mOnRecordListener = onRecordListener;
        //设置需要合并的音频路径
        VideoManager.getInstance().setMergeMusicPath(aacPath);
        // Nothing starts or stops without a connected device, but the listener and merge path
        // above are set either way.
        if (BaseApplication.isDeviceConnected()) {
            if (isRecord) {
                VideoPixelHelper.setMediaPixel(pixel);
                String videoFilePath = FileUtils.createVideoFile(BaseApplication.SAVE_PATH);
                VideoManager.getInstance().setTimeLapseRecord(false);
                VideoManager.getInstance().setSlowRecord(false);
                VideoManager.getInstance().setFrameRate(PlayInfo.frameRate);
                VideoManager.getInstance().setInsertFrame(false);
                // enableAudio is false, so the only audio source this method configures is the
                // merge path set above.
                VideoManager.getInstance().onStartVideo(videoFilePath, false, gpuListener);
                if(!PlayInfo.is872()){
                    if (PlayInfo.TransportMode.UDP==PlayInfo.transportMode) {
                        BaseApplication.getInstance().udpStartRecord();
                    } else {
                        BaseApplication.getInstance().tcpStartRecord();
                    }
                }
            } else {
                VideoManager.getInstance().onStopVideo();
                if(!PlayInfo.is872()){
                    if (PlayInfo.TransportMode.UDP==PlayInfo.transportMode) {
                        BaseApplication.getInstance().udpStopRecord();
                    } else {
                        BaseApplication.getInstance().tcpStopRecord();
                    }
                }
            }
        }
    }

    /**
     * Records a time-lapse video; speed goes straight to VideoManager, which applies it.
     */
    public static void recordTimeLapse(boolean isRecord, MediaPixel pixel, int speed, final OnRecordListener onRecordListener){
        VideoManager.OnMediaListener gpuListener = new VideoManager.OnMediaListener() {
            @Override
            public void onStarted() {
                if (onRecordListener != null) {
                    onRecordListener.onStart();
                }
            }

            public void onStopped() {
                if (onRecordListener != null) {
                    onRecordListener.onStop();
                }
            }
        };
        // Stored even when no device is connected, so a later error report goes to this listener.
        mOnRecordListener = onRecordListener;
        if (BaseApplication.isDeviceConnected()) {
            if (isRecord) {
                VideoPixelHelper.setMediaPixel(pixel);
                // The path is kept in the shared static field, which recordSlow overwrites as
                // well.
                videoFilePath = FileUtils.createTimeLapseVideoFile(BaseApplication.SAVE_PATH);
                VideoManager.getInstance().setFrameRate(PlayInfo.frameRate);
                // Time-lapse is turned on and slow mode off, because one method may have left the
                // other mode set.
                VideoManager.getInstance().setTimeLapseRecord(true);
                VideoManager.getInstance().setSlowRecord(false);
                VideoManager.getInstance().setTimeLapseRecordSpeed(speed);
                VideoManager.getInstance().onStartVideo(videoFilePath, false, gpuListener);
                if(!PlayInfo.is872()){
                    if (PlayInfo.TransportMode.UDP==PlayInfo.transportMode) {
                        BaseApplication.getInstance().udpStartRecord();
                    } else {
                        BaseApplication.getInstance().tcpStartRecord();
                    }
                }
            } else {
                VideoManager.getInstance().onStopVideo();
                if(!PlayInfo.is872()){
                    if (PlayInfo.TransportMode.UDP==PlayInfo.transportMode) {
                        BaseApplication.getInstance().udpStopRecord();
                    } else {
                        BaseApplication.getInstance().tcpStopRecord();
                    }
                }
            }
        }
    }

    /**
     * Last file path made by recordTimeLapse or recordSlow; each start overwrites it.
     */
    private static String videoFilePath;
    /**
     * Records in slow mode; times is passed to VideoManager. The file name also comes from
     * createTimeLapseVideoFile.
     */
    public static void recordSlow(boolean isRecord, MediaPixel pixel, int times, final OnRecordListener onRecordListener){
        VideoManager.OnMediaListener gpuListener = new VideoManager.OnMediaListener() {
            @Override
            public void onStarted() {
                if (onRecordListener != null) {
                    onRecordListener.onStart();
                }
            }

            public void onStopped() {
                if (onRecordListener != null) {
                    onRecordListener.onStop();
                }
            }
        };
        mOnRecordListener = onRecordListener;
        if (BaseApplication.isDeviceConnected()) {
            if (isRecord) {
                VideoPixelHelper.setMediaPixel(pixel);
                videoFilePath = FileUtils.createTimeLapseVideoFile(BaseApplication.SAVE_PATH);
                VideoManager.getInstance().setFrameRate(PlayInfo.frameRate);
                VideoManager.getInstance().setTimeLapseRecord(false);
                // Slow mode on and time-lapse off, the reverse of recordTimeLapse, so neither
                // mode's setting carries into the other's recording.
                VideoManager.getInstance().setSlowRecord(true);
                VideoManager.getInstance().setSlowTimes(times);
                VideoManager.getInstance().onStartVideo(videoFilePath, false, gpuListener);
                if(!PlayInfo.is872()){
                    if (PlayInfo.TransportMode.UDP==PlayInfo.transportMode) {
                        BaseApplication.getInstance().udpStartRecord();
                    } else {
                        BaseApplication.getInstance().tcpStartRecord();
                    }
                }
            } else {
                VideoManager.getInstance().onStopVideo();
                if(!PlayInfo.is872()){
                    if (PlayInfo.TransportMode.UDP==PlayInfo.transportMode) {
                        BaseApplication.getInstance().udpStopRecord();
                    } else {
                        BaseApplication.getInstance().tcpStopRecord();
                    }
                }
            }
        }
    }

    /**
     * True from a mirror switch until its delayed resume runs; it blocks a second switch during
     * that window.
     */
    private static boolean isReversal;
    /**
     * Uses a 1500 ms pause before rendering resumes.
     */
    public static void switchRev(OnRevListener onRevListener){
        switchRev(onRevListener,1500);
    }

    /**
     * Calls made while a previous switch is still pending do nothing, and the listener is not
     * called for them.
     */
    public static void switchRev(final OnRevListener onRevListener,int delay){
        if(!isReversal){
            if(onRevListener!=null){
                onRevListener.onStart();
            }
            // Rendering is paused before the command is sent and resumed only after the delay, so
            // frames are held back while the device changes over.
            RendererManager.getInstance().setStartRender(false);
            isReversal = true;
            switchRev();
            // new Handler() binds to the calling thread's Looper; the runnable clears the guard
            // and resumes rendering, then calls onEnd.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isReversal = false;
                    RendererManager.getInstance().setStartRender(true);
                    if(onRevListener!=null){
                        onRevListener.onEnd();
                    }
                }
            },delay);
        }
    }

    /**
     * Sets the mirror state directly with the same one-byte commands switchRev sends, without
     * pausing rendering or using the guard.
     */
    public static void setRev(boolean isMirror){
        if (isMirror) {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{2});
        } else {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{1});
        }
        PlayInfo.mirror = isMirror;
    }


    /**
     * Flips PlayInfo.mirror and sends the matching command: byte 2 when the new state is mirrored,
     * byte 1 when it is not.
     */
    private static void switchRev(){
        boolean mirror = !PlayInfo.mirror;
        if (mirror) {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{2});
        } else {
            BaseApplication.getInstance().writeUDPCmd(new byte[]{1});
        }
        PlayInfo.mirror = mirror;
    }

    /**
     * Local copy of the VR state; it is the only value switchVRMode flips.
     */
    private static boolean isVR = false;
    /**
     * Flips the flag, applies it to the renderer, then calls onOpen if VR is now on or onClose if
     * it is off.
     */
    public static void switchVRMode(OnSwitchVRModeListener onSwitchVRModeListener){
        isVR = !isVR;
        RendererManager.getInstance().switchVR(isVR);
        if (isVR) {
            if (onSwitchVRModeListener != null) {
                onSwitchVRModeListener.onOpen();
            }
        } else {
            if (onSwitchVRModeListener != null) {
                onSwitchVRModeListener.onClose();
            }
        }
    }

    /**
     * Sets the flag to match, so a later switchVRMode toggles from this value; no listener is
     * called.
     */
    public static void setVRMode(boolean isVR){
        FunctionHelper.isVR = isVR;
        RendererManager.getInstance().switchVR(FunctionHelper.isVR);
    }

    /**
     * Sent to both the preview renderer and the video encoder, so recordings use the same zoom,
     * filter and translation as the preview.
     */
    public static void setZoomScale(Zoom zoomType, float scale){
        RendererManager.getInstance().setZoomScale(zoomType,scale);
        VideoManager.getInstance().setZoomScale(zoomType,scale);
    }

    public static void setFilterType(FilterType filterType){
        RendererManager.getInstance().changeFilter(filterType);
        VideoManager.getInstance().changeFilter(filterType);
    }

    public static void setTranslation(float transX,float transY){
        RendererManager.getInstance().setTranslation(transX,transY);
        VideoManager.getInstance().setTranslation(transX,transY);
    }

    public static void setFileRenderer(boolean isFileRenderer){
        RendererManager.getInstance().setFileRenderer(isFileRenderer);
    }

    /**
     * Set by each record method; read again when an error is reported.
     */
    private static OnRecordListener mOnRecordListener;
    /**
     * Can be called from any thread; if no listener has been stored, the error is dropped and
     * recording is not stopped here.
     */
    public static void sendRecorderError(final Throwable error) {
        if (mOnRecordListener != null) {
            // Posts to the main Looper, and the listener is read again when the post runs, so the
            // error goes to whichever listener is current at that time.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The error flag is set before onStopVideo, so the stop is handled as a failed
                    // recording.
                    VideoManager.getInstance().setRecordingError();
                    VideoManager.getInstance().onStopVideo();
                    if (mOnRecordListener != null) {
                        mOnRecordListener.onError(error);
                    }
                }
            });
        }
    }

    /**
     * deviceId 53 waits 500 ms before rendering resumes; all other devices use 0.
     */
    public static void switchCamera(){
        if(PlayInfo.deviceId==53){
            switchCamera(null,500);
        }else{
            switchCamera(null,0);
        }

    }
    public static void switchCamera(long delay){
        switchCamera(null,delay);
    }
    /**
     * Does nothing but log when there is no sub-camera. Otherwise it pauses rendering, switches
     * the camera by one of three paths, and resumes after delay; even a delay of 0 resumes on a
     * later Looper pass.
     */
    public static void switchCamera(final OnSwitchCameraListener onSwitchCameraListener,long delay) {
        if ((PlayInfo.subCameraType != null) && (PlayInfo.subCameraType != PlayInfo.SubCameraType.NO)) {
            RendererManager.getInstance().setStartRender(false);
            if(onSwitchCameraListener!=null){
                onSwitchCameraListener.onStart();
            }
            LogUtils.d(PlayInfo.subCameraType,PlayInfo.subCameraType,PlayInfo.subCameraType,PlayInfo.chipType==2,PlayInfo.chipMaker==3);
            // UDP_SINGLE and TCP_MULTIPLE switch through the device link; any other sub-camera
            // type restarts the stream.
            if((PlayInfo.subCameraType== PlayInfo.SubCameraType.UDP_SINGLE)||(PlayInfo.subCameraType== PlayInfo.SubCameraType.TCP_MULTIPLE)) {
                // On Mr100 the index is flipped here, and both the TCP client and the USB
                // transport refresh their heartbeat so it carries the new index.
                if (PlayInfo.isMr100()) {
                    PlayInfo.cameraIndex = PlayInfo.cameraIndex == 0 ? 1 : 0;
                    StreamTCPClient.changeHeart();
                    UsbTransportManager.getInstance().changeHeart();
                } else {
                    // Two-byte command with 11 first; the second byte is 1 when cameraIndex is 0
                    // and otherwise keeps Java's default of 0. cameraIndex is left unchanged in
                    // this branch.
                    byte[] config = new byte[2];
                    config[0] = (byte) 11;
                    if (PlayInfo.cameraIndex == 0) {
                        config[1] = (byte) 1;
                    }
                    BaseApplication.getInstance().writeUDPCmd(config);
                }
            }else{
                // The index is flipped before stop and start, so the restarted stream reads the
                // new camera.
                PlayInfo.cameraIndex = PlayInfo.cameraIndex == 0 ? 1 : 0;
                GetStreamManager.getInstance().stop();
                GetStreamManager.getInstance().start();
            }
            // Same pause-and-resume pattern as switchRev, but there is no guard here, so repeated
            // calls each post their own resume.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RendererManager.getInstance().setStartRender(true);
                    if(onSwitchCameraListener!=null){
                        onSwitchCameraListener.onEnd();
                    }
                }
            }, delay);
        }else{
            // onStart and onEnd are never called in this case, and rendering is not paused.
            LogUtils.i("不支持副镜头切换");
            LogRecordUtils.addLog("不支持副镜头切换");
        }
    }

    /**
     * Sets the orientation, builds texture coordinates for it, and pushes both arrays to the
     * renderer; the vertices always keep the default full quad.
     */
    public static void screenOrientation(OrientationUtils.ScreenOrientation orientation){
        OrientationUtils.ORIENTATION = orientation;
        //顶点坐标
        float[] vertices = TextureRotationUtils.CubeVertices.clone();
        //纹理坐标
        float[] texCoords = TextureRotationUtils.TextureVertices.clone();
        if(orientation== OrientationUtils.ScreenOrientation.PORTRAIT){
            Context context = ParamsManager.context;
            float maxX;
            float minX;
            // Fraction of the width that a 9:16 band covers. For example, height 1440 and width
            // 2560 give 9 * 90 = 810, and 810 / 2560 ≈ 0.316, so s runs from about 0.342 to 0.658,
            // a centred slice of the texture.
            float pxPercent = (float) (9 * (ScreenUtils.getPxHeight(context) / 16)) / (float) ScreenUtils.getPxWidth(context);
            maxX = 0.5F + 0.5F * pxPercent;
            minX = 0.5F - 0.5F * pxPercent;
            texCoords =  new float[] {maxX,0f,minX,0f,maxX,1f,minX,1f};
        }else{
            texCoords = TextureRotationUtils.TextureVertices;
        }
        RendererManager.getInstance().setTexCoordArray(texCoords);
        RendererManager.getInstance().setVertexArray(vertices);
    }

    /**
     * The orientation is recorded at once, but the arrays are applied 500 ms later on the calling
     * thread's Looper.
     */
    public static void screenOrientationRemote(final OrientationUtils.ScreenOrientation orientation){
        OrientationUtils.ORIENTATION = orientation;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //顶点坐标
                float[] vertices = TextureRotationUtils.CubeVertices.clone();
                //纹理坐标
                float[] texCoords = TextureRotationUtils.TextureVertices.clone();
                if(orientation== OrientationUtils.ScreenOrientation.PORTRAIT){
                    // Remote portrait keeps the whole texture width (0 to 1) and uses the same
                    // pair order as the local portrait case.
                    float maxX = 1f;
                    float minX = 0f;
                    texCoords =  new float[] {maxX,0f,minX,0f,maxX,1f,minX,1f};
                }else{
                    texCoords = TextureRotationUtils.TextureVertices;
                }
                RendererManager.getInstance().setTexCoordArray(texCoords);
                RendererManager.getInstance().setVertexArray(vertices);
            }
        },500);

    }

    /**
     * Sizes the quad and the sampled texture area for the chosen aspect mode. pxPercent is the
     * half-width of the quad in clip space, so a value of 1 fills the screen horizontally.
     */
    public static void setScreenScale(ScreenScaleType screenScaleType){
        float maxX;
        float minX;
        float pxPercent;
        PlayInfo.screenScaleType = screenScaleType;
        //顶点坐标
        float[] vertices = TextureRotationUtils.CubeVertices.clone();
        //纹理坐标
        float[] texCoords = TextureRotationUtils.TextureVertices.clone();
        Context context = ParamsManager.context;
        // FULL modes shrink the quad but sample the whole texture. CUT modes shrink both, using a
        // texture window as wide as pxPercent, so the image keeps its scale and only the middle is
        // shown; s stays within 0 to 1 only while pxPercent ≤ 1.
        switch (screenScaleType) {
            case FULL_16_TO_9:
                // Width of a 16:9 picture at full screen height, as a share of the screen width.
                // Height 1080 and width 2400 give 1920 / 2400 = 0.8, so the quad spans x from -0.8
                // to 0.8.
                pxPercent = (float) (ScreenUtils.getPxHeight(context) / 9 * 16) / (float) ScreenUtils.getPxWidth(context);
                LogUtils.i(ScreenUtils.getPxHeight(context),(ScreenUtils.getPxHeight(context) / 9 * 16),pxPercent);
                vertices = new float[]{
                        -pxPercent, 1f,
                        -pxPercent, -1f,
                        pxPercent, 1f,
                        pxPercent, -1f,
                };
                // Full texture in the order matching the vertex list: top-left, bottom-left,
                // top-right, bottom-right.
                texCoords = new float[] {0f,0f,0f,1f,1f,0f,1f,1f};
                break;
            case FULL_4_TO_3:
                // 4:3 at full height: height 1080 and width 2400 give 1440 / 2400 = 0.6.
                pxPercent = (float) (ScreenUtils.getPxHeight(context) / 3 * 4) / (float) ScreenUtils.getPxWidth(context);
                LogUtils.i(ScreenUtils.getPxHeight(context) / 3 * 4,pxPercent);
                vertices = new float[]{
                        -pxPercent, 1f,
                        -pxPercent, -1f,
                        pxPercent, 1f,
                        pxPercent, -1f,
                };
                texCoords = new float[] {0f,0f,0f,1f,1f,0f,1f,1f};
                break;
            case CUT_9_TO_16:
                // 9:16 band. Height 1440 and width 2560 give 810 / 2560 ≈ 0.316, so the quad is
                // about 0.316 wide on each side of the centre.
                pxPercent = (float) (ScreenUtils.getPxHeight(context) / 16 * 9) / (float) ScreenUtils.getPxWidth(context);
                LogUtils.i(ScreenUtils.getPxHeight(context) / 16 * 9,pxPercent);
                vertices = new float[]{
                        -pxPercent, 1f,
                        -pxPercent, -1f,
                        pxPercent, 1f,
                        pxPercent, -1f,
                };
                // The texture window is centred at 0.5 and is pxPercent wide; with 0.316 it runs
                // from about 0.342 to 0.658.
                maxX = 0.5F + 0.5F * pxPercent;
                minX = 0.5F - 0.5F * pxPercent;
                texCoords =  new float[] {minX,0f,minX,1f,maxX,0f,maxX,1f};
                break;
            case CUT_3_TO_4:
                // 3:4 band. Height 1080 and width 2400 give 810 / 2400 = 0.3375, so s runs from
                // about 0.331 to 0.669.
                pxPercent = (float) (ScreenUtils.getPxHeight(context) / 4 * 3) / (float) ScreenUtils.getPxWidth(context);
                LogUtils.i(ScreenUtils.getPxHeight(context) / 4 * 3,pxPercent);
                vertices = new float[]{
                        -pxPercent, 1f,
                        -pxPercent, -1f,
                        pxPercent, 1f,
                        pxPercent, -1f,
                };
                maxX = 0.5F + 0.5F * pxPercent;
                minX = 0.5F - 0.5F * pxPercent;
                texCoords =  new float[] {minX,0f,minX,1f,maxX,0f,maxX,1f};
                break;
            case CUT_1_TO_1:
                // A square as tall as the screen. Height 1080 and width 2400 give 0.45, so s runs
                // from 0.275 to 0.725.
                pxPercent = (float) (ScreenUtils.getPxHeight(context)) / (float) ScreenUtils.getPxWidth(context);
                LogUtils.i(ScreenUtils.getPxHeight(context),pxPercent);
                vertices = new float[]{
                        -pxPercent, 1f,
                        -pxPercent, -1f,
                        pxPercent, 1f,
                        pxPercent, -1f,
                };
                maxX = 0.5F + 0.5F * pxPercent;
                minX = 0.5F - 0.5F * pxPercent;
                texCoords =  new float[] {minX,0f,minX,1f,maxX,0f,maxX,1f};
                break;
            // Other values keep the default full quad and full texture that were copied above.
            default:
                break;
        }
        // The texture coordinates are set before the vertices, matching the order used by the
        // orientation methods.
        RendererManager.getInstance().setTexCoordArray(texCoords);
        RendererManager.getInstance().setVertexArray(vertices);
    }


}
