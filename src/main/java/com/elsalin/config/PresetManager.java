package com.elsalin.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Named particle-state presets. The built-ins "default" (all on), "none" (all off) and "minimal" live in
 * code and are never written, renamed or deleted; every other preset is one JSON file in the presets folder.
 */
public class PresetManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type STATES_TYPE = new TypeToken<Map<String, Boolean>>() {}.getType();
    private static final List<String> BUILTIN = List.of("default", "none", "minimal");
    /** The noisiest ambient particles, switched off by "minimal". */
    private static final List<String> MINIMAL_OFF = List.of(
            "minecraft:ash", "minecraft:white_ash", "minecraft:crimson_spore", "minecraft:warped_spore",
            "minecraft:mycelium", "minecraft:underwater", "minecraft:spore_blossom_air",
            "minecraft:falling_spore_blossom", "minecraft:cherry_leaves", "minecraft:pale_oak_leaves",
            "minecraft:tinted_leaves", "minecraft:firefly", "minecraft:dripping_water", "minecraft:rain");

    private final Path dir;

    public PresetManager(Path dir) {
        this.dir = dir;
    }

    /** A new list: the built-ins first, then the saved presets by name. */
    public List<String> getPresetNames() {
        List<String> names = new ArrayList<>(BUILTIN);
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                files.map(p -> p.getFileName().toString())
                        .filter(f -> f.endsWith(".json"))
                        .map(f -> f.substring(0, f.length() - ".json".length()))
                        .sorted()
                        .forEach(names::add);
            } catch (IOException e) {
                System.err.println("[ElsaLin] Could not list presets: " + e);
            }
        }
        return names;
    }

    /** The preset's states; null for "none" (all off) and for an unknown or unreadable preset. */
    public Map<String, Boolean> loadPreset(String name) {
        switch (name) {
            case "default": return new HashMap<>();
            case "none": return null;
            case "minimal": {
                Map<String, Boolean> states = new HashMap<>();
                for (String id : MINIMAL_OFF) states.put(id, false);
                return states;
            }
            default:
                try (Reader in = Files.newBufferedReader(file(name), StandardCharsets.UTF_8)) {
                    return GSON.fromJson(in, STATES_TYPE);
                } catch (Exception e) {
                    return null;
                }
        }
    }

    public boolean savePreset(String name, Map<String, Boolean> states) {
        if (BUILTIN.contains(name)) return false;
        try {
            Files.createDirectories(dir);
            try (Writer out = Files.newBufferedWriter(file(name), StandardCharsets.UTF_8)) {
                GSON.toJson(states, STATES_TYPE, out);
            }
            return true;
        } catch (IOException e) {
            System.err.println("[ElsaLin] Could not save preset " + name + ": " + e);
            return false;
        }
    }

    /** False for a built-in on either side, a missing preset or a name already taken. */
    public boolean renamePreset(String oldName, String newName) {
        if (BUILTIN.contains(oldName) || BUILTIN.contains(newName)) return false;
        if (!Files.exists(file(oldName)) || Files.exists(file(newName))) return false;
        try {
            Files.move(file(oldName), file(newName));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean deletePreset(String name) {
        if (BUILTIN.contains(name)) return false;
        try {
            return Files.deleteIfExists(file(name));
        } catch (IOException e) {
            return false;
        }
    }

    private Path file(String name) {
        return dir.resolve(name + ".json");
    }
}
