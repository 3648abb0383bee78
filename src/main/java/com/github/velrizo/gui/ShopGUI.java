/*
 * Builds the shop's inventories: a main menu of category icons, paged item lists per category with
 * a control row, and pickers for choosing a category, a category's menu slot, or a slot for a new
 * item. Each inventory gets a GUIHolder whose type, plus extra data for category pages ("id:page")
 * and item slot pickers (the category id), identifies which view it is. The main menu and the
 * category picker both filter categories through canAccessCategory. Menu and category slot picker
 * sizes come from config, page and item slot picker sizes from the category, and the category
 * picker size is computed from the number of visible categories.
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
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Handles opening and building the shop GUIs.
 */
public class ShopGUI {

    private final VelriZoPlugin plugin;

    /**
     * Shared static control stacks, placed into every inventory that needs them.
     */
    private static final ItemStack BACK_BUTTON = new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
            .name("&c← Back").build();

    private static final ItemStack CANCEL_BUTTON = new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
            .name("&c← Cancel").build();

    /**
     * A single-space name gives the filler pane a blank tooltip.
     */
    private static final ItemStack GRAY_FILLER = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
            .name(" ").build();

    private static final ItemStack ADD_BUTTON = new ItemBuilder(Material.EMERALD)
            .name("&a&l+ Add Item")
            .lore("&7Hold an item and click", "&7to list it for sale.")
            .glow(true)
            .build();

    private static final ItemStack SLOT_HINT = new ItemBuilder(Material.PAPER)
            .name("&e&lClick an empty slot")
            .lore("&7to place your item there.")
            .build();

    private static final ItemStack PREV_PAGE = new ItemBuilder(Material.ARROW)
            .name("&e← Previous Page").build();
    private static final ItemStack NEXT_PAGE = new ItemBuilder(Material.ARROW)
            .name("&eNext Page →").build();

    public ShopGUI(VelriZoPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Fixed-slot categories are placed first, so auto-placed ones can only use slots they left
     * empty.
     */
    public void openMainMenu(Player player) {
        int size = plugin.getConfigManager().getShopSize();
        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.SHOP_MAIN);
        Inventory gui = Bukkit.createInventory(holder, size,
                ColorUtil.colorize(plugin.getConfigManager().getShopTitle()));

        List<ShopCategory> visible = plugin.getShopManager().getSortedCategories().stream()
                .filter(c -> canAccessCategory(player, c))
                .collect(Collectors.toList());

        // Place categories that have a valid fixed slot; collect the rest for auto-placement
        List<ShopCategory> autoPlace = new ArrayList<>();
        for (ShopCategory cat : visible) {
            int itemCount = plugin.getShopManager().getItemsByCategory(cat.getId()).size();
            ItemStack icon = new ItemBuilder(cat.getMaterial())
                    .name(cat.getDisplayName())
                    .lore("&7Items: &f" + itemCount, "", "&eClick to browse!")
                    .build();

            // A slot counts as fixed only when it lies inside the menu; negative or too-large
            // slots send the category to auto-placement.
            if (cat.getSlot() >= 0 && cat.getSlot() < size) {
                gui.setItem(cat.getSlot(), icon);
            } else {
                autoPlace.add(cat);
            }
        }

        // Auto-place the remaining categories sequentially, centered in the menu
        if (!autoPlace.isEmpty()) {
            int count = autoPlace.size();
            // Picks a slot near the middle of the menu: for size 27 this is 13 - 1 = 12, and with
            // 3 auto-placed categories startSlot is 12 - 1 = 11, giving slots 11, 12 and 13.
            int midRowStart = (size / 2) - (size / 18);
            // Clamped at 0 so many auto-placed categories cannot start at a negative slot.
            int startSlot = Math.max(0, midRowStart - (count / 2));
            
            for (int i = 0; i < count; i++) {
                int slot = startSlot + i;
                if (slot >= size) break;
                // Each auto-placed category is tied to startSlot plus its index, so if that slot
                // already holds a fixed-slot icon this category is not placed anywhere.
                if (gui.getItem(slot) == null) {
                    ShopCategory cat = autoPlace.get(i);
                    int itemCount = plugin.getShopManager().getItemsByCategory(cat.getId()).size();
                    gui.setItem(slot, new ItemBuilder(cat.getMaterial())
                            .name(cat.getDisplayName())
                            .lore("&7Items: &f" + itemCount, "", "&eClick to browse!")
                            .build());
                }
            }
        }

        player.openInventory(gui);
    }

