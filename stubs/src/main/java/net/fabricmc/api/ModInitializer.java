// Stand-in for Fabric (the game's loader, not available here): the common entry point named in fabric.mod.json.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
