/*
 * Looks up item values in a static ItemValues table, which setup must set before use, and builds a
 * gray "Value: N" lore line for display.
 */
package com.branovio.witcheryx.blocks.transfuser;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Values {

static ItemValues ItemValues;
	
	public static void setup(ItemValues iv) {
		ItemValues = iv;
	}
	
	/**
	 * Returns -1 for null or AIR, which updateBlock reads as no item.
	 */
	public static int getFromItemStack(ItemStack item) {
		if (item != null && item.getType() != Material.AIR) {
			return ItemValues.get(item.getType());
		} else {
			return -1;
		}
	}
	
	/**
	 * Returns the changed meta without applying it, so the caller must set it on the item; an
	 * identical line already in the lore is not added again.
	 */
	public static ItemMeta setValue(ItemStack item) {
		Material m = item.getType();
		int value = ItemValues.get(m);
		// An ink sack with durability 4 takes the LAPIS_ORE value instead of its own.
		if (m == Material.INK_SACK) {
			if (item.getDurability() == 4) {
				value = ItemValues.get(Material.LAPIS_ORE);
			}
		}
		ItemMeta im = item.getItemMeta();
		if (im.hasLore()) {
			if (!im.getLore().contains(ChatColor.GRAY + "Value: " + value)) {
				List<String> lore = im.getLore();
				lore.add(ChatColor.GRAY + "Value: " + value);
				im.setLore(lore);
			}
		} else {
			im.setLore(Arrays.asList(ChatColor.GRAY + "Value: " + value));
		}
		return im;
	}
	
}
