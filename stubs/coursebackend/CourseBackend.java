// Stand-in for the course server (api.php and the files it names); not the real server.
// Answers from course-data.json, keeps reported progress in memory, makes the images and videos it serves.
package coursebackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class CourseBackend {
    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();

    private CourseBackend(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                CourseBackend.class.getResourceAsStream("course-data.json"), "UTF-8")).getAsJsonObject();
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("token").getAsString(), u.getAsJsonObject());
        }
        // Bound to the loopback address only, so only programs on the same machine can reach it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public static CourseBackend start(int port) {
        try {
            return new CourseBackend(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(Integer.parseInt(args[0])).url());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            // Every /img/ path gets a 48 by 48 PNG in one flat colour taken from the path's hash,
            // not the picture the path names.
            for (int i = 0; i < 48 * 48; i++) img.setRGB(i % 48, i / 48, path.hashCode() & 0xffffff);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
            return;
        }
        if (path.startsWith("/video/")) {
            JsonObject m = obj(data, "media", path.substring(7).replace(".mp4", ""));
            // The body is as many bytes as the media item's listed size, filled with a counter
            // that wraps every 256 bytes, so it is not a playable video; an unknown id gives an
            // empty 404.
            byte[] video = new byte[m == null ? 0 : m.get("size").getAsInt()];
            for (int i = 0; i < video.length; i++) video[i] = (byte) i;
            send(ex, m == null ? 404 : 200, "video/mp4", video);
            return;
        }
        Map<String, String> f = form(ex);
        JsonObject user = users.get(f.get("token"));
        JsonObject r = new JsonObject();
        boolean ok = true;
        String a = path.equals("/Course/getRalationDownloads") ? "getRalationDownloads" : String.valueOf(f.get("a"));
        switch (a) {
            case "getHistory": {
                JsonArray list = new JsonArray();
                ok = user != null;
                for (Map.Entry<String, JsonElement> w : ok ? user.getAsJsonObject("watched").entrySet()
                        : new JsonObject().entrySet()) {
                    JsonObject c = obj(data, "courses", w.getKey()), row = new JsonObject();
                    List<String> progress = new ArrayList<>();
                    for (Map.Entry<String, JsonElement> p : w.getValue().getAsJsonObject().entrySet()) {
                        progress.add(p.getValue().getAsString());
                    }
                    row.addProperty("course_id", w.getKey());
                    row.add("title", c.get("title"));
                    row.add("titlepic", c.get("titlepic"));
                    row.add("new", c.get("new"));
                    row.addProperty("count", "" + ids(c.get("list"), new ArrayList<String>()).size());
                    row.addProperty("current_count", "" + progress.size());
                    row.addProperty("progress", progress.get(progress.size() - 1));
                    list.add(row);
                }
                r.add("result", list);
                r.addProperty("code", ok ? "200" : "401");
                break;
            }
            case "getNodes_new":
            case "getLiveRoomApp": {
                boolean nodes = a.equals("getNodes_new");
                JsonObject c = obj(data, "courses", f.get(nodes ? "id" : "course_id")), result = new JsonObject();
                ok = c != null;
                if (ok) result.add("list", c.get("list"));
                r.add("result", result);
                if (nodes) r.addProperty("code", ok ? 200 : 404);
                else r.addProperty("code", ok ? "200" : "404");
                break;
            }
            case "checkPrivilegeIsFree": {
                JsonObject c = obj(data, "courses", f.get("id"));
                ok = c != null && (user != null && user.getAsJsonArray("courses").contains(new JsonPrimitive(f.get("id")))
                        || free(c.get("list"), f.get("item")));
                r.addProperty("code", ok ? 200 : 403);
                break;
            }
            case "sign": {
                ok = user != null;
                JsonObject result = new JsonObject(), u = new JsonObject();
                if (ok) {
                    for (String k : new String[]{"id", "nickname", "avatar"}) u.add(k, user.get(k));
                    result.add("user", u);
                    result.addProperty("sign", md5(f.get("room_id") + user.get("id").getAsString()
                            + data.get("secret").getAsString()));
                }
                r.add("result", result);
                r.addProperty("code", ok ? "200" : "401");
                break;
            }
            case "getIntro": {
                JsonObject result = new JsonObject();
                ok = data.getAsJsonObject("intro").has(f.get("id"));
                if (ok) result.add("images", data.getAsJsonObject("intro").get(f.get("id")));
                r.add("result", result);
                r.addProperty("code", ok ? 200 : 404);
                break;
            }
            case "getAlimedia": {
                JsonObject result = new JsonObject(), urls = new JsonObject();
                ok = obj(data, "media", f.get("mediaid")) != null;
                urls.addProperty("mp4", "$HOST/video/" + f.get("mediaid") + ".mp4");
                if (ok) result.add("urls", urls);
                r.add("result", result);
                r.addProperty("code", ok ? "200" : "404");
                break;
            }
            case "addPlaybackProgress": {
                ok = user != null && data.getAsJsonObject("courses").has(f.get("course_id"));
                if (ok) {
                    JsonObject watched = user.getAsJsonObject("watched");
                    if (!watched.has(f.get("course_id"))) watched.add(f.get("course_id"), new JsonObject());
                    JsonObject w = watched.getAsJsonObject(f.get("course_id"));
                    w.remove(f.get("playback_id"));
                    w.addProperty(f.get("playback_id"), f.get("progress"));
                }
                r.addProperty("code", ok ? "200" : "401");
                break;
            }
            case "getRalationDownloads": {
                JsonObject c = obj(data, "courses", f.get("course_id"));
                JsonArray list = new JsonArray();
                ok = c != null;
                for (JsonElement id : ok ? c.getAsJsonArray("downloads") : new JsonArray()) {
                    JsonObject m = obj(data, "media", id.getAsString()), row = new JsonObject(), info = new JsonObject();
                    row.add("video_id", id);
                    row.add("title", m.get("title"));
                    row.add("duration", m.get("duration"));
                    row.addProperty("video_url", "$HOST/video/" + id.getAsString() + ".mp4");
                    info.add("size", m.get("size"));
                    row.add("info", info);
                    row.addProperty("type", 0);
                    list.add(row);
                }
                r.add("result", list);
                r.addProperty("code", ok ? "200" : "404");
                break;
            }
            default:
                send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        send(ex, 200, "application/json;charset=utf-8", r.toString().replace("$HOST", host).getBytes("UTF-8"));
    }

    private static JsonObject obj(JsonObject data, String table, String key) {
        JsonElement e = key == null ? null : data.getAsJsonObject(table).get(key);
        return e == null ? null : e.getAsJsonObject();
    }

    // Every "id" in a course tree: lessons, playbacks and children.
    private static List<String> ids(JsonElement e, List<String> out) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) ids(x, out);
        if (e.isJsonObject()) {
            if (e.getAsJsonObject().has("id")) out.add(e.getAsJsonObject().get("id").getAsString());
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) ids(x.getValue(), out);
        }
        return out;
    }

    private static boolean free(JsonElement e, String item) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (free(x, item)) return true;
        if (!e.isJsonObject()) return false;
        JsonObject o = e.getAsJsonObject();
        if (o.has("id") && o.get("id").getAsString().equals(item)) return o.has("free") && o.get("free").getAsInt() == 1;
        for (Map.Entry<String, JsonElement> x : o.entrySet()) if (free(x.getValue(), item)) return true;
        return false;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        for (int b; (b = in.read()) != -1; ) body.write(b);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> f = new HashMap<>();
        for (String p : (query + "&" + body.toString("UTF-8")).split("&")) {
            int i = p.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return f;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
