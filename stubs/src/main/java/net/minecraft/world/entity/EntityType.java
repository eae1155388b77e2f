// Stand-in for Minecraft (the game, not available here): a kind of entity, registered under a minecraft id.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps kinds of entity as this stub has them: each constant is built with a factory, a spawn
 * category and a box size, and is registered in the Forge entity-type registry when the class
 * loads; that registry also answers tag checks and gives toString its id.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Animal> COW = register("cow", Animal::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<WaterAnimal> SQUID = register("squid", WaterAnimal::new, MobCategory.WATER_CREATURE, 0.8F, 0.8F);
    public static final EntityType<AmbientCreature> BAT = register("bat", AmbientCreature::new, MobCategory.AMBIENT, 0.5F, 0.9F);
    public static final EntityType<TamableAnimal> WOLF = register("wolf", TamableAnimal::new, MobCategory.CREATURE, 0.6F, 0.85F);
    public static final EntityType<AbstractHorse> HORSE = register("horse", AbstractHorse::new, MobCategory.CREATURE, 1.4F, 1.6F);
    public static final EntityType<AbstractVillager> VILLAGER = register("villager", AbstractVillager::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<AbstractGolem> IRON_GOLEM = register("iron_golem", AbstractGolem::new, MobCategory.MISC, 1.4F, 2.7F);
    public static final EntityType<Bee> BEE = register("bee", Bee::new, MobCategory.CREATURE, 0.7F, 0.6F);
    public static final EntityType<Allay> ALLAY = register("allay", Allay::new, MobCategory.CREATURE, 0.35F, 0.6F);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F);
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F);
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, MobCategory.MONSTER, 0.9F, 2.9F);
    public static final EntityType<ElderGuardian> ELDER_GUARDIAN = register("elder_guardian", ElderGuardian::new, MobCategory.MONSTER, 2.0F, 2.0F);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F);
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block", FallingBlockEntity::new, MobCategory.MISC, 0.98F, 0.98F);
    public static final EntityType<PrimedTnt> TNT = register("tnt", PrimedTnt::new, MobCategory.MISC, 0.98F, 0.98F);
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber", FishingHook::new, MobCategory.MISC, 0.25F, 0.25F);

    // The kinds the mod's client names by SRG name. Its own code tells what the first four are (its
    // classifyEntityTypeKind): the item entity, the experience orb and two item frames, the second lit by
    // its own light (the mod's custom-light set). Of the rest it tells only the group: projectiles and
    // falling things, or vehicles and decorations (the custom-light ones among them marked); they are
    // registered under their SRG names, projectiles and falling things as Projectile, the others as a
    // plain Entity.
    public static final EntityType<ItemEntity> f_20461_ = ITEM;
    public static final EntityType<ExperienceOrb> f_20570_ = EXPERIENCE_ORB;
    public static final EntityType<ItemFrame> f_20462_ = register("item_frame", ItemFrame::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<ItemFrame> f_147033_ = register("glow_item_frame", ItemFrame::new, MobCategory.MISC, 0.5F, 0.5F);
    /**
     * Unlike the game, where each of these kinds has its own id, these are registered under their
     * SRG names as ids. Every one shares the same 0.25 by 0.25 box and is made as a plain
     * Projectile.
     */
    public static final EntityType<Projectile> f_20548_ = projectile("f_20548_");
    public static final EntityType<Projectile> f_20478_ = projectile("f_20478_");
    public static final EntityType<Projectile> f_20477_ = projectile("f_20477_");
    public static final EntityType<Projectile> f_20483_ = projectile("f_20483_");
    public static final EntityType<Projectile> f_20486_ = projectile("f_20486_");
    public static final EntityType<Projectile> f_20527_ = projectile("f_20527_");
    public static final EntityType<Projectile> f_20561_ = projectile("f_20561_");
    public static final EntityType<Projectile> f_20451_ = projectile("f_20451_");
    public static final EntityType<Projectile> f_20450_ = projectile("f_20450_");
    public static final EntityType<Projectile> f_20515_ = projectile("f_20515_");
    /**
     * Like the projectiles above, these are registered under their SRG names rather than the
     * game's ids. Every one is made as a plain Entity with the same 0.5 by 0.5 box.
     */
    public static final EntityType<Entity> f_20506_ = decoration("f_20506_");
    public static final EntityType<Entity> f_20469_ = decoration("f_20469_");
    public static final EntityType<Entity> f_20470_ = decoration("f_20470_");
    public static final EntityType<Entity> f_20473_ = decoration("f_20473_");
    public static final EntityType<Entity> f_20472_ = decoration("f_20472_");
    public static final EntityType<Entity> f_20475_ = decoration("f_20475_");
    public static final EntityType<Entity> f_20552_ = decoration("f_20552_");
    public static final EntityType<Entity> f_217016_ = decoration("f_217016_");
    public static final EntityType<Entity> f_268643_ = decoration("f_268643_");
    public static final EntityType<Entity> f_268573_ = decoration("f_268573_");
    public static final EntityType<Entity> f_268607_ = decoration("f_268607_");

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final MobCategory category;
    final float width;
    final float height;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory,
                                                             MobCategory category, float width, float height) {
        return ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", id), new EntityType<>(factory, category, width, height));
    }

    private static EntityType<Projectile> projectile(String id) {
        return register(id, Projectile::new, MobCategory.MISC, 0.25F, 0.25F);
    }

    private static EntityType<Entity> decoration(String id) {
        return register(id, Entity::new, MobCategory.MISC, 0.5F, 0.5F);
    }

    /** A new entity of this type in the level (not yet added to it); null for a type made otherwise (players). */
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    public MobCategory m_20674_() {
        return category;
    }

    /** Whether the entity type tag holds this type. */
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return ForgeRegistries.ENTITY_TYPES.isInTag(tag, this);
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(this));
    }
}
