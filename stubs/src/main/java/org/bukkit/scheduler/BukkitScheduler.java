// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks a number of ticks later on the server's own thread. */
public class BukkitScheduler {

	private static class Task {
		final int id;
		final JavaPlugin plugin;
		final Runnable runnable;
		final long due;

		Task(int id, JavaPlugin plugin, Runnable runnable, long due) {
			this.id = id;
			this.plugin = plugin;
			this.runnable = runnable;
			this.due = due;
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;
	private int nextId = 1;

	/** Runs the task after the delay, at the earliest on the next tick; returns its id. */
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		Task t = new Task(nextId++, plugin, task, currentTick + Math.max(1, delay));
		tasks.add(t);
		return t.id;
	}

	public int runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
		return scheduleSyncDelayedTask(plugin, task, delay);
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(t -> t.plugin == plugin);
	}

	/** Advances one tick and runs the tasks due, in the order they were scheduled. */
	public void tick() {
		currentTick++;
		List<Task> due = new ArrayList<>();
		for (Task t : tasks) {
			if (t.due <= currentTick) due.add(t);
		}
		tasks.removeAll(due);
		for (Task t : due) {
			try {
				t.runnable.run();
			} catch (RuntimeException e) {
				System.out.println("Task #" + t.id + " for " + t.plugin.getDescription().getName() + " generated an exception");
				e.printStackTrace(System.out);
			}
		}
	}
}
