/*
 * Lets other code read the private spriteSets map of ParticleResources. The wildcard value type
 * lets callers use its identifier keys without naming the sprite set class.
 */
package com.elsalin.mixin;

import java.util.Map;

import net.minecraft.client.particle.ParticleResources;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the sprite sets registered per particle identifier. */
@Mixin(ParticleResources.class)
public interface ParticleResourcesAccessor {
    @Accessor("spriteSets")
    Map<Identifier, ?> getSpriteSets();
}
