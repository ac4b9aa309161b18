// Stand-in for Minecraft's ParticleResources (stubs/): holds the sprite sets field that the mod's accessor
// mixin reads, one set per registered particle type. The stand-in has no particle art, so each set holds a
// blank placeholder sprite, as the game does for missing art.
package net.minecraft.client.particle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ParticleResources {
    private final Map<Identifier, SpriteSet> spriteSets = new HashMap<>();

    public ParticleResources() {
        TextureAtlasSprite placeholder = new TextureAtlasSprite();
        for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE) {
            spriteSets.put(BuiltInRegistries.PARTICLE_TYPE.getKey(type), () -> placeholder);
        }
    }
}
