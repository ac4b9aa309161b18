/*
 * Animates a small cloud of short-lived dots around a GUI point to preview a particle named by an
 * id string. Each render call resets state when the id changes, spawns a batch of dots at most
 * once per 80 ms, advances every dot by the elapsed time expressed in 60 FPS frames, drops expired
 * dots, and draws the rest as the particle's sprite or, when there is none, as a colored square.
 * Spawn pattern, count, size, lifetime and fallback color are all chosen from the id string. The
 * dot list and the spawn and frame clocks are shared between render and spawnDots, so one instance
 * serves one preview spot.
 */
package com.elsalin.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * PARTICLE PREVIEW RENDERER
 * Provides animated visual previews for simple particles in the GUI
 */
public class ParticlePreviewRenderer {
    
    /**
     * Live dots: spawnDots appends to this list, render removes dots once they die, and
     * setParticle empties it when the previewed id changes.
     */
    private final List<PreviewDot> dots = new ArrayList<>();
    private String currentParticleId;
    private long startTime;
    /**
     * Looked up once per particle change rather than every frame; null selects the colored-square
     * fallback in render.
     */
    private TextureAtlasSprite cachedSprite;
    /**
     * Starting at 0 makes the first render spawn at once, because now - 0 is far above 80.
     * setParticle does not reset it, so after a switch the next batch may wait up to 80 ms.
     */
    private long lastSpawnTime = 0;
    /**
     * 0 acts as a "no previous frame" marker that render checks before measuring a time delta.
     */
    private long lastUpdateNs = 0;
    
    public ParticlePreviewRenderer() {
        this.startTime = System.currentTimeMillis();
    }
    
    /**
     * Set the current particle being previewed
     */
    public void setParticle(String particleId) {
        this.currentParticleId = particleId;
        // Restarting the clock makes the SPIRAL start angle begin again from 0 for the new
        // particle.
        this.startTime = System.currentTimeMillis();
        this.dots.clear();
        this.cachedSprite = ParticleSpriteHelper.getSprite(particleId);
        // Clearing the marker makes the first frame after a switch advance one nominal frame, not
        // the whole gap since the old particle's last frame.
        this.lastUpdateNs = 0L;
    }
    
    /**
     * Render the preview with animated dots
     */
    public void render(GuiGraphicsExtractor context, String particleId, int centerX, int centerY, float delta) {
        // A null id draws nothing and leaves every field unchanged.
        if (particleId == null) return;
        
        // Update particle if changed
        if (!particleId.equals(currentParticleId)) {
            setParticle(particleId);
        }
        
        // Spawn dots continuously at a fixed cadence rather than every frame
        long now = System.currentTimeMillis();
        // Spawning is tied to render calls, so this gives at most about 12 batches per second, and
        // fewer when frames are further apart than 80 ms.
        if (now - lastSpawnTime > 80) {
            lastSpawnTime = now;
            spawnDots(centerX, centerY, particleId);
        }
        
        // Measured delta from nanoTime, so the motion speed does not depend on the frame rate
        long nowNs = System.nanoTime();
        float frames;
        if (lastUpdateNs == 0L) {
            frames = 1f; // first frame after a particle change
        } else {
            // Example: a 16.7 ms gap gives frames of about 1.0 and a 33 ms gap about 2.0. A 500 ms
            // stall is clamped to 0.1 s, which gives 6 frames, so dots do not jump far after a
            // pause, and a negative gap gives 0.
            double dtSec = (nowNs - lastUpdateNs) / 1e9;
            if (dtSec < 0) dtSec = 0;
            if (dtSec > 0.1) dtSec = 0.1; // clamp long gaps between frames
            frames = (float) (dtSec * 60.0); // normalized to 60 FPS: 1 frame ~ 1/60 s
        }
        lastUpdateNs = nowNs;
        
        // Get particle color (for the fallback dots)
        int color = getParticleColor(particleId);
        // The color table holds plain RGB with no alpha byte; alpha is added per dot below.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        
        // Update and render dots
        Iterator<PreviewDot> iter = dots.iterator();
        while (iter.hasNext()) {
            PreviewDot dot = iter.next();
            
            // Update position
            dot.update(frames);
            
            // Remove dead dots
            if (dot.isDead()) {
                // Removing through the iterator is needed because the list is being walked. A dead
                // dot is skipped before drawing, so it never shows in its final state.
                iter.remove();
                continue;
            }
            
            // Calculate alpha based on age
            float alpha = dot.getAlpha();
            
            // Render actual particle texture if available
            int spriteSize = Math.max(8, (int) dot.getSize());
            // The square is at least 8 px on a side and is centered on the dot's position; the
            // float position is truncated to whole pixels.
            int dx = (int) dot.x - spriteSize / 2;
            int dy = (int) dot.y - spriteSize / 2;
            if (cachedSprite != null) {
                // The alpha computed above is not passed here, so only the fallback squares fade.
                context.blitSprite(RenderPipelines.GUI_TEXTURED, cachedSprite, dx, dy, spriteSize, spriteSize);
            } else {
                // Fallback: render as colored dot
                int dotColor = ((int)(alpha * 255) << 24) | (r << 16) | (g << 8) | b;
                // Alpha goes in the top byte; for example alpha 0.5 gives 127, or 0x7F.
                context.fill(dx, dy, dx + spriteSize, dy + spriteSize, dotColor);
            }
        }
    }
    
