/* Stand-in for the Bukkit API (not the real Bukkit): only what ProtectBlock calls. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Unlike Bukkit's, this implements no Plugin interface and has no getConfig.
 */
public abstract class JavaPlugin {
	private Server server;
	private File dataFolder;
	private Logger logger;
	private URLClassLoader loader;

	/** Called by the server that loads the plug-in, before onEnable. */
	public final void init(Server server, File dataFolder, Logger logger, URLClassLoader loader) {
		this.server = server;
		this.dataFolder = dataFolder;
		this.logger = logger;
		this.loader = loader;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Logger getLogger() {
		return logger;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return server;
	}

	/** @return the named file of the plug-in's own jar, or null */
	public InputStream getResource(String name) {
		try {
			URL url = loader.findResource(name);
			return url == null ? null : url.openStream();
		} catch (IOException e) {
			return null;
		}
	}
}
