/* Stand-in for the Bukkit API (not the real Bukkit): only what ProtectBlock calls. */
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	void broadcastMessage(String message);

	Player[] getOnlinePlayers();

	/** @return the online player of that name, or null */
	Player getPlayer(String name);

	World getWorld(String name);

	List<World> getWorlds();

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	/** Disables the plug-in, then loads and enables it afresh. */
	void reload();
}
