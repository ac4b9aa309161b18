package com.elsalin;

import com.elsalin.gui.ElsaLinScreen;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.main.Main;

/** Drives the stand-in client the way a player does: the launcher's own commands. */
public final class Game {
    public static Minecraft mc;
    public static Path dir;

    private Game() {}

    /** A new client in a new game folder, with the given config file content (null for none). */
    public static void start(String configJson) throws Exception {
        dir = gameDir(configJson);
        mc = Main.start(dir, "Player");
    }

    private static Path gameDir(String configJson) throws Exception {
        Path game = Files.createTempDirectory(Files.createDirectories(Path.of("target/games")), "game");
        if (configJson != null) {
            Files.createDirectories(game.resolve("config"));
            Files.writeString(game.resolve("config/elsalin.json"), configJson);
        }
        return game;
    }

    public static void run(String... commands) throws Exception {
        for (String command : commands) Main.run(command);
    }

    /** Opens the config screen with the mod's key. */
    public static ElsaLinScreen open() throws Exception {
        run("key o");
        return (ElsaLinScreen) mc.screen;
    }

    /** The visible widget whose label starts with the text, rows of the particle list included. */
    public static AbstractWidget widget(String label) {
        Main.render();
        for (GuiEventListener child : widgets()) {
            if (child instanceof AbstractWidget w && w.visible
                    && Font.strip(w.getMessage().getString()).startsWith(label)) return w;
        }
        throw new AssertionError("no widget " + label);
    }

    private static List<GuiEventListener> widgets() {
        List<GuiEventListener> all = new ArrayList<>(mc.screen.children());
        for (GuiEventListener child : mc.screen.children()) {
            if (child instanceof ContainerObjectSelectionList<?> list) {
                for (ContainerObjectSelectionList.Entry<?> entry : list.children()) all.addAll(entry.children());
            }
        }
        return all;
    }

    public static void click(String label) throws Exception {
        AbstractWidget w = widget(label);
        run("click " + (w.getX() + w.getWidth() / 2) + " " + (w.getY() + w.getHeight() / 2));
    }

    /** Every text line of a freshly drawn frame. */
    public static String text() {
        Main.render();
        return String.join("\n", Main.texts());
    }

    /** Clicks a tab of the tab bar, laid out as the screen does: label width + 18, 2 apart from x 8. */
    public static void tab(String label) throws Exception {
        List<String> tabs = ElsaLinClient.getConfig().isAdvancedMode()
                ? List.of("Main", "Presets", "Servers", "Options") : List.of("Main", "Options");
        int x = 8;
        for (String tab : tabs) {
            int w = tab.length() * Font.CHAR_WIDTH + 18;
            if (tab.equals(label)) run("click " + (x + w / 2) + " 16");
            x += w + 2;
        }
    }

    /**
     * Runs the README's start command in a child process, with the mixins applied, in a new game folder with the
     * given config, on the given input; returns what it printed.
     */
    public static String play(String configJson, String... commands) throws Exception {
        Path game = gameDir(configJson);
        Process client = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", game.toString())
                .redirectErrorStream(true).start();
        try (OutputStream in = client.getOutputStream()) {
            in.write((String.join("\n", commands) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        client.waitFor();
        return out;
    }

    public static String file(String path) throws Exception {
        return Files.readString(dir.resolve(path));
    }
}
