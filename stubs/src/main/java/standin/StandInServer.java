// Stand-in Paper server host, not the real server.
package standin;

import io.papermc.paper.event.player.AsyncPlayerSpawnLocationEvent;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoadOrder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** The stand-in server: loads plugins, makes worlds, joins players and ticks when told to. */
public final class StandInServer implements Server {
    private static final Pattern PLAYER_COMMAND = Pattern.compile("(\\S+): /(.*)");
    private final Path folder;
    private final Thread primary = Thread.currentThread();
    private final PluginManager plugins = new PluginManager();
    private final ServicesManager services = new ServicesManager();
    private final Messenger messenger = new Messenger();
    private final CommandMap commands = new CommandMap();
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final List<Player> online = new CopyOnWriteArrayList<>();
    private final List<URLClassLoader> loaders = new ArrayList<>();
    private final Logger log = logger("Server");
    private final Tasks tasks = new Tasks(log);
    private final CommandSender console = new Console();
    private volatile Consumer<String> out;
    private volatile boolean stopping;
    private Map<?, ?> worldSettings = Map.of();

    private StandInServer(Path folder) { this.folder = folder; }

    /** Loads every folder/plugins/*.jar. */
    public static StandInServer start(Path folder) {
        try (Stream<Path> files = Files.list(folder.resolve("plugins"))) {
            return start(folder, files.filter(p -> p.toString().endsWith(".jar")).sorted().toList(), System.out::println);
        } catch (NoSuchFileException e) {
            return start(folder, List.of(), System.out::println);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Plugins are jars or class directories holding plugin.yml; the calling thread becomes the primary thread.
     * Printed lines go to {@code out}.
     */
    public static StandInServer start(Path folder, List<Path> plugins, Consumer<String> out) {
        StandInServer server = new StandInServer(folder.toAbsolutePath().normalize());
        server.out = out;
        Bukkit.setServer(server);
        try {
            server.boot(plugins);
        } catch (RuntimeException | Error e) {
            server.stop();
            throw e;
        }
        return server;
    }

    private void boot(List<Path> paths) {
        Path bukkitYml = folder.resolve("bukkit.yml");
        if (Files.isRegularFile(bukkitYml)) {
            try (InputStream in = Files.newInputStream(bukkitYml)) {
                if (new Yaml().load(in) instanceof Map<?, ?> yml && yml.get("worlds") instanceof Map<?, ?> named) worldSettings = named;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        List<JavaPlugin> loaded = new ArrayList<>();
        for (Path path : paths) {
            try {
                loaded.add(load(path));
            } catch (Exception | LinkageError e) {
                log.log(Level.SEVERE, "Could not load plugin " + path, e);
            }
        }
        for (JavaPlugin plugin : loaded) {
            try {
                plugin.onLoad();
            } catch (Throwable t) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while loading " + plugin, t);
            }
        }
        enable(loaded, PluginLoadOrder.STARTUP);
        loadWorld("world", World.Environment.NORMAL, generatorFor("world"));
        for (Object name : worldSettings.keySet()) if (getWorld(name.toString()) == null) loadWorld(name.toString(), World.Environment.NORMAL, generatorFor(name.toString()));
        enable(loaded, PluginLoadOrder.POSTWORLD);
    }

    private JavaPlugin load(Path path) throws Exception {
        // Parent-first: in tests the plugin's classes are the ones the tests see.
        URLClassLoader loader = new URLClassLoader(new URL[] {path.toUri().toURL()}, StandInServer.class.getClassLoader());
        loaders.add(loader);
        URL yml = loader.findResource("plugin.yml"); // the jar's or folder's own, not the parent's
        if (yml == null) throw new IllegalArgumentException(path + " holds no plugin.yml");
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
        File dataFolder = folder.resolve("plugins").resolve(description.getName()).toFile();
        JavaPlugin plugin = JavaPlugin.create(main, this, description, dataFolder, logger(description.getName()));
        plugins.addPlugin(plugin);
        for (Permission permission : description.getPermissions()) {
            try {
                plugins.addPermission(permission);
            } catch (IllegalArgumentException taken) {
                log.warning(description.getName() + " can't register permission " + permission.getName() + ": it is taken");
            }
        }
        return plugin;
    }

    private void enable(List<JavaPlugin> loaded, PluginLoadOrder order) {
        for (JavaPlugin plugin : loaded) if (plugin.getDescription().getLoad() == order) plugins.enablePlugin(plugin);
    }

    /** bukkit.yml's worlds.NAME.generator: PLUGIN or PLUGIN:ID. */
    private ChunkGenerator generatorFor(String world) {
        if (!(worldSettings.get(world) instanceof Map<?, ?> settings) || settings.get("generator") == null) return null;
        String[] spec = settings.get("generator").toString().split(":", 2);
        Plugin plugin = plugins.getPlugin(spec[0]);
        if (plugin == null || !plugin.isEnabled()) {
            log.severe("Could not set generator for world '" + world + "': plugin '" + spec[0] + "' is " + (plugin == null ? "not loaded" : "not enabled (is it load: STARTUP?)"));
            return null;
        }
        try {
            ChunkGenerator generator = ((JavaPlugin) plugin).getDefaultWorldGenerator(world, spec.length > 1 ? spec[1] : null);
            if (generator == null) log.severe("Could not set generator for world '" + world + "': plugin '" + spec[0] + "' gave none");
            return generator;
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Could not make the generator for world '" + world + "'", t);
            return null;
        }
    }

    private World loadWorld(String name, World.Environment environment, ChunkGenerator generator) {
        Path dir = folder.resolve(name);
        try {
            Files.createDirectories(dir);
            if (!Files.exists(dir.resolve("level.dat"))) Files.writeString(dir.resolve("level.dat"), "stand-in world " + name + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        World world = new World(name, dir.toFile(), environment, generator);
        worlds.add(world);
        return world;
    }

    public Player join(String name) {
        requirePrimary("join");
        if (getPlayer(name) != null) throw new IllegalStateException(name + " is already online");
        if (worlds.isEmpty()) throw new IllegalStateException("there is no world to join");
        Player player = new Player(name, worlds.getFirst().getSpawnLocation());
        AsyncPlayerSpawnLocationEvent spawn = new AsyncPlayerSpawnLocationEvent(player, player.getLocation());
        try {
            CompletableFuture.runAsync(spawn::callEvent).join(); // off the primary thread, as Paper fires it
        } catch (CompletionException e) {
            if (e.getCause() instanceof RuntimeException cause) throw cause;
            throw e;
        }
        player.teleport(spawn.getSpawnLocation()); // not online yet, so it prints nothing
        online.add(player);
        print(name + " joined");
        PlayerJoinEvent event = new PlayerJoinEvent(player, Component.text(name + " joined the game", NamedTextColor.YELLOW));
        event.callEvent();
        broadcast(event.joinMessage());
        return player;
    }

    public void quit(Player player) {
        requirePrimary("quit");
        if (!online.contains(player)) throw new IllegalArgumentException(player.getName() + " is not online");
        print(player.getName() + " left");
        PlayerQuitEvent event = new PlayerQuitEvent(player, Component.text(player.getName() + " left the game", NamedTextColor.YELLOW));
        event.callEvent();
        online.remove(player);
        tasks.retire(player);
        broadcast(event.quitMessage());
    }

    private void broadcast(Component message) {
        if (message != null) for (Player player : online) player.sendMessage(message);
    }

    /** One tick: due Bukkit, global region and entity tasks, then pending chunk futures, in the order they were scheduled. */
    public void tick() {
        requirePrimary("tick");
        tasks.tick();
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    /** Disables the plugins in reverse order and lets a later start make a new server. */
    public void stop() {
        if (stopping) return;
        stopping = true;
        Plugin[] all = plugins.getPlugins();
        for (int i = all.length - 1; i >= 0; i--) plugins.disablePlugin(all[i]);
        tasks.shutdown();
        for (URLClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
            }
        }
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    synchronized void print(String text) {
        for (String line : text.split("\n", -1)) out.accept(line);
    }

    Tasks tasks() { return tasks; }

    private void requirePrimary(String what) {
        if (!isPrimaryThread()) throw new IllegalStateException(what + " must run on the server thread");
    }

    /** A logger that prints "[NAME] LEVEL: message" and any stack trace. */
    private Logger logger(String name) {
        Logger logger = new Logger(name, null) {};
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new Handler() {
            private final SimpleFormatter format = new SimpleFormatter();

            @Override public void publish(LogRecord record) {
                StringBuilder text = new StringBuilder("[" + name + "] " + record.getLevel() + ": " + format.formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    text.append('\n').append(trace.toString().stripTrailing());
                }
                print(text.toString());
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    @Override public String getName() { return "StandIn"; }
    @Override public String getVersion() { return "stand-in (MC: 1.21)"; }
    @Override public boolean getOnlineMode() { return false; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online); }

    @Override public Player getPlayer(UUID id) {
        for (Player player : online) if (player.getUniqueId().equals(id)) return player;
        return null;
    }

    @Override public Player getPlayer(String name) {
        // Only a whole name matches here, ignoring case. Bukkit's getPlayer(String) falls back to
        // the online player whose name starts with the given text, so "Ste" finds a player named
        // "Steve" there but gives null here.
        for (Player player : online) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    @Override public PluginManager getPluginManager() { return plugins; }
    @Override public ServicesManager getServicesManager() { return services; }
    @Override public Messenger getMessenger() { return messenger; }
    @Override public BukkitScheduler getScheduler() { return tasks; }
    @Override public GlobalRegionScheduler getGlobalRegionScheduler() { return tasks; }
    @Override public RegionScheduler getRegionScheduler() { return tasks; }
    @Override public AsyncScheduler getAsyncScheduler() { return tasks; }
    @Override public CommandMap getCommandMap() { return commands; }
    @Override public CommandSender getConsoleSender() { return console; }
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) { return commands.dispatch(sender, commandLine); }
    @Override public boolean isStopping() { return stopping; }
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == primary; }
    @Override public List<World> getWorlds() { return List.copyOf(worlds); }
    @Override public File getWorldContainer() { return folder.toFile(); }

    @Override public World getWorld(String name) {
        for (World world : worlds) if (world.getName().equalsIgnoreCase(name)) return world;
        return null;
    }

    /** The loaded world of that name, else a new one; its generator, if none is given, from bukkit.yml. */
    @Override public World createWorld(WorldCreator creator) {
        requirePrimary("createWorld");
        World loaded = getWorld(creator.name());
        if (loaded != null) return loaded;
        if (worlds.isEmpty()) throw new IllegalStateException("Cannot create additional worlds on STARTUP");
        ChunkGenerator generator = creator.generator() != null ? creator.generator() : generatorFor(creator.name());
        // No WorldInitEvent or WorldLoadEvent is fired for the new world, unlike Bukkit's
        // createWorld.
        return loadWorld(creator.name(), creator.environment(), generator);
    }

    /** Refuses the main world and a world with players in it. */
    @Override public boolean unloadWorld(World world, boolean save) {
        requirePrimary("unloadWorld");
        // Bukkit fires a cancellable WorldUnloadEvent before unloading. This stub fires none, so
        // listeners can neither see nor stop the unload.
        if (world == null || worlds.indexOf(world) < 1 || !world.getPlayers().isEmpty()) return false;
        if (save) {
            try {
                Files.writeString(world.getWorldFolder().toPath().resolve("level.dat"), "stand-in world " + world.getName() + ", saved\n");
            } catch (IOException e) {
                log.log(Level.WARNING, "Could not save world " + world.getName(), e);
            }
        }
        return worlds.remove(world);
    }

    /** Every permission; prints what it receives. */
    private final class Console implements CommandSender {
        @Override public String getName() { return "CONSOLE"; }
        /**
         * A real console sender is an operator checked against each permission's default, so a
         * permission defined with default false is denied to it. Here every name, defined or not,
         * is granted.
         */
        @Override public boolean hasPermission(String name) { return true; }
        @Override public boolean isOp() { return true; }
        @Override public void sendMessage(Component message) { print("console <- " + Host.text(message)); }
    }

    /** The console: ticks 20 times a second and takes lines from standard input. */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(Path.of("."));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                server.log.log(Level.WARNING, "Standard input failed", e);
            }
            lines.add("stop");
        }, "console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    server.stop();
                    System.exit(0);
                }
                server.handle(line.trim());
            }
            server.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }

    private void handle(String line) {
        try {
            Matcher command = PLAYER_COMMAND.matcher(line);
            if (line.isEmpty()) return;
            if (line.startsWith("join ")) join(line.substring(5).trim());
            else if (line.startsWith("quit ")) {
                Player player = getPlayer(line.substring(5).trim());
                if (player == null) print(line.substring(5).trim() + " is not online");
                else quit(player);
            } else if (command.matches()) {
                Player player = getPlayer(command.group(1));
                if (player == null) print(command.group(1) + " is not online");
                else dispatchCommand(player, command.group(2));
            } else dispatchCommand(console, line.startsWith("/") ? line.substring(1) : line);
        } catch (RuntimeException e) {
            log.log(Level.SEVERE, "\"" + line + "\" failed", e);
        }
    }
}
