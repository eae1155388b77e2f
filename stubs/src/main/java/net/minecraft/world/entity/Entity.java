// Stand-in for Minecraft (the game, not available here): a thing in a level, with position, tags, name and removal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** Ticks lived. */
    public int f_19797_;

    private final int id = NEXT_ID.incrementAndGet();
    private final EntityType<?> type;
    private final Level level;
    private double x;
    private double y;
    private double z;
    private boolean removed;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean invulnerable;
    private boolean onGround;
    private boolean inWater;
    private boolean inLava;
    private boolean onFire;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** One tick: the entity has lived one tick more. */
    public void tick() {
        f_19797_++;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** The entity's number, unique in this process. */
    public int m_19879_() {
        return id;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    /** The chunk the entity stands in. */
    public ChunkPos m_146902_() {
        return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    /** The box of the type's width and height standing at the position. */
    public AABB m_20191_() {
        double half = type.width / 2;
        return new AABB(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    /** The squared distance between the two positions. */
    public double m_20280_(Entity other) {
        double dx = other.x - x;
        double dy = other.y - y;
        double dz = other.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Whether the entity is not removed. */
    public boolean m_6084_() {
        return !removed;
    }

    /** Whether the entity was removed. */
    public boolean m_213877_() {
        return removed;
    }

    /** Removes the entity from its level (and from what it rides or what rides it). */
    public void m_146870_() {
        removed = true;
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
        for (Entity passenger : passengers) {
            passenger.vehicle = null;
        }
        passengers.clear();
    }

    /** The entity's tags (live: add to it to tag the entity). */
    public Set<String> m_19880_() {
        return tags;
    }

    /** Whether the entity has a custom name. */
    public boolean m_8077_() {
        return customName != null;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** Whether something rides this entity. */
    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    /** Whether this entity rides something. */
    public boolean m_20159_() {
        return vehicle != null;
    }

    public void startRiding(Entity mount) {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
        }
        vehicle = mount;
        mount.passengers.add(this);
    }

    /** Whether the entity may go to another dimension (bosses may not). */
    public boolean m_6072_() {
        return true;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean m_20072_() {
        return inWater;
    }

    public void setInWater(boolean inWater) {
        this.inWater = inWater;
    }

    public boolean m_20077_() {
        return inLava;
    }

    public void setInLava(boolean inLava) {
        this.inLava = inLava;
    }

    public boolean m_6060_() {
        return onFire;
    }

    public void setOnFire(boolean onFire) {
        this.onFire = onFire;
    }

    @Override
    public String toString() {
        return m_6095_() + "#" + id + "[" + x + ", " + y + ", " + z + "]";
    }
}
