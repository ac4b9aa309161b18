// Stand-in for Minecraft's KeyEvent (stubs/): a key code as in InputConstants.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
