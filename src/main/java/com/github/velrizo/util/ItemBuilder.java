package com.github.velrizo.util;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Fluent builder for the stacks the GUIs show. Names and lore lines take "&" colour codes.
 */
public class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        this.meta = item.getItemMeta();
    }

    public ItemBuilder name(String name) {
        meta.displayName(ColorUtil.colorize(name));
        return this;
    }

    /**
     * Replaces any lore set before.
     */
    public ItemBuilder lore(String... lines) {
        List<Component> lore = new ArrayList<>(lines.length);
        for (String line : lines) {
            lore.add(ColorUtil.colorize(line));
        }
        meta.lore(lore);
        return this;
    }

    /**
     * Adds the enchantment glint without an enchantment; false leaves the item's own look.
     */
    public ItemBuilder glow(boolean glow) {
        meta.setEnchantmentGlintOverride(glow ? Boolean.TRUE : null);
        return this;
    }

    public ItemStack build() {
        item.setItemMeta(meta);
        return item;
    }
}
