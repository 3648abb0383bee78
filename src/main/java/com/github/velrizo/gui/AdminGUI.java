/*
 * Builds and opens a 54-slot admin panel tagged with an ADMIN GUIHolder so the inventory can be
 * told apart from the other shop views. The top row is border panes with four action buttons,
 * slots 9–44 list shop items with their settings and click hints in the lore, and the bottom row
 * shows category icons with a delete hint. The button and border stacks are static, built once and
 * placed into every panel that is opened.
 */
package com.github.velrizo.gui;

import com.github.velrizo.VelriZoPlugin;
import com.github.velrizo.shop.ShopCategory;
import com.github.velrizo.shop.ShopItem;
import com.github.velrizo.util.ColorUtil;
import com.github.velrizo.util.ItemBuilder;
import com.github.velrizo.util.ShopItemStackFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Admin management GUI for shop items.
 */
public class AdminGUI {

    /**
     * Built once when the class loads and reused for each opened panel, so changing the look here
     * changes every panel.
     */
    private static final ItemStack BORDER = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).name(" ").build();
    private static final ItemStack SAVE_BTN = new ItemBuilder(Material.WRITABLE_BOOK)
            .name("&6&lSave All").lore("&7Save changes to shops.yml.").build();
    private static final ItemStack RELOAD_BTN = new ItemBuilder(Material.REDSTONE)
            .name("&c&lReload").lore("&7Reload from file.").build();
    private static final ItemStack ADD_BTN = new ItemBuilder(Material.EMERALD)
            .name("&a&l+ Add Item").lore("&7Hold item & click.").glow(true).build();
    private static final ItemStack CREATE_CAT_BTN = new ItemBuilder(Material.CRAFTING_TABLE)
            .name("&d&l+ Create Category")
            .lore("&7Hold an item as the icon", "&7or leave hand empty for default.")
            .glow(true).build();

    private final VelriZoPlugin plugin;

    public AdminGUI(VelriZoPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.ADMIN);
        Inventory gui = Bukkit.createInventory(holder, 54, ColorUtil.colorize("&4&lAdmin Panel"));

        // The whole top row is bordered first, then slots 1, 3, 5 and 7 are overwritten with
        // buttons, so buttons alternate with border panes.
        for (int i = 0; i < 9; i++) gui.setItem(i, BORDER);
        gui.setItem(1, SAVE_BTN);
        gui.setItem(3, RELOAD_BTN);
        gui.setItem(5, ADD_BTN);
        gui.setItem(7, CREATE_CAT_BTN);

        Map<String, ShopItem> items = plugin.getShopManager().getItems();
        // Items take slots 9 through 44, 36 in all, in the map's iteration order; with 40 items
        // the last 4 are not shown.
        int slot = 9;
        for (Map.Entry<String, ShopItem> entry : items.entrySet()) {
            if (slot >= 45) break;

            ShopItem item = entry.getValue();
            List<String> lore = new ArrayList<>(8);
            lore.add("&8ID: " + item.getId());
            lore.add("&7Price: &c" + item.getPrice() + " ❤");
            lore.add("&7Category: &f" + item.getCategory());
            lore.add("&7Slot: &f" + item.getSlot());
            lore.add("&7Enabled: " + (item.isEnabled() ? "&atrue" : "&cfalse"));
            // The command count is listed only for items that reward commands.
            if (item.isCommandReward()) {
                lore.add("&7Commands: &f" + item.getCommands().size());
            }
            lore.add("");
            lore.add("&eLeft-click to toggle");
            lore.add("&6Middle-click to change price");
            lore.add("&cShift-click to delete");

            gui.setItem(slot++, ShopItemStackFactory.createDisplayItem(item, lore));
        }

        // The bottom row is bordered first so that any slot without a category still shows a pane.
        for (int i = 45; i < 54; i++) gui.setItem(i, BORDER);

        List<ShopCategory> cats = plugin.getShopManager().getSortedCategories();
        // At most 9 categories fit in slots 45–53, in sorted order; a tenth and later ones are not
        // shown.
        int catSlot = 45;
        for (ShopCategory cat : cats) {
            if (catSlot >= 54) break;
            gui.setItem(catSlot++, new ItemBuilder(cat.getMaterial())
                    .name(cat.getDisplayName())
                    .lore("&8ID: " + cat.getId(), "&7Size: &f" + cat.getSize(),
                          "&7Order: &f" + cat.getOrder(), "", "&cShift-click to delete")
                    .build());
        }

        player.openInventory(gui);
    }
}
