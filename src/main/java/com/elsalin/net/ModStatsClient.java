/*
 * Runs a background report loop. start creates one daemon thread that calls report immediately and
 * then again 5 seconds after each run finishes. report posts the client id, player name and server
 * identifier as JSON to the configured stats server and passes a 200 answer to handle. handle
 * stores the count and ban state in volatile fields that other threads read, and queues a chat
 * line or toast on the client thread only when the announcement or the developer's status changes.
 * Any failure resets the online count to -1 and keeps every other value.
 */
package com.elsalin.net;

import com.elsalin.ElsaLinClient;
import com.elsalin.config.ParticleConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

/**
 * Reports to the stats server every 5 s, off the render thread, and keeps its last answer: how many players
 * of the mod are online, whether this client or its IP is banned, the announcement and whether the
 * developer is online.
 */
public final class ModStatsClient {

    private static final Gson GSON = new Gson();
    /**
     * A single shared client. Its 3-second connect timeout, together with each request's 5-second
     * timeout, limits how long one report can hold the only reporting thread.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();

    /**
     * volatile because the report thread writes these fields and the client thread reads them.
     */
    private static volatile int onlineCount = -1;
    private static volatile boolean banned = false;
    private static volatile String banType;
    private static volatile String banReason;
    /**
     * These two are only read and written inside handle, which runs within the synchronized report
     * on one thread, so they are not volatile.
     */
    private static String lastAnnouncement;
    private static boolean devOnline = false;
    private static ScheduledExecutorService scheduler;

    private ModStatsClient() {}

    /** The stats server's answer to a report. */
    private static final class Answer {
        /**
         * Gson fills these fields by name, and a missing key leaves 0, false or null.
         */
        int online;
        boolean banned;
        String banType;
        String banReason;
        String announcement;
        boolean devOnline;
    }

    public static synchronized void start() {
        // Synchronized and guarded, so repeated calls keep the one existing scheduler.
        if (scheduler != null) return;
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "ElsaLin stats");
            // A daemon thread does not keep the JVM running once the game exits.
            thread.setDaemon(true);
            return thread;
        });
        // With a fixed delay, the next report starts 5 s after the previous one ends, so slow
        // requests never overlap.
        scheduler.scheduleWithFixedDelay(ModStatsClient::report, 0, 5, TimeUnit.SECONDS);
    }

    /**
     * Synchronized, so a direct call cannot run at the same time as the scheduled one.
     */
    static synchronized void report() {
        ParticleConfig config = ElsaLinClient.getConfig();
        JsonObject body = new JsonObject();
        body.addProperty("clientId", config.getClientId());
        body.addProperty("player", Minecraft.getInstance().getUser().getName());
        // This can be null when connected without ServerData, and addProperty then writes a JSON
        // null.
        body.addProperty("server", getCurrentServerIdentifier());
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(config.getStatsServer() + "/report"))
                    .timeout(Duration.ofSeconds(5))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
            HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
            // Any status other than 200 goes to the same catch block as a network error.
            if (response.statusCode() != 200) throw new IllegalStateException("HTTP " + response.statusCode());
            handle(GSON.fromJson(response.body(), Answer.class));
        } catch (Exception e) {
            // Only the count is reset; the ban fields and the remembered announcement keep their
            // last values.
            onlineCount = -1;
        }
    }

    private static void handle(Answer answer) {
        onlineCount = answer.online;
        banType = answer.banType;
        banReason = answer.banReason;
        // banned is written after the type and reason, so a thread that reads the new flag also
        // sees the matching details.
        banned = answer.banned;
        ParticleConfig config = ElsaLinClient.getConfig();
        Minecraft mc = Minecraft.getInstance();
        String announcement = answer.announcement;
        // Each distinct text is shown once: the same announcement on every report posts one chat
        // line. A null or empty answer is remembered too, so an earlier text that comes back later
        // is posted again.
        if (announcement != null && !announcement.isEmpty() && !announcement.equals(lastAnnouncement)
                && config.isAnnouncementsEnabled()) {
            // mc.execute runs the chat call on the client thread.
            mc.execute(() -> mc.gui.getChat().addMessage(Component.literal("§d[ElsaLin] §f" + announcement)));
        }
        lastAnnouncement = announcement;
        // Only a change from offline to online raises a toast; staying online does not repeat it.
        if (answer.devOnline && !devOnline && config.isDevOnlinePopupEnabled()) {
            mc.execute(() -> SystemToast.add(mc.getToastManager(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                    Component.literal("ElsaLin"), Component.literal("The mod's developer is online")));
        }
        devOnline = answer.devOnline;
    }

    /** -1 until the first answer and while the server can't be reached. */
    public static int getOnlineCount() {
        return onlineCount;
    }

    public static boolean isBanned() {
        return banned;
    }

    /** "ip" for an IP ban. */
    public static String getBanType() {
        return banType;
    }

    public static String getBanReason() {
        return banReason;
    }

    /** "menu" out of a world, "singleplayer" in one, else the server's address as the client knows it. */
    public static String getCurrentServerIdentifier() {
        Minecraft mc = Minecraft.getInstance();
        // The null checks let this run before the client or any connection exists, as in the very
        // first report.
        if (mc == null || mc.getConnection() == null) return "menu";
        if (mc.hasSingleplayerServer()) return "singleplayer";
        ServerData server = mc.getCurrentServer();
        // Null when connected with no ServerData set; onJoin then applies no binding.
        return server == null ? null : server.ip;
    }
}
