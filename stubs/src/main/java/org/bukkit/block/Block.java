// Stand-in for Paper's API, not the real server.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    /** What the chunk holds here, generating the chunk if needed. */
    public Material getType() { return world.getChunkAt(x >> 4, z >> 4).data().getType(x & 15, y, z & 15); }
    public void setType(Material type) { world.getChunkAt(x >> 4, z >> 4).data().setRegion(x & 15, y, z & 15, (x & 15) + 1, y + 1, (z & 15) + 1, type); }

    @Override public String toString() { return "Block{" + world.getName() + ", " + x + ", " + y + ", " + z + "}"; }
}
