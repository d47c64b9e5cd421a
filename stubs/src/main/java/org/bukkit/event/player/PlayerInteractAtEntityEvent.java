// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

/** A right-click on a point of an entity. */
public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {

	public PlayerInteractAtEntityEvent(Player player, Entity rightClicked, EquipmentSlot hand) {
		super(player, rightClicked, hand);
	}
}
