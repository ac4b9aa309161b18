// Stand-in for Minecraft's ParticleEngine (stubs/): makes a particle of the options' type, through the method
// the mod's particle filter mixin targets.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    public Particle createParticle(ParticleOptions options, double x, double y, double z,
                                   double xd, double yd, double zd) {
        return new Particle(options.getType(), x, y, z);
    }
}
