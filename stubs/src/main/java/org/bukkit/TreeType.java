// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit;

public enum TreeType {
	ACACIA, BIG_TREE, BIRCH, DARK_OAK, JUNGLE, TALL_BIRCH, TALL_REDWOOD, TREE
}
