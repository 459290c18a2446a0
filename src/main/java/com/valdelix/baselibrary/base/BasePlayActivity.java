/*
 * Provides a base playback screen that stacks a full-screen GLSurfaceView, a hidden snapshot
 * overlay and the subclass content in one FrameLayout. It registers itself as GetStreamManager's
 * frame listener and ties the stream to the activity lifecycle: onResume starts it and onPause
 * stops it. Each incoming frame becomes a DataPacket, holding a decoded Bitmap or three I420
 * planes, which goes to both the renderer and the video recorder. Photo-save callbacks from
 * TakePictureManager pass through mHandler to show, animate and hide the snapshot overlay. For 5G
 * devices it asks for location permission and then pushes a country code derived from the last
 * known location.
 */
package com.valdelix.baselibrary.base;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.connect.GetStreamManager;
import com.valdelix.baselibrary.connect.decode.StreamInfoManager;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.egl.render.SurfaceRenderer;
import com.valdelix.baselibrary.listeners.OnPhotographAnimListener;
import com.valdelix.baselibrary.listeners.OnSavePicturesListener;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ReverseGeocodingUtils;
import com.valdelix.baselibrary.utils.ScreenUtils;
import com.valdelix.baselibrary.widgets.MultiTouchGestureDetector;
import com.valdelix.baselibrary.widgets.squareprogressbar.SquareProgressBar;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * base Activity
 */
public class BasePlayActivity extends BaseActivity implements GetStreamManager.OnUpdateFrameListener {

    /**
     * Message codes for mHandler: START carries the snapshot bitmap in obj, END carries nothing.
     */
    private static final int NOTICE_PICTURE_START = 3;
    private static final int NOTICE_PICTURE_END = 4;
    protected GLSurfaceView mSurfaceView;

    protected FrameLayout mLayout;
    protected View snapshotView;
    private SquareProgressBar squareprogressbar;
    private AnimatorSet animatorSet;
    protected MultiTouchGestureDetector mMultiTouchGestureDetector;

    protected String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Read only once, in onCreate, so a subclass must set it before calling super.onCreate; when
     * false, this class registers no save listener and animatorSet stays null.
     */
    private boolean showPhotoAnimation = true;
    /**
     * Checked on every touch by the listener from initTouchZoom; while false, events pass through
     * unconsumed after onSurfaceTouch has seen them.
     */
    private boolean isTouchZoomScale = false;
    private OnPhotographAnimListener mOnPhotographAnimListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();

        // Layers in mLayout from bottom to top: the GL surface at index 0, the snapshot overlay,
        // then whatever setContentRoot adds, so subclass content draws over the video.
        mLayout = new FrameLayout(this);
        mLayout.setBackgroundColor(Color.BLACK);
        mSurfaceView = new GLSurfaceView(this);
        mSurfaceView.setLayoutParams(getGlSurfaceViewParams());
        mLayout.addView(mSurfaceView, 0);
        RendererManager.getInstance().init(mSurfaceView, new SurfaceRenderer());


        // The overlay starts invisible with full progress and is shown only between a START and an
        // END message.
        snapshotView = LayoutInflater.from(this).inflate(R.layout.layout_screenshots, null);
        mLayout.addView(snapshotView);
        squareprogressbar = snapshotView.findViewById(R.id.squareprogressbar);
        squareprogressbar.setWidth(10);
        squareprogressbar.setColor("#FFFFFF");
        squareprogressbar.setRoundedCorners(true, 40f);
        squareprogressbar.setProgress(100);
        snapshotView.setVisibility(View.INVISIBLE);

        // This is the View overload, which this class does not override, so mLayout becomes the
        // window root; the int overload below adds into mLayout instead.
        setContentView(mLayout);

