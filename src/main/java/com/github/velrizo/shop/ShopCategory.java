package com.github.velrizo.shop;

import org.bukkit.Material;

/**
 * A shop category as stored under "categories.<id>" in shops.yml. A slot below zero leaves the
 * icon to be auto-placed in the main menu.
 */
public class ShopCategory {

    private final String id;
    private final String displayName;
    private final Material material;
    private final int slot;
    private final int order;
    private final int size;
    private final String permission;

    public ShopCategory(String id, String displayName, Material material, int slot, int order, int size) {
        this(id, displayName, material, slot, order, size, null);
    }

    public ShopCategory(String id, String displayName, Material material, int slot, int order, int size, String permission) {
        this.id = id;
        this.displayName = displayName;
        this.material = material;
        this.slot = slot;
        this.order = order;
        this.size = size;
        this.permission = permission;
    }

    /**
     * A null or empty permission leaves the category open to everyone.
     */
    public boolean hasPermission() {
        return permission != null && !permission.isEmpty();
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public Material getMaterial() { return material; }
    public int getSlot() { return slot; }
    public int getOrder() { return order; }
    public int getSize() { return size; }
    public String getPermission() { return permission; }
}
