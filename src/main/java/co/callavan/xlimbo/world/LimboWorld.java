package co.callavan.xlimbo.world;

import co.callavan.xlimbo.config.Settings;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** The void world: creating it, spawning in it. */
public final class LimboWorld {

    // marker xlimbo drops in every world it made, recording for which floor.
    static final String MARKER = "xlimbo.dat";

    /**
     * The spawn's chunk tickets are kept on at most this many chunks around it in each direction,
     * so a large {@code world.border.spawn-radius} doesn't keep a huge area loaded.
     */
    private static final int MAX_READY_RADIUS = 8;

    /**
     * The world in use with its floor and spawn radius, or null while none is loaded. Volatile as
     * it is read from other threads.
     */
    private volatile Spot spot;

    /** The current world and how it was set up. */
    public record Spot(World world, int floorY, int radius, boolean owned, String shape) {
    }

    private final Plugin plugin;

    private final Logger logger;

    // bumped whenever the spawn chunks are loaded anew or let go, so late loads of an older round
    // are ignored
    private int readyGeneration;

    // the last warning given, so the same one isn't repeated on every sync
    private String warnedAbout;

    // whether an existing world without a marker may be taken over as ours: worlds made by
    // xLimbo 1.x carry none
    private boolean adoptUnmarked;

    public LimboWorld(Plugin plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
    }

    /** Whether a world with no marker may be taken over as ours. */
    public void adoptUnmarked(boolean adopt) {
        this.adoptUnmarked = adopt;
    }

    /** The world now, or null. */
    public World world() {
        var current = spot;
        return current == null ? null : current.world();
    }

    public boolean isLimbo(World world) {
        var current = spot;
        return current != null && world != null && world.equals(current.world());
    }

    /** The floor's y, or {@link Integer#MIN_VALUE} with no world. */
    public int floorY() {
        var current = spot;
        return current == null ? Integer.MIN_VALUE : current.floorY();
    }

    /** A random spot standing on the floor, the spawn and the respawn alike. */
    public Location spawn() {
        var current = spot;
        if (current == null) return null;
        int radius = current.radius();
        final ThreadLocalRandom rng = ThreadLocalRandom.current();
        // Picks a block in [-radius, radius] and centres on it, so radius 3 gives x from -2.5 to
        // 3.5; radius 0 always gives 0.5.
        double x = (radius == 0 ? 0 : rng.nextInt(-radius, radius + 1)) + .5;
        int z = radius == 0 ? 0 : rng.nextInt(-radius, radius + 1);
        // The yaw is random in [-180, 180), pitch level.
        return new Location(current.world(), x, current.floorY() + 1, z + .5, // stands on the floor
                rng.nextFloat(-180f, 180f), 0f);
    }

    /** A void generator built to these settings. */
    public VoidGenerator generatorFor(Settings.World world) {
        return new VoidGenerator(world.floorY(), world.floorBlock());
    }

    /** What decides whether {@code spot}'s running world is still the one the settings describe. */
    private static String shape(Settings.World world) {
        // For example "minecraft:stone@64"; any change to block or height gives a different shape.
        return world.floorBlock().getKey() + "@" + world.floorY();
    }

