/*
 * Blocks the ways the limbo world could change or fill up, with one switchable guard per concern.
 * register reads the protection settings and gives Setup a named factory only for each enabled
 * guard, so disabled guards are never built. Every guard except Cleanup extends Protection, whose
 * here overloads ask xlimbo.limbo() whether a world, block or entity belongs to limbo; this keeps
 * each handler confined to that world. Cleanup is a scheduled Module rather than a listener, and
 * BuildGuard keeps per-player counters between events. Most handlers run at LOW priority and skip
 * events that are already cancelled.
 */
package co.callavan.xlimbo.protect;

import co.callavan.xlimbo.XLimbo;
import co.callavan.xlimbo.config.Settings;
import co.callavan.xlimbo.core.ListenerModule;
import co.callavan.xlimbo.core.Module;
import co.callavan.xlimbo.core.Setup;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Marker;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.PortalCreateEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Every limbo safeguard, each behind its own config switch. All of them act on
 * the limbo world only.
 */
public final class Protections {

    private Protections() {
    }

    public static void register(Setup setup, XLimbo xlimbo, Settings.Protections rules) {
        if (rules.floor()) {
            setup.module("protect.floor", () -> new Floor(xlimbo));
        }
        if (rules.voidProtection().enabled()) {
            setup.module("protect.void", () -> new Void(xlimbo));
        }
        // The void-damage guard has its own switch and is registered even when void protection
        // itself is off.
        if (rules.voidProtection().cancelVoidDamage()) {
            setup.module("protect.void-damage", () -> new VoidDamage(xlimbo));
        }
        if (rules.portals()) {
            setup.module("protect.portals", () -> new Portals(xlimbo));
        }
        if (rules.liquids()) {
            setup.module("protect.liquids", () -> new Liquids(xlimbo));
        }
        if (rules.gravityBlocks()) {
            setup.module("protect.gravity", () -> new Gravity(xlimbo));
        }
        if (rules.fire()) {
            setup.module("protect.fire", () -> new Fire(xlimbo));
        }
        if (rules.explosions()) {
            setup.module("protect.explosions", () -> new Explosions(xlimbo));
        }
        if (rules.mobSpawns()) {
            setup.module("protect.mobs", () -> new Mobs(xlimbo));
        }
        if (rules.redstone()) {
            setup.module("protect.redstone", () -> new Redstone(xlimbo));
        }
        if (rules.itemDrops()) {
            setup.module("protect.items", () -> new Items(xlimbo));
        }
        if (rules.entities().blockEntityItems()) {
            setup.module("protect.entities", () -> new EntityItems(xlimbo));
        }
        // A zero or negative interval registers no sweep. The interval is part of the module name,
        // so 30 gives "protect.cleanup.30".
        int cleanupSeconds = rules.entities().cleanupIntervalSeconds();
        if (cleanupSeconds > 0) {
            setup.module("protect.cleanup." + cleanupSeconds, () -> new Cleanup(xlimbo, cleanupSeconds));
        }
        if (rules.buildGuard().enabled()) {
            setup.module("protect.build-guard", () -> new BuildGuard(xlimbo));
        }
    }

    /** Shared guard: is this world the protected limbo. */
    abstract static class Protection extends ListenerModule {

        /**
         * Kept so that subclasses can read limbo state and config on every event.
         */
        final XLimbo xlimbo;

        Protection(XLimbo xlimbo) {
            super(xlimbo);
            this.xlimbo = xlimbo;
        }

        /**
         * All three overloads end in isLimbo on a world; the block and entity forms just supply
         * their own world.
         */
        boolean here(World world) {
            return xlimbo.limbo().isLimbo(world);
        }

        boolean here(Block block) {
            return here(block.getWorld());
        }

        boolean here(Entity entity) {
            return here(entity.getWorld());
        }
    }

    static final class Floor extends Protection {

        Floor(XLimbo xlimbo) {
            super(xlimbo);
        }

