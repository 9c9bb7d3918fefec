/*
 * Stand-in for the app's content server (no such server can be had here). A small local HTTP
 * server (the JDK's com.sun.net.httpserver) that answers every request RequestFactory builds:
 * categories, image detail, today's image, packs, news, update and feedback, and the picture
 * files. Each answer is computed from the data folder (stubs/content) and the request. Pictures
 * are drawn from their shapes: the line art, the region map (each region's pixels hold its key)
 * and the coloured picture.
 *
 * Start: java -cp target/classes contentserver.ContentServer [port] [data folder]
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ContentServer {
    private static final Gson GSON = new Gson();

    private final File dataDir;
    private final HttpServer server;
    private final JsonArray feedback = new JsonArray();

    private ContentServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public static ContentServer start(int port, File dataDir) throws IOException {
        return new ContentServer(port, dataDir);
    }

    /**
     * Starts a server at the port of baseUrl unless one was started in this JVM already (tests of
     * several Robolectric sandboxes share it).
     */
    public static synchronized void ensureStarted(String baseUrl, File dataDir) throws IOException {
        if (System.getProperty("contentserver.started") != null) return;
        start(URI.create(baseUrl).getPort(), dataDir);
        System.setProperty("contentserver.started", baseUrl);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dir = new File(args.length > 1 ? args[1] : "stubs/content");
        ContentServer s = start(port, dir);
        System.out.println("content server at http://localhost:" + s.getPort() + "/ serving " + dir);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("/files/")) {
                files(ex, path.substring("/files/".length()), query);
                return;
            }
            switch (path) {
                case "/api/categories":
                    json(ex, ok(categories(base)), null);
                    break;
                case "/api/img/detail": {
                    JsonObject pic = picture(query.get("id"));
                    if (pic == null) {
                        JsonObject err = new JsonObject();
                        err.addProperty("code", 404);
                        err.addProperty("message", "no such picture");
                        JsonObject resp = new JsonObject();
                        resp.addProperty("success", false);
                        resp.add("error", err);
                        json(ex, resp, null);
                    } else {
                        json(ex, ok(imgEntity(pic, base)), null);
                    }
                    break;
                }
                case "/api/img": {
                    JsonObject today = todaysPicture();
                    JsonObject data = null;
                    if (today != null) {
                        data = new JsonObject();
                        data.add("imgEntity", imgEntity(today, base));
                    }
                    json(ex, ok(data), null);
                    break;
                }
                case "/api/packs":
                    json(ex, ok(packs(base)), null);
                    break;
                case "/api/news": {
                    JsonObject data = new JsonObject();
                    data.add("list", news(query.get("lang")));
                    JsonObject resp = ok(data);
                    json(ex, resp, Integer.toHexString(resp.toString().hashCode()));
                    break;
                }
                case "/api/update": {
                    JsonObject u = read("update.json").getAsJsonObject();
                    JsonObject data = new JsonObject();
                    data.addProperty("url", base + "files/" + u.get("apk").getAsString());
                    data.add("versionCode", u.get("versionCode"));
                    data.add("versionName", u.get("versionName"));
                    data.add("description", u.get("description"));
                    json(ex, ok(data), null);
                    break;
                }
                case "/api/feedback":
                    if ("POST".equals(ex.getRequestMethod())) {
                        synchronized (feedback) {
                            feedback.add(JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                        }
                        json(ex, ok(null), null);
                    } else {
                        synchronized (feedback) {
                            json(ex, ok(feedback.deepCopy()), null);
                        }
                    }
                    break;
                default:
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonArray categories(String base) throws IOException {
        JsonArray out = new JsonArray();
        int sort = 0;
        for (JsonElement c : read("categories.json").getAsJsonArray()) {
            JsonObject cat = c.getAsJsonObject().deepCopy();
            cat.addProperty("sort", sort++);
            JsonArray imgs = new JsonArray();
            for (JsonElement p : read("pictures.json").getAsJsonArray()) {
                if (cat.get("id").getAsString().equals(p.getAsJsonObject().get("category").getAsString())) {
                    imgs.add(imgEntity(p.getAsJsonObject(), base));
                }
            }
            cat.add("imgs", imgs);
            out.add(cat);
        }
        return out;
    }

    private JsonArray packs(String base) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : read("packs.json").getAsJsonArray()) {
            JsonObject pack = new JsonObject();
            pack.add("image", imgEntity(picture(e.getAsJsonObject().get("image").getAsString()), base));
            pack.add("unlockCount", e.getAsJsonObject().get("unlockCount"));
            out.add(pack);
        }
        return out;
    }

    private JsonArray news(String lang) throws IOException {
        JsonArray all = read("news.json").getAsJsonArray();
        JsonArray out = new JsonArray();
        for (String l : new String[]{lang, "en"}) {
            for (JsonElement e : all) {
                if (e.getAsJsonObject().get("lang").getAsString().equals(l)) out.add(e);
            }
            if (out.size() > 0) break;
        }
        return out;
    }

    /** The daily picture of the latest day. */
    private JsonObject todaysPicture() throws IOException {
        JsonObject best = null;
        for (JsonElement e : read("pictures.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("day") && (best == null || p.get("day").getAsString().compareTo(best.get("day").getAsString()) > 0)) {
                best = p;
            }
        }
        return best;
    }

    private JsonObject picture(String id) throws IOException {
        for (JsonElement e : read("pictures.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A picture as the app's ImgEntity bean, with the URLs of its files. */
    private JsonObject imgEntity(JsonObject p, String base) {
        String id = p.get("id").getAsString();
        String files = base + "files/" + id + "/";
        JsonObject img = new JsonObject();
        img.addProperty("id", id);
        img.add("category", p.get("category"));
        img.add("type", p.get("type"));
        img.addProperty("access", p.has("access") ? p.get("access").getAsInt() : 0);
        img.addProperty("free", p.has("free") && p.get("free").getAsBoolean());
        if (p.has("day")) img.add("day", p.get("day"));
        img.addProperty("thumbnail", files + "thumb.png");
        if ("colored".equals(p.get("type").getAsString())) img.addProperty("altUrl", files + "colored.png");
        img.addProperty("image", files + "line.png");
        img.addProperty("region", files + "region.png");
        img.addProperty("colors", files + "colors.json");
        return img;
    }

    private void files(HttpExchange ex, String name, Map<String, String> query) throws IOException {
        JsonObject u = read("update.json").getAsJsonObject();
        if (name.equals(u.get("apk").getAsString())) {
            byte[] apk = new byte[u.get("apkSize").getAsInt()];
            send(ex, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        String[] parts = name.split("/");
        JsonObject pic = parts.length == 2 ? picture(parts[0]) : null;
        if (pic == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : pic.get("size").getAsInt();
        switch (parts[1]) {
            case "line.png":
                png(ex, scale(draw(pic, false, false, true), size, true));
                break;
            case "thumb.png":
                png(ex, scale(draw(pic, true, false, true), size, true));
                break;
            case "colored.png":
                png(ex, scale(draw(pic, true, true, true), size, true));
                break;
            case "region.png":
                png(ex, scale(draw(pic, false, false, false), size, false));
                break;
            case "colors.json":
                json(ex, colorNumbers(pic, size), null);
                break;
            default:
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Each region's key: the ARGB value of its pixels in the region map. */
    private static int regionKey(int shapeIndex) {
        return 0xFF000000 | (shapeIndex + 1);
    }

    /**
     * The colour numbers: for each number, its colour and the keys of its regions; and each
     * region's label place in the region map at size x size.
     */
    private static JsonObject colorNumbers(JsonObject pic, int size) {
        JsonArray colors = pic.getAsJsonArray("colors");
        List<JsonArray> regions = new ArrayList<>();
        for (int i = 0; i < colors.size(); i++) regions.add(new JsonArray());
        JsonArray shapes = pic.getAsJsonArray("shapes");
        for (int i = 0; i < shapes.size(); i++) {
            regions.get(shapes.get(i).getAsJsonObject().get("number").getAsInt() - 1).add(regionKey(i));
        }
        JsonArray numbers = new JsonArray();
        for (int i = 0; i < colors.size(); i++) {
            JsonObject n = new JsonObject();
            n.add("color", colors.get(i));
            n.add("regions", regions.get(i));
            numbers.add(n);
        }
        JsonObject out = new JsonObject();
        out.add("numbers", numbers);
        out.add("centers", labelCenters(scale(draw(pic, false, false, false), size, false), shapes.size()));
        return out;
    }

    /**
     * Each region's label place: the pixel farthest from the region's edge (a 3-4 chamfer
     * distance), and that distance as the label's radius.
     */
    private static JsonArray labelCenters(BufferedImage map, int regionCount) {
        int w = map.getWidth(), h = map.getHeight();
        int[] key = map.getRGB(0, 0, w, h, null, 0, w);
        int[] d = new int[w * h];
        for (int p = 0; p < d.length; p++) {
            int x = p % w, y = p / w;
            boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1 || key[p - 1] != key[p]
                    || key[p + 1] != key[p] || key[p - w] != key[p] || key[p + w] != key[p];
            d[p] = edge ? 0 : Integer.MAX_VALUE / 2;
        }
        for (int p = w + 1; p < d.length - w - 1; p++) {
            d[p] = Math.min(d[p], Math.min(Math.min(d[p - 1], d[p - w]) + 3, Math.min(d[p - w - 1], d[p - w + 1]) + 4));
        }
        for (int p = d.length - w - 2; p > w; p--) {
            d[p] = Math.min(d[p], Math.min(Math.min(d[p + 1], d[p + w]) + 3, Math.min(d[p + w + 1], d[p + w - 1]) + 4));
        }
        int[] best = new int[regionCount];
        Arrays.fill(best, -1);
        for (int p = 0; p < d.length; p++) {
            int i = (key[p] & 0xFFFFFF) - 1;
            if (i >= 0 && i < regionCount && (best[i] < 0 || d[p] > d[best[i]])) best[i] = p;
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < regionCount; i++) {
            if (best[i] < 0) continue;
            JsonObject c = new JsonObject();
            c.addProperty("region", regionKey(i));
            c.addProperty("x", best[i] % w);
            c.addProperty("y", best[i] / w);
            c.addProperty("size", Math.max(1, d[best[i]] / 3));
            out.add(c);
        }
        return out;
    }

    /**
     * Draws a picture: with white, on a white ground; with colour, each shape in its number's
     * colour; with lines, the black outlines (anti-aliased). Without lines, the region map: each
     * shape filled with its key, without anti-aliasing, on a white ground.
     */
    private static BufferedImage draw(JsonObject pic, boolean white, boolean colour, boolean lines) {
        int size = pic.get("size").getAsInt();
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (white || !lines) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, size, size);
        }
        JsonArray shapes = pic.getAsJsonArray("shapes");
        for (int i = 0; i < shapes.size(); i++) {
            JsonObject s = shapes.get(i).getAsJsonObject();
            if (!lines) {
                g.setColor(new Color(regionKey(i), true));
                g.fill(shape(s));
            } else if (colour) {
                String hex = pic.getAsJsonArray("colors").get(s.get("number").getAsInt() - 1).getAsString();
                g.setColor(Color.decode(hex));
                g.fill(shape(s));
            }
        }
        if (lines) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(2f));
            for (JsonElement e : shapes) g.draw(shape(e.getAsJsonObject()));
        }
        g.dispose();
        return img;
    }

    private static Shape shape(JsonObject s) {
        double x = s.get("x").getAsDouble(), y = s.get("y").getAsDouble();
        double w = s.get("w").getAsDouble(), h = s.get("h").getAsDouble();
        return "oval".equals(s.get("shape").getAsString()) ? new Ellipse2D.Double(x, y, w, h) : new Rectangle2D.Double(x, y, w, h);
    }

    /** The picture at size x size; a region map (smooth false) keeps each pixel's exact key. */
    private static BufferedImage scale(BufferedImage src, int size, boolean smooth) {
        if (size == src.getWidth()) return src;
        BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, smooth
                ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(src, 0, 0, size, size, null);
        g.dispose();
        return out;
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject resp = new JsonObject();
        resp.addProperty("success", true);
        resp.addProperty("code", 0);
        resp.add("data", data);
        return resp;
    }

    private static void json(HttpExchange ex, JsonElement body, String etag) throws IOException {
        if (etag != null) ex.getResponseHeaders().set("ETag", etag);
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void png(HttpExchange ex, BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
