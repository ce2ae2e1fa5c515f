/* Stand-in for the Bukkit API (not the real Bukkit): only what ProtectBlock calls. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class ExplosionPrimeEvent extends Event {
	private final Entity entity;
	/**
	 * Fixed here; Bukkit's event has setRadius and setFire.
	 */
	private final float radius;

	public ExplosionPrimeEvent(Entity entity, float radius) {
		this.entity = entity;
		this.radius = radius;
	}

	public Entity getEntity() {
		return entity;
	}

	public float getRadius() {
		return radius;
	}
}
