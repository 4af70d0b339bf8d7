// Stand-in for Paper's API, not the real server.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
    boolean isCancelled();
}
