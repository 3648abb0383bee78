// Stand-in server's scheduler (Paper's BukkitScheduler): main-thread tasks wait for their tick,
// which the server advances; asynchronous tasks run on a thread of their own, and each tick ends
// when those started so far have finished, so what they print keeps its order.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {

    private record Task(int id, long due, Runnable body) implements BukkitTask {
        @Override
        public int getTaskId() { return id; }
    }

    private final List<Task> pending = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Async Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int nextId = 1;

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1);
    }

    /** A delay under one tick still waits for the next one. */
    @Override
    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        Task scheduled = new Task(nextId++, currentTick + Math.max(1, delay), task);
        pending.add(scheduled);
        return scheduled;
    }

    @Override
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        running.add(async.submit(task));
        return new Task(nextId++, currentTick, task);
    }

    /** Runs the tasks that are due, in the order they were scheduled, then awaits the asynchronous ones. */
    public void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = pending.stream().filter(t -> t.due() <= currentTick).sorted(Comparator.comparingInt(Task::id)).toList();
            pending.removeAll(due);
        }
        for (Task task : due) {
            try {
                task.body().run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        awaitAsync();
    }

    /** Waits for the asynchronous tasks, those they start included. */
    public void awaitAsync() {
        while (true) {
            Future<?> next;
            synchronized (this) {
                if (running.isEmpty()) return;
                next = running.remove(0);
            }
            try {
                next.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Lets the asynchronous work finish; main-thread tasks still waiting are dropped, as at a real stop. */
    public void finish() {
        awaitAsync();
        async.shutdown();
        try {
            async.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
