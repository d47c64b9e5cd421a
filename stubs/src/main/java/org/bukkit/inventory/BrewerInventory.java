// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.inventory;

/** A brewing stand: three bottle slots, the ingredient, then the fuel. */
public class BrewerInventory extends Inventory {

	public BrewerInventory() {
		super(5, "Brewing Stand");
	}
}
