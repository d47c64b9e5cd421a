// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package net.minecraft.server.v1_9_R1;

/** Chat text. Only here so that the plug-in's action bar for this game version compiles. */
public class IChatBaseComponent {

	public static class ChatSerializer {

		public static IChatBaseComponent a(String json) {
			return new IChatBaseComponent();
		}
	}
}
