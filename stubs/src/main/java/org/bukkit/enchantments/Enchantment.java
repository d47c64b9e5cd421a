// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * An enchantment, known to the server by its id and name once registered. New ones are taken until
 * the server has started.
 */
public abstract class Enchantment {

	private static final Map<Integer, Enchantment> byId = new HashMap<>();
	private static final Map<String, Enchantment> byName = new HashMap<>();
	private static boolean acceptingNew = true;

	public static final Enchantment DURABILITY = register(new Enchantment(34) {
		@Override
		public String getName() {
			return "DURABILITY";
		}

		@Override
		public int getMaxLevel() {
			return 3;
		}

		@Override
		public int getStartLevel() {
			return 1;
		}

		@Override
		public EnchantmentTarget getItemTarget() {
			return EnchantmentTarget.ALL;
		}

		@Override
		public boolean isTreasure() {
			return false;
		}

		@Override
		public boolean isCursed() {
			return false;
		}

		@Override
		public boolean conflictsWith(Enchantment other) {
			return false;
		}

		@Override
		public boolean canEnchantItem(ItemStack item) {
			return true;
		}
	});

	private final int id;

	public Enchantment(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public abstract String getName();

	public abstract int getMaxLevel();

	public abstract int getStartLevel();

	public abstract EnchantmentTarget getItemTarget();

	public abstract boolean isTreasure();

	public abstract boolean isCursed();

	public abstract boolean conflictsWith(Enchantment other);

	public abstract boolean canEnchantItem(ItemStack item);

	private static Enchantment register(Enchantment e) {
		registerEnchantment(e);
		return e;
	}

	/** Adds an enchantment while new ones are taken; its id and name must both be free. */
	public static void registerEnchantment(Enchantment e) {
		if (!acceptingNew) {
			throw new IllegalStateException("The server takes no new enchantments once it has started");
		}
		if (byId.containsKey(e.id) || byName.containsKey(e.getName())) {
			throw new IllegalArgumentException("Cannot set already-set enchantment");
		}
		byId.put(e.id, e);
		byName.put(e.getName(), e);
	}

	public static void stopAcceptingRegistrations() {
		acceptingNew = false;
	}

	public static Enchantment getByName(String name) {
		return byName.get(name);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Enchantment && ((Enchantment) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return getName();
	}
}
