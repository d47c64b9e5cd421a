/*
 * Registers a shapeless recipe that turns an arrow and a ghast tear into a ghast tear renamed Icy
 * Needle, and stores that stack in Items.CustomItems and Items.ICY_NEEDLE.
 */
package com.branovio.witcheryx.crafting;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class IcyNeedle {
	public void setupRecipe() {
		ItemStack icyneedle = new ItemStack(Material.GHAST_TEAR);
		ItemMeta im = icyneedle.getItemMeta();
		im.setDisplayName(ChatColor.WHITE + "Icy Needle");
		icyneedle.setItemMeta(im);
		ShapelessRecipe kit = new ShapelessRecipe(icyneedle);
		kit.addIngredient(Material.ARROW);
		// The output's material is also one of the ingredients, so only the display name tells the
		// result apart.
		kit.addIngredient(Material.GHAST_TEAR);
		Bukkit.addRecipe(kit);
		Items.CustomItems.add(icyneedle);
		Items.ICY_NEEDLE = icyneedle;
	}
}
