// Stand-in for Minecraft (the game, not available here): an item stack lying in the world; it ages each tick.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    /** The age at which the item disappears. */
    public int lifespan = 6000;

    private ItemStack stack = ItemStack.f_41583_;
    private int age;
    private Entity owner;

    public ItemEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.stack = stack;
    }

    /** One tick: the item ages one tick (an age of Short.MIN_VALUE stays) and disappears at its lifespan. */
    @Override
    public void tick() {
        super.tick();
        if (age != Short.MIN_VALUE) {
            age++;
            if (age >= lifespan) {
                m_146870_();
            }
        }
    }

    public ItemStack m_32055_() {
        return stack;
    }

    public void m_32045_(ItemStack stack) {
        this.stack = stack;
    }

    /** The age in ticks. */
    public int m_32059_() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /** The entity the item belongs to, null if none. */
    public Entity m_19749_() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }
}
