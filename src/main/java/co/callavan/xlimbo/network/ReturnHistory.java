package co.callavan.xlimbo.network;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * When everyone arrived here, and when each player was recently sent away.
 */
public final class ReturnHistory {

    /**
     * How many tries within the window stop a player from being sent back again, so a
     * player bounced between two servers is not sent round in a loop.
     */
    static final int MAX_TRIES = 3;

    /**
     * Five minutes, 300000 ms.
     */
    static final long TRIES_WINDOW_MILLIS = 5 * 60_000L;

    /**
     * How long after a send a player who is here again counts as bounced.
     */
    static final long BOUNCE_MILLIS = 15_000L;

    private final Map<UUID, Long> arrived = new HashMap<>();
    private final Map<UUID, Deque<Long>> tries = new HashMap<>();

    public void arrived(final UUID player, final long now) {
        this.arrived.put(player, now);
    }

    /**
     * For players who were already here when we were loaded: they count as arriving now.
     */
    void arrivedIfUnknown(final UUID player, final long now) {
        this.arrived.putIfAbsent(player, now);
    }

    long here(final UUID player, final long now) {
        // A player with no arrival record counts as having just arrived, so the result is 0.
        return now - this.arrived.getOrDefault(player, now);
    }

    public void left(final UUID player) {
        this.arrived.remove(player);
    }

    public void sent(final UUID player, final long now) {
        // Pruning first keeps each deque to tries inside the window plus this one.
        this.prune(now);
        this.tried(player, now);
    }

    void tried(final UUID player, final long now) {
        // Times are appended in order, so the newest is last and prune drops the oldest from the
        // front.
        this.tries.computeIfAbsent(player, key -> new ArrayDeque<>()).addLast(now);
    }

    /**
     * Whether this player was sent away within {@link #BOUNCE_MILLIS}.
     */
    public boolean bounced(final UUID player, final long now) {
        return this.recentlySent(player, now);
    }

    boolean recentlySent(final UUID player, final long now) {
        final Deque<Long> tries = this.tries.get(player);
        // Strict: a send exactly 15000 ms ago no longer counts as recent.
        return tries != null && !tries.isEmpty() && now - tries.peekLast() < BOUNCE_MILLIS;
    }

    boolean triedTooOften(final UUID player, final long now) {
        final Deque<Long> tries = this.tries.get(player);
        if (tries == null) {
            return false;
        }
        int recent = 0;
        for (final long attempt : tries) {
            // Inclusive, matching prune, which drops only tries older than the window.
            if (now - attempt <= TRIES_WINDOW_MILLIS) {
                recent++;
            }
        }
        // Example: tries at 0 s, 60 s and 120 s block the player at 200 s. At 300.001 s the first
        // try is out of the window, only two remain, and the block lifts.
        return recent >= MAX_TRIES;
    }

    void prune(final long now) {
        // Players with no tries left are removed, so the map holds only recent senders.
        this.tries.values().removeIf(attempts -> {
            while (!attempts.isEmpty() && now - attempts.peekFirst() > TRIES_WINDOW_MILLIS) {
                attempts.pollFirst();
            }
            return attempts.isEmpty();
        });
    }
}
