/*
 * Builds Bukkit item stacks for shop items. createItem restores the stored serialized stack when
 * one exists and decodes to non-null, otherwise makes a plain stack of the item's material, and
 * always sets the stack size to at least 1. createDisplayItem starts from that stack, adds a name
 * only when the stack has none, and appends the shop lore lines after any lore the stack already
 * carries.
 */
package com.github.velrizo.util;

import com.github.velrizo.shop.ShopItem;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ShopItemStackFactory {

    private ShopItemStackFactory() {}

    public static ItemStack createItem(ShopItem item) {
        return createItem(item, item.getAmount());
    }

    public static ItemStack createItem(ShopItem item, int amount) {
        ItemStack stack = null;

        if (item.hasSerializedItem()) {
            stack = ItemSerializer.fromBase64(item.getSerializedItem());
        }

        if (stack == null) {
            stack = new ItemStack(item.getMaterial(), Math.max(1, amount));
        }

        // The requested amount overrides the count stored in a serialized stack; 0 or a negative
        // amount becomes 1.
        stack.setAmount(Math.max(1, amount));
        return stack;
    }

    public static ItemStack createDisplayItem(ShopItem item, List<String> shopLore) {
        return createDisplayItem(item, item.getAmount(), shopLore);
    }

    public static ItemStack createDisplayItem(ShopItem item, int amount, List<String> shopLore) {
        ItemStack display = createItem(item, amount);
        ItemMeta meta = display.getItemMeta();
        if (meta == null) return display;

        // A stack restored with its own name keeps it.
        if (!meta.hasDisplayName() && !meta.hasItemName()) {
            meta.displayName(ColorUtil.colorize("&f" + item.getDisplayName()));
        }

        List<Component> lore = new ArrayList<>();
        List<Component> existingLore = meta.lore();
        if (existingLore != null && !existingLore.isEmpty()) {
            lore.addAll(existingLore);
            if (shopLore != null && !shopLore.isEmpty()) {
                // A blank separator line is added only when both existing lore and shop lore are
                // present.
                lore.add(Component.empty());
            }
        }
        if (shopLore != null) {
            for (String line : shopLore) {
                lore.add(ColorUtil.colorize(line));
            }
        }
        // Lore is set only when there is some, so a stack without lore and no shop lore keeps its
        // meta lore unset.
        if (!lore.isEmpty()) {
            meta.lore(lore);
        }

        display.setItemMeta(meta);
        return display;
    }
}
