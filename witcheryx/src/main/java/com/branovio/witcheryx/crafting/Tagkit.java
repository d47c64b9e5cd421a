/*
 * Builds the empty tagkit, an arrow with the white display name "Tagkit - Empty", and registers a
 * shapeless recipe that crafts it from one arrow and one bone. The stack is stored in Items.TAGKIT
 * and added to Items.CustomItems.
 */
package com.branovio.witcheryx.crafting;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class Tagkit {
	public void setupRecipe() {
		ItemStack tagkit = new ItemStack(Material.ARROW);
		ItemMeta im = tagkit.getItemMeta();
		im.setDisplayName(ChatColor.WHITE + "Tagkit - Empty");
		tagkit.setItemMeta(im);
		Items.TAGKIT = tagkit;
		
		ShapelessRecipe kit = new ShapelessRecipe(tagkit);
		kit.addIngredient(Material.ARROW);
		kit.addIngredient(Material.BONE);
		
		Bukkit.addRecipe(kit);
		
		Items.CustomItems.add(tagkit);
	}
}
