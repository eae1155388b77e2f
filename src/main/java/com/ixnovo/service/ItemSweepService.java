/*
 * Counts down to a periodic removal of dropped items across all levels, broadcasting configured
 * warnings and a result summary to players. A countdown and a pause flag in static state are
 * shared by the tick handler and by togglePause, resetTimer and getSecondsUntilNextSweep.
 * performSweep asks isProtectedItemEntity about each item entity, which chains tag, age, name,
 * container, item-tag, config, rarity and gear checks, and SweepResult carries the counts into the
 * summary template. Templates accept brace placeholders and format specifiers, and & codes are
 * turned into section-sign colour codes before broadcast.
 */
package com.ixnovo.service;

import com.ixnovo.config.IxnoVoConfig;
import com.ixnovo.tag.ModTags;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemSweepService {

    /**
     * While true, onServerTick returns before touching the countdown, so the remaining time
     * freezes until unpaused.
     */
    private static boolean paused = false;
    /**
     * -1 means no countdown has started yet; the tick handler, togglePause and resetTimer each
     * replace it with the configured interval.
     */
    private static int ticksUntilSweep = -1;

    private ItemSweepService() {
    }

    /**
     * Counts from one sweep; removedTotalItems sums stack sizes, so five removed entities of 64
     * items give 320.
     */
    public static final class SweepResult {

        private final int removedEntities;
        private final int removedTotalItems;
        private final int sparedEntities;

        public SweepResult(int removedEntities, int removedTotalItems, int sparedEntities) {
            this.removedEntities = removedEntities;
            this.removedTotalItems = removedTotalItems;
            this.sparedEntities = sparedEntities;
        }

        public int removedEntities() {
            return removedEntities;
        }

        public int removedTotalItems() {
            return removedTotalItems;
        }

        public int sparedEntities() {
            return sparedEntities;
        }
    }

    public static void resetState() {
        paused = false;
        ticksUntilSweep = -1;
    }

    public static void onServerTick(MinecraftServer server) {
        if (!IxnoVoConfig.ENABLE_AUTO_SWEEP.get() || paused) {
            return;
        }

        // Seconds become ticks at 20 per second with a floor of 200 ticks: 30 seconds gives 600,
        // while 5 seconds still gives 200.
        int configuredIntervalTicks = Math.max(200, IxnoVoConfig.SWEEP_INTERVAL_SECONDS.get() * 20);
        // Also pulls the countdown down if the configured interval was lowered below the time
        // still remaining.
        if (ticksUntilSweep < 0 || ticksUntilSweep > configuredIntervalTicks) {
            ticksUntilSweep = configuredIntervalTicks;
        }

        ticksUntilSweep--;

        // Warnings fire only on whole-second ticks: at 1200 ticks left the check sees 60 seconds
        // and broadcasts if 60 is a configured warning time.
        if (ticksUntilSweep > 0 && ticksUntilSweep % 20 == 0) {
            int secondsRemaining = ticksUntilSweep / 20;
            if (IxnoVoConfig.BROADCAST_WARNINGS.get() && isWarningSecond(secondsRemaining)) {
                String rawWarning = formatWarningMessage(IxnoVoConfig.WARNING_MESSAGE_FORMAT.get(), secondsRemaining);
                broadcastMessage(server, rawWarning);
            }
        }

        // The sweep honours the minimum age, and the countdown restarts at the full interval right
        // after it.
        if (ticksUntilSweep <= 0) {
            SweepResult result = performSweep(server, true);
            ticksUntilSweep = configuredIntervalTicks;

            if (IxnoVoConfig.BROADCAST_CLEAR_SUMMARY.get()) {
                String rawSummary = formatClearSummaryMessage(IxnoVoConfig.CLEAR_MESSAGE_FORMAT.get(), result);
                broadcastMessage(server, rawSummary);
            }
        }
    }

    public static SweepResult performSweep(MinecraftServer server) {
        return performSweep(server, true);
    }

    public static SweepResult performSweep(MinecraftServer server, boolean respectMinAge) {
        int removedEntities = 0;
        int removedTotalItems = 0;
        int sparedEntities = 0;

        // Zero disables the age check in isProtectedItemEntity; 30 configured seconds give 600
        // ticks.
        int minAgeTicks = respectMinAge
                ? Math.max(0, IxnoVoConfig.MIN_ITEM_AGE_SECONDS.get()) * 20
                : 0;

        for (ServerLevel level : server.m_129785_()) {
            List<ItemEntity> toDiscard = new ArrayList<>();

            // Entities are only collected in this loop; discarding and counting happen in the
            // second loop after this iteration finishes.
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof ItemEntity itemEntity) || !itemEntity.m_6084_() || itemEntity.m_213877_()) {
                    continue;
                }

                ItemStack stack = itemEntity.m_32055_();
                if (stack.m_41619_()) {
                    continue;
                }

                if (isProtectedItemEntity(itemEntity, minAgeTicks)) {
                    sparedEntities++;
                    continue;
                }

                toDiscard.add(itemEntity);
            }

            for (ItemEntity itemEntity : toDiscard) {
                ItemStack stack = itemEntity.m_32055_();
                removedEntities++;
                removedTotalItems += stack.m_41613_();
                itemEntity.m_146870_();
            }
        }

        return new SweepResult(removedEntities, removedTotalItems, sparedEntities);
    }

    /**
     * Checks run in order and the first match protects the entity; an empty stack is never
     * protected.
     */
    public static boolean isProtectedItemEntity(ItemEntity itemEntity, int minAgeTicks) {
        ItemStack stack = itemEntity.m_32055_();
        if (stack.m_41619_()) {
            return false;
        }

        // Entities matching m_20147_(), a Short.MIN_VALUE m_32059_(), or either protection tag are
        // always spared, whatever the configuration says.
        if (itemEntity.m_20147_()
                || itemEntity.m_32059_() == Short.MIN_VALUE
                || itemEntity.m_19880_().contains("ixnovo.protected")
                || itemEntity.m_19880_().contains("smartchunkjanitor.protected")) {
            return true;
        }

        // With a minimum of 600 ticks, an item at m_32059_() 100 is spared and one at 700 is not;
        // negative values skip this check.
        if (minAgeTicks > 0 && itemEntity.m_32059_() >= 0 && itemEntity.m_32059_() < minAgeTicks) {
            return true;
        }

        if (IxnoVoConfig.PROTECT_NAMED_ITEMS.get() && (itemEntity.m_8077_() || stack.m_41788_())) {
            return true;
        }

        // Bundles, shulker boxes and stacks carrying stored inventory are spared unconditionally,
        // so their contents are not lost.
        if (isContainerItemOrHasStoredInventory(stack)) {
            return true;
        }

        if (stack.m_204117_(ModTags.Items.PROTECTED_ITEMS)) {
            return true;
        }

        Item item = stack.m_41720_();
        if (IxnoVoConfig.isItemProtectedByConfig(item)) {
            return true;
        }

        Rarity rarity = stack.m_41791_();

        // Enchanted stacks and enchanted books count as rare alongside RARE and EPIC rarity.
        if (IxnoVoConfig.PROTECT_RARE_ITEMS.get()
                && (rarity == Rarity.RARE || rarity == Rarity.EPIC || stack.m_41793_() || item instanceof EnchantedBookItem)) {
            return true;
        }

        if (IxnoVoConfig.PROTECT_UNCOMMON_ITEMS.get() && rarity == Rarity.UNCOMMON) {
            return true;
        }

        if (IxnoVoConfig.PROTECT_DIAMOND_AND_NETHERITE.get() && isDiamondOrNetheriteGear(item)) {
            return true;
        }

        return false;
    }

    private static boolean isContainerItemOrHasStoredInventory(ItemStack stack) {
        Item item = stack.m_41720_();

        if (item instanceof BundleItem) {
            return true;
        }

        if (item instanceof BlockItem blockItem
                && blockItem.m_40614_() instanceof ShulkerBoxBlock) {
            return true;
        }

        // Stacks with no tag or an empty one cannot carry a stored inventory.
        CompoundTag tag = stack.m_41783_();
        if (tag == null || tag.m_128456_()) {
            return false;
        }

        if (tag.m_128425_("Items", Tag.TAG_LIST) || tag.m_128425_("Inventory", Tag.TAG_LIST)) {
            return true;
        }

        // A block-entity compound counts only if it holds an Items list or a LootTable string.
        if (tag.m_128425_("BlockEntityTag", Tag.TAG_COMPOUND)) {
            CompoundTag blockEntityTag = tag.m_128469_("BlockEntityTag");
            return blockEntityTag.m_128425_("Items", Tag.TAG_LIST)
                    || blockEntityTag.m_128425_("LootTable", Tag.TAG_STRING);
        }

        return false;
    }

    /**
     * Tier and armour material checks come first; the registry path is the fallback for items
     * outside those types.
     */
    private static boolean isDiamondOrNetheriteGear(Item item) {
        if (item instanceof TieredItem tieredItem) {
            Tier tier = tieredItem.m_43314_();
            // Any tier whose m_6609_() is at least diamond's is included, so tiers from other mods
            // at that level count too.
            if (tier == Tiers.DIAMOND
                    || tier == Tiers.NETHERITE
                    || tier.m_6609_() >= Tiers.DIAMOND.m_6609_()) {
                return true;
            }
        }

        if (item instanceof ArmorItem armorItem) {
            ArmorMaterial material = armorItem.m_40401_();
            if (material == ArmorMaterials.DIAMOND || material == ArmorMaterials.NETHERITE) {
                return true;
            }
        }

        // Path matching catches names such as diamond_sword, raw_diamond or anything containing
        // netherite.
        ResourceLocation registryName = ForgeRegistries.ITEMS.getKey(item);
        if (registryName != null) {
            String path = registryName.m_135815_().toLowerCase(Locale.ROOT);
            return path.contains("netherite")
                    || path.contains("diamond_")
                    || path.endsWith("_diamond");
        }

        return false;
    }

    /**
     * Returns an empty string for a null or empty template; {seconds} and %d are substituted
     * textually first.
     */
    private static String formatWarningMessage(String template, int secondsRemaining) {
        if (template == null || template.isEmpty()) {
            return "";
        }

        String replaced = template
                .replace("{seconds}", String.valueOf(secondsRemaining))
                .replace("%d", String.valueOf(secondsRemaining));

        // A remaining %s goes through String.format, so "Clearing in %s s" with 30 becomes
        // "Clearing in 30 s"; a malformed pattern keeps the textually replaced string.
        if (replaced.contains("%s")) {
            try {
                replaced = String.format(Locale.ROOT, replaced, secondsRemaining);
            } catch (IllegalFormatException ignored) {
            }
        }

        return replaced;
    }

    private static String formatClearSummaryMessage(String template, SweepResult result) {
        if (template == null || template.isEmpty()) {
            return "";
        }

        String replaced = template
                .replace("{removed_entities}", String.valueOf(result.removedEntities()))
                .replace("{removed_items}", String.valueOf(result.removedTotalItems()))
                .replace("{spared_items}", String.valueOf(result.sparedEntities()));

        // Format specifiers receive the three counts in the order removed entities, removed items,
        // spared entities.
        if (replaced.contains("%s") || replaced.contains("%d")) {
            try {
                replaced = String.format(
                        Locale.ROOT,
                        replaced,
                        result.removedEntities(),
                        result.removedTotalItems(),
                        result.sparedEntities()
                );
            } catch (IllegalFormatException ignored) {
            }
        }

        return replaced;
    }

    /**
     * Null entries in the configured list are ignored.
     */
    private static boolean isWarningSecond(int secondsRemaining) {
        for (Integer configuredSecond : IxnoVoConfig.WARNING_TIMES_SECONDS.get()) {
            if (configuredSecond != null && configuredSecond == secondsRemaining) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the countdown if it was never set, so getSecondsUntilNextSweep reports a real value
     * while paused.
     */
    public static boolean togglePause() {
        paused = !paused;
        if (ticksUntilSweep < 0) {
            ticksUntilSweep = Math.max(200, IxnoVoConfig.SWEEP_INTERVAL_SECONDS.get() * 20);
        }
        return paused;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Rounds up to whole seconds: 21 ticks report 2 seconds and 20 ticks report 1; before the
     * first tick the configured seconds are returned unclamped.
     */
    public static int getSecondsUntilNextSweep() {
        if (ticksUntilSweep < 0) {
            return IxnoVoConfig.SWEEP_INTERVAL_SECONDS.get();
        }
        return Math.max(0, (ticksUntilSweep + 19) / 20);
    }

    public static void resetTimer() {
        ticksUntilSweep = Math.max(200, IxnoVoConfig.SWEEP_INTERVAL_SECONDS.get() * 20);
    }

    public static Component formatColoredText(String message) {
        if (message == null || message.isEmpty()) {
            return Component.m_237119_();
        }
        // Every & becomes a section sign, so "&cWarning" becomes a red-coded "Warning".
        String translated = message.replace('&', '\u00A7');
        return Component.m_237113_(translated);
    }

    public static void broadcastMessage(MinecraftServer server, String rawMessage) {
        server.m_6846_().m_240416_(formatColoredText(rawMessage), false);
    }
}