    /**
     * Brings the configured world into use: adjusts the current one, rebuilds it, or loads,
     * adopts or creates the one named and moves players there.
     */
    public void sync(Settings.World world) {
        var current = spot;
        String expectedShape = shape(world);
        if (current != null && current.world().getName().equals(world.name())) {
            // Only a world xLimbo made can be thrown away and rebuilt.
            if (current.owned() && !current.shape().equals(expectedShape)) rebuildInPlace(current, world);
            else {
                // a world we didn't make keeps its old floor until a restart
                if (!current.owned() && !current.shape().equals(expectedShape))
                    warnOnce(world.name() + " isn't a world xLimbo made, so its floor can't change while the server runs; "
                            + "restart to apply floor-block and floor-y.");

                // The recorded shape is kept, so an unowned world keeps being compared against
                // what it really has.
                publish(current.world(), world, current.owned(), current.shape());
            }

            return;
        }

        // the name changed, or nothing was loaded yet
        World target = Bukkit.getWorld(world.name());
        boolean owned;
        String shape;
        if (target != null) {
            // a world by that name is already loaded
            owned = isOurs(target.getWorldFolder().toPath());
            // An unowned world is recorded with the expected shape, as it is never rebuilt anyway.
            shape = owned ? readShape(target.getWorldFolder().toPath()) : expectedShape;
            if (generatorFloor(target) == null) warnOnce("world " + world.name()
                    + " doesn't use xLimbo's generator, so it has no void floor; give it \"generator: xLimbo\" in bukkit.yml, or pick a new name.");
        } else {
            target = create(world);
            // On failure spot is left as it was, so the previous world stays in use.
            if (target == null) return;

            owned = true;
            shape = expectedShape;
        }

        // Published before leave(), because leave() sends players to spawn(), which reads the new
        // spot.
        publish(target, world, owned, shape);
        if (current != null) leave(current, target);
        else {
            // the first world: everyone online is brought into it
            for (var player : Bukkit.getOnlinePlayers()) {
                // spawn() is non-null here, since publish has just set spot.
                if (!target.equals(player.getWorld())) player.teleportAsync(spawn());
            }
        }
    }

    /** Lets go of the current world, unloading it if xLimbo made it. */
    public void letGo() {
        var current = spot;
        if (current == null) return;
        // Cleared first, so isLimbo and spawn() stop pointing at the world being let go.
        spot = null;
        readyGeneration++; // spawn chunks still loading get no ticket
        World world = current.world();
        world.removePluginChunkTickets(plugin);
        // The main world is never unloaded, nor a world xLimbo didn't make.
        if (!current.owned() || world.equals(Bukkit.getWorlds().getFirst())) return;
        // our own world is unloaded, so its players go to the main world first
        Location elsewhere = Bukkit.getWorlds().getFirst().getSpawnLocation();
        // A copy, since teleporting players out changes the world's own list. The teleport is
        // synchronous, so they are out before the unload.
        for (var player : new ArrayList<>(world.getPlayers())) player.teleport(elsewhere);
        unload(world, world.isAutoSave());
    }

    /** The floor {@code world} stands on if xLimbo's generator made it, or null. */
    static Integer generatorFloor(World world) {
        var generator = world.getGenerator();
        // A generator from another copy of this class, such as after a plugin reload, fails this
        // check even though it is the same class.
        if (generator instanceof VoidGenerator ours) return ours.floorY();

        // the same class from another class loader can only be read through reflection
        if (generator == null || !generator.getClass().getName().equals(VoidGenerator.class.getName())) return null;

        try {
            return (Integer) generator.getClass().getMethod("floorY").invoke(generator);
        } catch (ReflectiveOperationException | ClassCastException gone) {
            return null;
        }
    }

    /**
     * Unloads a world we made without saving and creates it again with the new floor, moving its
     * players out and back.
     */
    private void rebuildInPlace(Spot current, Settings.World world) {
        World old = current.world();
        World main = Bukkit.getWorlds().getFirst();
        // players wait in the main world while limbo is rebuilt
        var players = new ArrayList<>(old.getPlayers());
        // Synchronous teleports, so the world is empty when it is unloaded.
        for (var player : players) player.teleport(main.getSpawnLocation());
        spot = null;
        // Not saved, since the world is about to be made again with a new floor.
        if (!unload(old, false)) {
            logger.warning("Restart to apply floor-block and floor-y.");
            // The old shape is republished, so the next sync tries the rebuild again.
            publish(old, world, current.owned(), current.shape());
            // the old world stays, so they go back into it
            moveIn(players);
            return;
        }

        World fresh = create(world);
        // spot stays null here, and the moved players remain in the main world.
        if (fresh == null) return;

        publish(fresh, world, true, shape(world));
        moveIn(players);
        logger.info("Rebuilt world " + world.name() + (players.isEmpty()
                ? "."
                : " and moved " + players.size() + (players.size() == 1 ? " player" : " players") + " back."));
    }

