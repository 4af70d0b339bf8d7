// Stand-in for Paper's API, not the real server.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {
    private record Provider(Class<?> service, Object provider, Plugin plugin, ServicePriority priority) {}
    private final List<Provider> providers = new ArrayList<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Unlike Bukkit's services manager, registering or unregistering here fires no
        // ServiceRegisterEvent or ServiceUnregisterEvent.
        providers.add(new Provider(service, provider, plugin, priority));
    }

    public synchronized void unregister(Class<?> service, Object provider) {
        providers.removeIf(p -> p.service == service && p.provider == provider);
    }

    public synchronized void unregisterAll(Plugin plugin) {
        providers.removeIf(p -> p.plugin == plugin);
    }

    /** The highest-priority provider (the first registered among equals), or null. */
    public synchronized <T> T load(Class<T> service) {
        Provider best = null;
        for (Provider p : providers)
            if (p.service == service && (best == null || p.priority.compareTo(best.priority) > 0)) best = p;
        return best == null ? null : service.cast(best.provider);
    }
}
