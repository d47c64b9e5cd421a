/*
 * Registers a shapeless recipe that combines redstone, a stick and glowstone dust into a stick
 * renamed Divining Rod, then stores that stack in Items.CustomItems and Items.DIVINING_ROD.
 */
package com.branovio.witcheryx.crafting;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class DiviningRod {
	public void setupRecipe() {
		// The result is an ordinary stick marked only by its display name, with no enchantment
		// added.
		ItemStack diviningrod = new ItemStack(Material.STICK);
		ItemMeta im = diviningrod.getItemMeta();
		im.setDisplayName(ChatColor.WHITE + "Divining Rod");
		diviningrod.setItemMeta(im);
		ShapelessRecipe rod = new ShapelessRecipe(diviningrod);
		rod.addIngredient(Material.REDSTONE);
		rod.addIngredient(Material.STICK);
		rod.addIngredient(Material.GLOWSTONE_DUST);
		Bukkit.addRecipe(rod);
		Items.CustomItems.add(diviningrod);
		Items.DIVINING_ROD = diviningrod;
	}
}
