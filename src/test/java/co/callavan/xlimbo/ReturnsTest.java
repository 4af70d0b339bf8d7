/*
 * Tests for sending players back: auto-join through the rate-limited queue, the main-server check,
 * a bad check address, and the public API. MainServer listens on a loopback socket so the plugin's
 * check has something to connect to. While `answering` is false, it closes each connection without
 * replying, which the plugin treats as down. Tests that poll from another thread use Limbo.await.
 * Tests that step the main thread use server ticks.
 */
package co.callavan.xlimbo;

import static org.junit.jupiter.api.Assertions.*;

import co.callavan.xlimbo.api.XLimboApi;
import co.callavan.xlimbo.api.event.PlayerEnterLimboEvent;
import co.callavan.xlimbo.api.event.PlayerReturnEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.List;
import java.util.OptionalInt;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// Auto-join, the server check, the queue, the limits, the events and the API.
class ReturnsTest {

    @TempDir
    Path dir;

    /// A main server on this machine that answers the status request while `answering`.
    static final class MainServer implements AutoCloseable {
        /**
         * Port 0 takes any free port, with a backlog of 50, bound to loopback only.
         */
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final String address = socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
        /**
         * volatile, because the test thread sets it and the accept thread reads it.
         */
        volatile boolean answering;

