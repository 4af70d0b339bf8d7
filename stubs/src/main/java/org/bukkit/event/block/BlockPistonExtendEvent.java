// Stand-in for Paper's API, not the real server.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockPistonExtendEvent extends BlockEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final List<Block> blocks;
    private boolean cancelled;

    /**
     * There is no piston direction here, unlike Bukkit, whose constructor also takes a BlockFace.
     */
    public BlockPistonExtendEvent(Block piston, List<Block> moved) {
        super(piston);
        blocks = moved;
    }

    public List<Block> getBlocks() { return blocks; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
