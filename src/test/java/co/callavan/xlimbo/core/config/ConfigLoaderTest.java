/*
 * Tests ConfigLoader.read against XLConfig.SPEC, using a file in a JUnit temporary folder. A file
 * with no version has its missing keys filled from the defaults and is rewritten at version 2 with
 * its own values kept. The result reports the version the file was carried from. Each bad value
 * fails with an IllegalArgumentException whose message names the dotted key and says what was
 * wanted.
 */
package co.callavan.xlimbo.core.config;

import static org.junit.jupiter.api.Assertions.*;

import co.callavan.xlimbo.config.XLConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigLoaderTest {

    @TempDir
    Path dir;

    @Test
    void missingKeysAreFilledInAndAnOldFileIsCarriedToTheCurrentVersion() throws Exception {
        Path file = dir.resolve("config.yml");
        Files.writeString(file, "main-server: hub\nworld:\n  floor-y: 10\n");
        var result = ConfigLoader.read(XLConfig.SPEC, file);
        // The file has no config-version key, and it is reported as carried from version 1.
        assertEquals(1, result.carriedFrom());
        assertEquals("hub", result.config().mainServer());
        assertEquals(10, result.config().world().floorY());
        assertEquals(XLConfig.DEFAULTS.world().border(), result.config().world().border());
        // The file on disk is rewritten, so the new version line and the user's floor-y value can
        // both be read back from it.
        assertTrue(Files.readString(file).contains("config-version: 2\n"));
        assertTrue(Files.readString(file).contains("\n  floor-y: 10\n"));
        // A second read of the rewritten file finds version 2 already, so it reports 2.
        assertEquals(2, ConfigLoader.read(XLConfig.SPEC, file).carriedFrom());
    }

    @Test
    void aBadValueNamesItsKey() throws Exception {
        Path file = dir.resolve("config.yml");
        String[][] cases = {
            {"world:\n  floor-y: high", "world.floor-y should be a whole number"},
            {"world:\n  floor-block: nothing", "world.floor-block isn't a block, such as minecraft:stone"},
            {"player: yes", "player should be a section of keys"},
            {"theme:\n  base: hello", "theme.base isn't a colour or style, such as <gray> or <#B48CFF><bold>"},
            {"theme:\n  highlight: <gradient:red:blue>", "theme.highlight can't be a gradient or rainbow; put those in the prefix or a message instead"},
            {"theme:\n  error: <click:run_command:/stop><red>", "theme.error can only be colours and decorations, not clicks or hovers"},
        };
        for (String[] bad : cases) {
            // Each case is written at version 2, so the bad value is the only thing that differs
            // from a current file.
            Files.writeString(file, "config-version: 2\n" + bad[0] + "\n");
            assertEquals(bad[1], assertThrows(IllegalArgumentException.class, () -> ConfigLoader.read(XLConfig.SPEC, file)).getMessage());
        }
    }
}
