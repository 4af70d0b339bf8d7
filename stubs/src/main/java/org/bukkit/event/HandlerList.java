// Stand-in for Paper's API, not the real server.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<RegisteredListener> listeners = new ArrayList<>();
    private volatile RegisteredListener[] baked = new RegisteredListener[0];

    public HandlerList() {
        synchronized (ALL) { ALL.add(this); }
    }

    public synchronized void register(RegisteredListener listener) {
        // A listener registered twice is kept twice here, whereas Bukkit throws
        // IllegalStateException for a listener already registered.
        listeners.add(listener);
        bake();
    }

    /** Ordered LOWEST first, MONITOR last; registration order within a priority. */
    public RegisteredListener[] getRegisteredListeners() { return baked; }

    private synchronized void remove(java.util.function.Predicate<RegisteredListener> which) {
        if (listeners.removeIf(which)) bake();
    }

    private void bake() {
        baked = listeners.stream().sorted(Comparator.comparing(RegisteredListener::getPriority)).toArray(RegisteredListener[]::new);
    }

    private static List<HandlerList> all() {
        synchronized (ALL) { return List.copyOf(ALL); }
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : all()) list.remove(r -> r.getListener() == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : all()) list.remove(r -> r.getPlugin() == plugin);
    }
}
