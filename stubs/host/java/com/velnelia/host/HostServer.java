// Stand-in for the gallery's host server, which can't be had here. It listens at the address that
// R.string.Host_URL names, answers each command from the store it ships (host-data.json) and from
// what earlier requests recorded, and serves the images that posts and the intro name as plain
// placeholder pictures.
package com.velnelia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostServer {
    private static final Pattern IMAGE = Pattern.compile("/img/(thumb|tumblr|intro)_(\\w+)\\.png");

    private final HttpServer server;
    private final String base;
    private final JSONObject store;

    /** The oldest protocol version answered; an older one gets UPGRADE. */
    public volatile String minProtocol;
    public volatile int downCount;
    public volatile JSONObject device;
    public final List<String> commands = new CopyOnWriteArrayList<>();
    public final Map<String, String> likes = new ConcurrentHashMap<>();
    public final Map<String, String> reports = new ConcurrentHashMap<>();
    public final Map<String, String> reportTags = new ConcurrentHashMap<>();
    public final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    private final Map<String, Integer> nextPost = new HashMap<>();

    public static HostServer start(String hostUrl) throws IOException, JSONException {
        return new HostServer(URI.create(hostUrl));
    }

    private HostServer(URI address) throws IOException, JSONException {
        try (InputStream in = HostServer.class.getResourceAsStream("/host-data.json")) {
            store = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        minProtocol = store.getString("MIN_PROTOCOL");
        downCount = store.getInt("DOWN_COUNT");
        base = address.toString().endsWith("/") ? address.toString() : address + "/";
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        String type = "application/json; charset=utf-8";
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = answer(request).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                Matcher image = IMAGE.matcher(exchange.getRequestURI().getPath());
                if (!image.matches()) throw new IOException("no such file");
                answer = picture(image.group(1), image.group(2));
                type = "image/png";
            }
        } catch (JSONException | IOException | RuntimeException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private synchronized JSONObject answer(JSONObject request) throws JSONException {
        String command = request.getString("COMMAND");
        JSONObject body = request.optJSONObject("BODY");
        commands.add(command);
        String result = "OK";
        Object reply;
        switch (command) {
            case "CONFIG":
                if (new BigDecimal(request.getString("PROTOCOL")).compareTo(new BigDecimal(minProtocol)) < 0) {
                    command = "UPGRADE";
                    reply = store.getString("UPGRADE_PACKAGE");
                    break;
                }
                JSONObject config = new JSONObject(store.getJSONObject("CONFIG").toString());
                config.put("DOWN_COUNT", String.valueOf(downCount));
                config.put("INTRO_PORTRAIT", base + "img/intro_portrait.png");
                config.put("INTRO_LANDSCAPE", base + "img/intro_landscape.png");
                reply = config;
                break;
            case "GET_FAMILY":
                reply = store.getJSONArray("FAMILY");
                break;
            case "GET_MENU":
                JSONObject strings = store.getJSONObject("CONFIG");
                JSONArray menu = new JSONArray().put(store.getJSONObject("ALL"));
                JSONArray members = store.getJSONArray("MEMBERS");
                for (int i = 0; i < members.length(); i++) menu.put(members.get(i));
                for (String key : new String[]{"STR_PRIVACY", "STR_D_MANAGER"}) {
                    menu.put(new JSONObject().put("Title", strings.getString(key)).put("Sign", strings.getString(key)));
                }
                reply = menu;
                break;
            case "GET_POST":
                reply = page(body.getString("tag"), Integer.parseInt(body.getString("REQUEST_NUM")));
                break;
            case "MY_DEVICE":
                device = body;
                reply = "device " + body.optString("ANDROID_ID") + " kept";
                break;
            case "PRIVACY":
                reply = store.getString("PRIVACY");
                break;
            case "LIKE_THIS":
                likes.put(body.getString("POST_IDX"), body.getString("RESULT"));
                reply = new JSONObject().put("RESULT", likes.get(body.getString("POST_IDX")));
                break;
            case "REPORT":
                reports.put(body.getString("POST_IDX"), body.getString("RESULT"));
                reply = "reported";
                break;
            case "REPORT_TAG":
                reportTags.put(body.getString("POST_IDX"), body.getString("TAG"));
                reply = "reported";
                break;
            case "DOWNLOAD":
                downloads.merge(body.getString("POST_IDX"), 1, Integer::sum);
                downCount = Math.max(0, downCount - 1);
                reply = "counted";
                break;
            case "DOWN_COUNT":
                downCount += body.getInt("REQUEST_NUM");
                reply = new JSONObject().put("RESULT", downCount);
                break;
            default:
                result = "ERROR";
                reply = "unknown command";
        }
        return new JSONObject().put("PROTOCOL", request.getString("PROTOCOL")).put("COMMAND", command)
                .put("RESULT", result).put("BODY", reply.toString());
    }

    /** The next posts for the tag, from where that tag's previous page ended. */
    private JSONArray page(String tag, int count) throws JSONException {
        String title = null;
        JSONArray members = store.getJSONArray("MEMBERS");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("Sign").equals(tag)) title = members.getJSONObject(i).getString("Title");
        }
        boolean all = store.getJSONObject("ALL").getString("Sign").equals(tag);
        JSONArray posts = store.getJSONArray("POSTS");
        JSONArray page = new JSONArray();
        int skip = nextPost.getOrDefault(tag, 0);
        for (int i = 0, seen = 0; i < posts.length() && page.length() < count; i++) {
            JSONObject post = posts.getJSONObject(i);
            if (!all && !List.of(post.getString("TAG").split(",")).contains(title)) continue;
            if (seen++ < skip) continue;
            String idx = post.getString("IDX");
            page.put(new JSONObject().put("IDX", idx).put("TAG", post.getString("TAG"))
                    .put("THUMB_URL", base + "img/thumb_" + idx + ".png")
                    .put("BIG_URL", base + "img/tumblr_" + idx + ".png"));
        }
        nextPost.put(tag, skip + page.length());
        return page;
    }

    /** A plain picture in one colour: thumbnails of a few heights, full images, intro pictures. */
    private static byte[] picture(String kind, String name) throws IOException {
        int seed = Math.abs(name.hashCode());
        int width = kind.equals("thumb") ? 180 : 600;
        int height = kind.equals("thumb") ? 120 + 40 * (seed % 4) : name.equals("landscape") ? 338 : 800;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed % 12) / 12f, 0.5f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
