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
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** Ticks lived. */
    public int f_19797_;
    /** The position at the start of the current tick. */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    /** The yaw and pitch at the start of the current tick. */
    public float f_19859_;
    public float f_19860_;
    /** Set on an entity the culler must leave to the game (it never culls such an entity). */
    public boolean f_19811_;

    private final int id = NEXT_ID.incrementAndGet();
    private final EntityType<?> type;
    private final Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private boolean removed;
    private boolean alwaysVisible;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean invulnerable;
    private boolean onGround;
    private boolean inWater;
    private boolean inLava;
    private boolean onFire;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private int ticksRun;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** One tick: the position and rotation so far become the start of this tick, and the entity has lived one tick more. */
    public void tick() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        ticksRun++;
    }

    /** How many times {@link #tick()} ran (ticks lived may also be counted up by others, e.g. for a skipped tick). */
    public int getTicksRun() {
        return ticksRun;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Places the entity with no motion in between: the start of the tick moves there too. */
    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setRot(yaw, pitch);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yaw;
        f_19860_ = pitch;
    }

    /** Turns the entity: yaw 0 faces +z, 90 faces -x; pitch 90 looks straight down, -90 straight up. */
    public void setRot(float yaw, float pitch) {
        yRot = yaw;
        xRot = Math.max(-90, Math.min(90, pitch));
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /** The height of the eyes: 0.85 of the type's height above the feet. */
    public double m_20188_() {
        return y + eyeHeight();
    }

    private double eyeHeight() {
        return type.height * 0.85;
    }

    /** The eye position between the start of the tick (0) and now (1). */
    public Vec3 m_20299_(float partialTick) {
        return new Vec3(f_19854_ + (x - f_19854_) * partialTick, f_19855_ + (y - f_19855_) * partialTick + eyeHeight(),
                f_19856_ + (z - f_19856_) * partialTick);
    }

    /** The unit vector the entity looks along, its rotation taken between the start of the tick (0) and now (1). */
    public Vec3 m_20252_(float partialTick) {
        double yaw = Math.toRadians(f_19859_ + (yRot - f_19859_) * partialTick);
        double pitch = Math.toRadians(f_19860_ + (xRot - f_19860_) * partialTick);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The yaw in degrees. */
    public float m_146908_() {
        return yRot;
    }

    /** The pitch in degrees. */
    public float m_146909_() {
        return xRot;
    }

    /** The motion per tick. */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    /** The box's width and height. */
    public float m_20205_() {
        return type.width;
    }

    public float m_20206_() {
        return type.height;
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

    /** Whether the entity is shown whatever its distance and whatever stands in between. */
    public boolean m_142038_() {
        return alwaysVisible;
    }

    public void setAlwaysVisible(boolean alwaysVisible) {
        this.alwaysVisible = alwaysVisible;
    }

    /** Whether the entity is made of several parts (none is here). */
    public boolean isMultipartEntity() {
        return false;
    }

    public Component getCustomName() {
        return customName;
    }

    /** The entity this one rides, null if none. */
    public Entity m_20202_() {
        return vehicle;
    }

    /** Whether both ride the same entity. */
    public boolean m_20363_(Entity other) {
        return vehicle != null && other != null && other.vehicle == vehicle;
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
