// Stand-in for Paper's API, not the real server.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/** Runs a task on the region that owns a chunk, on the next tick. */
public interface RegionScheduler {
    void execute(Plugin plugin, World world, int chunkX, int chunkZ, Runnable run);
}
