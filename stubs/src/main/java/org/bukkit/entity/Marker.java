// Stand-in for Paper's API, not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

public class Marker extends Entity {
    public Marker(Location location) { super(location); }
}
