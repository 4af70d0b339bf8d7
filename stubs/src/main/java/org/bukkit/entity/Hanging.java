// Stand-in for Paper's API, not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

public class Hanging extends Entity {
    public Hanging(Location location) { super(location); }
}
