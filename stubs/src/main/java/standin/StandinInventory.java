// Stand-in server for trying CoinFlips (not the real Paper): a chest inventory, which is also the view
// of whoever has it open.
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

final class StandinInventory implements Inventory, InventoryView {
    private final ItemStack[] items;
    private final String title;

    StandinInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item; }
    @Override public Inventory getTopInventory() { return this; }
    @Override public String getTitle() { return title; }
}
