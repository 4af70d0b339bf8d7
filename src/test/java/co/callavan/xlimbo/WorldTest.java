/*
 * Tests for the limbo world over its life: worlds named in bukkit.yml, generator defaults when the
 * config can't be read, refused names, keeping or resetting a saved world across restarts, reloads
 * that switch, rebuild or adjust the world, disabling versus stopping, and taking over a world
 * xLimbo did not mark. Several tests run Limbo more than once on the same folder, so files left by
 * one run shape the next. Warnings are checked through `logged` against the printed output.
 */
package co.callavan.xlimbo;

import static org.junit.jupiter.api.Assertions.*;

import co.callavan.xlimbo.config.XLConfig;
import co.callavan.xlimbo.world.VoidGenerator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldTest {

    @TempDir
    Path dir;

    /// Whether one printed line holds every part.
    static boolean logged(Limbo limbo, String... parts) {
        // All parts must appear on the same printed line.
        return limbo.out.stream().anyMatch(line -> List.of(parts).stream().allMatch(line::contains));
    }

    @Test
    void bukkitYmlWorldIsMadeByTheVoidGeneratorAndOneWithoutItIsUsedWithAWarning() throws Exception {
        // Two worlds are named: xlimbo uses xLimbo's generator, and plain names none.
        Files.writeString(dir.resolve("bukkit.yml"), "worlds:\n  xlimbo:\n    generator: xLimbo\n  plain: {}\n");
        try (var limbo = new Limbo(dir, "world:\n  floor-y: 10\n  floor-block: glass\n")) {
            limbo.server.tick();
            World world = Bukkit.getWorld("xlimbo");
            assertSame(world, limbo.world());
            // With floor-y 10 the floor is a single glass layer. Blocks above and below it are
            // air, and spawn is at y 11.
            assertEquals(Material.GLASS, world.getBlockAt(-20, 10, 37).getType());
            assertEquals(Material.AIR, world.getBlockAt(-20, 11, 37).getType());
            assertEquals(Material.AIR, world.getBlockAt(-20, 9, 37).getType());
            assertEquals(Biome.THE_VOID, world.getGenerator().getDefaultBiomeProvider(world).getBiome(world, 5, 90, 5));
            assertEquals(11, world.getSpawnLocation().getY());
            // No bukkit.yml warning while the world uses the generator.
            assertFalse(logged(limbo, "bukkit.yml"));

            // Switching to plain uses it but warns about bukkit.yml.
            limbo.reload("name: xlimbo", "name: plain");
            assertSame(Bukkit.getWorld("plain"), limbo.world());
            assertTrue(logged(limbo, "WARNING: world plain doesn't use xLimbo's generator", "bukkit.yml"));
            assertSame(world, Bukkit.getWorld("xlimbo"), "a world xLimbo didn't make stays loaded");
            // Changing the floor of a world xLimbo didn't make only logs a warning.
            limbo.reload("floor-y: 10", "floor-y: 12");
            assertSame(Bukkit.getWorld("plain"), limbo.world(), "nor is it rebuilt");
            assertTrue(logged(limbo, "WARNING: plain isn't a world xLimbo made, so its floor can't change"));
        }
        // with a config it can't read, the generator falls back to the defaults
        Files.writeString(dir.resolve("plugins/xLimbo/config.yml"), "world:\n  floor-y: high\n");
        // Config null keeps the unreadable file just written, which has no config-version line.
        try (var limbo = new Limbo(dir, null)) {
            // The generator is asked for directly, with no world being made.
            var generator = (VoidGenerator) limbo.plugin.getDefaultWorldGenerator("xlimbo", null);
            assertEquals(XLConfig.DEFAULTS.world().floorY(), generator.floorY());
            assertEquals(XLConfig.DEFAULTS.world().floorBlock(), generator.floor());
        }
    }

    @Test
    void createRefusesNamesThatAreNotPlainAndKeepsOnlyASavedWorldOfTheSameShape() throws Exception {
        // An empty string still writes "config-version: 2", so every setting is a default.
        try (var limbo = new Limbo(dir, "")) {
            limbo.server.tick();
            World world = limbo.world();
            // Both names are refused with a SEVERE line and the world stays. The name is restored
            // before the next attempt.
            for (String name : List.of("..", "a/b")) {
                limbo.reload("name: " + world.getName(), "name: " + name);
                assertTrue(logged(limbo, "SEVERE: world.name \"" + name + "\" can only use letters"), name);
                assertSame(world, limbo.world());
                limbo.reload("name: " + name, "name: " + world.getName());
            }
        }
        // A file written into the world folder after each run. Whether the next run finds it shows
        // whether the folder was kept.
        Path old = dir.resolve("xlimbo/old");
        var configs = List.of("auto-save: true", "auto-save: true", "auto-save: true\n  floor-y: 30", "floor-y: 30",
                "auto-save: true\n  floor-y: 30\n  reset-on-startup: true");
        // Traced run by run. Run 1 has no file yet. Run 2 saves with the same shape and keeps it.
        // Run 3 changes floor-y to 30 and resets. Run 4 has auto-save off and resets. Run 5 sets
        // reset-on-startup and resets.
        var kept = List.of(false, true, false, false, false);
        for (int i = 0; i < configs.size(); i++) {
            try (var limbo = new Limbo(dir, "world:\n  " + configs.get(i) + "\n")) {
                limbo.server.tick();
                assertNotNull(limbo.world());
                assertEquals(kept.get(i), Files.exists(old), configs.get(i));
                Files.writeString(old, "");
            }
        }
    }

    @Test
    void reloadSwitchesRebuildsAndAppliesTheRestAtOnce() throws Exception {
        try (var limbo = new Limbo(dir, null)) {
            limbo.server.tick();
            var alex = limbo.server.join("Alex");
            // A new name moves Alex to the new world at y 65 and unloads xlimbo, which xLimbo
            // made.
            limbo.reload("name: xlimbo", "name: other");
            World other = Bukkit.getWorld("other");
            assertSame(other, limbo.world());
            assertSame(other, alex.getWorld());
            assertEquals(65, alex.getLocation().getY());
            assertNull(Bukkit.getWorld("xlimbo"));

            // A floor change rebuilds the world under the same name. The barrier floor moves to y
            // 20 and Alex to y 21.
            limbo.reload("floor-y: 64", "floor-y: 20");
            World rebuilt = limbo.world();
            assertNotSame(other, rebuilt);
            assertSame(rebuilt, Bukkit.getWorld("other"));
            assertEquals(Material.BARRIER, rebuilt.getBlockAt(3, 20, 3).getType());
            assertEquals(Material.AIR, rebuilt.getBlockAt(3, 64, 3).getType());
            assertSame(rebuilt, alex.getWorld());
            assertEquals(21, alex.getLocation().getY());

            for (var edit : List.of("size: 256|size: 100", "spawn-radius: 16|spawn-radius: 40",
                    "view-distance: 4|view-distance: 6", "simulation-distance: 2|simulation-distance: 3"))
                limbo.reload(edit.split("\\|")[0], edit.split("\\|")[1]);
            // A border size of 100 gives 100 / 2 - 32 = 18. The configured 40 is cut down to 18.
            int radius = 100 / 2 - 32;
            assertTrue(logged(limbo, "WARNING: world.border.spawn-radius is too close to the border; using " + radius + "."));
            // 200 sampled spawns all fall within 18 of the centre at 0.5 on x and z.
            assertTrue(IntStream.range(0, 200).mapToObj(i -> limbo.plugin.limbo().spawn())
                    .allMatch(at -> Math.abs(at.getX() - .5) <= radius && Math.abs(at.getZ() - .5) <= radius));
            assertEquals(100, rebuilt.getWorldBorder().getSize());
            assertEquals(6, rebuilt.getViewDistance());
            assertEquals(3, rebuilt.getSimulationDistance());
        }
    }

    @Test
    void disablingLetsTheWorldGoButStoppingTheServerKeepsIt() throws Exception {
        try (var limbo = new Limbo(dir, null)) {
            limbo.server.tick();
            var alex = limbo.server.join("Alex");
            // Disabling moves Alex to the main world's spawn and unloads xlimbo.
            Bukkit.getPluginManager().disablePlugin(limbo.plugin);
            assertEquals(Bukkit.getWorlds().getFirst().getSpawnLocation(), alex.getLocation());
            assertNull(Bukkit.getWorld("xlimbo"));
        }
        try (var limbo = new Limbo(dir, null)) {
            limbo.server.tick();
            var alex = limbo.server.join("Alex");
            World world = limbo.world();
            // Stopping the server leaves the world loaded and Alex inside it.
            limbo.close();
            assertTrue(limbo.server.getWorlds().contains(world));
            assertSame(world, alex.getWorld());
        }
    }

    @Test
    void anUnmarkedWorldIsTakenOverOnlyWhenTheConfigCameFromVersion1() throws Exception {
        // The world folder already holds a level.dat with no xlimbo.dat marker beside it.
        Path level = Files.createDirectories(dir.resolve("xlimbo")).resolve("level.dat");
        Files.writeString(level, "made by 1.x");
        // With config-version 2, the unmarked world is refused, the limbo world stays null and no
        // marker is written.
        try (var limbo = new Limbo(dir, "world:\n  auto-save: true\n")) {
            limbo.server.tick();
            assertNull(limbo.world());
            assertTrue(logged(limbo, "SEVERE: There's already a world called xlimbo that xLimbo didn't make."));
            assertFalse(Files.exists(level.resolveSibling("xlimbo.dat")));
        }
        // This config has no config-version line, so the unmarked world is taken over.
        Files.writeString(dir.resolve("plugins/xLimbo/config.yml"), "world:\n  auto-save: true\n");
        try (var limbo = new Limbo(dir, null)) {
            limbo.server.tick();
            assertTrue(logged(limbo, "Taking over xlimbo"));
            assertEquals(level.getParent().toFile(), limbo.world().getWorldFolder());
            assertEquals("made by 1.x", Files.readString(level));
            // level.dat is kept as it was, and the new marker records the default floor: barrier
            // at y 64.
            assertEquals("minecraft:barrier@64", Files.readString(level.resolveSibling("xlimbo.dat")).trim());
        }
    }
}
