// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;

/** A stand that can be small, invisible and show its name. */
public class ArmorStand extends LivingEntity {

	private boolean small, visible = true, gravity = true, collidable = true, invulnerable, customNameVisible;

	public ArmorStand(Location location) {
		super(location, EntityType.ARMOR_STAND);
	}

	public boolean isSmall() {
		return small;
	}

	public void setSmall(boolean small) {
		this.small = small;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setGravity(boolean gravity) {
		this.gravity = gravity;
	}

	public void setCollidable(boolean collidable) {
		this.collidable = collidable;
	}

	public void setInvulnerable(boolean invulnerable) {
		this.invulnerable = invulnerable;
	}

	public void setCustomNameVisible(boolean visible) {
		this.customNameVisible = visible;
	}
}
