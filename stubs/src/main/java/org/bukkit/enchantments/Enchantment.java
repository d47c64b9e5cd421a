// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

/** An enchantment, known to the server by its id and name once registered. */
public abstract class Enchantment {

	private static final Map<Integer, Enchantment> byId = new HashMap<>();
	private static final Map<String, Enchantment> byName = new HashMap<>();

	public static final Enchantment DURABILITY = register(new Enchantment(34) {
		@Override
		public String getName() {
			return "DURABILITY";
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

	private static Enchantment register(Enchantment e) {
		registerEnchantment(e);
		return e;
	}

	/** Adds an enchantment; its id and name must both be free. */
	public static void registerEnchantment(Enchantment e) {
		if (byId.containsKey(e.id) || byName.containsKey(e.getName())) {
			throw new IllegalArgumentException("Cannot set already-set enchantment");
		}
		byId.put(e.id, e);
		byName.put(e.getName(), e);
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
