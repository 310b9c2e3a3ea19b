// Stand-in of the Paper 1.21 API for the CoinFlips stand-in server: only the members that are called.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
    private final HumanEntity player;

    /** On a real server the player comes from the view. */
    public InventoryCloseEvent(InventoryView transaction, HumanEntity player) {
        super(transaction);
        this.player = player;
    }

    public final HumanEntity getPlayer() { return player; }
}
