// Stand-in server for trying CoinFlips (not the real Paper): the scheduler. Sync tasks run only when
// the server is ticked; async tasks run on background threads, a tick being 50 ms there.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Every task sits in one list guarded by the scheduler's lock. Sync tasks run on the calling
 * thread only when tick is called. Async tasks go straight to a pool of two daemon threads, and
 * their futures take the place of tick timing.
 */
final class StandinScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "standin-async");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;

    private static final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable run;
        final long period;
        long next;
        Future<?> future;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable run, long next, long period) {
            this.plugin = plugin;
            this.run = run;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
            if (future != null) future.cancel(false);
        }
    }

    private synchronized Task add(Plugin plugin, Runnable run, long delay, long period) {
        Task task = new Task(plugin, run, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, delay, Math.max(1, period)); }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task t = add(plugin, task, 0, 0);
        t.future = async.submit(task);
        return t;
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        Task t = add(plugin, task, 0, 0);
        t.future = async.scheduleAtFixedRate(task, delay * 50, Math.max(1, period) * 50, TimeUnit.MILLISECONDS);
        return t;
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.plugin == plugin).forEach(Task::cancel);
    }

    /** One server tick: every sync task that is due runs once, in the order it was scheduled. */
    void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            // Async entries stay in the list until a tick finds them done, so cancelTasks can
            // still reach an async timer that is running.
            tasks.removeIf(t -> t.cancelled || (t.future != null && t.future.isDone()));
            due = tasks.stream().filter(t -> t.future == null && t.next <= currentTick).toList();
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            try {
                t.run.run();
            } catch (RuntimeException e) {
                System.err.println("Task for " + t.plugin.getName() + " generated an exception");
                e.printStackTrace();
            }
            if (t.period > 0) t.next = currentTick + t.period; else t.cancelled = true;
        }
    }

    void shutdown() { async.shutdownNow(); }
}
