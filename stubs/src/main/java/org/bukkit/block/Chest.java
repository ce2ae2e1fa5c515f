/* Stand-in for the Bukkit API (not the real Bukkit): only what ProtectBlock calls. */
package org.bukkit.block;

/**
 * Empty here; Bukkit's Chest also gives its inventory.
 */
public class Chest extends BlockState {
}
