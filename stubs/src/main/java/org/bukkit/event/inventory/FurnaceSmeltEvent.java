// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class FurnaceSmeltEvent extends Event {

	private final Block block;
	private final ItemStack source;
	private final ItemStack result;

	public FurnaceSmeltEvent(Block block, ItemStack source, ItemStack result) {
		this.block = block;
		this.source = source;
		this.result = result;
	}

	public Block getBlock() {
		return block;
	}

	public ItemStack getSource() {
		return source;
	}

	public ItemStack getResult() {
		return result;
	}
}
