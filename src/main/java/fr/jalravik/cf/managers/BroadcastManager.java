/*
 * Announces a coinflip win to the whole server using the "broadcast" line list from the messages
 * file. %winner%, %amount% and %currency% are filled in, and the amount is shaped by the
 * configured number-formatting mode.
 */
package fr.jalravik.cf.managers;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.utils.MessageUtils;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BroadcastManager {

    private final CoinFlip plugin;

    public BroadcastManager(CoinFlip plugin) {
        this.plugin = plugin;
    }

    public void broadcastWin(Player winner, double amount) {
        List<String> broadcastLines = plugin.getFileManager().getMessages().getStringList("broadcast");

        StringBuilder broadcast = new StringBuilder();
        for (String line : broadcastLines) {
            broadcast.append(line).append("\n");
        }

        // Placeholders are replaced once on the joined text, not line by line; the currency name
        // is always the literal "coins" here.
        String format = broadcast.toString()
                .replace("%winner%", winner.getName())
                .replace("%amount%", formatNumber(amount))
                .replace("%currency%", "coins");

        // Empty lines are dropped, so a blank entry in the list sends nothing.
        for (String line : format.split("\n")) {
            if (!line.isEmpty()) {
                Bukkit.broadcastMessage(MessageUtils.colorize(line));
            }
        }
    }

    private String formatNumber(double number) {
        int mode = plugin.getConfigManager().getNumberFormattingMode();
        switch (mode) {
            case 1:
                if (number >= 1000000) {
                    // Mode 1 shortens large values: 2500000 gives "2.5M", and 2000 gives "2.0K",
                    // which the regex trims to "2K".
                    return String.format("%.1fM", number / 1000000).replaceAll("[.,]0+M$", "M");
                } else if (number >= 1000) {
                    return String.format("%.1fK", number / 1000).replaceAll("[.,]0+K$", "K");
                }
                return String.format("%.0f", number);
            case 2:
                // Mode 2 keeps two decimals unless both are zero, e.g. 12.00 gives "12".
                return String.format("%.2f", number).replaceAll("[.,]0+$", "");
            default:
                // The default mode groups thousands with Locale.US, e.g. 1234.00 gives "1,234" and
                // 1234.50 stays "1,234.50".
                return String.format(Locale.US, "%,.2f", number)
                        .replaceAll("[.,]0+$", "");
        }
    }

}
