// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

/** A place in a world; its type and data live in the world. */
public class Block {

	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Material getType() {
		return world.getType(x, y, z);
	}

	/** A new type starts with data 0. */
	public void setType(Material type) {
		world.setType(x, y, z, type, (byte) 0);
	}

	public byte getData() {
		return world.getData(x, y, z);
	}

	public void setData(byte data) {
		world.setType(x, y, z, getType(), data);
	}

	public BlockState getState() {
		return new BlockState(getType(), getData());
	}

	/** What breaking the block gives: one item of its own type and data, nothing for air. */
	public Collection<ItemStack> getDrops() {
		Collection<ItemStack> drops = new ArrayList<>();
		if (getType() != Material.AIR) drops.add(new ItemStack(getType(), 1, getData()));
		return drops;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Block)) return false;
		Block b = (Block) o;
		return b.world == world && b.x == x && b.y == y && b.z == z;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(world, x, y, z);
	}
}
