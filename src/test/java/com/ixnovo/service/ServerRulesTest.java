/*
 * Runs the item sweep and chunk limiter rules directly against entities made in an in-memory
 * server's overworld, with no game running. Each test turns config switches, tags and the
 * protected list on and off and checks the decision before and after. A third test checks that the
 * server-stopped handler resets the sweep's pause and countdown. A fourth checks the
 * HardwareUnleashEngine thread priority and Netty socket tuning.
 */
package com.ixnovo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnovo.config.IxnoVoConfig;
import com.ixnovo.event.ServerEventHandler;
import com.ixnovo.tag.ModTags;
import com.ixnovo.util.HardwareUnleashEngine;

import io.netty.channel.ChannelOption;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerRulesTest {
    private final MinecraftServer server = new MinecraftServer(true);
    private final Level level = server.m_129880_(Level.OVERWORLD);

    /**
     * The tests change config values with set, so the spec is loaded again from a new temporary
     * folder before every test.
     */
    @BeforeEach
    void loadConfig(@TempDir Path dir) {
        new ModConfig(ModConfig.Type.COMMON, IxnoVoConfig.SPEC, "ixnovo", "ixnovo-common.toml").load(dir);
    }

    /**
     * Every item entity is dropped at (0, 64, 0) with the given age, so only the stack and the age
     * differ between checks.
     */
    private ItemEntity item(ItemStack stack, int age) {
        ItemEntity entity = new ItemEntity(level, 0, 64, 0, stack);
        entity.setAge(age);
        return entity;
    }

    @Test
    void sweepProtectionsFollowTagsRarityAndStoredLoot() {
        ItemStack stone = new ItemStack(Items.STONE, 3);
        // With a threshold of 900, an age of 2000 is not protected and 899 is; a negative age (-5)
        // is not protected either.
        assertFalse(ItemSweepService.isProtectedItemEntity(item(stone, 2000), 900));
        assertTrue(ItemSweepService.isProtectedItemEntity(item(stone, 899), 900));
        assertFalse(ItemSweepService.isProtectedItemEntity(item(stone, -5), 900));

        ItemStack beacon = new ItemStack(Items.BEACON, 1);
        // Emptying the list needs rebuildCaches to take effect. The boolean switches set below act
        // without it, and from here on only they decide for the beacon and the elytra.
        IxnoVoConfig.PROTECTED_ITEMS_LIST.set(List.of());
        IxnoVoConfig.rebuildCaches();
        assertFalse(ItemSweepService.isProtectedItemEntity(item(beacon, 2000), 0));
        IxnoVoConfig.PROTECT_RARE_ITEMS.set(true);
        assertTrue(ItemSweepService.isProtectedItemEntity(item(beacon, 2000), 0));
        ItemStack elytra = new ItemStack(Items.ELYTRA, 1);
        assertFalse(ItemSweepService.isProtectedItemEntity(item(elytra, 2000), 0));
        IxnoVoConfig.PROTECT_UNCOMMON_ITEMS.set(true);
        assertTrue(ItemSweepService.isProtectedItemEntity(item(elytra, 2000), 0));

        ItemStack chest = new ItemStack(Items.CHEST, 1);
        // A block entity tag holding only a Lock does not protect the chest; one holding a
        // LootTable does.
        chest.setTag(new CompoundTag().put("BlockEntityTag", new CompoundTag().put("Lock", "x")));
        assertFalse(ItemSweepService.isProtectedItemEntity(item(chest, 2000), 0));
        chest.setTag(new CompoundTag().put("BlockEntityTag", new CompoundTag().put("LootTable", "minecraft:chests/x")));
        assertTrue(ItemSweepService.isProtectedItemEntity(item(chest, 2000), 0));

        ItemStack iron = new ItemStack(Items.IRON_SWORD, 1);
        assertFalse(ItemSweepService.isProtectedItemEntity(item(iron, 2000), 0));
        // Adding the sword to the protected-items tag is enough to protect it, with no config
        // change.
        ForgeRegistries.ITEMS.addToTag(ModTags.Items.PROTECTED_ITEMS, Items.IRON_SWORD);
        assertTrue(ItemSweepService.isProtectedItemEntity(item(iron, 2000), 0));
        // The diamond chestplate is protected while PROTECT_DIAMOND_AND_NETHERITE is on, and stops
        // being protected once it is set to false.
        assertTrue(ItemSweepService.isProtectedItemEntity(item(new ItemStack(Items.DIAMOND_CHESTPLATE, 1), 2000), 0));
        IxnoVoConfig.PROTECT_DIAMOND_AND_NETHERITE.set(false);
        assertFalse(ItemSweepService.isProtectedItemEntity(item(new ItemStack(Items.DIAMOND_CHESTPLATE, 1), 2000), 0));
    }

    @Test
    void chunkLimiterExemptionsAndClasses() {
        // By default a zombie is neither exempt nor a farm animal, while a squid counts as a farm
        // animal and an iron golem is exempt.
        Monster zombie = EntityType.ZOMBIE.create(level);
        assertFalse(ChunkLimiterService.isExempt(zombie));
        assertTrue(ChunkLimiterService.isMonster(zombie) && !ChunkLimiterService.isFarmAnimal(zombie));
        assertTrue(ChunkLimiterService.isFarmAnimal(EntityType.SQUID.create(level)));
        assertTrue(ChunkLimiterService.isExempt(EntityType.IRON_GOLEM.create(level)));
        ForgeRegistries.ENTITY_TYPES.addToTag(ModTags.EntityTypes.EXEMPT_ENTITIES, EntityType.ZOMBIE);
        assertTrue(ChunkLimiterService.isExempt(zombie));
        zombie.m_146870_();
        // After m_146870_ the same zombie still counts as exempt, and a null entity counts as
        // exempt too.
        assertTrue(ChunkLimiterService.isExempt(null) && ChunkLimiterService.isExempt(zombie));
    }

    @Test
    void serverStopResetsTheServicesAndStartRaisesThePriority() throws Exception {
        ItemSweepService.togglePause();
        assertTrue(ItemSweepService.isPaused());
        ServerEventHandler.onServerStopped(new ServerStoppedEvent(server));
        assertFalse(ItemSweepService.isPaused());
        // Stopping the server clears the pause set just before and puts the countdown back at 600.
        assertEquals(600, ItemSweepService.getSecondsUntilNextSweep());

        // A one-element array carries the priority out of the lambda; join guarantees the write is
        // seen before the assertion reads it.
        int[] priority = new int[1];
        Thread serverThread = new Thread(() -> {
            HardwareUnleashEngine.pinServerMainThreadPriority();
            priority[0] = Thread.currentThread().getPriority();
        });
        serverThread.start();
        serverThread.join();
        // The engine is expected to set the calling thread's priority to 7.
        assertEquals(7, priority[0]);
    }

    @Test
    void anNioChannelIsTunedOnce() {
        NioSocketChannel channel = new NioSocketChannel();
        try {
            // The first call tunes the channel (TCP_NODELAY on) and returns true; a second call on
            // the same channel returns false.
            assertTrue(HardwareUnleashEngine.tuneNettyChannel(channel));
            assertTrue(channel.config().getOption(ChannelOption.TCP_NODELAY));
            assertFalse(HardwareUnleashEngine.tuneNettyChannel(channel));
        } finally {
            // The channel is force-closed in finally, so it is released even when an assertion
            // fails.
            channel.unsafe().closeForcibly();
        }
    }
}
