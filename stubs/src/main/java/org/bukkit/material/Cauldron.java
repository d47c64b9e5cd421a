// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.material;

/** A cauldron; its data, 0 to 3, is its water level. */
public class Cauldron extends MaterialData {

	public Cauldron(byte data) {
		super(data);
	}
}
