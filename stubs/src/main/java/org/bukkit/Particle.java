// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit;

public enum Particle {
	BLOCK_DUST, ENCHANTMENT_TABLE, PORTAL, REDSTONE, SMOKE_NORMAL, SPELL_WITCH, VILLAGER_HAPPY
}
