// Stand-in for Minecraft's SystemToast (stubs/): a title and a message.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

/**
 * Holds data only, while Minecraft's SystemToast also draws itself.
 */
public record SystemToast(SystemToastId id, Component title, Component message) {
    public static void add(ToastManager manager, SystemToastId id, Component title, Component message) {
        manager.addToast(new SystemToast(id, title, message));
    }

    public static final class SystemToastId {
        public static final SystemToastId PERIODIC_NOTIFICATION = new SystemToastId();
    }
}
