// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package net.minecraft.server.v1_12_R1;

/** A player's connection; it keeps the last text sent to the action bar. */
public class PlayerConnection {

	private String actionBar;

	public void sendPacket(PacketPlayOutChat packet) {
		if (packet.type == ChatMessageType.GAME_INFO) actionBar = packet.text.getText();
	}

	public String getActionBar() {
		return actionBar;
	}
}
