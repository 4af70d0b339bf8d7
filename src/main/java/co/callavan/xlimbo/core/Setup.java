package co.callavan.xlimbo.core;

import co.callavan.xlimbo.core.command.CommandSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.command.Command;
import org.bukkit.plugin.Plugin;

/**
 * What the current config asks for: the modules, by name, and the commands.
 */
public final class Setup {

    private final Map<String, Supplier<? extends Module>> modules = new LinkedHashMap<>();
    private final Map<String, CommandSpec> commands = new LinkedHashMap<>();

    public void module(final String name, final Supplier<? extends Module> factory) {
        this.modules.put(name, factory);
    }

    public void command(final CommandSpec command) {
        this.commands.put(command.key(), command);
    }

    /**
     * Brings the running modules and commands in line with this setup. A name that stays keeps
     * what runs under it; the gone ones are dropped first, newest first, and only then are the
     * new ones made and enabled, in the order they were listed.
     */
    void apply(final Plugin plugin, final Map<String, Module> running, final Map<String, Command> registered) {
        for (final String name : gone(running, this.modules)) {
            running.remove(name).disable();
        }
        for (final String key : gone(registered, this.commands)) {
            CommandSpec.unregister(plugin, registered.remove(key));
        }
        this.modules.forEach((name, factory) -> {
            if (!running.containsKey(name)) {
                final Module module = factory.get();
                module.enable();
                running.put(name, module);
            }
        });
        this.commands.forEach((key, spec) -> {
            if (!registered.containsKey(key)) {
                registered.put(key, spec.register(plugin));
            }
        });
    }

    private static List<String> gone(final Map<String, ?> running, final Map<String, ?> wanted) {
        final List<String> gone = new ArrayList<>(running.keySet());
        gone.removeAll(wanted.keySet());
        Collections.reverse(gone);
        return gone;
    }
}
