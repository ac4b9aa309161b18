// Stand-in for Minecraft's ToastManager (stubs/): keeps each toast and prints it to standard output.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;

public class ToastManager {
    private final List<String> toasts = new ArrayList<>();

    public void addToast(SystemToast toast) {
        String text = Font.strip(toast.title().getString() + ": " + toast.message().getString());
        toasts.add(text);
        System.out.println("[toast] " + text);
    }

    public List<String> toasts() { return toasts; }
}
