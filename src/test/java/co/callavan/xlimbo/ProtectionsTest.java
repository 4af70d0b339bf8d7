/*
 * Tests for each protection rule. An event is built against the limbo world or the main world, and
 * callEvent returning false shows that a listener cancelled it. start writes the given lines under
 * "protections:", or writes no config when given null, then puts Alex in limbo and Bob in the main
 * world. in(world) returns whichever of them is in that world. All block helpers work on the
 * column x 3, z 4, where y 64 is the default limbo floor.
 */
package co.callavan.xlimbo;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.*;
import org.bukkit.event.world.PortalCreateEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// Each protection as the plugin registers it, fed the events a player's action or the game fires.
class ProtectionsTest {

    @TempDir
    Path dir;
    /**
     * Kept in a field so that helpers and tests can reload the running server.
     */
    Limbo limbo;
    World w, main;
    Player alex, bob; // Alex in limbo, Bob in the main world

    /**
     * With null, Limbo writes no config.yml, so every protection keeps its default.
     */
    Limbo start(String protections) throws Exception {
        limbo = new Limbo(dir, protections == null ? null : "protections:\n" + protections);
        limbo.server.tick();
        w = limbo.world();
        main = Bukkit.getWorlds().getFirst();
        alex = limbo.server.join("Alex");
        bob = limbo.server.join("Bob");
        bob.teleport(main.getSpawnLocation());
        return limbo;
    }

    /**
     * The single column the block tests use. y 64 in it is the floor.
     */
    static Block at(World world, int y) { return world.getBlockAt(3, y, 4); }

    /**
     * Sets the block's type and returns that block, so an event can be built on it in a single
     * expression.
     */
    static Block set(World world, int y, Material type) {
        at(world, y).setType(type);
        return at(world, y);
    }

    /**
     * Entities spawn at y 70, above the floor, in the same column.
     */
    static <T extends Entity> T spawn(World world, Class<T> type) { return world.spawn(new Location(world, 3, 70, 4), type); }

    Player in(World world) { return world == w ? alex : bob; }

    /// Each event, made in a world, is refused in limbo and left alone in the main world.
    void refusedInLimboOnly(List<Function<World, Event>> events) {
        for (var event : events) {
            // Each world gets its own fresh event, because the blocks and entities inside it
            // belong to that world.
            Event here = event.apply(w), there = event.apply(main);
            assertFalse(here.callEvent(), here.getEventName());
            assertTrue(there.callEvent(), there.getEventName() + " in the main world");
        }
    }

    /**
     * Moves the player to a point with yaw 90 and pitch 10 and returns the event's destination. A
     * listener may have changed it.
     */
    Location fall(Player player, World world, double y) {
        var move = new PlayerMoveEvent(player, player.getLocation(), new Location(world, 3.5, y, 4.5, 90, 10));
        move.callEvent();
        return move.getTo();
    }

    /**
     * Always places at y 70, six blocks above the floor.
     */
    boolean place(Player player, World world) { return new BlockPlaceEvent(at(world, 70), player).callEvent(); }

    @Test
    void floorIsNeitherBrokenNorBuiltIntoAndBlastsSpareIt() throws Exception {
        // Redstone and explosion rules are off, so pistons and blasts here are refused only
        // because they touch the floor.
        try (var l = start("  redstone: false\n  explosions: false\n")) {
            // Events are refused if they break or replace floor blocks, place at y 30 below the
            // floor, or have pistons move a floor block.
            refusedInLimboOnly(List.of(
                x -> new BlockBreakEvent(at(x, 64), in(x)),
                x -> new BlockPlaceEvent(at(x, 64), in(x)),
                x -> new BlockPlaceEvent(at(x, 30), in(x)),
                x -> new BlockPistonExtendEvent(at(x, 66), List.of(at(x, 65), at(x, 64))),
                x -> new BlockPistonRetractEvent(at(x, 66), List.of(at(x, 64))),
                x -> new EntityChangeBlockEvent(spawn(x, Entity.class), at(x, 64), AIR),
                x -> new BlockFadeEvent(at(x, 64)),
                x -> new LeavesDecayEvent(at(x, 64))));
            Block floor = at(w, 64), above = at(w, 65);
            // Breaking the block above the floor and placing at y 70 are both allowed.
            assertTrue(new BlockBreakEvent(above, alex).callEvent() && place(alex, w));
            // A piston based on the floor that pushes only the block above is allowed, because
            // only the moved blocks count.
            assertTrue(new BlockPistonExtendEvent(floor, List.of(above)).callEvent());
            var blast = new EntityExplodeEvent(spawn(w, Entity.class), List.of(floor, above));
            var blockBlast = new BlockExplodeEvent(above, List.of(above, floor));
            // Blasts go ahead, but the floor is removed from their block lists while the block
            // above stays.
            assertTrue(blast.callEvent() && blockBlast.callEvent());
            assertEquals(List.of(above), blast.blockList());
            assertEquals(List.of(above), blockBlast.blockList());
        }
    }

