// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Damage that another entity does. */
public class EntityDamageByEntityEvent extends EntityDamageEvent {

	public EntityDamageByEntityEvent(Entity entity, double damage) {
		super(entity, damage);
	}
}
