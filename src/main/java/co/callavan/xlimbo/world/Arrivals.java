package co.callavan.xlimbo.world;

import co.callavan.xlimbo.XLimbo;
import co.callavan.xlimbo.api.event.PlayerEnterLimboEvent;
import co.callavan.xlimbo.config.XLConfig;
import co.callavan.xlimbo.core.ListenerModule;

import io.papermc.paper.event.player.AsyncPlayerSpawnLocationEvent;

import java.util.Collections;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/** Everything about a newcomer's limbo. */
public final class Arrivals extends ListenerModule {

    /**
     * A hundred blank lines push earlier chat out of view.
     */
    private static final Component CLEAR = Component.text(String.join("\n", Collections.nCopies(100, " ")));

    private final XLimbo xlimbo;

    public Arrivals(XLimbo xlimbo) {
        super(xlimbo);
        this.xlimbo = xlimbo;
    }

    /**
     * Runs off the main thread; spawn() only reads the volatile spot and ThreadLocalRandom. With
     * no limbo world, the server's own spawn is kept.
     */
    @EventHandler(priority = EventPriority.HIGH)
    void onSpawnLocation(AsyncPlayerSpawnLocationEvent event) {
        Location spawn = xlimbo.limbo().spawn();
        if (spawn != null) event.setSpawnLocation(spawn);
    }

    @EventHandler(priority = EventPriority.HIGH)
    void onJoin(PlayerJoinEvent event) {
        var config = xlimbo.config();
        var player = event.getPlayer();
        long now = System.currentTimeMillis();
        // built before the arrival is recorded below, so the reason still sees a recent bounce
        var arrival = PlayerEnterLimboEvent.getHandlerList().getRegisteredListeners().length == 0
                ? null
                : new PlayerEnterLimboEvent(player, reason(player, now));
        // Recorded after the reason above, or the arrival just made could change what bounced()
        // sees.
        xlimbo.returnHistory().arrived(player.getUniqueId(), now);

        if (config.join().suppressJoinMessage()) event.joinMessage(null);

        // only players who didn't already land in limbo are moved to its spawn
        Location spawn = xlimbo.limbo().spawn();
        // teleportAsync keeps the join handler from waiting on chunk loads.
        if (spawn != null && !xlimbo.limbo().isLimbo(player.getWorld())) player.teleportAsync(spawn);
        equip(player, config);
        if (config.join().clearChatOnJoin()) player.sendMessage(CLEAR);

        config.join().customJoinMessage().send(player);

        // fired last, once the join has been set up
        if (arrival != null) arrival.callEvent();
    }

    /** Why this player is arriving in limbo. */
    private PlayerEnterLimboEvent.Reason reason(Player player, long now) {
        if (xlimbo.returnHistory().bounced(player.getUniqueId(), now))
            return PlayerEnterLimboEvent.Reason.REFUSED;
        // an unknown server state doesn't count as down
        var returns = xlimbo.returns();
        // Boolean.FALSE.equals treats a null up() as unknown, not down.
        if (returns != null && xlimbo.config().serverCheck().enabled() && Boolean.FALSE.equals(returns.up()))
            return PlayerEnterLimboEvent.Reason.MAIN_SERVER_DOWN;
        return PlayerEnterLimboEvent.Reason.UNKNOWN;
    }

    /** Puts a player into limbo: creative, may fly. Does not save their old state. */
    public static void equip(Player player, XLConfig config) {
        if (config.player().setCreative() && player.getGameMode() != GameMode.CREATIVE)
            player.setGameMode(GameMode.CREATIVE);
        if (config.player().enableFlight()) {
            // Flight is allowed first, since Bukkit throws when flying is set on a player who may
            // not fly.
            player.setAllowFlight(true);
            player.setFlying(true);
        }
    }

    // a game mode change resets flight, so it is allowed again once the change has gone through
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    void onGameModeChange(PlayerGameModeChangeEvent event) {
        if (!xlimbo.config().player().enableFlight()) return;
        var player = event.getPlayer();
        // Deferred to the player's scheduler so it lands after the new game mode has reset flight;
        // a null retired callback does nothing if the player is gone.
        player.getScheduler().run(this.plugin, task -> player.setAllowFlight(true), null);
    }

    @EventHandler(priority = EventPriority.HIGH)
    void onRespawn(PlayerRespawnEvent event) {
        Location spawn = xlimbo.limbo().spawn();
        if (spawn != null) event.setRespawnLocation(spawn);
    }

    @EventHandler(priority = EventPriority.HIGH)
    void onQuit(PlayerQuitEvent event) {
        // Drops per-player state so nothing lingers for a player who left.
        xlimbo.forget(event.getPlayer().getUniqueId());
        if (xlimbo.config().quit().suppressQuitMessage()) event.quitMessage(null);
    }

    @EventHandler(priority = EventPriority.HIGH)
    void onAdvancement(PlayerAdvancementDoneEvent event) {
        // Advancement announcements are only silenced in the limbo world.
        if (xlimbo.limbo().isLimbo(event.getPlayer().getWorld())) event.message(null);
    }

    @EventHandler(priority = EventPriority.HIGH)
    void onDeath(PlayerDeathEvent event) {
        if (xlimbo.config().death().suppressDeathMessage()) event.deathMessage(null);
    }

}
