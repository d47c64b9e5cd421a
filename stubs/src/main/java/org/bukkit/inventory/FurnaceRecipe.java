// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** Smelting one material into the result. */
public class FurnaceRecipe extends Recipe {

	private final ItemStack input;

	public FurnaceRecipe(ItemStack result, Material source) {
		super(result);
		this.input = new ItemStack(source, 1);
	}

	public ItemStack getInput() {
		return input.clone();
	}
}