    /**
     * Spawn preview dots based on particle type
     */
    private void spawnDots(int centerX, int centerY, String particleId) {
        // Creates a fresh Random for each batch.
        Random random = new Random();
        int count = getSpawnCount(particleId);
        ParticlePattern pattern = getPattern(particleId);
        
        for (int i = 0; i < count; i++) {
            float x, y, vx, vy;
            
            switch (pattern) {
                case RISE:
                    // Rise from bottom
                    x = centerX + (random.nextFloat() - 0.5f) * 40;
                    y = centerY + 30;
                    vx = (random.nextFloat() - 0.5f) * 0.5f;
                    // GUI y grows downward, so a vy between -2.5 and -1.5 moves the dot up. The
                    // +0.02 per frame gravity in update slows this climb over time.
                    vy = -1.5f - random.nextFloat();
                    break;
                    
                case FALL:
                    // Fall from top
                    x = centerX + (random.nextFloat() - 0.5f) * 40;
                    y = centerY - 30;
                    vx = (random.nextFloat() - 0.5f) * 0.3f;
                    vy = 0.8f + random.nextFloat() * 0.5f;
                    break;
                    
                case BURST:
                    // Burst from center
                    float angle = random.nextFloat() * (float)(Math.PI * 2);
                    // Each dot gets a random direction and a speed between 0.5 and 2.0 pixels per
                    // frame.
                    float speed = 0.5f + random.nextFloat() * 1.5f;
                    x = centerX;
                    y = centerY;
                    vx = (float) Math.cos(angle) * speed;
                    vy = (float) Math.sin(angle) * speed;
                    break;
                    
                case SPIRAL:
                    // Spiral pattern
                    float time = (System.currentTimeMillis() - startTime) / 500f;
                    // The base angle turns 1 radian every 500 ms, and the dots in one batch are
                    // spaced evenly around it: with count 2 they start on opposite sides, at a
                    // radius of 20 to 30 px.
                    angle = time + i * (float)(Math.PI * 2) / count;
                    float radius = 20 + random.nextFloat() * 10;
                    x = centerX + (float) Math.cos(angle) * radius;
                    y = centerY + (float) Math.sin(angle) * radius;
                    vx = (random.nextFloat() - 0.5f) * 0.3f;
                    vy = (random.nextFloat() - 0.5f) * 0.3f;
                    break;
                    
                case DRIP:
                    // Drip directly down
                    x = centerX + (random.nextFloat() - 0.5f) * 20;
                    // Starts 40 px above center with no horizontal drift, so gravity alone shapes
                    // the fall.
                    y = centerY - 40;
                    vx = 0;
                    vy = 0.3f + random.nextFloat() * 0.2f;
                    break;
                    
                case FLOAT:
                default:
                    // Gentle float
                    x = centerX + (random.nextFloat() - 0.5f) * 50;
                    y = centerY + (random.nextFloat() - 0.5f) * 50;
                    vx = (random.nextFloat() - 0.5f) * 0.5f;
                    vy = (random.nextFloat() - 0.5f) * 0.5f;
                    break;
            }
            
            // The size varies by up to 2 px around the per-type base.
            float size = getSizeForParticle(particleId) + random.nextFloat() * 2;
            float lifetime = getLifetimeForParticle(particleId);
            
            dots.add(new PreviewDot(x, y, vx, vy, size, lifetime));
        }
    }
    
