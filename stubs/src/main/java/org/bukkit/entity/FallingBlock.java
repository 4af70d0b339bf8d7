// Stand-in for Paper's API, not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

public class FallingBlock extends Entity {
    public FallingBlock(Location location) { super(location); }
}
