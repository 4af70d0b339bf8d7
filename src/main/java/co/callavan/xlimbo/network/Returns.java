package co.callavan.xlimbo.network;

import co.callavan.xlimbo.XLimbo;
import co.callavan.xlimbo.api.event.MainServerStatusEvent;
import co.callavan.xlimbo.api.event.PlayerReturnEvent;
import co.callavan.xlimbo.config.Settings;
import co.callavan.xlimbo.config.XLConfig;
import co.callavan.xlimbo.core.ListenerModule;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Sending people in the limbo back to the main server, through a queue drained each
 * second.
 *
 * <p>With the server check on, the main server is pinged regularly and nobody is sent
 * while it is not known to be up. With the check off, it is taken to be up, and players
 * are sent after the auto-join delay if auto-join is enabled.
 */
public final class Returns extends ListenerModule {

    /**
     * With the server check on, how long a player must have been here before being queued,
     * unless the main server has just come back up.
     */
    private static final long GRACE_MILLIS = 5_000L;

    private final XLimbo xlimbo;
    /**
     * Insertion order is both send order and displayed position. A duplicate add does nothing.
     */
    private final Set<UUID> queue = new LinkedHashSet<>();
    private final ReturnHistory history;
    // Whether the main server is reachable. null means we have not looked yet.
    private volatile Boolean up;
    /**
     * Whether the main server has come back up since the last tick.
     */
    private volatile boolean cameUp;

    /**
     * The last unparseable address we complained about: logged once, not on every check.
     */
    private String badAddress;

    /**
     * Where everyone in our queue stands, published for readers outside the tick.
     */
    private volatile Map<UUID, Integer> positions = Map.of();

    private ScheduledTask tick;
    private ScheduledTask ping;

    public Returns(final XLimbo xlimbo) {
        super(xlimbo);
        this.xlimbo = xlimbo;
        this.history = xlimbo.returnHistory();
    }

    @Override
    public void enable() {
        super.enable();

        final long now = System.currentTimeMillis();
        // Players online at load start their grace and auto-join delay from now.
        for (final Player player : Bukkit.getOnlinePlayers()) {
            this.history.arrivedIfUnknown(player.getUniqueId(), now);
        }
        // Drop tries that are already out of the window.
        this.history.prune(now);

        // 20 ticks is one second. The first run comes after one second.
        this.tick = Bukkit.getGlobalRegionScheduler().runAtFixedRate(this.plugin, task -> this.tick(), 20L, 20L);

        final Settings.ServerCheck check = xlimbo.config().serverCheck();
        if (check.enabled()) {
            // The first ping runs at once. Until it answers, up stays null and nothing is queued.
            this.ping = Bukkit.getAsyncScheduler().runAtFixedRate(
                this.plugin, task -> this.ping(),
                0L, check.intervalSeconds(), TimeUnit.SECONDS
            );
        } else {
            // Without a check, the main server is assumed to be up.
            this.up = true;
        }

        // Registered with the plugin until disable clears it.
        xlimbo.returns(this);
    }

    @Override
    public void disable() {
        super.disable();
        this.tick.cancel();
        // Only scheduled when the server check is on.
        if (this.ping != null) {
            this.ping.cancel();
        }
        this.xlimbo.returns(null);
    }

    public Boolean up() {
        return this.up;
    }

    /**
     * Queue a player to be sent back, only if the main server is known to be up.
     */
    public void enqueue(final UUID player) {
        // add is false for a player already queued, so positions are republished only on a change.
        if (Boolean.TRUE.equals(this.up) && this.queue.add(player)) {
            this.publishPositions();
        }
    }

    public Map<UUID, Integer> positions() {
        return this.positions;
    }

    /**
     * A player has just been sent by hand: take them off the queue and count the try.
     */
    public void sentByHand(final UUID player) {
        this.queue.remove(player);
        // Counts toward the bounce and too-often limits, like a send from the queue.
        this.history.tried(player, System.currentTimeMillis());
        this.publishPositions();
    }

    private void ping() {
        final Settings.ServerCheck check = this.xlimbo.config().serverCheck();

        final InetSocketAddress address;
        try {
            address = StatusPing.parse(check.address());
            // Reset on success, so going back to the same bad address is warned about again.
            this.badAddress = null;
        } catch (final IllegalArgumentException e) {
            if (!check.address().equals(this.badAddress)) {
                this.badAddress = check.address();
                this.plugin.getLogger().warning("config.yml: server-check.address " + e.getMessage()
                    + "; nobody is sent back until it's fixed.");
            }
            // An unusable address counts as the main server being down.
            this.answered(false);
            return;
        }

        this.answered(StatusPing.isUp(address));
    }

