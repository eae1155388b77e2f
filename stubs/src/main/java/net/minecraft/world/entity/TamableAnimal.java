// Stand-in for Minecraft (the game, not available here): an animal a player can tame (e.g. a wolf).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Animal implements OwnableEntity {
    private boolean tame;
    private UUID owner;

    public TamableAnimal(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean m_21824_() {
        return tame;
    }

    public void setTame(boolean tame) {
        this.tame = tame;
    }

    @Override
    public UUID m_21805_() {
        return owner;
    }

    public void setOwnerUUID(UUID owner) {
        this.owner = owner;
    }
}
