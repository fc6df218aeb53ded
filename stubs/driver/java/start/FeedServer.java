// Stands for the app's push feed server (GET /v1/mobile/notifications/feed, read by
// RostamPushHelper.checkForUpdates). It serves the JSON file it is given, read again on every request so a run
// can change the feed between syncs, on 127.0.0.1 at a free port. Point the app at it with
// RostamPushHelper.feedBaseUrl = FeedServer.start(file).baseUrl.
package start;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FeedServer {
    public static final String FEED_PATH = "/v1/mobile/notifications/feed";

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public final String baseUrl;
    /** The path and query of each feed request, in order (e.g. to show the versionCode the app sent). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final Path jsonFile;

    private FeedServer(Path jsonFile) throws IOException {
        this.jsonFile = jsonFile;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.server.createContext(FEED_PATH, this::handle);
        this.server.start();
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a server on a free port that serves the given JSON file at the feed's path. */
    public static FeedServer start(Path jsonFile) throws IOException {
        return new FeedServer(jsonFile);
    }

    public static FeedServer start(String jsonFile) throws IOException {
        return start(Path.of(jsonFile));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        int status;
        byte[] body;
        // The context also matches longer paths; only the feed's own path is served.
        if (!"GET".equals(exchange.getRequestMethod()) || !FEED_PATH.equals(exchange.getRequestURI().getPath())) {
            status = 404;
            body = "{\"success\":false}".getBytes("UTF-8");
        } else if (!Files.isRegularFile(jsonFile)) {
            status = 503;
            body = "{\"success\":false}".getBytes("UTF-8");
        } else {
            status = 200;
            body = Files.readAllBytes(jsonFile);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
