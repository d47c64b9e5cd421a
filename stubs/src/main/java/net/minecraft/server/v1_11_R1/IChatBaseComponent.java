// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package net.minecraft.server.v1_11_R1;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

/** Chat text, read from its JSON form by the chat library. */
public class IChatBaseComponent {

	private final String text;

	private IChatBaseComponent(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public static class ChatSerializer {

		public static IChatBaseComponent a(String json) {
			return new IChatBaseComponent(BaseComponent.toPlainText(ComponentSerializer.parse(json)));
		}
	}
}
