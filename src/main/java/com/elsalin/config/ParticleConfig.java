/*
 * Holds every persistent setting of the mod and round-trips it through Gson to one JSON file. load
 * builds an instance from the file or from the field defaults, ensures a clientId exists and
 * remembers the path that save writes to. Particle states map ids to booleans, and an absent id
 * means enabled. That is why clearing the map turns everything on and a preset only needs the ids
 * it switches off.
 */
package com.elsalin.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The mod's settings, kept as JSON in the config folder (config/elsalin.json).
 * A particle id without an entry in the states counts as enabled.
 */
public class ParticleConfig {

    /**
     * Pretty printing writes one field per line, such as "advancedMode": true, which the startup
     * test matches as text.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The initializers are the defaults: Gson builds through the no-argument constructor and
     * overwrites only the fields present in the JSON, so a file missing a key keeps that key's
     * default.
     */
    private Map<String, Boolean> particleStates = new TreeMap<>();
    private String activePreset = "default";
    /** The preset a player picked by hand; applied again on leaving a bound server. */
    private String manualPreset = "default";
    /**
     * Maps a server identifier, as ModStatsClient.getCurrentServerIdentifier returns it, to the
     * preset name applied on joining that server.
     */
    private Map<String, String> serverPresets = new LinkedHashMap<>();
    private boolean announcementsEnabled = true;
    private boolean advancedMode = false;
    private boolean devOnlinePopupEnabled = true;
    private String colorTheme = "purple";
    /** Identifies this client to the stats server. */
    private String clientId;
    /** Base address of the stats server. */
    private String statsServer = "http://127.0.0.1:8765";

    /**
     * transient keeps the path out of the JSON. Gson leaves it null, so load sets it after
     * parsing.
     */
    private transient Path file;

    /** Reads the file; a missing or unreadable one gives the defaults. */
    public static ParticleConfig load(Path file) {
        ParticleConfig config = null;
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file, and the null check below turns that into
                // defaults just as a parse error does.
                config = GSON.fromJson(in, ParticleConfig.class);
            } catch (Exception e) {
                System.err.println("[ElsaLin] Could not read " + file + ", using defaults: " + e);
            }
        }
        if (config == null) config = new ParticleConfig();
        // A new random id is made only when the file has none, and it lasts across launches only
        // once save writes it.
        if (config.clientId == null) config.clientId = UUID.randomUUID().toString();
        config.file = file;
        return config;
    }

    public void save() {
        try {
            // Creates the config folder first, so the first save into a new game folder succeeds.
            // An IOException is only logged.
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(this, out);
            }
        } catch (IOException e) {
            System.err.println("[ElsaLin] Could not save " + file + ": " + e);
        }
    }

    // ── Particle states ──────────────────────────────────────────────────

    public boolean isParticleEnabled(String particleId) {
        // Missing ids read as true, so after enableAll empties the map every id reports enabled.
        return particleStates.getOrDefault(particleId, true);
    }

    public void setParticleEnabled(String particleId, boolean enabled) {
        particleStates.put(particleId, enabled);
    }

    public Map<String, Boolean> getParticleStates() {
        // Returns the live map, so changes made through it change the config itself.
        return particleStates;
    }

    public void loadFromStates(Map<String, Boolean> states) {
        // Copies into a new TreeMap, so later edits to the caller's map and to this config stay
        // apart.
        particleStates = new TreeMap<>(states);
    }

    public void enableAll() {
        // Emptying the map enables everything because an absent id counts as enabled.
        particleStates.clear();
    }

    public void disableAll(List<String> particleIds) {
        // Only the listed ids become false; any id not in the list keeps its current state.
        for (String id : particleIds) particleStates.put(id, false);
    }

    public Map<String, Boolean> snapshotStates() {
        // A copy, so the snapshot keeps its values while the config goes on changing.
        return new HashMap<>(particleStates);
    }

    public void restoreSnapshot(Map<String, Boolean> states, String activePreset) {
        // Sets the states and the preset name together so the name matches what was restored.
        loadFromStates(states);
        this.activePreset = activePreset;
    }

    // ── Settings ─────────────────────────────────────────────────────────

    public String getActivePreset() { return activePreset; }
    public void setActivePreset(String activePreset) { this.activePreset = activePreset; }
    public String getManualPreset() { return manualPreset; }
    public void setManualPreset(String manualPreset) { this.manualPreset = manualPreset; }
    public Map<String, String> getServerPresets() { return serverPresets; }
    public boolean isAnnouncementsEnabled() { return announcementsEnabled; }
    public void setAnnouncementsEnabled(boolean enabled) { this.announcementsEnabled = enabled; }
    public boolean isAdvancedMode() { return advancedMode; }
    public void setAdvancedMode(boolean advancedMode) { this.advancedMode = advancedMode; }
    public boolean isDevOnlinePopupEnabled() { return devOnlinePopupEnabled; }
    public void setDevOnlinePopupEnabled(boolean enabled) { this.devOnlinePopupEnabled = enabled; }
    public String getColorTheme() { return colorTheme; }
    public void setColorTheme(String colorTheme) { this.colorTheme = colorTheme; }
    public String getClientId() { return clientId; }
    public String getStatsServer() { return statsServer; }
}
