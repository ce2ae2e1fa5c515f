/* Stand-in for the Bukkit API (not the real Bukkit): only what ProtectBlock calls. */
package org.bukkit;

/** Minecraft's block and item ids. */
public enum Material {
	AIR(0), STONE(1), DIRT(3), SAND(12), GRAVEL(13), TNT(46), TORCH(50), FIRE(51), CHEST(54), FURNACE(61), WOODEN_DOOR(64),
	IRON_DOOR_BLOCK(71), REDSTONE_TORCH_OFF(75), REDSTONE_TORCH_ON(76), TRAP_DOOR(96), ANVIL(145), WOOD_PICKAXE(270), REDSTONE(331);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values())
			if (material.id == id)
				return material;
		return null;
	}
}
