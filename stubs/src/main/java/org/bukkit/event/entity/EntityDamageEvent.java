// Stand-in for Paper's API, not the real server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    public enum DamageCause { VOID, FALL, ENTITY_ATTACK, FIRE, LAVA, CUSTOM }

    private static final HandlerList HANDLERS = new HandlerList();
    private final DamageCause cause;
    private boolean cancelled;

    /**
     * The damage is dropped here, unlike Bukkit, which keeps it for getDamage and setDamage.
     */
    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        super(entity);
        this.cause = cause;
    }

    public DamageCause getCause() { return cause; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
