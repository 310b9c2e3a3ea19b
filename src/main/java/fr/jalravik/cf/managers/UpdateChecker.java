/*
 * Fetches the latest published version from the update API and keeps it in two volatile fields.
 * One field holds that version, the other whether it differs from the running one; the repeating
 * timer, the per-player check and the getters all share them. start schedules the repeating check
 * and stop cancels it. checkAndNotify runs one extra check for a single player and answers through
 * MessageManager. Both paths go through check, which makes a blocking HTTP request, so both run it
 * inside async scheduler tasks.
 */
package fr.jalravik.cf.managers;

import fr.jalravik.cf.CoinFlip;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Asks the Modrinth version API, GET <api-url>/project/<id>/version, off the main thread. The first
 * entry's version_number is the latest version; one that differs from plugin.yml's is an update.
 */
public class UpdateChecker {

    private final CoinFlip plugin;
    private BukkitTask task;
    /**
     * Written by whichever async check ran last and read from any thread; volatile makes that
     * write visible. It stays null until a check succeeds.
     */
    private volatile String latestVersion;
    private volatile boolean updateAvailable;

    public UpdateChecker(CoinFlip plugin) {
        this.plugin = plugin;
    }

    /** Checks now and every interval-hours when update-notifier.enabled is on. */
    public void start() {
        if (!plugin.getConfigManager().isUpdateNotifierEnabled()) return;
        // Hours to ticks, at 20 ticks a second and 3600 seconds an hour: an interval of 6 gives 6
        // * 72000 = 432000 ticks. Zero or negative intervals are raised to 1 hour.
        long period = Math.max(1, plugin.getConfigManager().getUpdateCheckInterval()) * 20L * 60 * 60;
        task = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            try {
                check();
                if (updateAvailable && plugin.getConfigManager().isUpdateNotifyConsole()) {
                    plugin.getLogger().info("CoinFlips " + latestVersion + " is out; this server runs " + plugin.getDescription().getVersion());
                }
            } catch (IOException | RuntimeException e) {
                plugin.getLogger().warning("Update check failed: " + e);
            }
        }, 0L, period);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void checkAndNotify(Player player) {
        String current = plugin.getDescription().getVersion();
        // current is read on the calling thread and captured by the task, so the reply shows the
        // version the player asked about.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                check();
                if (updateAvailable) {
                    plugin.getMessageManager().sendMessage(player, "update-notifier", "%current%", current, "%latest%", latestVersion);
                } else {
                    plugin.getMessageManager().sendMessage(player, "update.up-to-date", "%current%", current);
                }
            } catch (IOException | RuntimeException e) {
                plugin.getMessageManager().sendMessage(player, "update.failed", "%error%", e.toString());
            }
        });
    }

    private void check() throws IOException {
        String url = plugin.getConfigManager().getUpdateApiUrl() + "/project/" + plugin.getConfigManager().getModrinthId() + "/version";
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestProperty("User-Agent", "CoinFlips/" + plugin.getDescription().getVersion());
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            JsonArray versions = JsonParser.parseReader(in).getAsJsonArray();
            // An empty array would make get(0) throw, so it becomes an IOException and takes the
            // same failure path as a network error.
            if (versions.isEmpty()) throw new IOException("no version is published");
            latestVersion = versions.get(0).getAsJsonObject().get("version_number").getAsString();
            // A plain string comparison, not an ordering, so any difference at all counts as an
            // update.
            updateAvailable = !latestVersion.equals(plugin.getDescription().getVersion());
        } finally {
            connection.disconnect();
        }
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
