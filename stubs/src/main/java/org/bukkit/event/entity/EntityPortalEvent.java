// Stand-in for Paper's API, not the real server.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityPortalEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Location from;
    private boolean cancelled;

    /**
     * Drops to, which Bukkit keeps for getTo and setTo.
     */
    public EntityPortalEvent(Entity entity, Location from, Location to) {
        super(entity);
        this.from = from;
    }

    public Location getFrom() { return from; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
