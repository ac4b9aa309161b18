// Stand-in for Minecraft's chat (stubs/): keeps each message and prints it to standard output.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<String> messages = new ArrayList<>();

    public void addMessage(Component message) {
        String text = Font.strip(message.getString());
        messages.add(text);
        System.out.println("[chat] " + text);
    }

    public List<String> messages() { return messages; }
}
