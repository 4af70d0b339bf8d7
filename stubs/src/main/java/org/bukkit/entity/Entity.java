// Stand-in for Paper's API, not the real server.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Location;
import org.bukkit.World;
import standin.Host;

public class Entity {
    private final UUID id;
    private final Set<String> tags = ConcurrentHashMap.newKeySet();
    private volatile Location location;
    private volatile boolean removed;

    /** Not in any world until the world adds it. */
    public Entity(Location location) { this(location, UUID.randomUUID()); }

    protected Entity(Location location, UUID id) {
        this.location = location;
        this.id = id;
    }

    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location; }
    protected void setLocation(Location location) { this.location = location; }
    public UUID getUniqueId() { return id; }
    public Set<String> getScoreboardTags() { return tags; }
    public void remove() { removed = true; }
    public boolean isValid() { return !removed; }

    /** Tasks for this entity run on the tick; retired instead once it is gone. */
    public EntityScheduler getScheduler() { return (plugin, task, retired) -> Host.runFor(this, plugin, task, retired); }

    @Override public String toString() { return getClass().getSimpleName() + "{" + id + "}"; }
}
