// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.material;

/** The data value of a block. */
public class MaterialData {

	private final byte data;

	public MaterialData(byte data) {
		this.data = data;
	}

	public byte getData() {
		return data;
	}
}
