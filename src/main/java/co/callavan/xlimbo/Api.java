/*
 * Exposes the plugin's limbo state to other plugins as a Bukkit service, registered on enable and
 * unregistered on disable. Queue queries read the plugin's return queue, which can be null; a null
 * queue counts as an empty queue and an unknown status. Send-back calls first move to the main
 * thread. There they either add the player to the running queue or, with no queue, ask permission
 * through the return event and connect the player to the main server directly.
 */
package co.callavan.xlimbo;

import co.callavan.xlimbo.api.XLimboApi;
import co.callavan.xlimbo.api.event.PlayerReturnEvent;
import co.callavan.xlimbo.core.Module;
import co.callavan.xlimbo.network.Proxy;

import java.util.OptionalInt;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;

/// The implementation behind 'XLimboApi', registered as a service on enable.
///
/// `isMainServerUp` is only true while the server check runs and the return
/// queue reports the main server as up.
final class Api implements XLimboApi, Module {

    private final XLimbo plugin;

    Api(XLimbo plugin) {
        this.plugin = plugin;
    }

    @Override
    public void enable() {
        plugin.getServer().getServicesManager().register(XLimboApi.class, this, plugin, ServicePriority.Normal);
    }

    @Override
    public void disable() {
        plugin.getServer().getServicesManager().unregister(XLimboApi.class, this);
    }

    @Override
    public boolean isServerCheckEnabled() {
        return plugin.config().serverCheck().enabled();
    }

    @Override
    public boolean isMainServerUp() {
        final var returns = plugin.returns();
        // A null queue, or a status that isn't Boolean TRUE (including null), yields false.
        return returns != null && isServerCheckEnabled() && Boolean.TRUE.equals(returns.up());
    }

    @Override
    public OptionalInt getQueuePosition(Player player) {
        final var returns = plugin.returns();
        // The map lookup returns null for a player who isn't waiting, which becomes an empty
        // result.
        final Integer position = returns == null ? null : returns.positions().get(player.getUniqueId());
        return position == null ? OptionalInt.empty() : OptionalInt.of(position);
    }

    @Override
    public int getQueueSize() {
        final var returns = plugin.returns();
        return returns == null ? 0 : returns.positions().size();
    }

    @Override
    public void sendBack(Player player) {
        onMainThread(() -> send(player));
    }

    @Override
    public void sendBackAll() {
        onMainThread(() -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (plugin.limbo().isLimbo(player.getWorld())) {
                    send(player);
                }
            }
        });
    }

    private void send(Player player) {
        // A scheduled task can run after the player has left, so offline players are skipped.
        if (!player.isOnline()) return;
        final var returns = plugin.returns();
        // With a queue, the player is only enqueued; the event, history, message and connect below
        // apply only to direct sends.
        if (returns != null) returns.enqueue(player.getUniqueId());
        else if (plugin.mayReturn(player, PlayerReturnEvent.Cause.PLUGIN)) {
            plugin.returnHistory().sent(player.getUniqueId(), System.currentTimeMillis());
            plugin.config().autoJoin().message().send(player);
            Proxy.connect(plugin, player, plugin.config().mainServer());
        }
    }

    private void onMainThread(Runnable task) {
        // On the main thread the task runs at once; otherwise it is deferred to a scheduler tick.
        if (Bukkit.isPrimaryThread()) task.run();
        else Bukkit.getScheduler().runTask(plugin, task);
    }

}
