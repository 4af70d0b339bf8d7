package co.callavan.xlimbo.world;

import co.callavan.xlimbo.XLimbo;
import co.callavan.xlimbo.core.Module;
import co.callavan.xlimbo.core.text.Placeholders;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;

import org.bukkit.Bukkit;

/** Shows the actionbar message every {@code interval} ticks, to everyone in limbo. */
public final class ActionBar implements Module {

    /**
     * Placeholder put into the queue line so it can be built once per run and filled in per player
     * by a literal match; any copy of this character in the configured text gets replaced too.
     */
    private static final String POSITION = "\uE000"; // a Unicode Private Use Area character

    private final XLimbo xlimbo;

    private final int interval;

    /** The repeating task, on Folia a {@link ScheduledTask} rather than a bukkit task. */
    private ScheduledTask task;

    public ActionBar(XLimbo xlimbo, int interval) {
        this.xlimbo = xlimbo;
        this.interval = interval;
    }

    @Override
    public void enable() {
        // The global region scheduler works on both Folia and Paper. The first show comes one
        // interval after enabling, then every interval ticks.
        task = Bukkit.getGlobalRegionScheduler().runAtFixedRate(xlimbo, t -> show(), interval, interval);
    }

    @Override
    public void disable() {
        task.cancel();
    }

    private void show() {
        var config = xlimbo.config();
        Component message = config.actionBar().enabled()
                ? config.actionBar().message().chat()
                : null;
        // the queue line is only shown while returns are tracked and a queue message is set
        var returns = xlimbo.returns();
        Map<UUID, Integer> roster = returns == null || config.queue().actionBar().isEmpty()
                ? Map.of()
                : returns.positions();
        Component queue = roster.isEmpty() ? null : config
                .queue()
                .actionBar()
                .chat(Placeholders.text("position", POSITION), Placeholders.text("total", roster.size()));
        // With neither line to show, the player loop is skipped.
        if (message == null && queue == null) return;
        for (var player : Bukkit.getOnlinePlayers()) {
            if (!xlimbo.limbo().isLimbo(player.getWorld())) continue;
            // the line is built once; each player's own position is filled in here
            Integer position = roster.get(player.getUniqueId());
            // A position here means the roster is non-empty, so queue is never null in this
            // branch. Queued players see their queue line instead of the general message.
            if (position != null) player.sendActionBar(
                    queue
                            .replaceText(TextReplacementConfig
                                    .builder()
                                    .matchLiteral(POSITION)
                                    .replacement(String.valueOf(position))
                                    .build()));
            else if (message != null) player.sendActionBar(message);
        }
    }

}
