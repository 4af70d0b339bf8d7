// Stand-in for Paper's API, not the real server.
package org.bukkit.generator;

public interface WorldInfo {
    String getName();
    int getMinHeight();
    int getMaxHeight();
}
