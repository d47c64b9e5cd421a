// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.inventory;

public abstract class Recipe {

	private final ItemStack result;

	protected Recipe(ItemStack result) {
		this.result = result.clone();
	}

	public ItemStack getResult() {
		return result.clone();
	}
}
