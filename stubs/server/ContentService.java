// Stand-in for the audio content API (3rd.ximalaya.com): categories, tags, hot albums, album tracks and search,
// filtered and paged over stubs/data/content.json; an album's tracks are its "tracks" count of episodes.
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class ContentService {

    private static final String BASE = "http://3rd.ximalaya.com/files/";
    private final JsonArray categories;
    private final List<JsonObject> albums = new ArrayList<>();
    private boolean down;

    ContentService(String file) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        categories = data.getAsJsonArray("categories");
        for (JsonElement e : data.getAsJsonArray("albums")) {
            albums.add(e.getAsJsonObject());
        }
        albums.sort(Comparator.comparingInt((JsonObject a) -> a.get("plays").getAsInt()).reversed());
    }

    void register(HttpServer server) {
        server.createContext("/", this::handle);
        // a run makes the next content request (not a file) fail, as when the network drops
        server.createContext("/stub/down", ex -> {
            down = true;
            StubServer.send(ex, 200, "");
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> p = StubServer.params(ex);
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        if (path[0].equals("files")) {
            StubServer.serveFile(ex);
            return;
        } else if (down) {
            down = false;
            StubServer.send(ex, 503, "{\"ret\":503}");
            return;
        } else if (path.length == 1 && path[0].equals("categories")) {
            JsonArray list = new JsonArray();
            for (JsonElement c : categories) {
                JsonObject o = new JsonObject();
                o.add("id", c.getAsJsonObject().get("id"));
                o.add("title", c.getAsJsonObject().get("title"));
                list.add(o);
            }
            reply.add("categories", list);
        } else if (path.length == 3 && path[0].equals("categories") && path[2].equals("tags")) {
            JsonArray tags = new JsonArray();
            for (JsonElement c : categories) {
                if (c.getAsJsonObject().get("id").getAsString().equals(path[1])) {
                    for (JsonElement t : c.getAsJsonObject().getAsJsonArray("tags")) {
                        JsonObject o = new JsonObject();
                        o.add("name", t);
                        o.addProperty("cover_url_small", BASE + "tag" + t.getAsString().hashCode() + ".png");
                        o.addProperty("cover_url_large", BASE + "tag" + t.getAsString().hashCode() + ".png");
                        tags.add(o);
                    }
                }
            }
            reply.add("tags", tags);
        } else if (path.length == 3 && path[0].equals("categories") && path[2].equals("hot_albums")) {
            page(reply, p, "albums", albums(a -> a.get("category").getAsString().equals(path[1])
                    && a.get("tag").getAsString().equals(p.get("tag"))));
        } else if (path.length == 3 && path[0].equals("albums") && path[2].equals("tracks")) {
            List<JsonObject> tracks = new ArrayList<>();
            for (JsonObject a : albums) {
                if (a.get("id").getAsString().equals(path[1])) {
                    tracks.addAll(tracks(a));
                }
            }
            if (tracks.isEmpty()) {
                StubServer.send(ex, 404, "{\"ret\":404,\"errmsg\":\"no such album\"}");
                return;
            }
            JsonObject album = new JsonObject();
            page(album, p, "tracks", tracks);
            reply.add("page", album.remove("page"));
            reply.add("total_count", album.remove("total_count"));
            reply.add("album", album);
        } else if (path.length == 2 && path[0].equals("search") && path[1].equals("albums")) {
            page(reply, p, "albums", albums(a -> contains(a.get("title").getAsString(), p.get("q"))));
        } else if (path.length == 2 && path[0].equals("search") && path[1].equals("tracks")) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : albums) {
                for (JsonObject t : tracks(a)) {
                    if (contains(t.get("title").getAsString(), p.get("q"))) {
                        found.add(t);
                    }
                }
            }
            page(reply, p, "tracks", found);
        } else {
            StubServer.send(ex, 404, "{\"ret\":404}");
            return;
        }
        StubServer.send(ex, 200, reply.toString());
    }

    private static boolean contains(String title, String q) {
        return q != null && !q.isEmpty() && title.toLowerCase().contains(q.toLowerCase());
    }

    private List<JsonObject> albums(Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : albums) {
            if (filter.test(a)) {
                JsonObject o = new JsonObject();
                for (String key : new String[]{"id", "title", "intro", "nickname"}) {
                    o.add(key, a.get(key));
                }
                o.addProperty("cover_url_middle", BASE + "album" + a.get("id") + ".jpg");
                o.addProperty("cover_url_large", BASE + "album" + a.get("id") + ".jpg");
                o.add("tracks_count", a.get("tracks"));
                o.add("plays_count", a.get("plays"));
                list.add(o);
            }
        }
        return list;
    }

    private static List<JsonObject> tracks(JsonObject album) {
        List<JsonObject> list = new ArrayList<>();
        int id = album.get("id").getAsInt();
        for (int i = 1; i <= album.get("tracks").getAsInt(); i++) {
            JsonObject t = new JsonObject();
            t.addProperty("title", album.get("title").getAsString() + " 第" + i + "集");
            t.add("nickname", album.get("nickname"));
            if (!album.has("singles")) {
                // singles are tracks the search reports with no album
                t.addProperty("album_id", id);
            }
            t.add("album_title", album.get("title"));
            t.addProperty("play_url_64", BASE + "track" + id + "_" + i + ".mp3");
            // Durations are made up from the album id and episode number, where the real content
            // API reports each track's own length; for example, album 3, episode 1 gives 120 + (21
            // + 13) % 180 + 0.5 = 154.5.
            t.addProperty("duration", 120 + (id * 7 + i * 13) % 180 + 0.5);
            t.addProperty("cover_url_large", BASE + "album" + id + ".jpg");
            list.add(t);
        }
        return list;
    }

    /** Puts the 1-based page of items under key, with page and total_count as the client reads them. */
    private static void page(JsonObject reply, Map<String, String> p, String key, List<JsonObject> items) {
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int perPage = Integer.parseInt(p.getOrDefault("per_page", "20"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) {
            list.add(items.get(i));
        }
        reply.addProperty("page", page);
        reply.addProperty("total_count", items.size());
        reply.add(key, list);
    }
}
