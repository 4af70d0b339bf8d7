// Stand-in for Paper's API, not the real server.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * A direct EntityEvent here, without Bukkit's EntityDeathEvent parent, drops or experience.
 */
public class PlayerDeathEvent extends EntityEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private Component deathMessage;

    public PlayerDeathEvent(Player player, Component deathMessage) {
        super(player);
        this.deathMessage = deathMessage;
    }

    public Player getPlayer() { return (Player) getEntity(); }
    public Component deathMessage() { return deathMessage; }
    public void deathMessage(Component message) { deathMessage = message; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
