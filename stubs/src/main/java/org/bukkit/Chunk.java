// Stand-in for Paper's API, not the real server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.entity.Entity;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;

public class Chunk {
    private final World world;
    private final int x, z;
    /**
     * Tickets here only record plugins. Unlike Paper, adding or removing one never keeps a chunk
     * loaded or lets it unload.
     */
    private final Set<Plugin> tickets = ConcurrentHashMap.newKeySet();
    private final Blocks blocks;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
        this.blocks = new Blocks(world.getMinHeight(), world.getMaxHeight());
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }

    /** The world's entities standing in this chunk. */
    public Entity[] getEntities() {
        return world.getEntities().stream().filter(e -> (int) Math.floor(e.getLocation().getX()) >> 4 == x
            && (int) Math.floor(e.getLocation().getZ()) >> 4 == z).toArray(Entity[]::new);
    }

    /** The chunk's blocks, as its generator wrote them. */
    public ChunkGenerator.ChunkData data() { return blocks; }

    public boolean addPluginChunkTicket(Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException(plugin.getName() + " is not enabled");
        return tickets.add(plugin);
    }

    public boolean removePluginChunkTicket(Plugin plugin) { return tickets.remove(plugin); }
    public Collection<Plugin> getPluginChunkTickets() { return List.copyOf(tickets); }

    /** 16x16x16 sections, made when first written. */
    private static final class Blocks implements ChunkGenerator.ChunkData {
        private final int minY, maxY;
        private final Material[][] sections;

        Blocks(int minY, int maxY) {
            this.minY = minY;
            this.maxY = maxY;
            sections = new Material[(maxY - minY) >> 4][];
        }

        @Override public int getMinHeight() { return minY; }
        @Override public int getMaxHeight() { return maxY; }

        @Override public synchronized void setRegion(int xMin, int yMin, int zMin, int xMax, int yMax, int zMax, Material material) {
            for (int y = Math.max(yMin, minY); y < Math.min(yMax, maxY); y++)
                for (int x = Math.max(xMin, 0); x < Math.min(xMax, 16); x++)
                    for (int z = Math.max(zMin, 0); z < Math.min(zMax, 16); z++) {
                        int s = (y - minY) >> 4;
                        if (sections[s] == null) sections[s] = new Material[4096];
                        sections[s][index(x, y, z)] = material;
                    }
        }

        @Override public synchronized Material getType(int x, int y, int z) {
            if (y < minY || y >= maxY || x < 0 || x > 15 || z < 0 || z > 15) return Material.AIR;
            Material[] section = sections[(y - minY) >> 4];
            Material type = section == null ? null : section[index(x, y, z)];
            return type == null ? Material.AIR : type;
        }

        private int index(int x, int y, int z) { return (((y - minY) & 15) << 8) | (z << 4) | x; }
    }
}
