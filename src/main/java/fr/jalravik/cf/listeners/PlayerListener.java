package fr.jalravik.cf.listeners;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.models.CoinFlipGame;
import fr.jalravik.cf.utils.EconomyUtils;
import fr.jalravik.cf.utils.MessageUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final CoinFlip plugin;

    public PlayerListener(CoinFlip plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Charger les stats
        plugin.getStatsManager().getStats(event.getPlayer());

        // Notify admins of an available update
        if (plugin.getConfigManager().isUpdateNotifierEnabled() && plugin.getConfigManager().isUpdateNotifierOnJoin()) {
            // Shown only when both config flags are on, the player has coinflips.admin, and the
            // checker has found a newer version.
            if (event.getPlayer().hasPermission("coinflips.admin") && plugin.getUpdateChecker().isUpdateAvailable()) {
                String message = plugin.getMessageManager().getMessageWithPlaceholders("update-notifier", "%current%", plugin.getDescription().getVersion(), "%latest%", plugin.getUpdateChecker().getLatestVersion());
                event.getPlayer().sendMessage(MessageUtils.colorize(message));
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Challenges are stored by target, so quitting drops only the one addressed to this
        // player. Ones they sent to others stay until they expire or are replaced.
        Player player = event.getPlayer();

        // Fermer le GUI si ouvert
        if (plugin.getGuiTracker().isInGui(player)) {
            plugin.getGuiTracker().removeFromGui(player);
        }

        // Retirer les demandes
        plugin.getChallengeManager().removeChallenge(player.getUniqueId());

        // Annuler la partie si en attente
        CoinFlipGame game = plugin.getGameManager().getPlayerGame(player.getUniqueId());
        // Only a game still WAITING is cancelled, with its stake refunded as /coinflips cancel does;
        // a game already under way is left to finish.
        if (game != null && game.getState() == CoinFlipGame.State.WAITING) {
            EconomyUtils.deposit(player, game.getBet());
            plugin.getGameManager().cancelGame(game.getGameId());
        }
    }

}
