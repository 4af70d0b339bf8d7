package co.callavan.xlimbo.world;

import co.callavan.xlimbo.XLimbo;
import co.callavan.xlimbo.core.ListenerModule;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerJoinEvent;

/** Keeps every player invisible to every other player. */
public final class HideOthers extends ListenerModule {

    public HideOthers(XLimbo xlimbo) {
        super(xlimbo);
    }

    @Override
    public void enable() {
        super.enable();
        // those already here, the join event does not fire for them
        for (var viewer : Bukkit.getOnlinePlayers()) {
            for (var other : Bukkit.getOnlinePlayers()) {
                // Hides are kept per plugin, so this only adds xLimbo's hide; other plugins' hides
                // stay as they are.
                if (viewer != other) viewer.hidePlayer(plugin, other);
            }
        }
    }

    @Override
    public void disable() {
        super.disable();
        for (var viewer : Bukkit.getOnlinePlayers()) {
            for (var other : Bukkit.getOnlinePlayers()) {
                // Only xLimbo's own hides are lifted; players hidden by other plugins stay hidden.
                if (viewer != other) viewer.showPlayer(plugin, other);
            }
        }
    }

    /**
     * LOWEST runs before Arrivals' HIGH handlers, so the newcomer is hidden before being moved or
     * equipped.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    void onJoin(PlayerJoinEvent event) {
        var joining = event.getPlayer();
        // before anything else is set up, so nobody is ever seen walking in
        for (var player : Bukkit.getOnlinePlayers()) {
            if (player != joining) {
                // Both directions: others can't see the newcomer, and the newcomer can't see them.
                player.hidePlayer(plugin, joining);
                joining.hidePlayer(plugin, player);
            }
        }
    }

}
