// Stand-in for Paper's API, not the real server.
package io.papermc.paper.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class AsyncPlayerSpawnLocationEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private Location spawnLocation;

    public AsyncPlayerSpawnLocationEvent(Player player, Location spawnLocation) {
        super(true);
        this.spawnLocation = spawnLocation;
    }

    public Location getSpawnLocation() { return spawnLocation; }
    public void setSpawnLocation(Location location) { spawnLocation = location; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
