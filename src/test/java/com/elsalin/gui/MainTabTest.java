/*
 * UI tests of the config screen's Main tab, each run against a new client with no config file and
 * the screen already open. Helpers read the particle list widget straight from the screen's
 * children, while every action goes through Game as clicks, typing and keys, so a test sees what a
 * player would. It then checks the live ParticleConfig, the preset files or the saved config JSON.
 * Several tests close and reopen the screen to prove that state outlives it.
 */
package com.elsalin.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.elsalin.ElsaLinClient;
import com.elsalin.Game;
import com.elsalin.config.ParticleConfig;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.Main;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MainTabTest {
    private ParticleConfig config;

    @BeforeEach
    void open() throws Exception {
        // Null writes no config file, so the client starts from its defaults, with every particle
        // on.
        Game.start(null);
        Game.open();
        config = ElsaLinClient.getConfig();
    }

    private static ParticleListWidget list() {
        return (ParticleListWidget) Game.mc.screen.children().stream()
                .filter(c -> c instanceof ParticleListWidget).findFirst().orElseThrow();
    }

    private static List<String> rows() {
        // Ids of the rows the list holds now, in display order, so search and filter results
        // compare as plain lists.
        return list().children().stream().map(e -> e.particleId).toList();
    }

    private static void search(String text) throws Exception {
        Game.click("Search");
        Game.run("type " + text);
    }

    /** Picks the i-th preset of the Main tab's dropdown. */
    private static void pickPreset(int index) throws Exception {
        Game.click("▼");
        // Dropdown rows are 18 pixels tall from y 59, and the click hits a row's middle: index 1
        // gives 59 + 18 + 9 = 86. Built-ins come first in getPresetNames order, so 0, 1 and 2 are
        // default, none and minimal, and 3 is the first saved preset.
        Game.run("click 700 " + (59 + 18 * index + 9));
    }

    private static List<String> registered() {
        List<String> ids = new ArrayList<>();
        for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE) {
            ids.add(BuiltInRegistries.PARTICLE_TYPE.getKey(type).toString());
        }
        return ids;
    }

    @Test
    void listShowsEveryParticleSortedAndScrolls() throws Exception {
        assertEquals(registered().stream().sorted().toList(), rows());
        Game.run("scroll 300 300 -10");
        assertTrue(list().scrollAmount() > 0);
    }

    @Test
    void searchNarrowsByIdOrNameAndClearingShowsAll() throws Exception {
        // Matches on the display name, which has a space where the id has an underscore.
        search("Cosy Smoke");
        assertEquals(List.of("minecraft:campfire_cosy_smoke"), rows());
        // One backspace per typed character empties the field, which must bring back every row.
        for (int i = 0; i < "Cosy Smoke".length(); i++) Game.run("key backspace");
        assertEquals(registered().size(), rows().size());
    }

    @Test
    void filterButtonsShowRowsByStateAndGreyTheActiveOne() throws Exception {
        // Set directly on the config; with everything else on by default, the Off filter then
        // leaves this single row.
        config.setParticleEnabled("minecraft:ash", false);
        Game.click("Off");
        assertEquals(List.of("minecraft:ash"), rows());
        assertFalse(Game.widget("Off").active);
        Game.click("On");
        assertFalse(rows().contains("minecraft:ash"));
        assertTrue(Game.widget("Off").active);
        Game.click("All");
        assertTrue(rows().contains("minecraft:ash"));
    }

    @Test
    void toggleSwitchesSavesAndUndoes() throws Exception {
        search("angry");
        // The toggle clicked is the first visible ON widget, which the search makes the angry
        // villager row.
        Game.click("ON");
        assertFalse(config.isParticleEnabled("minecraft:angry_villager"));
        assertTrue(Game.file("config/elsalin.json").contains("\"minecraft:angry_villager\": false"));
        assertTrue(Game.widget("OFF").active);
        Game.click("Undo");
        assertTrue(config.isParticleEnabled("minecraft:angry_villager"));
    }

    @Test
    void previewDrawsTheParticleAndItsName() throws Exception {
        search("soul_fire");
        Game.click("Preview");
        Game.run("wait 200");
        BufferedImage frame = Main.render();
        // Orange dots inside the preview frame, the name in the accent colour under it.
        assertTrue(count(frame, 665, 109, 837, 375, 0xFF6600) > 0);
        assertTrue(count(frame, 665, 377, 837, 392, 0xBB86FC) > 0);
    }

    /**
     * Counts pixels of one colour in the half-open rectangle x1 to x2, y1 to y2; the alpha byte is
     * masked off so only red, green and blue are compared.
     */
    private static int count(BufferedImage img, int x1, int y1, int x2, int y2, int rgb) {
        int n = 0;
        for (int x = x1; x < x2; x++) {
            for (int y = y1; y < y2; y++) {
                if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
            }
        }
        return n;
    }

    @Test
    void presetDropdownAppliesEachKindAndSavesTheChoice() throws Exception {
        pickPreset(1);
        assertFalse(config.isParticleEnabled("minecraft:flame"));
        assertEquals("none", config.getActivePreset());
        // Minimal turns off only its own list, so ash goes off while flame comes back on.
        pickPreset(2);
        assertFalse(config.isParticleEnabled("minecraft:ash"));
        assertTrue(config.isParticleEnabled("minecraft:flame"));
        pickPreset(0);
        assertTrue(config.isParticleEnabled("minecraft:ash"));
        assertTrue(Game.file("config/elsalin.json").contains("\"activePreset\": \"default\""));

        // Saved through the manager behind the screen's back, so the screen is closed and reopened
        // to list it, at index 3.
        ElsaLinClient.getPresetManager().savePreset("mine", java.util.Map.of("minecraft:heart", false));
        Game.run("key escape");
        Game.open();
        pickPreset(3);
        assertFalse(config.isParticleEnabled("minecraft:heart"));
        assertEquals("mine", config.getManualPreset());
    }

    @Test
    void saveWritesLiveStatesIntoACustomPresetOnly() throws Exception {
        // With default active, Save must write nothing, since built-ins have no file.
        Game.click("Save");
        assertFalse(Files.exists(Game.dir.resolve("config/elsalin/presets/default.json")));
        newPreset("mine");
        config.setParticleEnabled("minecraft:heart", false);
        Game.click("Save");
        assertEquals(false, ElsaLinClient.getPresetManager().loadPreset("mine").get("minecraft:heart"));
    }

    private static void newPreset(String name) throws Exception {
        Game.click("New");
        Game.click("Preset name");
        Game.run("type " + name);
        Game.click("✔");
    }

    @Test
    void newCreatesAPresetFromLiveStatesAndCancelsOnCrossEmptyOrTakenName() throws Exception {
        config.setParticleEnabled("minecraft:note", false);
        newPreset("quiet");
        assertEquals("quiet", config.getActivePreset());
        assertEquals(false, ElsaLinClient.getPresetManager().loadPreset("quiet").get("minecraft:note"));
        assertTrue(Game.widget("▼ quiet").visible);

        // An empty name and a name already used are both refused, and the cross closes the field
        // without creating anything; the names list shows quiet is the only preset made.
        newPreset("");
        newPreset("quiet");
        Game.click("New");
        Game.click("Preset name");
        Game.run("type other");
        Game.click("✖");
        assertEquals(List.of("default", "none", "minimal", "quiet"),
                ElsaLinClient.getPresetManager().getPresetNames());
        assertThrows(AssertionError.class, () -> Game.widget("Preset name"));
    }

    @Test
    void deleteRemovesTheCustomPresetAndAppliesTheFirst() throws Exception {
        newPreset("gone");
        config.disableAll(List.of("minecraft:flame"));
        Game.click("Delete");
        assertEquals(List.of("default", "none", "minimal"), ElsaLinClient.getPresetManager().getPresetNames());
        assertEquals("default", config.getActivePreset());
        assertTrue(config.isParticleEnabled("minecraft:flame"));
        // Default is active now; deleting it is refused and the three built-ins stay.
        Game.click("Delete");
        assertEquals(3, ElsaLinClient.getPresetManager().getPresetNames().size());
    }

    @Test
    void allOnAndAllOffSwitchEveryParticle() throws Exception {
        Game.click("All Off");
        assertTrue(rows().stream().noneMatch(config::isParticleEnabled));
        assertTrue(Game.widget("OFF").active);
        Game.click("All On");
        assertTrue(rows().stream().allMatch(config::isParticleEnabled));
    }

    @Test
    void undoStepsBackTenChangesAcrossReopeningAndGreysWhenEmpty() throws Exception {
        // Starting from none, the ten clicks alternate All On and All Off, ending on All Off.
        pickPreset(1);
        for (int i = 0; i < 10; i++) Game.click(i % 2 == 0 ? "All On" : "All Off");
        Game.run("key escape");
        Game.open();
        for (int i = 0; i < 10; i++) {
            assertTrue(Game.widget("Undo").active);
            Game.click("Undo");
        }
        // After ten undos the history is empty and the button is greyed.
        assertFalse(Game.widget("Undo").active);
        // The ten kept steps are the clicks; the preset apply before them is gone.
        assertFalse(config.isParticleEnabled("minecraft:flame"));
        assertEquals("none", config.getActivePreset());
    }

    @Test
    void sodiumStatusRowShowsOnlyWithSodiumLoaded() throws Exception {
        assertThrows(AssertionError.class, () -> Game.widget("Sodium"));
        // Registering the mod id with the loader and reopening the screen makes the status row
        // appear, drawn disabled as status only.
        FabricLoader.getInstance().addMod("sodium");
        Game.run("key escape");
        Game.open();
        assertFalse(Game.widget("Sodium").active);
    }
}
