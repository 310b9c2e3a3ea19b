// Stand-in of the Paper 1.21 API for the CoinFlips stand-in server: only the members that are called.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    private final HumanEntity who;
    private boolean cancelled;

    /** On a real server the clicker comes from the view. */
    public InventoryInteractEvent(InventoryView transaction, HumanEntity who) {
        super(transaction);
        this.who = who;
    }

    public final HumanEntity getWhoClicked() { return who; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean toCancel) { cancelled = toCancel; }
}
