// Stand-in for Paper's API, not the real server.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

/** Runs a task for one entity on the next tick, or calls retired when the entity is gone by then. */
public interface EntityScheduler {
    /** Null when the entity is already gone. */
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired);
}
