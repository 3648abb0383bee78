/*
 * Runs the plugin's inventory menus. It handles clicks, drags and closes in any view whose top
 * inventory is held by a GUIHolder, and sends each click to a handler for that holder's type.
 * Buying goes through attemptPurchase, then an optional confirm menu, then executePurchase, which
 * takes hearts through the LifeStealZ hook and gives either items or console commands. Adding an
 * item or a category takes several steps, and the state for each player is kept in two maps until
 * a slot picker click uses it. Those maps are filled by a category pick and by sign prompts for a
 * price or a name. Sounds are looked up from config on first use and cached until the cache is
 * reset.
 */
package com.github.velrizo.listener;

import com.github.velrizo.VelriZoPlugin;
import com.github.velrizo.config.MessageManager;
import com.github.velrizo.gui.AdminGUI;
import com.github.velrizo.gui.GUIHolder;
import com.github.velrizo.gui.ShopGUI;
import com.github.velrizo.hook.LifeStealZHook;
import com.github.velrizo.shop.ShopCategory;
import com.github.velrizo.shop.ShopItem;
import com.github.velrizo.util.ColorUtil;
import com.github.velrizo.util.ItemBuilder;
import com.github.velrizo.util.ItemSerializer;
import com.github.velrizo.util.PlaceholderUtil;
import com.github.velrizo.util.ShopItemStackFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryListener implements Listener {

    private final VelriZoPlugin plugin;
    /**
     * Item being added by each player, keyed by UUID. Filled in startAddItem and used up in
     * handleSlotPicker. It is also dropped on an invalid price, a missing category, a cancel
     * click, or a picker closed with no sign prompt pending.
     */
    private final Map<UUID, PendingItem> pendingItems = new ConcurrentHashMap<>();

    /**
     * These three sounds are resolved together by cacheSounds. A null means the configured name
     * did not resolve, and that sound is then skipped.
     */
    private Sound clickSound;
    private Sound purchaseSound;
    private Sound errorSound;
    private boolean soundsCached = false;

    /**
     * Built once and shared. Every confirm inventory receives these same three stacks.
     */
    private static final ItemStack CONFIRM_FILLER = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build();
    private static final ItemStack CONFIRM_BTN    = new ItemBuilder(Material.LIME_STAINED_GLASS_PANE).name("&a&lCONFIRM").build();
    private static final ItemStack CANCEL_BTN     = new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name("&c&lCANCEL").lore("&7Return to the shop.").build();

    /**
     * Snapshot of the item being added. The material and amount are copied when it is created, and
     * originalItem is a clone, so later changes to the player's stack do not reach it. Every
     * construction in this file passes playerListing false.
     */
    private static class PendingItem {
        final Material material;
        final int amount;
        final String serializedData;
        final ItemStack originalItem;
        final boolean playerListing;

        /**
         * Both are filled in later steps: categoryId by a category pick or the caller, price by
         * the price prompt.
         */
        String categoryId;
        int price;

        PendingItem(ItemStack item, String serializedData, boolean playerListing) {
            this.material = item.getType();
            this.amount = item.getAmount();
            this.serializedData = serializedData;
            this.originalItem = item.clone();
            this.playerListing = playerListing;
        }
    }

    /**
     * Category being created. The icon is fixed when it is built; name and id stay null until the
     * name prompt returns.
     */
    private static class PendingCategory {
        final Material icon;
        String name;
        String id;

        PendingCategory(Material icon) {
            this.icon = icon;
        }
    }

    /**
     * Keyed by player UUID. Filled from admin slot 7 and used up in handleCategorySlotPicker.
     */
    private final Map<UUID, PendingCategory> pendingCategories = new ConcurrentHashMap<>();

    public InventoryListener(VelriZoPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Resolves all three names once. Config changes are not seen until invalidateSoundCache clears
     * the flag, which handleAdmin does after a reload.
     */
    private void cacheSounds() {
        if (soundsCached) return;
        clickSound    = resolveSound(plugin.getConfigManager().getClickSound());
        purchaseSound = resolveSound(plugin.getConfigManager().getPurchaseSound());
        errorSound    = resolveSound(plugin.getConfigManager().getErrorSound());
        soundsCached  = true;
    }

    public void invalidateSoundCache() {
        soundsCached = false;
    }

    /**
     * Any exception from valueOf, such as an unknown name, yields null rather than failing the
     * click.
     */
    private Sound resolveSound(String name) {
        try { return Sound.valueOf(name); } catch (Exception ignored) { return null; }
    }

    /**
     * Tells players holding velrizo.update about a newer version. The message is delayed 40 ticks,
     * about two seconds at the normal 20 ticks per second.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (plugin.getUpdateChecker() == null || !plugin.getUpdateChecker().isUpdateAvailable()) return;
        if (!event.getPlayer().hasPermission("velrizo.update")) return;

        Bukkit.getScheduler().runTaskLater(plugin, () -> event.getPlayer().sendMessage(
                ColorUtil.colorize("&c❤ &fVelriZo &8» &eA new version is available: &fv"
                        + plugin.getUpdateChecker().getLatestVersion())), 40L);
    }

    /**
     * Skipped if another listener already cancelled the click.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Views not held by a GUIHolder are left alone entirely.
        if (!(event.getView().getTopInventory().getHolder() instanceof GUIHolder holder)) return;

        // Holders of velrizo.ban are shut out of every shop GUI: the click is cancelled, the
        // view closed and nothing else runs.
        if (player.hasPermission("velrizo.ban")) {
            event.setCancelled(true);
            player.closeInventory();
            player.sendMessage(plugin.getMessageManager().get("shop-banned"));
            return;
        }

        // Every click in these views is cancelled, including clicks in the player's own inventory,
        // so no item can be moved in or out of a menu.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        // Empty slots do nothing, and they also play no sound.
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Clicking an item in the player's own inventory starts adding it to the shop
        if (event.getClickedInventory() != event.getView().getTopInventory()) {
            // Category holder data is "categoryId:page", so its first part names the target
            // category. From the main menu or admin panel the id stays null, and startAddItem
            // chooses the category later.
            if (holder.getType() == GUIHolder.GUIType.SHOP_MAIN || holder.getType() == GUIHolder.GUIType.CATEGORY || holder.getType() == GUIHolder.GUIType.ADMIN) {
                String categoryId = null;
                if (holder.getType() == GUIHolder.GUIType.CATEGORY) {
                    String data = holder.getData();
                    if (data != null) categoryId = data.split(":")[0];
                }
                startAddItem(player, clicked, categoryId);
            }
            return;
        }

        // Plays for every top-inventory click before dispatch, whether or not the slot does
        // anything.
        playClickSound(player);

        switch (holder.getType()) {
            case SHOP_MAIN          -> handleShopMain(player, event);
            case CATEGORY           -> handleCategory(player, event, holder);
            case CONFIRM            -> handleConfirm(player, event, holder);
            case ADMIN              -> handleAdmin(player, event);
            case CATEGORY_PICKER    -> handleCategoryPicker(player, event);
            case SLOT_PICKER        -> handleSlotPicker(player, event, holder);
            case CATEGORY_SLOT_PICKER -> handleCategorySlotPicker(player, event);
        }
    }

    /**
     * Same ban handling as clicks. Every other drag over a menu is simply cancelled.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!(event.getView().getTopInventory().getHolder() instanceof GUIHolder)) return;
        
        if (player.hasPermission("velrizo.ban")) {
            event.setCancelled(true);
            player.closeInventory();
            player.sendMessage(plugin.getMessageManager().get("shop-banned"));
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        if (!(event.getView().getTopInventory().getHolder() instanceof GUIHolder holder)) return;

        // Pending state is kept while the player is typing into a sign prompt
        if (holder.getType() == GUIHolder.GUIType.CATEGORY_PICKER || holder.getType() == GUIHolder.GUIType.SLOT_PICKER) {
            // The 5-tick delay matters because the pickers call closeInventory before requesting
            // sign input, so this event fires before the prompt exists. After the delay, a pending
            // prompt means the flow is still going; otherwise the abandoned item is dropped.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (plugin.getSignInputListener().hasPending(player.getUniqueId())) return;
                pendingItems.remove(player.getUniqueId());
            }, 5L);
        }

        // Same delayed check for a category awaiting its slot.
        if (holder.getType() == GUIHolder.GUIType.CATEGORY_SLOT_PICKER) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (plugin.getSignInputListener().hasPending(player.getUniqueId())) return;
                pendingCategories.remove(player.getUniqueId());
            }, 5L);
        }
    }

    /**
     * A category with a fixed slot is matched first. If none matches, the slot is checked against
     * the auto-placed run of categories.
     */
    private void handleShopMain(Player player, InventoryClickEvent event) {
        int slot = event.getSlot();
        int size = plugin.getConfigManager().getShopSize();

        List<ShopCategory> visible = plugin.getShopManager().getSortedCategories()
                .stream().filter(c -> canAccessCategory(player, c)).collect(Collectors.toList());

        for (ShopCategory cat : visible) {
            if (cat.getSlot() >= 0 && cat.getSlot() == slot) {
                new ShopGUI(plugin).openCategory(player, cat, 0);
                return;
            }
        }

        // Categories without a fixed slot inside the menu are laid out centred around the middle
        // row, as openMainMenu places them
        List<ShopCategory> autoPlace = visible.stream().filter(c -> c.getSlot() < 0 || c.getSlot() >= size).collect(Collectors.toList());
        // Categories whose slot is negative or outside the menu go here. A fixed in-range slot
        // that was not clicked never reaches this list.
        if (!autoPlace.isEmpty()) {
            int count = autoPlace.size();
            // For size 54 this gives 27 - 3 = 24. Three auto-placed categories then start at 24 -
            // 1 = 23 and fill slots 23, 24 and 25.
            int midRowStart = size / 2 - (size / 18);
            int startSlot = Math.max(0, midRowStart - count / 2);
            for (int i = 0; i < count; i++) {
                if (slot == startSlot + i) {
                    new ShopGUI(plugin).openCategory(player, autoPlace.get(i), 0);
                    return;
                }
            }
        }
    }

    /**
     * Holder data is "categoryId:page". A page part that is not numeric makes parseInt throw.
     */
    private void handleCategory(Player player, InventoryClickEvent event, GUIHolder holder) {
        int slot = event.getSlot();
        int size = event.getView().getTopInventory().getSize();
        
        String data = holder.getData();
        if (data == null) return;

        String[] parts = data.split(":", 2);
        String categoryId = parts[0];
        int page = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;

        ShopCategory category = plugin.getShopManager().getCategory(categoryId);
        if (category == null) return;

        // Bottom-row controls sit at fixed offsets from the end. For size 54: back is 45, previous
        // 46, add 49 and next 52. Each control is only honoured when its expected material is
        // actually drawn there.
        if (slot == size - 9 && event.getCurrentItem().getType() == Material.RED_STAINED_GLASS_PANE) {
            new ShopGUI(plugin).openMainMenu(player);
            return;
        }

        if (slot == size - 8 && event.getCurrentItem().getType() == Material.ARROW) {
            new ShopGUI(plugin).openCategory(player, category, page - 1);
            return;
        }

        if (slot == size - 2 && event.getCurrentItem().getType() == Material.ARROW) {
            new ShopGUI(plugin).openCategory(player, category, page + 1);
            return;
        }

        if (slot == size - 5 && event.getCurrentItem().getType() == Material.EMERALD) {
            startAddItem(player, null, categoryId);
            return;
        }

        // Any other bottom-row slot is decoration.
        if (slot >= size - 9) return;

        List<ShopItem> allItems = plugin.getShopManager().getItemsByCategory(categoryId);
        int usableSlots = size - 9;
        // Ceiling division with a minimum of one page. For example, 50 items with 45 usable slots
        // give 2 pages, and 0 items still give 1.
        int totalPages = Math.max(1, (int) Math.ceil((double) allItems.size() / usableSlots));

        ShopItem clickedItem = null;

        // A single page is resolved as openCategory draws it: an item's own slot when it lies in
        // the item area, else its place in the list, the later item winning a shared slot. With
        // several pages the position is treated as a list index: size 54 gives 45 usable slots,
        // so page 2 slot 3 is index 93.
        if (totalPages == 1) {
            for (int i = 0; i < allItems.size(); i++) {
                int itemSlot = allItems.get(i).getSlot();
                // No break, so when two items resolve to the same slot the last one in the list
                // wins.
                if ((itemSlot >= 0 && itemSlot < usableSlots ? itemSlot : i) == slot) clickedItem = allItems.get(i);
            }
        } else {
            int index = page * usableSlots + slot;
            if (index >= 0 && index < allItems.size()) {
                clickedItem = allItems.get(index);
            }
        }

        if (clickedItem != null) {
            // The item under the cursor must have the resolved item's material. This rejects
            // clicks when the list changed after the page was drawn.
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() != clickedItem.getMaterial()) return;
            attemptPurchase(player, clickedItem, categoryId, page, event.isShiftClick());
        }
    }

    /**
     * Slot n picks the nth accessible category in sorted order. Without a pending item the view
     * simply closes.
     */
    private void handleCategoryPicker(Player player, InventoryClickEvent event) {
        PendingItem pending = pendingItems.get(player.getUniqueId());
        if (pending == null) { player.closeInventory(); return; }

        List<ShopCategory> visible = plugin.getShopManager().getSortedCategories()
                .stream().filter(c -> canAccessCategory(player, c)).collect(Collectors.toList());

        int slot = event.getSlot();
        // Clicks past the last category are ignored, and the pending item stays.
        if (slot >= 0 && slot < visible.size()) {
            pending.categoryId = visible.get(slot).getId();
            player.closeInventory();
            promptForPrice(player, pending);
        }
    }

    /**
     * A red pane in the first bottom-row slot cancels the flow. Only lime panes above the bottom
     * row can be chosen, and the chosen slot becomes the new item's slot.
     */
    private void handleSlotPicker(Player player, InventoryClickEvent event, GUIHolder holder) {
        int slot = event.getSlot();
        int size = event.getView().getTopInventory().getSize();

        if (slot == size - 9 && event.getCurrentItem().getType() == Material.RED_STAINED_GLASS_PANE) {
            pendingItems.remove(player.getUniqueId());
            player.closeInventory();
            return;
        }

        if (slot >= size - 9) return;

        if (event.getCurrentItem().getType() != Material.LIME_STAINED_GLASS_PANE) return;

        // Removing the entry before the work means a repeated click finds nothing. A failure below
        // also leaves nothing pending.
        PendingItem pending = pendingItems.remove(player.getUniqueId());
        if (pending == null) { player.closeInventory(); return; }

        // A player listing must take the item out of the inventory first. If that fails, nothing
        // is created.
        if (pending.playerListing) {
            if (!removeListedItem(player, pending)) {
                player.sendMessage(plugin.getMessageManager().get("sell-no-item"));
                player.closeInventory();
                return;
            }
        }

        // The new item is built from the snapshot, stored, saved, and logged as a sell at the
        // chosen price.
        String id = plugin.getShopManager().generateId();
        ShopItem item = new ShopItem(id);
        item.setMaterial(pending.material);
        item.setAmount(pending.amount);
        item.setPrice(pending.price);
        item.setSlot(slot);
        item.setCategory(pending.categoryId);
        item.setSerializedItem(pending.serializedData);
        if (pending.playerListing) item.setOwner(player.getUniqueId().toString());

        plugin.getShopManager().addItem(item);
        plugin.getShopManager().saveShops();
        plugin.getTransactionLogger().logSell(player.getName(), item.getDisplayName(), pending.price);

        player.closeInventory();
        // The message receives the player, the price, the item name and the current heart count.
        player.sendMessage(plugin.getMessageManager().get("sell-success", player, pending.price, item.getDisplayName(), plugin.getLifeStealZHook().getHearts(player)));
    }

    private void startAddItem(Player player) {
        startAddItem(player, null, null);
    }

    private void startAddItem(Player player, ItemStack clickedItem) {
        startAddItem(player, clickedItem, null);
    }

    /**
     * Only holders of velrizo.admin can add items. Without a clicked item, the item in the
     * main hand is used, and air in both places is refused.
     */
    private void startAddItem(Player player, ItemStack clickedItem, String categoryId) {
        if (!player.hasPermission("velrizo.admin")) {
            player.sendMessage(plugin.getMessageManager().get("sell-no-permission"));
            return;
        }

        ItemStack itemToAdd = clickedItem;
        if (itemToAdd == null || itemToAdd.getType() == Material.AIR) {
            itemToAdd = player.getInventory().getItemInMainHand();
        }

        if (itemToAdd == null || itemToAdd.getType() == Material.AIR) {
            player.sendMessage(plugin.getMessageManager().get("sell-no-item"));
            return;
        }

        // The full stack is serialized to Base64 and stored with the new item, alongside the plain
        // material and amount.
        String serialized = ItemSerializer.toBase64(itemToAdd);
        PendingItem pending = new PendingItem(itemToAdd, serialized, false);
        pendingItems.put(player.getUniqueId(), pending);

        // A known category skips the picker. When exactly one category is accessible it is chosen
        // automatically; with none or several the picker opens.
        if (categoryId != null) {
            pending.categoryId = categoryId;
            player.closeInventory();
            promptForPrice(player, pending);
        } else {
            List<ShopCategory> visible = plugin.getShopManager().getSortedCategories()
                    .stream().filter(c -> canAccessCategory(player, c)).collect(Collectors.toList());

            if (visible.size() == 1) {
                pending.categoryId = visible.get(0).getId();
                player.closeInventory();
                promptForPrice(player, pending);
            } else {
                player.sendMessage(plugin.getMessageManager().get("category-pick"));
                new ShopGUI(plugin).openCategoryPicker(player);
            }
        }
    }

    /**
     * Parses the sign text as a whole number. Blank, decimal or non-numeric text, and any price of
     * zero or below, give an error message and drop the pending item.
     */
    private void promptForPrice(Player player, PendingItem pending) {
        plugin.getSignInputListener().requestInput(player, "Price in hearts", input -> {
            try {
                int price = Integer.parseInt(input);
                if (price <= 0) {
                    player.sendMessage(plugin.getMessageManager().get("sell-invalid-price"));
                    pendingItems.remove(player.getUniqueId());
                    return;
                }
                pending.price = price;
                // The category is fetched again because it may have been removed while the player
                // was typing. In that case the flow ends without a message.
                ShopCategory cat = plugin.getShopManager().getCategory(pending.categoryId);
                if (cat == null) { pendingItems.remove(player.getUniqueId()); return; }
                // runTask opens the slot picker on the main server thread on a later tick.
                Bukkit.getScheduler().runTask(plugin, () -> new ShopGUI(plugin).openSlotPicker(player, cat));
            } catch (NumberFormatException e) {
                player.sendMessage(plugin.getMessageManager().get("sell-invalid-price"));
                pendingItems.remove(player.getUniqueId());
            }
        });
    }

    private void handleConfirm(Player player, InventoryClickEvent event, GUIHolder holder) {
        String data = holder.getData();
        if (data == null) { player.closeInventory(); return; }

        // Holder data: itemId:categoryId:page:multiplier
        String[] parts = data.split(":");
        // Example: "abc:tools:2:8" buys item abc eight times, and a cancel returns to page 2 of
        // tools.
        String itemId = parts[0];
        String categoryId = parts.length > 1 ? parts[1] : null;
        int page = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        int multiplier = parts.length > 3 ? Integer.parseInt(parts[3]) : 1;

        // Slot 11 is confirm and slot 15 is cancel, matching openConfirmGui; other slots do
        // nothing. The item is looked up again by id in case it was removed while the menu was
        // open.
        if (event.getSlot() == 11) {
            ShopItem item = plugin.getShopManager().getItem(itemId);
            if (item != null) executePurchase(player, item, multiplier);
            else {
                player.sendMessage(ColorUtil.colorize("&cThis item is no longer available."));
                player.closeInventory();
            }
        } else if (event.getSlot() == 15) {
            player.sendMessage(plugin.getMessageManager().get("purchase-cancelled"));
            // A null category is concatenated into the holder data as the text "null", so that
            // text is treated as no category.
            if (categoryId != null && !categoryId.equals("null")) {
                ShopCategory cat = plugin.getShopManager().getCategory(categoryId);
                if (cat != null) { new ShopGUI(plugin).openCategory(player, cat, page); return; }
            }
            new ShopGUI(plugin).openMainMenu(player);
        }
    }

    /**
     * Fixed layout: 1 saves, 3 reloads, 5 adds an item, 7 creates a category, 9 to 44 list items,
     * and 45 to 53 list categories.
     */
    private void handleAdmin(Player player, InventoryClickEvent event) {
        int slot = event.getSlot();

        if (slot == 1) {
            plugin.getShopManager().saveShops();
            player.sendMessage(plugin.getMessageManager().get("admin-item-saved"));
        } else if (slot == 3) {
            plugin.reload();
            invalidateSoundCache();
            player.sendMessage(plugin.getMessageManager().get("reload-success"));
            Bukkit.getScheduler().runTask(plugin, () -> new AdminGUI(plugin).open(player));
        } else if (slot == 5) {
            startAddItem(player);
        } else if (slot == 7) {
            // The held item's material becomes the icon, with a chest used when the main hand is
            // empty.
            ItemStack hand = player.getInventory().getItemInMainHand();
            Material icon = hand.getType() != Material.AIR ? hand.getType() : Material.CHEST;
            PendingCategory pending = new PendingCategory(icon);
            pendingCategories.put(player.getUniqueId(), pending);

            player.closeInventory();
            plugin.getSignInputListener().requestInput(player, "Category Name", input -> {
                // Empty input cancels.
                if (input.isEmpty()) { pendingCategories.remove(player.getUniqueId()); return; }
                pending.name = input;
                // Only spaces are replaced, so "Rare Tools" becomes the id "rare_tools".
                pending.id = input.toLowerCase().replace(" ", "_");
                Bukkit.getScheduler().runTask(plugin, () -> new ShopGUI(plugin).openCategorySlotPicker(player));
            });
        } else if (slot >= 9 && slot < 45) {
            // Slot 9 onward maps by index into the current key order of getItems(). This works
            // only while that order matches what the panel drew, and the material check below
            // catches a mismatch.
            List<String> keys = new ArrayList<>(plugin.getShopManager().getItems().keySet());
            int index = slot - 9;
            if (index >= keys.size()) return;
            
            String itemId = keys.get(index);
            ShopItem item = plugin.getShopManager().getItem(itemId);
            if (item == null) return;

            if (event.getCurrentItem() != null && event.getCurrentItem().getType() != item.getMaterial()) {
                player.sendMessage(ColorUtil.colorize("&cShop items have changed! Please reopen the admin GUI."));
                player.closeInventory();
                return;
            }

            // Shift-click deletes the item, middle-click asks for a new price, and any other click
            // toggles enabled.
            if (event.isShiftClick()) {
                plugin.getShopManager().removeItem(itemId);
                plugin.getShopManager().saveShops();
                plugin.getTransactionLogger().logAdminAction(player.getName(), "deleted item: " + itemId);
                player.sendMessage(plugin.getMessageManager().get("admin-item-deleted", "%item%", itemId));
                Bukkit.getScheduler().runTask(plugin, () -> new AdminGUI(plugin).open(player));
            } else if (event.getClick() == ClickType.MIDDLE) {
                player.closeInventory();
                plugin.getSignInputListener().requestInput(player, "Price in hearts", input -> {
                    try {
                        int price = Integer.parseInt(input);
                        // A price of zero or below is ignored without a message. The panel reopens
                        // in every case.
                        if (price > 0) {
                            item.setPrice(price);
                            plugin.getShopManager().saveShops();
                            player.sendMessage(plugin.getMessageManager().get("admin-item-saved"));
                        }
                    } catch (NumberFormatException e) {
                        player.sendMessage(plugin.getMessageManager().get("sell-invalid-price"));
                    }
                    Bukkit.getScheduler().runTask(plugin, () -> new AdminGUI(plugin).open(player));
                });
            } else {
                item.setEnabled(!item.isEnabled());
                plugin.getShopManager().invalidateCache();
                plugin.getShopManager().saveShops();
                player.sendMessage(plugin.getMessageManager().get(item.isEnabled() ? "admin-item-toggled-on" : "admin-item-toggled-off", "%item%", item.getDisplayName()));
                Bukkit.getScheduler().runTask(plugin, () -> new AdminGUI(plugin).open(player));
            }
        } else if (slot >= 45 && slot < 54) {
            if (event.isShiftClick()) {
                // Black panes are filler with no category behind them. Plain clicks on category
                // slots do nothing.
                if (event.getCurrentItem().getType() == Material.BLACK_STAINED_GLASS_PANE) return;
                List<ShopCategory> cats = plugin.getShopManager().getSortedCategories();
                int index = slot - 45;
                if (index >= cats.size()) return;
                
                ShopCategory cat = cats.get(index);
                plugin.getShopManager().removeCategory(cat.getId());
                plugin.getShopManager().saveShops();
                plugin.getTransactionLogger().logAdminAction(player.getName(), "deleted category: " + cat.getId());
                player.sendMessage(plugin.getMessageManager().get("category-deleted", "%category%", cat.getId()));
                Bukkit.getScheduler().runTask(plugin, () -> new AdminGUI(plugin).open(player));
            }
        }
    }

    /**
     * Only lime panes are accepted, and the clicked slot becomes the category's slot.
     */
    private void handleCategorySlotPicker(Player player, InventoryClickEvent event) {
        int slot = event.getSlot();
        if (event.getCurrentItem().getType() != Material.LIME_STAINED_GLASS_PANE) return;

        PendingCategory pending = pendingCategories.remove(player.getUniqueId());
        // An id is still null if the name prompt never returned, and then nothing is created.
        if (pending != null && pending.id != null) {
            int defaultSize = plugin.getConfigManager().getDefaultCategorySize();
            // The display name gets an "&f" prefix, and the order value is the current category
            // count plus one. For example, with 4 categories the new one gets order 5.
            ShopCategory newCat = new ShopCategory(
                    pending.id, "&f" + pending.name, pending.icon, slot,
                    plugin.getShopManager().getCategories().size() + 1, defaultSize);

            plugin.getShopManager().addCategory(newCat);
            plugin.getShopManager().saveShops();
            plugin.getTransactionLogger().logAdminAction(player.getName(), "created category: " + pending.id + " (icon: " + pending.icon.name() + ", slot: " + slot + ")");
            player.sendMessage(plugin.getMessageManager().get("category-created", "%category%", pending.id));
            player.closeInventory();

            Bukkit.getScheduler().runTask(plugin, () -> new AdminGUI(plugin).open(player));
        } else {
            player.closeInventory();
        }
    }

    /**
     * Runs the checks in order: disabled item, bulk amount, hearts, then minimum hearts. It then
     * either opens the confirm menu or buys directly.
     */
    private void attemptPurchase(Player player, ShopItem item, String categoryId, int page, boolean bulk) {
        MessageManager msg = plugin.getMessageManager();
        LifeStealZHook hook = plugin.getLifeStealZHook();
        int hearts = hook.getHearts(player);

        if (!item.isEnabled()) {
            player.sendMessage(msg.get("purchase-item-disabled"));
            playErrorSound(player);
            return;
        }

        // Shift-click buys as many bundles as fit in one stack and the player can afford
        int multiplier = 1;
        // Bulk buying applies only to item rewards that no player owns.
        if (bulk && !item.isCommandReward() && item.getOwner() == null) {
            int maxStack = ShopItemStackFactory.createItem(item).getMaxStackSize();
            // Worked example: max stack 64 and amount 16 give 4 bundles. With 20 hearts, a minimum
            // of 5 and a price of 3, (20 - 5) / 3 = 5 bundles are affordable. The multiplier is
            // then min(4, 5) = 4, for a total of 12.
            int bundlesByStack = Math.max(1, maxStack / item.getAmount());
            int minHearts = plugin.getConfigManager().allowPurchaseBelowMinimum() ? 0 : hook.getMinHearts();
            int affordableHearts = hearts - minHearts;
            int bundlesByHearts = item.getPrice() > 0 ? affordableHearts / item.getPrice() : bundlesByStack;
            // When not even one bundle is affordable, the multiplier stays 1 and the checks below
            // reject the purchase.
            multiplier = Math.max(1, Math.min(bundlesByStack, bundlesByHearts));
        }

        int totalPrice = item.getPrice() * multiplier;

        if (hearts < totalPrice) {
            player.sendMessage(msg.get("purchase-not-enough-hearts", player, item.getPrice(), item.getDisplayName(), hearts));
            playErrorSound(player);
            return;
        }

        if (!plugin.getConfigManager().allowPurchaseBelowMinimum()) {
            int min = hook.getMinHearts();
            // Being exactly at the minimum already refuses the purchase. For example, a minimum of
            // 5, 10 hearts and a price of 6 leave 4, which is below 5 and is refused.
            if (hearts <= min || (hearts - totalPrice) < min) {
                player.sendMessage(msg.get("purchase-below-minimum"));
                playErrorSound(player);
                return;
            }
        }

        if (plugin.getConfigManager().isConfirmEnabled()) {
            openConfirmGui(player, item, categoryId, page, multiplier);
        } else {
            executePurchase(player, item, multiplier);
        }
    }

    /**
     * Fills every slot with filler, then places the display item at 13, confirm at 11 and cancel
     * at 15. The configured size must therefore reach slot 15.
     */
    private void openConfirmGui(Player player, ShopItem item, String categoryId, int page, int multiplier) {
        // Builds the "itemId:categoryId:page:multiplier" string that handleConfirm parses.
        GUIHolder holder = new GUIHolder(GUIHolder.GUIType.CONFIRM, item.getId() + ":" + categoryId + ":" + page + ":" + multiplier);
        Inventory gui = Bukkit.createInventory(holder, plugin.getConfigManager().getConfirmSize(),
                ColorUtil.colorize(plugin.getConfigManager().getConfirmTitle()));

        for (int i = 0; i < gui.getSize(); i++) gui.setItem(i, CONFIRM_FILLER);

        int totalAmount = item.getAmount() * multiplier;
        int totalPrice = item.getPrice() * multiplier;

        // The stack shown is capped at 64, while the lore lists the full amount and total price.
        gui.setItem(13, ShopItemStackFactory.createDisplayItem(item, Math.min(64, totalAmount), List.of(
                "&7Amount: &f" + totalAmount,
                "&cPrice: &f" + totalPrice + " ❤"
        )));
        
        gui.setItem(11, CONFIRM_BTN);
        gui.setItem(15, CANCEL_BTN);

        player.openInventory(gui);
    }

    /**
     * Hearts and the minimum are checked again because they may have changed while the confirm
     * menu was open.
     */
    private void executePurchase(Player player, ShopItem item, int multiplier) {
        LifeStealZHook hook = plugin.getLifeStealZHook();
        MessageManager msg = plugin.getMessageManager();
        int hearts = hook.getHearts(player);
        int totalPrice = item.getPrice() * multiplier;
        int totalAmount = item.getAmount() * multiplier;

        if (hearts < totalPrice) {
            player.sendMessage(msg.get("purchase-not-enough-hearts", player, totalPrice, item.getDisplayName(), hearts));
            playErrorSound(player);
            return;
        }

        if (!plugin.getConfigManager().allowPurchaseBelowMinimum()) {
            int min = hook.getMinHearts();
            if (hearts <= min || (hearts - totalPrice) < min) {
                player.sendMessage(msg.get("purchase-below-minimum"));
                playErrorSound(player);
                return;
            }
        }

        // For item rewards, space is checked before any hearts are taken. A full inventory cancels
        // the purchase unless the full-inventory behaviour is "drop".
        if (!item.isCommandReward()) {
            ItemStack reward = ShopItemStackFactory.createItem(item, totalAmount);
            boolean hasSpace = hasInventorySpace(player, reward);

            if (!hasSpace && !"drop".equalsIgnoreCase(plugin.getConfigManager().getFullInventoryBehavior())) {
                player.sendMessage(msg.get("purchase-inventory-full-cancelled"));
                playErrorSound(player);
                return;
            }

            // Hearts are removed before anything is given. If removal fails, only the error sound
            // plays.
            if (!hook.removeHearts(player, totalPrice)) {
                playErrorSound(player);
                return;
            }

            // addItem returns what did not fit, and that is dropped at the player's feet. The
            // full-inventory message appears only when the earlier estimate found too little
            // space.
            HashMap<Integer, ItemStack> excess = player.getInventory().addItem(reward);
            if (!excess.isEmpty()) {
                for (ItemStack overflow : excess.values()) player.getWorld().dropItemNaturally(player.getLocation(), overflow);
                if (!hasSpace) player.sendMessage(msg.get("purchase-inventory-full"));
            }
        } else {
            if (!hook.removeHearts(player, totalPrice)) {
                playErrorSound(player);
                return;
            }
        }

        // Each command runs as the console once per bundle. Placeholders get the single-bundle
        // price and the heart count after payment.
        if (item.isCommandReward()) {
            int newHearts = hook.getHearts(player);
            for (int i = 0; i < multiplier; i++) {
                for (String cmd : item.getCommands()) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlaceholderUtil.apply(cmd, player, item.getPrice(), item.getDisplayName(), newHearts));
                }
            }
        }

        int heartsAfter = hook.getHearts(player);
        player.sendMessage(msg.get("purchase-success", player, totalPrice, totalAmount + "x " + item.getDisplayName(), heartsAfter));
        playPurchaseSound(player);
        player.closeInventory();

        // The owner is credited with the full price paid. An owner string that is not a valid UUID
        // is silently skipped.
        if (item.getOwner() != null) {
            try {
                UUID ownerUuid = UUID.fromString(item.getOwner());
                hook.addHearts(ownerUuid, totalPrice);
            } catch (Exception ignored) {}
        }

        // The log entry and the purchase history both record the total amount and total price.
        plugin.getTransactionLogger().logPurchase(player.getName(), totalAmount + "x " + item.getDisplayName(), totalPrice, heartsAfter);
        plugin.getPurchaseHistory().addEntry(player.getUniqueId(), totalAmount + "x " + item.getDisplayName(), totalPrice);
    }

    /**
     * Estimates room in storage slots only, leaving out armour and offhand. Each empty slot counts
     * a full stack, and each similar stack counts its free room. For example, two empty slots plus
     * a stack of 60 give 64 × 2 + 4 = 132.
     */
    private boolean hasInventorySpace(Player player, ItemStack item) {
        int space = 0;
        for (ItemStack slot : player.getInventory().getStorageContents()) {
            if (slot == null || slot.getType() == Material.AIR) space += item.getMaxStackSize();
            else if (slot.isSimilar(item)) space += Math.max(0, slot.getMaxStackSize() - slot.getAmount());
        }
        return space >= item.getAmount();
    }

    /**
     * Succeeds only if at least the snapshot's amount of similar items is present. It then checks
     * that removeItem left nothing behind.
     */
    private boolean removeListedItem(Player player, PendingItem pending) {
        ItemStack toRemove = pending.originalItem.clone();
        toRemove.setAmount(pending.amount);
        
        if (!player.getInventory().containsAtLeast(toRemove, pending.amount)) return false;
        return player.getInventory().removeItem(toRemove).isEmpty();
    }

    /**
     * Categories without a permission are open to all. Otherwise the category permission,
     * velrizo.bypass or velrizo.admin grants access.
     */
    private boolean canAccessCategory(Player player, ShopCategory category) {
        return !category.hasPermission()
                || player.hasPermission(category.getPermission())
                || player.hasPermission("velrizo.bypass")
                || player.hasPermission("velrizo.admin");
    }

    /**
     * Each play method resolves the cache first. It stays silent when sounds are disabled in
     * config or the name did not resolve.
     */
    private void playClickSound(Player player) {
        cacheSounds();
        if (!plugin.getConfigManager().isSoundsEnabled() || clickSound == null) return;
        player.playSound(player.getLocation(), clickSound, plugin.getConfigManager().getClickVolume(), plugin.getConfigManager().getClickPitch());
    }

    private void playPurchaseSound(Player player) {
        cacheSounds();
        if (!plugin.getConfigManager().isSoundsEnabled() || purchaseSound == null) return;
        player.playSound(player.getLocation(), purchaseSound, plugin.getConfigManager().getPurchaseVolume(), plugin.getConfigManager().getPurchasePitch());
    }

    private void playErrorSound(Player player) {
        cacheSounds();
        if (!plugin.getConfigManager().isSoundsEnabled() || errorSound == null) return;
        player.playSound(player.getLocation(), errorSound, plugin.getConfigManager().getErrorVolume(), plugin.getConfigManager().getErrorPitch());
    }
}
