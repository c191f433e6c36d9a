// Stand-in for the server's scheduler (CraftBukkit's CraftScheduler): a tick counter the console advances; due
// tasks run on the console thread, the asynchronous ones too, so runs are deterministic.
package org.bukkit.craftbukkit.v1_17_R1;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private final Logger logger;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public CraftScheduler(Logger logger) {
        this.logger = logger;
    }

    public synchronized long getCurrentTick() {
        return currentTick;
    }

    // Runs every task already due, including ones those tasks schedule for now; time stands still.
    // (A chain of tasks that keeps scheduling itself for now is stopped after 10000 runs.)
    public void runPending() {
        for (int runs = 0; ; runs++) {
            if (runs == 10000) {
                logger.warning("Tasks keep scheduling tasks for the same tick; the rest waits for the next tick");
                return;
            }
            // Tasks scheduled for now by a running task run in this same pass, where CraftBukkit
            // leaves them for the next tick.
            Task task = takeDue();
            if (task == null) {
                return;
            }
            try {
                task.runnable.run();
            } catch (Throwable ex) {
                logger.log(Level.WARNING, "Task #" + task.id + " for " + task.plugin.getDescription().getFullName()
                        + " generated an exception", ex);
            }
        }
    }

    // Advances time tick by tick, running the tasks as they fall due.
    public void tick(long ticks) {
        runPending();
        for (long i = 0; i < ticks; i++) {
            synchronized (this) {
                currentTick++;
            }
            runPending();
        }
    }

    private synchronized Task takeDue() {
        tasks.removeIf(task -> task.cancelled);
        Task due = null;
        for (Task task : tasks) {
            if (task.next <= currentTick && (due == null || task.next < due.next)) {
                due = task;
            }
        }
        if (due != null) {
            if (due.period < 0) {
                tasks.remove(due);
            } else {
                due.next = currentTick + due.period;
            }
        }
        return due;
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here instead of IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        if (period == 0) {
            period = 1;
        } else if (period < -1) {
            period = -1;
        }
        Task task = new Task(nextId++, plugin, runnable, currentTick + Math.max(0, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        for (Task task : tasks) {
            if (task.id == taskId) {
                task.cancelled = true;
            }
        }
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (Task task : tasks) {
            if (task.plugin == plugin) {
                task.cancelled = true;
            }
        }
    }

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long next;
        private volatile boolean cancelled;

        private Task(int id, Plugin plugin, Runnable runnable, long next, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }
}
