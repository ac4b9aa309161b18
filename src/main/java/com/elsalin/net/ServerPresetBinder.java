package com.elsalin.net;

import com.elsalin.ElsaLinClient;
import com.elsalin.config.ParticleConfig;
import com.elsalin.gui.ElsaLinScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Applies the preset bound to a server on joining it, and the manual fallback preset on leaving it.
 */
public final class ServerPresetBinder {

    private static boolean overriding = false;

    private ServerPresetBinder() {}

    /** True while a server binding's preset is in force. */
    public static boolean isOverriding() {
        return overriding;
    }

    public static void onJoin() {
        String server = ModStatsClient.getCurrentServerIdentifier();
        String preset = server == null ? null : ElsaLinClient.getConfig().getServerPresets().get(server);
        if (preset == null) return;
        overriding = true;
        apply(preset);
    }

    public static void onDisconnect() {
        if (!overriding) return;
        overriding = false;
        apply(ElsaLinClient.getConfig().getManualPreset());
    }

    private static void apply(String presetName) {
        ParticleConfig config = ElsaLinClient.getConfig();
        Map<String, Boolean> states = ElsaLinClient.getPresetManager().loadPreset(presetName);
        // Null is all off, as the screen applies it.
        if (states == null) {
            config.disableAll(allParticleIds());
        } else {
            config.loadFromStates(states);
        }
        config.setActivePreset(presetName);
        ElsaLinClient.saveConfig();
        if (Minecraft.getInstance().screen instanceof ElsaLinScreen screen) {
            screen.refreshAfterExternalChange();
        }
    }

    /** The particle ids the screen lists: every registered type and minecraft:block_crumble. */
    private static List<String> allParticleIds() {
        List<String> ids = new ArrayList<>();
        for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE) {
            Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            if (id != null) ids.add(id.toString());
        }
        if (!ids.contains("minecraft:block_crumble")) ids.add("minecraft:block_crumble");
        return ids;
    }
}
