// Stand-in for Paper's API, not the real server.
package org.bukkit;

import java.util.Objects;

public class Location {
    /**
     * The fields are final and have no setters or add methods, unlike Bukkit's mutable Location.
     */
    private final World world;
    private final double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0f, 0f); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    @Override public boolean equals(Object o) {
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch;
    }

    @Override public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }

    @Override public String toString() {
        return "Location{" + (world == null ? null : world.getName()) + ", " + x + ", " + y + ", " + z + ", yaw " + yaw + ", pitch " + pitch + "}";
    }
}
