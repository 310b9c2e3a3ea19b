/*
 * Keeps, per player UUID, which coin-flip menu type GuiManager last opened, in a concurrent map;
 * an entry stays until removeFromGui or clearAll drops it, and isInGui only checks whether an
 * entry is present.
 */
package fr.jalravik.cf.gui;

import fr.jalravik.cf.CoinFlip;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class GuiTracker {

    private final CoinFlip plugin;
    private final Map<UUID, GuiType> playerGuis;

    /**
     * Constant names must match the upper-cased menu keys in guis.yml, because GuiManager resolves
     * them with valueOf.
     */
    public enum GuiType {
        MAIN, CREATE, JOIN, STATS, TOP, HISTORY, ANIMATION
    }

    public GuiTracker(CoinFlip plugin) {
        this.plugin = plugin;
        this.playerGuis = new ConcurrentHashMap<>();
    }

    public void setGuiType(Player player, GuiType type) {
        playerGuis.put(player.getUniqueId(), type);
    }

    public GuiType getGuiType(Player player) {
        return playerGuis.get(player.getUniqueId());
    }

    public void removeFromGui(Player player) {
        playerGuis.remove(player.getUniqueId());
    }

    public boolean isInGui(Player player) {
        return playerGuis.containsKey(player.getUniqueId());
    }

    public void clearAll() {
        playerGuis.clear();
    }
}
