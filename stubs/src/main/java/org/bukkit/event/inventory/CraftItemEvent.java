// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;

/** A player takes the result out of a crafting grid. */
public class CraftItemEvent extends InventoryClickEvent {

	public CraftItemEvent(Player whoClicked, CraftingInventory inventory) {
		super(whoClicked, inventory, inventory, inventory.getItem(0));
	}

	@Override
	public CraftingInventory getInventory() {
		return (CraftingInventory) super.getInventory();
	}
}
