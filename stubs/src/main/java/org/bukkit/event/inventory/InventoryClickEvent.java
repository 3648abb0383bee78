// Stand-in for Paper's API: org.bukkit.event.inventory.InventoryClickEvent, a click on a slot of
// the top inventory or of the player's own.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {

    private final Inventory clickedInventory;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, Inventory clickedInventory, int slot, ClickType click) {
        super(view);
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.click = click;
    }

    public Inventory getClickedInventory() { return clickedInventory; }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public ItemStack getCurrentItem() { return clickedInventory.getItem(slot); }
}