    /**
     * Shows which menu slots are taken by categories and fills every other slot with a lime pane
     * to click.
     */
    public void openCategorySlotPicker(Player player) {
        int size = plugin.getConfigManager().getShopSize();
        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.CATEGORY_SLOT_PICKER);
        Inventory gui = Bukkit.createInventory(holder, size,
                ColorUtil.colorize("&0Choose Slot for Category"));

        // Mark taken slots with the category icon, free slots get lime glass
        for (ShopCategory cat : plugin.getShopManager().getSortedCategories()) {
            int catSlot = cat.getSlot();
            // Categories whose slot falls outside the menu do not mark any slot.
            if (catSlot >= 0 && catSlot < size) {
                gui.setItem(catSlot, new ItemBuilder(cat.getMaterial())
                        .name("&7" + cat.getDisplayName() + " &8(occupied)")
                        .build());
            }
        }

        ItemStack freeSlot = new ItemBuilder(Material.LIME_STAINED_GLASS_PANE)
                .name("&a&lEmpty Slot")
                .lore("&eClick to place category here!")
                .build();
        for (int i = 0; i < size; i++) {
            // Each free slot gets its own clone of the pane rather than the same stack.
            if (gui.getItem(i) == null) gui.setItem(i, freeSlot.clone());
        }

