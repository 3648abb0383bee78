package com.github.velrizo.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks an inventory as one of the shop's views. The type tells InventoryListener which handler
 * a click goes to, and the data string carries that view's context, such as "categoryId:page".
 */
public class GUIHolder implements InventoryHolder {

    public enum GUIType {
        SHOP_MAIN,
        CATEGORY,
        CONFIRM,
        ADMIN,
        CATEGORY_PICKER,
        SLOT_PICKER,
        CATEGORY_SLOT_PICKER
    }

    private final GUIType type;
    private final String data;

    public GUIHolder(GUIType type) {
        this(type, null);
    }

    public GUIHolder(GUIType type, String data) {
        this.type = type;
        this.data = data;
    }

    public GUIType getType() { return type; }
    public String getData() { return data; }

    /**
     * The holder is only a marker: the inventory is created after it and never looked up through
     * it, so there is none to return.
     */
    @Override
    public Inventory getInventory() {
        return null;
    }
}
