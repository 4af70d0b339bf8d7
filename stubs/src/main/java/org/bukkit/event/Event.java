// Stand-in for Paper's API, not the real server.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredListener;

public abstract class Event {
    private final boolean async;

    public Event() { this(false); }
    public Event(boolean isAsync) { this.async = isAsync; }

    public abstract HandlerList getHandlers();
    public boolean isAsynchronous() { return async; }
    public String getEventName() { return getClass().getSimpleName(); }

    /** Runs the listeners by priority; false when a Cancellable ends cancelled. */
    public boolean callEvent() {
        if (Bukkit.getServer() != null && async == Bukkit.isPrimaryThread())
            throw new IllegalStateException(getEventName() + " may only be triggered " + (async ? "asynchronously" : "synchronously"));
        for (RegisteredListener listener : getHandlers().getRegisteredListeners()) listener.callEvent(this);
        return !(this instanceof Cancellable c && c.isCancelled());
    }
}
