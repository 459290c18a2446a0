package com.standin.drone;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.valdelix.baselibrary.base.BaseApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.valdelix.baselibrary.connect.UsbTransportManager.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A stand-in for the drone's camera on the phone's USB port, for Robolectric. attach() puts a USB
 * device (one interface with a bulk OUT and a bulk IN endpoint) into ShadowUsbManager with
 * permission granted. When the app claims that interface (seen by the Link shadow, which
 * robolectric.properties registers), one thread reads the app's packets from the connection's
 * outgoing data and answers with writeIncomingData, in UsbTransportManager's framing: the
 * identification, an H.264 Annex-B stream (sent at its frame rate, looping), the original photo,
 * and an album of photos and videos with .thm thumbnails to list, send and delete. The media are
 * made once with ffmpeg into a temp folder. detach() unplugs the camera.
 * <p>
 * Robolectric's piped streams wake a waiting reader only when the pipe fills, when it is flushed,
 * or once a second: the stand-in flushes what it sends (see reply) and polls what the app sent.
 */
public class UsbCameraStandIn implements Runnable {

    private static final String IDENTITY = "type=I_1080;id=20;stream=H264;transport=TCP;fw=V1.0.0;fps=15";
    private static final int FPS = 15, SECONDS = 4, CHUNK = 16 * 1024;
    private static File media;
    private static volatile UsbCameraStandIn current;

    private final UsbManager manager;
    private final UsbDevice device;
    private final byte[] stream;
    private final byte[] still;
    /** The camera's files by path, listed whole for both list requests; a test may change it while the app waits. */
    public final Map<String, byte[]> album = new LinkedHashMap<>();
    private final Thread thread = new Thread(this, "UsbCameraStandIn");
    private volatile ShadowUsbDeviceConnection link;
    private volatile boolean running = true;

    private ShadowUsbDeviceConnection served;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ArrayDeque<byte[]> sending = new ArrayDeque<>();
    private boolean streaming;
    private int streamAt;
    private long nextChunk;
    private int photos;

