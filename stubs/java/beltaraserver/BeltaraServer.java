package beltaraserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static newsserver.NewsServer.read;
import static newsserver.NewsServer.send;
import static newsserver.NewsServer.sendJson;

import newsserver.RecordedRequest;

/**
 * Stand-in, on loopback, for the push SDK's backend (a server that commands devices) and for its
 * ad feed (an ad service); both are replaced, not rebuilt. It serves the remote config of each API
 * key from beltara/config/KEY.json (304 when the app's copy is as new), the messages that a
 * notification click pulls and the ads of the zones in beltara/hoood.json, their images, and it
 * records every request (users, activity, crash, trackers, pulls, ad requests) for the caller to
 * read.
 */
public final class BeltaraServer {
    private final HttpServer server;
    private final String baseUrl;
    private final JSONObject data;
    private final long configsModified;
    private final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<RecordedRequest>());

    private BeltaraServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(read("beltara/hoood.json"), StandardCharsets.UTF_8));
        configsModified = httpDate(data.getString("configs_modified"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 at the given port (0: any free port). */
    public static BeltaraServer start(int port) throws IOException, JSONException {
        return new BeltaraServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The requests recorded so far under the path, oldest first. */
    public List<RecordedRequest> requests(String path) {
        List<RecordedRequest> found = new ArrayList<>();
        synchronized (requests) {
            for (RecordedRequest request : requests) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        RecordedRequest request = new RecordedRequest(exchange);
        requests.add(request);
        String path = request.path;
        Map<String, String> query = request.query;
        try {
            if (path.startsWith("/config/")) {
                byte[] config = read("beltara" + path.replace("..", ""));
                if (config == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else if (notModifiedSince(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
                    send(exchange, 304, "application/json", new byte[0]);
                } else {
                    send(exchange, 200, "application/json", config);
                }
            } else if (path.equals("/users") || path.equals("/activity") || path.equals("/crash")) {
                sendJson(exchange, new JSONObject().put("status", "ok"));
            } else if (path.equals("/notification")) {
                JSONObject message = data.getJSONObject("notifications").optJSONObject(query.get("id"));
                if (message == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json", withHost(message));
                }
            } else if (path.startsWith("/v1/display/")) {
                JSONObject ad = ad(path.substring("/v1/display/".length()), query);
                if (ad == null) {
                    send(exchange, 204, "application/json", new byte[0]);
                } else {
                    sendJson(exchange, ad);
                }
            } else if (path.startsWith("/images/")) {
                byte[] image = read("beltara" + path.replace("..", ""));
                send(exchange, image == null ? 404 : 200, path.endsWith(".gif") ? "image/gif" : "image/png",
                        image == null ? new byte[0] : image);
            } else {
                // trackers, click landing pages: recorded above
                send(exchange, 200, "text/plain", new byte[0]);
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** True when the app's copy, fetched at the given HTTP date, is as new as the config files. */
    private boolean notModifiedSince(String ifModifiedSince) {
        return ifModifiedSince != null && httpDate(ifModifiedSince) >= configsModified;
    }

    private static long httpDate(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The ad of the zone, at the size that the request asks for ("awh", WxH), with its
     * impression (cpm), view (cpv) and click (cpc) trackers; null for a zone with no ad.
     */
    private JSONObject ad(String zone, Map<String, String> query) throws JSONException {
        String image = data.getJSONObject("zones").optString(zone, null);
        if (image == null) {
            return null;
        }
        String[] size = query.getOrDefault("awh", "320x50").split("x");
        String tracker = baseUrl + "/adex/track?zone=" + zone + "&event=";
        JSONObject creative = new JSONObject()
                .put("image", baseUrl + "/images/" + image)
                .put("url", baseUrl + "/adex/click?zone=" + zone + "&page=${l2}")
                .put("slug", query.get("page"))
                .put("title", zone)
                .put("cpm", new JSONArray().put(tracker + "cpm"))
                .put("cpv", new JSONArray().put(tracker + "cpv"))
                .put("cpc", new JSONArray().put(tracker + "cpc"));
        JSONObject ad = new JSONObject().put("width", Integer.parseInt(size[0])).put("height", Integer.parseInt(size[1]))
                .put("layout", "banner").put("ad", creative);
        return new JSONObject().put("timestamp", query.get("rt")).put("ads", new JSONArray().put(ad));
    }

    private byte[] withHost(JSONObject json) {
        return json.toString().replace("{host}", baseUrl).getBytes(StandardCharsets.UTF_8);
    }
}
