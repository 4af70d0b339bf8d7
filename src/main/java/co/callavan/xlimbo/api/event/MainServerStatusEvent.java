/*
 * Carries one up-or-down status of the main server to listeners, fired off the main thread.
 */
package co.callavan.xlimbo.api.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/// Fired asynchronously with whether the main server is up.
public final class MainServerStatusEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final boolean up;

    public MainServerStatusEvent(boolean up) {
        // Passing true marks the event asynchronous, so Bukkit rejects it if called from the main
        // thread.
        super(true);
        this.up = up;
    }

    public boolean isUp() {
        return this.up;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static @NotNull HandlerList getHandlerList() {
        return HANDLERS;
    }

}
