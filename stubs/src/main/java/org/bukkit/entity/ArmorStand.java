// Stand-in for Paper's API, not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {
    public ArmorStand(Location location) { super(location); }
}
