// Stand-in for Minecraft's ParticleResources (stubs/): holds the sprite sets field that the mod's accessor
// mixin reads. The stand-in loads no textures, so it stays empty.
package net.minecraft.client.particle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class ParticleResources {
    private final Map<Identifier, SpriteSet> spriteSets = new HashMap<>();
}
