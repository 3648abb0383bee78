// Stand-in for Paper's API: org.bukkit.inventory.meta.ItemMeta, an item's display name, item name,
// lore and enchantment glint.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

/**
 * A class here, where Paper's ItemMeta is an interface; it keeps only display name, item name,
 * lore and glint override, so equals and hashCode compare just those four.
 */
public class ItemMeta implements Cloneable {

    private Component displayName;
    private Component itemName;
    private List<Component> lore;
    private Boolean glintOverride;

    public boolean hasDisplayName() { return displayName != null; }
    public Component displayName() { return displayName; }
    public void displayName(Component displayName) { this.displayName = displayName; }

    public boolean hasItemName() { return itemName != null; }
    public Component itemName() { return itemName; }
    public void itemName(Component itemName) { this.itemName = itemName; }

    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public Boolean getEnchantmentGlintOverride() { return glintOverride; }
    public void setEnchantmentGlintOverride(Boolean override) { this.glintOverride = override; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(itemName, m.itemName)
                && Objects.equals(lore, m.lore) && Objects.equals(glintOverride, m.glintOverride);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, itemName, lore, glintOverride); }
}
