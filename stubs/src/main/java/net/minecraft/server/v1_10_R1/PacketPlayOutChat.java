// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package net.minecraft.server.v1_10_R1;

/** A chat packet. Only here so that the plug-in's action bar for this game version compiles. */
public class PacketPlayOutChat {

	public PacketPlayOutChat(IChatBaseComponent text, byte type) {
	}
}
