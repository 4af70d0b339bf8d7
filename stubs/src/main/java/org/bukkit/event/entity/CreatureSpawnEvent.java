// Stand-in for Paper's API, not the real server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class CreatureSpawnEvent extends EntityEvent implements Cancellable {
    /**
     * There are only five reasons here, where Bukkit's enum has many more, so valueOf on others
     * throws.
     */
    public enum SpawnReason { NATURAL, SPAWNER, SPAWNER_EGG, BREEDING, CUSTOM }

    private static final HandlerList HANDLERS = new HandlerList();
    private final SpawnReason reason;
    private boolean cancelled;

    public CreatureSpawnEvent(Entity entity, SpawnReason reason) {
        super(entity);
        this.reason = reason;
    }

    public SpawnReason getSpawnReason() { return reason; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
