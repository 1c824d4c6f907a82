package cyratraserver;

import static newsserver.NewsServer.read;
import static newsserver.NewsServer.send;
import static newsserver.NewsServer.sendJson;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import newsserver.RecordedRequest;

/**
 * Stand-in, on loopback, for the recommendations vendor's servers (an ad service; its events, Kibana
 * and tracking endpoints, the SDKs' remote configs, the widget page, which speaks the SDK's JS
 * bridge): it answers recommendation requests with items
 * of cyratra/recommendations.json, serves each publisher's config from cyratra/config/PUBLISHER.json
 * and SDK+'s configs, as its CDN lays them out, from cyratra/cdn/
 * and records every request (available, visible and client events, pixels among them) for the
 * caller to read.
 */
public final class CyratraServer {
    private final HttpServer server;
    private final String baseUrl;
    private final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<RecordedRequest>());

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
    public List<RecordedRequest> requests(String pathPrefix) {
        List<RecordedRequest> found = new ArrayList<>();
        synchronized (requests) {
            for (RecordedRequest request : requests) {
                if (request.path.startsWith(pathPrefix)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /**
     * The placements that the request asks for (placementN.name, .rec-count), each with that many
     * items of the data file; a next batch ("NAME N") takes the items after the N batches before it.
     * Sponsored items carry a click pixel.
     */
    private JSONObject recommendations(Map<String, String> query) throws IOException {
        try {
            JSONArray items = new JSONObject(new String(read("cyratra/recommendations.json"), StandardCharsets.UTF_8)).getJSONArray("items");
            String session = query.getOrDefault("user.session", "session-" + requests.size());
            JSONObject answer = new JSONObject().put("session", session);
            for (int n = 1; query.containsKey("placement" + n + ".name"); n++) {
                String name = query.get("placement" + n + ".name");
                int count = Integer.parseInt(query.get("placement" + n + ".rec-count"));
                String[] batch = name.split(" (?=\\d+$)");
                int first = (batch.length == 2 ? Integer.parseInt(batch[1]) : 0) * count;
                JSONArray list = new JSONArray();
                for (int i = first; i < first + count; i++) {
                    JSONObject item = items.getJSONObject(i % items.length());
                    String id = "item-" + (i % items.length());
                    JSONObject recommendation = new JSONObject().put("id", id).put("name", item.getString("name"))
                            .put("branding", item.getString("branding")).put("description", item.getString("description"))
                            .put("origin", item.getString("origin")).put("type", item.getString("type"))
                            .put("url", baseUrl + "/click/" + id)
                            .put("thumbnail", new JSONArray().put(new JSONObject().put("url", baseUrl + "/images/" + item.getString("image"))))
                            .put("custom_data", "{\"position\":" + i + "}");
                    if (!"organic".equals(item.getString("origin"))) {
                        recommendation.put("pixels", new JSONArray().put(new JSONObject().put("event", "c").put("url", baseUrl + "/pixel/click/" + id)));
                    }
                    list.put(recommendation);
                }
                answer.put(name, new JSONObject().put("id", batch[0] + "-" + requests.size()).put("ui", "thumbnails").put("variant", "v1").put("list", list));
            }
            return answer;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        RecordedRequest request = new RecordedRequest(exchange);
        requests.add(request);
        String path = request.path;
        Map<String, String> query = request.query;
        if (path.startsWith("/api/") && path.endsWith("/recommendations")) {
            sendJson(exchange, recommendations(query));
        } else if (path.equals("/widget/mobile-loader.html")) {
            send(exchange, 200, "text/html; charset=utf-8", read("cyratra/widget/mobile-loader.html"));
        } else if (path.startsWith("/images")) {
            // as an image CDN does, whatever transform (",h_64,w_64") the path carries before the file
            byte[] image = read("news/images/" + path.substring(path.lastIndexOf('/') + 1));
            send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
        } else if (path.startsWith("/config/") || path.startsWith("/cdn/")) {
            byte[] config = read("cyratra" + path.replace("..", ""));
            send(exchange, config == null ? 404 : 200, "application/json", config == null ? new byte[0] : config);
        } else {
            // events, Kusto and Kibana documents, tracking calls: recorded above
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }
}
