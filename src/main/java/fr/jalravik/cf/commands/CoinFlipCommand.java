/*
 * Handles the coinflips command for players. With no arguments it opens the main menu; otherwise
 * the first argument, lowercased, selects a handler. Each handler checks its own permission node
 * and then its inputs before touching money, so a rejected request leaves the balance as it was.
 * Create and private share the same bet checks, withdraw the stake and register a game with the
 * game manager. Join withdraws the matching stake and starts the game, and cancel refunds a
 * waiting game. Tab completion suggests subcommands, game ids, online player names and the
 * configured bet limits.
 */
package fr.jalravik.cf.commands;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.models.CoinFlipGame;
import fr.jalravik.cf.models.PlayerStats;
import fr.jalravik.cf.utils.EconomyUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * CoinFlips - Main Command Handler
 * Handles all /coinflips commands and tab completion
 */
public class CoinFlipCommand implements CommandExecutor, TabCompleter {

    private final CoinFlip plugin;

    public CoinFlipCommand(CoinFlip plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command-block senders are turned away before any subcommand, including
        // reload, so every handler below can assume a Player.
        if (!(sender instanceof Player)) {
            plugin.getMessageManager().sendMessage(sender, "commands.player-only");
            return true;
        }

        Player player = (Player) sender;

        if (args.length == 0) {
            plugin.getGuiManager().openMainMenu(player);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so typing CREATE reaches the same
        // handler as create.
        String subcommand = args[0].toLowerCase();

        switch (subcommand) {
            case "help":
                handleHelp(player);
                break;

            case "create":
                handleCreate(player, args);
                break;

            case "join":
                handleJoin(player, args);
                break;

            case "stats":
                handleStats(player, args);
                break;

            case "top":
                handleTop(player);
                break;

            case "private":
                handlePrivate(player, args);
                break;

            case "reload":
                handleReload(player);
                break;

            case "cancel":
                handleCancel(player);
                break;

            case "update":
                handleUpdate(player);
                break;

            default:
                plugin.getMessageManager().sendMessage(player, "commands.invalid-command");
                break;
        }

        // Returning true on every path stops Bukkit from printing the usage text from plugin.yml,
        // since each branch already sends its own message.
        return true;
    }

    private void handleHelp(Player player) {
        if (!player.hasPermission("coinflips.use")) {
            plugin.getMessageManager().sendMessage(player, "commands.no-permission");
            return;
        }

        plugin.getMessageManager().sendHelp(player);
    }

    /**
     * Validates in a fixed order and withdraws the stake only after every check has passed, then
     * creates a public game with no password. An amount that does not parse, such as ten, throws
     * from parseDouble and is reported by the catch with the raw text the player typed.
     */
    private void handleCreate(Player player, String[] args) {
        if (!player.hasPermission("coinflips.create")) {
            plugin.getMessageManager().sendMessage(player, "commands.no-permission");
            return;
        }

        if (args.length < 2) {
            plugin.getMessageManager().sendMessage(player, "commands.invalid-command");
            return;
        }

        try {
            double bet = Double.parseDouble(args[1]);
            double minBet = plugin.getConfigManager().getMinBet();
            double maxBet = plugin.getConfigManager().getMaxBet();

            // Zero and negative amounts are refused even for players with coinflips.bypass,
            // because that permission only lifts the configured minimum and maximum.
            if (bet <= 0) {
                plugin.getMessageManager().sendMessage(player, "commands.invalid-bet");
                return;
            }

            // Permission check for out of range bets
            if (!player.hasPermission("coinflips.bypass")) {
                // The limits are inclusive: with a minimum of 100 and a maximum of 10000, bets of
                // 50 or 20000 are rejected here while 100 and 10000 themselves pass.
                if (bet < minBet || bet > maxBet) {
                    plugin.getMessageManager().sendMessage(player, "commands.out-of-range",
                        "%number%", String.valueOf(bet),
                        "%min%", String.valueOf(minBet),
                        "%max%", String.valueOf(maxBet));
                    return;
                }
            }

            // Check if already in a game
            if (plugin.getGameManager().getPlayerGame(player.getUniqueId()) != null) {
                plugin.getMessageManager().sendMessage(player, "commands.already-in-game");
                return;
            }

            // Check economy balance
            if (!EconomyUtils.hasBalance(player, bet)) {
                plugin.getMessageManager().sendMessage(player, "commands.not-enough-money",
                    "%amount%", plugin.getConfigManager().formatAmount(bet),
                    "%currency%", EconomyUtils.getCurrencyName());
                return;
            }

            // Withdraw money
            EconomyUtils.withdraw(player, bet);

            // Create game
            plugin.getGameManager().createGame(player.getUniqueId(), bet, false, null);

            plugin.getMessageManager().sendMessage(player, "create.success",
                "%amount%", plugin.getConfigManager().formatAmount(bet),
                "%currency%", EconomyUtils.getCurrencyName());

        } catch (NumberFormatException e) {
            plugin.getMessageManager().sendMessage(player, "commands.invalid-value",
                "%value%", args[1]);
        }
    }

    /**
     * Reads the game id from the second argument and refuses the request when the game is missing,
     * no longer WAITING, or owned by the joiner. It also refuses when the joiner already has a
     * game or cannot cover the bet. Only then is the same stake as the creator's withdrawn.
     */
    private void handleJoin(Player player, String[] args) {
        if (!player.hasPermission("coinflips.join")) {
            plugin.getMessageManager().sendMessage(player, "commands.no-permission");
            return;
        }

        if (args.length < 2) {
            plugin.getMessageManager().sendMessage(player, "commands.invalid-command");
            return;
        }

        String gameId = args[1];
        CoinFlipGame game = plugin.getGameManager().getGame(gameId);

        if (game == null) {
            plugin.getMessageManager().sendMessage(player, "commands.game-not-found");
            return;
        }

        if (game.getState() != CoinFlipGame.State.WAITING) {
            plugin.getMessageManager().sendMessage(player, "commands.game-not-waiting");
            return;
        }

        if (game.getCreator().equals(player.getUniqueId())) {
            plugin.getMessageManager().sendMessage(player, "commands.cannot-join-own");
            return;
        }

        if (plugin.getGameManager().getPlayerGame(player.getUniqueId()) != null) {
            plugin.getMessageManager().sendMessage(player, "commands.already-in-game");
            return;
        }

        if (!EconomyUtils.hasBalance(player, game.getBet())) {
            plugin.getMessageManager().sendMessage(player, "commands.not-enough-money",
                "%amount%", plugin.getConfigManager().formatAmount(game.getBet()),
                "%currency%", EconomyUtils.getCurrencyName());
            return;
        }

        // Withdraw money
        EconomyUtils.withdraw(player, game.getBet());

        // Join and start game
        plugin.getGameManager().joinGame(gameId, player.getUniqueId());

        // The creator's name comes from the offline-player lookup, so the message can name a
        // creator who is no longer online.
        plugin.getMessageManager().sendMessage(player, "join.success",
            "%creator%", Bukkit.getOfflinePlayer(game.getCreator()).getName(),
            "%amount%", plugin.getConfigManager().formatAmount(game.getBet()),
            "%currency%", EconomyUtils.getCurrencyName());

        // The game is started only after joinGame has registered the second player, and the game
        // object fetched at the top of this method is the one passed on.
        startGame(game);
    }

    /**
     * Without a name it shows the caller's own stats; a named target must be online, because
     * Bukkit.getPlayer only finds connected players.
     */
    private void handleStats(Player player, String[] args) {
        if (!player.hasPermission("coinflips.stats")) {
            plugin.getMessageManager().sendMessage(player, "commands.no-permission");
            return;
        }

        Player target = player;
        if (args.length >= 2) {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                plugin.getMessageManager().sendMessage(player, "commands.invalid-player",
                    "%player%", args[1]);
                return;
            }
        }

        PlayerStats stats = plugin.getStatsManager().getStats(target);

        // The win ratio is printed with two decimals, so 0.6666 appears as 0.67; wins, losses,
        // total bet and profit are inserted with String.valueOf.
        plugin.getMessageManager().sendListMessage(player, "stats.format",
            "%player%", stats.getPlayerName(),
            "%wins%", String.valueOf(stats.getWins()),
            "%losses%", String.valueOf(stats.getLosses()),
            "%ratio%", String.format("%.2f", stats.getWinRatio()),
            "%total_bet%", String.valueOf(stats.getTotalBet()),
            "%profit%", String.valueOf(stats.getProfit()));
    }

