package com.branovio.witcheryx.util;

import org.bukkit.entity.Player;

/**
 * Console output with the plugin's tag, and the check for the players the plugin treats as its
 * developers.
 */
public class Dev {

	private static final String TAG = "[WitcheryX] ";

	public static void consoleMessage(String message) {
		System.out.println(TAG + message);
	}

	public static void consoleWarn(String message) {
		System.out.println(TAG + "[WARNING] " + message);
	}

	public static void consoleBlank() {
		System.out.println(TAG);
	}

	public static void consoleSeperator() {
		System.out.println(TAG + "----------------------------------------");
	}

	public static boolean isDev(Player p) {
		return p.getName().equals("DevPlayerA") || p.getName().equals("DevPlayerB");
	}
}
