// Stand-in for Minecraft (the game, not available here): a mob, with leash, persistence, target and aggression.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    /** The mob's goals, ticked in its AI step. */
    public final GoalSelector goalSelector = new GoalSelector();
    private boolean leashed;
    private boolean persistenceRequired;
    private LivingEntity target;
    private boolean aggressive;

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean m_21523_() {
        return leashed;
    }

    public void setLeashed(boolean leashed) {
        this.leashed = leashed;
    }

    /** Whether the mob never despawns. */
    public boolean m_21532_() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    /** The entity the mob attacks, null if none. */
    public LivingEntity m_5448_() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean m_5912_() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    @Override
    protected void serverAiStep() {
        goalSelector.tick();
    }
}
