// Stand-in for the game server, not the real one: a plain host that lets the plug-in run.
package org.bukkit.craftbukkit.v1_12_R1;

import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

/** The server of game version 1.12, which plug-ins read from this class's package. */
public class CraftServer extends Server {

	@Override
	protected Player createPlayer(String name) {
		return new CraftPlayer(name, getWorld().getSpawnLocation());
	}
}
