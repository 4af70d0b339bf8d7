// Stand-in for Paper's API, not the real server.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerAdvancementDoneEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private Component message;

    /**
     * There is no Advancement here, unlike Bukkit's constructor and getAdvancement.
     */
    public PlayerAdvancementDoneEvent(Player player, Component message) {
        super(player);
        this.message = message;
    }

    public Component message() { return message; }
    public void message(Component message) { this.message = message; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
