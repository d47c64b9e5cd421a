/*
 * Registers a shapeless recipe that turns an iron ingot, a stick and an emerald into shears
 * renamed Boline, then records that stack in Items.CustomItems and Items.BOLINE.
 */
package com.branovio.witcheryx.crafting;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class Boline {
	public void setupRecipe() {
		ItemStack boline = new ItemStack(Material.SHEARS);
		ItemMeta im = boline.getItemMeta();
		im.setDisplayName(ChatColor.WHITE + "Boline");
		boline.setItemMeta(im);
		ShapelessRecipe kit = new ShapelessRecipe(boline);
		kit.addIngredient(Material.IRON_INGOT);
		kit.addIngredient(Material.STICK);
		kit.addIngredient(Material.EMERALD);
		Bukkit.addRecipe(kit);
		Items.CustomItems.add(boline);
		Items.BOLINE = boline;
	}
}