        player.openInventory(gui);
    }

    /**
     * Open a specific category page with pagination support.
     */
    public void openCategory(Player player, ShopCategory category, int page) {
        // The bottom row holds controls: back at size-9, previous at size-8, add at size-5, next
        // at size-2 and hearts at size-1.
        int size = category.getSize();
        int usableSlots = size - 9; // bottom row is for controls
        List<ShopItem> allItems = plugin.getShopManager().getItemsByCategory(category.getId());
        
        // With 50 items and size 54, usableSlots is 45 and ceil(50 / 45) gives 2 pages; an empty
        // category still gets 1 page.
        int totalPages = Math.max(1, (int) Math.ceil((double) allItems.size() / usableSlots));
        // Out-of-range pages are clamped, so asking for page 5 of 2 opens the last page.
        if (page < 0) page = 0;
        if (page >= totalPages) page = totalPages - 1;
        
        // The holder carries the category id and the clamped page joined as "id:page".
        String holderData = category.getId() + ":" + page;
        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.CATEGORY, holderData);
        String title = category.getDisplayName();
        // The page counter is added to the title only when there is more than one page.
        if (totalPages > 1) {
            title += " &8(" + (page + 1) + "/" + totalPages + ")";
        }
        Inventory gui = Bukkit.createInventory(holder, size, ColorUtil.colorize(title));

        // Back button
        gui.setItem(size - 9, BACK_BUTTON);

        // Pagination navigation
        if (page > 0) {
            gui.setItem(size - 8, PREV_PAGE);
        }
        if (page < totalPages - 1) {
            gui.setItem(size - 2, NEXT_PAGE);
        }

        // Admin add button (center of control row)
        if (player.hasPermission("velrizo.admin")) {
            gui.setItem(size - 5, ADD_BUTTON);
        }

        // Hearts are read from the hook each time the page opens, so the counter reflects the
        // value at opening.
        int hearts = plugin.getLifeStealZHook().getHearts(player);
        gui.setItem(size - 1, new ItemBuilder(Material.RED_DYE)
                .name("&c❤ Your Hearts: &f" + hearts)
                .build());

        // For page 1 with 45 usable slots and 50 items, indices 45 to 49 are shown in slots 0 to
        // 4.
        int startIndex = page * usableSlots;
        int endIndex = Math.min(startIndex + usableSlots, allItems.size());

        for (int i = startIndex; i < endIndex; i++) {
            ShopItem item = allItems.get(i);
            
            // If there's only one page, honor the item's own slot when it is valid.
            // Otherwise place the item by its position on the current page.
            int guiSlot;
            // On a single page an item's own slot is used when it lies in the item area; across
            // several pages positions are sequential so items on each page fill from slot 0.
            if (totalPages == 1 && item.getSlot() >= 0 && item.getSlot() < usableSlots) {
                guiSlot = item.getSlot();
            } else {
                guiSlot = i - startIndex;
            }
            
            if (guiSlot < usableSlots) {
                gui.setItem(guiSlot, buildItemDisplay(item));
            }
        }

        player.openInventory(gui);
    }

    // Defaults to the first page
    public void openCategory(Player player, ShopCategory category) {
        openCategory(player, category, 0);
    }

    /**
     * The lore passed here shows amount, price and the purchase click hints.
     */
    private ItemStack buildItemDisplay(ShopItem item) {
        return ShopItemStackFactory.createDisplayItem(item, List.of(
            "&7Amount: &f" + item.getAmount(),
            "&cPrice: &f" + item.getPrice() + " ❤",
            "",
            "&eLeft-Click to purchase!",
            "&6Shift-Click to bulk-buy!"
        ));
    }

    /**
     * Access is granted when the category has no permission, when the player holds it, or when
     * they hold velrizo.bypass or velrizo.admin.
     */
    private boolean canAccessCategory(Player player, ShopCategory category) {
        return !category.hasPermission()
                || player.hasPermission(category.getPermission())
                || player.hasPermission("velrizo.bypass")
                || player.hasPermission("velrizo.admin");
    }

    /**
     * Opens a picker listing the categories the player can access.
     */
    public void openCategoryPicker(Player player) {
        List<ShopCategory> sorted = plugin.getShopManager().getSortedCategories().stream()
                .filter(c -> canAccessCategory(player, c))
                .collect(Collectors.toList());

        // One row per 9 categories, plus one extra row
        int rows = Math.max(1, (int) Math.ceil((double) sorted.size() / 9));
        // Ten categories give rows = 2 and size 27; none give rows = 1 and size 18; fifty give 63,
        // capped to 54.
        int size = Math.min(54, Math.max(18, (rows + 1) * 9)); // At least 2 rows, at most 6

        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.CATEGORY_PICKER);
        Inventory gui = Bukkit.createInventory(holder, size, ColorUtil.colorize("&0Choose Category"));

        // A category's slot equals its index in the filtered list; with the cap at 54, categories
        // past the 54th are not listed.
        for (int i = 0; i < sorted.size() && i < size; i++) {
            ShopCategory cat = sorted.get(i);
            gui.setItem(i, new ItemBuilder(cat.getMaterial())
                    .name(cat.getDisplayName())
                    .lore("&eClick to select!")
                    .build());
        }

        player.openInventory(gui);
    }

    /**
     * Slot picker for a new item, sized to the category.
     */
    public void openSlotPicker(Player player, ShopCategory category) {
        int size = category.getSize();
        // The holder carries the category id so the chosen slot can be tied to that category.
        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.SLOT_PICKER, category.getId());
        Inventory gui = Bukkit.createInventory(holder, size,
                ColorUtil.colorize("&0Place Item — " + category.getDisplayName()));

        // Bottom row filler
        for (int i = size - 9; i < size; i++) gui.setItem(i, GRAY_FILLER);
        // The cancel button and hint overwrite the filler at the row's first and middle slots.
        gui.setItem(size - 9, CANCEL_BUTTON);
        gui.setItem(size - 5, SLOT_HINT);

        // Mark occupied slots
        for (ShopItem item : plugin.getShopManager().getAllItemsByCategory(category.getId())) {
            int slot = item.getSlot();
            // Only slots in the item area above the control row are marked; other stored slots are
            // ignored.
            if (slot >= 0 && slot < size - 9) {
                gui.setItem(slot, ShopItemStackFactory.createDisplayItem(item,
                    List.of(item.isEnabled()
                            ? "&7Already listed here."
                            : "&8Disabled item still reserves this slot.")));
            }
        }

        // Mark free slots with lime glass
        ItemStack freeSlot = new ItemBuilder(Material.LIME_STAINED_GLASS_PANE)
                .name("&a&lEmpty Slot")
                .lore("&eClick to place your item here!")
                .build();
        // Only the item area is filled, leaving the control row as set above.
        for (int i = 0; i < size - 9; i++) {
            if (gui.getItem(i) == null) gui.setItem(i, freeSlot.clone());
        }

        player.openInventory(gui);
    }
}
