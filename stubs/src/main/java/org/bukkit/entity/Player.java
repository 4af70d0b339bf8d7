// Stand-in for Paper's API, not the real server.
package org.bukkit.entity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import standin.Host;

/** Made by the host on join; keeps what it receives for tests. */
public class Player extends Entity implements CommandSender {
    public record PluginMessage(Plugin plugin, String channel, byte[] data) {}

    private final String name;
    private final Map<UUID, Set<Plugin>> hiddenBy = new HashMap<>();
    private final List<Component> messages = new CopyOnWriteArrayList<>();
    private final List<Component> actionBars = new CopyOnWriteArrayList<>();
    private final List<Sound> sounds = new CopyOnWriteArrayList<>();
    private final List<PluginMessage> pluginMessages = new CopyOnWriteArrayList<>();
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile boolean allowFlight, flying, op;
    private volatile float fallDistance;

    public Player(String name, Location location) {
        super(location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    @Override public String getName() { return name; }
    public boolean isOnline() { return Bukkit.getServer() != null && Bukkit.getPlayer(getUniqueId()) == this; }
    @Override public boolean isValid() { return isOnline(); }
    @Override public void remove() { throw new UnsupportedOperationException("players can't be removed; quit them"); }

    public List<Component> messages() { return messages; }
    public List<Component> actionBars() { return actionBars; }
    public List<Sound> sounds() { return sounds; }
    public List<PluginMessage> pluginMessages() { return pluginMessages; }

    @Override public void sendMessage(Component message) {
        messages.add(message);
        say("<- chat: " + Host.text(message));
    }

    @Override public void sendActionBar(Component message) {
        actionBars.add(message);
        say("<- action bar: " + Host.text(message));
    }

    @Override public void playSound(Sound sound) { playSound(sound, Sound.Emitter.self()); }

    @Override public void playSound(Sound sound, Sound.Emitter emitter) {
        sounds.add(sound);
        say("<- sound: " + sound.name().asString());
    }

    /** Moves now, across worlds too; on the primary thread only. */
    public boolean teleport(Location to) {
        World world = to.getWorld();
        if (world == null || !Bukkit.getWorlds().contains(world)) throw new IllegalArgumentException("can't teleport to a world that isn't loaded: " + to);
        if (!Bukkit.isPrimaryThread()) throw new IllegalStateException("teleport off the server thread; use teleportAsync");
        // No PlayerTeleportEvent is fired, so nothing can cancel the move and the result is always
        // true, whereas Bukkit fires the event and returns false when a listener cancels it.
        setLocation(to);
        world.addEntity(this);
        fallDistance = 0;
        say("teleported to " + world.getName() + " (" + Host.number(to.getX()) + ", " + Host.number(to.getY()) + ", " + Host.number(to.getZ()) + ")");
        return true;
    }

    /** Now on the primary thread, else on the next tick. */
    public CompletableFuture<Boolean> teleportAsync(Location to) {
        if (Bukkit.isPrimaryThread()) return CompletableFuture.completedFuture(teleport(to));
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        Host.nextTick(() -> done.complete(isOnline() && teleport(to)));
        return done;
    }

    public GameMode getGameMode() { return gameMode; }

    /** Fires PlayerGameModeChangeEvent; a change resets flight as the game does. */
    public void setGameMode(GameMode mode) {
        Objects.requireNonNull(mode, "mode");
        if (mode == gameMode || !new PlayerGameModeChangeEvent(this, mode).callEvent()) return;
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR;
        say("game mode: " + mode);
    }

    public boolean getAllowFlight() { return allowFlight; }

    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        if (!flight) flying = false;
    }

    public boolean isFlying() { return flying; }

    public void setFlying(boolean value) {
        if (value && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        flying = value;
    }

    public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float distance) { fallDistance = distance; }

    /** Hidden while any plugin hides it. */
    public synchronized void hidePlayer(Plugin plugin, Player player) {
        if (player != this) hiddenBy.computeIfAbsent(player.getUniqueId(), id -> new HashSet<>()).add(plugin);
    }

    public synchronized void showPlayer(Plugin plugin, Player player) {
        Set<Plugin> by = hiddenBy.get(player.getUniqueId());
        if (by != null && by.remove(plugin) && by.isEmpty()) hiddenBy.remove(player.getUniqueId());
    }

    public synchronized boolean canSee(Player player) { return !hiddenBy.containsKey(player.getUniqueId()); }

    @Override public boolean isOp() { return op; }
    public void setOp(boolean value) { op = value; }

    /** A registered permission's default decides; an unregistered one is for ops. */
    @Override public boolean hasPermission(String name) {
        // Only permission defaults decide here, whereas Bukkit also honours permissions that
        // plugins grant or deny through attachments.
        Permission permission = Bukkit.getPluginManager().getPermission(name);
        return permission == null ? op : permission.getDefault().getValue(op);
    }

    public void sendPluginMessage(Plugin plugin, String channel, byte[] message) {
        if (!plugin.isEnabled()) throw new IllegalArgumentException(plugin.getName() + " must be enabled to send plugin messages");
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(plugin, channel))
            throw new IllegalArgumentException(plugin.getName() + " has not registered outgoing channel " + channel);
        // Every message is recorded, of any size, whereas Bukkit rejects an oversized message and
        // CraftBukkit only sends on channels the client has registered.
        pluginMessages.add(new PluginMessage(plugin, channel, message.clone()));
        say(channel.equalsIgnoreCase("BungeeCord") || channel.equals("bungeecord:main") ? "-> proxy: " + bungee(message) : "-> " + channel + ": " + message.length + " bytes");
    }

    private static String bungee(byte[] message) {
        List<String> parts = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            while (in.available() > 0) parts.add(in.readUTF());
        } catch (IOException e) {
            return message.length + " bytes that aren't UTF strings";
        }
        return String.join(" ", parts);
    }

    private void say(String what) {
        if (isOnline()) Host.say(name + " " + what);
    }
}
