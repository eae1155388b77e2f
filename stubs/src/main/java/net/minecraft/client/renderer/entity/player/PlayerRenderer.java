// Stand-in for Minecraft (the game, not available here): draws players.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.player.Player;

public class PlayerRenderer extends LivingEntityRenderer<Player, Object> {
    public PlayerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
