// Stand-in for Paper's API, not the real server.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

// A move with its own listeners: PlayerMoveEvent handlers do not see it.
public class PlayerPortalEvent extends PlayerMoveEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public PlayerPortalEvent(Player player, Location from, Location to) {
        super(player, from, to);
    }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
