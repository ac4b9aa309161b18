/*
 * Exercises ParticleConfig and PresetManager directly on a temporary folder, without a running
 * client. It checks that a broken file gives defaults whose states and generated clientId survive
 * a save and reload. It also checks that the three built-in presets give fixed states and refuse
 * save, delete and rename, and that renaming refuses taken or missing names while moving the
 * stored states.
 */
package com.elsalin.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigRulesTest {
    @TempDir
    Path dir;

    @Test
    void unreadableFileGivesDefaultsAndMissingIdsCountAsEnabled() throws Exception {
        Path file = dir.resolve("elsalin.json");
        // Invalid JSON makes Gson throw, so load logs the error and returns defaults.
        Files.writeString(file, "{ not json");
        ParticleConfig config = ParticleConfig.load(file);
        assertEquals("default", config.getActivePreset());
        assertEquals("purple", config.getColorTheme());
        assertTrue(config.isParticleEnabled("minecraft:flame"));
        config.setParticleEnabled("minecraft:flame", false);
        config.save();
        ParticleConfig again = ParticleConfig.load(file);
        assertFalse(again.isParticleEnabled("minecraft:flame"));
        // The random id generated for the broken file was saved, so the reload reads the same id.
        assertEquals(config.getClientId(), again.getClientId());
    }

    @Test
    void builtInsAreFixedAndNeverWrittenRenamedOrDeleted() {
        PresetManager presets = new PresetManager(dir);
        assertEquals(Map.of(), presets.loadPreset("default"));
        assertNull(presets.loadPreset("none"));
        assertEquals(false, presets.loadPreset("minimal").get("minecraft:ash"));
        assertNull(presets.loadPreset("unknown"));
        for (String builtin : List.of("default", "none", "minimal")) {
            assertFalse(presets.savePreset(builtin, Map.of()));
            assertFalse(presets.deletePreset(builtin));
        }
        presets.savePreset("mine", Map.of());
        assertFalse(presets.renamePreset("mine", "none"));
        assertFalse(presets.renamePreset("minimal", "other"));
        // Built-ins come first in their fixed order, followed by saved names in sorted order.
        assertEquals(List.of("default", "none", "minimal", "mine"), presets.getPresetNames());
    }

    @Test
    void renameRefusesATakenOrMissingName() {
        PresetManager presets = new PresetManager(dir);
        presets.savePreset("a", Map.of("minecraft:heart", false));
        presets.savePreset("b", Map.of());
        // Renaming onto an existing name fails and leaves b untouched.
        assertFalse(presets.renamePreset("a", "b"));
        assertFalse(presets.renamePreset("missing", "c"));
        assertTrue(presets.renamePreset("a", "c"));
        assertEquals(List.of("default", "none", "minimal", "b", "c"), presets.getPresetNames());
        // The moved file still holds the states saved under a.
        assertEquals(false, presets.loadPreset("c").get("minecraft:heart"));
    }
}
