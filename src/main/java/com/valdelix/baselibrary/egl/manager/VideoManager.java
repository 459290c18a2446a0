/*
 * Records a live rendered video stream through the RecordManager singleton and can mix a
 * background music track into the result with ffmpeg once recording ends. onStartVideo copies the
 * renderer's filter, zoom, translation and geometry, plus this class's mode flags, into
 * RecordManager, then starts the recorder with mEncoderListener. The encoder callbacks set
 * isVideoRecording, pass start and stop to the main thread, and on release either delete a failed
 * file or run the music merge. setFrameBuffer passes each preview frame to the recorder in one of
 * four ways: directly, one frame in N for time lapse, or by a Timer in insert-frame and slow
 * modes. Plain fields hold the state shared by callers, the encoder callbacks and the timer
 * threads.
 */
package com.valdelix.baselibrary.egl.manager;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.encoder.MediaEncoder;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.VideoPixelHelper;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：对实时视频流进行编解码，并进行音频、视频合成
 */
public class VideoManager {

    private String TAG = "RendererManager";
    /**
     * Created lazily on the first getInstance call and reused for every later session.
     */
    private static VideoManager mInstance;
    private String mVideoBgmPath;
    private boolean isVideoRecording = false;
    private boolean isMergeVideo = false;
    private boolean isRecordError = false;
    private String mMusicPath;
    /**
     * Passed to RecordManager at start and also sets the insert-frame timer period: 25 fps gives
     * 1000 / 25 = 40 ms.
     */
    private int mFrameRate = 25;
    private String mOutputPath;
    /**
     * Latest frame received; the timer tasks read this field, so they always draw the newest frame
     * rather than a queued one.
     */
    private DataPacket mDataPacket;
    private boolean isInsertFrame = false;
    private Timer mTimer;
    private boolean isTimeLapseRecord = false;
    /**
     * Used as a modulus in setFrameBuffer, so it must be positive before time-lapse frames arrive.
     */
    private int timeLapseRecordSpeed;
    private int timeLapseFrameCount;
    private boolean isSlowRecord;
    /**
     * Slow-mode timer period is 1000 / (slowTimes * 30) ms in integer math; the default 6 gives
     * 1000 / 180 = 5 ms.
     */
    private int slowTimes = 6;

    private OnMediaListener mOnMediaListener;

    private VideoManager() {

    }

    public static VideoManager getInstance() {
        if (mInstance == null) {
            mInstance = new VideoManager();
        }
        return mInstance;
    }

    /**
     * Only the early return below blocks a second start, and isVideoRecording is set later in
     * onPrepared, not here.
     */
    public void onStartVideo(String videoPath, boolean enableAudio, OnMediaListener listener) {
        //正在录制
        if (isVideoRecording) {
            return;
        }
        //录制出错标记
        isRecordError = false;
        mOnMediaListener = listener;
        mOutputPath = videoPath;
        //初始化录制器
        RecordManager.getInstance().setFilterType(RendererManager.getInstance().getFilterType());
        RecordManager.getInstance().setZoomScale(RendererManager.getInstance().getZoom(), RendererManager.getInstance().getZoomScale());
        RecordManager.getInstance().setTranslation(RendererManager.getInstance().getTranslationX(), RendererManager.getInstance().getTranslationY());
        RecordManager.getInstance().setOutputPath(videoPath);
        RecordManager.getInstance().initThread();
        // The mode flags and frame rate are read only at this point, so their setters must run
        // before onStartVideo to reach RecordManager for this session.
        RecordManager.getInstance().setInsertPTS(isInsertFrame);
        RecordManager.getInstance().setFrameRate(mFrameRate);
        RecordManager.getInstance().setTimeLapseRecord(isTimeLapseRecord);
        RecordManager.getInstance().setSlowRecord(isSlowRecord);
        RecordManager.getInstance().setEnableAudioRecording(enableAudio);
        RecordManager.getInstance().enableHighDefinition(false);
        RecordManager.getInstance().setVertexArray(RendererManager.getInstance().getVertexArray());
        RecordManager.getInstance().setTexCoordArray(RendererManager.getInstance().getTexCoordArray());
        // mEncoderListener receives every recorder event from here on; its callbacks drive the
        // rest of the session.
        RecordManager.getInstance().initRecorder(VideoPixelHelper.PIXEL_WIDTH, VideoPixelHelper.PIXEL_HEIGHT, mEncoderListener);
    }

