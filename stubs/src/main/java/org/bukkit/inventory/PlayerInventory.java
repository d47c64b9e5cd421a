// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** A player's 36 slots; slots 0 to 8 are the hotbar, one of them held. */
public class PlayerInventory extends Inventory {

	private int heldSlot;

	public PlayerInventory() {
		super(36, "container.inventory");
	}

	/** The held stack; an air stack when the hand is empty. */
	public ItemStack getItemInMainHand() {
		ItemStack held = getItem(heldSlot);
		return held == null ? new ItemStack(Material.AIR, 0) : held;
	}

	public void setItemInMainHand(ItemStack item) {
		setItem(heldSlot, item);
	}

	public int getHeldItemSlot() {
		return heldSlot;
	}

	public void setHeldItemSlot(int slot) {
		this.heldSlot = slot;
	}
}
