package com.branovio.witcheryx.util.enchantments;

import org.bukkit.enchantments.Enchantment;

/**
 * The plugin's own enchantments. GLOW does nothing but make an item glow.
 */
public class Enchantments {

	public static final Enchantment GLOW = new Enchantment(120) {
		@Override
		public String getName() {
			return "WitcheryX Glow";
		}
	};

	/**
	 * Runs on every enable, reload included, so an enchantment the server already knows is not
	 * registered again.
	 */
	public static void registerEnchantments() {
		if (Enchantment.getByName(GLOW.getName()) == null) {
			Enchantment.registerEnchantment(GLOW);
		}
	}
}
