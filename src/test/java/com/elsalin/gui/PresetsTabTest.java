/*
 * UI tests of the Presets tab with advanced mode on, where a saved preset named old exists before
 * the screen opens, so it shows as the fourth row. Tests drive the list, the detail panel, the
 * name field and the row chips by clicks, then check the preset files through the PresetManager
 * and the live config.
 */
package com.elsalin.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.elsalin.ElsaLinClient;
import com.elsalin.Game;
import com.elsalin.config.ParticleConfig;
import com.elsalin.config.PresetManager;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PresetsTabTest {
    private ParticleConfig config;
    private PresetManager presets;

    @BeforeEach
    void open() throws Exception {
        Game.start("{\"advancedMode\": true}");
        config = ElsaLinClient.getConfig();
        presets = ElsaLinClient.getPresetManager();
        presets.savePreset("old", Map.of("minecraft:heart", false));
        Game.open();
        Game.tab("Presets");
    }

    private static void typeName(String name) throws Exception {
        Game.click("Preset name");
        Game.run("type " + name);
    }

    /** Clicks the i-th row of the preset list, at x. */
    private static void row(int index, int x) throws Exception {
        // List rows are 24 pixels tall from y 86, clicked at their middle: row 3 gives 86 + 72 +
        // 11 = 169. An x of 200 opens a row, while 760 hits its chip.
        Game.run("wait 300", "click " + x + " " + (86 + 24 * index + 11), "wait 300");
    }

    @Test
    void createAndSaveCurrentFromTheNameField() throws Exception {
        config.setParticleEnabled("minecraft:note", false);
        typeName("fresh");
        Game.click("Create");
        assertEquals(false, presets.loadPreset("fresh").get("minecraft:note"));
        // Creating under a built-in name is refused, so no minimal file may appear.
        typeName("minimal");
        Game.click("Create");
        Game.click("Save Current");
        // Saved presets follow the built-ins in sorted order.
        assertEquals(List.of("default", "none", "minimal", "fresh", "old"), presets.getPresetNames());
        assertFalse(Files.exists(Game.dir.resolve("config/elsalin/presets/minimal.json")));

        // Making old active and reopening points Save Current at it, which writes the live states
        // over its file.
        config.setActivePreset("old");
        Game.run("key escape");
        Game.open();
        Game.click("Save Current");
        assertEquals(false, presets.loadPreset("old").get("minecraft:note"));
    }

    @Test
    void rowOpensDetailWithCountsAndScrollableStates() throws Exception {
        row(2, 200);
        String text = Game.text();
        assertTrue(text.contains("Minimal"));
        // Minimal switches off 14 ids, so the other listed particles count as on.
        assertTrue(text.contains("101 on  /  14 off"), text);
        assertTrue(text.contains("Angry Villager"));
        // Scrolling the state list down moves its top entries out of view.
        Game.run("scroll 600 300 -10");
        assertFalse(Game.text().contains("Angry Villager"));
    }

    @Test
    void renameMovesTheActivePresetFallbackAndBindings() throws Exception {
        config.setActivePreset("old");
        config.setManualPreset("old");
        // One binding points at the renamed preset and one at a built-in, so only the first is
        // expected to change.
        config.getServerPresets().put("play.example.net", "old");
        config.getServerPresets().put("other.example.net", "none");
        row(3, 200);
        Game.click("Rename");
        Game.click("Rename");
        // Three backspaces clear the current name from the field.
        for (int i = 0; i < 3; i++) Game.run("key backspace");
        Game.run("type new");
        Game.click("✔ Save");
        assertEquals(List.of("default", "none", "minimal", "new"), presets.getPresetNames());
        assertEquals("new", config.getActivePreset());
        assertEquals("new", config.getManualPreset());
        assertEquals(Map.of("play.example.net", "new", "other.example.net", "none"), config.getServerPresets());
        assertTrue(Game.file("config/elsalin.json").contains("\"manualPreset\": \"new\""));

        presets.savePreset("taken", Map.of());
        Game.click("Rename");
        Game.click("Rename");
        for (int i = 0; i < 3; i++) Game.run("key backspace");
        Game.run("type taken");
        Game.click("✔ Save");
        // Renaming onto an existing name fails, leaving taken empty and new in place.
        assertEquals(Map.of(), presets.loadPreset("taken"));
        assertNotNull(presets.loadPreset("new"));
    }

    @Test
    void applyAndDeleteFromThePanelAndTheRowChip() throws Exception {
        presets.savePreset("spare", Map.of());
        row(3, 200);
        Game.click("Apply");
        assertEquals("old", config.getActivePreset());
        assertFalse(config.isParticleEnabled("minecraft:heart"));
        // Row 4 is spare, applied so that old sits above the active preset.
        row(4, 200);
        Game.click("Apply");
        Game.click("← Back");

        // The chip deletes a row above the active one; Save Current still targets the active preset.
        row(3, 760);
        assertEquals(List.of("default", "none", "minimal", "spare"), presets.getPresetNames());
        config.setParticleEnabled("minecraft:note", false);
        Game.click("Save Current");
        assertEquals(false, presets.loadPreset("spare").get("minecraft:note"));
        row(3, 200);
        Game.click("Delete");
        assertEquals(List.of("default", "none", "minimal"), presets.getPresetNames());
        // With spare deleted, row 0 is default, whose Delete and Rename buttons are greyed.
        row(0, 200);
        assertFalse(Game.widget("Delete").active);
        assertFalse(Game.widget("Rename").active);
    }
}
