package com.standin.drone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's web server (VersionManager.DEFAULT_SERVER): on 127.0.0.1:8090 it serves
 * the current release as version.json, the no-fly zone data as area.txt (a JSON list of
 * AAMapDataBean, whose last element the app drops) and plain pages for the update and tutorial
 * links.
 */
public class UpdateServer implements AutoCloseable {

    public static final int PORT = 8090;

    public volatile int versionCode = 2;
    public volatile boolean force;
    public volatile String area = "[{\"features\":["
            + "{\"id\":\"zone-1\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[113.94,22.54],[113.96,22.54],[113.96,22.56],[113.94,22.56],[113.94,22.54]]]},"
            + "\"properties\":{\"category\":\"airport\",\"detailedCategory\":\"aerodrome\",\"radius\":0}},"
            + "{\"id\":\"zone-2\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[113.98,22.58]},"
            + "\"properties\":{\"category\":\"groundHazard\",\"detailedCategory\":\"military\",\"radius\":500}}]},"
            + "{\"features\":[]}]";
    private HttpServer server;

    public UpdateServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        String type = "text/html; charset=utf-8";
        if (path.equals("/version.json")) {
            body = "{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionCode + ".0\",\"force\":" + force
                    + ",\"url\":\"http://127.0.0.1:" + PORT + "/app.html\"}";
            type = "application/json";
        } else if (path.equals("/area.txt")) {
            body = area;
            type = "text/plain; charset=utf-8";
        } else if (path.equals("/app.html") || path.startsWith("/tutorial/")) {
            body = "<html><body><h1>" + path + "</h1></body></html>";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        if (server != null) server.stop(0);
    }
}
