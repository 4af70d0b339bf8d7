/*
 * Ties a module's on and off state to Bukkit event registration: enable registers this object's
 * handlers under the plugin, and disable unregisters all of them.
 */
package co.callavan.xlimbo.core;

import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * A module whose event handlers are registered while it is enabled.
 */
public abstract class ListenerModule implements Module, Listener {

    protected final Plugin plugin;

    protected ListenerModule(final Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void enable() {
        this.plugin.getServer().getPluginManager().registerEvents(this, this.plugin);
    }

    @Override
    public void disable() {
        HandlerList.unregisterAll(this);
    }
}
