// Stand-in for Paper's API, not the real server.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {
    String getName();
    boolean hasPermission(String name);
    boolean isOp();

    default void sendMessage(String message) { sendMessage(Component.text(message)); }
}
