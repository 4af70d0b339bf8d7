package co.callavan.xlimbo;

import co.callavan.xlimbo.api.event.PlayerReturnEvent;
import co.callavan.xlimbo.config.Settings;
import co.callavan.xlimbo.config.XLConfig;
import co.callavan.xlimbo.core.Setup;
import co.callavan.xlimbo.core.XenaPlugin;
import co.callavan.xlimbo.core.command.CommandFailure;
import co.callavan.xlimbo.core.command.CommandSpec;
import co.callavan.xlimbo.core.config.ConfigLoader;
import co.callavan.xlimbo.core.config.ConfigSpec;
import co.callavan.xlimbo.core.text.Placeholders;
import co.callavan.xlimbo.network.Proxy;
import co.callavan.xlimbo.network.ReturnHistory;
import co.callavan.xlimbo.network.Returns;
import co.callavan.xlimbo.protect.Protections;
import co.callavan.xlimbo.world.ActionBar;
import co.callavan.xlimbo.world.Arrivals;
import co.callavan.xlimbo.world.HideOthers;
import co.callavan.xlimbo.world.LimboWorld;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.permissions.PermissionDefault;
import org.jetbrains.annotations.Nullable;

/// The plugin wiring: each setup registers the modules, the join command and
/// the limbo world that the current config asks for.
public class XLimbo extends XenaPlugin<XLConfig> {

    private LimboWorld limbo;
    /**
     * UUID to the time, in milliseconds, of the last accepted join command.
     */
    private final Map<UUID, Long> joinCooldowns = new ConcurrentHashMap<>();
    private final ReturnHistory returnHistory = new ReturnHistory();
    /**
     * Volatile because API calls can read it from other threads. It is null while no return queue
     * is set.
     */
    private volatile @Nullable Returns returns;
    /// Whether a world sync is waiting on worlds existing - see `syncWorld`.
    private boolean worldPending;
    /// Created once and reused by every setup.
    private @Nullable Api api;

    @Override
    protected ConfigSpec<XLConfig> configSpec() {
        return XLConfig.SPEC;
    }

    @Override
    protected int bStatsId() {
        return 34867;
    }

    @Override
    protected void setup(Setup setup, XLConfig config) {
        // Keeping one instance means every setup registers the same service object.
        if (api == null) api = new Api(this);
        setup.module("api", () -> api);
        Proxy.open(this);
        limbo().adoptUnmarked(configCarriedFrom() == 1);
        setup.module("arrivals", () -> new Arrivals(this));

        if (config.player().hideOthers()) setup.module("hide-others", () -> new HideOthers(this));
        // The interval is part of the module name, so a different interval gives a different name.
        if (config.autoJoin().enabled() || config.serverCheck().enabled()) setup.module(
            config.serverCheck().enabled() ? "returns.check." + config.serverCheck().intervalSeconds() : "returns.auto",
            () -> new Returns(this)
        );
        // The position line only exists while somebody might be waiting for it.
        final boolean queue = !config.queue().actionBar().isEmpty()
            && (config.autoJoin().enabled() || config.serverCheck().enabled());
        // The bar also runs when it is off but the queue position line is needed.
        if (config.actionBar().enabled() || queue) {
            final int bar = config.actionBar().intervalTicks();
            setup.module("action-bar." + bar, () -> new ActionBar(this, bar));
        }
        Protections.register(setup, this, config.protections());

        joinCommand(setup, config.joinCommand());

        syncWorld(config.world());
        // Re-equip the players already in limbo with the current config.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (limbo().isLimbo(player.getWorld())) Arrivals.equip(player, config);
        }
    }

    /// While no world is loaded yet, the sync is put off to the first tick
    /// (once), and then uses the config current at that time.
    private void syncWorld(Settings.World world) {
        if (Bukkit.getWorlds().isEmpty()) {
            if (!worldPending) {
                worldPending = true;
                // This reads the config at run time, not `world`, so a reload before that tick
                // still applies.
                Bukkit.getScheduler().runTask(this, () -> limbo().sync(config().world()));
            }
            return;
        }
        limbo().sync(world);
    }

    private void joinCommand(Setup setup, Settings.JoinCommand join) {
        if (!join.enabled()) return;
        setup.command(CommandSpec.named("join", join)
            .permissionDefault(PermissionDefault.TRUE)
            .description("Go back to the main server.")
            .executes(invocation -> {
                final Player player = invocation.player();
                // This re-reads the config on each run, so the cooldown and messages follow
                // reloads.
                final var current = config().joinCommand();
                final long now = System.currentTimeMillis();
                final Long last = joinCooldowns.get(player.getUniqueId());
                // For example, a 30 s cooldown, last at 10_000 and now at 25_000 leaves 15_000 ms.
                // The 1000L keeps the product in long.
                final long remaining = last == null ? 0 : last + current.cooldownSeconds() * 1000L - now;
                // Rounds up: 1 ms left shows as 1 second, and 15_000 ms as 15.
                if (remaining > 0) throw new CommandFailure(current.messageCooldown(), Placeholders.text("seconds", (remaining + 999) / 1000));
                // The cooldown is stamped only after the event passes, so a cancelled return
                // starts no cooldown.
                if (!mayReturn(player, PlayerReturnEvent.Cause.JOIN_COMMAND)) return;
                joinCooldowns.put(player.getUniqueId(), now);
                // Read the volatile field once so the null check and the use see the same value.
                final var returns = this.returns;
                if (returns != null) returns.sentByHand(player.getUniqueId());
                else returnHistory.sent(player.getUniqueId(), now);
                current.messageSending().send(player, Placeholders.text("server", config().mainServer()));
                Proxy.connect(this, player, config().mainServer());
            }));
    }

    @Override
    protected void shutdown() {
        // Only when the plugin is disabled while the server keeps running.
        if (limbo != null && !Bukkit.isStopping()) limbo.letGo();
    }

    @Override
    public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) {
        final XLConfig config;
        // config() is null before the config has been loaded.
        if (config() != null) config = config();
        else {
            // The generator may be asked for before the config is loaded: read
            // the file, and use the defaults when that fails.
            XLConfig fromFile = XLConfig.DEFAULTS;
            try {
                fromFile = ConfigLoader.read(XLConfig.SPEC, getDataFolder().toPath().resolve("config.yml")).config();
            }
            catch (Exception ignored) {}
            config = fromFile;
        }
        return limbo().generatorFor(config.world());
    }

    /// Whether `player` may go back to the main server - fires the cancellable
    /// `PlayerReturnEvent`; with nobody subscribed it allows everything.
    public boolean mayReturn(Player player, PlayerReturnEvent.Cause cause) {
        // With no listeners, no event object is built. Otherwise a cancelled event refuses the
        // return.
        return PlayerReturnEvent.getHandlerList().getRegisteredListeners().length == 0
            || new PlayerReturnEvent(player, config().mainServer(), cause).callEvent();
    }

    /**
     * Drops the join cooldown and the return history for `uuid`.
     */
    public void forget(UUID uuid) {
        joinCooldowns.remove(uuid);
        returnHistory.left(uuid);
    }

    public ReturnHistory returnHistory() {
        return returnHistory;
    }

    public LimboWorld limbo() {
        // Created on first use, which can be the world generator lookup before setup has run.
        if (limbo == null) limbo = new LimboWorld(this);
        return limbo;
    }

    public @Nullable Returns returns() {
        return returns;
    }

    public void returns(@Nullable Returns returns) {
        this.returns = returns;
    }

}
