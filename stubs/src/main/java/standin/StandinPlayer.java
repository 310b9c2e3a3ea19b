// Stand-in server for trying CoinFlips (not the real Paper): a player, online or known from an
// earlier join. What it is sent is printed as "[<name>] <text>".
package standin;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * A player whose messages go to the server's output. Its view is the menu it has open, or a 5-slot
 * crafting inventory when no menu is open. openInventory accepts only a StandinInventory, and any
 * other inventory fails the cast.
 */
final class StandinPlayer implements Player {
    private final StandinServer server;
    private final String name;
    private final UUID id;
    private final StandinInventory crafting = new StandinInventory(5, "Crafting");
    boolean online;
    StandinInventory open;

    StandinPlayer(StandinServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public void sendMessage(String message) { server.emit("[" + name + "] " + message); }
    @Override public boolean hasPermission(String permission) { return server.hasPermission(name, permission); }
    @Override public InventoryView getOpenInventory() { return open != null ? open : crafting; }
    @Override public void updateInventory() {}

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        open = (StandinInventory) inventory;
        return open;
    }

    @Override
    public void closeInventory() {
        if (open == null) return;
        server.fire(new InventoryCloseEvent(open, this));
        open = null;
    }
}
