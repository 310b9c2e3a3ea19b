/*
 * Routes clicks in the plugin's menus to actions. A click by a player the GuiTracker lists is
 * cancelled, and the "cf_action" string in the clicked item's persistent data picks the action:
 * open another menu (OPEN_), create a game (CREATE_GAME) or join one (JOIN_GAME). Game actions
 * check the player's state and balance, withdraw the stake through EconomyUtils, then hand over to
 * the game manager. Closing any inventory drops the player from the tracker, so a menu's type is
 * recorded only after that menu has been opened.
 */
package fr.jalravik.cf.listeners;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.gui.GuiManager;
import fr.jalravik.cf.gui.GuiTracker;
import fr.jalravik.cf.models.CoinFlipGame;
import fr.jalravik.cf.utils.EconomyUtils;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class GuiListener implements Listener {

    private final CoinFlip plugin;
    private final GuiManager guiManager;
    private final GuiTracker guiTracker;

    /**
     * Builds its own GuiManager but takes the plugin's shared GuiTracker, so the tracking state
     * read here is the same one PlayerListener clears on quit.
     */
    public GuiListener(CoinFlip plugin) {
        this.plugin = plugin;
        this.guiManager = new GuiManager(plugin);
        this.guiTracker = plugin.getGuiTracker();
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can be tracked, so other clickers are ignored.
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        // Inventories not registered in the tracker are left alone, so ordinary containers keep
        // their normal click behaviour.
        if (!guiTracker.isInGui(player)) {
            return;
        }

        event.setCancelled(true); // Empêcher le vol d'items

        GuiTracker.GuiType guiType = guiTracker.getGuiType(player);
        if (guiType == null) {
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null) return;

        ItemMeta meta = clicked.getItemMeta();
        if (meta == null) return;

        // Read action stored in PersistentDataContainer
        NamespacedKey actionKey = new NamespacedKey(plugin, "cf_action");
        // Action strings take the forms "OPEN_<TARGET>" or "OPEN_STATS <name>", "CREATE_GAME
        // <bet>" and "JOIN_GAME <gameId>"; a missing key leaves action null.
        String action = null;
        if (meta.getPersistentDataContainer().has(actionKey, PersistentDataType.STRING)) {
            action = meta.getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
        }

        // Items with no action, such as fillers, do nothing, though the click has already been
        // cancelled.
        if (action == null || action.isBlank()) return;

        // Handle navigation
        if (action.startsWith("OPEN_")) {
            // The word after the prefix must match a case exactly; an unknown target does nothing
            // but still returns.
            String nav = action.substring("OPEN_".length()).split(" ")[0];
            switch (nav) {
                case "MAIN":
                    guiManager.openMainMenu(player);
                    // The type is set after opening because opening a new inventory closes the
                    // current one, and onInventoryClose then removes the player from the tracker;
                    // reversing the order would lose the new type.
                    guiTracker.setGuiType(player, GuiTracker.GuiType.MAIN);
                    break;
                case "CREATE":
                    guiManager.openCreateMenu(player);
                    guiTracker.setGuiType(player, GuiTracker.GuiType.CREATE);
                    break;
                case "JOIN":
                    guiManager.openJoinMenu(player);
                    guiTracker.setGuiType(player, GuiTracker.GuiType.JOIN);
                    break;
                case "STATS":
                    // support optional target param
                    String[] parts = action.split(" ", 2);
                    // "OPEN_STATS <name>" splits into two parts and opens that player's stats,
                    // while a bare "OPEN_STATS" opens the clicker's own.
                    if (parts.length > 1) {
                        guiManager.openStatsMenu(player, parts[1]);
                    } else {
                        guiManager.openStatsMenu(player);
                    }
                    guiTracker.setGuiType(player, GuiTracker.GuiType.STATS);
                    break;
                case "TOP":
                    guiManager.openTopMenu(player);
                    guiTracker.setGuiType(player, GuiTracker.GuiType.TOP);
                    break;
                case "HISTORY":
                    guiManager.openHistoryMenu(player);
                    guiTracker.setGuiType(player, GuiTracker.GuiType.HISTORY);
                    break;
                default:
                    break;
            }
            return;
        }

        // CREATE_GAME with bet
        if (action.startsWith("CREATE_GAME ")) {
            // The limit of 2 keeps everything after the first space as the bet text, e.g.
            // "CREATE_GAME 500" gives 500.0.
            String[] parts = action.split(" ", 2);
            try {
                double bet = Double.parseDouble(parts[1]);
                if (bet <= 0) {
                    plugin.getMessageManager().sendMessage(player, "commands.invalid-bet");
                    player.closeInventory();
                    return;
                }
                // The checks run in order: positive bet, no current game, enough money, then the
                // configured range; each failure sends its message and closes the menu before any
                // money moves.
                if (plugin.getGameManager().getPlayerGame(player.getUniqueId()) != null) {
                    plugin.getMessageManager().sendMessage(player, "commands.already-in-game");
                    player.closeInventory();
                    return;
                }
                if (!EconomyUtils.hasBalance(player, bet)) {
                    plugin.getMessageManager().sendMessage(player, "commands.not-enough-money", "%amount%", plugin.getConfigManager().formatAmount(bet), "%currency%", EconomyUtils.getCurrencyName());
                    player.closeInventory();
                    return;
                }
                // check min/max
                double minBet = plugin.getConfigManager().getMinBet();
                double maxBet = plugin.getConfigManager().getMaxBet();
                // The bypass permission skips only the min/max range; the positive, balance and
                // one-game checks still apply.
                if (!player.hasPermission("coinflips.bypass") && (bet < minBet || bet > maxBet)) {
                    // Values are cut to whole numbers for the message, e.g. a bet of 1500.75 shows
                    // as 1500.
                    plugin.getMessageManager().sendMessage(player, "commands.out-of-range", "%number%", String.valueOf((long) bet), "%min%", String.valueOf((long) minBet), "%max%", String.valueOf((long) maxBet));
                    player.closeInventory();
                    return;
                }
                // The stake is withdrawn before the game is registered, so the bet stored with the
                // game has already left the creator's balance.
                EconomyUtils.withdraw(player, bet);
                plugin.getGameManager().createGame(player.getUniqueId(), bet, false, null);
                plugin.getMessageManager().sendMessage(player, "create.success", "%amount%", plugin.getConfigManager().formatAmount(bet), "%currency%", EconomyUtils.getCurrencyName());
                player.closeInventory();
            } catch (NumberFormatException ignored) {}
            return;
        }

        // JOIN_GAME <gameId>
        if (action.startsWith("JOIN_GAME ")) {
            String[] parts = action.split(" ", 2);
            if (parts.length > 1) {
                String gameId = parts[1];
                // Every check below reads the game looked up here by the id after the first space.
                CoinFlipGame game = plugin.getGameManager().getGame(gameId);
                if (game == null) {
                    plugin.getMessageManager().sendMessage(player, "commands.game-not-found");
                    return;
                }
                if (game.getCreator().equals(player.getUniqueId())) {
                    plugin.getMessageManager().sendMessage(player, "commands.cannot-join-own");
                    return;
                }
                if (game.getState() != CoinFlipGame.State.WAITING) {
                    plugin.getMessageManager().sendMessage(player, "commands.game-not-waiting");
                    return;
                }
                if (plugin.getGameManager().getPlayerGame(player.getUniqueId()) != null) {
                    plugin.getMessageManager().sendMessage(player, "commands.already-in-game");
                    return;
                }
                if (!EconomyUtils.hasBalance(player, game.getBet())) {
                    plugin.getMessageManager().sendMessage(player, "commands.not-enough-money", "%amount%", plugin.getConfigManager().formatAmount(game.getBet()), "%currency%", EconomyUtils.getCurrencyName());
                    return;
                }
                // After all checks pass, the joiner pays the same bet, is added to the game, is
                // told who created it, and the menu closes before the game starts.
                EconomyUtils.withdraw(player, game.getBet());
                plugin.getGameManager().joinGame(gameId, player.getUniqueId());
                plugin.getMessageManager().sendMessage(player, "join.success", "%creator%", Bukkit.getOfflinePlayer(game.getCreator()).getName(), "%amount%", plugin.getConfigManager().formatAmount(game.getBet()), "%currency%", EconomyUtils.getCurrencyName());
                player.closeInventory();
                plugin.getGameManager().startGame(game);
            }
            return;
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getPlayer();
        // Any close of a tracked inventory ends tracking, including the close fired when one menu
        // replaces another.
        if (guiTracker.isInGui(player)) {
            guiTracker.removeFromGui(player);
        }
    }
}
