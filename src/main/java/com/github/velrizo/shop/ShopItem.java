package com.github.velrizo.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;

/**
 * One shop listing as stored under "items.<id>" in shops.yml. An item with commands is a command
 * reward: buying it runs the commands instead of handing over a stack.
 */
public class ShopItem {

    private final String id;
    private Material material = Material.STONE;
    private int amount = 1;
    private int price = 1;
    private int slot = -1;
    private String category;
    private List<String> commands = new ArrayList<>();
    private boolean enabled = true;
    /**
     * The full stack as Base64 (shops.yml's "data"), or null for a plain stack of the material.
     */
    private String serializedItem;
    /**
     * The UUID string of the player credited for each sale, or null for a server listing.
     */
    private String owner;

    public ShopItem(String id) {
        this.id = id;
    }

    public boolean isCommandReward() {
        return commands != null && !commands.isEmpty();
    }

    public boolean hasSerializedItem() {
        return serializedItem != null && !serializedItem.isEmpty();
    }

    /**
     * The material in words, each capitalised: DIAMOND_SWORD gives "Diamond Sword".
     */
    public String getDisplayName() {
        StringBuilder name = new StringBuilder();
        for (String word : material.name().toLowerCase(Locale.ROOT).split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    // ── Getters and setters ────────────────────────────────────────────

    public String getId() { return id; }
    public Material getMaterial() { return material; }
    public void setMaterial(Material material) { this.material = material; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public int getSlot() { return slot; }
    public void setSlot(int slot) { this.slot = slot; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public List<String> getCommands() { return commands; }
    public void setCommands(List<String> commands) { this.commands = commands; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public String getSerializedItem() { return serializedItem; }
    public void setSerializedItem(String serializedItem) { this.serializedItem = serializedItem; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
}
