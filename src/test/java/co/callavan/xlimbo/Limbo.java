package co.callavan.xlimbo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import co.callavan.xlimbo.api.event.MainServerStatusEvent;
import co.callavan.xlimbo.api.event.PlayerEnterLimboEvent;
import co.callavan.xlimbo.api.event.PlayerReturnEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import standin.StandInServer;

/// The stand-in server with xLimbo loaded from its classes, as the host loads a plugin jar;
/// `config` (may be null) is written to config.yml first.
final class Limbo implements AutoCloseable {

    final StandInServer server;
    final XLimbo plugin;
    /// What the server printed: players' chat, proxy requests, the console and the log.
    final List<String> out = new CopyOnWriteArrayList<>();
    /// What fires once `listen()` runs: limbo entries' reasons, returns' causes and main-server
    /// statuses (or "on the main thread"). The returns of players called Cid are refused.
    final List<Object> fired = new CopyOnWriteArrayList<>();
    private final Path config;

    Limbo(Path folder, String config) throws IOException {
        this.config = folder.resolve("plugins/xLimbo/config.yml");
        Files.createDirectories(config == null ? folder : this.config.getParent());
        if (config != null) Files.writeString(this.config, "config-version: 2\n" + config);
        server = StandInServer.start(folder, List.of(Path.of("target/classes")), out::add);
        plugin = (XLimbo) Bukkit.getPluginManager().getPlugin("xLimbo");
    }

    void listen() {
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void on(PlayerEnterLimboEvent event) {
                fired.add(event.getReason());
            }

            @EventHandler
            void on(PlayerReturnEvent event) {
                fired.add(event.getCause());
                event.setCancelled(event.getPlayer().getName().equals("Cid"));
            }

            @EventHandler
            void on(MainServerStatusEvent event) {
                fired.add(Bukkit.isPrimaryThread() ? "on the main thread" : event.isUp());
            }
        }, plugin);
    }

    World world() {
        return plugin.limbo().world();
    }

    /// Replaces text in config.yml and reloads it from the console.
    void reload(String from, String to) throws IOException {
        Files.writeString(config, Files.readString(config).replace(from, to));
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "xlimbo reload");
    }

    /// The proxy requests sent for `player`, such as "Connect lobby".
    static List<String> proxied(Player player) {
        return player.pluginMessages().stream().map(message -> {
            try (var in = new DataInputStream(new ByteArrayInputStream(message.data()))) {
                return in.readUTF() + " " + in.readUTF();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).toList();
    }

    /// Waits up to ten seconds for what another thread does.
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    static List<String> chat(Player player) {
        return player.messages().stream().map(Limbo::plain).toList();
    }

    @Override
    public void close() {
        server.stop();
    }
}
