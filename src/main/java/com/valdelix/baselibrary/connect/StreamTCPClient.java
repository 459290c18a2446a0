/*
 * connect starts two threads. The reader opens a Wi-Fi-bound socket and hands each read to the
 * listener on the reader's own thread. The heartbeat thread runs until running turns false. The
 * static current holds the client that connected last, so changeHeart can reach it.
 */
package com.valdelix.baselibrary.connect;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Reads the video stream over TCP. After connecting it sends the video heartbeat (which also
 * names the lens to stream) once a second, and hands every chunk it reads to the listener.
 */
public class StreamTCPClient {

    private static final int CONNECT_TIMEOUT = 3000;
    /**
     * Volatile, so changeHeart called from any thread sees the latest client.
     */
    private static volatile StreamTCPClient current;

    private final String host;
    private final int port;
    private final OnStateListener listener;
    private volatile boolean running;
    private volatile Socket socket;

    public StreamTCPClient(String host, int port, OnStateListener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    /**
     * Sends the heartbeat at once on the open stream, so the camera switches to the lens now in
     * PlayInfo.cameraIndex.
     */
    public static void changeHeart() {
        StreamTCPClient client = current;
        if (client != null) client.sendHeart();
    }

    public void connect() {
        running = true;
        // Set before the socket opens; a changeHeart before then does nothing, because sendHeart
        // finds socket null.
        current = this;
        new Thread(this::readLoop, "StreamTCPClient").start();
    }

    public void close() {
        // running is cleared before the socket closes, so the read that the close breaks ends
        // without calling onConnectFail.
        running = false;
        if (current == this) current = null;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void readLoop() {
        try {
            socket = NetworkTransportControl.getInstance().createWifiSocket(host, port, CONNECT_TIMEOUT);
            // close() may have run during the connect, while socket was still null; the reader
            // then closes the new socket itself.
            if (!running) {
                socket.close();
                return;
            }
            listener.onConnectSuccess();
            new Thread(this::heartLoop, "StreamTCPHeart").start();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[64 * 1024];
            int len;
            // read gives -1 when the camera closes the stream, which ends the loop. The buffer is
            // reused, so the listener must use or copy the first len bytes before returning.
            while (running && (len = in.read(buffer)) > 0) {
                listener.onReceive(buffer, len);
            }
        } catch (IOException e) {
            LogUtils.d("video tcp", e.getMessage());
            // Errors after close() are only logged; the listener hears onConnectFail just for
            // failures it did not cause.
            if (running) listener.onConnectFail();
        } finally {
            // Also stops heartLoop, at most a second later.
            running = false;
        }
    }

    private void heartLoop() {
        while (running) {
            sendHeart();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Synchronized, so heartbeats from heartLoop and changeHeart never interleave their bytes on
     * the stream.
     */
    private synchronized void sendHeart() {
        Socket s = socket;
        if (s == null || s.isClosed()) return;
        try {
            // Only the low 8 bits of cameraIndex are sent; for example, index 1 sends 20 01.
            s.getOutputStream().write(new byte[]{BaseApplication.CMD_VIDEO_HEART, (byte) PlayInfo.cameraIndex});
        } catch (IOException e) {
            LogUtils.d("video heart", e.getMessage());
        }
    }
}
