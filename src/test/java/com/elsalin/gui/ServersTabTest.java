/*
 * UI tests of the Servers tab with advanced mode on. The game commands singleplayer, join and
 * leave move the client between places, so the tab's status line, its buttons and the presets
 * applied on joining and leaving can be checked against the stored server bindings.
 */
package com.elsalin.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.elsalin.ElsaLinClient;
import com.elsalin.Game;
import com.elsalin.config.ParticleConfig;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServersTabTest {
    private ParticleConfig config;

    @BeforeEach
    void open() throws Exception {
        Game.start("{\"advancedMode\": true}");
        config = ElsaLinClient.getConfig();
        Game.open();
        Game.tab("Servers");
    }

    @Test
    void statusLineTellsWhereThePlayerIs() throws Exception {
        assertTrue(Game.text().contains("Not connected to a server"));
        Game.run("singleplayer");
        assertTrue(Game.text().contains("Currently in singleplayer"));
        Game.run("join play.example.net");
        assertTrue(Game.text().contains("Current server: play.example.net"));
        // No binding exists for this server, so the status carries no binding note.
        assertFalse(Game.text().contains("binding active"));
    }

    @Test
    void bindCurrentBindsOnlyARemoteServerToTheCurrentPreset() throws Exception {
        Game.run("singleplayer", "key escape");
        Game.open();
        // Singleplayer has no server address to bind, so the button is disabled.
        assertFalse(Game.widget("Bind current").active);
        config.setActivePreset("minimal");
        // The screen is reopened after joining so the tab is rebuilt for the new server.
        Game.run("join play.example.net", "key escape");
        Game.open();
        Game.click("Bind current");
        assertEquals(Map.of("play.example.net", "minimal"), config.getServerPresets());
        assertTrue(Game.file("config/elsalin.json").contains("\"play.example.net\": \"minimal\""));
    }

    @Test
    void addBindsTheTypedAddressToThePickedPresetAndIgnoresAnEmptyOne() throws Exception {
        Game.click("Add");
        assertTrue(config.getServerPresets().isEmpty());
        Game.click("server IP");
        Game.run("type mc.example.org");
        Game.click("▼");
        // Picker rows are 18 pixels tall from y 103; index 1, at 130, is none.
        Game.run("click 571 " + (103 + 18 + 9));
        Game.click("Add");
        assertEquals(Map.of("mc.example.org", "none"), config.getServerPresets());
        assertTrue(Game.text().contains("mc.example.org"));
    }

    @Test
    void removeDeletesABinding() throws Exception {
        config.getServerPresets().put("mc.example.org", "none");
        // Clicks the remove control of the first binding row.
        Game.run("click 660 125");
        assertTrue(config.getServerPresets().isEmpty());
        assertTrue(Game.text().contains("No server bindings yet"));
    }

    @Test
    void joiningABoundServerAppliesItsPresetAndLeavingTheFallback() throws Exception {
        config.getServerPresets().put("play.example.net", "none");
        Game.run("join other.example.net");
        // An unbound server leaves the default preset in force.
        assertEquals("default", config.getActivePreset());
        Game.run("join play.example.net");
        assertEquals("none", config.getActivePreset());
        assertFalse(config.isParticleEnabled("minecraft:flame"));
        assertTrue(Game.text().contains("(binding active)"));
        // A binding leaves the manual fallback untouched, and leaving restores it.
        assertEquals("default", config.getManualPreset());
        Game.tab("Main");
        assertTrue(Game.widget("▼ None").visible);
        assertTrue(Game.widget("OFF").visible);

        // Leaving re-applies the fallback, re-enabling flame, refreshing the open screen and
        // saving the choice.
        Game.run("leave");
        assertEquals("default", config.getActivePreset());
        assertTrue(config.isParticleEnabled("minecraft:flame"));
        assertTrue(Game.widget("▼ Default").visible);
        assertTrue(Game.file("config/elsalin.json").contains("\"activePreset\": \"default\""));
    }
}
