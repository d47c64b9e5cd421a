// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.inventory;

public enum EquipmentSlot {
	HAND, OFF_HAND
}
