// Stand-in for Paper's API, not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

public class Interaction extends Entity {
    public Interaction(Location location) { super(location); }
}
