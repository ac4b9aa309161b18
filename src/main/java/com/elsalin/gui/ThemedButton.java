package com.elsalin.gui;

import com.elsalin.ElsaLinClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Crisp themed button with subtle accent theming.
 * - Dark base background
 * - Theme-tinted border when enabled, brightens on hover
 * - Light text
 * - No drop shadow / blur
 */
public class ThemedButton extends Button {

    private static final int BG_NORMAL   = 0xFF1E1E2E;
    private static final int BG_HOVERED  = 0xFF2A2A3E;
    private static final int BG_DISABLED = 0xFF151520;
    private static final int BORDER_DISABLED = 0xFF252535;

    private static final int TEXT_NORMAL   = 0xFFCCCCDD;
    private static final int TEXT_HOVERED  = 0xFFFFFFFF;
    private static final int TEXT_DISABLED = 0xFF555566;

    /** Blend foreground over background by factor in [0,1], returning ARGB with bg's alpha. */
    private static int mix(int bg, int fg, float amount) {
        // Each channel moves the given fraction toward fg, and the result is truncated. For
        // example, 0.20 moves a channel 20% of the way.
        amount = Math.max(0f, Math.min(1f, amount));
        int br = (bg >> 16) & 0xFF, bgg = (bg >> 8) & 0xFF, bb = bg & 0xFF;
        int fr = (fg >> 16) & 0xFF, fgg = (fg >> 8) & 0xFF, fb = fg & 0xFF;
        int r = (int)(br + (fr - br) * amount);
        int g = (int)(bgg + (fgg - bgg) * amount);
        int b = (int)(bb + (fb - bb) * amount);
        // Only bg's alpha survives, and fg's alpha is ignored.
        return (bg & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    public ThemedButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor context, int mouseX, int mouseY, float tickDelta) {
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();

        boolean hovered = isHoveredOrFocused();
        boolean disabled = !active;

        // The theme is resolved on every draw, so a config change shows at once and the rainbow
        // keeps animating.
        Theme theme = Theme.byId(ElsaLinClient.getConfig().getColorTheme());

        // Rainbow: paint a time-driven hue gradient across the button, with a
        // smooth rainbow border — no solid theme tint.
        if (theme.isRainbow() && !disabled) {
            float phase = Theme.rainbowPhase();
            int innerX0 = x + 1, innerX1 = x + w - 1;
            // The minimum of 1 prevents a division by zero in the hue step for buttons 2 px wide
            // or less.
            int innerW = Math.max(1, innerX1 - innerX0);
            float sat = hovered ? 0.85f : 0.65f;
            float val = hovered ? 0.95f : 0.7f;
            // Each pass fills one 1-px column, and hue spans one full turn across the width. For
            // example, a 100 px button does 98 fills per frame.
            for (int px = 0; px < innerW; px++) {
                float hue = phase + (float) px / innerW;
                int col = Theme.hsvColor(hue, sat, val);
                context.fill(innerX0 + px, y + 1, innerX0 + px + 1, y + h - 1, col);
            }
            // Border also cycles (offset half a hue turn for contrast).
            int border = Theme.hsvColor(phase + 0.5f, 0.9f, 1.0f);
            // Edges are inset by one pixel, so the four corner pixels stay unpainted in both
            // paths.
            context.fill(x + 1, y, x + w - 1, y + 1, border);          // top
            context.fill(x + 1, y + h - 1, x + w - 1, y + h, border);  // bottom
            context.fill(x, y + 1, x + 1, y + h - 1, border);          // left
            context.fill(x + w - 1, y + 1, x + w, y + h - 1, border);  // right
            // White text on the rainbow fill.
            Minecraft mc = Minecraft.getInstance();
            // (h - 8) / 2 centres 8 px-tall text. For example, h = 20 gives y + 6.
            context.centeredText(mc.font, getMessage(), x + w / 2,
                    y + (h - 8) / 2, 0xFFFFFFFF);
            return;
        }

        int accent = theme.accent();
        int accentDim = theme.accentDim();
        int accentSubtle = theme.accentSubtle();

        // Blend the neutral resting/hover fill toward the theme subtle/accent tone
        // so the chosen color is present even at rest.
        int bgNormal  = mix(BG_NORMAL,  accentSubtle, 0.20f);
        int bgHovered = mix(BG_HOVERED, accent, 0.22f);
        int borderNormal = mix(0xFF3A3A50, accentDim, 0.30f);
        int borderHovered = accent;

        int bgColor = disabled ? BG_DISABLED : (hovered ? bgHovered : bgNormal);
        int borderColor = disabled ? BORDER_DISABLED : (hovered ? borderHovered : borderNormal);
        int textColor = disabled ? TEXT_DISABLED : (hovered ? TEXT_HOVERED : TEXT_NORMAL);

        // Base fill
        context.fill(x + 1, y + 1, x + w - 1, y + h - 1, bgColor);

        // Theme-tinted top bar on hover for a subtle accent feel
        if (!disabled && hovered) {
            // 0x22 alpha is about 13% opacity over the accent's RGB.
            int barColor = 0x22000000 | (accent & 0x00FFFFFF);
            context.fill(x + 1, y + 1, x + w - 1, y + 2, barColor);
        }

        // Border (theme-tinted when enabled)
        context.fill(x + 1, y, x + w - 1, y + 1, borderColor);
        context.fill(x + 1, y + h - 1, x + w - 1, y + h, borderColor);
        context.fill(x, y + 1, x + 1, y + h - 1, borderColor);
        context.fill(x + w - 1, y + 1, x + w, y + h - 1, borderColor);

        // Centered text
        Minecraft mc = Minecraft.getInstance();
        context.centeredText(mc.font, getMessage(), x + w / 2, y + (h - 8) / 2, textColor);
    }

    /** Factory taking the message and press handler first, then position and size. */
    public static ThemedButton create(Component message, OnPress onPress, int x, int y, int w, int h) {
        // The argument order differs from the constructor, which takes position and size first.
        return new ThemedButton(x, y, w, h, message, onPress);
    }
}
