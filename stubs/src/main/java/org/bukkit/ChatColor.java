// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit;

/** Prints the same section-sign codes as the chat library's colours. */
public enum ChatColor {
	AQUA('b'), BOLD('l'), GOLD('6'), GRAY('7'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
