package co.callavan.xlimbo.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Sends players to other servers through the proxy's BungeeCord plugin channel.
 */
public final class Proxy {

    static final String CHANNEL = "BungeeCord";

    private Proxy() {
    }

    /**
     * Declare we send the channel. Bukkit refuses to send on it otherwise.
     */
    public static void open(final Plugin plugin) {
        // Checked first, so enabling again does not register the channel twice.
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(plugin, CHANNEL)) {
            Bukkit.getMessenger().registerOutgoingPluginChannel(plugin, CHANNEL);
        }
    }

    public static void connect(final Plugin plugin, final Player player, final String server) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // The BungeeCord "Connect" request: the subchannel name, then the target server, each
            // as length-prefixed UTF.
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (final IOException e) {
            // Writing to a growable in-memory buffer cannot fail.
            throw new UncheckedIOException(e);
        }
        // Needs open() first for this plugin. It travels over this player's connection, so the
        // player must be online.
        player.sendPluginMessage(plugin, CHANNEL, bytes.toByteArray());
    }
}
