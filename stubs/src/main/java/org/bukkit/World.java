/* Stand-in for the Bukkit API (not the real Bukkit): only what ProtectBlock calls. */
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;

/** A world holds the type and data of each position; AIR where nothing was set. */
public class World {
	private final String name;
	private final Map<String, Material> types = new ConcurrentHashMap<String, Material>();
	private final Map<String, Byte> data = new ConcurrentHashMap<String, Byte>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Material getType(int x, int y, int z) {
		return types.getOrDefault(x + "," + y + "," + z, Material.AIR);
	}

	public void setType(int x, int y, int z, Material type) {
		types.put(x + "," + y + "," + z, type);
	}

	public byte getData(int x, int y, int z) {
		return data.getOrDefault(x + "," + y + "," + z, (byte) 0);
	}

	public void setData(int x, int y, int z, byte value) {
		data.put(x + "," + y + "," + z, value);
	}
}
