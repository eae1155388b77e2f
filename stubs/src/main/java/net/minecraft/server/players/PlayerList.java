// Stand-in for Minecraft (the game, not available here): the server's connected players and its view and simulation distances.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private int viewDistance = 10;
    private int simulationDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Lists the player (who is put into its level apart). */
    public void add(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    /** The connected players. */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** The view distance in chunks. */
    public int m_11312_() {
        return viewDistance;
    }

    public void m_11217_(int chunks) {
        viewDistance = chunks;
    }

    /** The simulation distance in chunks. */
    public int m_184213_() {
        return simulationDistance;
    }

    public void m_184211_(int chunks) {
        simulationDistance = chunks;
    }

    /** Sends the message to every player and to the server console ({@code overlay}: above the hotbar, not in chat). */
    public void m_240416_(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : new ArrayList<>(players)) {
            player.sendSystemMessage(message);
        }
    }
}
