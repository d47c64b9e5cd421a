// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;

/** A mob or player: health up to 20 and potion effects. At no health it is dead. */
public class LivingEntity extends Entity {

	private double health = 20;
	private final Collection<PotionEffect> effects = new ArrayList<>();

	public LivingEntity(Location location, EntityType type) {
		super(location, type);
	}

	protected LivingEntity(Location location, EntityType type, UUID uuid) {
		super(location, type, uuid);
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		if (health < 0 || health > 20) throw new IllegalArgumentException("Health must be between 0 and 20, was " + health);
		this.health = health;
		if (health == 0) die();
	}

	/** At death the plug-ins are told, then it leaves the world; a player stays. */
	protected void die() {
		Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this));
		remove();
	}

	public boolean addPotionEffect(PotionEffect effect) {
		effects.add(effect);
		return true;
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<>(effects);
	}

	public void playEffect(EntityEffect effect) {
	}
}
