package fr.jalravik.cf.listeners;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.utils.MessageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PatternGuiBuilder implements Listener {

    private final CoinFlip plugin;

    public PatternGuiBuilder(CoinFlip plugin) {
        this.plugin = plugin;
    }

    /**
     * Build an inventory based on a simple pattern. Each character in the pattern maps to an ItemStack provided.
     * Example pattern lines: ["ABCD", "#####", "     ", "#####", "IJKL"]
     * mapping: A->ItemStack1, B->ItemStack2, ...
     */
    public Inventory build(String title, String[] pattern, Map<Character, ItemStack> mapping) {
        // Calculate inventory size, capped at 6 rows
        int rows = Math.max(1, pattern.length);
        // Rows follow the pattern lines but stay within 1 to 6, i.e. 9 to 54 slots; lines past the
        // sixth are ignored.
        rows = Math.min(rows, 6);
        int size = rows * 9;

        Inventory inv = Bukkit.createInventory(null, size, title == null ? "" : MessageUtils.colorize(title));

        for (int row = 0; row < rows; row++) {
            String line = pattern[row];
            if (line == null) continue;
            // Only the first nine characters of a line count. The slot is row * 9 + col, e.g. row
            // 2, column 3 is slot 21. Characters with no mapping, such as spaces, leave the slot
            // empty.
            for (int col = 0; col < Math.min(9, line.length()); col++) {
                char c = line.charAt(col);
                ItemStack item = mapping.get(c);
                if (item != null) {
                    inv.setItem(row * 9 + col, item);
                }
            }
        }

        return inv;
    }

    /**
     * Maps each slot of the "<path>.pattern" rows in the plugin config to its pattern character,
     * spaces dropped, with the slot at row * 9 + column.
     */
    public Map<Integer, String> getSlotKeyMap(String path) {
        Map<Integer, String> slots = new HashMap<>();
        List<String> pattern = plugin.getConfig().getStringList(path + ".pattern");
        for (int row = 0; row < pattern.size(); row++) {
            String line = pattern.get(row).replace(" ", "");
            for (int col = 0; col < line.length(); col++) {
                slots.put(row * 9 + col, String.valueOf(line.charAt(col)));
            }
        }
        return slots;
    }
}