    /** Moves the old world's players to the new spawn and unloads the old world if we made it. */
    private void leave(Spot current, World world) {
        var players = new ArrayList<>(current.world().getPlayers());
        // moved out before the old world is unloaded
        for (var player : players) player.teleport(spawn());
        current.world().removePluginChunkTickets(plugin);
        if (current.owned()) unload(current.world(), current.world().isAutoSave());

        logger.info("Switched the limbo to " + world.getName() + (players.isEmpty()
                ? "."
                : " and moved " + players.size() + (players.size() == 1 ? " player" : " players") + " there."));
    }

    /** Sends players to limbo's spawn, skipping those who went offline. */
    private void moveIn(List<Player> players) {
        // teleportAsync because these players stand in a loaded world and don't need to block.
        for (var player : players) if (player.isOnline()) player.teleportAsync(spawn());
    }

    private World create(Settings.World world) {
        Path path = folder(world.name());
        if (path == null) {
            logger.severe("world.name \"" + world.name() + "\" can only use letters, digits, _, - and .; pick another.");
            return null;
        }

        // a folder by that name exists already
        if (hasWorld(path)) {
            // worlds made by xLimbo 1.x carry no marker, so they are taken over only when asked to
            if (!isOurs(path) && adoptUnmarked) {
                logger.info("Taking over " + world.name() + ", the world xLimbo 1.x made.");
                try {
                    WorldFolders.mark(path, shape(world));
                } catch (IOException stopped) {
                    logger.warning("couldn't mark world " + world.name() + " as xLimbo's: " + stopped.getMessage());
                }
            }

            if (!isOurs(path)) {
                logger.severe("There's already a world called " + world.name() + " that xLimbo didn't make. "
                        + "xLimbo won't touch it: pick another world.name, or load that world and give it xLimbo's generator.");
                return null;
            }

            // our old world is kept only when it is saved, not reset on startup, and has the same floor
            boolean resize = !world.autoSave() || world.resetOnStartup() || !shape(world).equals(readShape(path));
            // a folder that couldn't be deleted isn't made anew with another shape
            if (resize && !delete(path)) return null;
        }

        World created;
        try {
            // createWorld can both throw and return null; either way null goes back and no world
            // is switched to.
            created = new WorldCreator(world.name())
                    .generator(generatorFor(world))
                    .environment(World.Environment.NORMAL)
                    .generateStructures(false)
                    .createWorld();
        } catch (RuntimeException failed) {
            logger.log(Level.SEVERE, "Couldn't create world " + world.name(), failed);
            return null;
        }

        if (created == null) {
            logger.severe("The server wouldn't create world " + world.name() + ".");
            return null;
        }

        try {
            // A failed mark is only warned about; the created world is still used.
            WorldFolders.mark(created.getWorldFolder().toPath(), shape(world));
        } catch (IOException stopped) {
            logger.warning("couldn't mark world " + world.name() + " as xLimbo's: " + stopped.getMessage());
        }

        return created;
    }

    /** Sets the world up for limbo and makes it the current spot. */
    private void publish(World world, Settings.World settings, boolean owned, String shape) {
        // the generator's floor wins over the config's, as it is the floor that was built
        Integer generatorFloor = generatorFloor(world);
        // An existing world keeps the floor it was generated with, even if floor-y in the config
        // changed since.
        int floorY = generatorFloor != null ? generatorFloor : settings.floorY();
        int half = settings.border().size() / 2;

        // the spawn radius stays at least 32 blocks inside the border
        int radius = Math.max(0, Math.min(settings.border().spawnRadius(), half - 32));
        if (radius < settings.border().spawnRadius()) {
            warnOnce("world.border.spawn-radius is too close to the border; using " + radius + ".");
        }

        if (owned) {
            // only worlds we made follow the auto-save setting
            world.setAutoSave(settings.autoSave());
        }

        world.getWorldBorder().setCenter(0, 0);
        world.getWorldBorder().setSize(settings.border().size());

        // Values below 2 leave the server's own distance in place.
        if (settings.viewDistance() >= 2) world.setViewDistance(settings.viewDistance());
        if (settings.simulationDistance() >= 2) world.setSimulationDistance(settings.simulationDistance());

        // always clear weather
        world.setStorm(false);
        world.setThundering(false);
        // Keeps the weather clear for as long as the server allows.
        world.setClearWeatherDuration(Integer.MAX_VALUE);

        Spot previous = spot;
        this.spot = new Spot(world, floorY, radius, owned, shape);
        // the spawn chunks are loaded anew only when the world or the radius changed
        if (previous == null || previous.world() != world || previous.radius() != radius)
            keepSpawnReady(world, radius);
    }

