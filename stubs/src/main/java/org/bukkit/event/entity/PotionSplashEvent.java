// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Event;

public class PotionSplashEvent extends Event {

	private final ThrownPotion potion;

	public PotionSplashEvent(ThrownPotion potion) {
		this.potion = potion;
	}

	public ThrownPotion getPotion() {
		return potion;
	}
}
