// Stand-in for Minecraft (the game, not available here): who runs a command, where, with which permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;

    /**
     * @param output          where feedback goes (the server for the console, else the player)
     * @param permissionLevel 0 (any player) to 4 (the console)
     * @param entity          the entity running the command, null for the console
     */
    public CommandSourceStack(CommandSource output, Vec3 position, ServerLevel level, int permissionLevel,
                              String textName, MinecraftServer server, Entity entity) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    /** The player running the command, null for any other source. */
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** Whether the source's permission level reaches {@code level}. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /**
     * Sends feedback to the source; with {@code broadcastToAdmins} the server console is told too (as
     * "[name: text]") when the source is not the console itself.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        output.sendSystemMessage(text);
        if (broadcastToAdmins && output != server && server != null) {
            server.sendSystemMessage(Component.m_237113_("[" + textName + ": " + text.getString() + "]"));
        }
    }

    /** Tells the source a command failed. */
    public void sendFailure(Component message) {
        output.sendSystemMessage(message);
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    public String getTextName() {
        return textName;
    }
}
