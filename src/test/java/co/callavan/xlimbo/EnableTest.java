/*
 * Starts the plugin through the Limbo helper in a temporary folder. It checks the config file
 * written on enable, that no limbo world exists until the first server tick, and the floor,
 * border, data file and chunk tickets that follow.
 */
package co.callavan.xlimbo;

import static org.junit.jupiter.api.Assertions.*;

import co.callavan.xlimbo.api.XLimboApi;
import co.callavan.xlimbo.config.XLConfig;
import co.callavan.xlimbo.core.config.ConfigLoader;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnableTest {

    @TempDir
    Path dir;

    @Test
    void enablesBeforeAnyWorldAndMakesTheLimboOnTheFirstTick() throws Exception {
        try (var limbo = new Limbo(dir, null)) {
            Path file = dir.resolve("plugins/xLimbo/config.yml");
            // Reading the freshly written file back must give exactly DEFAULTS, so write and read
            // must round-trip every value.
            assertEquals(XLConfig.DEFAULTS, ConfigLoader.read(XLConfig.SPEC, file).config());
            // The nested key is indented two spaces, with its @Comment line directly above it.
            assertTrue(Files.readString(file).contains("  # The height of the one-block floor.\n  floor-y: 64\n"));
            assertFalse(XLimboApi.get().isServerCheckEnabled());
            assertNull(Bukkit.getWorld("xlimbo"));

            limbo.server.tick();
            World world = Bukkit.getWorld("xlimbo");
            // Any column inside the border holds the floor block at y 64, with air above it.
            assertEquals(Material.BARRIER, world.getBlockAt(7, 64, -9).getType());
            assertEquals(Material.AIR, world.getBlockAt(7, 65, -9).getType());
            assertEquals(256, world.getWorldBorder().getSize());
            assertFalse(world.hasStorm());
            assertEquals("minecraft:barrier@64", Files.readString(dir.resolve("xlimbo/xlimbo.dat")).trim());
            limbo.server.tick();
            assertEquals(25, world.getPluginChunkTickets().get(limbo.plugin).size());
        }
    }
}
