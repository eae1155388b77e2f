// Stand-in for Minecraft (the game, not available here): where a command's messages go (the console, a player).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
