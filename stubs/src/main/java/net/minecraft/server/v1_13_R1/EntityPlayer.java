// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package net.minecraft.server.v1_13_R1;

/** The game's side of a player: its network connection. */
public class EntityPlayer {

	public final PlayerConnection playerConnection = new PlayerConnection();
}
