// Stand-in for Paper's API, not the real server.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();

    /** Called by the host for each plugin it loads. */
    public synchronized void addPlugin(Plugin plugin) {
        if (plugins.putIfAbsent(plugin.getName(), plugin) != null)
            throw new IllegalArgumentException("a plugin named " + plugin.getName() + " is already loaded");
    }

    public synchronized Plugin getPlugin(String name) { return plugins.get(name); }
    public synchronized Plugin[] getPlugins() { return plugins.values().toArray(Plugin[]::new); }
    public boolean isPluginEnabled(String name) { return isPluginEnabled(getPlugin(name)); }
    public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugin.isEnabled(); }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), t);
            disablePlugin(plugin);
        }
    }

    /** onDisable, then its listeners, tasks, services, channels and chunk tickets go. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
        HandlerList.unregisterAll(plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServicesManager().unregisterAll(plugin);
        Bukkit.getMessenger().unregisterOutgoingPluginChannel(plugin);
        for (World world : Bukkit.getWorlds()) world.removePluginChunkTickets(plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // For a disabled plugin, Bukkit throws IllegalPluginAccessException, but this stub throws
        // IllegalStateException. The two types are unrelated, so a catch written for one misses
        // the other.
        if (!plugin.isEnabled()) throw new IllegalStateException(plugin.getName() + " tried to register " + listener + " while disabled");
        Set<String> overridden = new HashSet<>();
        // This walk registers @EventHandler methods of any visibility from every superclass.
        // Bukkit registers only the public methods of superclasses, plus every method the
        // listener's own class declares. So a private or protected handler in a parent class runs
        // here but not on a real server.
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler == null || method.isBridge() || method.isSynthetic()) continue;
                if (!Modifier.isPrivate(method.getModifiers()) && !overridden.add(method.getName() + Arrays.toString(method.getParameterTypes()))) continue;
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    plugin.getLogger().severe(plugin.getName() + " has an invalid @EventHandler: " + method.toGenericString());
                    continue;
                }
                method.setAccessible(true);
                handlerList(params[0]).register(new RegisteredListener(listener, method, handler.priority(), plugin, handler.ignoreCancelled()));
            }
        }
    }

    private static HandlerList handlerList(Class<?> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("getHandlerList");
                if (!Modifier.isStatic(method.getModifiers())) continue;
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Bukkit reports an event class without a handler list as IllegalPluginAccessException,
        // not as IllegalArgumentException.
        throw new IllegalArgumentException(type.getName() + " has no static getHandlerList(), so it can't be listened to");
    }

    public void addPermission(Permission permission) {
        if (permissions.putIfAbsent(key(permission.getName()), permission) != null)
            throw new IllegalArgumentException("The permission " + permission.getName() + " is already defined");
    }

    public void removePermission(String name) { permissions.remove(key(name)); }
    public Permission getPermission(String name) { return permissions.get(key(name)); }

    private static String key(String name) { return name.toLowerCase(Locale.ROOT); }
}
