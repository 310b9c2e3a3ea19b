/*
 * Answers PlaceholderAPI requests under the coinflips identifier, using data from the plugin's
 * StatsManager. The position key asks for the player's rank; every other known key reads one field
 * of that player's PlayerStats. Keys match regardless of case, and a null player or an unmatched
 * key yields null.
 */
package fr.jalravik.cf.utils;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.models.PlayerStats;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * %coinflips_wins%, %coinflips_losses%, %coinflips_ratio%, %coinflips_total_bet%,
 * %coinflips_profit% and %coinflips_position% of the requesting player. An unknown name gives null,
 * which leaves the placeholder as it is.
 */
public class CoinFlipPlaceholders extends PlaceholderExpansion {

    private final CoinFlip plugin;

    public CoinFlipPlaceholders(CoinFlip plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "coinflips";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Kept registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null) return null;
        if (params.equalsIgnoreCase("position")) {
            // A rank of -1 means the player has no rank and is shown as N/A.
            int rank = plugin.getStatsManager().getPlayerRank(player.getUniqueId());
            return rank == -1 ? "N/A" : String.valueOf(rank);
        }

        PlayerStats stats = plugin.getStatsManager().getStats(player.getUniqueId(), player.getName());
        switch (params.toLowerCase()) {
            case "wins":
                return String.valueOf(stats.getWins());
            case "losses":
                return String.valueOf(stats.getLosses());
            case "ratio":
                // Two decimals in the default locale, so 1 win and 0 losses gives 1.00 and 0 wins
                // over 1 loss gives 0.00.
                return String.format("%.2f", stats.getWinRatio());
            case "total_bet":
                // Doubles print as Double.toString gives them, e.g. a 5000 bet as 5000.0, and
                // profit prints the same way.
                return String.valueOf(stats.getTotalBet());
            case "profit":
                return String.valueOf(stats.getProfit());
            default:
                return null;
        }
    }
}
