/*
 * Holds shared static references to the plugin's custom item stacks. The crafting setup classes
 * fill these in when they build each item and register its recipe. Every field stays null until
 * its setup method has run.
 */
package com.branovio.witcheryx.crafting;

import java.util.ArrayList;

import org.bukkit.inventory.ItemStack;

public class Items {
	/**
	 * Each item the setup methods build is appended here in the order it is registered. Nothing
	 * shown removes entries, so running a setup method twice adds the same kind of item again.
	 */
	public static ArrayList<ItemStack> CustomItems = new ArrayList<ItemStack>();
	
	// Normal Items
	public static ItemStack DIVINING_ROD;
	public static ItemStack ICY_NEEDLE;
	public static ItemStack TAGKIT;
	
	// Poppet Items
	public static ItemStack DEATH_PROTECTION_POPPET;
	public static ItemStack LEECH_POPPET;
	public static ItemStack HUNGER_POPPET;
	public static ItemStack CURSED_POPPET;
	public static ItemStack GHASTLY_POPPET;
	public static ItemStack ATTRACTIVE_POPPET;
	public static ItemStack HARMING_POPPET;
	
	// Shard Items
	public static ItemStack SOUL_SHARD;
	public static ItemStack EARTH_SHARD;
	public static ItemStack WATER_SHARD;
	public static ItemStack FIRE_SHARD;
	public static ItemStack LIGHT_SHARD;
	public static ItemStack DARK_SHARD;
	
	// Plant Items
	public static ItemStack MANDRAKE_SEEDS;
	public static ItemStack BELLADONNA_SEEDS;
	public static ItemStack MANDRAKE;
	public static ItemStack BELLADONNA;
	public static ItemStack BOLINE;
	
	// Fetish Items
	public static ItemStack SCARECROW_FETISH;
}
