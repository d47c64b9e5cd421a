/*
 * Holds one five-slot recipe, each slot a Material, a name and a short durability, together with a
 * Curse string and an integer PowerUse. All of these are public mutable fields, and the class has
 * no logic of its own.
 */
package com.branovio.witcheryx.crafting;

import org.bukkit.Material;

public class DarkRecipe {
	/**
	 * Assigns every argument to its field unchanged. Curse and PowerUse come last, after the five
	 * input triples, and nulls are stored as given.
	 */
	public DarkRecipe(Material Item1, String Item1Name, short Item1Durability, 
			Material Item2, String Item2Name, short Item2Durability,
			Material Item3, String Item3Name, short Item3Durability,
			Material Item4, String Item4Name, short Item4Durability,
			Material Item5, String Item5Name, short Item5Durability, String Curse, int PowerUse) {
		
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
		
		this.Curse = Curse;
		this.PowerUse = PowerUse;
	}
	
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
	
	public String Curse;
	/**
	 * The 50 default is always replaced, because the only constructor assigns PowerUse from its
	 * argument.
	 */
	public int PowerUse = 50;
}
