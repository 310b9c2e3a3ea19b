/*
 * Static wrappers over one Vault Economy held in a static field. initialize must run before any
 * other method, since each one uses the field it sets. withdraw and deposit report only the
 * transaction's success flag, not its message or the new balance.
 */
package fr.jalravik.cf.utils;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault's economy, as registered by the server's economy plugin.
 */
public class EconomyUtils {

    private static Economy economy;

    /**
     * Throws when no economy is registered, so that the plugin does not start without one.
     */
    public static void initialize() {
        RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (provider == null) {
            throw new IllegalStateException("No Vault economy is registered");
        }
        // getRegistration returns the provider with the highest registered priority for Economy.
        economy = provider.getProvider();
    }

    public static boolean hasBalance(Player player, double amount) {
        return economy.has(player, amount);
    }

    public static double getBalance(Player player) {
        return economy.getBalance(player);
    }

    public static boolean withdraw(Player player, double amount) {
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public static boolean deposit(OfflinePlayer player, double amount) {
        return economy.depositPlayer(player, amount).transactionSuccess();
    }

    public static String getCurrencyName() {
        return economy.currencyNamePlural();
    }
}
