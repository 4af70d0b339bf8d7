package co.callavan.xlimbo.api;

import java.util.OptionalInt;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/// What plugins can ask xLimbo. The plugin registers it as a
/// `org.bukkit.plugin.ServicesManager` service on enable.
public interface XLimboApi {

    /// The live API. Throws when xLimbo isn't enabled.
    static XLimboApi get() {
        // Bukkit gives the highest-priority registered provider, or null when there is none.
        final var api = Bukkit.getServicesManager().load(XLimboApi.class);
        // Fails loudly so callers learn xLimbo must be a dependency before they use it.
        if (api == null) throw new IllegalStateException("xLimbo isn't enabled. Add it to depend (or softdepend and check first).");
        return api;
    }

    /// Whether the main-server check is enabled in the config.
    boolean isServerCheckEnabled();

    /// Whether the server check is enabled and currently reports the main
    /// server as up; `false` when that isn't known.
    boolean isMainServerUp();

    /// The queue position of `player`, or empty when the player isn't waiting.
    OptionalInt getQueuePosition(Player player);

    /// The number of players waiting.
    int getQueueSize();

    /// Sends `player` back to the main server - through the queue when it's
    /// running, directly otherwise. No-op when `player` is offline. Thread-safe:
    /// hops to the main thread itself.
    void sendBack(Player player);

    /// Sends every limbo player back - see `sendBack`.
    void sendBackAll();

}
