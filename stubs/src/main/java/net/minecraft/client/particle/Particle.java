// Stand-in for Minecraft's Particle (stubs/): a particle of a type at a position.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleType;

public class Particle {
    public final ParticleType<?> type;
    public final double x, y, z;

    public Particle(ParticleType<?> type, double x, double y, double z) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