    /**
     * Get particle color for tinting
     */
    private int getParticleColor(String particleId) {
        // Only exact ids are matched, so an id without the "minecraft:" prefix, or one that is not
        // listed, gets the default light grey.
        return switch (particleId) {
            case "minecraft:flame", "minecraft:soul_fire_flame" -> 0xFF6600;
            case "minecraft:smoke", "minecraft:large_smoke" -> 0x888888;
            case "minecraft:heart" -> 0xFF0044;
            case "minecraft:happy_villager" -> 0x00CC00;
            case "minecraft:angry_villager" -> 0xCC0000;
            case "minecraft:portal" -> 0x9900FF;
            case "minecraft:enchant" -> 0x6699FF;
            case "minecraft:crit" -> 0xFFCC00;
            case "minecraft:damage_indicator" -> 0xFF0000;
            case "minecraft:water_splash", "minecraft:splash", "minecraft:rain", "minecraft:dripping_water", "minecraft:falling_water" -> 0x3399FF;
            case "minecraft:lava", "minecraft:dripping_lava", "minecraft:falling_lava", "minecraft:landing_lava" -> 0xFF3300;
            case "minecraft:note" -> 0x22CC66;
            case "minecraft:explosion", "minecraft:explosion_emitter" -> 0xFFAA00;
            case "minecraft:snowflake" -> 0xEEEEFF;
            case "minecraft:cherry_leaves" -> 0xFFAACC;
            case "minecraft:totem_of_undying" -> 0xFFDD00;
            case "minecraft:dust" -> 0xFF4444;
            case "minecraft:glow" -> 0xFFFF66;
            case "minecraft:electric_spark" -> 0x88CCFF;
            case "minecraft:dripping_honey", "minecraft:falling_honey", "minecraft:landing_honey" -> 0xFFAA00;
            case "minecraft:ash", "minecraft:white_ash" -> 0xCCCCCC;
            case "minecraft:crimson_spore" -> 0xCC0044;
            case "minecraft:warped_spore" -> 0x00CCAA;
            case "minecraft:spore_blossom_air", "minecraft:falling_spore_blossom" -> 0xCC66CC;
            case "minecraft:mycelium" -> 0xAA88CC;
            case "minecraft:campfire_cosy_smoke", "minecraft:campfire_signal_smoke" -> 0x999999;
            case "minecraft:bubble", "minecraft:bubble_pop", "minecraft:bubble_column_up", "minecraft:current_down" -> 0x66BBFF;
            default -> 0xCCCCCC;
        };
    }
    
    /**
     * Get particle movement pattern
     */
    private ParticlePattern getPattern(String particleId) {
        // The first matching test wins, so order matters. For example, "minecraft:falling_water"
        // contains "falling" and becomes DRIP rather than RISE, and "minecraft:soul_fire_flame"
        // becomes RISE.
        if (particleId.contains("drip") || particleId.contains("falling") || particleId.contains("rain") || particleId.contains("landing") || particleId.contains("snowflake")) {
            return ParticlePattern.DRIP;
        }
        if (particleId.contains("flame") || particleId.contains("smoke") || particleId.contains("campfire") || particleId.contains("soul")) {
            return ParticlePattern.RISE;
        }
        if (particleId.contains("explosion") || particleId.contains("crit") || particleId.contains("totem") || particleId.contains("firework")) {
            return ParticlePattern.BURST;
        }
        if (particleId.contains("portal") || particleId.contains("enchant") || particleId.contains("nautilus")) {
            return ParticlePattern.SPIRAL;
        }
        if (particleId.contains("bubble") || particleId.contains("splash") || particleId.contains("water")) {
            return ParticlePattern.RISE;
        }
        return ParticlePattern.FLOAT;
    }
    
