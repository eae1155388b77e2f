// Stand-in for Minecraft (the game, not available here): the items known here, registered under minecraft ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only these items are registered in this stub, a small part of the game's item list.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(64, Rarity.COMMON));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, 64));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST, 64));
    public static final Item SHULKER_BOX = register("shulker_box", new BlockItem(Blocks.SHULKER_BOX, 1));
    public static final Item BUNDLE = register("bundle", new BundleItem());
    /**
     * Cobblestone is a plain item in this stub and places no block, unlike the game, where it is a
     * block item.
     */
    public static final Item COBBLESTONE = register("cobblestone", new Item(64, Rarity.COMMON));
    public static final Item RAW_IRON = register("raw_iron", new Item(64, Rarity.COMMON));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(64, Rarity.COMMON));
    public static final Item DIAMOND = register("diamond", new Item(64, Rarity.COMMON));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(64, Rarity.COMMON));
    public static final Item IRON_SWORD = register("iron_sword", new TieredItem(Tiers.IRON));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new TieredItem(Tiers.DIAMOND));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new TieredItem(Tiers.NETHERITE));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(ArmorMaterials.IRON));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new ArmorItem(ArmorMaterials.DIAMOND));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem());
    public static final Item ELYTRA = register("elytra", new Item(1, Rarity.UNCOMMON));
    public static final Item BEACON = register("beacon", new Item(64, Rarity.RARE));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item(64, Rarity.EPIC));

    private Items() {
    }

    private static Item register(String id, Item item) {
        return ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
    }
}
