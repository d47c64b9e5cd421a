// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/** Something with a place in a world. It moves by its velocity each tick. */
public class Entity {

	private final EntityType type;
	private final UUID uuid;
	private Location location;
	private Vector velocity = new Vector(0, 0, 0);
	private String customName;
	private boolean dead;

	public Entity(Location location, EntityType type) {
		this(location, type, UUID.randomUUID());
	}

	protected Entity(Location location, EntityType type, UUID uuid) {
		this.location = location.clone();
		this.type = type;
		this.uuid = uuid;
	}

	public EntityType getType() {
		return type;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location to) {
		getWorld().removeEntity(this);
		location = to.clone();
		if (!dead) getWorld().addEntity(this);
		return true;
	}

	public Vector getVelocity() {
		return new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
	}

	public void setVelocity(Vector velocity) {
		this.velocity = new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
	}

	/** Moves by the velocity, which then wears off. */
	public void tick() {
		location.add(velocity.getX(), velocity.getY(), velocity.getZ());
		velocity = new Vector(0, 0, 0);
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String name) {
		this.customName = name;
	}

	/** Other entities in the world within the distances along each axis. */
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> near = new ArrayList<>();
		for (Entity e : getWorld().getEntities()) {
			if (e != this && Math.abs(e.location.getX() - location.getX()) <= x && Math.abs(e.location.getY() - location.getY()) <= y
					&& Math.abs(e.location.getZ() - location.getZ()) <= z) {
				near.add(e);
			}
		}
		return near;
	}

	public boolean isDead() {
		return dead;
	}

	public void remove() {
		dead = true;
		getWorld().removeEntity(this);
	}
}
