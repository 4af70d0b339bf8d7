// Stand-in Paper server host, not the real server.
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Every scheduler: tick tasks (Bukkit, global region, region, entity) and async tasks on daemon threads. */
final class Tasks implements BukkitScheduler, GlobalRegionScheduler, RegionScheduler, AsyncScheduler {
    private final Logger log;
    private final List<Task> tasks = new ArrayList<>(); // async ones have a future
    private final ScheduledExecutorService threads = Executors.newScheduledThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "stand-in async");
        thread.setDaemon(true);
        return thread;
    });
    private long tick;

    Tasks(Logger log) { this.log = log; }

    final class Task implements BukkitTask, ScheduledTask {
        final Plugin plugin;
        final Entity entity;
        final Consumer<ScheduledTask> body;
        final Runnable retired;
        final long period;
        long due;
        volatile boolean cancelled;
        volatile Future<?> future;

        Task(Plugin plugin, Entity entity, Consumer<ScheduledTask> body, Runnable retired, long period) {
            this.plugin = plugin;
            this.entity = entity;
            this.body = body;
            this.retired = retired;
            this.period = period;
        }

        @Override public void cancel() {
            cancelled = true;
            Future<?> f = future;
            if (f != null) f.cancel(false);
        }

        @Override public boolean isCancelled() { return cancelled; }

        void run() {
            if (cancelled) return;
            try {
                body.accept(this);
            } catch (Throwable t) {
                (plugin == null ? log : plugin.getLogger()).log(Level.SEVERE, "A task" + (plugin == null ? "" : " of " + plugin.getName()) + " threw", t);
            }
        }
    }

    private static void enabled(Plugin plugin) {
        // A null plugin skips this check and can still schedule, and a disabled one gets
        // IllegalStateException here, whereas Bukkit's own scheduler rejects a null plugin with
        // IllegalArgumentException and a disabled one with IllegalPluginAccessException.
        if (plugin != null && !plugin.isEnabled()) throw new IllegalStateException(plugin.getName() + " tried to schedule a task while disabled");
    }

    private Task onTick(Plugin plugin, Entity entity, Consumer<ScheduledTask> body, Runnable retired, long delay, long period) {
        enabled(plugin);
        Task task = new Task(plugin, entity, body, retired, period);
        synchronized (this) {
            task.due = tick + delay;
            tasks.add(task);
        }
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return onTick(plugin, null, t -> task.run(), null, 1, 0); }

    @Override public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        if (initialDelayTicks < 1 || periodTicks < 1) throw new IllegalArgumentException("delay and period must be at least 1 tick");
        return onTick(plugin, null, task, null, initialDelayTicks, periodTicks);
    }

    @Override public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> body, long initialDelay, long period, TimeUnit unit) {
        if (initialDelay < 0 || period < 1) throw new IllegalArgumentException("delay must be at least 0 and period at least 1");
        enabled(plugin);
        Task task = new Task(plugin, null, body, null, period);
        synchronized (this) {
            tasks.add(task);
            task.future = threads.scheduleAtFixedRate(task::run, initialDelay, period, unit);
        }
        return task;
    }

    /** One tick thread owns every region here. */
    @Override public void execute(Plugin plugin, World world, int chunkX, int chunkZ, Runnable run) { onTick(plugin, null, t -> run.run(), null, 1, 0); }

    ScheduledTask runFor(Entity entity, Plugin plugin, Consumer<ScheduledTask> body, Runnable retired) {
        return entity.isValid() ? onTick(plugin, entity, body, retired, 1, 0) : null;
    }

    void nextTick(Runnable task) { onTick(null, null, t -> task.run(), null, 1, 0); }

    @Override public void cancelTasks(Plugin plugin) {
        List<Task> gone = new ArrayList<>();
        synchronized (this) {
            tasks.removeIf(t -> t.plugin == plugin && gone.add(t));
        }
        gone.forEach(Task::cancel);
    }

    /** The entity is gone: its tasks' retired callbacks run instead. */
    void retire(Entity entity) {
        List<Task> gone = new ArrayList<>();
        synchronized (this) {
            tasks.removeIf(t -> t.entity == entity && gone.add(t));
        }
        for (Task task : gone) {
            if (!task.cancelled && task.retired != null) task.retired.run();
            task.cancelled = true;
        }
    }

    void tick() {
        List<Task> due = new ArrayList<>();
        long now;
        synchronized (this) {
            now = ++tick;
            for (Task task : tasks) if (task.future == null && task.due <= now) due.add(task);
        }
        for (Task task : due) {
            if (task.entity != null && !task.entity.isValid()) {
                retire(task.entity);
                continue;
            }
            task.run();
            synchronized (this) {
                if (task.period > 0 && !task.cancelled) task.due = now + task.period;
                else tasks.remove(task);
            }
        }
        synchronized (this) {
            tasks.removeIf(Task::isCancelled);
        }
    }

    void shutdown() {
        synchronized (this) {
            tasks.forEach(Task::cancel);
            tasks.clear();
        }
        threads.shutdownNow();
    }
}
