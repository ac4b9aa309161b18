// Stand-in for the game's launcher and client loop, with Fabric Loader's part (stubs/). It finds every
// fabric.mod.json on the class path, has mixinhost.MixinHost apply the mods' mixin configs and run the launcher
// again in its class loader, loads each mod's language file, creates and starts each "client" entry point, then
// runs the client at 20 ticks a second while it reads commands from standard input, one a line, until the input
// ends:
//   key NAME          a key (a letter, or escape, enter, backspace, tab)
//   click X Y         a left click at GUI coordinates (854x480)
//   type TEXT         typed characters
//   scroll X Y AMOUNT the mouse wheel
//   wait MS           lets the client run
//   join ADDRESS | singleplayer | leave
//   particle ID       asks the client's particle engine for a particle of that type; says whether one was made
//   shot FILE.png     saves the current frame
// Options: --gameDir DIR (default run; config goes under it), --username NAME (default Player).
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.InputConstants;
import mixinhost.MixinHost;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public final class Main {
    private static final String END = new String("end of input");
    private static Minecraft minecraft;
    private static int mouseX, mouseY;
    private static List<String> lastTexts = List.of();

    public static void main(String[] args) throws Exception {
        if (!MixinHost.hosts(Main.class)) {
            MixinHost.launch(Main.class.getName(), args);
            return;
        }
        // Here --gameDir defaults to run and --username to Player, while Minecraft's launcher
        // defaults to the working directory and to Player followed by a number taken from the
        // clock.
        start(Path.of(option(args, "--gameDir", "run")), option(args, "--username", "Player"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.out.println("input: " + e);
            }
            lines.add(END);
        }, "input");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == END) break;
            if (line != null && !line.isBlank()) System.out.println(run(line.trim()));
            if (System.nanoTime() >= nextTick) {
                tick();
                nextTick += 50_000_000L;
            }
        }
        System.exit(0);
    }

    private static String option(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) return args[i + 1];
        }
        return fallback;
    }

    /** Starts a new client with every mod found on the class path. */
    public static Minecraft start(Path gameDir, String userName) throws Exception {
        Event.clearAll();
        KeyMapping.ALL.clear();
        FabricLoader loader = FabricLoader.getInstance();
        loader.reset(gameDir);
        minecraft = new Minecraft(new User(userName));
        ClassLoader classLoader = Main.class.getClassLoader();
        List<URL> found = Collections.list(classLoader.getResources("fabric.mod.json"));
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : found) {
            try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                String id = mod.get("id").getAsString();
                loader.addMod(id);
                Language.getInstance().load(classLoader, id);
                mods.add(mod);
            }
        }
        for (JsonObject mod : mods) {
            String id = mod.get("id").getAsString();
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints != null && entrypoints.has("client")) {
                for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                    // Each client entry must be a plain class name string here, since getAsString
                    // is called on it and the class is built with its no-argument constructor;
                    // Fabric Loader also accepts objects giving an adapter and a value, and
                    // references to a field or method written with "::".
                    Class<?> type = Class.forName(entry.getAsString(), true, classLoader);
                    ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
                    System.out.println("started " + id + ": " + entry.getAsString());
                }
            }
            if (mod.has("mixins")) System.out.println("mixins of " + id + (applied(mod) ? " applied" : " not applied"));
        }
        return minecraft;
    }

    private static boolean applied(JsonObject mod) throws ClassNotFoundException {
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            if (!MixinHost.applied(config.getAsString())) return false;
        }
        return true;
    }

    /** One client tick: queued tasks, then the end-of-tick event, then a frame. */
    public static void tick() {
        minecraft.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
        // Exactly one frame is drawn per tick in this stub, while the game draws frames on their
        // own schedule, apart from its 20 ticks a second.
        render();
    }

    public static BufferedImage render() {
        BufferedImage frame = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor context = new GuiGraphicsExtractor(frame);
        context.fill(0, 0, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, 0xFF203040);
        if (minecraft.screen != null) {
            minecraft.screen.extractRenderState(context, mouseX, mouseY, 0f);
        } else {
            String where = minecraft.getConnection() == null ? "main menu" : "in a world";
            context.text(minecraft.font, Component.literal(where + " (no screen)"), 8, 8, 0xFFFFFFFF);
        }
        lastTexts = context.texts;
        return frame;
    }

    /** The text lines of the last frame. */
    public static List<String> texts() {
        return lastTexts;
    }

    /** Runs one command and the tick after it; returns what it did. */
    public static String run(String command) throws Exception {
        String[] words = command.split(" ");
        String rest = command.contains(" ") ? command.substring(command.indexOf(' ') + 1) : "";
        switch (words[0]) {
            case "key" -> {
                int key = keyCode(rest);
                if (minecraft.screen != null) minecraft.screen.keyPressed(new KeyEvent(key, 0, 0));
                else KeyMapping.click(key);
            }
            case "click" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                render();
                if (minecraft.screen != null) {
                    minecraft.screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, 0), false);
                }
            }
            case "type" -> {
                for (int c : rest.codePoints().toArray()) {
                    if (minecraft.screen != null) minecraft.screen.charTyped(new CharacterEvent(c, 0));
                }
            }
            case "scroll" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                if (minecraft.screen != null) {
                    minecraft.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[3]));
                }
            }
            case "wait" -> {
                long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                while (System.currentTimeMillis() < end) {
                    tick();
                    Thread.sleep(50);
                }
            }
            case "join", "singleplayer" -> {
                if (minecraft.getConnection() != null) leave();
                minecraft.connect(words[0].equals("join") ? new ServerData(rest, rest) : null);
                // The packet sender argument is null here, whereas Fabric API passes a real
                // PacketSender to JOIN listeners.
                ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(minecraft.getConnection(), null, minecraft);
            }
            case "leave" -> leave();
            case "particle" -> {
                for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE) {
                    if (!BuiltInRegistries.PARTICLE_TYPE.getKey(type).toString().equals(rest)) continue;
                    Particle particle = minecraft.particleEngine.createParticle(() -> type, 0, 64, 0, 0, 0, 0);
                    return "particle " + rest + ": " + (particle == null ? "not made" : "made");
                }
                return "unknown particle: " + rest;
            }
            case "shot" -> ImageIO.write(render(), "png", new File(rest));
            default -> {
                return "unknown command: " + command;
            }
        }
        tick();
        String screen = minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName();
        return "> " + command + "  [screen: " + screen + "]";
    }

    private static void leave() {
        if (minecraft.getConnection() == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(minecraft.getConnection(), minecraft);
        minecraft.disconnect();
    }

    private static int keyCode(String name) {
        return switch (name.toLowerCase()) {
            case "escape" -> InputConstants.KEY_ESCAPE;
            case "enter" -> InputConstants.KEY_ENTER;
            case "tab" -> InputConstants.KEY_TAB;
            case "backspace" -> InputConstants.KEY_BACKSPACE;
            default -> Character.toUpperCase(name.charAt(0));
        };
    }
}
