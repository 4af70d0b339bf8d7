// Stand-in for Paper's API, not the real server.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** One @EventHandler method of a listener. */
public class RegisteredListener {
    private final Listener listener;
    private final Plugin plugin;
    private final EventPriority priority;
    private final boolean ignoreCancelled;
    private final Method method;

    public RegisteredListener(Listener listener, Method method, EventPriority priority, Plugin plugin, boolean ignoreCancelled) {
        this.listener = listener;
        this.method = method;
        this.priority = priority;
        this.plugin = plugin;
        this.ignoreCancelled = ignoreCancelled;
    }

    public Listener getListener() { return listener; }
    public Plugin getPlugin() { return plugin; }
    public EventPriority getPriority() { return priority; }
    public boolean isIgnoringCancelled() { return ignoreCancelled; }

    /** Runs the handler; what it throws is logged with the plugin's logger. */
    public void callEvent(Event event) {
        if (!method.getParameterTypes()[0].isInstance(event)) return;
        if (ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) return;
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException e) {
            // Bukkit's callEvent declares EventException and leaves logging to the plugin manager
            // that fired the event. Here a handler's exception is logged at once and never reaches
            // the caller.
            plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + plugin.getName(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
