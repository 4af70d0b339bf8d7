// Stand-in for Paper's API, not the real server.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;
import org.bukkit.plugin.Plugin;
import standin.Host;

/** A loaded world, made by the host. */
public class World implements WorldInfo {
    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final File folder;
    private final Environment environment;
    private final ChunkGenerator generator;
    private final long seed;
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border = new WorldBorder(this);
    private final Location spawn;
    private volatile boolean storm, thundering, autoSave = true;
    private volatile int clearWeatherDuration, viewDistance = 10, simulationDistance = 10;

    public World(String name, File folder, Environment environment, ChunkGenerator generator) {
        this.name = name;
        this.folder = folder;
        this.environment = environment;
        this.generator = generator;
        // The seed depends only on the name, so a world with a given name always gets the same
        // seed. A real server takes the creator's seed or picks a random one.
        this.seed = name.hashCode() * 0x9E3779B97F4A7C15L;
        Location fixed = generator == null ? null : generator.getFixedSpawnLocation(this, new Random(seed));
        this.spawn = fixed != null ? fixed : new Location(this, .5, 65, .5);
    }

    @Override public String getName() { return name; }
    /**
     * These heights are fixed for every environment, unlike a real nether or end, which span 0 to
     * 256.
     */
    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }
    public File getWorldFolder() { return folder; }
    public Environment getEnvironment() { return environment; }
    public ChunkGenerator getGenerator() { return generator; }
    public Location getSpawnLocation() { return spawn; }
    public WorldBorder getWorldBorder() { return border; }

    /** Generated through the generator's generateNoise the first time it is asked for. */
    public synchronized Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), key -> {
            Chunk chunk = new Chunk(this, x, z);
            // Only generateNoise runs here. A real server also calls the generator's surface,
            // bedrock and caves steps and its populators.
            if (generator != null) generator.generateNoise(this, new Random(seed ^ (x * 341873128712L + z * 132897987541L)), x, z, chunk.data());
            return chunk;
        });
    }

    /** Completed on the next tick. */
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z) {
        Chunk chunk = getChunkAt(x, z);
        CompletableFuture<Chunk> future = new CompletableFuture<>();
        // The chunk is built at once on the calling thread; only the future's completion waits for
        // the next tick.
        Host.nextTick(() -> future.complete(chunk));
        return future;
    }

    /** Every chunk made so far: the stand-in never unloads one. */
    public synchronized Chunk[] getLoadedChunks() { return chunks.values().toArray(Chunk[]::new); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public synchronized Map<Plugin, Collection<Chunk>> getPluginChunkTickets() {
        Map<Plugin, Collection<Chunk>> tickets = new LinkedHashMap<>();
        for (Chunk chunk : chunks.values())
            for (Plugin plugin : chunk.getPluginChunkTickets()) tickets.computeIfAbsent(plugin, p -> new ArrayList<>()).add(chunk);
        return tickets;
    }

    public synchronized void removePluginChunkTickets(Plugin plugin) {
        for (Chunk chunk : chunks.values()) chunk.removePluginChunkTicket(plugin);
    }

    /** A copy: the entities standing in this world, players included. */
    public List<Entity> getEntities() {
        synchronized (entities) {
            entities.removeIf(e -> !e.isValid() || e.getWorld() != this);
            return new ArrayList<>(entities);
        }
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof Player p) players.add(p);
        return players;
    }

    public <T extends Entity> T addEntity(T entity) {
        if (entity.getWorld() != this) throw new IllegalArgumentException(entity + " is not in world " + name);
        Location at = entity.getLocation();
        getChunkAt((int) Math.floor(at.getX()) >> 4, (int) Math.floor(at.getZ()) >> 4); // an entity stands in a loaded chunk
        synchronized (entities) {
            if (!entities.contains(entity)) entities.add(entity);
        }
        return entity;
    }

    /** Built through the class's (Location) constructor. */
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        if (location.getWorld() != this) throw new IllegalArgumentException(location + " is not in world " + name);
        try {
            return addEntity(type.getConstructor(Location.class).newInstance(location));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("can't spawn " + type.getName(), e);
        }
    }

    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) { this.storm = storm; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
    public int getClearWeatherDuration() { return clearWeatherDuration; }
    public void setClearWeatherDuration(int ticks) { clearWeatherDuration = ticks; }
    public boolean isAutoSave() { return autoSave; }
    public void setAutoSave(boolean value) { autoSave = value; }
    public int getViewDistance() { return viewDistance; }
    public void setViewDistance(int distance) { viewDistance = distance(distance); }
    public int getSimulationDistance() { return simulationDistance; }
    public void setSimulationDistance(int distance) { simulationDistance = distance(distance); }

    private static int distance(int distance) {
        if (distance < 2 || distance > 32) throw new IllegalArgumentException("distance " + distance + " is out of range [2, 32]");
        return distance;
    }

    @Override public String toString() { return "World{" + name + "}"; }
}
