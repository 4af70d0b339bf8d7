// Stand-in for Paper's API, not the real server.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.kyori.adventure.text.Component;

public class CommandMap {
    private final Map<String, Command> known = new HashMap<>();

    /** Registers name, prefix:name, each alias and prefix:alias; a plain label already taken is kept. */
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.trim().toLowerCase(Locale.ROOT);
        boolean named = label(prefix, command.getName(), command);
        for (String alias : command.getAliases()) label(prefix, alias, command);
        return named;
    }

    private boolean label(String prefix, String label, Command command) {
        label = label.trim().toLowerCase(Locale.ROOT);
        known.put(prefix + ":" + label, command);
        return known.putIfAbsent(label, command) == null;
    }

    public Command getCommand(String label) { return known.get(label.toLowerCase(Locale.ROOT)); }

    /** The live map from label to command. */
    public Map<String, Command> getKnownCommands() { return known; }

    /** Runs a command line (without the slash); false when no such command is known. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] parts = line.trim().split(" ", -1);
        Command command = getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }
}
