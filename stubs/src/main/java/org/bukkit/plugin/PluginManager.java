/* Stand-in for the Bukkit API (not the real Bukkit): only what ProtectBlock calls. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {
	/**
	 * Bukkit's takes any Plugin here, not only a JavaPlugin.
	 */
	void registerEvents(Listener listener, JavaPlugin plugin);
}
