// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * A world: the blocks that are not air, with their data, and the entities in it. Sounds, particles
 * and effects are accepted and leave nothing behind.
 */
public class World {

	private final String name;
	private final Map<String, Material> types = new HashMap<>();
	private final Map<String, Byte> data = new HashMap<>();
	private final List<Entity> entities = new ArrayList<>();
	private long time;
	private boolean storm;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Location getSpawnLocation() {
		return new Location(this, 0.5, 64, 0.5);
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Block getBlockAt(Location location) {
		return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	private static String key(int x, int y, int z) {
		return x + "," + y + "," + z;
	}

	/** The type of the block at a place; air where nothing was set. */
	public Material getType(int x, int y, int z) {
		Material m = types.get(key(x, y, z));
		return m == null ? Material.AIR : m;
	}

	public byte getData(int x, int y, int z) {
		Byte b = data.get(key(x, y, z));
		return b == null ? 0 : b;
	}

	/** Sets a block's type and data; air removes it. */
	public void setType(int x, int y, int z, Material type, byte value) {
		String k = key(x, y, z);
		if (type == Material.AIR) {
			types.remove(k);
			data.remove(k);
		} else {
			types.put(k, type);
			data.put(k, value);
		}
	}

	public List<Entity> getEntities() {
		return new ArrayList<>(entities);
	}

	public void addEntity(Entity e) {
		entities.add(e);
	}

	public void removeEntity(Entity e) {
		entities.remove(e);
	}

	/** Drops an item entity at the place. */
	public Item dropItemNaturally(Location location, ItemStack item) {
		Item drop = new Item(location, item.clone());
		addEntity(drop);
		return drop;
	}

	/** Spawns an entity of a class made at a place, such as an armor stand. */
	public <T extends Entity> T spawn(Location location, Class<T> type) {
		try {
			T e = type.getConstructor(Location.class).newInstance(location);
			addEntity(e);
			return e;
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), ex);
		}
	}

	/** Grows a plain tree: a trunk of logs with leaves on top. */
	public boolean generateTree(Location location, TreeType type) {
		int x = location.getBlockX(), y = location.getBlockY(), z = location.getBlockZ();
		for (int i = 0; i < 4; i++) setType(x, y + i, z, Material.LOG, (byte) 0);
		setType(x, y + 4, z, Material.LEAVES, (byte) 0);
		return true;
	}

	/** Lightning strikes the place and sets it on fire where there is air. */
	public void strikeLightning(Location location) {
		Block b = getBlockAt(location);
		if (b.getType() == Material.AIR) b.setType(Material.FIRE);
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time % 24000;
	}

	public void setStorm(boolean storm) {
		this.storm = storm;
	}

	public boolean hasStorm() {
		return storm;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
	}

	public <T> void playEffect(Location location, Effect effect, T data) {
	}

	public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
	}

	public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
	}

	public void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra) {
	}
}
