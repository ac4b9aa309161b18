package com.elsalin.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleResources;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the client's particle resources, where the particle sprites are kept. */
@Mixin(Minecraft.class)
public interface MinecraftAccessor {
    @Accessor("particleResources")
    ParticleResources getParticleResources();
}
