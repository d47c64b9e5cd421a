/*
 * Sends an action-bar message to one player on this server version. The text is wrapped as a JSON
 * chat component, placed in a game-info chat packet and written straight to the player's
 * connection.
 */
package com.branovio.witcheryx.util.actionbar;

import net.minecraft.server.v1_13_R1.ChatMessageType;
import net.minecraft.server.v1_13_R1.IChatBaseComponent;
import net.minecraft.server.v1_13_R1.PacketPlayOutChat;

import org.bukkit.craftbukkit.v1_13_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class ActionBar_v1_13_R1 implements ActionBar {
	
	@Override
	public void sendActionBar(Player p, String message) {
		// The cast needs the Player to be the CraftBukkit implementation, because the raw
		// connection is only reachable through its handle.
		CraftPlayer cp = (CraftPlayer) p;
		
		// Escape backslashes and quotes so the message stays a single JSON string value
		String escaped = String.valueOf(message).replace("\\", "\\\\").replace("\"", "\\\"");
		
		IChatBaseComponent cbc = IChatBaseComponent.ChatSerializer.a("{\"text\": \"" + escaped + "\"}");

		// GAME_INFO is the chat position shown above the hotbar rather than in the chat log.
		PacketPlayOutChat ppoc = new PacketPlayOutChat(cbc, ChatMessageType.GAME_INFO);
		
		cp.getHandle().playerConnection.sendPacket(ppoc);
	}

}
