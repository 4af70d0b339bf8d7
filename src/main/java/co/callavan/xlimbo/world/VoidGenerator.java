package co.callavan.xlimbo.world;

import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;

/**
 * The void: a single layer of {@link #floor} at {@link #floorY} in every chunk, and nothing else,
 * in the void biome.
 */
public final class VoidGenerator extends ChunkGenerator {

    private final int floorY;

    private final Material floor;

    public VoidGenerator(int floorY, Material floor) {
        this.floorY = floorY;
        this.floor = floor;
    }

    /** The y the floor is generated at. */
    public int floorY() {
        return floorY;
    }

    /** The block the floor is generated out of. */
    public Material floor() {
        return floor;
    }

    @Override
    public void generateNoise(WorldInfo world, Random random, int chunkX, int chunkZ, ChunkData chunk) {
        // A floor outside the world's height leaves the chunk empty rather than writing out of
        // range.
        if (floorY < chunk.getMinHeight() || floorY >= chunk.getMaxHeight()) return;
        // The upper bounds are exclusive, so this fills exactly one layer across the 16 × 16
        // chunk.
        chunk.setRegion(0, floorY, 0, 16, floorY + 1, 16, floor);
    }

    @Override
    public BiomeProvider getDefaultBiomeProvider(WorldInfo world) {
        return new BiomeProvider() {
            public Biome getBiome(WorldInfo worldInfo, int x, int y, int z) {
                // Every position, at any height, is the void biome.
                return Biome.THE_VOID;
            }

            public List<Biome> getBiomes(WorldInfo worldInfo) {
                return List.of(Biome.THE_VOID);
            }
        };
    }

    /** Standing on the floor at the world's center. */
    @Override
    public Location getFixedSpawnLocation(World world, Random random) {
        // A fixed spawn keeps the server from searching for a safe spot in an empty world.
        return new Location(world, .5, floorY + 1, .5);
    }

    /**
     * Turning vanilla noise off still calls generateNoise above, so the floor is the only terrain.
     */
    @Override
    public boolean shouldGenerateNoise() {
        return false;
    }

    @Override
    public boolean shouldGenerateSurface() {
        return false;
    }

    @Override
    public boolean shouldGenerateCaves() {
        return false;
    }

    @Override
    public boolean shouldGenerateDecorations() {
        return false;
    }

    @Override
    public boolean shouldGenerateMobs() {
        return false;
    }

    @Override
    public boolean shouldGenerateStructures() {
        return false;
    }

}
