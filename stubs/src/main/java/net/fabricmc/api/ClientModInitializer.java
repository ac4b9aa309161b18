// Stand-in for Fabric Loader's ClientModInitializer (stubs/).
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
