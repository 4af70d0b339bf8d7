/*
 * Tests for what players meet in limbo: where they land, who they can see, the action bar and the
 * /join command. Each test starts a server with xLimbo through Limbo, ticks once before anyone
 * joins, and reads what players received from their chat, action bars and proxy requests. Tests
 * that check events call listen() before the joins, so fired lists every event in the order it
 * fired. Reloads replace exact text in config.yml, so each `from` string must match the written
 * config or the defaults word for word.
 */
package co.callavan.xlimbo;

import static org.junit.jupiter.api.Assertions.*;

import co.callavan.xlimbo.api.event.PlayerEnterLimboEvent;
import co.callavan.xlimbo.api.event.PlayerReturnEvent;

import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// Arrivals, hide others, the action bar and /join.
class PlayersTest {

    @TempDir
    Path dir;

    @Test
    void arrivalsLandOnTheFloorInCreativeFlightWithTheJoinMessageOnly() throws Exception {
        // With auto-join off, nobody is sent back on a timer, so the only return in this test
        // comes from /join.
        try (var limbo = new Limbo(dir, "auto-join:\n  enabled: false\n")) {
            limbo.server.tick();
            // Listening starts before the joins, so both arrivals' UNKNOWN reasons are recorded.
            limbo.listen();
            Player bob = limbo.server.join("Bob");
            Player alex = limbo.server.join("Alex");
            assertSame(limbo.world(), alex.getWorld());
            // The default floor is at y 64, and arrivals stand one block above it.
            assertEquals(65, alex.getLocation().getY());
            // Arrivals fall within the default spawn radius of 16 around block centres, which
            // gives the 16.5 bound on x and z.
            assertTrue(Math.abs(alex.getLocation().getX()) <= 16.5 && Math.abs(alex.getLocation().getZ()) <= 16.5);
            assertEquals(GameMode.CREATIVE, alex.getGameMode());
            assertTrue(alex.isFlying());
            // Alex's chat is a blank line and then the limbo line. Bob has only his own two lines,
            // so Alex's arrival is not announced.
            assertTrue(Limbo.chat(alex).getFirst().isBlank());
            assertEquals("» You're in limbo. /join takes you back.", Limbo.chat(alex).get(1));
            assertEquals(2, bob.messages().size(), "nobody hears of Alex");

            // Switching to survival takes flight away, and the plugin gives it back one tick
            // later.
            alex.setGameMode(GameMode.SURVIVAL);
            assertFalse(alex.getAllowFlight());
            limbo.server.tick();
            assertTrue(alex.getAllowFlight(), "flight is allowed again after a game-mode change");

            // Respawns are moved into the limbo world, and death and advancement messages are
            // cleared for limbo players.
            var respawn = new PlayerRespawnEvent(alex, Bukkit.getWorlds().getFirst().getSpawnLocation());
            respawn.callEvent();
            assertSame(limbo.world(), respawn.getRespawnLocation().getWorld());
            var death = new PlayerDeathEvent(alex, Component.text("Alex fell"));
            death.callEvent();
            assertNull(death.deathMessage());
            var advancement = new PlayerAdvancementDoneEvent(alex, Component.text("Alex made it"));
            advancement.callEvent();
            assertNull(advancement.message());

            // Alex is sent back, bounces and arrives again within 15 s.
            Bukkit.dispatchCommand(alex, "join");
            // The quits and rejoin come after the /join. The rejoin is recorded with REFUSED,
            // after JOIN_COMMAND.
            limbo.server.quit(alex);
            limbo.server.quit(bob);
            limbo.server.join("Alex");
            assertEquals(List.of(PlayerEnterLimboEvent.Reason.UNKNOWN, PlayerEnterLimboEvent.Reason.UNKNOWN,
                PlayerReturnEvent.Cause.JOIN_COMMAND, PlayerEnterLimboEvent.Reason.REFUSED), limbo.fired);
        }
    }

