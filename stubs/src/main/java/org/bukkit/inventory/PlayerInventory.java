// Stand-in for Paper's API: org.bukkit.inventory.PlayerInventory, 36 storage slots of which slot 0
// is the main hand.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {

    public PlayerInventory(HumanEntity owner) {
        super(owner, 36, Component.text(owner.getName() + "'s inventory"));
    }

    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(0);
        return held == null ? new ItemStack(Material.AIR) : held;
    }

    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
}