        if (showPhotoAnimation) {
            initAnimation();
        }
        initPermissions();
        // Registering here puts the listener in place before onResume calls start, and initDecode
        // hands that same listener to the decoders and the frame cache.
        GetStreamManager.getInstance().setOnUpdateFrameListener(this);
    }

    /**
     * Subclasses can override this to size or place the video; the default fills the layout.
     */
    protected FrameLayout.LayoutParams getGlSurfaceViewParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GetStreamManager.getInstance().start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GetStreamManager.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared and pending handler messages dropped, so a delayed END posted
        // 400 ms after onComplete never runs against destroyed views.
        GetStreamManager.getInstance().setOnUpdateFrameListener(null);
        StreamInfoManager.getInstance().release();
        RendererManager.getInstance().release();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 2019 is the request code initPermissions uses; setCountryCode runs whatever the
            // grant results are, and whether a location is available decides if it does anything.
            case 2019:
                setCountryCode();
                break;
            default:
                break;
        }
    }

    protected View contentView;

    @Override
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentRoot(view);
    }

    /**
     * Each call stacks another view on top; contentView keeps only the latest one.
     */
    public void setContentRoot(View view) {
        contentView = view;
        mLayout.addView(view);
    }

    private void initAnimation() {
        TakePictureManager.getInstance().setOnSavePicturesListener(new OnSavePicturesListener() {
            @Override
            public void onStartAnim(Bitmap bitmap) {
                Message message = new Message();
                message.what = NOTICE_PICTURE_START;
                message.obj = bitmap;
                mHandler.sendMessage(message);
            }

            @Override
            public void onProgress(int progress) {
                squareprogressbar.setProgress(progress);
            }

            @Override
            public void onComplete() {
                // The 400 ms delay outlasts the 300 ms shrink animation, so the shrunken snapshot
                // stays visible for a moment before it is hidden.
                mHandler.sendEmptyMessageDelayed(NOTICE_PICTURE_END, 400);
            }
        });
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(snapshotView, "scaleX", 1f, 0.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(snapshotView, "scaleY", 1f, 0.2f);
        // Moves the overlay toward the top-right while it shrinks to 0.2; on a 1080 by 2400 px
        // screen that is 900 px up and 140 px right.
        ObjectAnimator moveY = ObjectAnimator.ofFloat(snapshotView, "translationY", 0f, -ScreenUtils.getPxHeight(this) / 2 + 300);
        ObjectAnimator moveX = ObjectAnimator.ofFloat(snapshotView, "translationX", 0f, ScreenUtils.getPxWidth(this) / 2 - 400);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, moveY, moveX);
        animatorSet.setDuration(300);
    }


    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTICE_PICTURE_START:
                    snapshotView.setVisibility(View.VISIBLE);
                    // animatorSet is non-null here because START is only sent by the listener that
                    // initAnimation registers together with animatorSet.
                    squareprogressbar.setImageBitmap((Bitmap) msg.obj);
                    animatorSet.start();
                    if (mOnPhotographAnimListener != null) {
                        mOnPhotographAnimListener.onPhotoStart();
                    }
                    break;
                case NOTICE_PICTURE_END:
                    // Scale and translation are not reset here; the next start replays from 1 and
                    // 0 because every animator has explicit start values.
                    snapshotView.setVisibility(View.INVISIBLE);
                    squareprogressbar.setImageBitmap(null);
                    if (mOnPhotographAnimListener != null) {
                        mOnPhotographAnimListener.onPhotoEnd();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Hook called for every touch on the surface once initTouchZoom has run, before the zoom
     * check; the default does nothing.
     */
    protected void onSurfaceTouch(MotionEvent ev) {

    }

    @Override
    public void onUpdateFrame(int width, int height, byte[] data) {
        // Frames arrive either straight from GetStreamManager's frame thread or from the decoder
        // managers that received this listener.
        DataPacket dataPacket = makeUpData(width, height, data);
        // A corrupt or cut-off JPEG is dropped; the preview and recording keep the last frame.
        if (dataPacket == null) {
            return;
        }
        // The same packet goes to both the on-screen renderer and the video recorder.
        RendererManager.getInstance().setFrameBuffer(dataPacket);
        VideoManager.getInstance().setFrameBuffer(dataPacket);
    }

    /**
     * Builds a packet either as a decoded Bitmap (JPEG) or as three planar I420 buffers. On the
     * JPEG path the width/height arguments are ignored (the frame thread passes -1) and the
     * bitmap's own size is used. A JPEG that does not decode gives null.
     */
    private DataPacket makeUpData(int width, int height, byte[] data) {
        DataPacket dataPacket = new DataPacket();

        // For device 54, a JPEG-type stream reaches this method already expanded to 160x120 YUV by
        // the frame thread, so it takes the planar path.
        if (PlayInfo.streamType == PlayInfo.StreamType.JPEG && PlayInfo.deviceId != 54) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return null;
            }
            dataPacket.setBuffers(null);
            dataPacket.setBitmap(bitmap);
            dataPacket.setWidth(bitmap.getWidth());
            dataPacket.setHeight(bitmap.getHeight());
        } else {
            // Expects I420 data of at least width*height*3/2 bytes; for 160x120 that is Y 19200
            // bytes at offset 0, U 4800 at 19200 and V 4800 at 24000.
            byte[] byteY = new byte[width * height];
            byte[] byteU = new byte[width * height / 4];
            byte[] byteV = new byte[width * height / 4];

            System.arraycopy(data, 0, byteY, 0, width * height);
            System.arraycopy(data, width * height, byteU, 0, width * height / 4);
            System.arraycopy(data, width * height + width * height / 4, byteV, 0, width * height / 4);

            ByteBuffer yBuffer = ByteBuffer.wrap(byteY);
            ByteBuffer uBuffer = ByteBuffer.wrap(byteU);
            ByteBuffer vBuffer = ByteBuffer.wrap(byteV);

            dataPacket.setBuffers(new ByteBuffer[]{yBuffer, uBuffer, vBuffer});
            dataPacket.setBitmap(null);
            dataPacket.setWidth(width);
            dataPacket.setHeight(height);
        }
        return dataPacket;
    }

    protected void initTouchZoom(MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener listener) {
        // Must run after onCreate, because mSurfaceView is created there.
        mMultiTouchGestureDetector = new MultiTouchGestureDetector(this, listener);
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                onSurfaceTouch(ev);
                // Returning false leaves the event for other handlers whenever zooming is switched
                // off.
                if (!isTouchZoomScale) return false;
                mMultiTouchGestureDetector.onTouchEvent(ev);
                return true;
            }
        });
    }

    /**
     * Filled by initPermissions and never cleared in this class.
     */
    protected List<String> failPermissions = new ArrayList<>();//失败的权限组

    private void initPermissions() {
        //5G摄像头需要获取权限
        if (PlayInfo.is5G()) {
            //获取需要的权限
            for (String permission : PERMISSIONS) {
                // Only permissions that are not yet granted are collected and requested together.
                if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    failPermissions.add(permission);
                }
            }
            if (ObjectUtils.isEmpty(failPermissions)) {
                // With everything already granted, no request is made and the country code is set
                // at once.
                setCountryCode();
            } else {
                //未授权则发起请求
                ActivityCompat.requestPermissions(this, failPermissions.toArray(new String[failPermissions.size()]), 2019);
            }
        }
    }

    /**
     * Reverse-geocodes the last known location and, when the lowercased country id differs from
     * BaseApplication.countryCode, sends it on a background thread; with no location or no country
     * it does nothing.
     */
    private void setCountryCode() {
        LocationUtils locationUtils = new LocationUtils(getContext());
        Location location = locationUtils.getLastKnownLocation();
        if (location != null) {
            LogRecordUtils.addLog(location.toString());
            final Country country = ReverseGeocodingUtils.getCountry(getContext(), location);
            if (country != null) {
                final String id = country.getId().toLowerCase();
                if (!id.equals(BaseApplication.countryCode)) {
                    LogRecordUtils.addLog("设置国家码:"+id);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // reTime-- > 0 runs the body with reTime 3, 2 and 1, so setCountryCode
                            // is sent three times one second apart; an interrupt only prints and
                            // the loop goes on.
                            int reTime = 3;
                            while (reTime-- > 0) {
                                BaseApplication.getInstance().setCountryCode(id);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                }
            }

        }
    }

    protected void setShowPhotoAnimation(boolean showPhotoAnimation) {
        this.showPhotoAnimation = showPhotoAnimation;
    }

    protected void setTouchZoomScale(boolean touchZoomScale) {
        isTouchZoomScale = touchZoomScale;
    }

    protected void setOnPhotographAnimListener(OnPhotographAnimListener listener) {
        this.mOnPhotographAnimListener = listener;
    }
}
