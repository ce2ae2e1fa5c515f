/* Stand-in for the Bukkit API (not the real Bukkit): only what ProtectBlock calls. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** A live view of one position of a world. */
public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Material getType() {
		return world.getType(x, y, z);
	}

	public int getTypeId() {
		return getType().getId();
	}

	public void setType(Material type) {
		world.setType(x, y, z, type);
	}

	public byte getData() {
		return world.getData(x, y, z);
	}

	public void setData(byte data) {
		world.setData(x, y, z, data);
	}

	/**
	 * Gives a new state holding no position or contents, unlike Bukkit, whose state is a snapshot
	 * of the block.
	 */
	public BlockState getState() {
		Material type = getType();
		return type == Material.CHEST ? new Chest() : type == Material.FURNACE ? new Furnace() : new BlockState();
	}

	@Override
	public String toString() {
		return getType() + " at " + x + " " + y + " " + z + " in " + world.getName();
	}
}
