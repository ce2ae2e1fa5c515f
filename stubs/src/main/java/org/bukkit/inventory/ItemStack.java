/* Stand-in for the Bukkit API (not the real Bukkit): only what ProtectBlock calls. */
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Keeps no amount, unlike Bukkit's ItemStack.
 */
public class ItemStack {
	private final Material type;

	public ItemStack(Material type) {
		this.type = type;
	}

	public Material getType() {
		return type;
	}
}
