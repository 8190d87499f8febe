// Stand-in for Minecraft's ItemStack: an item with a count and its own component values.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private final DataComponentMap components = new DataComponentMap();
    private int count;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.asItem(); this.count = count; }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return a.getItem() == b.getItem() && a.components.equals(b.components); }

    public int getCount() { return isEmpty() ? 0 : count; }

    /**
     * Always the item's name, while Minecraft's uses a custom name component when the stack has
     * one.
     */
    public net.minecraft.network.chat.Component getHoverName() { return getItem().getDescription(); }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    public int getMaxStackSize() { return getItem().properties.maxStackSize; }

    public <T> T get(DataComponentType<? extends T> type) {
        T v = components.get(type);
        return v != null ? v : getItem().components().get(type);
    }

    public <T> T set(DataComponentType<? super T> type, T value) { return components.set(type, value); }

    /**
     * An empty stack is still copied into a new object, while Minecraft's copy returns EMPTY for
     * it.
     */
    public ItemStack copy() {
        ItemStack s = new ItemStack(item, count);
        s.components.setAll(components);
        return s;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
