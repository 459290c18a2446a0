/*
 * A caller runs the constructor, start, prepareVideo, and encodeFrame with getTimeUs stamps, then
 * stop. start sets expectedTracks, so it must come before the first encoded frame; otherwise the
 * muxer starts with the video track alone. Both encoders pass their output through drain, which
 * registers tracks in addTrack and hands samples to writeSample. Those two synchronized methods
 * guard the muxer, the pending list and the track indices, which the record and audio threads
 * share. pause and resume shift the clock that both tracks use.
 */
package com.valdelix.baselibrary.egl.encoder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Process;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One recording into an MP4 file: H.264 video from I420 frames handed in as bytes (MediaCodec
 * with ByteBuffer input, no input surface), AAC audio from the microphone when asked for and
 * allowed, and MediaMuxer writing both. The muxer starts when every track has its format; samples
 * that come before are kept until then. Video calls come from one thread (the record thread);
 * audio runs on a thread of its own.
 */
public class MediaEncoder {

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStarted(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);

        void onReleased(MediaEncoder encoder);
    }

    private static final String VIDEO_MIME = "video/avc";
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final long TIMEOUT_US = 10000;

    private final String outputPath;
    private final MediaEncoderListener listener;
    private final MediaMuxer muxer;
    /**
     * Holds samples that arrive before the muxer starts, each as {Boolean video, byte[] copy,
     * BufferInfo with offset 0}; addTrack writes them and then clears the list.
     */
    private final List<Object[]> pendingSamples = new ArrayList<>();
    /**
     * Stays 1 for video only; start raises it to 2 when the microphone opens, and the muxer starts
     * once addedTracks reaches it.
     */
    private int expectedTracks = 1;
    private int addedTracks;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    private boolean sampleWritten;

    private MediaCodec videoCodec;
    private int width;
    private int height;

    private MediaCodec audioCodec;
    private AudioRecord audioRecord;
    private Thread audioThread;
    private volatile boolean audioRunning;

    /**
     * getTimeUs measures from startNanos. pausedNanos sums the finished pauses and pauseStart
     * marks the open one, so a pause is subtracted only after resume.
     */
    private long startNanos;
    private long pausedNanos;
    private long pauseStart;
    private volatile boolean paused;

    public MediaEncoder(String outputPath, MediaEncoderListener listener) throws IOException {
        this.outputPath = outputPath;
        this.listener = listener;
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Starts the clock and, with audio, the microphone; without the RECORD_AUDIO permission or a
     * working microphone only video is recorded.
     */
    public void start(boolean audio) {
        startNanos = System.nanoTime();
        // If startAudio returns false, expectedTracks stays 1 and the file gets only a video
        // track.
        if (audio && startAudio()) {
            expectedTracks = 2;
            audioRunning = true;
            audioThread = new Thread(this::recordAudio, "AudioEncoder");
            audioThread.start();
        }
        if (listener != null) {
            listener.onStarted(this);
        }
    }

    public boolean isVideoPrepared() {
        return videoCodec != null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Flexible YUV420 lets the encoder take I420 planes through getInputImage, and an I-frame
     * interval of 1 asks for a key frame each second. The fields are set only after the codec
     * starts, so a failed configure leaves them as they were.
     */
    public void prepareVideo(int width, int height, int frameRate, int bitRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType(VIDEO_MIME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        this.width = width;
        this.height = height;
        videoCodec = codec;
    }

    /**
     * Encodes one I420 frame of the prepared size. The codec's Image takes the frame when it has
     * one; otherwise the bytes go into its input buffers as they are, over as many buffers as the
     * frame needs (one on a device, whose buffers hold a frame).
     */
    public void encodeFrame(byte[] i420, long ptsUs) {
        int offset = 0;
        while (offset < i420.length) {
            int index = videoCodec.dequeueInputBuffer(TIMEOUT_US);
            // When no input buffer frees up within 10 ms, drain the output so the codec can
            // release one, then retry; the loop never gives up.
            if (index < 0) {
                drain(videoCodec, true, false);
                continue;
            }
            // Only the first buffer of a frame may take it as an Image, and that path consumes the
            // whole frame at once; any later buffers get raw bytes.
            Image image = offset == 0 ? videoCodec.getInputImage(index) : null;
            int size;
            if (image != null) {
                writeImage(image, i420);
                size = i420.length;
            } else {
                ByteBuffer buffer = videoCodec.getInputBuffer(index);
                buffer.clear();
                // On the raw path, a 640x480 frame is 460800 bytes; with 300000-byte buffers it
                // goes out as 300000 and then 160800, both queued with the same ptsUs.
                size = Math.min(buffer.remaining(), i420.length - offset);
                buffer.put(i420, offset, size);
            }
            offset += size;
            videoCodec.queueInputBuffer(index, 0, size, ptsUs, 0);
            // Draining after each queue keeps output flowing and calls addTrack when the first
            // format arrives.
            drain(videoCodec, true, false);
        }
    }

    private void writeImage(Image image, byte[] i420) {
        Image.Plane[] planes = image.getPlanes();
        int start = 0;
        // Plane p copies a packed w x h block: Y at full size, then U and V at half size in each
        // direction. For a 4x2 frame the planes start at offsets 0, 8 and 10.
        for (int p = 0; p < 3; p++) {
            int w = p == 0 ? width : width / 2;
            int h = p == 0 ? height : height / 2;
            ByteBuffer buffer = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // The absolute put places each byte by row and pixel stride, so padded rows
                    // and interleaved chroma with pixel stride 2 both land correctly.
                    buffer.put(y * rowStride + x * pixelStride, i420[start + y * w + x]);
                }
            }
            start += w * h;
        }
    }

    /**
     * Microseconds since start(), paused time left out.
     */
    public long getTimeUs() {
        // For example, 10 s after start with a finished 3 s pause, this gives 7000000 µs; during
        // an open pause the value keeps advancing.
        return (System.nanoTime() - startNanos - pausedNanos) / 1000;
    }

    public void pause() {
        if (!paused) {
            pauseStart = System.nanoTime();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            pausedNanos += System.nanoTime() - pauseStart;
            paused = false;
        }
    }

    /**
     * Ends both tracks, finishes the file (deleted when nothing was written), then reports
     * onStopped and onReleased.
     */
    public void stop() {
        // The audio loop is stopped first, and join waits up to 2 s so the audio track can reach
        // end of stream before the muxer stops.
        audioRunning = false;
        try {
            if (audioThread != null) {
                audioThread.join(2000);
            }
            if (videoCodec != null) {
                // The end-of-stream marker goes in first; drain with endOfStream then waits for
                // the codec's final buffer.
                signalEnd(videoCodec, getTimeUs());
                drain(videoCodec, true, true);
                videoCodec.stop();
                videoCodec.release();
            }
            synchronized (this) {
                // The muxer starts only once all expected tracks arrive, and stopping an unstarted
                // MediaMuxer throws.
                if (muxerStarted) {
                    muxer.stop();
                }
            }
        } catch (RuntimeException | InterruptedException e) {
            LogUtils.e("stop recording", e);
        }
        if (listener != null) {
            listener.onStopped(this);
        }
        // This runs even if the steps above failed; onStopped comes before the file is closed (and
        // possibly deleted), and onReleased after.
        muxer.release();
        if (!sampleWritten) {
            new File(outputPath).delete();
        }
        if (listener != null) {
            listener.onReleased(this);
        }
    }

    private boolean startAudio() {
        Context context = AppUtils.getApplicationContext();
        // Checking the permission here lets the recording fall back to video only instead of
        // failing when the AudioRecord is created.
        if (context == null || context.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(),
                Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            // The buffer is twice the larger of the platform minimum and 4096 bytes;
            // getMinBufferSize returns negative error codes, in which case 8192 is used.
            int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 4096) * 2;
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            // An AudioRecord that cannot open reports another state rather than throwing.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                return false;
            }
            MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            audioCodec = MediaCodec.createEncoderByType(AUDIO_MIME);
            audioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioCodec.start();
            audioRecord.startRecording();
            return true;
        } catch (IOException | RuntimeException e) {
            LogUtils.e("microphone", e);
            if (audioRecord != null) {
                audioRecord.release();
            }
            return false;
        }
    }

    private void recordAudio() {
        try {
            while (audioRunning) {
                int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer buffer = audioCodec.getInputBuffer(index);
                    buffer.clear();
                    // A blocking read fills the codec's buffer from the microphone; a negative
                    // error return is queued as 0 bytes.
                    int read = audioRecord.read(buffer, buffer.remaining());
                    // While paused, the microphone is still read but the buffer is queued with
                    // size 0, so no sound is encoded for that time.
                    audioCodec.queueInputBuffer(index, 0, paused ? 0 : Math.max(read, 0), getTimeUs(), 0);
                }
                drain(audioCodec, false, false);
            }
            // After stop clears the flag, the end-of-stream marker and a final drain complete the
            // audio track.
            signalEnd(audioCodec, getTimeUs());
            drain(audioCodec, false, true);
        } catch (RuntimeException e) {
            LogUtils.e("audio recording", e);
        }
        // These lines also run after an exception in the loop, so the microphone and codec are
        // released when the thread ends.
        audioRecord.stop();
        audioRecord.release();
        audioCodec.stop();
        audioCodec.release();
    }

    private static void signalEnd(MediaCodec codec, long ptsUs) {
        // This tries 100 times at 10 ms each, about a second, and may return without queuing the
        // marker; drain then waits its own second.
        for (int i = 0; i < 100; i++) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                return;
            }
        }
    }

    /**
     * Moves what the codec has encoded into the muxer; at the end of the stream it waits (up to
     * a second) for the codec's last buffer.
     */
    private void drain(MediaCodec codec, boolean video, boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int waits = 0;
        while (true) {
            // Polls don't wait while encoding; at end of stream each one waits 10 ms, and up to
            // 100 empty polls are allowed.
            int index = codec.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++waits > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The codec reports its output format here, before its first encoded sample, so
                // the track joins the muxer at this point.
                addTrack(video, codec.getOutputFormat());
            } else if (index >= 0) {
                // Codec-config buffers are skipped because the format given to addTrack carries
                // them; empty buffers carry nothing to write.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    writeSample(video, codec.getOutputBuffer(index), info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private synchronized void addTrack(boolean video, MediaFormat format) {
        int track = muxer.addTrack(format);
        if (video) {
            videoTrack = track;
        } else {
            audioTrack = track;
        }
        if (++addedTracks == expectedTracks) {
            muxer.start();
            muxerStarted = true;
            for (Object[] sample : pendingSamples) {
                // Pending samples are written in arrival order, mapped to their track index now
                // that every track is known.
                muxer.writeSampleData((Boolean) sample[0] ? videoTrack : audioTrack, ByteBuffer.wrap((byte[]) sample[1]),
                        (MediaCodec.BufferInfo) sample[2]);
            }
            pendingSamples.clear();
        }
    }

    private synchronized void writeSample(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
        data.position(info.offset);
        data.limit(info.offset + info.size);
        if (muxerStarted) {
            muxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
        } else {
            // The codec buffer is released right after this call, so a pending sample needs its
            // own copy with offset 0.
            byte[] copy = new byte[info.size];
            data.get(copy);
            MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
            copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
            pendingSamples.add(new Object[]{video, copy, copyInfo});
        }
        sampleWritten = true;
    }
}