    @Test
    void voidPutsFallersOnTheFloorAndPlayersTakeNoVoidOrFallDamage() throws Exception {
        try (var l = start(null)) {
            // The rescue also clears the fall distance, here 30.
            alex.setFallDistance(30);
            // y -0.5 is below the default threshold of 0, so Alex is put at y 65 over the floor,
            // keeping his x, z, yaw and pitch.
            assertEquals(new Location(w, 3.5, 65, 4.5, 90, 10), fall(alex, w, -0.5));
            assertEquals(0, alex.getFallDistance());
            assertEquals(10, fall(alex, w, 10).getY()); // threshold-y 0 lies below the floor
            // Moves in the main world are never changed, even far below 0.
            assertEquals(-70, fall(bob, main, -70).getY());
            limbo.reload("threshold-y: 0", "threshold-y: 100");
            assertEquals(70, fall(alex, w, 70).getY()); // the floor lies below threshold-y 100
            // Void and fall damage are cancelled only for players in limbo. Attacks still hurt,
            // and an armor stand in limbo still takes void damage.
            for (var cause : List.of(DamageCause.VOID, DamageCause.FALL)) {
                assertFalse(new EntityDamageEvent(alex, cause, 4).callEvent());
                assertTrue(new EntityDamageEvent(bob, cause, 4).callEvent());
            }
            assertTrue(new EntityDamageEvent(alex, DamageCause.ENTITY_ATTACK, 4).callEvent());
            assertTrue(new EntityDamageEvent(spawn(w, ArmorStand.class), DamageCause.VOID, 4).callEvent());
        }
    }

    /// What portals, liquids, gravity blocks, fire, explosions, mob spawns, redstone, item drops and entity items refuse.
    List<Function<World, Event>> rules() {
        // Each rule is a function of the world, so refusedInLimboOnly can build it once for limbo
        // and once for the main world.
        return List.of(
            PortalCreateEvent::new,
            x -> new PlayerPortalEvent(in(x), in(x).getLocation(), in(x).getLocation()),
            x -> new EntityPortalEvent(spawn(x, Entity.class), new Location(x, 0, 70, 0), null),
            x -> new PlayerInteractEvent(in(x), Action.RIGHT_CLICK_BLOCK, new ItemStack(ENDER_EYE), set(x, 70, END_PORTAL_FRAME)),
            x -> new PlayerBucketEmptyEvent(in(x), at(x, 70)),
            x -> new BlockFromToEvent(set(x, 70, WATER), at(x, 69)),
            x -> new BlockPlaceEvent(set(x, 70, SAND), in(x)),
            x -> new EntityChangeBlockEvent(spawn(x, FallingBlock.class), at(x, 70), AIR),
            x -> new BlockIgniteEvent(at(x, 70)),
            x -> new BlockBurnEvent(at(x, 70)),
            x -> new BlockSpreadEvent(at(x, 71), set(x, 70, SOUL_FIRE)),
            x -> new ExplosionPrimeEvent(spawn(x, Entity.class)),
            x -> new EntityExplodeEvent(spawn(x, Entity.class), List.of()),
            x -> new BlockExplodeEvent(at(x, 70), List.of()),
            x -> new CreatureSpawnEvent(spawn(x, Entity.class), SpawnReason.NATURAL),
            x -> new BlockPistonExtendEvent(at(x, 70), List.of()),
            x -> new BlockDispenseEvent(at(x, 70), new ItemStack(DIAMOND)),
            x -> new PlayerDropItemEvent(in(x), new ItemStack(DIAMOND)),
            x -> new ItemSpawnEvent(spawn(x, Item.class)),
            x -> new EntityPlaceEvent(spawn(x, ArmorStand.class), in(x), at(x, 64)),
            x -> new HangingPlaceEvent(spawn(x, Hanging.class), in(x), at(x, 70)),
            x -> new PlayerInteractEvent(in(x), Action.RIGHT_CLICK_AIR, new ItemStack(PIG_SPAWN_EGG), null));
    }

