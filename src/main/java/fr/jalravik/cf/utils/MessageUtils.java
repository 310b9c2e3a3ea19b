package fr.jalravik.cf.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class MessageUtils {

    /**
     * Turns MiniMessage tags and & colour codes into the section-sign text that Bukkit's String
     * methods take, e.g. "<gray>[CoinFlips] &aHi" into "§7[CoinFlips] §aHi".
     */
    public static String colorize(String text) {
        if (text == null) return "";
        String legacy = LegacyComponentSerializer.legacySection().serialize(MiniMessage.miniMessage().deserialize(text));
        return legacy.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    public static String stripColor(String text) {
        return colorize(text).replaceAll("§[0-9a-fk-orxA-FK-ORX]", "");
    }

    /**
     * Mode 1 shortens as BroadcastManager does, e.g. 1500 to "1.5K" and 2000000 to "2M"; any other
     * mode applies the DecimalFormat pattern with US symbols, e.g. "#,###.##" gives "1,234.5".
     */
    public static String formatNumber(double amount, int mode, String pattern) {
        if (mode == 1) {
            if (amount >= 1000000) return String.format(Locale.US, "%.1fM", amount / 1000000).replace(".0M", "M");
            if (amount >= 1000) return String.format(Locale.US, "%.1fK", amount / 1000).replace(".0K", "K");
            return String.format(Locale.US, "%.0f", amount);
        }
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }
}
