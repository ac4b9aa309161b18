// Stand-in for Minecraft's GuiGraphicsExtractor (stubs/): draws straight into an image, so a frame can be
// saved as PNG, and keeps the frame's text lines. Sprites are drawn as plain squares.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private static final java.awt.Font TEXT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);

    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    /** Every text drawn into this frame, without colour codes. */
    public final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(BufferedImage image) {
        this.g = image.createGraphics();
        g.setFont(TEXT_FONT);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        g.setPaint(new GradientPaint(0, y1, new Color(colorTop, true), 0, y2, new Color(colorBottom, true)));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * The font argument is ignored. Each code point is drawn in an AWT monospaced font at fixed 6
     * px steps, not with Minecraft's own glyphs and widths.
     */
    public void text(Font font, Component text, int x, int y, int color) {
        String s = Font.strip(text.getString());
        texts.add(s);
        g.setColor(new Color(color, true));
        int i = 0;
        for (int cp : s.codePoints().toArray()) {
            g.drawString(new String(Character.toChars(cp)), x + i++ * Font.CHAR_WIDTH, y + 8);
        }
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text.getString()) / 2, y, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        scissors.push(r);
        g.setClip(r);
    }

    public void disableScissor() {
        scissors.pop();
        g.setClip(scissors.peek());
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height) {
        fill(x, y, x + width, y + height, 0xFFE0E0E0);
    }
}