    @Test
    void worldRulesRefuseTheirEventsInLimboOnly() throws Exception {
        try (var l = start(null)) {
            refusedInLimboOnly(rules());
            // In limbo a redstone change is forced back to current 0, while the main world keeps
            // 15.
            var signals = List.of(new BlockRedstoneEvent(at(w, 70), 0, 15), new BlockRedstoneEvent(at(main, 70), 0, 15));
            signals.forEach(Event::callEvent);
            assertEquals(List.of(0, 15), signals.stream().map(BlockRedstoneEvent::getNewCurrent).toList());
            // Cases left alone: custom spawns, grass spreading, a falling block landing as sand,
            // placing stone, and right-clicking a frame with a diamond instead of an ender eye.
            assertTrue(new CreatureSpawnEvent(spawn(w, Entity.class), SpawnReason.CUSTOM).callEvent());
            assertTrue(new BlockSpreadEvent(at(w, 71), set(w, 70, GRASS_BLOCK)).callEvent());
            assertTrue(new EntityChangeBlockEvent(spawn(w, FallingBlock.class), at(w, 70), SAND).callEvent());
            assertTrue(new BlockPlaceEvent(set(w, 70, STONE), alex).callEvent());
            assertTrue(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, new ItemStack(DIAMOND), set(w, 70, END_PORTAL_FRAME)).callEvent());
        }
    }

    @Test
    void liquidDispensersAndEggSpawnsAreRefusedWithoutRedstoneAndMobRules() throws Exception {
        // With redstone and mob spawns off, only the liquid and entity-item rules are left to
        // refuse these two events.
        try (var l = start("  redstone: false\n  mob-spawns: false\n")) {
            refusedInLimboOnly(List.of(
                x -> new BlockDispenseEvent(at(x, 70), new ItemStack(LAVA_BUCKET)),
                x -> new CreatureSpawnEvent(spawn(x, Entity.class), SpawnReason.SPAWNER_EGG)));
            // A diamond dispense and breeding pass, so only lava and spawn eggs were refused.
            assertTrue(new BlockDispenseEvent(at(w, 70), new ItemStack(DIAMOND)).callEvent());
            assertTrue(new CreatureSpawnEvent(spawn(w, Entity.class), SpawnReason.BREEDING).callEvent());
        }
    }

    @Test
    void cleanupRemovesStrayEntitiesEachIntervalAndKeepsTheRest() throws Exception {
        // A sweep runs every second, which is 20 ticks.
        try (var l = start("  entities:\n    cleanup-interval-seconds: 1\n")) {
            // The xlimbo.keep tag spares an otherwise plain entity.
            Entity tagged = spawn(w, Entity.class);
            tagged.getScoreboardTags().add("xlimbo.keep");
            // Display, marker, interaction, hanging and armor-stand entities are kept, and so is
            // an item in the main world.
            var kept = List.of(alex, tagged, spawn(w, Display.class), spawn(w, Marker.class), spawn(w, Interaction.class),
                spawn(w, Hanging.class), spawn(w, ArmorStand.class), spawn(main, Item.class));
            // Two rounds show that the sweep repeats, not just runs once.
            for (int round = 0; round < 2; round++) {
                // The item at x -40, z 20 lies in another chunk than the column at x 3, z 4.
                var stray = List.of(spawn(w, Entity.class), spawn(w, FallingBlock.class),
                    w.spawn(new Location(w, -40, 70, 20), Item.class)); // another chunk
                limbo.server.tick(21); // the sweep, then each chunk's listing and removal on its own region
                assertTrue(stray.stream().noneMatch(Entity::isValid));
            }
            assertTrue(kept.stream().allMatch(Entity::isValid));
        }
    }

    /**
     * Spins until the whole-second count of System.nanoTime rolls over, so the placements that
     * follow start just after a boundary.
     */
    static void nextSecond() {
        for (long now = System.nanoTime() / 1_000_000_000; now == System.nanoTime() / 1_000_000_000; ) Thread.onSpinWait();
    }

    @Test
    void buildGuardCapsEachPlayersPlacementsPerSecondUntilHeQuits() throws Exception {
        // Each player may place at most 2 blocks per second in limbo.
        try (var l = start("  build-guard:\n    max-places-per-second: 2\n")) {
            Player cleo = limbo.server.join("Cleo");
            nextSecond(); // what follows takes well under a second
            assertTrue(place(alex, w) && place(alex, w));
            // Alex's third placement in the same second is refused. Cleo has her own count, and
            // the main world is not limited.
            assertFalse(place(alex, w));
            assertTrue(place(cleo, w));
            assertTrue(place(alex, main));
            limbo.server.quit(alex);
            // Quitting clears Alex's count, so he may place again once he rejoins.
            assertTrue(place(limbo.server.join("Alex"), w));
            nextSecond();
            // In the next second, Cleo's one earlier placement no longer counts, so she may place
            // two more.
            assertTrue(place(cleo, w) && place(cleo, w));
        }
    }

    @Test
    void switchesTurnedOffAndReloadedTakeTheirModulesAway() throws Exception {
        try (var l = start(null)) {
            limbo.reload("floor.\n    enabled: true", "floor.\n    enabled: false");
            // With the floor module off, a fall to y -5 is not rescued.
            assertEquals(-5, fall(alex, w, -5).getY());
            assertFalse(new EntityDamageEvent(alex, DamageCause.VOID, 4).callEvent()); // apart from enabled
            // Replacing every ": true" turns all remaining switches off. After that every rule
            // event, void damage and breaking the floor go ahead.
            limbo.reload(": true", ": false");
            rules().stream().map(event -> event.apply(w)).forEach(event -> assertTrue(event.callEvent(), event.getEventName()));
            assertTrue(new EntityDamageEvent(alex, DamageCause.VOID, 4).callEvent() && new BlockBreakEvent(at(w, 64), alex).callEvent());
        }
    }
}
