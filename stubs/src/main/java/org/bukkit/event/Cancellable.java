// Stand-in of the Paper 1.21 API for the CoinFlips stand-in server: only the members that are called.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
