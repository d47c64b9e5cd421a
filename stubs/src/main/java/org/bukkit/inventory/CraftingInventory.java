// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.inventory;

/** A crafting table: slot 0 is the result, slots 1 to 9 the grid. */
public class CraftingInventory extends Inventory {

	public CraftingInventory() {
		super(10, "Crafting");
	}
}
