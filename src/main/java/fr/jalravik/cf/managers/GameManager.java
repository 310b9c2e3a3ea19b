/*
 * Tracks coin-flip games in memory: one map from a generated id to each game, and one from each
 * player to the id of the game they created or joined. getWaitingGames lists public games in
 * WAITING state. joinGame sets the opponent and RUNNING state. startGame runs a per-tick animation
 * timer that ends by calling finishGame, which pays the winner, records stats through
 * StatsManager, posts webhook messages and drops the game 60 ticks later. cancelGame removes one
 * game, and cancelAllGames refunds unfinished games and clears everything.
 */
package fr.jalravik.cf.managers;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.gui.GuiTracker;
import fr.jalravik.cf.models.CoinFlipGame;
import fr.jalravik.cf.utils.EconomyUtils;
import fr.jalravik.cf.utils.SchedulerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class GameManager {

    private final CoinFlip plugin;
    /**
     * Every lookup, listing and shutdown refund reads this map.
     */
    private final Map<String, CoinFlipGame> games;
    /**
     * Holds a single id per player, so a later createGame or joinGame by the same player
     * overwrites the earlier entry.
     */
    private final Map<UUID, String> playerGames;
    /**
     * Starts at 1 and is not persisted, so ids begin again from GAME-1 with each new GameManager.
     */
    private int gameIdCounter = 1;
    /**
     * Maps an externally started timer handle to a game id; only cancelAllGames cancels these
     * handles.
     */
    private final Map<Object, String> gameTimers;

    public GameManager(CoinFlip plugin) {
        this.plugin = plugin;
        this.games = new ConcurrentHashMap<>();
        this.playerGames = new ConcurrentHashMap<>();
        this.gameTimers = new ConcurrentHashMap<>();
    }

    public CoinFlipGame createGame(UUID creator, double bet, boolean isPrivate, String password) {
        // Reads the counter, then increments it: the first call builds GAME-1 and leaves the
        // counter at 2.
        String gameId = "GAME-" + (gameIdCounter++);
        CoinFlipGame game = new CoinFlipGame(gameId, creator, bet, isPrivate, password);
        games.put(gameId, game);
        playerGames.put(creator, gameId);

        // Private games are not announced, and a creator the server has no name for is announced
        // as Unknown.
        if (!isPrivate) {
            String creatorName = Bukkit.getOfflinePlayer(creator).getName();
            if (creatorName == null) creatorName = "Unknown";
            plugin.getDiscordWebhook().send("embed.create", creatorName, bet, "coins");
        }

        return game;
    }

    public CoinFlipGame getGame(String gameId) {
        return games.get(gameId);
    }

    public CoinFlipGame getPlayerGame(UUID playerId) {
        String gameId = playerGames.get(playerId);
        return gameId != null ? games.get(gameId) : null;
    }

    /**
     * An unknown id is ignored; otherwise the player becomes the opponent, their entry points at
     * this game, and the start time is stored in epoch milliseconds.
     */
    public void joinGame(String gameId, UUID player) {
        CoinFlipGame game = games.get(gameId);
        if (game != null) {
            game.setOpponent(player);
            playerGames.put(player, gameId);
            game.setState(CoinFlipGame.State.RUNNING);
            game.setStartedAt(System.currentTimeMillis());
        }
    }

    /**
     * Marks the result and pays the prize, which is bet times multiplier. For example, a bet of
     * 100 with a multiplier of 1.9 pays 190. A winner who has left is paid too; only one who is
     * online at this moment is broadcast.
     */
    public void finishGame(String gameId, boolean creatorWon) {
        CoinFlipGame game = games.get(gameId);
        if (game != null) {
            game.setCreatorWon(creatorWon);
            game.setState(CoinFlipGame.State.FINISHED);

            // Bukkit.getPlayer returns null for an offline winner, which decides only the
            // broadcast; the deposit goes through the offline player.
            UUID winnerId = creatorWon ? game.getCreator() : game.getOpponent();
            Player winner = Bukkit.getPlayer(winnerId);
            double prize = game.getBet() * plugin.getConfigManager().getMultiplier();
            EconomyUtils.deposit(Bukkit.getOfflinePlayer(winnerId), prize);
            if (winner != null) {
                plugin.getBroadcastManager().broadcastWin(winner, prize);
            }

            // Players the server has never seen fall back to Unknown, so the stats and webhook
            // calls below always receive a name.
            String creatorName = Bukkit.getOfflinePlayer(game.getCreator()).getName();
            String opponentName = Bukkit.getOfflinePlayer(game.getOpponent()).getName();
            if (creatorName == null) creatorName = "Unknown";
            if (opponentName == null) opponentName = "Unknown";

            // Both sides are recorded against the full bet, and the webhook gets one win and one
            // lose message in either branch.
            if (creatorWon) {
                plugin.getStatsManager().recordWin(game.getCreator(), game.getBet(), opponentName);
                plugin.getStatsManager().recordLoss(game.getOpponent(), game.getBet(), creatorName);
                plugin.getDiscordWebhook().send("embed.win", creatorName, game.getBet(), "coins");
                plugin.getDiscordWebhook().send("embed.lose", opponentName, game.getBet(), "coins");
            } else {
                plugin.getStatsManager().recordLoss(game.getCreator(), game.getBet(), opponentName);
                plugin.getStatsManager().recordWin(game.getOpponent(), game.getBet(), creatorName);
                plugin.getDiscordWebhook().send("embed.lose", creatorName, game.getBet(), "coins");
                plugin.getDiscordWebhook().send("embed.win", opponentName, game.getBet(), "coins");
            }

            // The finished game stays retrievable through getGame and getPlayerGame for 60 ticks.
            // After that, the game is removed, and so is each player's entry that still names it.
            SchedulerUtils.runLater(plugin, () -> {
                games.remove(gameId);
                playerGames.remove(game.getCreator(), gameId);
                playerGames.remove(game.getOpponent(), gameId);
            }, 60L);
        }
    }

    /**
     * Removes the game and the creator's entry; this method makes no deposit.
     */
    public void cancelGame(String gameId) {
        CoinFlipGame game = games.get(gameId);
        if (game != null) {
            games.remove(gameId);
            playerGames.remove(game.getCreator());
        }
    }

    /**
     * Opens the animation menu for each online player, decides the winner once, then runs a timer
     * every tick that flips the shown name and, at tick 60, shows the winner, schedules the result
     * and cancels itself.
     */
    public void startGame(CoinFlipGame game) {
        Player creator = Bukkit.getPlayer(game.getCreator());
        Player opponent = Bukkit.getPlayer(game.getOpponent());

        if (creator != null) {
            plugin.getGuiManager().openAnimationMenu(creator,
                creator.getName(),
                opponent != null ? opponent.getName() : "???");
            plugin.getGuiTracker().setGuiType(creator, GuiTracker.GuiType.ANIMATION);
        }

        if (opponent != null) {
            plugin.getGuiManager().openAnimationMenu(opponent,
                creator != null ? creator.getName() : "???",
                opponent.getName());
            plugin.getGuiTracker().setGuiType(opponent, GuiTracker.GuiType.ANIMATION);
        }

        // getWinChance is the creator's chance in percent: with 45, the creator wins when
        // Math.random() falls below 0.45, about 45 times in 100.
        boolean creatorWins = Math.random() < plugin.getConfigManager().getWinChance() / 100.0;

        // Chosen before the spin so the last frame and the paid result match; for a player not
        // online, the name comes from the offline lookup, which can be null.
        String winnerName = creatorWins
            ? (creator != null ? creator.getName() : Bukkit.getOfflinePlayer(game.getCreator()).getName())
            : (opponent != null ? opponent.getName() : Bukkit.getOfflinePlayer(game.getOpponent()).getName());

        final int SPIN_TICKS = 60;
        final int FRAME_INTERVAL = 4;

        String creatorName = creator != null ? creator.getName() : Bukkit.getOfflinePlayer(game.getCreator()).getName();
        String opponentName = opponent != null ? opponent.getName() : Bukkit.getOfflinePlayer(game.getOpponent()).getName();

        // Single-element arrays give the lambda mutable state it can capture: its own handle for
        // cancelling itself, the tick count and which name shows next.
        Object[] timerHandle = {null};
        int[] tick = {0};
        boolean[] showCreator = {true};

        // With delay 0 and period 1, tick[0] counts calls: frames are drawn at ticks 0, 4, …, 56,
        // which is 15 frames starting with the creator's name, and the call at tick 60 ends the
        // spin.
        timerHandle[0] = SchedulerUtils.runTimer(plugin, () -> {
            Player c = Bukkit.getPlayer(game.getCreator());
            Player o = Bukkit.getPlayer(game.getOpponent());

            if (tick[0] >= SPIN_TICKS) {
                // Players are fetched again on each tick, and the tracker check skips anyone who
                // has left or whose tracked menu is no longer the animation.
                if (c != null && plugin.getGuiTracker().getGuiType(c) == GuiTracker.GuiType.ANIMATION) {
                    plugin.getGuiManager().updateAnimationFrame(c, winnerName);
                }
                if (o != null && plugin.getGuiTracker().getGuiType(o) == GuiTracker.GuiType.ANIMATION) {
                    plugin.getGuiManager().updateAnimationFrame(o, winnerName);
                }

                // The result comes 20 ticks after the winning frame, and players are looked up
                // again because either may have left during that delay.
                SchedulerUtils.runLater(plugin, () -> {
                    Player fc = Bukkit.getPlayer(game.getCreator());
                    Player fo = Bukkit.getPlayer(game.getOpponent());

                    // Payment and stats happen before the messages; the winner is shown bet times
                    // multiplier, the loser their bet.
                    finishGame(game.getGameId(), creatorWins);

                    if (fc != null) {
                        if (creatorWins) {
                            plugin.getMessageManager().sendMessage(fc, "results.win", new String[]{
                                "%amount%", plugin.getConfigManager().formatAmount(game.getBet() * plugin.getConfigManager().getMultiplier()),
                                "%currency%", EconomyUtils.getCurrencyName()});
                        } else {
                            plugin.getMessageManager().sendMessage(fc, "results.lose", new String[]{
                                "%amount%", plugin.getConfigManager().formatAmount(game.getBet()),
                                "%currency%", EconomyUtils.getCurrencyName()});
                        }
                        fc.closeInventory();
                    }

                    if (fo != null) {
                        if (!creatorWins) {
                            plugin.getMessageManager().sendMessage(fo, "results.win", new String[]{
                                "%amount%", plugin.getConfigManager().formatAmount(game.getBet() * plugin.getConfigManager().getMultiplier()),
                                "%currency%", EconomyUtils.getCurrencyName()});
                        } else {
                            plugin.getMessageManager().sendMessage(fo, "results.lose", new String[]{
                                "%amount%", plugin.getConfigManager().formatAmount(game.getBet()),
                                "%currency%", EconomyUtils.getCurrencyName()});
                        }
                        fo.closeInventory();
                    }
                }, 20L);

                // Cancelled only after the result is scheduled; the return keeps this last call
                // from drawing a frame or advancing the count.
                SchedulerUtils.cancelTimer(timerHandle[0]);
                return;
            }

            if (tick[0] % FRAME_INTERVAL == 0) {
                String currentHead = showCreator[0] ? creatorName : opponentName;
                showCreator[0] = !showCreator[0];
                if (c != null && plugin.getGuiTracker().getGuiType(c) == GuiTracker.GuiType.ANIMATION) {
                    plugin.getGuiManager().updateAnimationFrame(c, currentHead);
                }
                if (o != null && plugin.getGuiTracker().getGuiType(o) == GuiTracker.GuiType.ANIMATION) {
                    plugin.getGuiManager().updateAnimationFrame(o, currentHead);
                }
            }

            tick[0]++;
        }, 0L, 1L);
    }

    /**
     * Stream.toList returns an unmodifiable list.
     */
    public List<CoinFlipGame> getWaitingGames() {
        return games.values().stream()
            .filter(g -> g.getState() == CoinFlipGame.State.WAITING && !g.isPrivate())
            .toList();
    }

    public List<CoinFlipGame> getAllGames() {
        // A copy, so callers can change or iterate it apart from the live map.
        return new ArrayList<>(games.values());
    }

    /**
     * Refunds the stakes of games that have not finished, clears both maps, and cancels only the
     * timers passed to registerGameTimer.
     */
    public void cancelAllGames() {
        // Finished games are skipped because finishGame already paid the winner; any other game
        // returns the bet to the creator and, when joined, to the opponent.
        for (CoinFlipGame game : games.values()) {
            if (game.getState() == CoinFlipGame.State.FINISHED) continue;
            EconomyUtils.deposit(Bukkit.getOfflinePlayer(game.getCreator()), game.getBet());
            if (game.getOpponent() != null) EconomyUtils.deposit(Bukkit.getOfflinePlayer(game.getOpponent()), game.getBet());
        }
        games.clear();
        playerGames.clear();
        for (Object task : gameTimers.keySet()) {
            SchedulerUtils.cancelTimer(task);
        }
        gameTimers.clear();
    }

    /**
     * A handle registered here is cancelled by cancelAllGames unless unregisterGameTimer removes
     * it first.
     */
    public void registerGameTimer(Object task, String gameId) {
        gameTimers.put(task, gameId);
    }

    public void unregisterGameTimer(Object task) {
        gameTimers.remove(task);
    }
}
