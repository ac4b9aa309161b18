// Stand-in for Minecraft's ParticleType (stubs/).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {}
