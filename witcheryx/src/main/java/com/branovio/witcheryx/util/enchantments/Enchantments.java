package com.branovio.witcheryx.util.enchantments;

import java.lang.reflect.Field;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentTarget;
import org.bukkit.inventory.ItemStack;

import com.branovio.witcheryx.util.dump.ReportError;

/**
 * The plugin's own enchantments. GLOW does nothing but make an item glow.
 */
public class Enchantments {

	public static final Enchantment GLOW = new Enchantment(120) {
		@Override
		public String getName() {
			return "WitcheryX Glow";
		}

		@Override
		public int getMaxLevel() {
			return 1;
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
			return false;
		}
	};

	/**
	 * Runs on every enable, reload included, so an enchantment the server already knows is not
	 * registered again. The server stops taking new enchantments before plugins are enabled, so it
	 * is opened for this one registration and closed again.
	 */
	public static void registerEnchantments() {
		if (Enchantment.getByName(GLOW.getName()) == null) {
			try {
				Field acceptingNew = Enchantment.class.getDeclaredField("acceptingNew");
				acceptingNew.setAccessible(true);
				acceptingNew.set(null, true);
				Enchantment.registerEnchantment(GLOW);
			} catch (Exception ex) {
				new ReportError(ex);
			} finally {
				Enchantment.stopAcceptingRegistrations();
			}
		}
	}
}
