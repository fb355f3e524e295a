// Stand-in for the forum server that the app talks to, which can't be had here: it answers the app's
// ForumManager from a data file (see forum.properties) and its live sessions, on loopback.
// Start: java -cp target/classes forumserver.ForumServer <port> <data file>
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
    public final Properties data = new Properties();
    /** Session id (the "sid" cookie) to the signed-in member's id, "" for a guest. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ForumServer(int port, String dataFile) throws IOException {
        try (Reader in = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new ForumServer(Integer.parseInt(args[0]), args[1]).start();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String sid = null;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.startsWith("sid=")) {
            sid = cookie.substring(4);
        }
        if (sid == null || !sessions.containsKey(sid)) {
            sid = UUID.randomUUID().toString();
            sessions.put(sid, "");
            exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        int code = 200;
        String body;
        String member = sessions.get(sid);
        String path = exchange.getRequestURI().getPath();
        if (member.isEmpty() && (path.equals("/user") || path.equals("/signout"))) {
            path = "not signed in";
        }
        switch (path) {
            case "/config":
                body = json("registrationEnabled", data.getProperty("registrationEnabled"),
                        "memberListEnabled", data.getProperty("memberListEnabled"),
                        "memberListHidden", data.getProperty("memberListHidden"),
                        "guestSearch", data.getProperty("guestSearch"),
                        "messages", data.getProperty("messages"),
                        "conversations", data.getProperty("conversations"));
                break;
            case "/statistics":
                body = statistics();
                break;
            case "/signin":
                String name = form.getOrDefault("username", "");
                String id = null;
                for (String key : data.stringPropertyNames()) {
                    String[] m = data.getProperty(key).split(" ");
                    if (key.startsWith("member.") && m[0].equals(name) && m[1].equals(form.get("password"))) {
                        id = key.substring(7);
                    }
                }
                if (name.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                    code = 400;
                    body = json("message", "User name and password are required");
                } else if (id == null) {
                    code = 403;
                    body = json("message", "Wrong user name or password");
                } else {
                    sessions.put(sid, id);
                    body = json("session", sid);
                }
                break;
            case "not signed in":
                code = 401;
                body = json("message", "Not signed in");
                break;
            case "/user":
                String[] m = data.getProperty("member." + member).split(" ");
                body = json("userId", Long.parseLong(member), "userName", m[0], "avatarUrl", m.length > 2 ? m[2] : null);
                break;
            case "/signout":
                sessions.remove(sid);
                body = json("message", "Signed out");
                break;
            default:
                code = 404;
                body = json("message", "No such request: " + path);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The figures counted from the data and the open sessions, leaving out those the forum keeps private. */
    private String statistics() {
        long threads = 0;
        long posts = 0;
        long members = 0;
        Set<String> posters = new HashSet<>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("thread.")) {
                threads++;
            } else if (key.startsWith("post.")) {
                posts++;
                posters.add(data.getProperty(key).split(" ")[1]);
            } else if (key.startsWith("member.")) {
                members++;
            }
        }
        long guests = sessions.values().stream().filter(String::isEmpty).count();
        Object[] figures = {"totalThreads", threads, "totalPosts", posts, "totalMembers", members,
                "activeMembers", (long) posters.size(), "totalOnline", (long) sessions.size(), "guestOnline", guests};
        Set<String> hidden = new HashSet<>(Arrays.asList(data.getProperty("private", "").split(",")));
        for (int i = 0; i < figures.length; i += 2) {
            if (hidden.contains(figures[i])) {
                figures[i + 1] = null;
            }
        }
        return json(figures);
    }

    /** A JSON object of the given names and values; a null value is left out. */
    private static String json(Object... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value != null) {
                out.append(out.length() > 1 ? "," : "").append('"').append(pairs[i]).append("\":");
                out.append(value instanceof String ? '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"' : value);
            }
        }
        return out.append('}').toString();
    }
}
