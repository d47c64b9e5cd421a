// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.enchantments;

/** The kind of item an enchantment is meant for. */
public enum EnchantmentTarget {
	ALL
}
