// Stand-in Paper server host, not the real server.
package standin;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.math.BigDecimal;
import java.util.function.Consumer;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/** What the API classes ask of the running host. */
public final class Host {
    private Host() {}

    private static StandInServer server() {
        if (Bukkit.getServer() instanceof StandInServer server) return server;
        throw new IllegalStateException("no stand-in server is running");
    }

    /** Prints a line, if a server is running. */
    public static void say(String line) {
        if (Bukkit.getServer() instanceof StandInServer server) server.print(line);
    }

    /** Plain text on one line: newlines as " / ", whitespace only as "(N blank lines)". */
    public static String text(Component component) {
        String text = PlainTextComponentSerializer.plainText().serialize(component);
        return text.isBlank() ? "(" + text.split("\n", -1).length + " blank lines)" : text.replace("\n", " / ");
    }

    /** 65 for 65.0, 0.5 for 0.5, at most two decimals. */
    public static String number(double value) {
        return BigDecimal.valueOf(Math.round(value * 100) / 100.0).stripTrailingZeros().toPlainString();
    }

    public static void nextTick(Runnable task) { server().tasks().nextTick(task); }

    public static ScheduledTask runFor(Entity entity, Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return server().tasks().runFor(entity, plugin, task, retired);
    }
}
