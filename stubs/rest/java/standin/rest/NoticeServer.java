/*
 * Stand-in for the vendor's in-app notice endpoint (GET /NOTIFICATION/check_noti.php), which the
 * unit list (WebEye) asks once it has built its screen. A loopback HTTP server answering the JSON
 * {enable, en, ko, ja} it holds in memory; setNotice changes it. The app is pointed at it with
 * -Dwebeye.notice.url=http://127.0.0.1:<port>/NOTIFICATION/check_noti.php
 * Run alone: java standin.rest.NoticeServer [port] [english text]
 */
package standin.rest;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class NoticeServer {
    public static final String PATH = "/NOTIFICATION/check_noti.php";

    private final HttpServer server;
    private volatile String notice = "{\"enable\":0,\"en\":\"\",\"ko\":\"\",\"ja\":\"\"}";
    private volatile int requests;

    public NoticeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            requests++;
            byte[] body = notice.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The notice the endpoint answers from now on. */
    public void setNotice(boolean enable, String en, String ko, String ja) {
        try {
            notice = new JSONObject().put("enable", enable ? 1 : 0).put("en", en).put("ko", ko).put("ja", ja).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int requests() {
        return requests;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        NoticeServer s = new NoticeServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) s.setNotice(true, args[1], args[1], args[1]);
        System.out.println("-Dwebeye.notice.url=" + s.url());
    }
}
