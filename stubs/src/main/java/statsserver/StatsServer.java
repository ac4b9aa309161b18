// Stand-in for the mod's stats server (stubs/), JDK only. POST /report with {"clientId", "player", "server"}
// answers {"online", "banned", "banType", "banReason", "announcement", "devOnline"}:
//   online        distinct clients that reported within the last 15 s
//   banned        from the bans file, re-read on every report: one ban a line, "id CLIENT_ID reason..." or
//                 "ip ADDRESS reason..." ('#' starts a comment)
//   announcement  the announcement file's text, re-read on every report (none when missing or empty)
//   devOnline     whether a client whose player has the developer's name reported within the window
// Options (the README has the start command): --port 8765 --bans bans.txt --announcement announcement.txt
// --dev NAME
package statsserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StatsServer {
    private static final long WINDOW_MS = 15_000;
    private static final Gson GSON = new Gson();

    private final Path bans;
    private final Path announcement;
    private final String developer;
    private final Map<String, Long> lastSeen = new ConcurrentHashMap<>();
    private final Map<String, String> players = new ConcurrentHashMap<>();
    private HttpServer server;

    public StatsServer(Path bans, Path announcement, String developer) {
        this.bans = bans;
        this.announcement = announcement;
        this.developer = developer;
    }

    public static void main(String[] args) throws IOException {
        String port = "8765", bans = "bans.txt", announcement = "announcement.txt", dev = "";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = args[i + 1];
                case "--bans" -> bans = args[i + 1];
                case "--announcement" -> announcement = args[i + 1];
                case "--dev" -> dev = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        int bound = new StatsServer(Path.of(bans), Path.of(announcement), dev).start(Integer.parseInt(port));
        System.out.println("stats server on 127.0.0.1:" + bound);
    }

    /** Listens on 127.0.0.1 (port 0 picks a free one); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/report", this::report);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void report(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            JsonObject body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                    JsonObject.class);
            String clientId = body.get("clientId").getAsString();
            String player = body.has("player") ? body.get("player").getAsString() : "";
            long now = System.currentTimeMillis();
            lastSeen.put(clientId, now);
            players.put(clientId, player);
            lastSeen.values().removeIf(seen -> now - seen > WINDOW_MS);
            players.keySet().retainAll(lastSeen.keySet());
            answer.addProperty("online", lastSeen.size());
            answer.addProperty("devOnline", !developer.isEmpty()
                    && players.values().stream().anyMatch(developer::equalsIgnoreCase));
            answer.addProperty("banned", false);
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            for (String line : readLines(bans)) {
                String[] ban = line.trim().split("\\s+", 3);
                if (ban.length < 2 || ban[0].startsWith("#")) continue;
                boolean match = ban[0].equals("ip") ? ban[1].equals(ip) : ban[0].equals("id") && ban[1].equals(clientId);
                if (match) {
                    answer.addProperty("banned", true);
                    answer.addProperty("banType", ban[0]);
                    answer.addProperty("banReason", ban.length > 2 ? ban[2] : "");
                    break;
                }
            }
            String text = String.join("\n", readLines(announcement)).trim();
            if (!text.isEmpty()) answer.addProperty("announcement", text);
        } catch (RuntimeException e) {
            status = 400;
            answer.addProperty("error", String.valueOf(e));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static List<String> readLines(Path file) throws IOException {
        return Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
    }
}
