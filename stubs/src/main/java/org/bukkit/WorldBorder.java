// Stand-in for Paper's API, not the real server.
package org.bukkit;

public class WorldBorder {
    private static final double MAX_SIZE = 59_999_968;
    private final World world;
    private double centerX, centerZ, size = MAX_SIZE;

    public WorldBorder(World world) { this.world = world; }

    /**
     * Any centre is stored here, whereas Paper rejects a centre coordinate beyond its maximum
     * centre coordinate.
     */
    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public Location getCenter() { return new Location(world, centerX, 0, centerZ); }

    public void setSize(double newSize) {
        if (!(newSize >= 1 && newSize <= MAX_SIZE)) throw new IllegalArgumentException("border size must be between 1 and " + MAX_SIZE + ": " + newSize);
        size = newSize;
    }

    public double getSize() { return size; }
}
