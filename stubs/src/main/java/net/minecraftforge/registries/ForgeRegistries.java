// Stand-in for Forge (the game's loader, not available here): the game's registries of blocks, items and entity types.
package net.minecraftforge.registries;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class ForgeRegistries {
    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<>();
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>();
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();

    static {
        // Reading one constant of each holder fills the registries, whichever class is used first.
        filled(Blocks.AIR, Items.AIR, EntityType.ITEM);
    }

    private ForgeRegistries() {
    }

    private static void filled(Object... constants) {
    }
}