        MainServer() throws IOException {
            // A daemon thread, so it cannot keep the JVM alive. Once close() closes the socket,
            // accept throws and the loop ends.
            Thread.ofPlatform().daemon().start(() -> {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        // The try-with-resources closes the client, so a silent server just drops
                        // each connection.
                        if (!answering) continue;
                        // Reads one chunk of the request and does not parse it.
                        client.getInputStream().read(new byte[256]);
                        client.getOutputStream().write(new byte[] {3, 0, 2, '{', '}'});
                    } catch (IOException closed) {
                    }
                }
            });
        }

        /**
         * Closing the socket also ends the accept thread.
         */
        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    @Test
    void autoJoinSendsLimboPlayersThroughTheQueueAtItsRate() throws Exception {
        // A delay of 0 queues limbo players at once, and the queue sends one of them each second.
        try (var limbo = new Limbo(dir, "auto-join:\n  delay-seconds: 0\nqueue:\n  per-second: 1\n")) {
            limbo.server.tick();
            limbo.listen();
            Player alex = limbo.server.join("Alex");
            Player bob = limbo.server.join("Bob");
            Player cid = limbo.server.join("Cid");
            Player dan = limbo.server.join("Dan");
            Player eve = limbo.server.join("Eve");
            // Eve leaves limbo and Dan returns through /join before the queue runs. Clearing fired
            // keeps only what the queue causes.
            eve.teleport(Bukkit.getWorlds().getFirst().getSpawnLocation());
            Bukkit.dispatchCommand(dan, "join");
            limbo.fired.clear();

            limbo.server.tick(20);
            assertEquals(List.of("Connect lobby"), Limbo.proxied(alex));
            assertEquals("» Sending you back to the main server.", Limbo.chat(alex).getLast());
            XLimboApi api = XLimboApi.get();
            // Alex has left, so the queue holds Bob at position 1 and Cid. Dan was already sent.
            assertEquals(OptionalInt.of(1), api.getQueuePosition(bob));
            assertEquals(2, api.getQueueSize());
            // Bob quits before his turn and is never sent. Cid's return is cancelled by the
            // listener.
            limbo.server.quit(bob);
            limbo.server.tick(40);
            assertEquals(List.of(), Limbo.proxied(bob));
            assertEquals(List.of(), Limbo.proxied(cid), "a cancelled return sends nobody");
            assertEquals(List.of("Connect lobby"), Limbo.proxied(dan), "sent once, by /join");
            assertEquals(List.of(), Limbo.proxied(eve), "players outside limbo are never queued");
            // Alex's queued return was the first event after the clear.
            assertEquals(PlayerReturnEvent.Cause.QUEUE, limbo.fired.getFirst());
        }
    }

    @Test
    void serverCheckSendsNobodyWhileDownAndEveryoneOnceItIsBack() throws Exception {
        // The check runs every second against the MainServer, which is silent at first.
        try (var main = new MainServer();
             var limbo = new Limbo(dir, "server-check:\n  enabled: true\n  address: " + main.address + "\n  interval-seconds: 1\n")) {
            limbo.server.tick();
            limbo.listen();
            // FALSE.equals waits for a finished check that found the server down, not just a
            // missing result.
            Limbo.await(() -> Boolean.FALSE.equals(limbo.plugin.returns().up()));
            Player alex = limbo.server.join("Alex");
            limbo.server.tick(40);
            assertEquals(List.of(), Limbo.proxied(alex));

            // Once the server answers, the next check reports it up and everyone still in limbo is
            // sent.
            main.answering = true;
            Limbo.await(() -> XLimboApi.get().isMainServerUp());
            limbo.server.tick(20);
            assertEquals(List.of("Connect lobby"), Limbo.proxied(alex), "sent at once, within the grace");
            assertTrue(Limbo.chat(alex).contains("» The main server is back up. Sending everyone back."));
            // The status event's true, not "on the main thread", shows it fired off the main
            // thread. It falls between Alex's MAIN_SERVER_DOWN arrival and his QUEUE return.
            assertEquals(List.of(PlayerEnterLimboEvent.Reason.MAIN_SERVER_DOWN, true, PlayerReturnEvent.Cause.QUEUE), limbo.fired);
        }
    }

    @Test
    void anAddressThatDoesNotParseIsWarnedAboutOnceAndReadsAsDown() throws Exception {
        // 'localhost:x' has no numeric port.
        try (var limbo = new Limbo(dir, "server-check:\n  enabled: true\n  address: 'localhost:x'\n  interval-seconds: 1\n")) {
            Limbo.await(() -> limbo.out.stream().anyMatch(line -> line.contains("server-check.address")));
            // At a 1-second interval, this wait lets at least one more check run, and it still
            // adds no second warning.
            Thread.sleep(1500);
            assertEquals(1, limbo.out.stream().filter(line -> line.contains("server-check.address")).count());
            assertFalse(XLimboApi.get().isMainServerUp());
        }
    }

    @Test
    void apiSendsBackDirectlyOrThroughTheQueueFromAnyThread() throws Exception {
        // With auto-join off, only the API sends anyone here.
        try (var limbo = new Limbo(dir, "auto-join:\n  enabled: false\n  delay-seconds: 0\n")) {
            limbo.server.tick();
            Player alex = limbo.server.join("Alex");
            Player bob = limbo.server.join("Bob");
            bob.teleport(Bukkit.getWorlds().getFirst().getSpawnLocation());
            XLimboApi api = XLimboApi.get();
            // sendBackAll is called on another thread and finished there, but nothing is sent
            // until a tick runs its work on the main thread.
            Thread other = Thread.ofPlatform().start(api::sendBackAll);
            other.join();
            assertEquals(List.of(), Limbo.proxied(alex), "waits for the main thread");
            limbo.server.tick();
            assertEquals(List.of("Connect lobby"), Limbo.proxied(alex));
            assertEquals(List.of(), Limbo.proxied(bob), "only limbo players");

            // Turning auto-join on and ticking a full second sends Alex no second time.
            limbo.reload("by themselves.\n  enabled: false", "by themselves.\n  enabled: true");
            limbo.server.tick(20);
            assertEquals(List.of("Connect lobby"), Limbo.proxied(alex), "the API's send counts as a try");
            // Bob is outside limbo. The API still places him at queue position 1.
            api.sendBack(bob);
            assertEquals(OptionalInt.of(1), api.getQueuePosition(bob));

            // Once the plugin is disabled, XLimboApi.get throws.
            Bukkit.getPluginManager().disablePlugin(limbo.plugin);
            assertTrue(assertThrows(IllegalStateException.class, XLimboApi::get).getMessage().startsWith("xLimbo isn't enabled."));
        }
    }
}
