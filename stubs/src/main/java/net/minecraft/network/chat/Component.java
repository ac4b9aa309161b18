// Stand-in for Minecraft's Component (stubs/): literal text, or a key looked up in the language files.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

@FunctionalInterface
public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }

    static Component translatable(String key) {
        return () -> Language.getInstance().getOrDefault(key);
    }
}
