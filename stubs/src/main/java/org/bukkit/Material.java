// Stand-in of the Paper 1.21 API for the CoinFlips stand-in server: only the members that are called.
// Only the materials that guis.yml and the code name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    STONE, PLAYER_HEAD, GOLD_INGOT, GOLD_BLOCK, EMERALD, BOOK, ARROW, PAPER, SUNFLOWER,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE;

    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
