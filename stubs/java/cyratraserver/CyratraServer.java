package cyratraserver;

import static newsserver.NewsServer.read;
import static newsserver.NewsServer.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import newsserver.NewsServer;

/**
 * Stand-in, on loopback, for the recommendations vendor's servers (its events, Kibana and
 * tracking endpoints and the SDK's remote config): it serves each publisher's config from
 * cyratra/config/PUBLISHER.json and records every request for the caller to read.
 */
public final class CyratraServer {
    private final HttpServer server;
    private final String baseUrl;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    /** A request as it reached the server. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(body);
        }
    }

    private CyratraServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 at the given port (0: any free port). */
    public static CyratraServer start(int port) throws IOException {
        return new CyratraServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The requests recorded so far whose path starts with the prefix, oldest first. */
    public List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.startsWith(pathPrefix)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        requests.add(new Request(exchange.getRequestMethod(), path, NewsServer.parseQuery(exchange.getRequestURI().getRawQuery()),
                exchange.getRequestHeaders(), body.toString(StandardCharsets.UTF_8)));
        if (path.startsWith("/config/")) {
            byte[] config = read("cyratra" + path.replace("..", ""));
            send(exchange, config == null ? 404 : 200, "application/json", config == null ? new byte[0] : config);
        } else {
            // events, Kibana documents, tracking calls: recorded above
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }
}
