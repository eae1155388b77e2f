// Stand-in for Minecraft (the game, not available here): the player of this client, who reads the chat.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player implements CommandSource {
    private final List<Component> chat = new ArrayList<>();
    private Component actionBar;

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    /** Shows the message in the chat, or with {@code overlay} above the hotbar. */
    public void m_5661_(Component message, boolean overlay) {
        if (overlay) {
            actionBar = message;
        } else {
            chat.add(message);
        }
    }

    /** A message to the player (a command's reply): shown in the chat. */
    @Override
    public void sendSystemMessage(Component message) {
        m_5661_(message, false);
    }

    /** The chat, oldest first. */
    public List<Component> getChat() {
        return Collections.unmodifiableList(chat);
    }

    /** The last message shown above the hotbar, null if none. */
    public Component getActionBar() {
        return actionBar;
    }
}
