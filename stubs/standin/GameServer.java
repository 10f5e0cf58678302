package standin;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's server, on this machine: install() points the code's https URLs for
 * api.sdkconfig.example and orders.example at it, and it answers in the handler from the URL as the
 * code sends it (JSON and spaces unencoded). The game's operators set redeem and okState; the
 * order actions keep their orders here. Any other host is unreachable.
 */
public final class GameServer extends URLStreamHandler {

    /** The operators' answer to sdkconfig; null answers {} (no "redeem"). */
    public static volatile String redeem;
    /** The operators' answer to okstate; null answers 404. */
    public static volatile String okState;

    /** order_id → the create request's parameters, with "cancelled" once cancelled. */
    private static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();

    /** Once per JVM: a System property, since each Robolectric sandbox has its own statics. */
    public static void install() {
        if (System.getProperty("standin.gameserver") != null) return;
        System.setProperty("standin.gameserver", "installed");
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new GameServer() : null);
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String host = url.getHost();
        if (!host.equals("api.sdkconfig.example") && !host.equals("orders.example")) {
            throw new IOException("no route to " + host);
        }
        return new HttpURLConnection(url) {
            private int code;
            private String body;

            @Override
            public void connect() {
                if (connected) return;
                connected = true;
                try {
                    answer(url.getPath(), query(url.getQuery()));
                } catch (JSONException e) {
                    code = 400;
                    body = e.getMessage();
                }
                Received.log("server", url.getPath() + "?" + url.getQuery() + " -> " + code + " " + body);
            }

            private void answer(String path, Map<String, String> q) throws JSONException {
                code = 200;
                String action = q.getOrDefault("action", "");
                if (path.equals("/sdkconfig")) {
                    body = redeem == null ? "{}" : new JSONObject().put("redeem", redeem).toString();
                } else if (!path.equals("/google_pay")) {
                    code = 404;
                    body = "";
                } else if (action.equals("okstate")) {
                    code = okState == null ? 404 : 200;
                    body = okState == null ? "" : okState;
                } else if (action.equals("create")) {
                    orders.put(q.get("order_id"), q);
                    body = new JSONObject().put("code", 200).put("order_id", q.get("order_id")).toString();
                } else if (action.equals("cancel")) {
                    Map<String, String> order = orders.get(q.get("order_id"));
                    if (order != null) order.put("cancelled", "true");
                    body = new JSONObject().put("code", order == null ? 404 : 200).toString();
                } else if (action.equals("verify")) {
                    Map<String, String> order = orders.get(q.get("order_id"));
                    int state = order == null ? 404 : order.containsKey("cancelled") ? 201 : 200;
                    body = new JSONObject().put("code", state).put("product", q.get("product_id")).toString();
                } else if (action.equals("verify_list")) {
                    JSONArray infos = new JSONArray(q.get("infos"));
                    JSONArray open = new JSONArray();
                    for (int i = 0; i < infos.length(); i++) {
                        Map<String, String> order = orders.get(infos.getJSONObject(i).optString("order_id"));
                        if (order != null && !order.containsKey("cancelled")) open.put(infos.getJSONObject(i));
                    }
                    body = new JSONObject().put("code", 200).put("infos", open).toString();
                } else {
                    code = 404;
                    body = "";
                }
            }

            @Override
            public int getResponseCode() {
                connect();
                return code;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                connect();
                // getErrorStream is not overridden, so it gives null and an error answer's body
                // cannot be read, whereas a real HTTP connection returns that body through
                // getErrorStream.
                if (code >= 400) throw new FileNotFoundException(url.toString());
                return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }

    private static Map<String, String> query(String query) {
        Map<String, String> q = new HashMap<>();
        if (query == null) return q;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return q;
    }
}
