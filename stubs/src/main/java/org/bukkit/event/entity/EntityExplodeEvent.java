// Stand-in for Paper's API, not the real server.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityExplodeEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final List<Block> blocks;
    private boolean cancelled;

    /**
     * Bukkit's constructor also takes a location and a yield, which are absent here.
     */
    public EntityExplodeEvent(Entity entity, List<Block> blocks) {
        super(entity);
        this.blocks = new ArrayList<>(blocks);
    }

    public List<Block> blockList() { return blocks; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
