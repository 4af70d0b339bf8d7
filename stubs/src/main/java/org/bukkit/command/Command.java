// Stand-in for Paper's API, not the real server.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    private String description = "";
    private String permission;

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
    public String getDescription() { return description; }
    public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }

    /** True when the sender may run it; otherwise tells the sender so and returns false. */
    public boolean testPermission(CommandSender target) {
        // The whole string is checked as one permission, whereas Bukkit splits it on semicolons
        // and passes if any one part is held.
        if (permission == null || permission.isEmpty() || target.hasPermission(permission)) return true;
        target.sendMessage(Component.text("You don't have permission to use this command.", NamedTextColor.RED));
        return false;
    }

    @Override public String toString() { return getClass().getName() + "(" + name + ")"; }
}
