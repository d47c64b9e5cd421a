// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

/** A splash potion in flight, thrown by its shooter. */
public class ThrownPotion extends Entity {

	private final ItemStack item;
	private final ProjectileSource shooter;

	public ThrownPotion(Location location, ItemStack item, ProjectileSource shooter) {
		super(location, EntityType.SPLASH_POTION);
		this.item = item;
		this.shooter = shooter;
	}

	public ItemStack getItem() {
		return item;
	}

	public ProjectileSource getShooter() {
		return shooter;
	}
}
