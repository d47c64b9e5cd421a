/*
 * Builds six named ItemStacks that carry Enchantments.GLOW, registers a shaped crafting recipe for
 * each with the server, and publishes them through static fields and the CustomBlocks list.
 * setupRecipe must run before those statics are read, because until then the six fields are null
 * and the list is empty. Every item goes through the same steps: create the stack, set a white
 * display name and the enchantment through its ItemMeta, write the meta back, then define the
 * pattern and ingredients and call Bukkit.addRecipe.
 */
package com.branovio.witcheryx.crafting;

import com.branovio.witcheryx.util.enchantments.Enchantments;

import java.util.ArrayList;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class Blocks {
	public void setupRecipe() {
		ItemStack bi = new ItemStack(Material.WORKBENCH);
		// getItemMeta hands back a copy to edit, so the setItemMeta call below is what actually
		// gives bi its name and enchantment.
		ItemMeta bim = bi.getItemMeta();
		bim.setDisplayName(ChatColor.WHITE + "Blood Infuser");
		// Level 1, and true lets the enchantment be applied even if it goes beyond the item's
		// normal level limits.
		bim.addEnchant(Enchantments.GLOW, 1, true);
		bi.setItemMeta(bim);
		ShapedRecipe bis = new ShapedRecipe(bi);
		// Eight redstone surround a workbench. The result is also a workbench, set apart only by
		// its meta.
		bis.shape(new String[] {"RRR", "RCR", "RRR"});
		bis.setIngredient('R', Material.REDSTONE);
		bis.setIngredient('C', Material.WORKBENCH);
		Bukkit.addRecipe(bis);
		BLOOD_INFUSER = bi;
		
		ItemStack ai = new ItemStack(Material.WORKBENCH);
		ItemMeta aim = ai.getItemMeta();
		aim.setDisplayName(ChatColor.WHITE + "Arcane Infuser");
		aim.addEnchant(Enchantments.GLOW, 1, true);
		ai.setItemMeta(aim);
		ShapedRecipe ais = new ShapedRecipe(ai);
		ais.shape(new String[] {"LLL", "LCL", "LLL"});
		// Data value 4 limits the L slots to that one INK_SACK variant.
		ais.setIngredient('L', Material.INK_SACK, 4);
		ais.setIngredient('C', Material.WORKBENCH);
		Bukkit.addRecipe(ais);
		ARCANE_INFUSER = ai;
		
		ItemStack dcei = new ItemStack(Material.STEP);
		ItemMeta dceim = dcei.getItemMeta();
		dceim.setDisplayName(ChatColor.WHITE + "Dark Circle Emitter");
		dceim.addEnchant(Enchantments.GLOW, 1, true);
		dcei.setItemMeta(dceim);
		ShapedRecipe dceis = new ShapedRecipe(dcei);
		// 'A' is given no ingredient, so the two top corners stay empty.
		dceis.shape(new String[] {"ADA", "RSR", "GGG"});
		dceis.setIngredient('D', Material.DIAMOND);
		dceis.setIngredient('R', Material.REDSTONE);
		dceis.setIngredient('S', Material.STEP);
		dceis.setIngredient('G', Material.GLOWSTONE_DUST);
		Bukkit.addRecipe(dceis);
		DARK_CIRCLE_EMITTER = dcei;
		
		ItemStack k = new ItemStack(Material.CAULDRON_ITEM);
		ItemMeta km = k.getItemMeta();
		km.setDisplayName(ChatColor.WHITE + "Kettle");
		km.addEnchant(Enchantments.GLOW, 1, true);
		k.setItemMeta(km);
		ShapedRecipe ks = new ShapedRecipe(k);
		ks.shape(new String[] {"IGI", "IGI", "III"});
		ks.setIngredient('I', Material.IRON_INGOT);
		ks.setIngredient('G', Material.GLOWSTONE_DUST);
		Bukkit.addRecipe(ks);
		KETTLE = k;
		
		ItemStack o = new ItemStack(Material.DROPPER);
		ItemMeta om = o.getItemMeta();
		om.setDisplayName(ChatColor.WHITE + "Witch's Oven");
		om.addEnchant(Enchantments.GLOW, 1, true);
		o.setItemMeta(om);
		ShapedRecipe os = new ShapedRecipe(o);
		// 'A' again marks empty slots, so only the middle slot of the top row takes an ingredient,
		// the iron fence.
		os.shape(new String[] {"ABA", "III", "IBI"});
		os.setIngredient('I', Material.IRON_INGOT);
		os.setIngredient('B', Material.IRON_FENCE);
		Bukkit.addRecipe(os);
		WITCH_OVEN = o;
		
		ItemStack ps = new ItemStack(Material.WOOD_STEP);
		ItemMeta psm = ps.getItemMeta();
		psm.setDisplayName(ChatColor.WHITE + "Poppet Stand");
		psm.addEnchant(Enchantments.GLOW, 1, true);
		ps.setItemMeta(psm);
		ShapedRecipe pss = new ShapedRecipe(ps);
		pss.shape(new String[] {"APA", "DSD", "SBS"});
		pss.setIngredient('D', Material.DIAMOND);
		pss.setIngredient('P', Material.BLAZE_POWDER);
		pss.setIngredient('S', Material.WOOD_STEP);
		pss.setIngredient('B', Material.DIAMOND_BLOCK);
		Bukkit.addRecipe(pss);
		POPPET_STAND = ps;
		
		// These are added only after all six fields are set, in this fixed order. Calling
		// setupRecipe a second time would append six more entries and register each recipe again.
		CustomBlocks.add(BLOOD_INFUSER);
		CustomBlocks.add(ARCANE_INFUSER);
		CustomBlocks.add(DARK_CIRCLE_EMITTER);
		CustomBlocks.add(KETTLE);
		CustomBlocks.add(WITCH_OVEN);
		CustomBlocks.add(POPPET_STAND);
	}
	
	/**
	 * Null until setupRecipe assigns them.
	 */
	public static ItemStack BLOOD_INFUSER, ARCANE_INFUSER, DARK_CIRCLE_EMITTER, KETTLE, WITCH_OVEN, POPPET_STAND;
	public static ArrayList<ItemStack> CustomBlocks = new ArrayList<ItemStack>();

}
