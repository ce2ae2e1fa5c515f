/* Stand-in for the Bukkit API (not the real Bukkit): only what ProtectBlock calls. */
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks later, async ones off the main thread and sync ones on it; delays and periods are in ticks of 50 ms. */
public interface BukkitScheduler {
	/**
	 * Bukkit's methods take any Plugin, not only a JavaPlugin.
	 */
	int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay);

	int scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task, long delay);

	int scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period);
}
