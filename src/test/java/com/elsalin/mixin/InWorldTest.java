/*
 * End-to-end tests in a separate client process started with the mixins applied; each feeds
 * commands on standard input and reads the printed output or a screenshot. Two runs also check the
 * printed mixin line, so a pass cannot come from a client running without them.
 */
package com.elsalin.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.elsalin.Game;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import statsserver.StatsServer;

/** The mixins at work in the client that the start command runs. */
class InWorldTest {
    @TempDir
    Path files;

    private static List<String> particles(String out) {
        // Keeps only the lines reporting whether a requested particle was made.
        return out.lines().filter(line -> line.startsWith("particle ")).toList();
    }

    @Test
    void switchedOffParticleIsNotMadeUntilSwitchedOnInTheScreen() throws Exception {
        // 706 438 is the Main tab's "All On" button.
        String out = Game.play("{\"particleStates\": {\"minecraft:flame\": false}}",
                "particle minecraft:flame", "particle minecraft:heart",
                "key o", "click 706 438", "key escape", "particle minecraft:flame");
        assertTrue(out.contains("mixins of elsalin applied"), out);
        // The disabled flame is not made, the heart is, and after All On the same flame request
        // succeeds.
        assertEquals(List.of("particle minecraft:flame: not made", "particle minecraft:heart: made",
                "particle minecraft:flame: made"), particles(out));
    }

    @Test
    void whileBannedNothingIsFiltered() throws Exception {
        // A stats server reading the given bans file; the ban line names the client id put in the
        // config below.
        StatsServer server = new StatsServer(files.resolve("bans.txt"), files.resolve("announcement.txt"), "");
        Files.writeString(files.resolve("bans.txt"), "id banned-client cheating\n");
        try {
            // The port returned by start goes into the config, and the wait gives the client time
            // to learn of the ban before the particle is requested.
            String out = Game.play("{\"particleStates\": {\"minecraft:flame\": false}, \"clientId\": \"banned-client\", "
                    + "\"statsServer\": \"http://127.0.0.1:" + server.start(0) + "\"}", "wait 1500", "particle minecraft:flame");
            assertTrue(out.contains("mixins of elsalin applied"), out);
            // While banned, the disabled flame is still made.
            assertEquals(List.of("particle minecraft:flame: made"), particles(out), out);
        } finally {
            // Stopped even when an assertion fails.
            server.stop();
        }
    }

    @Test
    void previewDrawsTheParticlesOwnSprite() throws Exception {
        Path shot = files.resolve("shot.png");
        // 608 73 is the first row's Preview button.
        Game.play("{}", "key o", "click 608 73", "wait 300", "shot " + shot);
        BufferedImage frame = ImageIO.read(shot.toFile());
        int sprites = 0;
        for (int x = 665; x < 837; x++) {
            for (int y = 109; y < 375; y++) {
                // Counts pixels of the sprite colour inside the preview frame; any at all means
                // the sprite was drawn.
                if ((frame.getRGB(x, y) & 0xFFFFFF) == 0xE0E0E0) sprites++;
            }
        }
        assertTrue(sprites > 0);
    }
}
