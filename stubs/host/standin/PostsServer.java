// Stand-in for the Tumblr API and the app's functions server, which can't be reached here: a small
// JDK HttpServer on a port of this machine that answers from a posts file and a media folder given
// at its start. "${server}" in the posts file stands for this server's own address.
//   GET  {blog}/posts?api_key=…&id=…  the post, 401 without a key, 404 for an unknown post
//   POST {function} with {"url": …}    the post that the link names, 404 where it names none
//   GET  media/{name}                  a file of the media folder
// Run alone: java standin.PostsServer POSTS_FILE MEDIA_FOLDER PORT
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostsServer {
    private static final Pattern LINK = Pattern.compile(
            "^https?://(?:([\\w-]+)\\.tumblr\\.com/post|(?:www\\.)?tumblr\\.com(?:/blog/view)?/([\\w-]+))/(\\d+)");

    private final HttpServer server;
    private final JsonArray posts;
    private final File media;

    public PostsServer(File postsFile, File mediaFolder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String text = new String(Files.readAllBytes(postsFile.toPath()), StandardCharsets.UTF_8);
        posts = new Gson().fromJson(text.replace("${server}", getUrl()), JsonArray.class);
        media = mediaFolder;
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Serving on " + new PostsServer(new File(args[0]), new File(args[1]), Integer.parseInt(args[2])).getUrl());
    }

    /** The base URL of both services, such as http://localhost:8080/. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String[] path = uri.getPath().substring(1).split("/");
        if (exchange.getRequestMethod().equals("POST")) {
            JsonObject body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            Matcher link = LINK.matcher(body != null && body.has("url") ? body.get("url").getAsString() : "");
            if (link.find()) {
                answerPost(exchange, link.group(1) != null ? link.group(1) : link.group(2), link.group(3));
            } else {
                answer(exchange, 404, meta(404, "Not Found"));
            }
        } else if (path.length == 2 && path[0].equals("media") && new File(media, path[1]).isFile()) {
            byte[] bytes = Files.readAllBytes(new File(media, path[1]).toPath());
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else if (path.length == 2 && path[1].equals("posts")) {
            String key = query(uri, "api_key");
            // Any non-empty api_key is accepted here; the real Tumblr API answers 401 to a key it
            // does not know.
            if (key == null || key.isEmpty()) {
                answer(exchange, 401, meta(401, "Unauthorized"));
            } else {
                // The blog must equal a post's blog_name exactly, so a host form such as
                // name.tumblr.com finds nothing here, though the real API accepts it.
                answerPost(exchange, path[0], query(uri, "id"));
            }
        } else {
            answer(exchange, 404, meta(404, "Not Found"));
        }
    }

    private void answerPost(HttpExchange exchange, String blog, String id) throws IOException {
        for (JsonElement element : posts) {
            JsonObject post = element.getAsJsonObject();
            if (post.get("blog_name").getAsString().equals(blog) && post.get("id").getAsString().equals(id)) {
                JsonObject found = meta(200, "OK");
                JsonObject response = new JsonObject();
                JsonArray list = new JsonArray();
                list.add(post);
                response.add("posts", list);
                found.add("response", response);
                answer(exchange, 200, found);
                return;
            }
        }
        answer(exchange, 404, meta(404, "Not Found"));
    }

    private static JsonObject meta(int status, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        meta.addProperty("msg", message);
        JsonObject answer = new JsonObject();
        answer.add("meta", meta);
        return answer;
    }

    private static String query(URI uri, String name) {
        if (uri.getQuery() == null) return null;
        for (String pair : uri.getQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name)) return parts.length > 1 ? parts[1] : "";
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
