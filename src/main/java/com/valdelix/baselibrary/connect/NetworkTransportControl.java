/*
 * A lazily made singleton. Each call to getWifiSocketFactory looks for a Wi-Fi network again. When
 * it finds one, it hands out that network's SocketFactory, whose sockets are bound to that
 * network. createWifiSocket builds on that factory and connects within the caller's timeout.
 */
package com.valdelix.baselibrary.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.valdelix.baselibrary.utils.AppUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Makes sockets on the phone's Wi-Fi network, where the camera is, even while mobile data is the
 * default route. Without a Wi-Fi network the default network is used.
 */
public class NetworkTransportControl {

    private static NetworkTransportControl mInstance;

    /**
     * Synchronized, so two threads calling this at first use still share one instance.
     */
    public static synchronized NetworkTransportControl getInstance() {
        if (mInstance == null) mInstance = new NetworkTransportControl();
        return mInstance;
    }

    public SocketFactory getWifiSocketFactory() {
        Network wifi = findWifiNetwork();
        // With no Wi-Fi network found, sockets follow the default route, which may be mobile data.
        return wifi != null ? wifi.getSocketFactory() : SocketFactory.getDefault();
    }

    public Socket createWifiSocket(String host, int port, int connectTimeout) throws IOException {
        Socket socket = getWifiSocketFactory().createSocket();
        // Blocks for up to connectTimeout milliseconds; 0 waits with no limit. A failed or
        // timed-out connect throws to the caller.
        socket.connect(new InetSocketAddress(host, port), connectTimeout);
        return socket;
    }

    private Network findWifiNetwork() {
        Context context = AppUtils.getApplicationContext();
        // A null context means no Wi-Fi lookup, so the caller falls back to the default network.
        if (context == null) return null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return null;
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            // Capabilities can be null for a network that went away after getAllNetworks. The
            // first Wi-Fi network in the returned order wins.
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return network;
            }
        }
        return null;
    }
}