    /**
     * Clearing the flag first makes the next setFrameBuffer call drop its frame and cancel any
     * draw timer, before the encoder reports that it has stopped.
     */
    public void onStopVideo() {
        isVideoRecording = false;
        RecordManager.getInstance().stopRecording();
    }

    public String getVideoPath() {
        return mOutputPath;
    }


    private final MediaEncoder.MediaEncoderListener mEncoderListener = new MediaEncoder.MediaEncoderListener() {

        @Override
        public void onPrepared(MediaEncoder encoder) {
            Log.d(TAG, "录制器准备完成");
            // startRecording runs only on the first prepare of a session. isVideoRecording becomes
            // true here, not in onStartVideo.
            if (!isVideoRecording) {
                Log.d(TAG, "启动录制，发送EGL上下文");
                RecordManager.getInstance().startRecording(null);
            }
            isVideoRecording = true;
            if (isMergeVideo) {
                // The output path for the merged file is created one second after prepare;
                // onReleased creates it if the recording stops sooner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoBgmPath = FileUtils.createVideoFileByGL(BaseApplication.SAVE_PATH);
                    }
                }, 1000);
            }

        }

        @Override
        public void onStarted(MediaEncoder encoder) {
            Log.d(TAG, "录制器开始录制");
            //用于触发开始录制回调
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mOnMediaListener != null) {
                        mOnMediaListener.onStarted();
                    }
                }
            });

        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            Log.d(TAG, "录制器停止录制");
            //用于触发停止录制回调
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mOnMediaListener != null) {
                        mOnMediaListener.onStopped();
                    }
                }
            });
            isVideoRecording = false;
        }

        @Override
        public void onReleased(MediaEncoder encoder) {
            Log.d(TAG, "录制器释放");
            if (isRecordError) {
                FileUtils.deleteFile(RecordManager.getInstance().getOutputPath());
                isRecordError = false;
                return;
            }
            if (!TextUtils.isEmpty(RecordManager.getInstance().getOutputPath())) {
                FileUtils.refreshDatabase(RecordManager.getInstance().getOutputPath());
            }
            if (isMergeVideo) {
                int duration;
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(RecordManager.getInstance().getOutputPath());
                    //时长(毫秒)
                    String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.release();
                    // An empty or unreadable duration falls back to 10000 ms, so the merged clip
                    // is then cut at 10 seconds.
                    duration = Integer.parseInt(ObjectUtils.isEmpty(durationText) ? "10000" : durationText);
                } catch (Exception e) {
                    duration = 10000;
                }
                // A recording stopped within a second of prepare has no merge path yet.
                if (mVideoBgmPath == null) {
                    mVideoBgmPath = FileUtils.createVideoFileByGL(BaseApplication.SAVE_PATH);
                }
                // Milliseconds to seconds with three decimals, e.g. 12345 ms gives "12.345". The
                // fallback 10000 ms gives "10.000". Locale.US keeps the decimal point ffmpeg reads.
                String endTime = String.format(Locale.US, "%.3f", duration / 1000f);
                RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
                // Inputs are the recorded video and the music; -t cuts the output to the video
                // length so a longer track does not extend it, and -vcodec copy keeps the video
                // stream unchanged.
                cmdList.append("-i");
                cmdList.append(RecordManager.getInstance().getOutputPath());
                cmdList.append("-i");
                cmdList.append(mMusicPath);
                cmdList.append("-t");
                cmdList.append(endTime);
                cmdList.append("-vcodec");
                cmdList.append("copy");
                cmdList.append(mVideoBgmPath);
                // A new recording may start before the merge finishes, so the files are kept here.
                final String videoPath = RecordManager.getInstance().getOutputPath();
                final String bgmPath = mVideoBgmPath;
                LogUtils.d("开始添加音乐");
                RxFFmpegInvoke.getInstance()
                        .runCommandAsync(cmdList.build(), new RxFFmpegSubscriber() {
                            // On success the merged file is registered with the media database and
                            // the unmerged recording is deleted. The merge settings are then
                            // cleared, so the next recording is plain unless setMergeMusicPath is
                            // called again.
                            @Override
                            public void onFinish() {
                                LogUtils.d("添加音乐完毕");
                                if (!TextUtils.isEmpty(bgmPath)) {
                                    FileUtils.refreshDatabase(bgmPath);
                                }
                                FileUtils.deleteFile(videoPath);
                                isMergeVideo = false;
                                mMusicPath = null;
                                mVideoBgmPath = null;
                            }

                            @Override
                            public void onProgress(int progress, long progressTime) {
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError(String message) {
                            }
                        });
            }
            isVideoRecording = false;
        }

    };


    /**
     * 设置声音混音音频路径
     */
    public void setMergeMusicPath(String musicPath) {
        // Arms the merge for the next onReleased; musicPath becomes ffmpeg's second input.
        isMergeVideo = true;
        mMusicPath = musicPath;
    }


    /**
     * 切换滤镜
     */
    public void changeFilter(FilterType filterType) {
        // Goes straight to RecordManager, so it takes effect on the recorder while a recording
        // runs.
        RecordManager.getInstance().changeFilter(filterType);
    }


    /**
     * 设置缩放比例
     */
    public void setZoomScale(Zoom zoom, float scale) {
        RecordManager.getInstance().setZoomScale(zoom, scale);
    }

    public void setTranslation(float translationX, float translationY) {
        RecordManager.getInstance().setTranslation(translationX, translationY);
    }

    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    /**
     * Insert-frame mode takes precedence over time-lapse and slow mode in setFrameBuffer.
     */
    public void setInsertFrame(boolean insertFrame) {
        isInsertFrame = insertFrame;
    }

    public void setTimeLapseRecord(boolean timeLapseRecord) {
        isTimeLapseRecord = timeLapseRecord;
    }

    public void setTimeLapseRecordSpeed(int speed) {
        timeLapseRecordSpeed = speed;
    }

    public void setSlowRecord(boolean slowRecord) {
        isSlowRecord = slowRecord;
    }

    public void setSlowTimes(int slowTimes) {
        this.slowTimes = slowTimes;
    }

    /**
     * 设置录制异常
     */
    public void setRecordingError() {
        // Makes the next onReleased delete the recorded file instead of keeping or merging it.
        isRecordError = true;
    }

    /**
     * 视频预览帧回调数据
     */
    public void setFrameBuffer(final DataPacket dataPacket) {
        // Frames are dropped until onPrepared sets isVideoRecording. Any running draw timer stops
        // here once recording ends.
        if (dataPacket == null || !isVideoRecording) {   //数据异常 或 未开始录制视频 则 取消设置数据
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            return;
        }

        // Each call replaces the stored frame. In timer modes a frame may be drawn several times
        // or skipped, so that output follows the timer rate, not the preview rate.
        mDataPacket = dataPacket;
        //这里的分辨率可能不准确，要强制设置
        if (dataPacket.getHeight() > 0) {
            RecordManager.getInstance().setTextureSize(mDataPacket.getWidth(), mDataPacket.getHeight());
            RecordManager.getInstance().setDisplaySize(VideoPixelHelper.PIXEL_WIDTH, VideoPixelHelper.PIXEL_HEIGHT);
        }
        // A single timer is created per session and keeps drawing the newest mDataPacket every
        // 1000 / mFrameRate ms until recording stops.
        if (isInsertFrame) {
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        RecordManager.getInstance().drawRecorderBuffer(mDataPacket);
                    }
                }, 0, (1000 / mFrameRate));
            }
        } else if (isTimeLapseRecord) {
            // With speed 4, the 4th, 8th, 12th frames are drawn; resetting to 0 on each draw keeps
            // the counter small.
            timeLapseFrameCount++;
            if (timeLapseFrameCount % timeLapseRecordSpeed == 0) {
                timeLapseFrameCount = 0;
                RecordManager.getInstance().drawRecorderBuffer(mDataPacket);
            }
        } else if (isSlowRecord) {
            // The timer draws far faster than the 30 fps base: about 200 draws per second at
            // slowTimes 6. This repeats frames, which slows down playback.
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        RecordManager.getInstance().drawRecorderBuffer(mDataPacket);
                    }
                }, 0, 1000L / (slowTimes * 30L));
            }
        } else {
            // Default mode, where each received frame is drawn once.
            RecordManager.getInstance().drawRecorderBuffer(mDataPacket);
        }

    }


    /**
     * Both methods are called on the main thread, posted from the encoder callbacks.
     */
    public interface OnMediaListener {
        /**
         * 开始录制触发
         */
        void onStarted();

        /**
         * 停止录制触发
         */
        void onStopped();

    }

}
