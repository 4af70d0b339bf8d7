// Stand-in for Paper's API, not the real server.
package org.bukkit.plugin.messaging;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.plugin.Plugin;

public class Messenger {
    private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        // Bukkit also rejects an over-long channel name with ChannelNameTooLongException, a check
        // this stub doesn't make.
        if (!channel.equals("BungeeCord") && !channel.matches("[a-z0-9._-]+:[a-z0-9/._-]+"))
            throw new IllegalArgumentException("channel must be namespace:name in lower case, or BungeeCord: " + channel);
        outgoing.computeIfAbsent(plugin, p -> ConcurrentHashMap.newKeySet()).add(channel);
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.getOrDefault(plugin, Set.of()).contains(channel);
    }

    public void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.remove(plugin);
    }
}
