/*
 * Stand-in for the vendor's version-check endpoint (GET /NOTIFICATION/check_version.php?product=..
 * &platform=Android), which the settings' version dialog (VersionDialog) asks for the latest version
 * of its product (WebEye, MyCCTV, SmartCop, Kps, MartEye, Ebell). A loopback HTTP server answering
 * the plain version text ("1.2.0") it holds in memory for the product asked; a product it holds no
 * version for gets 404 with an empty body. setVersion changes a product's latest version. The app
 * is pointed at it with -Dwebeye.version.url=http://127.0.0.1:<port>/NOTIFICATION/check_version.php
 * Run alone: java standin.rest.VersionServer [port] [product=version ...]
 */
package standin.rest;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VersionServer {
    public static final String PATH = "/NOTIFICATION/check_version.php";

    private final HttpServer server;
    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private volatile String lastProduct;

    public VersionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            String product = null;
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).equals("product"))
                        product = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            lastProduct = product;
            String version = product == null ? null : versions.get(product);
            byte[] body = (version == null ? "" : version).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(version == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The latest version the endpoint answers for product from now on. */
    public VersionServer setVersion(String product, String version) {
        versions.put(product, version);
        return this;
    }

    /** The product named by the last request (null before any). */
    public String lastProduct() {
        return lastProduct;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        VersionServer s = new VersionServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            s.setVersion(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        System.out.println("-Dwebeye.version.url=" + s.url());
    }
}
