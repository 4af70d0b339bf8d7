// Stand-in for Paper's API, not the real server.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name;
    private ChunkGenerator generator;
    private World.Environment environment = World.Environment.NORMAL;
    private boolean generateStructures = true;

    /**
     * A null name is accepted here, whereas Bukkit's constructor rejects it.
     */
    public WorldCreator(String name) { this.name = name; }

    public String name() { return name; }
    public ChunkGenerator generator() { return generator; }
    public WorldCreator generator(ChunkGenerator generator) { this.generator = generator; return this; }
    public World.Environment environment() { return environment; }
    public WorldCreator environment(World.Environment environment) { this.environment = environment; return this; }
    public WorldCreator generateStructures(boolean generate) { this.generateStructures = generate; return this; }

    /** The loaded world of this name, else a new one. */
    public World createWorld() { return Bukkit.createWorld(this); }
}
