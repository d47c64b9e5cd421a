// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package net.minecraft.server.v1_13_R1;

/** A chat packet: its text and where it shows. */
public class PacketPlayOutChat {

	final IChatBaseComponent text;
	final ChatMessageType type;

	public PacketPlayOutChat(IChatBaseComponent text, ChatMessageType type) {
		this.text = text;
		this.type = type;
	}
}
