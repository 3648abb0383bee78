// Stand-in for Paper's API: org.bukkit.inventory.Inventory, items by slot. Adding merges into
// similar stacks up to their max size before it takes empty slots.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public Component getTitle() { return title; }

    public ItemStack getItem(int index) { return items[index]; }

    /** Stores a copy; air and null empty the slot. */
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    public ItemStack[] getStorageContents() { return Arrays.copyOf(items, items.length); }

    /** Returns what did not fit, by the index of the stack it came from. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            // A null stack fails here with a NullPointerException, where Bukkit rejects it with an
            // IllegalArgumentException.
            ItemStack stack = stacks[i];
            int amount = stack.getAmount();
            int max = stack.getMaxStackSize();
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                ItemStack present = items[slot];
                if (present != null && present.isSimilar(stack) && present.getAmount() < max) {
                    int moved = Math.min(amount, max - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                if (items[slot] == null) {
                    int moved = Math.min(amount, max);
                    items[slot] = stack.clone();
                    items[slot].setAmount(moved);
                    amount -= moved;
                }
            }
            if (amount > 0) leftover.put(i, withAmount(stack, amount));
        }
        return leftover;
    }

    /** Returns what could not be found, by the index of the stack it came from. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int amount = stacks[i].getAmount();
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                ItemStack present = items[slot];
                if (present == null || !present.isSimilar(stacks[i])) continue;
                int taken = Math.min(amount, present.getAmount());
                present.setAmount(present.getAmount() - taken);
                if (present.getAmount() == 0) items[slot] = null;
                amount -= taken;
            }
            if (amount > 0) leftover.put(i, withAmount(stacks[i], amount));
        }
        return leftover;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) return false;
        int found = 0;
        for (ItemStack present : items) {
            if (present != null && present.isSimilar(item)) found += present.getAmount();
        }
        return found >= amount;
    }

    private static ItemStack withAmount(ItemStack stack, int amount) {
        ItemStack copy = stack.clone();
        copy.setAmount(amount);
        return copy;
    }
}
