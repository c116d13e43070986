/*
 * Stand-in for the news site's server, which can't be had here: a small working replacement that
 * answers the app's JSON API (category index, category and home posts, search, one post, comment
 * submission) and the comment ratings and votes of admin-ajax.php, computing every answer from
 * stubs/data/newsserver/news.json and the request. It also serves the posts' images as plain
 * coloured PNGs. State (new comments, votes, the nonce) lives in memory.
 *
 * Run alone: java -cp <classpath> newsserver.NewsServer [port]   (binds 127.0.0.1, default 8080)
 */
package newsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class NewsServer implements HttpHandler {

    private static final int PAGE_SIZE = 5;
    private static final String SITE = "http://news.example/";

    private final JsonArray categories;
    private final JsonArray posts;
    private HttpServer server;
    private String nonce = "";
    private int lastCommentId;

    public NewsServer() {
        JsonObject data = new Gson().fromJson(new InputStreamReader(
                NewsServer.class.getResourceAsStream("news.json"), StandardCharsets.UTF_8), JsonObject.class);
        categories = data.getAsJsonArray("categories");
        posts = data.getAsJsonArray("posts");
        for (JsonElement post : posts) {
            for (JsonElement comment : post.getAsJsonObject().getAsJsonArray("comments")) {
                lastCommentId = Math.max(lastCommentId, comment.getAsJsonObject().get("id").getAsInt());
            }
        }
    }

    /**
     * Starts on 127.0.0.1; port 0 takes a free one.
     */
    public static NewsServer start(int port) throws IOException {
        NewsServer news = new NewsServer();
        news.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        news.server.createContext("/", news);
        news.server.setExecutor(Executors.newFixedThreadPool(4));
        news.server.start();
        return news;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        NewsServer news = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("News server stand-in at " + news.getUrl());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.startsWith("/wp-content/uploads/")) {
                send(exchange, 200, "image/png", image(path));
                return;
            }
            JsonObject answer;
            int code = 200;
            synchronized (this) {
                if (path.equals("/api/get_category_index/")) {
                    answer = categoryIndex();
                } else if (path.equals("/api/get_category_posts/")) {
                    answer = categoryPosts(params, base);
                } else if (path.equals("/api/get_search_results/")) {
                    answer = search(params, base);
                } else if (path.equals("/api/get_post/")) {
                    JsonObject post = findPost("slug", params.get("slug"));
                    answer = post == null ? error("Članak nije pronađen") : ok();
                    if (post != null) answer.add("post", expand(post, base));
                } else if (path.equals("/api/respond/submit_comment/")) {
                    answer = submitComment(params);
                    code = answer.get("status").getAsString().equals("error") ? 400 : 200;
                } else if (path.equals("/wp-admin/admin-ajax.php")) {
                    answer = ajax(params);
                    code = answer.has("code") ? answer.remove("code").getAsInt() : 200;
                } else {
                    answer = error("Nepoznat zahtjev: " + path);
                    code = 404;
                }
            }
            send(exchange, code, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json; charset=UTF-8", error(String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject categoryIndex() {
        JsonArray list = new JsonArray();
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            category.addProperty("post_count", postsOf(category.get("id").getAsInt()).size());
            list.add(category);
        }
        JsonObject answer = ok();
        answer.addProperty("count", list.size());
        answer.add("categories", list);
        return answer;
    }

    /**
     * Posts of the category and of its subcategories, newest first; "count" sets the page size.
     */
    private JsonObject categoryPosts(Map<String, String> params, String base) {
        int id = Integer.parseInt(params.get("id"));
        if (findCategory(id) == null) {
            return error("Kategorija nije pronađena");
        }
        return page(postsOf(id), params, base);
    }

    private JsonObject search(Map<String, String> params, String base) {
        String term = params.get("search");
        if (term == null || term.trim().isEmpty()) {
            return error("Nije zadan pojam pretrage");
        }
        List<JsonObject> found = new ArrayList<>();
        String needle = term.trim().toLowerCase();
        for (JsonElement element : posts) {
            JsonObject post = element.getAsJsonObject();
            String text = post.get("title").getAsString() + " " + post.get("content").getAsString().replaceAll("<[^>]*>", " ");
            if (text.toLowerCase().contains(needle)) {
                found.add(post);
            }
        }
        return page(found, params, base);
    }

    private JsonObject page(List<JsonObject> all, Map<String, String> params, String base) {
        int size = params.containsKey("count") ? Integer.parseInt(params.get("count")) : PAGE_SIZE;
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
            list.add(expand(all.get(i), base));
        }
        JsonObject answer = ok();
        answer.addProperty("count", list.size());
        answer.addProperty("count_total", all.size());
        answer.addProperty("pages", (all.size() + size - 1) / size);
        answer.add("posts", list);
        return answer;
    }

    private JsonObject submitComment(Map<String, String> params) {
        for (String field : new String[]{"post_id", "name", "email", "content"}) {
            if (params.get(field) == null || params.get(field).trim().isEmpty()) {
                return error("Polje " + field + " je obavezno");
            }
        }
        JsonObject post = findPost("id", params.get("post_id"));
        if (post == null) {
            return error("Članak nije pronađen");
        }
        int parent = params.containsKey("parent") ? Integer.parseInt(params.get("parent")) : 0;
        if (parent != 0 && findComment(parent) == null) {
            return error("Komentar na koji odgovarate ne postoji");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", ++lastCommentId);
        comment.addProperty("name", params.get("name"));
        comment.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        comment.addProperty("content", "<p>" + params.get("content").replace("&", "&amp;").replace("<", "&lt;") + "</p>");
        comment.addProperty("parent", parent);
        comment.addProperty("status", "pending");
        comment.addProperty("up", 0);
        comment.addProperty("down", 0);
        post.getAsJsonArray("comments").add(comment);

        JsonObject answer = comment.deepCopy();
        answer.remove("up");
        answer.remove("down");
        return answer;
    }

    /**
     * Ratings hand out a fresh nonce; a vote needs the last one and counts once.
     */
    private JsonObject ajax(Map<String, String> params) {
        String action = String.valueOf(params.get("action"));
        if (action.equals("vortex_system_get_comments_ratings")) {
            JsonArray ratings = new JsonArray();
            for (String id : String.valueOf(params.get("comment_ids")).split(",")) {
                JsonObject comment = id.trim().isEmpty() ? null : findComment(Integer.parseInt(id.trim()));
                if (comment != null) {
                    JsonObject rating = new JsonObject();
                    rating.addProperty("comment_id", id.trim());
                    rating.addProperty("up_votes", comment.get("up").getAsString());
                    rating.addProperty("down_votes", comment.get("down").getAsString());
                    ratings.add(rating);
                }
            }
            nonce = UUID.randomUUID().toString().substring(0, 10);
            JsonObject answer = ok();
            answer.addProperty("nonce", nonce);
            answer.add("ratings", ratings);
            return answer;
        }
        boolean like = action.equals("vortex_system_comment_like_button");
        if (!like && !action.equals("vortex_system_comment_dislike_button")) {
            return failure(400, "Nepoznata radnja");
        }
        if (nonce.isEmpty() || !nonce.equals(params.get("nonce"))) {
            return failure(403, "Neispravan nonce");
        }
        JsonObject comment = findComment(Integer.parseInt(params.get("comment_id")));
        if (comment == null) {
            return failure(400, "Komentar ne postoji");
        }
        String counter = like ? "up" : "down";
        comment.addProperty(counter, comment.get(counter).getAsInt() + 1);
        JsonObject answer = ok();
        answer.addProperty("up_votes", comment.get("up").getAsString());
        answer.addProperty("down_votes", comment.get("down").getAsString());
        return answer;
    }

    /**
     * The post as the API sends it: category objects, address, images and comments.
     */
    private JsonObject expand(JsonObject post, String base) {
        JsonObject out = new JsonObject();
        out.addProperty("id", post.get("id").getAsInt());
        out.addProperty("slug", post.get("slug").getAsString());
        out.addProperty("url", SITE + post.get("slug").getAsString() + "/");
        out.addProperty("title", post.get("title").getAsString());
        String content = post.get("content").getAsString().replace("{site}", base);
        out.addProperty("content", content);
        out.addProperty("excerpt", content.replaceAll("<[^>]*>", "").trim());
        out.addProperty("date", post.get("date").getAsString());
        JsonArray categoryList = new JsonArray();
        for (JsonElement id : post.getAsJsonArray("categories")) {
            categoryList.add(findCategory(id.getAsInt()));
        }
        out.add("categories", categoryList);
        out.add("tags", post.get("tags"));
        JsonObject images = new JsonObject();
        for (String size : new String[]{"full", "medium", "thumbnail"}) {
            JsonObject image = new JsonObject();
            image.addProperty("url", base + "/wp-content/uploads/" + size + "-" + post.get("image").getAsString());
            images.add(size, image);
        }
        out.add("thumbnail_images", images);
        JsonObject customFields = new JsonObject();
        customFields.add("post_youtube", post.has("youtube") ? post.get("youtube") : new JsonArray());
        out.add("custom_fields", customFields);
        JsonArray comments = new JsonArray();
        for (JsonElement element : post.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject().deepCopy();
            comment.remove("up");
            comment.remove("down");
            comments.add(comment);
        }
        out.add("comments", comments);
        out.addProperty("comment_count", comments.size());
        out.addProperty("comment_status", "open");
        return out;
    }

    private List<JsonObject> postsOf(int categoryId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : posts) {
            for (JsonElement id : element.getAsJsonObject().getAsJsonArray("categories")) {
                JsonObject category = findCategory(id.getAsInt());
                if (id.getAsInt() == categoryId || category.get("parent").getAsInt() == categoryId) {
                    list.add(element.getAsJsonObject());
                    break;
                }
            }
        }
        list.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("date").getAsString().compareTo(a.get("date").getAsString());
            }
        });
        return list;
    }

    private JsonObject findCategory(int id) {
        for (JsonElement element : categories) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonObject findPost(String field, String value) {
        for (JsonElement element : posts) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonObject findComment(int id) {
        for (JsonElement post : posts) {
            for (JsonElement comment : post.getAsJsonObject().getAsJsonArray("comments")) {
                if (comment.getAsJsonObject().get("id").getAsInt() == id) return comment.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A plain image in a colour of its own name, so the pictures of different posts differ.
     */
    private static byte[] image(String path) throws IOException {
        // Every upload path, whatever its size prefix, gets a 320x180 PNG of one colour picked
        // from the path's hash, whereas a real site's uploads folder returns the stored file.
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("error", message);
        return answer;
    }

    private static JsonObject failure(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("message", message);
        answer.addProperty("code", code);
        return answer;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
