// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.inventory.BrewerInventory;

public class BrewEvent extends Event {

	private final Block block;
	private final BrewerInventory contents;

	public BrewEvent(Block block, BrewerInventory contents) {
		this.block = block;
		this.contents = contents;
	}

	public Block getBlock() {
		return block;
	}

	public BrewerInventory getContents() {
		return contents;
	}
}
