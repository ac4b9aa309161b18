package com.elsalin.gui;

import java.util.Arrays;
import java.util.List;

/**
 * The mod's color themes. Pure data — no UI dependencies — so both the
 * config layer and the GUI can use it.
 * <p>
 * A theme is defined by three related colors:
 * <ul>
 *   <li>accent — bright brand / hover color</li>
 *   <li>accentDim — focus border, slider/toggle-on fill, active tab</li>
 *   <li>accentSubtle — tinted background/border for resting panels, sidebar,
 *       frame, and divider lines</li>
 * </ul>
 * {@link #RAINBOW} is special: its colors animate over time. isRainbow()
 * lets callers branch to the animated hue accessors or hsvColor().
 */
public enum Theme {
    /**
     * The colours are opaque ARGB, ordered from brightest (accent) to darkest (accentSubtle).
     */
    PURPLE("purple", "Purple",   0xFFBB86FC, 0xFF7B4FAF, 0xFF4A3670),
    BLUE  ("blue",   "Blue",     0xFF60A5FA, 0xFF3B6CB8, 0xFF254670),
    GREEN ("green",  "Green",    0xFF4ADE80, 0xFF2F8F52, 0xFF1F5A34),
    PINK  ("pink",   "Pink",     0xFFF472B6, 0xFFB44A88, 0xFF703058),
    ORANGE("orange", "Orange",   0xFFFB923C, 0xFFB8642A, 0xFF70401C),
    RED   ("red",    "Red",      0xFFF87171, 0xFFB84848, 0xFF702E2E),
    GREY  ("grey",   "Grey",     0xFFB0B0C0, 0xFF707080, 0xFF42424E),
    BLACK ("black",  "Black",    0xFF000000, 0xFF0A0A0A, 0xFF141418),
    /** Animated rainbow — the stored accents are only static fallbacks. */
    RAINBOW("rainbow", "Rainbow", 0xFFFF4D4D, 0xFFB83A5A, 0xFF6B2C4A);

    /** Ordered list for UI cycling. */
    public static final List<Theme> THEMES = Arrays.asList(values());

    /**
     * This value is persisted in the config. byId maps any id it no longer recognizes to PURPLE.
     */
    private final String id;
    private final String label;
    private final int accent;
    private final int accentDim;
    private final int accentSubtle;

    Theme(String id, String label, int accent, int accentDim, int accentSubtle) {
        this.id = id;
        this.label = label;
        this.accent = accent;
        this.accentDim = accentDim;
        this.accentSubtle = accentSubtle;
    }

    /** Stable id used in the config: "purple", "blue", etc. */
    public String id() { return id; }

    /** Human-readable label for buttons / sliders. */
    public String label() { return label; }

    /** Bright brand / hover color. */
    public int accent() { return accent; }

    /** Stronger / darker variant used for focus borders and filled toggles. */
    public int accentDim() { return accentDim; }

    /** Darkest tinted variant, for subtle backgrounds and structure lines. */
    public int accentSubtle() { return accentSubtle; }

    /** Look up by config value; falls back to Purple for unknown ids. */
    public static Theme byId(String id) {
        if (id != null) {
            for (Theme t : values()) {
                // Matching is case-insensitive. A null or unknown id reaches the PURPLE return.
                if (t.id.equalsIgnoreCase(id)) return t;
            }
        }
        return PURPLE;
    }

    /** True for the animated rainbow theme — callers must not cache accent(). */
    public boolean isRainbow() {
        return this == RAINBOW;
    }

    // === Rainbow animation ===

    private static final long RAINBOW_PERIOD_MS = 6000;

    /** Animation phase in [0,1); depends only on System.currentTimeMillis(). */
    public static float rainbowPhase() {
        // t lies in [0, 6000), so the hue makes one full sweep every 6 s. For example, 1500 ms
        // into the cycle gives phase 0.25.
        long t = System.currentTimeMillis() % RAINBOW_PERIOD_MS;
        return (float) t / RAINBOW_PERIOD_MS;
    }

    /**
     * HSV -> fully-opaque ARGB color. s, v in [0,1].
     * h is wrapped into [0,1) via true modulo, so h and h+1 produce the same
     * color and the rainbow loops seamlessly.
     */
    public static int hsvColor(float h, float s, float v) {
        // Java's % keeps the sign of the dividend. For example, -0.25 % 1 is -0.25, adding 1 gives
        // 0.75, and the outer % folds an exact 1.0 back to 0.
        h = ((h % 1f) + 1f) % 1f;
        float c = v * s;
        float hh = h * 6f;
        float x = c * (1f - Math.abs(hh % 2f - 1f));
        float r = 0f, g = 0f, b = 0f;
        if (hh < 1f)      { r = c; g = x; }
        else if (hh < 2f) { r = x; g = c; }
        else if (hh < 3f) { g = c; b = x; }
        else if (hh < 4f) { g = x; b = c; }
        else if (hh < 5f) { r = x; b = c; }
        else              { r = c; b = x; }
        // m lifts every channel so the largest equals v. For example, with s = 0.85 and v = 1, m
        // is 0.15 and the weakest channel is 38.
        float m = v - c;
        int ri = Math.round((r + m) * 255f);
        int gi = Math.round((g + m) * 255f);
        int bi = Math.round((b + m) * 255f);
        // Alpha is always 0xFF.
        return 0xFF000000 | (ri << 16) | (gi << 8) | bi;
    }

    /**
     * Animated accent at phase (rainbowPhase() + hueOffset). hueOffset is a hue
     * delta — pass 0.5f for the opposite hue.
     */
    public static int rainbowAccentAt(float hueOffset) {
        // An offset of 0.5 lands on the complementary hue.
        return hsvColor(rainbowPhase() + hueOffset, 0.85f, 1.0f);
    }

    /** Animated accent at the current phase, saturated and bright. */
    public static int rainbowAccent() {
        return hsvColor(rainbowPhase(), 0.85f, 1.0f);
    }

    /** Animated dim accent at the current phase (for structure/borders). */
    public static int rainbowAccentDim() {
        return hsvColor(rainbowPhase(), 0.75f, 0.7f);
    }

    /** Animated subtle accent at the current phase (for panel tints). */
    public static int rainbowAccentSubtle() {
        return hsvColor(rainbowPhase(), 0.65f, 0.45f);
    }
}
