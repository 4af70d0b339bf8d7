/*
 * Tells listeners that a player entered limbo and why; it can't be cancelled, only observed.
 */
package co.callavan.xlimbo.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;

/// Fired when a player enters limbo, with the reason.
public final class PlayerEnterLimboEvent extends PlayerEvent {

    public enum Reason {
        MAIN_SERVER_DOWN,
        REFUSED,
        UNKNOWN
    }

    /**
     * One static handler list is shared by all instances and returned by both getHandlers and
     * getHandlerList, as the Bukkit event system requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Reason reason;

    public PlayerEnterLimboEvent(@NotNull Player player, @NotNull Reason reason) {
        super(player);
        this.reason = reason;
    }

    public @NotNull Reason getReason() {
        return this.reason;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static @NotNull HandlerList getHandlerList() {
        return HANDLERS;
    }

}
