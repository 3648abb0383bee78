// Stand-in for Paper's API: org.bukkit.inventory.InventoryHolder, what owns an inventory.
package org.bukkit.inventory;

import org.jetbrains.annotations.NotNull;

public interface InventoryHolder {
    @NotNull Inventory getInventory();
}
