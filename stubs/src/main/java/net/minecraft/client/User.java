// Stand-in for Minecraft's User (stubs/): the player's name.
package net.minecraft.client;

public class User {
    private final String name;

    public User(String name) { this.name = name; }

    public String getName() { return name; }
}
