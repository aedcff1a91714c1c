/*
 * Handles each get.php request by its act parameter. getToken issues a random token, and every
 * other act needs that token as a1 or gets error 1 with a msg. Lists are sorted copies of the
 * tracks, and newArticleHome rows leave out link. listArticleCat pages by page and limit and
 * leaves out articleCatData past the last page. stop and start(port) let a test close the server
 * and reopen it on the same port.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's API server, which can't be had here. It answers GET /api2/get.php as the
 * app's DjApi calls it, working on the tracks in stubs/tracks.json, and serves the thumbs it names.
 * It listens on 127.0.0.1 only, in the JVM of the tests or of StartApp.
 */
public class ApiServer {
    private static ApiServer appServer;

    private final List<JsonObject> tracks = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private HttpServer server;

    public ApiServer() throws IOException {
        String data = new String(Files.readAllBytes(Paths.get("stubs/tracks.json")), StandardCharsets.UTF_8);
        for (JsonElement track : new JsonParser().parse(data).getAsJsonObject().getAsJsonArray("tracks")) {
            tracks.add(track.getAsJsonObject());
        }
    }

    /**
     * Starts one server for this JVM and points the app at it through the setting api.base.url,
     * which must happen before the app's ApiFactory is first used.
     */
    public static synchronized ApiServer startForApp() throws IOException {
        if (appServer == null) {
            appServer = new ApiServer();
            System.setProperty("api.base.url", "http://127.0.0.1:" + appServer.start(0) + "/");
        }
        return appServer;
    }

    /**
     * Starts listening on port, or on a free one for 0, and returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api2/get.php", exchange -> {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            send(exchange, "application/json; charset=utf-8",
                    answer(query(exchange), base).toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/thumb/", exchange -> send(exchange, "image/png",
                Files.readAllBytes(Paths.get("src/main/res/drawable/default_album_art.png"))));
        server.start();
        return server.getAddress().getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JsonObject answer(Map<String, String> query, String base) {
        String act = query.get("act");
        JsonObject out = new JsonObject();
        if ("getToken".equals(act)) {
            if (isEmpty(query.get("a3")) || isEmpty(query.get("a4"))) {
                return error("A device id and a package name are required");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            out.addProperty("token", token);
        } else if (!tokens.contains(query.get("a1"))) {
            return error("Invalid token");
        } else if ("newArticleHome".equals(act)) {
            List<JsonObject> newest = sorted(tracks, "date", true);
            out.add("newMusicData", rows(newest, 0, Integer.parseInt(query.get("newMusic")), base, false));
        } else if ("listArticleCat".equals(act)) {
            List<JsonObject> inCategory = new ArrayList<>();
            for (JsonObject track : tracks) {
                if (track.get("cat").getAsString().equals(query.get("cat"))) {
                    inCategory.add(track);
                }
            }
            int limit = Integer.parseInt(query.get("limit"));
            int page = Integer.parseInt(query.get("page"));
            JsonArray pageRows = rows(sorted(inCategory, "date", true), (page - 1) * limit, limit, base, true);
            if (pageRows.size() > 0) {
                out.add("articleCatData", pageRows);
            }
        } else if ("listTop".equals(act)) {
            String sort = query.get("sort");
            List<JsonObject> top;
            if ("view".equals(sort)) {
                top = sorted(tracks, "views", true);
            } else if ("download".equals(sort)) {
                top = sorted(tracks, "downloads", true);
            } else if ("select".equals(sort)) {
                top = sorted(tracks, "pick", false);
            } else {
                return error("Unknown sort " + sort);
            }
            out.add("topData", rows(top, 0, top.size(), base, true));
        } else if ("articleInfo".equals(act)) {
            JsonObject found = null;
            for (JsonObject track : tracks) {
                if (track.get("id").getAsString().equals(query.get("id"))) {
                    found = track;
                }
            }
            if (found == null) {
                return error("No track with id " + query.get("id"));
            }
            JsonArray article = rows(Collections.singletonList(found), 0, 1, base, true);
            out.add("articleData", article);
            out.add("authorData", article.get(0).getAsJsonObject().get("author"));
        } else {
            return error("Unknown act " + act);
        }
        out.addProperty("error", 0);
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> list, String field, boolean descending) {
        List<JsonObject> copy = new ArrayList<>(list);
        copy.sort((a, b) -> {
            int order = a.get(field).getAsJsonPrimitive().isNumber()
                    ? Long.compare(a.get(field).getAsLong(), b.get(field).getAsLong())
                    : a.get(field).getAsString().compareTo(b.get(field).getAsString());
            return descending ? -order : order;
        });
        return copy;
    }

    /**
     * The tracks from index from, at most count of them, as the app's Track reads them.
     */
    private static JsonArray rows(List<JsonObject> list, int from, int count, String base, boolean withLink) {
        JsonArray rows = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + count); i++) {
            JsonObject track = list.get(i);
            JsonObject row = new JsonObject();
            row.add("id", track.get("id"));
            row.add("title", track.get("title"));
            JsonArray authors = new JsonArray();
            for (JsonElement name : track.getAsJsonArray("authors")) {
                JsonObject author = new JsonObject();
                author.add("name", name);
                authors.add(author);
            }
            row.add("author", authors);
            if (withLink) {
                row.addProperty("link", base + "/media/" + track.get("id").getAsString() + ".mp3");
            }
            row.addProperty("thumb", base + "/thumb/" + track.get("id").getAsString() + ".png");
            rows.add(row);
        }
        return rows;
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", 1);
        out.addProperty("msg", message);
        return out;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
