/*
 * Starts a client with a config that sets only the theme, then checks the loaded value, the preset
 * manager and that the startup save wrote the file. It then opens the screen with the mod's key.
 * It expects a setting changed while the screen is open to reach the file when the screen closes,
 * first by Escape and then by Done.
 */
package com.elsalin;

import static org.junit.jupiter.api.Assertions.*;

import com.elsalin.gui.ElsaLinScreen;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void loaderStartsTheEntryPointAndTheKeyOpensTheScreen() throws Exception {
        Game.start("{\"colorTheme\": \"blue\"}");
        assertEquals("blue", ElsaLinClient.getConfig().getColorTheme());
        assertNotNull(ElsaLinClient.getPresetManager());
        assertTrue(Files.exists(Game.dir.resolve("config/elsalin.json")));

        ElsaLinScreen screen = Game.open();
        assertNotNull(screen);
        assertEquals("ElsaLin Particles", screen.getTitle().getString());
        ElsaLinClient.getConfig().setAdvancedMode(true);
        Game.run("key escape");
        assertNull(Game.mc.screen);
        assertTrue(Game.file("config/elsalin.json").contains("\"advancedMode\": true"));

        Game.open();
        ElsaLinClient.getConfig().setAdvancedMode(false);
        Game.click("Done");
        assertNull(Game.mc.screen);
        assertTrue(Game.file("config/elsalin.json").contains("\"advancedMode\": false"));
    }
}
