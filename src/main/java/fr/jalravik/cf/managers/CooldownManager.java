/*
 * Tracks per-player cooldowns in memory as the time of the last action. Checks compare whole
 * elapsed seconds against the configured length, read fresh each call.
 */
package fr.jalravik.cf.managers;

import fr.jalravik.cf.CoinFlip;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CooldownManager {

    private final CoinFlip plugin;
    private final Map<UUID, Long> cooldowns;

    public CooldownManager(CoinFlip plugin) {
        this.plugin = plugin;
        this.cooldowns = new ConcurrentHashMap<>();
    }

    public boolean hasCooldown(UUID playerId) {
        Long lastTime = cooldowns.get(playerId);
        if (lastTime == null) return false;

        long cooldownSeconds = plugin.getConfigManager().getCooldown();
        // Integer division truncates: with a 5-second cooldown, 4.9 s elapsed counts as 4, so the
        // cooldown still holds and 1 second remains.
        long elapsed = (System.currentTimeMillis() - lastTime) / 1000;

        return elapsed < cooldownSeconds;
    }

    public int getRemainingCooldown(UUID playerId) {
        Long lastTime = cooldowns.get(playerId);
        if (lastTime == null) return 0;

        long cooldownSeconds = plugin.getConfigManager().getCooldown();
        long elapsed = (System.currentTimeMillis() - lastTime) / 1000;

        // Clamped at 0 so an expired entry never reports a negative remainder.
        return (int) Math.max(0, cooldownSeconds - elapsed);
    }

    public void setCooldown(UUID playerId) {
        cooldowns.put(playerId, System.currentTimeMillis());
    }

    public void removeCooldown(UUID playerId) {
        cooldowns.remove(playerId);
    }

    public void clearAllCooldowns() {
        cooldowns.clear();
    }

}
