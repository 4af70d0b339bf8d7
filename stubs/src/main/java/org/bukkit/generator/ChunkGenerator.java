// Stand-in for Paper's API, not the real server.
package org.bukkit.generator;

import java.util.Random;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public abstract class ChunkGenerator {
    /** The blocks of one chunk being generated; x and z are 0-15 within it. */
    public interface ChunkData {
        int getMinHeight();
        int getMaxHeight();
        /** Upper bounds exclusive. */
        void setRegion(int xMin, int yMin, int zMin, int xMax, int yMax, int zMax, Material material);
        Material getType(int x, int y, int z);
    }

    public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {}
    public BiomeProvider getDefaultBiomeProvider(WorldInfo worldInfo) { return null; }
    public Location getFixedSpawnLocation(World world, Random random) { return null; }
    public boolean shouldGenerateNoise() { return false; }
    public boolean shouldGenerateSurface() { return false; }
    public boolean shouldGenerateCaves() { return false; }
    public boolean shouldGenerateDecorations() { return false; }
    public boolean shouldGenerateMobs() { return false; }
    public boolean shouldGenerateStructures() { return false; }
}
