// Stand-in for Minecraft's InputConstants (stubs/): the key codes in use (GLFW's numbers; a letter key is its
// upper-case character).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_O = 'O';
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_ENTER = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
}
