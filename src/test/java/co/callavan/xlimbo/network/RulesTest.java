/*
 * Checks the millisecond windows of ReturnHistory and how StatusPing.parse turns host and port
 * text into an unresolved address.
 */
package co.callavan.xlimbo.network;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/// The windows of the return limits and the server-check address.
class RulesTest {

    final UUID alex = UUID.randomUUID();

    @Test
    void aSendBouncesFor15SecondsAndThreeTriesBlockFor5Minutes() {
        var history = new ReturnHistory();
        history.sent(alex, 0);
        // After a send at 0, a bounce holds through 14 999 and ends at exactly 15 000.
        assertTrue(history.bounced(alex, 14_999));
        assertFalse(history.bounced(alex, 15_000));
        history.tried(alex, 60_000);
        assertFalse(history.triedTooOften(alex, 60_000));
        history.tried(alex, 120_000);
        // After two recorded tries, the check is true at 300 000 and false one millisecond later,
        // so that edge is inclusive.
        assertTrue(history.triedTooOften(alex, 300_000));
        assertFalse(history.triedTooOften(alex, 300_001));
    }

    @Test
    void addressesTakeAPortOr25565() {
        // Spaces around the address are trimmed before parsing.
        assertEquals(InetSocketAddress.createUnresolved("main", 25566), StatusPing.parse(" main:25566 "));
        // A bare IPv6 literal takes no port from its colons and gets 25565. A port after an IPv6
        // host needs brackets, which are stripped from the host.
        assertEquals(InetSocketAddress.createUnresolved("::1", 25565), StatusPing.parse("::1"));
        assertEquals(InetSocketAddress.createUnresolved("::1", 25577), StatusPing.parse("[::1]:25577"));
        assertEquals("\"main:x\" has a port that isn't a number",
            assertThrows(IllegalArgumentException.class, () -> StatusPing.parse("main:x")).getMessage());
        // An unclosed bracket and a blank string both fail.
        assertThrows(IllegalArgumentException.class, () -> StatusPing.parse("[::1"));
        assertThrows(IllegalArgumentException.class, () -> StatusPing.parse(" "));
    }
}
