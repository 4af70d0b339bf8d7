// Stand-in for Paper's API, not the real server.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private static final ThreadLocal<Object[]> MAKING = new ThreadLocal<>();
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final Logger logger;
    private volatile boolean enabled;

    /** Takes its context from {@link #create}, so field initialisers can use it already. */
    public JavaPlugin() {
        Object[] context = MAKING.get();
        // Bukkit's constructor fails unless the class came from its plugin class loader. Here only
        // a construction started by create on the same thread passes. The context is removed at
        // once, so a second JavaPlugin built inside the same constructor fails.
        if (context == null) throw new IllegalStateException("plugins are made by the server");
        MAKING.remove();
        server = (Server) context[0];
        description = (PluginDescriptionFile) context[1];
        dataFolder = (File) context[2];
        logger = (Logger) context[3];
    }

    /** Called by the host: makes the main class through its no-arg constructor. */
    public static JavaPlugin create(Class<? extends JavaPlugin> main, Server server, PluginDescriptionFile description, File dataFolder, Logger logger)
            throws ReflectiveOperationException {
        MAKING.set(new Object[] {server, description, dataFolder, logger});
        try {
            return main.getDeclaredConstructor().newInstance();
        } finally {
            MAKING.remove();
        }
    }

    @Override public final Server getServer() { return server; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public Logger getLogger() { return logger; }
    @Override public final String getName() { return description.getName(); }
    @Override public final boolean isEnabled() { return enabled; }

    /** isEnabled changes before onEnable/onDisable runs, as in Bukkit. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}

    public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) { return null; }

    @Override public String toString() { return description == null ? getClass().getName() : description.getFullName(); }
}