    /**
     * Asks the stats manager for ten players and numbers the lines from 1 in the order the list
     * comes back; an empty list sends only the header.
     */
    private void handleTop(Player player) {
        if (!player.hasPermission("coinflips.top")) {
            plugin.getMessageManager().sendMessage(player, "commands.no-permission");
            return;
        }

        List<PlayerStats> topPlayers = plugin.getStatsManager().getTopPlayers(10);

        plugin.getMessageManager().sendMessage(player, "top.header");

        int position = 1;
        for (PlayerStats stats : topPlayers) {
            plugin.getMessageManager().sendMessage(player, "top.format",
                "%position%", String.valueOf(position),
                "%player%", stats.getPlayerName(),
                "%wins%", String.valueOf(stats.getWins()),
                "%profit%", String.valueOf(stats.getProfit()));
            position++;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> suggestions = new ArrayList<>();

        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            List<String> subs = Arrays.asList("help", "create", "join", "stats", "top", "private", "reload", "cancel", "update");
            for (String s : subs) {
                if (s.startsWith(partial)) suggestions.add(s);
            }
            return suggestions;
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            String partial = args[1].toLowerCase();

            if (sub.equals("join")) {
                // Suggest available game ids
                for (CoinFlipGame g : plugin.getGameManager().getWaitingGames()) {
                    String id = g.getGameId();
                    // The id is compared in lowercase but added in its own case, so an id
                    // containing capitals still matches lowercase input.
                    if (id.toLowerCase().startsWith(partial)) suggestions.add(id);
                }
            } else if (sub.equals("stats")) {
                // Suggest online player names
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.getName().toLowerCase().startsWith(partial)) suggestions.add(p.getName());
                }
            } else if (sub.equals("create") || sub.equals("private")) {
                // Suggest bet amounts
                double min = plugin.getConfigManager().getMinBet();
                double max = plugin.getConfigManager().getMaxBet();
                // The configured limits are cast to int, which drops fractions, so a minimum of
                // 99.9 is suggested as 99; these two values are offered whatever the player has
                // typed.
                suggestions.add(String.valueOf((int) min));
                suggestions.add(String.valueOf((int) max));
            }
        }

        return suggestions;
    }

    /**
     * Runs the same checks as a public game but is also gated by the private-games config flag.
     * The amount is optional: without a second argument the bet is 1000.0, which still has to pass
     * the range check unless the player has coinflips.bypass.
     */
    private void handlePrivate(Player player, String[] args) {
        if (!player.hasPermission("coinflips.private")) {
            plugin.getMessageManager().sendMessage(player, "commands.no-permission");
            return;
        }

        if (!plugin.getConfigManager().isPrivateGamesEnabled()) {
            plugin.getMessageManager().sendMessage(player, "commands.private-disabled");
            return;
        }

        try {
            double bet = args.length >= 2 ? Double.parseDouble(args[1]) : 1000.0;
            double minBet = plugin.getConfigManager().getMinBet();
            double maxBet = plugin.getConfigManager().getMaxBet();

            if (bet <= 0) {
                plugin.getMessageManager().sendMessage(player, "commands.invalid-bet");
                return;
            }

            // Permission check for out of range bets, as for public games
            if (!player.hasPermission("coinflips.bypass")) {
                if (bet < minBet || bet > maxBet) {
                    plugin.getMessageManager().sendMessage(player, "commands.out-of-range",
                        "%number%", String.valueOf(bet),
                        "%min%", String.valueOf(minBet),
                        "%max%", String.valueOf(maxBet));
                    return;
                }
            }

            // Check if already in a game
            if (plugin.getGameManager().getPlayerGame(player.getUniqueId()) != null) {
                plugin.getMessageManager().sendMessage(player, "commands.already-in-game");
                return;
            }

            // Check economy balance
            if (!EconomyUtils.hasBalance(player, bet)) {
                plugin.getMessageManager().sendMessage(player, "commands.not-enough-money",
                    "%amount%", plugin.getConfigManager().formatAmount(bet),
                    "%currency%", EconomyUtils.getCurrencyName());
                return;
            }

            // Generate password
            String password = generatePassword();

            // Withdraw money
            EconomyUtils.withdraw(player, bet);

            // Create private game
            CoinFlipGame game = plugin.getGameManager().createGame(player.getUniqueId(), bet, true, password);

            plugin.getMessageManager().sendMessage(player, "private.success",
                "%amount%", plugin.getConfigManager().formatAmount(bet),
                "%currency%", EconomyUtils.getCurrencyName(),
                "%id%", game.getGameId());

        } catch (NumberFormatException e) {
            // This catch can only run when a second argument was given, because the default amount
            // is never parsed, so args[1] exists here.
            plugin.getMessageManager().sendMessage(player, "commands.invalid-value",
                "%value%", args[1]);
        }
    }

    /**
     * Only the caller's own game can be cancelled, and only while it is still WAITING, so a game
     * that has already been joined is not refunded through this path.
     */
    private void handleCancel(Player player) {
        if (!player.hasPermission("coinflips.use")) {
            plugin.getMessageManager().sendMessage(player, "commands.no-permission");
            return;
        }

        CoinFlipGame game = plugin.getGameManager().getPlayerGame(player.getUniqueId());
        if (game == null) {
            plugin.getMessageManager().sendMessage(player, "commands.no-game-to-cancel");
            return;
        }

        if (game.getState() != CoinFlipGame.State.WAITING) {
            plugin.getMessageManager().sendMessage(player, "commands.cannot-cancel-running");
            return;
        }

        // Refund player
        EconomyUtils.deposit(player, game.getBet());

        // Cancel game
        plugin.getGameManager().cancelGame(game.getGameId());

        plugin.getMessageManager().sendMessage(player, "cancel.success",
            "%amount%", plugin.getConfigManager().formatAmount(game.getBet()),
            "%currency%", EconomyUtils.getCurrencyName());
    }

    private void handleUpdate(Player player) {
        if (!player.hasPermission("coinflips.update")) {
            plugin.getMessageManager().sendMessage(player, "commands.no-permission");
            return;
        }

        // Trigger update check and notification
        plugin.getUpdateChecker().checkAndNotify(player);
    }

    /**
     * Reloads the config file and then the messages file; an exception from either call is
     * reported to the player as a config.yml failure and its stack trace is printed.
     */
    private void handleReload(Player player) {
        if (!player.hasPermission("coinflips.reload")) {
            plugin.getMessageManager().sendMessage(player, "commands.no-permission");
            return;
        }

        try {
            plugin.getFileManager().reloadConfig();
            plugin.getFileManager().reloadMessages();
            plugin.getMessageManager().sendMessage(player, "reload.success");
        } catch (Exception e) {
            plugin.getMessageManager().sendMessage(player, "reload.failed", "%file%", "config.yml");
            e.printStackTrace();
        }
    }

    /**
     * Public so that other code holding this command object can start a game; it only forwards to
     * the game manager.
     */
    public void startGame(CoinFlipGame game) {
        plugin.getGameManager().startGame(game);
    }

    /**
     * Builds the password from 26 capital letters and 10 digits with one SecureRandom draw per
     * character, and reads the length from config on each call. A length of 5 gives something like
     * Q7K2M, and a length of 0 or less gives an empty string.
     */
    private String generatePassword() {
        int length = plugin.getConfigManager().getPrivateGamePasswordLength();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder password = new StringBuilder();
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < length; i++) {
            password.append(chars.charAt(random.nextInt(chars.length())));
        }

        return password.toString();
    }
}
