// Stand-in for Minecraft (the game, not available here): a saved-data value and the type ids the mod tests for.
package net.minecraft.nbt;

public interface Tag {
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
}
