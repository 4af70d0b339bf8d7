// Stand-in for Paper's API, not the real server.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
    boolean isCancelled();
}
