// Stand-in for Minecraft's ServerData (stubs/): a server's name and address as the client knows them.
package net.minecraft.client.multiplayer;

public class ServerData {
    public final String name;
    public final String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
