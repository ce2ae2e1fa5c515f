/* Stand-in for the Bukkit API (not the real Bukkit): only what ProtectBlock calls. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public interface Player extends Entity, CommandSender {
	ItemStack getItemInHand();
}
