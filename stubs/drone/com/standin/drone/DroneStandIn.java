/*
 * Simulates a drone's camera and flight links: start makes sample media with ffmpeg, binds UDP and
 * TCP command ports and VIDEO_PORT, and starts the flight controller, FTP album and update server,
 * each kept in closeables for close. Every datagram and TCP command chunk is stored in received;
 * answerUdp answers identification, card, record, format and album requests plus the flight
 * controller's replies, while TCP links register for sendFrame and feed onTcp. Media connections
 * get a photo framed FF FF plus a big-endian length, or after a heartbeat the sample in 1400-byte
 * chunks paced at 4000*1400/length ms, so 140000 bytes give 40 ms.
 */
package com.standin.drone;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the drone: its camera module and its flight controller, on 127.0.0.1, for the app
 * run under Robolectric. It is a plain device simulation, not the maker's firmware; it answers the
 * requests the app defines in BaseApplication (identification, TF card) on the UDP command port,
 * keeps a TCP command link that sends the flight controller's frames, and serves the video stream
 * and the photo requests on TCP 8888 (and the stream over UDP when the identity says UDP), and
 * serves the camera's album over FTP ({@link DroneFtp}).
 * Sample media are made at start with Debian's ffmpeg. Every datagram and TCP frame the app sends
 * is kept in {@link #received} for whoever drives the stand-in to look at.
 * <p>
 * Settings (constructor arguments or system properties of {@link #main}): drone.host (127.0.0.1),
 * drone.stream (H264, H265 or JPEG), drone.transport (TCP or UDP); the flight controller's
 * drone.protocol (LAN_GUANG or HACK_FLY, see FlightController).
 */
public class DroneStandIn implements AutoCloseable {

    public static final int VIDEO_PORT = 8888;

    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    public final String host;
    public final String streamType;
    public final String transport;
    public volatile int tfState = BaseApplication.TF_OK;
    public volatile long tfRemainMb = 30720, tfTotalMb = 61440;
    /** Whether the camera records to its card (the record commands, over UDP or TCP). */
    public volatile boolean recording;
    public volatile FlightController flight = new FlightController(this, System.getProperty("drone.protocol", "LAN_GUANG"));
    public DroneFtp ftp;
    /** The app's web server (update check, no-fly zone data), always on 127.0.0.1. */
    public final UpdateServer updateServer = new UpdateServer();

    private final List<AutoCloseable> closeables = new CopyOnWriteArrayList<>();
    private final List<OutputStream> commandLinks = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;
    private DatagramSocket udp;
    private byte[] video;
    private byte[] photo;

    public DroneStandIn(String host, String streamType, String transport) {
        this.host = host;
        this.streamType = streamType;
        this.transport = transport;
    }

    public static void main(String[] args) throws Exception {
        DroneStandIn drone = new DroneStandIn(System.getProperty("drone.host", "127.0.0.1"),
                System.getProperty("drone.stream", "H264"), System.getProperty("drone.transport", "TCP"));
        drone.start();
        System.out.println("drone stand-in on " + drone.host);
        Thread.currentThread().join();
    }

    public DroneStandIn start() throws IOException {
        InetAddress address = InetAddress.getByName(host);
        video = makeVideo();
        photo = ffmpeg("-f lavfi -i testsrc=size=1280x720 -frames:v 1 -f mjpeg", "jpg");
        udp = new DatagramSocket(new InetSocketAddress(address, BaseApplication.COMMAND_PORT));
        closeables.add(udp);
        thread("drone-udp", this::udpLoop);
        ServerSocket command = server(address, BaseApplication.COMMAND_PORT);
        thread("drone-tcp", () -> accept(command, this::commandLink));
        ServerSocket media = server(address, VIDEO_PORT);
        thread("drone-media", () -> accept(media, this::mediaConnection));
        closeables.add(flight.start());
        ftp = new DroneFtp(host);
        closeables.add(ftp);
        closeables.add(updateServer.start());
        return this;
    }

    @Override
    public void close() {
        running = false;
        for (AutoCloseable closeable : closeables) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The 0x68 frames of a type received so far.
     */
    public List<FlightFrames.Command> commands(int type) {
        List<FlightFrames.Command> out = new ArrayList<>();
        for (byte[] data : received) {
            for (FlightFrames.Command command : FlightFrames.parse(data, 0, data.length)) {
                if (command.type == type) out.add(command);
            }
        }
        return out;
    }

    /**
     * The identification text, as BaseApplication reads it.
     */
    public String identity() {
        return "type=I_1080;id=7;stream=" + streamType + ";transport=" + transport + ";maker=1;chip=1;fw=V1.0.0;sub=NO;fps=15";
    }

    /**
     * Sends a flight controller frame to every open command link.
     */
    public void sendFrame(byte[] frame) {
        for (OutputStream out : commandLinks) {
            try {
                synchronized (out) {
                    out.write(frame);
                }
            } catch (IOException e) {
                commandLinks.remove(out);
            }
        }
    }

    private void udpLoop() {
        byte[] buffer = new byte[65536];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (running) {
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            SocketAddress from = packet.getSocketAddress();
            received.add(data);
            for (byte[] reply : answerUdp(data, from)) {
                try {
                    udp.send(new DatagramPacket(reply, reply.length, from));
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The camera module's replies to one datagram.
     */
    protected List<byte[]> answerUdp(byte[] data, SocketAddress from) {
        List<byte[]> replies = new ArrayList<>();
        if (data.length == 1 && data[0] == BaseApplication.CMD_IDENTIFY) {
            byte[] text = identity().getBytes();
            byte[] reply = Arrays.copyOf(BaseApplication.IDENTIFY_REPLY, BaseApplication.IDENTIFY_REPLY.length + text.length);
            System.arraycopy(text, 0, reply, BaseApplication.IDENTIFY_REPLY.length, text.length);
            replies.add(reply);
        } else if (data.length >= 2 && data[0] == BaseApplication.CMD_VIDEO_HEART && "UDP".equals(transport)) {
            startUdpVideo(from);
        } else if (data.length >= 4 && data[0] == -1 && data[1] == 83 && data[2] == 84) {
            if (data[3] == BaseApplication.CMD_TF_STATUS) {
                replies.add(ByteBuffer.allocate(13).put(new byte[]{-1, 83, 84, BaseApplication.CMD_TF_STATUS, (byte) tfState})
                        .putInt((int) tfRemainMb).putInt((int) tfTotalMb).array());
            } else if (data[3] == BaseApplication.CMD_RECORD_START || data[3] == BaseApplication.CMD_RECORD_STOP) {
                recording = data[3] == BaseApplication.CMD_RECORD_START;
            } else if (data[3] == BaseApplication.CMD_TF_FORMAT) {
                replies.add(new byte[]{-1, 83, 84, BaseApplication.CMD_TF_FORMAT, BaseApplication.FORMATTING});
                replies.add(new byte[]{-1, 83, 84, BaseApplication.CMD_TF_FORMAT, BaseApplication.FORMAT_OK});
                tfState = BaseApplication.TF_OK;
                tfRemainMb = tfTotalMb;
            }
        } else if (data.length >= 6 && data[0] == -1 && data[1] == 0x35 && data[2] == 0x19) {
            replies.add(hisiAlbum(data));
        }
        replies.addAll(flight.onUdp(data));
        return replies;
    }

    /**
     * A HiSilicon camera's album (HisiCommandHelper, RemoteAlbumManager): the files of the FTP
     * folders, photos for type 1 and videos for type 0, named /app/sd/&lt;folder&gt;/&lt;name&gt;. 0x26
     * answers the count, 0x27 start count the names from that index, one after the other.
     */
    private byte[] hisiAlbum(byte[] request) {
        String[] names = new File(ftp.root, request[5] == 1 ? "photo" : "video").list((dir, name) -> !name.endsWith(".thm"));
        Arrays.sort(names);
        ByteBuffer reply = ByteBuffer.allocate(65000).put(Arrays.copyOf(request, 5)).put((byte) 0);
        if (request[4] == 0x26) {
            reply.putInt(names.length);
        } else if (request.length >= 14) {
            ByteBuffer range = ByteBuffer.wrap(request, 6, 8);
            int start = range.getInt(), end = Math.min(names.length, start + range.getInt());
            for (int i = start; i < end; i++) {
                reply.put(("/app/sd/" + (request[5] == 1 ? "photo/" : "video/") + names[i]).getBytes());
            }
        } else {
            reply.put(5, (byte) 0xFF);
        }
        return Arrays.copyOf(reply.array(), reply.position());
    }

    private volatile SocketAddress udpVideoTarget;

    private void startUdpVideo(SocketAddress to) {
        if (to.equals(udpVideoTarget)) return;
        udpVideoTarget = to;
        thread("drone-udp-video", () -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                streamVideo((chunk, len) -> socket.send(new DatagramPacket(chunk, len, to)), () -> to.equals(udpVideoTarget));
            } catch (IOException ignored) {
            }
        });
    }

    private void commandLink(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        commandLinks.add(out);
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) > 0) {
            received.add(Arrays.copyOf(buffer, len));
            flight.onTcp(Arrays.copyOf(buffer, len));
            for (int i = 0; i + 3 < len; i++) {
                if (buffer[i] == -1 && buffer[i + 1] == 83 && buffer[i + 2] == 84 && (buffer[i + 3] == BaseApplication.CMD_RECORD_START
                        || buffer[i + 3] == BaseApplication.CMD_RECORD_STOP)) recording = buffer[i + 3] == BaseApplication.CMD_RECORD_START;
            }
        }
        commandLinks.remove(out);
    }

    private void mediaConnection(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        byte[] head = new byte[14];
        int n = in.read(head);
        if (n >= 12 && head[0] == 0 && head[1] == 1 && head[9] == 9) {
            // A photo request (RemoteImageHelper): the picture framed as FF FF + length.
            out.write(ByteBuffer.allocate(6 + photo.length).put((byte) -1).put((byte) -1).putInt(photo.length).put(photo).array());
            out.flush();
            socket.close();
        } else if (n >= 1 && head[0] == BaseApplication.CMD_VIDEO_HEART) {
            thread("drone-heart", () -> {
                while (in.read(head) > 0) {
                }
            });
            streamVideo((chunk, len) -> out.write(chunk, 0, len), () -> !socket.isClosed());
        }
    }

    private interface Sink {
        void write(byte[] chunk, int len) throws IOException;
    }

    private interface Alive {
        boolean get();
    }

    /**
     * Sends the sample stream in 1400-byte chunks, paced to play in real time, over and over.
     */
    private void streamVideo(Sink sink, Alive alive) throws IOException {
        long chunkMillis = Math.max(1, 4000L * 1400 / video.length);
        while (running && alive.get()) {
            for (int off = 0; off < video.length && running && alive.get(); off += 1400) {
                int len = Math.min(1400, video.length - off);
                sink.write(Arrays.copyOfRange(video, off, off + len), len);
                sleep(chunkMillis);
            }
        }
    }

    private byte[] makeVideo() throws IOException {
        String source = "-f lavfi -i testsrc=size=320x240:rate=15 -t 4 -pix_fmt yuv420p ";
        switch (streamType) {
            case "H265":
                return ffmpeg(source + "-c:v libx265 -x265-params keyint=15:log-level=error -f hevc", "h265");
            case "JPEG":
                return ffmpeg(source + "-c:v mjpeg -f mjpeg", "mjpeg");
            default:
                return ffmpeg(source + "-c:v libx264 -g 15 -bsf:v h264_mp4toannexb -f h264", "h264");
        }
    }

    public static byte[] ffmpeg(String arguments, String suffix) throws IOException {
        File out = File.createTempFile("drone", "." + suffix);
        out.deleteOnExit();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(arguments.split(" ")));
        command.add(out.getAbsolutePath());
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) throw new IOException("ffmpeg failed: " + command);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return Files.readAllBytes(out.toPath());
    }

    private ServerSocket server(InetAddress address, int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        closeables.add(server);
        return server;
    }

    private interface Connection {
        void handle(Socket socket) throws IOException;
    }

    private void accept(ServerSocket server, Connection connection) {
        while (running) {
            try {
                Socket socket = server.accept();
                closeables.add(socket);
                thread("drone-connection", () -> {
                    try {
                        connection.handle(socket);
                    } finally {
                        socket.close();
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private interface Job {
        void run() throws IOException;
    }

    private void thread(String name, Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ignored) {
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