    // keeps the chunks around spawn loaded with plugin tickets
    private void keepSpawnReady(World world, int radius) {
        world.removePluginChunkTickets(plugin);
        int generation = ++readyGeneration;
        // Radius 68 gives 68 >> 4 = 4, plus 1, so 5 chunks each way, which is 11 × 11 = 121.
        // Radius 0 still loads 3 × 3. The cap of 8 means at most 17 × 17 = 289.
        int chunks = Math.min(MAX_READY_RADIUS, (radius >> 4) + 1);
        int total = (2 * chunks + 1) * (2 * chunks + 1);
        AtomicInteger left = new AtomicInteger(total);
        long started = System.nanoTime();

        for (int x = -chunks; x <= chunks; x++) {
            for (int z = -chunks; z <= chunks; z++) {
                world.getChunkAtAsync(x, z).thenAccept(chunk -> {
                    // a newer round started, or the world was let go, while this chunk loaded
                    if (generation != readyGeneration) return;
                    chunk.addPluginChunkTicket(plugin);
                    // the last chunk in reports the whole round
                    if (left.decrementAndGet() == 0)
                        logger.info("World " + world.getName() + " is ready: " + total + " chunks around spawn loaded in "
                                + (System.nanoTime() - started) / 1_000_000 + " ms.");
                });
            }
        }
    }

    /** Unloads a world, warning when the server refuses. */
    private boolean unload(World world, boolean save) {
        // Our tickets are removed first, so they don't hold the world's chunks.
        world.removePluginChunkTickets(plugin);

        if (!Bukkit.unloadWorld(world, save)) {
            logger.warning("couldn't unload world " + world.getName() + "; it stays loaded until a restart.");
            return false;
        }

        return true;
    }

    // the folder for a world name, or null for a name that isn't plain
    private static Path folder(String name) {
        if (!WorldFolders.isPlainName(name)) return null;

        // a loaded world tells its own folder
        var loaded = Bukkit.getWorld(name);
        // A loaded world's real folder is used rather than one worked out from the name.
        if (loaded != null) return loaded.getWorldFolder().toPath();

        return WorldFolders.folder(name, Bukkit.getWorldContainer().toPath(), Bukkit.getWorlds().getFirst().getName());
    }

    /** Whether the folder holds a world. */
    private static boolean hasWorld(Path path) {
        return WorldFolders.hasWorld(path);
    }

    /** Whether xLimbo made the world in this folder and may delete it. */
    private static boolean isOurs(Path folder) {
        return WorldFolders.isOurs(folder);
    }

    /** The floor block and height this folder was made for. */
    private static String readShape(Path folder) {
        return WorldFolders.readShape(folder);
    }

    /** Deletes an old world folder, warning and returning false when that fails. */
    private boolean delete(Path folder) {
        try {
            return WorldFolders.delete(folder, name -> Bukkit.getWorld(name) != null);
        } catch (IOException failed) {
            logger.warning("couldn't delete the old world " + folder.getFileName() + ": " + failed.getMessage());
            return false;
        }
    }

    private void warnOnce(String message) {
        // Only an immediate repeat is suppressed; a different warning in between lets this one
        // show again.
        if (!message.equals(warnedAbout)) {
            warnedAbout = message;
            logger.warning(message);
        }
    }

}