    @Test
    void othersAreHiddenBothWaysWhileTheSwitchIsOn() throws Exception {
        // Hiding starts off, so the first two players can see each other until the reload turns it
        // on.
        try (var limbo = new Limbo(dir, "player:\n  hide-others: false\n")) {
            limbo.server.tick();
            Player alex = limbo.server.join("Alex");
            Player bob = limbo.server.join("Bob");
            assertTrue(alex.canSee(bob));
            limbo.reload("hide-others: false", "hide-others: true");
            // Cid joins after the reload. The loop checks that both the players already present
            // and the newcomer see only themselves.
            Player cid = limbo.server.join("Cid");
            for (Player viewer : List.of(alex, bob, cid)) {
                for (Player other : List.of(alex, bob, cid)) assertEquals(viewer == other, viewer.canSee(other));
            }
            // Turning the switch off again makes everyone visible in both directions.
            limbo.reload("hide-others: true", "hide-others: false");
            assertTrue(alex.canSee(cid) && cid.canSee(bob));
        }
    }

    @Test
    void actionBarShowsTheMessageOrTheQueuePosition() throws Exception {
        // A delay of 0 puts players in the queue at once. One player a second leaves the queue,
        // and the action bar refreshes every 10 ticks.
        try (var limbo = new Limbo(dir, "auto-join:\n  delay-seconds: 0\nqueue:\n  per-second: 1\naction-bar:\n  interval-ticks: 10\n")) {
            limbo.server.tick();
            Player alex = limbo.server.join("Alex");
            Player bob = limbo.server.join("Bob");
            // After the first refresh, Bob's bar still shows the limbo message.
            limbo.server.tick(10);
            assertEquals("You're in limbo. /join takes you back.", Limbo.plain(bob.actionBars().getLast()));
            // At 20 ticks one second has passed, so the queue sends Alex. Bob is then first of
            // one, and Alex's last bar is still the message.
            limbo.server.tick(10);
            assertEquals(List.of("Connect lobby"), Limbo.proxied(alex));
            assertEquals("In the queue: 1 of 1", Limbo.plain(bob.actionBars().getLast()));
            assertEquals("You're in limbo. /join takes you back.", Limbo.plain(alex.actionBars().getLast()));
        }
    }

    @Test
    void joinSendsBackAfterTheEventWithARoundedUpCooldown() throws Exception {
        try (var limbo = new Limbo(dir, "auto-join:\n  enabled: false\n")) {
            limbo.server.tick();
            limbo.listen();
            // The listener refuses Cid's returns, so his /join and /hub are both cancelled.
            Player cid = limbo.server.join("Cid");
            Player alex = limbo.server.join("Alex");
            Bukkit.dispatchCommand(cid, "join");
            Bukkit.dispatchCommand(cid, "hub");
            assertEquals(List.of(), Limbo.proxied(cid), "a cancelled return sends nobody and starts no cooldown");
            // A cancelled return starts no cooldown, so /hub shows no "Wait" line.
            assertFalse(Limbo.chat(cid).getLast().contains("Wait"));

            Bukkit.dispatchCommand(alex, "hub");
            Bukkit.dispatchCommand(alex, "join");
            assertEquals(List.of("Connect lobby"), Limbo.proxied(alex));
            // The first two chat lines are the join messages. /hub sends Alex, and the /join right
            // after it hits the cooldown, shown as 5 seconds rounded up.
            assertEquals(List.of("» Sending you to lobby.", "» Wait 5 more seconds."), Limbo.chat(alex).subList(2, 4));
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "join");
            // The console's reply is printed as "console <- " followed by the message.
            assertEquals("console <- » Only players can use this command.", limbo.out.getLast());

            // Turning off the section that holds the command removes /join, so the server answers
            // with its unknown-command line.
            limbo.reload("main server.\n  enabled: true", "main server.\n  enabled: false");
            Bukkit.dispatchCommand(alex, "join");
            assertEquals("Unknown command. Type \"/help\" for help.", Limbo.chat(alex).getLast());
        }
    }
}
