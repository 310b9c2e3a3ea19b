/*
 * Caches PlayerStats per player, loading each entry lazily from the database when one is
 * configured and saving it after every recorded win or loss. finishGame in GameManager calls
 * recordWin and recordLoss; the leaderboard methods rank only the cached entries, by profit from
 * highest to lowest.
 */
package fr.jalravik.cf.managers;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.models.PlayerStats;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class StatsManager {

    private final CoinFlip plugin;
    /**
     * Entries stay until clearStats empties the whole cache.
     */
    private final Map<UUID, PlayerStats> playerStats;

    public StatsManager(CoinFlip plugin) {
        this.plugin = plugin;
        this.playerStats = new ConcurrentHashMap<>();
    }

    public PlayerStats getStats(UUID playerId, String playerName) {
        // The loader runs only for an id not yet cached, so the database is read once per player
        // until clearStats; with no database, or no stored row, fresh stats are created under the
        // given name.
        return playerStats.computeIfAbsent(playerId, k -> {
            if (plugin.getDatabaseManager() != null) {
                PlayerStats loaded = plugin.getDatabaseManager().loadStats(playerId, playerName);
                if (loaded != null) return loaded;
            }
            return new PlayerStats(playerId, playerName);
        });
    }

    public PlayerStats getStats(Player player) {
        return getStats(player.getUniqueId(), player.getName());
    }

    /**
     * Uses the online name only when the player is not cached yet; a cached entry is updated even
     * if the player has left.
     */
    public void recordWin(UUID playerId, double amount, String opponentName) {
        String playerName = null;
        Player player = Bukkit.getPlayer(playerId);
        if (player != null) {
            playerName = player.getName();
        }

        // A player who is online but not cached is loaded first, from the database when it holds
        // them. A player who is neither cached nor online gets no record, and nothing is saved.
        PlayerStats stats = playerStats.get(playerId);
        if (stats != null) {
            stats.recordWin(amount, opponentName);
        } else if (playerName != null) {
            stats = getStats(playerId, playerName);
            stats.recordWin(amount, opponentName);
        }

        if (stats != null && plugin.getDatabaseManager() != null) {
            plugin.getDatabaseManager().saveStats(stats);
        }
    }

    /**
     * Works like recordWin: a player who is neither cached nor online gets no record and nothing
     * is saved.
     */
    public void recordLoss(UUID playerId, double amount, String opponentName) {
        String playerName = null;
        Player player = Bukkit.getPlayer(playerId);
        if (player != null) {
            playerName = player.getName();
        }

        PlayerStats stats = playerStats.get(playerId);
        if (stats != null) {
            stats.recordLoss(amount, opponentName);
        } else if (playerName != null) {
            stats = getStats(playerId, playerName);
            stats.recordLoss(amount, opponentName);
        }

        if (stats != null && plugin.getDatabaseManager() != null) {
            plugin.getDatabaseManager().saveStats(stats);
        }
    }

    public List<PlayerStats> getLeaderboard() {
        // Orders by profit from high to low: profits 50, -20 and 10 come out as 50, 10, -20.
        return playerStats.values().stream()
            .sorted((a, b) -> Double.compare(b.getProfit(), a.getProfit()))
            .toList();
    }

    /**
     * Stream.limit throws IllegalArgumentException for a negative limit.
     */
    public List<PlayerStats> getTopPlayers(int limit) {
        return getLeaderboard().stream()
            .limit(limit)
            .toList();
    }

    /**
     * Rank is 1-based, so the top player is 1; -1 means the player is not cached, and each call
     * sorts the whole cache again.
     */
    public int getPlayerRank(UUID playerId) {
        List<PlayerStats> leaderboard = getLeaderboard();
        for (int i = 0; i < leaderboard.size(); i++) {
            if (leaderboard.get(i).getPlayerId().equals(playerId)) {
                return i + 1;
            }
        }
        return -1;
    }

    public void clearStats() {
        playerStats.clear();
    }
}
