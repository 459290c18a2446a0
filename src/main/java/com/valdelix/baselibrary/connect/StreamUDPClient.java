package com.valdelix.baselibrary.connect;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Receives the video stream over UDP on the phone's Wi-Fi address (0: any address) and the given
 * port. Once a second it sends the video heartbeat from that port to the device's command port,
 * which tells the camera where to stream.
 */
public class StreamUDPClient {

    private final int localIpAddress;
    private final int port;
    private final OnStateListener listener;
    private volatile boolean running;
    private DatagramSocket socket;

    public StreamUDPClient(int localIpAddress, int port, OnStateListener listener) {
        this.localIpAddress = localIpAddress;
        this.port = port;
        this.listener = listener;
    }

    public void start() {
        running = true;
        new Thread(this::receiveLoop, "StreamUDPClient").start();
    }

    public void close() {
        running = false;
        if (socket != null) socket.close();
    }

    private void receiveLoop() {
        try {
            // The address comes as Android's WifiInfo gives it: the first octet in the lowest byte.
            InetAddress local = localIpAddress == 0 ? null : InetAddress.getByAddress(new byte[]{
                    (byte) localIpAddress, (byte) (localIpAddress >> 8), (byte) (localIpAddress >> 16), (byte) (localIpAddress >> 24)});
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(local, port));
            listener.onConnectSuccess();
            new Thread(this::heartLoop, "StreamUDPHeart").start();
            byte[] buffer = new byte[64 * 1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            while (running) {
                socket.receive(packet);
                listener.onReceive(packet.getData(), packet.getLength());
            }
        } catch (IOException e) {
            LogUtils.d("video udp", e.getMessage());
            if (running) listener.onConnectFail();
        } finally {
            running = false;
        }
    }

    private void heartLoop() {
        while (running) {
            try {
                byte[] heart = {BaseApplication.CMD_VIDEO_HEART, (byte) PlayInfo.cameraIndex};
                socket.send(new DatagramPacket(heart, heart.length,
                        InetAddress.getByName(BaseApplication.TARGET_HOST), BaseApplication.COMMAND_PORT));
                Thread.sleep(1000);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }
}
