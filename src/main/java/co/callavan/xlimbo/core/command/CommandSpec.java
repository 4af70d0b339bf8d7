package co.callavan.xlimbo.core.command;

import co.callavan.xlimbo.core.text.Message;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;

/**
 * A command the plugin offers, registered with the permission {@code <plugin>.command.<name>}.
 */
public final class CommandSpec {

    private static final Message PLAYERS_ONLY = Message.of("<prefix><error>Only players can use this command.");

    /**
     * The command's section of the config, which gives its aliases.
     */
    public interface Settings {
        List<String> aliases();
    }

    @FunctionalInterface
    public interface Executor {
        void execute(Invocation invocation);
    }

    /**
     * One run of a command.
     */
    public record Invocation(CommandSender sender, String label, String[] args) {

        /**
         * The player who ran the command; from the console the command fails.
         */
        public Player player() {
            if (this.sender instanceof final Player player) {
                return player;
            }
            throw new CommandFailure(PLAYERS_ONLY);
        }
    }

    private final String name;
    private final Settings settings;
    private PermissionDefault permissionDefault = PermissionDefault.OP;
    private String description = "";
    private Executor executor = invocation -> {};

    private CommandSpec(final String name, final Settings settings) {
        this.name = name;
        this.settings = settings;
    }

    public static CommandSpec named(final String name, final Settings settings) {
        return new CommandSpec(name, settings);
    }

    public CommandSpec permissionDefault(final PermissionDefault permissionDefault) {
        this.permissionDefault = permissionDefault;
        return this;
    }

    public CommandSpec description(final String description) {
        this.description = description;
        return this;
    }

    public CommandSpec executes(final Executor executor) {
        this.executor = executor;
        return this;
    }

    /**
     * Name and aliases: a command whose aliases changed is registered anew.
     */
    public String key() {
        return this.name + this.settings.aliases();
    }

    /**
     * Registers the permission and the command under the plugin's name.
     */
    public Command register(final Plugin plugin) {
        final String prefix = plugin.getName().toLowerCase(Locale.ROOT);
        final Permission permission = new Permission(prefix + ".command." + this.name, this.description, this.permissionDefault);
        plugin.getServer().getPluginManager().addPermission(permission);
        final Command command = command(this.name, permission.getName(), this.executor);
        command.setAliases(this.settings.aliases());
        command.setDescription(this.description);
        Bukkit.getCommandMap().register(prefix, command);
        return command;
    }

    /**
     * Takes the command and its permission away again.
     */
    public static void unregister(final Plugin plugin, final Command command) {
        Bukkit.getCommandMap().getKnownCommands().values().removeIf(known -> known == command);
        plugin.getServer().getPluginManager().removePermission(command.getPermission());
    }

    /**
     * A command that checks the permission, runs the executor and sends a failure to the sender.
     */
    public static Command command(final String name, final String permission, final Executor executor) {
        final Command command = new Command(name) {
            @Override
            public boolean execute(final CommandSender sender, final String label, final String[] args) {
                if (this.testPermission(sender)) {
                    try {
                        executor.execute(new Invocation(sender, label, args));
                    } catch (final CommandFailure failure) {
                        failure.message().send(sender, failure.placeholders());
                    }
                }
                return true;
            }
        };
        command.setPermission(permission);
        return command;
    }
}
