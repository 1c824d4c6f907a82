package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for the news web service (webservice/webservice_test.php and webservice/endpoint.php)
 * on loopback. Every answer is computed from the data file news/news.json (categories, authors,
 * tags, articles) in the JSON shapes that the app reads; story images are served from
 * news/images/. endpoint.php records each device that registers.
 */
public final class NewsServer {
    static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final String baseUrl;
    private final JSONObject data;
    private final List<String> devices = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());

    private NewsServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(read("news/news.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 at the given port (0: any free port). */
    public static NewsServer start(int port) throws IOException, JSONException {
        return new NewsServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** From now on, the listings asked for with this parameter ("menu", "home", …) get a server error. */
    public void fail(String parameter) {
        failing.add(parameter);
    }

    /** The devices that endpoint.php recorded, as "device_id/device_type". */
    public List<String> devices() {
        return new ArrayList<>(devices);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/images/")) {
                byte[] image = read("news" + path.replace("..", ""));
                send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
            } else if (path.equals("/webservice/endpoint.php") && query.containsKey("device_id")) {
                devices.add(query.get("device_id") + "/" + query.get("device_type"));
                sendJson(exchange, new JSONObject().put("registered", true));
            } else if (path.equals("/webservice/webservice_test.php") && !Collections.disjoint(failing, query.keySet())) {
                send(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/webservice/webservice_test.php")) {
                JSONObject answer = answer(query);
                if (answer == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(exchange, answer);
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject answer(Map<String, String> query) throws JSONException {
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        if (query.containsKey("menu")) {
            JSONArray categories = new JSONArray();
            for (JSONObject category : objects(data.getJSONArray("categories"))) {
                categories.put(new JSONObject().put("id_categorie", category.getInt("id"))
                        .put("nume_categorie", category.getString("name")).put("culoare", category.getString("color")));
            }
            return new JSONObject().put("categorii", categories).put("ultima_stire", story(lead()));
        }
        if (query.containsKey("home")) {
            JSONObject lead = lead();
            JSONArray categories = new JSONArray();
            for (JSONObject category : objects(data.getJSONArray("categories"))) {
                List<JSONObject> stories = new ArrayList<>();
                for (JSONObject article : articles("category", category.getInt("id"))) {
                    if (article != lead) {
                        stories.add(article);
                    }
                }
                categories.put(new JSONObject().put("id_categorie", category.getInt("id")).put("stiri", page(stories, 0)));
            }
            return new JSONObject().put("ultima_stire", story(lead)).put("categorii", categories);
        }
        if (query.containsKey("category")) {
            int id = Integer.parseInt(query.get("category"));
            JSONObject category = new JSONObject().put("id_categorie", id).put("stiri", page(articles("category", id), offset));
            return new JSONObject().put("categorii", new JSONArray().put(category));
        }
        if (query.containsKey("tag")) {
            int id = Integer.parseInt(query.get("tag"));
            List<JSONObject> tagged = new ArrayList<>();
            for (JSONObject article : objects(data.getJSONArray("articles"))) {
                if (contains(article.optJSONArray("tags"), id)) {
                    tagged.add(article);
                }
            }
            return new JSONObject().put("id_tag", id).put("stiri", page(tagged, offset));
        }
        if (query.containsKey("author_id")) {
            int id = Integer.parseInt(query.get("author_id"));
            return new JSONObject().put("id_author", id).put("stiri", page(articles("author", id), offset));
        }
        if (query.containsKey("search")) {
            String text = query.get("search").toLowerCase(Locale.ROOT).trim();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject article : objects(data.getJSONArray("articles"))) {
                String haystack = (article.getString("title") + " " + article.getString("content")).toLowerCase(Locale.ROOT);
                if (!text.isEmpty() && haystack.contains(text)) {
                    found.add(article);
                }
            }
            return new JSONObject().put("search_results", page(found, offset));
        }
        if (query.containsKey("article_id")) {
            JSONObject article = find(data.getJSONArray("articles"), Integer.parseInt(query.get("article_id")));
            return article == null ? null : article(article);
        }
        return null;
    }

    /** The article in the shape the article screens read. */
    private JSONObject article(JSONObject article) throws JSONException {
        JSONObject category = find(data.getJSONArray("categories"), article.getInt("category"));
        JSONObject author = find(data.getJSONArray("authors"), article.getInt("author"));
        JSONArray related = new JSONArray();
        JSONArray relatedIds = article.optJSONArray("related");
        for (int i = 0; relatedIds != null && i < relatedIds.length(); i++) {
            JSONObject other = find(data.getJSONArray("articles"), relatedIds.getInt(i));
            related.put(new JSONObject().put("id", String.valueOf(other.getInt("id"))).put("title", other.getString("title")));
        }
        JSONArray tags = new JSONArray();
        JSONArray tagIds = article.optJSONArray("tags");
        for (int i = 0; tagIds != null && i < tagIds.length(); i++) {
            JSONObject tag = find(data.getJSONArray("tags"), tagIds.getInt(i));
            tags.put(new JSONObject().put("id", String.valueOf(tag.getInt("id"))).put("name", tag.getString("name")));
        }
        return new JSONObject()
                .put("titlu", article.getString("title"))
                .put("data", article.getString("date"))
                .put("tip", category.getString("name"))
                .put("culoare", category.getString("color"))
                .put("author", new JSONObject().put("id", String.valueOf(author.getInt("id"))).put("name", author.getString("name")))
                .put("image", imageUrl(article))
                .put("content", article.getString("content").replace("{host}", baseUrl))
                .put("share_url", baseUrl + "/stire/" + article.getInt("id"))
                .put("related", related)
                .put("tags", tags);
    }

    /** A story in a listing. */
    private JSONObject story(JSONObject article) throws JSONException {
        return new JSONObject().put("id", article.getInt("id")).put("titlu", article.getString("title"))
                .put("data", article.getString("date")).put("image", imageUrl(article));
    }

    private String imageUrl(JSONObject article) {
        return article.has("image") ? baseUrl + "/images/" + article.optString("image") : "";
    }

    private JSONObject lead() throws JSONException {
        return find(data.getJSONArray("articles"), data.getInt("lead"));
    }

    private List<JSONObject> articles(String key, int id) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject article : objects(data.getJSONArray("articles"))) {
            if (article.getInt(key) == id) {
                result.add(article);
            }
        }
        return result;
    }

    private JSONArray page(List<JSONObject> articles, int offset) throws JSONException {
        JSONArray stories = new JSONArray();
        for (int i = Math.max(0, offset); i < articles.size() && i < offset + PAGE_SIZE; i++) {
            stories.put(story(articles.get(i)));
        }
        return stories;
    }

    private static JSONObject find(JSONArray items, int id) throws JSONException {
        for (JSONObject item : objects(items)) {
            if (item.getInt("id") == id) {
                return item;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray ids, int id) throws JSONException {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    public static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    public static byte[] read(String resource) throws IOException {
        try (InputStream in = NewsServer.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
