// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.craftbukkit.v1_10_R1.entity;

import net.minecraft.server.v1_10_R1.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/** The server's own player. Only here so that the plug-in's action bar for this game version compiles. */
public class CraftPlayer extends Player {

	private final EntityPlayer handle = new EntityPlayer();

	public CraftPlayer(String name, Location location) {
		super(name, location);
	}

	public EntityPlayer getHandle() {
		return handle;
	}
}
