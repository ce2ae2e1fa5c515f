/* Stand-in for the Bukkit API (not the real Bukkit): only what ProtectBlock calls. */
package org.bukkit.command;

public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	/** @return the registered name, also when an alias was typed */
	public String getName() {
		return name;
	}
}
