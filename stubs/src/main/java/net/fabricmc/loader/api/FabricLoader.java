// Stand-in for Fabric Loader's FabricLoader (stubs/): the game and config folders and the ids of the loaded
// mods, as the stand-in launcher sets them.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> mods = new HashSet<>();
    private Path gameDir = Path.of(".");

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return gameDir; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    public boolean isModLoaded(String id) { return mods.contains(id); }

    /** The launcher's part: a new game folder and no mods yet. */
    public void reset(Path gameDir) {
        this.gameDir = gameDir;
        mods.clear();
    }

    /** The launcher's part: a mod whose fabric.mod.json was found. */
    public void addMod(String id) { mods.add(id); }
}
