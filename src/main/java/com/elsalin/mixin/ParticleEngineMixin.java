/*
 * Injects at the start of ParticleEngine.createParticle and looks up the particle type's registry
 * id. When ElsaLinClient.shouldBlockParticle says so, it cancels the call with a null result, so
 * the engine never builds that particle.
 */
package com.elsalin.mixin;

import com.elsalin.ElsaLinClient;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Makes no particle of a type the player switched off. */
@Mixin(ParticleEngine.class)
public abstract class ParticleEngineMixin {
    @Inject(method = "createParticle", at = @At("HEAD"), cancellable = true)
    private void elsalin$filterParticle(ParticleOptions options, double x, double y, double z,
                                        double xd, double yd, double zd, CallbackInfoReturnable<Particle> cir) {
        // A type without a registry key is never blocked, since the check only runs on a non-null
        // id.
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType());
        // On a cancellable injection, setReturnValue both sets null and skips the rest of the
        // target method.
        if (id != null && ElsaLinClient.shouldBlockParticle(id.toString())) cir.setReturnValue(null);
    }
}
