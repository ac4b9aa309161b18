// Stand-in for Minecraft's client class (stubs/): the current screen, the font, chat, toasts, the player's
// name, the connection (none in the menu), the particle engine, and tasks handed to the client thread.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleResources;

public class Minecraft {
    /** The GUI size every screen is laid out in. */
    public static final int GUI_WIDTH = 854, GUI_HEIGHT = 480;
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public Screen screen;
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final ParticleResources particleResources = new ParticleResources();
    private final ToastManager toastManager = new ToastManager();
    private final User user;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    private ServerData currentServer;
    private boolean singleplayer;

    public Minecraft(User user) {
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public User getUser() { return user; }
    public ToastManager getToastManager() { return toastManager; }
    public ClientPacketListener getConnection() { return connection; }
    public ServerData getCurrentServer() { return currentServer; }
    public boolean hasSingleplayerServer() { return singleplayer; }

    /** Runs the task on the client thread at its next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** Enters a world: a remote server, or singleplayer when server is null. */
    public void connect(ServerData server) {
        connection = new ClientPacketListener();
        currentServer = server;
        singleplayer = server == null;
    }

    public void disconnect() {
        connection = null;
        currentServer = null;
        singleplayer = false;
    }
}
