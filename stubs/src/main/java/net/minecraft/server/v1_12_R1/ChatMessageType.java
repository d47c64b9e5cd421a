// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package net.minecraft.server.v1_12_R1;

/** Where a chat packet shows: the chat, or the action bar (GAME_INFO). */
public enum ChatMessageType {
	CHAT, GAME_INFO
}
