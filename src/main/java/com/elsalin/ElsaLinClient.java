/*
 * Wires the mod into the Fabric client at startup and gives the rest of the mod static access to
 * its single config and preset manager. onInitializeClient loads the config and writes it straight
 * back. It then registers the O key with a tick handler that opens the config screen, starts the
 * stats reporter and routes joins and disconnects to the server preset binder. Other code reads
 * state through the static getters, which return null until onInitializeClient has run.
 */
package com.elsalin;

import com.elsalin.config.ParticleConfig;
import com.elsalin.config.PresetManager;
import com.elsalin.gui.ElsaLinScreen;
import com.elsalin.net.ModStatsClient;
import com.elsalin.net.ServerPresetBinder;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/**
 * Client entry point: loads the config and presets, registers the key that opens the config screen,
 * starts the stats client and hands joins and disconnects to the server binder.
 */
public class ElsaLinClient implements ClientModInitializer {

    private static ParticleConfig config;
    private static PresetManager presetManager;

    @Override
    public void onInitializeClient() {
        Path configDir = FabricLoader.getInstance().getConfigDir();
        config = ParticleConfig.load(configDir.resolve("elsalin.json"));
        presetManager = new PresetManager(configDir.resolve("elsalin").resolve("presets"));
        // Saving right after loading writes the file with the clientId that load may have just
        // generated, so the same id is read back on the next launch.
        saveConfig();

        KeyMapping openKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.elsalin.open",
                InputConstants.KEY_O, KeyMapping.Category.register(Identifier.fromNamespaceAndPath("elsalin", "main"))));
        // Looping on consumeClick handles every press buffered since the last tick, not just one.
        // Each new screen receives whatever screen was showing at that moment.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openKey.consumeClick()) client.setScreen(new ElsaLinScreen(client.screen));
        });

        // start is guarded, so this only ever creates one reporting thread.
        ModStatsClient.start();
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> ServerPresetBinder.onJoin());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ServerPresetBinder.onDisconnect());
    }

    public static ParticleConfig getConfig() {
        return config;
    }

    public static void saveConfig() {
        config.save();
    }

    public static PresetManager getPresetManager() {
        return presetManager;
    }

    public static boolean isSodiumLoaded() {
        return FabricLoader.getInstance().isModLoaded("sodium");
    }

    /** The particle filter's decision: a particle switched off is not made, unless this client is banned. */
    public static boolean shouldBlockParticle(String particleId) {
        // Blocks only when the config is loaded, the client is not banned and the id is switched
        // off. For example, minecraft:flame stored as false gives true, while an id with no entry
        // gives false.
        return config != null && !ModStatsClient.isBanned() && !config.isParticleEnabled(particleId);
    }
}
