/*
 * Routes clicks in the plugin's chest menus to per-menu handlers, cancelling each such click so
 * items cannot be taken. A menu is recognised by comparing the colour-stripped view title with the
 * configured title, and the raw slot is turned into a pattern key through the GUI builder's slot
 * map. Keys either trigger a configured action string, handled by dispatchAction, or a built-in
 * behaviour such as opening another menu, creating a bet or joining a waiting game. Creating a bet
 * reads the amount from the clicked item's display name and then checks range, existing game,
 * cooldown and balance before withdrawing money.
 */
package fr.jalravik.cf.gui;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.models.CoinFlipGame;
import fr.jalravik.cf.utils.EconomyUtils;
import fr.jalravik.cf.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GuiListener implements Listener {

    private final CoinFlip plugin;

    public GuiListener(CoinFlip plugin) { this.plugin = plugin; }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can join or create games, so clicks by any other entity are ignored.
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        Inventory clickedInv = event.getClickedInventory();
        // Clicks outside any inventory or on an empty slot carry nothing to act on.
        if (clickedInv == null) return;
        if (event.getCurrentItem() == null) return;

        String invTitle = event.getView().getTitle();

        // Branches are tested in order and the first prefix match wins, so if one configured title
        // is a prefix of another, the earlier menu's handler receives the click.
        if (isGui(invTitle, "gui.main")) {
            event.setCancelled(true);
            handleMainMenu(player, event.getCurrentItem(), event.getRawSlot());
        } else if (isGui(invTitle, "gui.create-menu")) {
            event.setCancelled(true);
            handleCreateMenu(player, event.getCurrentItem(), event.getRawSlot());
        } else if (isGui(invTitle, "gui.join-menu")) {
            event.setCancelled(true);
            handleJoinMenu(player, event.getCurrentItem(), event.getRawSlot());
        } else if (isGui(invTitle, "gui.stats-menu")) {
            event.setCancelled(true);
            handleStatsMenu(player, event.getCurrentItem(), event.getRawSlot());
        } else if (isGui(invTitle, "gui.top-menu")) {
            event.setCancelled(true);
            handleTopMenu(player, event.getCurrentItem(), event.getRawSlot());
        } else if (isGui(invTitle, "gui.history-menu")) {
            event.setCancelled(true);
            handleHistoryMenu(player, event.getCurrentItem(), event.getRawSlot());
        }
    }

    /**
     * Reads the title from the ".title" key, falling back to ".tilte", and matches by prefix after
     * stripping colour codes, so extra text after the configured title still counts; a missing or
     * empty title never matches.
     */
    private boolean isGui(String invTitle, String guiPath) {
        String raw = plugin.getConfig().getString(guiPath + ".title",
                plugin.getConfig().getString(guiPath + ".tilte", ""));
        if (raw.isEmpty()) return false;
        String strippedInv = MessageUtils.stripColor(invTitle);
        String strippedRaw = MessageUtils.stripColor(raw);
        return strippedInv.startsWith(strippedRaw);
    }
    // ── Menu principal ────────────────────────────────────────────────────
    private void handleMainMenu(Player player, ItemStack item, int slot) {
        Map<Integer, String> slotMap = plugin.getGuiManager().getBuilder().getSlotKeyMap("gui.main");
        // "@" serves as the "nothing here" key, so unmapped slots and slots whose pattern
        // character is '@' are both ignored.
        String key = slotMap.getOrDefault(slot, "@");

        if (key.equals("@")) return;

        String action = plugin.getConfig().getString("gui.main.items." + key + ".action", "");
        // A configured action takes priority over the built-in behaviour of the key below.
        if (!action.isEmpty()) { dispatchAction(player, action); return; }

        switch (key) {
            case "#": player.closeInventory(); plugin.getGuiManager().openCreateMenu(player); break;
            case "!": player.closeInventory(); plugin.getGuiManager().openJoinMenu(player); break;
            case ":": player.closeInventory(); plugin.getGuiManager().openStatsMenu(player, player.getName()); break;
            case "%": player.closeInventory(); plugin.getGuiManager().openTopMenu(player); break;
            case "*": player.closeInventory(); plugin.getGuiManager().openHistoryMenu(player); break;
            // Any other mapped key falls back to the join menu.
            default:  player.closeInventory(); plugin.getGuiManager().openJoinMenu(player); break;
        }
    }

    // ── Menu création ─────────────────────────────────────────────────────
    private void handleCreateMenu(Player player, ItemStack item, int slot) {
        Map<Integer, String> slotMap = plugin.getGuiManager().getBuilder().getSlotKeyMap("gui.create-menu");
        String key = slotMap.getOrDefault(slot, "@");

        // "$" is the back button in this menu.
        if (key.equals("$")) {
            player.closeInventory();
            plugin.getGuiManager().openMainMenu(player);
            return;
        }

        if (key.equals("#") && item != null && item.hasItemMeta()) {
            String displayName = MessageUtils.stripColor(item.getItemMeta().getDisplayName());
            String cleaned = displayName
                    .replaceAll("[^0-9.]", "");
            if (cleaned.isEmpty()) return;
            try {
                double amount = Double.parseDouble(cleaned);
                player.closeInventory();
                processCreateGame(player, amount);
            } catch (NumberFormatException e) {
                plugin.getMessageManager().sendMessage(player, "errors.invalid-number");
            }
            return;
        }

        String action = plugin.getConfig().getString(
                "gui.create-menu.items." + key + ".action", "");
        if (!action.isEmpty()) dispatchAction(player, action);
    }

    /**
     * Checks run in a fixed order and each failure sends its own message and stops: range,
     * existing game, cooldown, then balance. Example: with min 10 and max 1000, an amount of 5
     * fails the first check and nothing else is looked at.
     */
    private void processCreateGame(Player player, double amount) {
        double min = plugin.getConfigManager().getMinBet();
        double max = plugin.getConfigManager().getMaxBet();
        if (amount < min || amount > max) {
            plugin.getMessageManager().sendMessage(player, "game.create.invalid-amount",
                    "%min%", plugin.getConfigManager().formatAmount(min), "%max%", plugin.getConfigManager().formatAmount(max));
            return;
        }
        if (plugin.getGameManager().getPlayerGame(player.getUniqueId()) != null) {
            plugin.getMessageManager().sendMessage(player, "game.join.already"); return;
        }
        if (plugin.getCooldownManager().hasCooldown(player.getUniqueId())) {
            long rem = plugin.getCooldownManager().getRemainingCooldown(player.getUniqueId());
            plugin.getMessageManager().sendMessage(player, "game.create.cooldown", "%time%", rem + "s");
            return;
        }
        if (!EconomyUtils.hasBalance(player, amount)) {
            plugin.getMessageManager().sendMessage(player, "game.create.no-money",
                    "%balance%", plugin.getConfigManager().formatAmount(EconomyUtils.getBalance(player)),
                    "%min%", plugin.getConfigManager().formatAmount(min), "%max%", plugin.getConfigManager().formatAmount(max));
            return;
        }
        // Money is withdrawn only after every check passed, and the cooldown starts only once the
        // game exists, so failed attempts leave balance and cooldown unchanged.
        EconomyUtils.withdraw(player, amount);
        CoinFlipGame game = plugin.getGameManager().createGame(player.getUniqueId(), amount, false, null);
        plugin.getCooldownManager().setCooldown(player.getUniqueId());
        plugin.getMessageManager().sendMessage(player, "game.create.success",
                "%id%", game.getGameId(),
                "%amount%", plugin.getConfigManager().formatAmount(amount));
    }

    // ── Menu join ─────────────────────────────────────────────────────────
    private void handleJoinMenu(Player player, ItemStack item, int slot) {
        Map<Integer, String> slotMap = plugin.getGuiManager().getBuilder().getSlotKeyMap("gui.join-menu");
        // Here the default is "", so unmapped slots return at the next check, while '@' marks game
        // slots rather than empty ones.
        String key = slotMap.getOrDefault(slot, "");
        if (key.equals("!")) { player.closeInventory(); plugin.getGuiManager().openMainMenu(player); return; }
        if (!key.equals("@")) return;

        // Trouver l'index de slot dans la liste des slots '@'
        List<String> pattern = plugin.getConfig().getStringList("gui.join-menu.pattern");
        // Slot numbers are computed as row times the width of the first pattern row with spaces
        // removed, defaulting to 9 columns. Example: rows "#########" and "#@@@@@@@#" give cols 9,
        // and the first '@' at row 1, column 1 is slot 10.
        int cols = pattern.isEmpty() ? 9 : pattern.get(0).replace(" ", "").length();
        List<Integer> gameSlots = new ArrayList<>();
        for (int row = 0; row < pattern.size(); row++) {
            String line = pattern.get(row).replace(" ", "");
            for (int col = 0; col < line.length(); col++) {
                if (line.charAt(col) == '@') gameSlots.add(row * cols + col);
            }
        }
        // The n-th '@' slot in reading order selects the n-th game in the order
        // getWaitingGames returns them.
        int idx = gameSlots.indexOf(slot);
        // A slot that is not one of the '@' positions is ignored.
        if (idx < 0) return;

        CoinFlipGame[] arr = plugin.getGameManager().getWaitingGames().toArray(new CoinFlipGame[0]);
        // An '@' slot past the number of waiting games holds no game and does nothing.
        if (idx >= arr.length) return;

        player.closeInventory();
        plugin.getGameManager().joinGame(arr[idx].getGameId(), player.getUniqueId());
    }

    // ── Menu stats ────────────────────────────────────────────────────────
    private void handleStatsMenu(Player player, ItemStack item, int slot) {
        Map<Integer, String> slotMap = plugin.getGuiManager().getBuilder().getSlotKeyMap("gui.stats-menu");
        // Comparing from the literal side handles slots with no mapping, where get returns null.
        if ("!".equals(slotMap.get(slot))) {
            player.closeInventory();
            plugin.getGuiManager().openMainMenu(player);
        }
    }

    // ── Menu top ──────────────────────────────────────────────────────────
    private void handleTopMenu(Player player, ItemStack item, int slot) {
        Map<Integer, String> slotMap = plugin.getGuiManager().getBuilder().getSlotKeyMap("gui.top-menu");
        String key = slotMap.getOrDefault(slot, "@");

        if (key.equals("!")) { player.closeInventory(); plugin.getGuiManager().openMainMenu(player); return; }

        if (key.equals("*") && item != null && item.hasItemMeta()) {
            String name = MessageUtils.stripColor(item.getItemMeta().getDisplayName());
            // Format : "#1. NomDuJoueur" → extraire le pseudo en nettoyant le préfixe de classement
            name = name.replaceAll("^#\\d+\\.\\s*", "").trim();
            // A name that is empty after stripping opens nothing.
            if (!name.isEmpty()) {
                player.closeInventory();
                plugin.getGuiManager().openStatsMenu(player, name);
            }
        }
    }

    // ── Historique ────────────────────────────────────────────────────────
    private void handleHistoryMenu(Player player, ItemStack item, int slot) {
        Map<Integer, String> slotMap = plugin.getGuiManager().getBuilder().getSlotKeyMap("gui.history-menu");
        if ("!".equals(slotMap.get(slot))) {
            player.closeInventory();
            plugin.getGuiManager().openMainMenu(player);
        }
    }

    // ── Dispatch actions ───────────────────────────────────────────────────
    private void dispatchAction(Player player, String action) {
        // Upper-casing lets config values match regardless of case; any unrecognised action falls
        // through the switch and does nothing, leaving the menu open.
        switch (action.toUpperCase()) {
            case "OPEN_MAIN":        player.closeInventory(); plugin.getGuiManager().openMainMenu(player); break;
            case "OPEN_CREATE_MENU": player.closeInventory(); plugin.getGuiManager().openCreateMenu(player); break;
            case "OPEN_JOIN":        player.closeInventory(); plugin.getGuiManager().openJoinMenu(player); break;
            case "OPEN_STATS":       player.closeInventory(); plugin.getGuiManager().openStatsMenu(player, player.getName()); break;
            case "OPEN_TOP":         player.closeInventory(); plugin.getGuiManager().openTopMenu(player); break;
            case "OPEN_HISTORY":     player.closeInventory(); plugin.getGuiManager().openHistoryMenu(player); break;
        }
    }
}
