// Stand-in for Minecraft (the game, not available here): an entity that lives (mobs and players).
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

public class LivingEntity extends Entity {
    /** Ticks left of the hurt animation; counts down each tick. */
    public int f_20916_;

    private final Set<MobEffect> effects = new HashSet<>();

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Whether the entity has the effect. */
    public boolean m_21023_(MobEffect effect) {
        return effects.contains(effect);
    }

    public void addEffect(MobEffect effect) {
        effects.add(effect);
    }

    public void removeEffect(MobEffect effect) {
        effects.remove(effect);
    }

    /** One tick, unless a LivingTickEvent listener cancels it. */
    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.tick();
        aiStep();
        if (f_20916_ > 0) {
            f_20916_--;
        }
    }

    private int pushes;

    /** The living part of a tick: the server's AI step (on a server), then pushing the entities it touches. */
    public void aiStep() {
        if (!m_9236_().m_5776_()) {
            serverAiStep();
        }
        pushEntities();
    }

    protected void serverAiStep() {
    }

    /** Pushes every other living entity whose box meets this one's. */
    protected void pushEntities() {
        for (Entity other : m_9236_().m_6249_(this, m_20191_(), e -> e instanceof LivingEntity)) {
            doPush(other);
        }
    }

    protected void doPush(Entity other) {
        pushes++;
    }

    /** How many pushes this entity has given. */
    public int getPushes() {
        return pushes;
    }
}
