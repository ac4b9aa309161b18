/*
 * UI tests of the Options tab, on a new client opened at that tab; each checks the live config
 * and, where saving matters, the config file.
 */
package com.elsalin.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.elsalin.ElsaLinClient;
import com.elsalin.Game;
import com.elsalin.config.ParticleConfig;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OptionsTabTest {
    private ParticleConfig config;

    @BeforeEach
    void open() throws Exception {
        Game.start(null);
        config = ElsaLinClient.getConfig();
        Game.open();
        // Tab positions are computed from the advanced mode flag, which is off with no config
        // file.
        Game.tab("Options");
    }

    @Test
    void switchesFlipAndSaveTheirSettings() throws Exception {
        Game.click("Announcements: ✔ ON");
        Game.click("Developer-online popup: ✔ ON");
        assertFalse(config.isAnnouncementsEnabled());
        assertFalse(config.isDevOnlinePopupEnabled());
        assertTrue(Game.widget("Announcements: ✖ OFF").visible);
        assertTrue(Game.file("config/elsalin.json").contains("\"devOnlinePopupEnabled\": false"));
    }

    @Test
    void advancedModeShowsAndHidesThePresetsAndServersTabs() throws Exception {
        assertFalse(Game.text().contains("Presets"));
        Game.click("Advanced Mode: ✖ OFF");
        assertTrue(config.isAdvancedMode());
        assertTrue(Game.text().contains("Presets"));
        assertTrue(Game.text().contains("Servers"));
        Game.click("Advanced Mode: ✔ ON");
        assertFalse(Game.text().contains("Servers"));
    }

    /** The colour of the active tab's underline, drawn in the theme's accent. */
    private static int underline() {
        return Main.render().getRGB(80, 26);
    }

    @Test
    void pickingAThemeRecoloursAtOnceAndRainbowAnimates() throws Exception {
        assertEquals(Theme.PURPLE.accent(), underline());
        Game.click("Color theme");
        // Theme dropdown rows are 18 pixels tall from y 165; index 1 lands at 165 + 18 + 9 = 192,
        // the blue entry.
        Game.run("click 300 " + (165 + 18 + 9));
        assertEquals("blue", config.getColorTheme());
        assertEquals(Theme.BLUE.accent(), underline());
        assertTrue(Game.file("config/elsalin.json").contains("\"colorTheme\": \"blue\""));

        Game.click("Color theme");
        // Index 8 is the rainbow theme, whose accent changes over time, so two frames taken 400
        // apart differ.
        Game.run("click 300 " + (165 + 18 * 8 + 9));
        int before = underline();
        Game.run("wait 400");
        assertNotEquals(before, underline());
    }

    @Test
    void setManualFallbackStoresTheCurrentPreset() throws Exception {
        config.setAdvancedMode(true);
        // Set straight on the config, so the screen is reopened to rebuild the button label from
        // the new active preset.
        config.setActivePreset("minimal");
        Game.run("key escape");
        Game.open();
        Game.click("Set manual fallback → Minimal");
        // The button copies the active preset into the manual fallback, and the tab's text line
        // follows.
        assertEquals("minimal", config.getManualPreset());
        assertTrue(Game.text().contains("Manual fallback preset: Minimal"));
    }
}
