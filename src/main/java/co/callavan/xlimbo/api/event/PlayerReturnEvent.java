package co.callavan.xlimbo.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;

/// Fired before `player` is sent back to `server`. Cancel it to keep the
/// player in limbo.
public final class PlayerReturnEvent extends PlayerEvent implements Cancellable {

    /// Why the player is going back.
    public enum Cause {
        /// Sent by the return queue.
        QUEUE,
        /// The player ran the join command.
        JOIN_COMMAND,
        /// Sent back through `XLimboApi.sendBack` or `XLimboApi.sendBackAll`.
        PLUGIN
    }

    /**
     * mayReturn checks this list's registered listeners to skip firing when nobody listens.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * The main server name from the config when the event was fired.
     */
    private final String server;
    private final Cause cause;
    /**
     * Starts false. mayReturn allows the return only when the event comes back not cancelled.
     */
    private boolean cancelled;

    public PlayerReturnEvent(@NotNull Player player, @NotNull String server, @NotNull Cause cause) {
        super(player);
        this.server = server;
        this.cause = cause;
    }

    public @NotNull String getServer() {
        return this.server;
    }

    public @NotNull Cause getCause() {
        return this.cause;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // Any listener can set or clear this. The value after all listeners have run decides the
        // return.
        this.cancelled = cancelled;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static @NotNull HandlerList getHandlerList() {
        return HANDLERS;
    }

}