        /**
         * Y is tested before the world, so only blocks in the single floor row reach the world
         * lookup. With floorY 64, a block at 64 is floor and one at 63 is not.
         */
        private boolean isFloor(Block block) {
            return block.getY() == xlimbo.limbo().floorY() && here(block);
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onBreak(BlockBreakEvent event) {
            if (isFloor(event.getBlock())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onPlace(BlockPlaceEvent event) {
            // Placing uses "at or below" rather than "equal". With floorY 64, placing at 64 or at
            // 10 is cancelled, so nothing can be built into or under the floor row.
            if (event.getBlock().getY() <= xlimbo.limbo().floorY() && here(event.getBlock())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onPistonPush(BlockPistonExtendEvent event) {
            cancelIfFloor(event, event.getBlocks());
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onPistonPull(BlockPistonRetractEvent event) {
            cancelIfFloor(event, event.getBlocks());
        }

        /**
         * One floor block anywhere in the moved set cancels the whole piston move; the loop stops
         * at the first match.
         */
        private void cancelIfFloor(Cancellable event, List<Block> blocks) {
            for (Block block : blocks) {
                if (isFloor(block)) {
                    event.setCancelled(true);
                    return;
                }
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onEntityChange(EntityChangeBlockEvent event) {
            if (isFloor(event.getBlock())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onEntityExplode(EntityExplodeEvent event) {
            // The explosion still happens; only floor blocks are removed from the list it would
            // destroy. If Explosions is also enabled, that guard cancels the whole explosion
            // instead.
            event.blockList().removeIf(this::isFloor);
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onBlockExplode(BlockExplodeEvent event) {
            event.blockList().removeIf(this::isFloor);
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onFade(BlockFadeEvent event) {
            // Covers floor blocks that would disappear on their own, such as by melting.
            if (isFloor(event.getBlock())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onDecay(LeavesDecayEvent event) {
            if (isFloor(event.getBlock())) {
                event.setCancelled(true);
            }
        }
    }

    static final class Void extends Protection {

        Void(XLimbo xlimbo) {
            super(xlimbo);
        }

        /**
         * At HIGH priority this sees the destination after LOW and NORMAL listeners have set it.
         */
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        void onMove(PlayerMoveEvent event) {
            // Settings are read from xlimbo.config() on every move, not kept from construction.
            Settings.Void rule = xlimbo.config().protections().voidProtection();
            Location to = event.getTo();
            int floorY = xlimbo.limbo().floorY();
            // The catch line is the lower of the configured threshold and the floor. With
            // thresholdY 0 and floorY 64, players are caught below 0; with thresholdY 100 they are
            // caught below 64, so no one standing on the floor is moved.
            if (to.getY() < Math.min(rule.thresholdY(), floorY) && here(to.getWorld())) {
                // Keeps X, Z, yaw and pitch, and sets Y to floorY + 1, the space just above the
                // floor row.
                event.setTo(new Location(to.getWorld(), to.getX(), floorY + 1, to.getZ(),
                        to.getYaw(), to.getPitch()));
                // Clearing fall distance stops the long fall from turning into fall damage after
                // the move.
                event.getPlayer().setFallDistance(0f);
            }
        }
    }

    static final class VoidDamage extends Protection {

        VoidDamage(XLimbo xlimbo) {
            super(xlimbo);
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onDamage(EntityDamageEvent event) {
            EntityDamageEvent.DamageCause cause = event.getCause();
            // Both void and fall damage are cancelled, but only for players in limbo; other
            // entities still take them.
            if ((cause == EntityDamageEvent.DamageCause.VOID
                    || cause == EntityDamageEvent.DamageCause.FALL)
                    && event.getEntity() instanceof Player && here(event.getEntity())) {
                event.setCancelled(true);
            }
        }
    }

    static final class Portals extends Protection {

        Portals(XLimbo xlimbo) {
            super(xlimbo);
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onCreate(PortalCreateEvent event) {
            if (here(event.getWorld())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onPlayerPortal(PlayerPortalEvent event) {
            // Portal use is judged by the world the traveller leaves.
            if (here(event.getFrom().getWorld())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onEntityPortal(EntityPortalEvent event) {
            if (here(event.getFrom().getWorld())) {
                event.setCancelled(true);
            }
        }

        /**
         * Runs without ignoreCancelled, so it also sees interactions that arrive already
         * cancelled. Right-clicking an end portal frame with an ender eye is cancelled, so frames
         * can't be filled.
         */
        @EventHandler(priority = EventPriority.LOW)
        void onEye(PlayerInteractEvent event) {
            Block clicked = event.getClickedBlock();
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK
                    && clicked != null && clicked.getType() == Material.END_PORTAL_FRAME
                    && event.getItem() != null
                    && event.getItem().getType() == Material.ENDER_EYE
                    && here(clicked)) {
                event.setCancelled(true);
            }
        }
    }

    static final class Liquids extends Protection {

        Liquids(XLimbo xlimbo) {
            super(xlimbo);
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onBucket(PlayerBucketEmptyEvent event) {
            if (here(event.getBlock())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onFlow(BlockFromToEvent event) {
            // Every flow step in limbo is cancelled, so liquid already there stays where it is.
            if (here(event.getBlock())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onDispense(BlockDispenseEvent event) {
            // Only the three filled buckets are blocked here; other dispensed items go through
            // unless Redstone is also enabled.
            Material material = event.getItem().getType();
            if ((material == Material.WATER_BUCKET || material == Material.LAVA_BUCKET
                    || material == Material.POWDER_SNOW_BUCKET) && here(event.getBlock())) {
                event.setCancelled(true);
            }
        }
    }

    static final class Gravity extends Protection {

        Gravity(XLimbo xlimbo) {
            super(xlimbo);
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onPlace(BlockPlaceEvent event) {
            // The test uses the placed block's own type, so gravity blocks such as sand can't be
            // placed at all.
            if (event.getBlock().getType().hasGravity() && here(event.getBlock())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onFall(EntityChangeBlockEvent event) {
            // A falling block changing its spot to air is the block leaving its place as it starts
            // to fall; cancelling that leaves it in place. Landing, where the target isn't air, is
            // not matched.
            if (event.getEntity() instanceof FallingBlock && event.getTo().isAir()
                    && here(event.getBlock())) {
                event.setCancelled(true);
            }
        }
    }

    static final class Fire extends Protection {

        Fire(XLimbo xlimbo) {
            super(xlimbo);
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onIgnite(BlockIgniteEvent event) {
            if (here(event.getBlock())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onBurn(BlockBurnEvent event) {
            if (here(event.getBlock())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onSpread(BlockSpreadEvent event) {
            // Only spread from fire or soul fire is cancelled; other spreading keeps working.
            Material source = event.getSource().getType();
            if ((source == Material.FIRE || source == Material.SOUL_FIRE)
                    && here(event.getBlock())) {
                event.setCancelled(true);
            }
        }
    }

    static final class Explosions extends Protection {

        Explosions(XLimbo xlimbo) {
            super(xlimbo);
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onPrime(ExplosionPrimeEvent event) {
            // Priming is cancelled first; the two handlers below catch explosions that happen
            // without a prime event.
            if (here(event.getEntity())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onEntityExplode(EntityExplodeEvent event) {
            if (here(event.getEntity())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onBlockExplode(BlockExplodeEvent event) {
            if (here(event.getBlock())) {
                event.setCancelled(true);
            }
        }
    }

    static final class Mobs extends Protection {

        Mobs(XLimbo xlimbo) {
            super(xlimbo);
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onSpawn(CreatureSpawnEvent event) {
            // Only the CUSTOM reason passes. Entities spawned with that reason survive, while
            // every other spawn reason in limbo is cancelled.
            if (event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.CUSTOM
                    && here(event.getEntity())) {
                event.setCancelled(true);
            }
        }
    }

    static final class Redstone extends Protection {

        Redstone(XLimbo xlimbo) {
            super(xlimbo);
        }

        @EventHandler(priority = EventPriority.LOW)
        void onRedstone(BlockRedstoneEvent event) {
            // BlockRedstoneEvent can't be cancelled, so the new current is forced to 0 instead.
            if (event.getNewCurrent() != 0 && here(event.getBlock())) {
                event.setNewCurrent(0);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onPiston(BlockPistonExtendEvent event) {
            // Only extension is blocked here; retraction is checked only by Floor, and only for
            // floor blocks.
            if (here(event.getBlock())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onDispense(BlockDispenseEvent event) {
            // Every dispense in limbo is cancelled, a wider rule than the bucket check in Liquids.
            if (here(event.getBlock())) {
                event.setCancelled(true);
            }
        }
    }

    static final class Items extends Protection {

        Items(XLimbo xlimbo) {
            super(xlimbo);
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onDrop(PlayerDropItemEvent event) {
            if (here(event.getPlayer())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onItem(ItemSpawnEvent event) {
            // Cancels every item entity spawning in limbo, not only the ones players drop.
            if (here(event.getEntity())) {
                event.setCancelled(true);
            }
        }
    }

    static final class EntityItems extends Protection {

        EntityItems(XLimbo xlimbo) {
            super(xlimbo);
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onPlace(EntityPlaceEvent event) {
            // EntityPlaceEvent covers entities placed from items; hanging entities arrive through
            // HangingPlaceEvent instead.
            if (here(event.getEntity())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onHang(HangingPlaceEvent event) {
            if (here(event.getEntity())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW)
        void onSpawnEgg(PlayerInteractEvent event) {
            ItemStack item = event.getItem();
            // Spawn eggs are matched by the suffix of the material name, so every egg type is
            // caught. The check uses the player's world and any action, and because it has no
            // ignoreCancelled it also sees interactions that were already cancelled.
            if (item != null && item.getType().name().endsWith("_SPAWN_EGG")
                    && here(event.getPlayer())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onEggSpawn(CreatureSpawnEvent event) {
            // A second check at the spawn itself, for creatures spawned with the SPAWNER_EGG
            // reason.
            if (event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER_EGG
                    && here(event.getEntity())) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Periodic sweep on the global region scheduler that has each loaded chunk's region remove
     * stray entities from the limbo world. Players, displays, markers, interactions, hanging
     * entities, armor stands and entities tagged {@code xlimbo.keep} are kept.
     */
    static final class Cleanup implements Module {

        private final XLimbo xlimbo;
        private final int seconds;
        /**
         * Set only by enable, so disable must not run before enable.
         */
        private ScheduledTask task;

        Cleanup(XLimbo xlimbo, int seconds) {
            this.xlimbo = xlimbo;
            this.seconds = seconds;
        }

        @Override
        public void enable() {
            // The first delay and the period are both seconds * 20 ticks, so 30 seconds gives 600.
            // The long literal keeps the product from overflowing int.
            task = Bukkit.getGlobalRegionScheduler().runAtFixedRate(
                    xlimbo, scheduled -> sweep(), seconds * 20L, seconds * 20L);
        }

        @Override
        public void disable() {
            task.cancel();
        }

        private void sweep() {
            World world = xlimbo.limbo().world();
            // A null world skips this round only; the task keeps firing on schedule.
            if (world == null) {
                return;
            }
            // One region task is queued per loaded chunk, so each sweep does work in proportion to
            // the number of loaded limbo chunks.
            for (Chunk chunk : world.getLoadedChunks()) {
                // Listed and removed on the region that owns the chunk, as Folia requires.
                Bukkit.getRegionScheduler().execute(xlimbo, world, chunk.getX(), chunk.getZ(), () -> {
                    for (Entity entity : chunk.getEntities()) {
                        if (stray(entity)) {
                            entity.remove();
                        }
                    }
                });
            }
        }

        /**
         * Kept types are checked with instanceof against the interfaces, so every subtype of
         * Display and Hanging is kept as well.
         */
        private static boolean stray(Entity entity) {
            if (entity instanceof Player
                    || entity instanceof Display
                    || entity instanceof Marker
                    || entity instanceof Interaction
                    || entity instanceof Hanging
                    || entity instanceof ArmorStand) {
                return false;
            }
            // Anything tagged to be kept survives.
            return !entity.getScoreboardTags().contains("xlimbo.keep");
        }
    }

    /** Caps how fast one player is allowed to place blocks in the limbo. */
    static final class BuildGuard extends Protection {

        /**
         * Maps a player's UUID to {whole second of System.nanoTime, places counted in that
         * second}; entries are removed when the player quits.
         */
        private final Map<UUID, long[]> places = new HashMap<>();

        BuildGuard(XLimbo xlimbo) {
            super(xlimbo);
        }

        @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
        void onPlace(BlockPlaceEvent event) {
            if (!here(event.getBlock())) {
                return;
            }
            // Seconds from nanoTime form fixed one-second buckets, not a sliding window; the count
            // resets whenever the second value changes.
            long second = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime());
            long[] window = places.computeIfAbsent(event.getPlayer().getUniqueId(),
                    unused -> new long[2]);
            if (window[0] != second) {
                window[0] = second;
                window[1] = 0;
            }
            // The count rises before the check, so cancelled placements still count. With a limit
            // of 5, placements one to five in the same second pass, and the sixth onward are
            // cancelled until the second changes.
            window[1]++;
            // The limit is read from config on every placement.
            if (window[1] > xlimbo.config().protections().buildGuard().maxPlacesPerSecond()) {
                event.setCancelled(true);
            }
        }

        @EventHandler
        void onQuit(PlayerQuitEvent event) {
            // Removing the entry on quit stops the map from holding an entry for every player who
            // has ever built.
            places.remove(event.getPlayer().getUniqueId());
        }
    }
}