    /**
     * Apply the result of a check.
     */
    void answered(final boolean up) {
        final Boolean before = this.up;
        // Only a down-to-up change counts. The first answer after null does not, so loading up
        // neither announces anything nor skips the grace.
        if (up && Boolean.FALSE.equals(before)) {
            this.cameUp = true;
        }
        this.up = up;
        changed(before, up);
    }

    /**
     * Fire {@link MainServerStatusEvent} when a known status changes, and only if anything
     * listens for it.
     */
    static void changed(final Boolean from, final boolean to) {
        // A null from means the first answer, which fires nothing. When from is not null it is
        // unboxed for the comparison.
        if (from != null && from != to && MainServerStatusEvent.getHandlerList().getRegisteredListeners().length > 0) {
            new MainServerStatusEvent(to).callEvent();
        }
    }

    private void tick() {
        final XLConfig config = this.xlimbo.config();
        final long now = System.currentTimeMillis();

        // Nothing is sent while the main server is not known to be up.
        if (!Boolean.TRUE.equals(this.up)) {
            // Cleared while down, so every player has to qualify again once the server is back.
            this.queue.clear();
            this.publishPositions();
            return;
        }

        // Acted on once per coming back up.
        final boolean cameUp = this.cameUp;
        // Cleared straight away, so the announcement and the grace bypass apply to one tick only.
        this.cameUp = false;
        if (cameUp && config.serverCheck().enabled()) {
            for (final Player player : Bukkit.getOnlinePlayers()) {
                config.serverCheck().messageUp().send(player);
            }
        }

        // Only players in the limbo world.
        for (final Player player : Bukkit.getOnlinePlayers()) {
            final UUID id = player.getUniqueId();
            // Players already queued are skipped, and players outside the limbo world are never
            // queued.
            if (this.queue.contains(id) || !this.xlimbo.limbo().isLimbo(player.getWorld())) {
                continue;
            }
            // Skip players who just bounced back or were tried too often.
            if (this.history.recentlySent(id, now) || this.history.triedTooOften(id, now)) {
                continue;
            }

            final long here = this.history.here(id, now);

            final boolean due;
            if (config.serverCheck().enabled()) {
                // Right after a comeback, everyone here is due at once. Otherwise a player is due
                // after 5 s here.
                due = cameUp || here >= GRACE_MILLIS;
            } else {
                // Example: a 10-second delay means 10000 ms here. The long multiplication cannot
                // overflow int.
                due = config.autoJoin().enabled() && here >= config.autoJoin().delaySeconds() * 1000L;
            }

            if (due) {
                this.queue.add(id);
            }
        }

        // A rate of 0 means the whole queue at once.
        final int budget = config.queue().perSecond() == 0 ? this.queue.size() : config.queue().perSecond();

        int sent = 0;
        final Iterator<UUID> iterator = this.queue.iterator();
        while (sent < budget && iterator.hasNext()) {
            final UUID id = iterator.next();
            // Removed before any check, so offline and refused players leave the queue too.
            iterator.remove();

            final Player player = Bukkit.getPlayer(id);
            // Offline players do not use up the budget.
            if (player == null) {
                continue;
            }
            // From here on a player uses the budget, whether they are refused or sent.
            sent++;

            if (!this.xlimbo.mayReturn(player, PlayerReturnEvent.Cause.QUEUE)) {
                continue;
            }
            // Recorded before connecting, so later ticks skip the player as recently sent while
            // the proxy moves them.
            this.history.tried(id, now);
            config.autoJoin().message().send(player);
            Proxy.connect(this.plugin, player, config.mainServer());
        }

        this.publishPositions();
        this.history.prune(now);
    }

    private void publishPositions() {
        if (this.queue.isEmpty()) {
            this.positions = Map.of();
            return;
        }
        // Positions are 1-based, in queue order. The doubled capacity avoids a rehash.
        final Map<UUID, Integer> next = new HashMap<>(this.queue.size() * 2);
        int position = 1;
        for (final UUID id : this.queue) {
            next.put(id, position++);
        }
        this.positions = next;
    }

    /**
     * A player who quits leaves the queue.
     */
    @EventHandler
    void onQuit(final PlayerQuitEvent event) {
        this.queue.remove(event.getPlayer().getUniqueId());
    }
}
