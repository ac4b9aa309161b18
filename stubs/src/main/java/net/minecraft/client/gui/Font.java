// Stand-in for Minecraft's Font (stubs/): every character is 6 px wide, colour codes take no room.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        String shown = strip(text);
        return shown.codePointCount(0, shown.length()) * CHAR_WIDTH;
    }

    /** Drops the section-sign colour codes (a § and the character after it). */
    public static String strip(String text) {
        return text.replaceAll("§.?", "");
    }
}
