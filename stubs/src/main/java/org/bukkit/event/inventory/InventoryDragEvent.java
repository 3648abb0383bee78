// Stand-in for Paper's API: org.bukkit.event.inventory.InventoryDragEvent, a drag across slots of
// an open view.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {

    public InventoryDragEvent(InventoryView view) {
        super(view);
    }
}
