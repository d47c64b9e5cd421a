// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** An item stack lying in the world. */
public class Item extends Entity {

	private final ItemStack item;

	public Item(Location location, ItemStack item) {
		super(location, EntityType.DROPPED_ITEM);
		this.item = item;
	}

	public ItemStack getItemStack() {
		return item;
	}
}
