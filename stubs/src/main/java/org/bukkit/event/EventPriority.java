// Stand-in for Paper's API, not the real server.
package org.bukkit.event;

/** In the order the listeners run. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
