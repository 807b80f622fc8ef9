// Stand-in for the effect platform's server: answers the paths app.core's tasks request from
// the catalogue it ships (catalogue.tsv) and serves each effect as a zip it builds.
// Run from the repository root: java stubs/effect-server/effectserver/EffectServer.java [port] [catalogue]
package effectserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EffectServer {
    /** One catalogue line: id, name, panel, resource id, tags. */
    static final class Item {
        final String id, name, panel, resourceId;
        final List<String> tags;

        Item(String[] f) {
            id = f[0]; name = f[1]; panel = f[2]; resourceId = f[3];
            tags = f.length > 4 && !f[4].isEmpty() ? Arrays.asList(f[4].split(",")) : new ArrayList<>();
        }
    }

    private final List<Item> items = new ArrayList<>();
    private final HttpServer server;

    public EffectServer(int port, Path catalogue) throws IOException {
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) items.add(new Item(line.split("\t")));
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path catalogue = Paths.get(args.length > 1 ? args[1] : "stubs/effect-server/catalogue.tsv");
        System.out.println("effect server on port " + new EffectServer(port, catalogue).port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String prefix = "[" + str("http://" + ex.getRequestHeaders().getFirst("Host") + "/files/") + "]";
            if (path.startsWith("/files/")) {
                String file = path.substring(7);
                Item item = find(file.substring(0, Math.max(0, file.lastIndexOf('.'))));
                if (item == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, file.endsWith(".zip") ? "application/zip" : "image/gif", file.endsWith(".zip") ? zip(item) : GIF);
                return;
            }
            String json;
            switch (path) {
                case "/api/v3/effect/list": {
                    boolean byResource = q.containsKey("resource_ids");
                    List<Item> found = new ArrayList<>();
                    for (String id : q.getOrDefault(byResource ? "resource_ids" : "effect_ids", "").split(",")) {
                        for (Item i : items) if (id.equals(byResource ? i.resourceId : i.id)) found.add(i);
                    }
                    json = "{\"data\":" + effects(found) + ",\"url_prefix\":" + prefix + "}";
                    break;
                }
                case "/api/v3/effect/search":
                case "/api/v3/effect/search/v2": {
                    String kw = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
                    String panel = q.get("panel");
                    List<Item> hits = items.stream()
                            .filter(i -> panel == null || panel.isEmpty() || panel.equals(i.panel))
                            .filter(i -> i.name.toLowerCase(Locale.ROOT).contains(kw) || i.tags.contains(kw))
                            .collect(Collectors.toList());
                    int cursor = Integer.parseInt(q.getOrDefault("cursor", "0"));
                    int end = Math.min(hits.size(), cursor + Integer.parseInt(q.getOrDefault("count", "20")));
                    String searchId = q.getOrDefault("search_id", "");
                    if (searchId.isEmpty()) searchId = "s" + Integer.toHexString(kw.hashCode());
                    json = "{\"data\":" + effects(hits.subList(Math.min(cursor, end), end)) + ",\"url_prefix\":" + prefix
                            + ",\"cursor\":" + end + ",\"has_more\":" + (end < hits.size())
                            + (path.endsWith("v2") ? ",\"search_id\":" + str(searchId) : "") + "}";
                    break;
                }
                case "/api/v3/effect/preload": {
                    String preloaded = q.getOrDefault("preloaded_effects", "");
                    List<Item> left = new ArrayList<>();
                    for (Item i : items) if (!preloaded.contains(md5(zip(i)))) left.add(i);
                    json = "{\"data\":" + effects(left) + ",\"url_prefix\":" + prefix + ",\"collection\":[],\"bind_effects\":[]}";
                    break;
                }
                case "/api/v3/effect/search/recommend_words": {
                    LinkedHashSet<String> words = new LinkedHashSet<>();
                    for (Item i : items) words.addAll(i.tags);
                    json = "{\"data\":" + words.stream().map(EffectServer::str).collect(Collectors.joining(",", "[", "]")) + "}";
                    break;
                }
                case "/api/v3/resource/list":
                case "/api/v3/resource/check": {
                    List<String> list = new ArrayList<>();
                    for (Item i : items) {
                        list.add("{\"name\":" + str(i.resourceId) + ",\"md5\":" + str(md5(zip(i)))
                                + ",\"file_url\":{\"uri\":" + str(i.id + ".zip") + "}}");
                    }
                    json = "{\"resource_list\":[" + String.join(",", list) + "],\"url_prefix\":" + prefix + "}";
                    break;
                }
                case "/api/v3/provider/effects": {
                    List<String> list = new ArrayList<>();
                    String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
                    for (String id : q.getOrDefault("ids", "").split(",")) {
                        Item i = find(id);
                        if (i != null) {
                            list.add("{\"id\":" + str(i.id) + ",\"title\":" + str(i.name)
                                    + ",\"sticker\":{\"url\":" + str(base + i.id + ".gif") + "}}");
                        }
                    }
                    json = "{\"data\":[" + String.join(",", list) + "]}";
                    break;
                }
                default:
                    send(ex, 404, "application/json", "{\"status_code\":404}".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Item find(String id) {
        for (Item i : items) if (i.id.equals(id)) return i;
        return null;
    }

    private static String effects(List<Item> list) {
        return list.stream().map(i -> "{\"id\":" + str(i.id) + ",\"effect_id\":" + str(i.id) + ",\"name\":" + str(i.name)
                + ",\"panel\":" + str(i.panel) + ",\"resource_id\":" + str(i.resourceId)
                + ",\"tags\":" + i.tags.stream().map(EffectServer::str).collect(Collectors.joining(",", "[", "]"))
                + ",\"file_url\":{\"uri\":" + str(i.id + ".zip") + "},\"icon_url\":{\"uri\":" + str(i.id + ".gif") + "}}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    /** The effect's package: its config and a tiny icon. */
    static byte[] zip(Item item) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry config = new ZipEntry("config.json");
            config.setTime(0);
            zip.putNextEntry(config);
            zip.write(("{\"id\":" + str(item.id) + ",\"name\":" + str(item.name) + ",\"tags\":"
                    + item.tags.stream().map(EffectServer::str).collect(Collectors.joining(",", "[", "]")) + "}")
                    .getBytes(StandardCharsets.UTF_8));
            ZipEntry icon = new ZipEntry("icon.gif");
            icon.setTime(0);
            zip.putNextEntry(icon);
            zip.write(GIF);
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final byte[] GIF = java.util.Base64.getDecoder()
            .decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