    /**
     * Get spawn count based on particle
     */
    private int getSpawnCount(String particleId) {
        // This is the count per spawn batch; an explosion therefore adds 8 dots every batch.
        if (particleId.contains("explosion") || particleId.contains("totem") || particleId.contains("firework")) {
            return 8; // Many particles for explosions
        }
        if (particleId.contains("smoke") || particleId.contains("flame")) {
            return 3;
        }
        return 2; // Default few particles
    }
    
    /**
     * Get dot size for particle type
     */
    private float getSizeForParticle(String particleId) {
        // "minecraft:large_smoke" matches here first and gets 20 rather than the 16 for smoke. The
        // drip/note case and the default case both return 12.
        if (particleId.contains("large") || particleId.contains("explosion")) {
            return 20;
        }
        if (particleId.contains("dust") || particleId.contains("smoke")) {
            return 16;
        }
        if (particleId.contains("drip") || particleId.contains("note")) {
            return 12;
        }
        return 12;
    }
    
    /**
     * Get lifetime for particle type
     */
    private float getLifetimeForParticle(String particleId) {
        // Lifetimes are in seconds of age, as counted by PreviewDot.update.
        if (particleId.contains("explosion")) {
            return 0.5f;
        }
        if (particleId.contains("smoke") || particleId.contains("campfire")) {
            return 2.0f;
        }
        if (particleId.contains("portal") || particleId.contains("enchant")) {
            return 1.5f;
        }
        return 1.0f;
    }
    
    /**
     * Particle animation pattern
     */
    private enum ParticlePattern {
        RISE,   // Rises upward
        FALL,   // Falls downward
        BURST,  // Bursts from center
        SPIRAL, // Spirals around
        DRIP,   // Drips downward
        FLOAT   // Gentle float
    }
    
    /**
     * Individual preview dot
     */
    private static class PreviewDot {
        /**
         * Position is in GUI pixels; velocity is in pixels per nominal 60 FPS frame.
         */
        float x, y;
        float vx, vy; // Velocity
        float size;
        /**
         * Age in seconds since the dot spawned, compared against maxLifetime.
         */
        float age;
        float maxLifetime;
        boolean dead;
        
        PreviewDot(float x, float y, float vx, float vy, float size, float maxLifetime) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.size = size;
            this.age = 0;
            this.maxLifetime = maxLifetime;
            this.dead = false;
        }
        
        /**
         * Each step is scaled by frames, and damping uses pow(0.98, frames), so two 1-frame steps
         * give about the same motion as one 2-frame step.
         */
        void update(float frames) {
            age += frames * 0.016666668f; // seconds (normalized: frames ~1 per 60 FPS frame)
            // The death check comes before movement, so the last move happens on the previous
            // update.
            if (age >= maxLifetime) {
                dead = true;
                return;
            }
            
            // Update position
            x += vx * frames;
            y += vy * frames;
            
            // Apply gravity
            vy += 0.02f * frames;
            
            // Horizontal damping
            vx *= (float) Math.pow(0.98f, frames);
        }
        
        boolean isDead() {
            return dead;
        }
        
        float getAlpha() {
            // The dot fades in over the first 10% of its life and out over the last 30%. For
            // example, life 0.05 gives 0.5 and life 0.85 gives 0.5.
            float life = age / maxLifetime;
            if (life < 0.1f) {
                return life * 10f; // Fade in
            }
            if (life > 0.7f) {
                return (1f - life) / 0.3f; // Fade out
            }
            return 1.0f;
        }
        
        float getSize() {
            float life = age / maxLifetime;
            if (life < 0.3f) {
                // For size 12: it starts at 6 when life is 0, reaches about 12 at life 0.3, then
                // shrinks linearly to 7.8 at life 1. render then raises anything below 8 px to 8.
                return size * (0.5f + life * 1.67f); // Grow
            }
            return size * (1f - (life - 0.3f) * 0.5f); // Shrink
        }
    }
}
