/*
 * Stand-in for the bank's web-app update server, which can't be had. Plain Java, loopback only.
 * It serves one folder:
 *   version  the server's web-app version, e.g. "2.2"
 *   files    the files of an update, one path a line
 *   and the files themselves.
 * POST /mobileUpdate with clientVersion=… answers {"status":"ok"} for a current client,
 * {"status":"update","serverVersion":…,"filesToUpdate":[…]} for an older one of the same major
 * version, {"status":"major_update","message":…} for one whose first number is below the
 * server's, and {"status":"error","message":…} for a bad request. GET /<path> serves a file of
 * the folder, 404 for one that it lacks.
 *
 * Run alone: java stubs/update-server/updateserver/UpdateServer.java <folder> [port]
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

public final class UpdateServer {

    private final Path folder;
    private final HttpServer server;

    public UpdateServer(Path folder, int port) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server's address, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/mobileUpdate")) {
                answer(exchange, 200, "application/json", checkUpdate(exchange));
            } else if ("GET".equals(exchange.getRequestMethod())) {
                Path file = folder.resolve(path.substring(1)).normalize();
                if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                    answer(exchange, 404, "text/plain", "not found: " + path);
                } else {
                    answer(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
                }
            } else {
                answer(exchange, 404, "text/plain", "not found: " + path);
            }
        } finally {
            exchange.close();
        }
    }

    private String checkUpdate(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String clientVersion = null;
        for (String pair : body.split("&")) {
            if (pair.startsWith("clientVersion=")) {
                clientVersion = URLDecoder.decode(pair.substring(14), StandardCharsets.UTF_8);
            }
        }
        if (clientVersion == null || !clientVersion.matches("[0-9]+(\\.[0-9]+)*")) {
            return "{\"status\":\"error\",\"message\":\"clientVersion missing or not a version\"}";
        }
        String serverVersion = read("version").trim();
        if (compare(clientVersion, serverVersion) >= 0) {
            return "{\"status\":\"ok\"}";
        }
        if (compare(clientVersion.split("\\.")[0], serverVersion.split("\\.")[0]) < 0) {
            return "{\"status\":\"major_update\",\"message\":\"Version " + serverVersion
                    + " of the app is needed\"}";
        }
        List<String> files = read("files").lines().map(String::trim)
                .filter(line -> !line.isEmpty()).collect(Collectors.toList());
        return "{\"status\":\"update\",\"serverVersion\":\"" + serverVersion + "\",\"filesToUpdate\":["
                + files.stream().map(file -> "\"" + file + "\"").collect(Collectors.joining(",")) + "]}";
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(folder.resolve(name)), StandardCharsets.UTF_8);
    }

    /** Compares dotted versions part by part, missing parts counting as 0. */
    private static int compare(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            long x = i < as.length ? Long.parseLong(as[i]) : 0;
            long y = i < bs.length ? Long.parseLong(bs[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        answer(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Update server on " + server.url() + " serving " + args[0]);
    }
}
