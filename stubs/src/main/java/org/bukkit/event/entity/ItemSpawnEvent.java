// Stand-in for Paper's API, not the real server.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Extends EntityEvent directly, not EntitySpawnEvent as in Bukkit.
 */
public class ItemSpawnEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private boolean cancelled;

    public ItemSpawnEvent(Item item) {
        super(item);
    }

    @Override public Item getEntity() { return (Item) super.getEntity(); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
