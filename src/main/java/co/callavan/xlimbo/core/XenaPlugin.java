package co.callavan.xlimbo.core;

import co.callavan.xlimbo.core.command.CommandSpec;
import co.callavan.xlimbo.core.config.ConfigLoader;
import co.callavan.xlimbo.core.config.ConfigSpec;
import co.callavan.xlimbo.core.text.Message;
import co.callavan.xlimbo.core.text.Placeholders;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;

/**
 * A plugin run from a config record: each load of the config runs {@link #setup} again,
 * which lists the modules and commands that config asks for.
 *
 * <p>{@code /<plugin> reload} reads the file again; a file that can't be read leaves the
 * running config in place.
 */
public abstract class XenaPlugin<C extends Record> extends JavaPlugin {

    private static final Message RELOADED = Message.of("<prefix>Reloaded <highlight><plugin></highlight>.");
    private static final Message NOT_RELOADED = Message.of("<prefix><error>config.yml wasn't reloaded:</error> <reason>");
    private static final Message USAGE = Message.of("<prefix>Usage: <highlight>/<command> reload");

    private final Map<String, Module> modules = new LinkedHashMap<>();
    private final Map<String, Command> commands = new LinkedHashMap<>();
    /**
     * Volatile because other threads read it. Null before the first load.
     */
    private volatile @Nullable C config;
    private int carriedFrom;
    private @Nullable Command reloadCommand;
    private @Nullable Metrics metrics;

    protected abstract ConfigSpec<C> configSpec();

    protected abstract int bStatsId();

    /**
     * Lists what {@code config} asks for. Runs on enable and on each reload.
     */
    protected abstract void setup(Setup setup, C config);

    /**
     * Runs on disable, once the modules and commands are gone.
     */
    protected void shutdown() {
    }

    public C config() {
        return this.config;
    }

    /**
     * The version of the config file as it was read, before it was rewritten at the current one.
     */
    public int configCarriedFrom() {
        return this.carriedFrom;
    }

    @Override
    public void onEnable() {
        try {
            this.apply(ConfigLoader.read(this.configSpec(), this.configFile()));
        } catch (final IOException | RuntimeException problem) {
            throw new IllegalStateException("config.yml: " + problem.getMessage(), problem);
        }
        final String name = this.getName().toLowerCase(Locale.ROOT);
        this.reloadCommand = CommandSpec.command(name, name + ".reload", invocation -> {
            if (invocation.args().length == 1 && invocation.args()[0].equalsIgnoreCase("reload")) {
                this.reload(invocation.sender());
            } else {
                USAGE.send(invocation.sender(), Placeholders.text("command", invocation.label()));
            }
        });
        Bukkit.getCommandMap().register(name, this.reloadCommand);
        this.metrics = new Metrics(this, this.bStatsId());
    }

    @Override
    public void onDisable() {
        // An empty setup drops every module and command.
        new Setup().apply(this, this.modules, this.commands);
        if (this.reloadCommand != null) {
            Bukkit.getCommandMap().getKnownCommands().values().removeIf(known -> known == this.reloadCommand);
        }
        this.shutdown();
        if (this.metrics != null) {
            this.metrics.shutdown();
        }
    }

    private void reload(final CommandSender sender) {
        final ConfigLoader.Result<C> loaded;
        try {
            loaded = ConfigLoader.read(this.configSpec(), this.configFile());
        } catch (final IOException | RuntimeException problem) {
            NOT_RELOADED.send(sender, Placeholders.text("reason", problem.getMessage()));
            return;
        }
        this.apply(loaded);
        RELOADED.send(sender, Placeholders.text("plugin", this.getName()));
    }

    private void apply(final ConfigLoader.Result<C> loaded) {
        this.config = loaded.config();
        this.carriedFrom = loaded.carriedFrom();
        Message.theme(this.configSpec().theme().apply(loaded.config()));
        final Setup setup = new Setup();
        this.setup(setup, loaded.config());
        setup.apply(this, this.modules, this.commands);
    }

    private Path configFile() {
        return this.getDataFolder().toPath().resolve("config.yml");
    }
}
