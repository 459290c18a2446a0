/*
 * Fills a temporary root with PHOTOS copies of one ffmpeg JPEG under photo and VIDEOS copies of
 * one MP4, each paired with a .thm copy of that JPEG, under video, then serves it over Apache
 * FtpServer on PORT at host to a writable user ftp; close stops the server and deletes both
 * levels.
 */
package com.standin.drone;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Stand-in for the drone camera's FTP server (Apache FtpServer): port 8021 on the stand-in's host,
 * user "ftp" with an empty password, writable, its root holding the folders photo/ (PHOTOS JPEGs,
 * IMG_0001.jpg on) and video/ (VIDEOS MP4s, VID_0001.mp4 on, each with its JPEG thumbnail
 * VID_0001.thm), made with ffmpeg at start in a fresh temporary folder.
 */
public class DroneFtp implements AutoCloseable {

    public static final int PORT = 8021;
    public static final int PHOTOS = 30;
    public static final int VIDEOS = 2;

    public final File root;
    private final FtpServer server;

    public DroneFtp(String host) throws IOException {
        root = Files.createTempDirectory("drone-ftp").toFile();
        File photos = new File(root, "photo");
        File videos = new File(root, "video");
        photos.mkdir();
        videos.mkdir();
        byte[] photo = DroneStandIn.ffmpeg("-f lavfi -i testsrc=size=640x360 -frames:v 1 -f mjpeg", "jpg");
        for (int i = 1; i <= PHOTOS; i++) {
            Files.write(new File(photos, String.format("IMG_%04d.jpg", i)).toPath(), photo);
        }
        byte[] video = DroneStandIn.ffmpeg("-f lavfi -i testsrc=size=320x240:rate=15 -t 1 -pix_fmt yuv420p -c:v libx264 -f mp4", "mp4");
        for (int i = 1; i <= VIDEOS; i++) {
            Files.write(new File(videos, String.format("VID_%04d.mp4", i)).toPath(), video);
            Files.write(new File(videos, String.format("VID_%04d.thm", i)).toPath(), photo);
        }

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(PORT);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveExternalAddress(host);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        factory.setUserManager(users.createUserManager());
        BaseUser user = new BaseUser();
        user.setName("ftp");
        user.setPassword("");
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        try {
            factory.getUserManager().save(user);
            server = factory.createServer();
            server.start();
        } catch (FtpException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
        server.stop();
        for (File folder : root.listFiles()) {
            for (File file : folder.listFiles()) file.delete();
            folder.delete();
        }
        root.delete();
    }
}
