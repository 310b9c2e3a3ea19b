// Stand-in of the Paper 1.21 API for the CoinFlips stand-in server: only the members that are called.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(InventoryView view, HumanEntity who) { super(view, who); }
}
