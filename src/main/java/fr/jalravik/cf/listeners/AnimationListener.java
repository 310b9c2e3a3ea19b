/*
 * Cancels each inventory drag by a player whose tracked menu is the animation one; drags in other
 * menus, and drags by non-player entities, pass through unchanged.
 */
package fr.jalravik.cf.listeners;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.gui.GuiTracker;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Keeps items from being dragged into the spinning-heads menu. Its clicks are already cancelled by
 * GuiListener.
 */
public class AnimationListener implements Listener {

    private final CoinFlip plugin;

    public AnimationListener(CoinFlip plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        // The menu type is looked up anew on every drag event, so the cancel stops once the
        // tracker no longer maps the player to ANIMATION.
        if (plugin.getGuiTracker().getGuiType(player) == GuiTracker.GuiType.ANIMATION) {
            event.setCancelled(true);
        }
    }
}
