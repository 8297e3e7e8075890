// Stand-in for the back-end servers: the SDK's event server (/android_event) and the push plug-in's servlets
// (/app/GCMServlet, /app/GameDataServlet, /app/PushNotificationServlet). One HTTP server on loopback, free port;
// answers from the data folder and from what earlier requests stored, and keeps every request it received.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    private final File dataDir;
    private final List<String[]> received = new ArrayList<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final Map<String, Map<String, String>> myStates = new HashMap<>();     // uid -> access -> data
    private final Map<String, Map<String, String>> publicStates = new HashMap<>(); // provider -> userId -> data
    private final Map<String, Map<String, JsonObject>> held = new HashMap<>();     // uid + list -> id -> entry
    private HttpServer server;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public BackendServer() {
        this(new File("stubs/backend/data"));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public String eventUrl() {
        return base() + "/android_event";
    }

    public String notifyUrl() {
        return base() + "/app";
    }

    public synchronized List<String[]> received() {
        return new ArrayList<>(received);
    }

    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    public synchronized Map<String, String> waitFor(String eventName, long timeoutMs) {
        long until = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; ; left = until - System.currentTimeMillis()) {
            for (Map<String, String> event : events) {
                if (event.get("name").equals(eventName)) return event;
            }
            if (left <= 0) return null;
            try {
                wait(left);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer = new byte[0];
        int status = 200;
        synchronized (this) {
            received.add(new String[] {path, body});
            if (path.equals("/android_event")) {
                answer = event(body).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else if (!path.startsWith("/app/")) {
                File page = new File(dataDir, path);
                if (page.isFile()) answer = Files.readAllBytes(page.toPath());
                else status = 404;
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            }
            notifyAll();
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    // Reads the form body name=…&data=…&customData=…&ts=…&queued=…, each value URL-encoded.
    private String event(String body) throws IOException {
        Map<String, String> event = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int at = pair.indexOf('=');
            event.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
        }
        events.add(event);

        String name = event.get("name");
        JsonObject data = JsonParser.parseString(event.get("data")).getAsJsonObject();
        JsonObject custom = JsonParser.parseString(event.get("customData")).getAsJsonObject();
        String uid = text(data.get("uid"));
        JsonObject out = new JsonObject();
        switch (name) {
            case "requestConfig": return answer(name, file("config.json"));
            case "requestPackages": return answer(name, file("packages.json"));
            case "requestGameData": return answer(name, file("gamedata.json"));
            case "requestDailyBonus": out.addProperty("url", base() + "/dailybonus.html"); break;
            case "requestSplashscreen": out.addProperty("url", base() + "/splashscreen.html"); break;
            case "updateGameState": {
                String access = text(custom.get("access")), state = text(custom.get("data"));
                myStates.computeIfAbsent(uid, k -> new HashMap<>()).put(access, state);
                if ("public".equals(access)) {
                    publicStates.computeIfAbsent(text(data.get("provider")), k -> new HashMap<>())
                            .put(text(data.get("userId")), state);
                }
                break;
            }
            case "requestMyGameState": {
                JsonArray states = new JsonArray();
                Map<String, String> mine = myStates.getOrDefault(uid, new HashMap<>());
                for (JsonElement access : custom.getAsJsonArray("access")) {
                    if (!mine.containsKey(access.getAsString())) continue;
                    JsonObject state = new JsonObject();
                    state.add("access", access);
                    state.addProperty("data", mine.get(access.getAsString()));
                    states.add(state);
                }
                out.add("gameStates", states);
                break;
            }
            case "requestOtherUsersGameState": {
                String provider = text(custom.get("provider"));
                Map<String, String> known = publicStates.getOrDefault(provider, new HashMap<>());
                JsonObject states = new JsonObject();
                for (JsonElement user : custom.getAsJsonArray("users")) {
                    if (known.containsKey(user.getAsString())) states.addProperty(user.getAsString(), known.get(user.getAsString()));
                }
                out.addProperty("provider", provider);
                out.add("gameStates", states);
                break;
            }
            case "updatePlayerData":
                out.add("wallet", add(uid + " wallet", custom.get("wallet"), "currencies", "currentBalance"));
                out.add("inventory", add(uid + " inventory", custom.get("inventory"), "items", "amount"));
                break;
            default:
                break;
        }
        return answer(name, out);
    }

    // Adds each sent entry's delta to what is held for that id (0 at first); gives back all held entries with delta 0.
    private JsonObject add(String key, JsonElement sent, String list, String count) {
        Map<String, JsonObject> entries = held.computeIfAbsent(key, k -> new LinkedHashMap<>());
        if (sent != null && sent.isJsonPrimitive()) sent = JsonParser.parseString(sent.getAsString());
        if (sent != null && sent.isJsonObject() && sent.getAsJsonObject().has(list)) {
            for (JsonElement element : sent.getAsJsonObject().getAsJsonArray(list)) {
                JsonObject entry = element.getAsJsonObject();
                JsonObject kept = entries.computeIfAbsent(entry.get("id").getAsString(), id -> {
                    JsonObject fresh = new JsonObject();
                    fresh.add("id", entry.get("id"));
                    if (entry.has("name")) fresh.add("name", entry.get("name"));
                    fresh.addProperty(count, 0);
                    fresh.addProperty("delta", 0);
                    return fresh;
                });
                if (entry.has("name")) kept.add("name", entry.get("name"));
                if (entry.has("delta")) kept.addProperty(count, kept.get(count).getAsInt() + entry.get("delta").getAsInt());
            }
        }
        JsonArray all = new JsonArray();
        entries.values().forEach(all::add);
        JsonObject out = new JsonObject();
        out.add(list, all);
        return out;
    }

    private JsonElement file(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath()));
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static String answer(String name, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("name", name);
        answer.add("data", data);
        return answer.toString();
    }
}
