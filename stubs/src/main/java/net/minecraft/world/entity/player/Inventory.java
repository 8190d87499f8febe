// Stand-in for Minecraft's Inventory: 36 main slots (0-8 hotbar), 4 armor (36-39), offhand (40), selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int OFFHAND = 40;
    private final ItemStack[] slots = new ItemStack[41];
    public int selected;

    public Inventory(Player player) { Arrays.fill(slots, ItemStack.EMPTY); }

    public int getContainerSize() { return slots.length; }

    public ItemStack getItem(int i) { return slots[i]; }

    public void setItem(int i, ItemStack stack) { slots[i] = stack; }

    public ItemStack getSelected() { return slots[selected]; }

    public int countItem(Item item) {
        int n = 0;
        for (ItemStack s : slots) if (s.is(item)) n += s.getCount();
        return n;
    }

    // Tops up stacks of the same item and components, then fills empty main slots; the given stack is emptied as far as it fit.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Minecraft tops up the selected slot and the offhand first; this scans main slots 0-35 in
        // order.
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack s = slots[i];
            int room = s.getMaxStackSize() - s.getCount();
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && room > 0 && s.getMaxStackSize() > 1) {
                int n = Math.min(room, stack.getCount());
                s.grow(n);
                stack.shrink(n);
            }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++)
            if (slots[i].isEmpty()) {
                slots[i] = stack.copy();
                stack.setCount(0);
            }
        return stack.isEmpty();
    }
}
