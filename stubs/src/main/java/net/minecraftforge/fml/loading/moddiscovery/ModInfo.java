// Stand-in for Forge's FML loader (the game's loader, not available here): one loaded mod's id and version.
package net.minecraftforge.fml.loading.moddiscovery;

public record ModInfo(String getModId, String getVersion) {
}
