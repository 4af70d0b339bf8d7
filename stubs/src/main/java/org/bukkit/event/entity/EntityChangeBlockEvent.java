// Stand-in for Paper's API, not the real server.
package org.bukkit.event.entity;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityChangeBlockEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Block block;
    private final Material to;
    private boolean cancelled;

    /**
     * Takes a Material, where Bukkit's constructor takes BlockData and getTo derives it.
     */
    public EntityChangeBlockEvent(Entity entity, Block block, Material to) {
        super(entity);
        this.block = block;
        this.to = to;
    }

    public Block getBlock() { return block; }
    public Material getTo() { return to; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
