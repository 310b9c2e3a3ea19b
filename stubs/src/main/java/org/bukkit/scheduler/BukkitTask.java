// Stand-in of the Paper 1.21 API for the CoinFlips stand-in server: only the members that are called.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
