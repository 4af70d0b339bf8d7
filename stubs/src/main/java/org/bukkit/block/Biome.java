// Stand-in for Paper's API, not the real server.
package org.bukkit.block;

public enum Biome { THE_VOID, PLAINS }
