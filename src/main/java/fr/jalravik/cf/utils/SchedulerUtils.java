package fr.jalravik.cf.utils;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main-thread tasks on Bukkit's scheduler; delays and periods are in ticks.
 */
public class SchedulerUtils {

    public static BukkitTask runLater(Plugin plugin, Runnable task, long delay) {
        return Bukkit.getScheduler().runTaskLater(plugin, task, delay);
    }

    /**
     * The returned task is the handle that cancelTimer takes.
     */
    public static BukkitTask runTimer(Plugin plugin, Runnable task, long delay, long period) {
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
    }

    public static void cancelTimer(Object handle) {
        if (handle instanceof BukkitTask) {
            ((BukkitTask) handle).cancel();
        }
    }
}
