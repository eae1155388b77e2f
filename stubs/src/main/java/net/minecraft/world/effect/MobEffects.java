// Stand-in for Minecraft (the game, not available here): the status effects the mod names.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    // The mod leaves the fog alone while the player has either of these; its code does not say more, so
    // they carry their SRG names as ids.
    public static final MobEffect f_19610_ = new MobEffect(new ResourceLocation("minecraft", "f_19610_"));
    public static final MobEffect f_216964_ = new MobEffect(new ResourceLocation("minecraft", "f_216964_"));

    private MobEffects() {
    }
}
