// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.material.Cauldron;
import org.bukkit.material.MaterialData;

/** A copy of a block's type and data at one moment. */
public class BlockState {

	private final Material type;
	private final byte data;

	public BlockState(Material type, byte data) {
		this.type = type;
		this.data = data;
	}

	/** A cauldron's data is read as its water level. */
	public MaterialData getData() {
		return type == Material.CAULDRON ? new Cauldron(data) : new MaterialData(data);
	}
}
