// Stand-in for Minecraft (the game, not available here): a count of one item, with its saved data and hover name.
package net.minecraft.world.item;

import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    /** The empty stack. */
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    private CompoundTag tag;
    private Component hoverName;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** Whether the stack holds nothing. */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.AIR || count <= 0;
    }

    /** The item (air when empty). */
    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    /** The count (0 when empty). */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** How many of the item one stack may hold. */
    public int m_41741_() {
        return m_41720_().maxStackSize;
    }

    /** A copy holding {@code newCount} (the empty stack if this one is empty). */
    public ItemStack m_255036_(int newCount) {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, newCount);
        copy.tag = tag == null ? null : tag.copy();
        copy.hoverName = hoverName;
        return copy;
    }

    /** Whether saved data is attached. */
    public boolean m_41782_() {
        return tag != null;
    }

    /** The saved data, null if none. */
    public CompoundTag m_41783_() {
        return tag;
    }

    public void setTag(CompoundTag tag) {
        this.tag = tag;
    }

    /** Whether the stack was given a name. */
    public boolean m_41788_() {
        return hoverName != null;
    }

    public void setHoverName(Component name) {
        this.hoverName = name;
    }

    /** The item's rarity. */
    public Rarity m_41791_() {
        return m_41720_().rarity;
    }

    /** Whether the saved data holds a non-empty "Enchantments" list. */
    public boolean m_41793_() {
        return tag != null && tag.get("Enchantments") instanceof List<?> list && !list.isEmpty();
    }

    /** Whether the saved data holds a positive "Damage". */
    public boolean m_41768_() {
        return tag != null && tag.m_128451_("Damage") > 0;
    }

    /** Whether the item is in the item tag. */
    public boolean m_204117_(TagKey<Item> itemTag) {
        return ForgeRegistries.ITEMS.isInTag(itemTag, m_41720_());
    }

    /** Whether the two stacks hold the same item with equal saved data and name. */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag)
                && Objects.equals(a.hoverName == null ? null : a.hoverName.getString(), b.hoverName == null ? null : b.hoverName.getString());
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
