// Stand-in for Paper's API, not the real server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

/** The running server; {@link Bukkit} hands its calls here. */
public interface Server {
    String getName();
    String getVersion();
    boolean getOnlineMode();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(UUID id);
    Player getPlayer(String name);
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    Messenger getMessenger();
    BukkitScheduler getScheduler();
    GlobalRegionScheduler getGlobalRegionScheduler();
    RegionScheduler getRegionScheduler();
    AsyncScheduler getAsyncScheduler();
    CommandMap getCommandMap();
    CommandSender getConsoleSender();
    boolean dispatchCommand(CommandSender sender, String commandLine);
    boolean isStopping();
    boolean isPrimaryThread();
    World getWorld(String name);
    List<World> getWorlds();
    File getWorldContainer();
    World createWorld(WorldCreator creator);
    boolean unloadWorld(World world, boolean save);
}
