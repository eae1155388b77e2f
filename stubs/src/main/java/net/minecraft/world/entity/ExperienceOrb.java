// Stand-in for Minecraft (the game, not available here): an experience orb holding a value, a count and an age.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;
    private int count = 1;
    private int age;

    public ExperienceOrb(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    /** One tick: the orb ages one tick. */
    @Override
    public void tick() {
        super.tick();
        age++;
    }

    /** The experience one orb of the stack gives. */
    public int m_20801_() {
        return value;
    }

    /** Saves Age (short), Value (short) and Count (int). */
    public void m_7380_(CompoundTag tag) {
        tag.m_128376_("Age", (short) age);
        tag.m_128376_("Value", (short) value);
        tag.m_128405_("Count", count);
    }

    /** Reads back what {@link #m_7380_} saves. */
    public void m_7378_(CompoundTag tag) {
        age = tag.m_128448_("Age");
        value = tag.m_128448_("Value");
        count = tag.m_128451_("Count");
    }
}
