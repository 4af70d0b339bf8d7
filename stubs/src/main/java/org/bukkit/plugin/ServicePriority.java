// Stand-in for Paper's API, not the real server.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
