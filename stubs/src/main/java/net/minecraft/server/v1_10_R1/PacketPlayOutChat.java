// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package net.minecraft.server.v1_10_R1;

/** A chat packet: its text and where it shows. */
public class PacketPlayOutChat {

	final IChatBaseComponent text;
	final byte type;

	public PacketPlayOutChat(IChatBaseComponent text, byte type) {
		this.text = text;
		this.type = type;
	}
}
