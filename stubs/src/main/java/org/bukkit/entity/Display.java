// Stand-in for Paper's API, not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

public class Display extends Entity {
    public Display(Location location) { super(location); }
}
