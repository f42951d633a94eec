/*
 * Stand-in for the vendor's push-notification server endpoint that takes the unit list
 * (POST /NOTIFICATION/unitlist_receive.php): a JSON array whose first object carries the device's
 * push token {regID, FCM} and the others the units {ip, port, id, pass, serial, noti}. A loopback
 * HTTP server keeping, in memory, the latest list received for each token. The app is pointed at
 * it with -Dwebeye.unitlist.url=http://127.0.0.1:<port>/NOTIFICATION/unitlist_receive.php
 * Run alone: java standin.rest.UnitListReceiveServer [port]
 */
package standin.rest;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class UnitListReceiveServer {
    public static final String PATH = "/NOTIFICATION/unitlist_receive.php";

    private final HttpServer server;
    private final Map<String, JSONArray> units = new ConcurrentHashMap<>();

    public UnitListReceiveServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            int code = 200;
            String answer = "OK";
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                JSONArray list = new JSONArray(buf.toString(StandardCharsets.UTF_8));
                String regId = list.getJSONObject(0).getString("regID");
                JSONArray rest = new JSONArray();
                for (int i = 1; i < list.length(); i++) rest.put(list.getJSONObject(i));
                synchronized (this) {
                    units.put(regId, rest);
                    notifyAll();
                }
            } catch (Exception e) {
                code = 400;
                answer = "FAIL " + e.getMessage();
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The units last received with this push token, or null. */
    public JSONArray units(String regId) {
        return units.get(regId);
    }

    /** Waits up to timeoutMs for a list sent with this push token. */
    public synchronized JSONArray awaitUnits(String regId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!units.containsKey(regId) && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return units.get(regId);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        UnitListReceiveServer s = new UnitListReceiveServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("-Dwebeye.unitlist.url=" + s.url());
    }
}
