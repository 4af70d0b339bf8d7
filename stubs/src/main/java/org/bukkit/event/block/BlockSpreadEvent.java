// Stand-in for Paper's API, not the real server.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A plain BlockEvent here, unlike Bukkit's BlockFormEvent subclass carrying a new state.
 */
public class BlockSpreadEvent extends BlockEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Block source;
    private boolean cancelled;

    public BlockSpreadEvent(Block block, Block source) {
        super(block);
        this.source = source;
    }

    public Block getSource() { return source; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
