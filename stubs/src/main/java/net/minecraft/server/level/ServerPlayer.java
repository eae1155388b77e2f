// Stand-in for Minecraft (the game, not available here): a player on the server, with a name, a permission level,
// a connection and the messages it received.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    /** The game connection, null until the player is connected. */
    public ServerGamePacketListenerImpl f_8906_;

    private final String name;
    private final int permissionLevel;
    private final List<Component> received = new ArrayList<>();

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(level);
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public String getName() {
        return name;
    }

    /** The player's account. */
    public GameProfile m_36316_() {
        return new GameProfile(name);
    }

    /** 0 (any player) to 4. */
    public int getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public void sendSystemMessage(Component message) {
        received.add(message);
    }

    /** Every message sent to the player, oldest first. */
    public List<Component> getReceivedMessages() {
        return Collections.unmodifiableList(received);
    }
}
