// Stand-in of the Paper 1.21 API for the CoinFlips stand-in server: only the members that are called.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int slot;

    /** Clicks on the top inventory only, the slot being its index. */
    public InventoryClickEvent(InventoryView view, HumanEntity who, int slot) {
        super(view, who);
        this.slot = slot;
    }

    public int getSlot() { return slot; }
    public int getRawSlot() { return slot; }
    public Inventory getClickedInventory() { return getView().getTopInventory(); }
    public ItemStack getCurrentItem() { return getView().getTopInventory().getItem(slot); }
}
