/*
 * Reads plugin settings from the config held by the file manager, each getter with a default used
 * when the key is absent. Values are read on every call, not cached here, so reloading the file
 * changes what later calls return.
 */
package fr.jalravik.cf.managers;

import fr.jalravik.cf.CoinFlip;
import fr.jalravik.cf.utils.MessageUtils;

public class ConfigManager {

    private final CoinFlip plugin;

    public ConfigManager(CoinFlip plugin) {
        this.plugin = plugin;
    }

    public String getPrefix() {
        return plugin.getFileManager().getConfig().getString("prefix", "<gray>[CoinFlips] </gray>");
    }

    public String getDatabaseType() {
        return plugin.getFileManager().getConfig().getString("database.type", "h2");
    }

    public boolean isPrivateGamesEnabled() {
        return plugin.getFileManager().getConfig().getBoolean("private-games.enabled", true);
    }

    public int getPrivateGamePasswordLength() {
        return plugin.getFileManager().getConfig().getInt("private-games.password-length", 4);
    }

    /**
     * Mode 0 is the default; formatAmount passes it on to MessageUtils.formatNumber.
     */
    public int getNumberFormattingMode() {
        return plugin.getFileManager().getConfig().getInt("number-formatting.mode", 0);
    }

    public String getNumberFormattedPattern() {
        return plugin.getFileManager().getConfig().getString("number-formatting.formatted", "#,###.##");
    }

    public String getNumberShortLocale() {
        return plugin.getFileManager().getConfig().getString("number-formatting.short", "en_US");
    }

    public boolean isUpdateNotifierEnabled() {
        return plugin.getFileManager().getConfig().getBoolean("update-notifier.enabled", true);
    }

    public boolean isUpdateNotifierOnJoin() {
        return plugin.getFileManager().getConfig().getBoolean("update-notifier.on-join", true);
    }

    public boolean isDiscordEnabled() {
        return plugin.getFileManager().getConfig().getBoolean("discord.enabled", false);
    }

    public String getDiscordWebhookUrl() {
        return plugin.getFileManager().getConfig().getString("discord.webhook-url", "");
    }

    public double getMinBet() {
        // With no config entry, bets must fall between 1000 and 100000000 unless the player has
        // the bypass permission.
        return plugin.getFileManager().getConfig().getDouble("coinflip.min-bet", 1000.0);
    }

    public double getMaxBet() {
        return plugin.getFileManager().getConfig().getDouble("coinflip.max-bet", 100000000.0);
    }

    public int getCooldown() {
        // Seconds; CooldownManager compares whole elapsed seconds against this value.
        return plugin.getFileManager().getConfig().getInt("coinflip.cooldown", 5);
    }

    public int getWinChance() {
        // Returned as a whole number out of 100, defaulting to 50.
        return plugin.getFileManager().getConfig().getInt("coinflip.win-chance", 50);
    }

    public double getMultiplier() {
        return plugin.getFileManager().getConfig().getDouble("coinflip.multiplier", 2.0);
    }

    public int getUpdateCheckInterval() {
        return plugin.getFileManager().getConfig().getInt("update-notifier.interval-hours", 24);
    }

    public boolean isUpdateNotifyConsole() {
        return plugin.getFileManager().getConfig().getBoolean("update-notifier.notify-console", true);
    }

    public String getUpdateApiUrl() {
        return plugin.getFileManager().getConfig().getString("update-notifier.api-url", "https://api.modrinth.com/v2");
    }

    public String getModrinthId() {
        return "YOUR_MODRINTH_PROJECT_ID";
    }

    public String formatAmount(double amount) {
        // Combines the mode and pattern settings and leaves the actual formatting to
        // MessageUtils.formatNumber; GuiListener uses it for amounts shown in messages.
        int mode = getNumberFormattingMode();
        String pattern = getNumberFormattedPattern();
        return MessageUtils.formatNumber(amount, mode, pattern);
    }

}
