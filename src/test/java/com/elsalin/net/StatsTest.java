package com.elsalin.net;

import static org.junit.jupiter.api.Assertions.*;

import com.elsalin.ElsaLinClient;
import com.elsalin.Game;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statsserver.StatsServer;

class StatsTest {
    @TempDir
    Path files;
    private StatsServer server;
    private int port;

    /** The stats server replacement on 127.0.0.1 and a client pointed at it. */
    private void start(String developer) throws Exception {
        server = new StatsServer(files.resolve("bans.txt"), files.resolve("announcement.txt"), developer);
        port = server.start(0);
        Game.start("{\"statsServer\": \"http://127.0.0.1:" + port + "\"}");
        ModStatsClient.report();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Another client of the mod reporting in. */
    private void otherClient(String clientId, String player) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/report"))
                .POST(HttpRequest.BodyPublishers.ofString(
                        "{\"clientId\": \"" + clientId + "\", \"player\": \"" + player + "\", \"server\": \"menu\"}"))
                .build();
        HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    private void reportAndTick() throws Exception {
        ModStatsClient.report();
        Main.tick();
    }

    @Test
    void headerShowsPlayersOnlineOrConnecting() throws Exception {
        start("");
        otherClient("other", "Alex");
        reportAndTick();
        Game.open();
        assertTrue(Game.text().contains("2 online"));
        server.stop();
        reportAndTick();
        assertTrue(Game.text().contains("… connecting"));
    }

    @Test
    void banShowsTheCardSwallowsClicksAndLiftsWithinFiveSeconds() throws Exception {
        start("");
        Path bans = files.resolve("bans.txt");
        Files.writeString(bans, "id " + ElsaLinClient.getConfig().getClientId()
                + " Repeatedly flooding the stats server with fake reports from many accounts\n");
        reportAndTick();
        Game.open();
        String card = Game.text();
        assertTrue(card.contains("You have been banned from this mod"), card);
        assertTrue(card.contains("Repeatedly flooding the stats server with fake"), card);
        assertTrue(card.contains("reports from many accounts"), card);
        Game.click("All Off");
        assertTrue(ElsaLinClient.getConfig().isParticleEnabled("minecraft:flame"));

        Files.writeString(bans, "ip 127.0.0.1 Shared address\n");
        reportAndTick();
        assertTrue(Game.text().contains("You have been IP banned from this mod"));
        Game.run("key escape");
        assertNull(Game.mc.screen);

        Files.writeString(bans, "");
        Game.open();
        for (int i = 0; i < 140 && ModStatsClient.isBanned(); i++) Game.run("wait 50");
        assertTrue(Game.text().contains("ElsaLin Particles"));
    }

    private long chatLines(String text) {
        return Game.mc.gui.getChat().messages().stream().filter(m -> m.contains(text)).count();
    }

    @Test
    void announcementReachesChatOnceAndOnlyWhileOn() throws Exception {
        start("");
        Files.writeString(files.resolve("announcement.txt"), "Maintenance tonight");
        reportAndTick();
        reportAndTick();
        assertEquals(1, chatLines("Maintenance tonight"));
        ElsaLinClient.getConfig().setAnnouncementsEnabled(false);
        Files.writeString(files.resolve("announcement.txt"), "New version out");
        reportAndTick();
        assertEquals(0, chatLines("New version out"));
    }

    @Test
    void developerComingOnlinePopsUpOnce() throws Exception {
        start("Elsa");
        otherClient("dev", "Elsa");
        reportAndTick();
        reportAndTick();
        assertEquals(1, Game.mc.getToastManager().toasts().size());
    }

    @Test
    void noDeveloperPopupWhileTheSwitchIsOff() throws Exception {
        start("Elsa");
        ElsaLinClient.getConfig().setDevOnlinePopupEnabled(false);
        otherClient("dev", "Elsa");
        reportAndTick();
        assertEquals(0, Game.mc.getToastManager().toasts().size());
    }
}
