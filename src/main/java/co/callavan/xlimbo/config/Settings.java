/*
 * Holds the nested records that make up each section of the config. ConfigLoader reads them by
 * reflection: each component becomes a kebab-case key (floorY becomes floor-y), a nested record
 * becomes an indented section, and each @Comment becomes # lines above its key. Components are
 * read, written and passed to the canonical constructor in declaration order, so reordering them
 * changes the file layout and must be matched in XLConfig.DEFAULTS.
 */
package co.callavan.xlimbo.config;

import co.callavan.xlimbo.core.command.CommandSpec;
import co.callavan.xlimbo.core.config.Comment;
import co.callavan.xlimbo.core.text.Message;

import java.util.List;

import org.bukkit.Material;

/**
 * The sections of {@link XLConfig}.
 */
public final class Settings {

    /**
     * The private constructor keeps this holder of records from being created outside the class.
     */
    private Settings() {
    }

    /**
     * floorBlock is read through Material.matchMaterial and written back as its namespaced key, so
     * minecraft:barrier round-trips. border is a nested record, so it becomes an indented border:
     * section with no comment line of its own.
     */
    public record World(
        @Comment("The limbo world. xLimbo makes it, unless a world of that name is already loaded.")
        String name,

        @Comment("The height of the one-block floor.")
        int floorY,

        @Comment("What the floor is made of, such as minecraft:barrier or minecraft:glass.")
        Material floorBlock,

        @Comment("Keep the world between restarts. When false it is made anew on each start.")
        boolean autoSave,

        @Comment("Make the world anew on each start, even when it is saved.")
        boolean resetOnStartup,

        @Comment("View distance in chunks; below 2 keeps the server's own.")
        int viewDistance,

        @Comment("Simulation distance in chunks; below 2 keeps the server's own.")
        int simulationDistance,

        Border border
    ) {
    }

    /**
     * Written under world.border as size and spawn-radius; the loader checks only that each is a
     * whole number, not its range.
     */
    public record Border(
        @Comment("The world border's width in blocks, centred on 0 0.")
        int size,

        @Comment({"Players spawn at a random spot up to this far from 0 0.",
            "It is kept at least 32 blocks inside the border."})
        int spawnRadius
    ) {
    }

    /**
     * Any value other than true or false fails the load with the dotted key, such as
     * player.set-creative should be true or false.
     */
    public record Player(
        @Comment("Put players in creative mode.")
        boolean setCreative,

        @Comment("Let players fly, and start them flying.")
        boolean enableFlight,

        @Comment("Players don't see each other.")
        boolean hideOthers
    ) {
    }

    /**
     * customJoinMessage is built with Message.of from the text in the file and written back
     * through its toString.
     */
    public record Join(
        @Comment("Hide the \"joined the game\" message.")
        boolean suppressJoinMessage,

        @Comment("Push earlier chat out of view when a player arrives.")
        boolean clearChatOnJoin,

        @Comment("Sent to each player who arrives; blank for none.")
        Message customJoinMessage
    ) {
    }

    public record Quit(
        @Comment("Hide the \"left the game\" message.")
        boolean suppressQuitMessage
    ) {
    }

    public record Death(
        @Comment("Hide death messages.")
        boolean suppressDeathMessage
    ) {
    }

    /**
     * delay-seconds is accepted as any int, zero or negative included.
     */
    public record AutoJoin(
        @Comment("Send players back to the main server by themselves.")
        boolean enabled,

        @Comment("How long a player stays in limbo first.")
        int delaySeconds,

        @Comment("Sent to a player who is being sent back; blank for none.")
        Message message
    ) {
    }

    /**
     * address is read as text: a YAML number or boolean becomes its string form, while a list or
     * map fails with should be text.
     */
    public record ServerCheck(
        @Comment({"Ping the main server, and send nobody back while it's down.",
            "When it comes back up, everyone in limbo goes back."})
        boolean enabled,

        @Comment("The main server's address as host:port, as this server reaches it.")
        String address,

        @Comment("How often to ping it.")
        int intervalSeconds,

        @Comment("Announced to everyone when the main server is back up; blank for none.")
        Message messageUp
    ) {
    }

    public record Queue(
        @Comment("How many players are sent back each second; 0 sends everyone waiting at once.")
        int perSecond,

        @Comment({"The action bar of a waiting player, with <position> and <total>;",
            "blank for none."})
        Message actionBar
    ) {
    }

    public record ActionBar(
        @Comment("Show a message in the action bar of everyone in limbo.")
        boolean enabled,

        @Comment("How often to show it, in ticks (20 a second).")
        int intervalTicks,

        Message message
    ) {
    }

    /**
     * Implementing CommandSpec.Settings lets a CommandSpec take its aliases from here.
     * CommandSpec.key joins the name with this list, so changing the aliases and reloading
     * registers the command anew. The list is written back in flow style, such as [hub].
     */
    public record JoinCommand(
        @Comment("Offer /join, which sends the player back to the main server.")
        boolean enabled,

        @Comment("Other names for /join.")
        List<String> aliases,

        @Comment("How long a player waits between two uses.")
        int cooldownSeconds,

        @Comment("Sent while the cooldown runs, with <seconds> left.")
        Message messageCooldown,

        @Comment("Sent before the player is sent, with <server>.")
        Message messageSending
    ) implements CommandSpec.Settings {
    }

    /**
     * voidProtection becomes the void-protection section. Inside Settings, the name Void means the
     * Settings.Void record below, not java.lang.Void.
     */
    public record Protections(
        @Comment("Nobody breaks the floor or builds into it.")
        boolean floor,

        Void voidProtection,

        @Comment("No portals are made or used.")
        boolean portals,

        @Comment("No water or lava is poured, and none flows.")
        boolean liquids,

        @Comment("Sand, gravel and the like are not placed and don't fall.")
        boolean gravityBlocks,

        @Comment("Nothing catches fire.")
        boolean fire,

        @Comment("Nothing explodes.")
        boolean explosions,

        @Comment("No mobs spawn, except those that plugins spawn.")
        boolean mobSpawns,

        @Comment("Redstone, pistons and dispensers do nothing.")
        boolean redstone,

        @Comment("Players drop no items, and no items appear.")
        boolean itemDrops,

        Entities entities,

        BuildGuard buildGuard
    ) {
    }

    /**
     * threshold-y is taken as written; the loader makes no check against the floor height.
     */
    public record Void(
        @Comment("Put players who fall below threshold-y back on the floor.")
        boolean enabled,

        @Comment("Never higher than the floor itself.")
        int thresholdY,

        @Comment("Players take no void or fall damage.")
        boolean cancelVoidDamage
    ) {
    }

    public record Entities(
        @Comment("No armor stands, item frames or spawn eggs are placed.")
        boolean blockEntityItems,

        @Comment({"How often stray entities are removed; 0 for never.",
            "Players, displays, markers, interactions, hanging entities, armor stands",
            "and entities tagged xlimbo.keep stay."})
        int cleanupIntervalSeconds
    ) {
    }

    public record BuildGuard(
        @Comment("Limit how fast one player places blocks.")
        boolean enabled,

        int maxPlacesPerSecond
    ) {
    }
}
