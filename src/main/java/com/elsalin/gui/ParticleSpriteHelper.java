/*
 * Resolves a particle id such as "minecraft:flame" to the first sprite of its registered sprite
 * set, reaching the client's particle resources through accessor casts. An id with no colon is put
 * in the minecraft namespace. A missing entry, an entry that is not a SpriteSet, or any exception
 * yields null, which ParticlePreviewRenderer draws as colored squares.
 */
package com.elsalin.gui;

import com.elsalin.mixin.MinecraftAccessor;
import com.elsalin.mixin.ParticleResourcesAccessor;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleResources;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/**
 * Helper for getting particle sprites from particle IDs
 */
public final class ParticleSpriteHelper {
    
    private ParticleSpriteHelper() {}
    
    /**
     * Get the first sprite for a particle by its ID
     */
    public static TextureAtlasSprite getSprite(String particleId) {
        try {
            Minecraft mc = Minecraft.getInstance();
            ParticleResources resources = ((MinecraftAccessor) mc).getParticleResources();
            
            // Borrow the first sprite registered under this particle's identifier
            Map<Identifier, ?> spriteSets =
                ((ParticleResourcesAccessor) resources).getSpriteSets();
            
            // Only the first two colon-separated parts are used, so "a:b:c" resolves to namespace
            // "a" and path "b".
            String namespace = particleId.contains(":") ? particleId.split(":")[0] : "minecraft";
            String path = particleId.contains(":") ? particleId.split(":")[1] : particleId;
            Identifier id = Identifier.fromNamespaceAndPath(namespace, path);
            
            Object spriteSet = spriteSets.get(id);
            // The pattern test rejects both a missing key (null) and a value of any other type.
            if (!(spriteSet instanceof SpriteSet ss)) {
                return null;
            }
            return ss.first();
        } catch (Exception e) {
            return null;
        }
    }
}
