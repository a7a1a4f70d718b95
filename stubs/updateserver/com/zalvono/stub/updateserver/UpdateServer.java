/*
 * Stand-in for the app maker's update server, which can't be had here: it publishes one release of
 * the app (an apk file and its version code) and answers the in-app update's two requests, the apk
 * info and the apk itself. Not part of the app: used only to run the app and its tests against a
 * local server.
 */
package com.zalvono.stub.updateserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * {@code GET /apk_info.json} answers the published release as the app reads it (ApkDownloadInfoVo):
 * {@code {"url":"http://<host>/<name>-<versionCode>.apk","apkInfo":{"versionCode":N,"minSDK":N,"abi":[...]}}},
 * the url on the host that the request was sent to, the ABIs those of the apk's native code
 * (its lib/&lt;abi&gt;/ folders), or every Android ABI for an apk without native code.
 * {@code GET /<name>-<versionCode>.apk} answers the apk's bytes. Before a release is published, and
 * for any other path, the answer is 404.
 *
 * <pre>
 * UpdateServer server = UpdateServer.start("127.0.0.1", 0);
 * server.publish(Path.of("target/resources.ap_"), 952, 24);
 * server.infoUrl(); // "http://127.0.0.1:<port>/apk_info.json"
 * server.stop();
 * </pre>
 */
public final class UpdateServer {
    private static final List<String> ALL_ABIS = List.of("armeabi-v7a", "arm64-v8a", "x86", "x86_64");

    private record Release(String fileName, byte[] apk, int versionCode, int minSdk, List<String> abis) {
    }

    private final HttpServer http;
    private volatile Release release;

    private UpdateServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server on a loopback address of this machine (port 0: a free port). */
    public static UpdateServer start(String host, int port) throws IOException {
        if (!InetAddress.getByName(host).isLoopbackAddress()) {
            throw new IllegalArgumentException("not a loopback address: " + host);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
        UpdateServer server = new UpdateServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    /** Publishes the apk as the given version for devices from minSdk on; it replaces the release before. */
    public void publish(Path apk, int versionCode, int minSdk) throws IOException {
        byte[] bytes = Files.readAllBytes(apk);
        String name = apk.getFileName().toString().replaceAll("\\..*", "");
        release = new Release(name + "-" + versionCode + ".apk", bytes, versionCode, minSdk, abis(bytes));
    }

    /** The address of the apk info, which the app's manifest meta-data APK_INFO_URL is set to. */
    public String infoUrl() {
        InetSocketAddress address = http.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/apk_info.json";
    }

    public void stop() {
        http.stop(0);
    }

    private static List<String> abis(byte[] apk) throws IOException {
        TreeSet<String> abis = new TreeSet<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(apk))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String[] parts = entry.getName().split("/");
                if (parts.length > 2 && parts[0].equals("lib")) {
                    abis.add(parts[1]);
                }
            }
        }
        return abis.isEmpty() ? ALL_ABIS : List.copyOf(abis);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Release published = release;
        String path = exchange.getRequestURI().getPath();
        System.out.println("update server: " + exchange.getRequestMethod() + " " + path);
        if (published != null && path.equals("/apk_info.json")) {
            JsonObject apkInfo = new JsonObject();
            apkInfo.addProperty("versionCode", published.versionCode());
            apkInfo.addProperty("minSDK", published.minSdk());
            JsonArray abi = new JsonArray();
            published.abis().forEach(abi::add);
            apkInfo.add("abi", abi);
            JsonObject info = new JsonObject();
            info.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + published.fileName());
            info.add("apkInfo", apkInfo);
            send(exchange, 200, "application/json", info.toString().getBytes(StandardCharsets.UTF_8));
        } else if (published != null && path.equals("/" + published.fileName())) {
            send(exchange, 200, "application/vnd.android.package-archive", published.apk());
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** --port N (default 5080) --host H (default 127.0.0.1) --apk FILE --version-code N [--min-sdk N (default 24)] */
    public static void main(String[] args) throws IOException {
        String host = "127.0.0.1";
        int port = 5080;
        int minSdk = 24;
        Integer versionCode = null;
        Path apk = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--host" -> host = args[i + 1];
                case "--apk" -> apk = Path.of(args[i + 1]);
                case "--version-code" -> versionCode = Integer.parseInt(args[i + 1]);
                case "--min-sdk" -> minSdk = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (apk == null || versionCode == null) {
            throw new IllegalArgumentException("--apk FILE and --version-code N are needed");
        }
        UpdateServer server = start(host, port);
        server.publish(apk, versionCode, minSdk);
        System.out.println("update server: " + server.infoUrl() + " offers " + apk + " as version " + versionCode);
    }
}
