/*
 * Creates the six shard items, each a named and enchanted stack, and registers a shaped recipe for
 * each: eight of a base material around one glowstone dust in the centre. setupRecipes calls the
 * six builders in turn, and each builder stores its result in Items.CustomItems and in its own
 * Items field. Four shards are ink sacks told apart by data value, and each recipe's ingredient
 * uses the same data value. The soul shard is a plain ink sack and the dark shard uses flint.
 */
package com.branovio.witcheryx.crafting;

import com.branovio.witcheryx.util.enchantments.Enchantments;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class Shards {
	public void setupRecipes() {
		setupSoul();
		setupEarth();
		setupWater();
		setupFire();
		setupLight();
		setupDark();
	}
	
	public void setupSoul() {
		ItemStack ss = new ItemStack(Material.INK_SACK);
		ItemMeta ssm = ss.getItemMeta();
		ssm.setDisplayName("Soul Shard");
		// Passing true lets the enchantment level ignore its normal limits. The meta is set before
		// the recipe is built, so the crafted result carries both the name and the enchantment.
		ssm.addEnchant(Enchantments.GLOW, 1, true);
		ss.setItemMeta(ssm);
		
		ShapedRecipe sss = new ShapedRecipe(ss);
		sss.shape(new String[] {"III", "IGI", "III"});
		sss.setIngredient('I', Material.INK_SACK);
		sss.setIngredient('G', Material.GLOWSTONE_DUST);
		Bukkit.addRecipe(sss);
		
		Items.CustomItems.add(ss);
		Items.SOUL_SHARD = ss;
	}
	
	public void setupEarth() {
		ItemStack ss = new ItemStack(Material.INK_SACK);
		// The same data value is set on the result and on the recipe's ingredient, so only ink
		// sacks with data value 8 craft this shard.
		ss.setDurability((short)8);
		ItemMeta ssm = ss.getItemMeta();
		ssm.setDisplayName("Earth Shard");
		ssm.addEnchant(Enchantments.GLOW, 1, true);
		ss.setItemMeta(ssm);
		
		ShapedRecipe sss = new ShapedRecipe(ss);
		sss.shape(new String[] {"III", "IGI", "III"});
		sss.setIngredient('I', Material.INK_SACK, 8);
		sss.setIngredient('G', Material.GLOWSTONE_DUST);
		Bukkit.addRecipe(sss);
		
		Items.CustomItems.add(ss);
		Items.EARTH_SHARD = ss;
	}
	
	public void setupWater() {
		ItemStack ss = new ItemStack(Material.INK_SACK);
		ss.setDurability((short)4);
		ItemMeta ssm = ss.getItemMeta();
		ssm.setDisplayName("Water Shard");
		ssm.addEnchant(Enchantments.GLOW, 1, true);
		ss.setItemMeta(ssm);
		
		ShapedRecipe sss = new ShapedRecipe(ss);
		sss.shape(new String[] {"III", "IGI", "III"});
		sss.setIngredient('I', Material.INK_SACK, 4);
		sss.setIngredient('G', Material.GLOWSTONE_DUST);
		Bukkit.addRecipe(sss);
		
		Items.CustomItems.add(ss);
		Items.WATER_SHARD = ss;
	}
	
	public void setupFire() {
		ItemStack ss = new ItemStack(Material.INK_SACK);
		ss.setDurability((short)1);
		ItemMeta ssm = ss.getItemMeta();
		ssm.setDisplayName("Fire Shard");
		ssm.addEnchant(Enchantments.GLOW, 1, true);
		ss.setItemMeta(ssm);
		
		ShapedRecipe sss = new ShapedRecipe(ss);
		sss.shape(new String[] {"III", "IGI", "III"});
		sss.setIngredient('I', Material.INK_SACK, 1);
		sss.setIngredient('G', Material.GLOWSTONE_DUST);
		Bukkit.addRecipe(sss);
		
		Items.CustomItems.add(ss);
		Items.FIRE_SHARD = ss;
	}
	
	public void setupLight() {
		ItemStack ss = new ItemStack(Material.INK_SACK);
		ss.setDurability((short)12);
		ItemMeta ssm = ss.getItemMeta();
		ssm.setDisplayName("Light Shard");
		// The light and dark shards use a real enchantment at level 5 instead of
		// Enchantments.GLOW.
		ssm.addEnchant(Enchantment.DURABILITY, 5, true);
		ss.setItemMeta(ssm);
		
		ShapedRecipe sss = new ShapedRecipe(ss);
		sss.shape(new String[] {"III", "IGI", "III"});
		sss.setIngredient('I', Material.INK_SACK, 12);
		sss.setIngredient('G', Material.GLOWSTONE_DUST);
		Bukkit.addRecipe(sss);
		
		Items.CustomItems.add(ss);
		Items.LIGHT_SHARD = ss;
	}
	
	public void setupDark() {
		ItemStack ss = new ItemStack(Material.FLINT);
		ItemMeta ssm = ss.getItemMeta();
		ssm.setDisplayName("Dark Shard");
		ssm.addEnchant(Enchantment.DURABILITY, 5, true);
		ss.setItemMeta(ssm);
		
		ShapedRecipe sss = new ShapedRecipe(ss);
		sss.shape(new String[] {"III", "IGI", "III"});
		sss.setIngredient('I', Material.FLINT);
		sss.setIngredient('G', Material.GLOWSTONE_DUST);
		Bukkit.addRecipe(sss);
		
		Items.CustomItems.add(ss);
		Items.DARK_SHARD = ss;
	}
}
