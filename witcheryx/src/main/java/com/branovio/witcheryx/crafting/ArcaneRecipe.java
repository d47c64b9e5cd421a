/*
 * Holds one recipe as eight input slots plus the ItemStack the recipe yields. Each slot is a
 * Material, a name String and a short durability. The class only stores these values in public
 * mutable fields and does no matching of its own.
 */
package com.branovio.witcheryx.crafting;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ArcaneRecipe {
	
	/**
	 * Copies each argument into its field unchanged, with slot n taking ItemN, ItemNName and
	 * ItemNDurability. Nothing is checked, so nulls are stored as given. The durability parameters
	 * are short, so an int literal has to be cast, as in (short) 0.
	 */
	public ArcaneRecipe(Material Item1, String Item1Name, short Item1Durability, 
			Material Item2, String Item2Name, short Item2Durability,
			Material Item3, String Item3Name, short Item3Durability,
			Material Item4, String Item4Name, short Item4Durability,
			Material Item5, String Item5Name, short Item5Durability,
			Material Item6, String Item6Name, short Item6Durability,
			Material Item7, String Item7Name, short Item7Durability,
			Material Item8, String Item8Name, short Item8Durability,
			ItemStack Output) {
		
		this.Input1 = Item1;
		this.Input1Name = Item1Name;
		this.Input1Durability = Item1Durability;
		
		this.Input2 = Item2;
		this.Input2Name = Item2Name;
		this.Input2Durability = Item2Durability;
		
		this.Input3 = Item3;
		this.Input3Name = Item3Name;
		this.Input3Durability = Item3Durability;
		
		this.Input4 = Item4;
		this.Input4Name = Item4Name;
		this.Input4Durability = Item4Durability;
		
		this.Input5 = Item5;
		this.Input5Name = Item5Name;
		this.Input5Durability = Item5Durability;
		
		this.Input6 = Item6;
		this.Input6Name = Item6Name;
		this.Input6Durability = Item6Durability;
		
		this.Input7 = Item7;
		this.Input7Name = Item7Name;
		this.Input7Durability = Item7Durability;
		
		this.Input8 = Item8;
		this.Input8Name = Item8Name;
		this.Input8Durability = Item8Durability;
		
		this.Output = Output;
	}
	
	/**
	 * These null and -1 initializers run before the constructor body, which then overwrites every
	 * one of them. Since that constructor is the only one, the defaults never remain in a built
	 * object.
	 */
	public Material Input1 = null;
	public String Input1Name = null;
	public short Input1Durability = -1;
	
	public Material Input2 = null;
	public String Input2Name = null;
	public short Input2Durability = -1;
	
	public Material Input3 = null;
	public String Input3Name = null;
	public short Input3Durability = -1;
	
	public Material Input4 = null;
	public String Input4Name = null;
	public short Input4Durability = -1;
	
	public Material Input5 = null;
	public String Input5Name = null;
	public short Input5Durability = -1;
	
	public Material Input6 = null;
	public String Input6Name = null;
	public short Input6Durability = -1;
	
	public Material Input7 = null;
	public String Input7Name = null;
	public short Input7Durability = -1;
	
	public Material Input8 = null;
	public String Input8Name = null;
	public short Input8Durability = -1;

	/**
	 * Only the reference is stored, so later changes to the ItemStack passed in also show through
	 * this field.
	 */
	public ItemStack Output;
}
