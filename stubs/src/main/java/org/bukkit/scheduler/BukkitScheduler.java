// Stand-in for Paper's API, not the real server.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** On the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);
    /** Every kind of task the plugin has, sync and async. */
    void cancelTasks(Plugin plugin);
}