    private UsbCameraStandIn(Context context) throws IOException {
        File dir = media();
        stream = read(dir, "stream.h264");
        still = read(dir, "still.jpg");
        for (String name : new String[]{"IMG0001.jpg", "IMG0002.jpg", "IMG0003.jpg", "VID0001.mp4", "VID0001.thm",
                "VID0002.mp4", "VID0002.thm"}) {
            album.put("/" + name, read(dir, name));
        }
        photos = 3;
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface face = new UsbInterface(0, 0, "camera", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        face.setEndpoints(new Parcelable[]{out, in});
        UsbConfiguration configuration = new UsbConfiguration(1, "camera", 0x80, 250);
        configuration.setInterfaces(new Parcelable[]{face});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Stand-in", "Drone camera",
                "1.0", new UsbConfiguration[]{configuration}, "SN0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN0001";
                    }
                });
        manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public static UsbCameraStandIn attach(Context context) throws IOException {
        UsbCameraStandIn camera = new UsbCameraStandIn(context);
        current = camera;
        shadowOf(camera.manager).addOrUpdateUsbDevice(camera.device, true);
        camera.thread.start();
        return camera;
    }

    /**
     * Unplugs the camera: it stops answering and leaves the device list.
     */
    public void detach() throws InterruptedException {
        running = false;
        thread.join();
        shadowOf(manager).removeUsbDevice(device);
        current = null;
    }

    @Override
    public void run() {
        while (running) {
            ShadowUsbDeviceConnection c = link;
            try {
                if (!step(c)) Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            } catch (IOException | IllegalStateException e) {
                // the app closed its request or interface: wait for the next claim
                if (link == c) link = null;
            }
        }
    }

    /**
     * One turn: take what the app sent, else the next chunk of a file, else the next video chunk.
     */
    private boolean step(ShadowUsbDeviceConnection c) throws IOException {
        if (c != served) {
            served = c;
            received.reset();
            sending.clear();
            streaming = false;
        }
        if (c == null) return false;
        InputStream in = c.getOutgoingDataStream();
        int available = in.available();
        if (available > 0) {
            byte[] bytes = new byte[available];
            received.write(bytes, 0, in.read(bytes));
            parse(c);
        } else if (!sending.isEmpty()) {
            reply(c, sending.poll());
        } else if (streaming && System.nanoTime() >= nextChunk) {
            int size = Math.min(stream.length / (FPS * SECONDS) + 1, stream.length - streamAt);
            reply(c, packet(T_VIDEO, Arrays.copyOfRange(stream, streamAt, streamAt + size)));
            streamAt = (streamAt + size) % stream.length;
            nextChunk += 1_000_000_000L / FPS;
        } else {
            return false;
        }
        return true;
    }

    private void parse(ShadowUsbDeviceConnection c) throws IOException {
        byte[] bytes = received.toByteArray();
        int at = 0;
        while (bytes.length - at >= HEADER) {
            int length = ByteBuffer.wrap(bytes, at + 1, 4).getInt();
            if (bytes.length - at - HEADER < length) break;
            answer(c, bytes[at], Arrays.copyOfRange(bytes, at + HEADER, at + HEADER + length));
            at += HEADER + length;
        }
        received.reset();
        received.write(bytes, at, bytes.length - at);
    }

    private void answer(ShadowUsbDeviceConnection c, byte type, byte[] payload) throws IOException {
        String name = new String(payload, StandardCharsets.US_ASCII);
        switch (type) {
            case T_IDENTIFY:
                byte[] text = IDENTITY.getBytes(StandardCharsets.US_ASCII);
                byte[] reply = Arrays.copyOf(BaseApplication.IDENTIFY_REPLY, BaseApplication.IDENTIFY_REPLY.length + text.length);
                System.arraycopy(text, 0, reply, BaseApplication.IDENTIFY_REPLY.length, text.length);
                reply(c, packet(type, reply));
                break;
            case T_VIDEO:
                // one lens here: a lens switch (payload[0]) keeps the same stream
                if (!streaming) nextChunk = System.nanoTime();
                streaming = true;
                break;
            case T_VIDEO_STOP:
                streaming = false;
                break;
            case T_PHOTOGRAPH:
                if (payload.length > 0 && payload[0] == 1) {
                    queueFile(type, still);
                } else {
                    album.put(String.format("/IMG%04d.jpg", ++photos), still);
                }
                break;
            case T_PHOTO_LIST:
            case T_VIDEO_LIST:
                StringBuilder list = new StringBuilder();
                for (String file : album.keySet()) list.append(file).append("\r\n");
                reply(c, packet(type, list.toString().getBytes(StandardCharsets.US_ASCII)));
                break;
            case T_PHOTO_FILE:
            case T_VIDEO_FILE:
                queueFile(type, album.getOrDefault(name, new byte[0]));
                break;
            case T_DELETE:
                String thumbnail = name.endsWith(".mp4") ? name.replace(".mp4", ".thm") : name;
                album.keySet().removeIf(file -> file.equals(name) || file.equals(thumbnail));
                break;
            case T_INTERRUPT:
                sending.clear();
                break;
        }
    }

    /**
     * FF FF + length + data, in packets of CHUNK bytes, sent one per turn.
     */
    private void queueFile(byte type, byte[] data) {
        byte[] framed = ByteBuffer.allocate(6 + data.length).put((byte) 0xFF).put((byte) 0xFF).putInt(data.length).put(data).array();
        for (int at = 0; at < framed.length; at += CHUNK) {
            sending.add(packet(type, Arrays.copyOfRange(framed, at, Math.min(framed.length, at + CHUNK))));
        }
    }

    /**
     * Sends to the app and flushes the shadow's pipe (its output stream, reached by reflection) so
     * that the app's waiting read wakes at once.
     */
    private static void reply(ShadowUsbDeviceConnection c, byte[] data) throws IOException {
        c.writeIncomingData(data);
        try {
            Field listenerField = ShadowUsbDeviceConnection.class.getDeclaredField("dataListener");
            listenerField.setAccessible(true);
            Object listener = listenerField.get(c);
            Field request = listener.getClass().getDeclaredField("this$0");
            request.setAccessible(true);
            Field pipe = ShadowUsbRequest.class.getDeclaredField("incomingDataPipedOutputStream");
            pipe.setAccessible(true);
            ((OutputStream) pipe.get(request.get(listener))).flush();
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private static byte[] packet(byte type, byte[] payload) {
        return ByteBuffer.allocate(HEADER + payload.length).put(type).putInt(payload.length).put(payload).array();
    }

    private static byte[] read(File dir, String name) throws IOException {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    /**
     * The sample media, made once: a 4 s 320x240 H.264 stream at 15 fps, a 1280x720 still, three
     * album photos, two short videos and their .thm thumbnails (a JPEG of the first frame).
     */
    private static synchronized File media() throws IOException {
        if (media != null) return media;
        File dir = Files.createTempDirectory("usb-camera").toFile();
        dir.deleteOnExit();
        String h264 = "-c:v libx264 -profile:v baseline -pix_fmt yuv420p -g " + FPS;
        ffmpeg(dir, "-f lavfi -i testsrc=size=320x240:rate=" + FPS + ":duration=" + SECONDS + " " + h264
                + " -bsf:v h264_mp4toannexb -f h264 stream.h264");
        ffmpeg(dir, "-f lavfi -i smptehdbars=size=1280x720 -frames:v 1 still.jpg");
        ffmpeg(dir, "-f lavfi -i testsrc=size=640x480:rate=1 -frames:v 3 IMG%04d.jpg");
        for (String video : new String[]{"VID0001", "VID0002"}) {
            ffmpeg(dir, "-f lavfi -i testsrc2=size=640x360:rate=" + FPS + ":duration=2 " + h264 + " " + video + ".mp4"
                    + " -frames:v 1 -c:v mjpeg -f image2 " + video + ".thm");
        }
        for (File file : dir.listFiles()) file.deleteOnExit();
        return media = dir;
    }

    private static void ffmpeg(File dir, String arguments) throws IOException {
        String command = "ffmpeg -v error -y " + arguments;
        try {
            Process process = new ProcessBuilder(command.split(" ")).directory(dir).inheritIO().start();
            if (process.waitFor() != 0) throw new IOException("failed: " + command);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * Tells the attached camera which connection claimed its interface.
     */
    @Implements(UsbDeviceConnection.class)
    public static class Link extends ShadowUsbDeviceConnection {
        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface face, boolean force) {
            boolean claimed = super.claimInterface(face, force);
            UsbCameraStandIn camera = current;
            if (claimed && camera != null && camera.device.getInterface(0) == face) camera.link = this;
            return claimed;
        }
    }
}
