// Stand-in for Minecraft (the game, not available here): a player's network connection over a Netty channel.
package net.minecraft.network;

public class Connection {
    private final Object channel;

    /** @param channel the Netty channel (an io.netty.channel.Channel) */
    public Connection(Object channel) {
        this.channel = channel;
    }

    public Object channel() {
        return channel;
    }
}
