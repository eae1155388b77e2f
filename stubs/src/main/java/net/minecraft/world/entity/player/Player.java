// Stand-in for Minecraft (the game, not available here): a player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private boolean spectator;

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    /**
     * A plain flag in this stub; the game derives spectating from the player's game mode.
     */
    public boolean m_5833_() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }
}
