package newsserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in servers in stubs/: a request as it reached the push SDK's or the
 * recommendations vendor's stand-in, which record each for the caller to read.
 */
public final class RecordedRequest {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, List<String>> headers;
    public final String body;

    /** Reads the exchange's request, its body included. */
    public RecordedRequest(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        query = NewsServer.parseQuery(exchange.getRequestURI().getRawQuery());
        headers = exchange.getRequestHeaders();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(bytes);
        body = bytes.toString(StandardCharsets.UTF_8);
    }

    public JSONObject json() throws JSONException {
        return new JSONObject(body);
    }
}
