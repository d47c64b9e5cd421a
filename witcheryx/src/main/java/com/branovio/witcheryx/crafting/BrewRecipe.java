/*
 * Holds one brew recipe as plain public fields: five input materials, a name string for each
 * input, an output item stack and a SpiritWorld flag. It has no methods, so callers read and
 * change the fields directly after building it through one of the six constructors.
 */
package com.branovio.witcheryx.crafting;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Five-input brew recipe. Each overload takes names for a leading run of inputs (five, four,
 * three, two, one or none), and names not passed stay null.
 */
public class BrewRecipe {
	/**
	 * Only this overload sets Input5Name. Every overload has a different parameter count, so a
	 * null argument never makes a call ambiguous between them.
	 */
	public BrewRecipe(Material Item1, String Item1Name,
			Material Item2, String Item2Name,
			Material Item3, String Item3Name,
			Material Item4, String Item4Name,
			Material Item5, String Item5Name,
			ItemStack Output, int OutputAmount, boolean SpiritWorld) {
		
		this.Input1 = Item1;
		this.Input1Name = Item1Name;
		
		this.Input2 = Item2;
		this.Input2Name = Item2Name;
		
		this.Input3 = Item3;
		this.Input3Name = Item3Name;
		
		this.Input4 = Item4;
		this.Input4Name = Item4Name;
		
		this.Input5 = Item5;
		this.Input5Name = Item5Name;
		
		this.Output = Output;
		// setAmount changes the caller's own ItemStack, because Output holds the same reference. A
		// stack passed with amount 1 and OutputAmount 3 ends at 3, both here and in the caller. A
		// null Output throws NullPointerException on this line, while the other overloads keep the
		// stack's amount unchanged.
		this.Output.setAmount(OutputAmount);
		this.SpiritWorld = SpiritWorld;
	}
	
	/**
	 * This is the five-name form without Input5Name and OutputAmount, so Output keeps whatever
	 * amount it arrived with.
	 */
	public BrewRecipe(Material Item1, String Item1Name,
			Material Item2, String Item2Name,
			Material Item3, String Item3Name,
			Material Item4, String Item4Name,
			Material Item5,
			ItemStack Output, boolean SpiritWorld) {
		
		this.Input1 = Item1;
		this.Input1Name = Item1Name;
		
		this.Input2 = Item2;
		this.Input2Name = Item2Name;
		
		this.Input3 = Item3;
		this.Input3Name = Item3Name;
		
		this.Input4 = Item4;
		this.Input4Name = Item4Name;
		
		this.Input5 = Item5;
		
		this.Output = Output;
		this.SpiritWorld = SpiritWorld;
	}
	
	public BrewRecipe(Material Item1, String Item1Name,
			Material Item2, String Item2Name,
			Material Item3, String Item3Name,
			Material Item4,
			Material Item5,
			ItemStack Output, boolean SpiritWorld) {
		
		this.Input1 = Item1;
		this.Input1Name = Item1Name;
		
		this.Input2 = Item2;
		this.Input2Name = Item2Name;
		
		this.Input3 = Item3;
		this.Input3Name = Item3Name;
		
		// From here on the inputs carry no name, so Input4Name and Input5Name stay null.
		this.Input4 = Item4;
		
		this.Input5 = Item5;
		
		this.Output = Output;
		this.SpiritWorld = SpiritWorld;
	}
	
	public BrewRecipe(Material Item1, String Item1Name,
			Material Item2, String Item2Name,
			Material Item3,
			Material Item4,
			Material Item5,
			ItemStack Output, boolean SpiritWorld) {
		
		this.Input1 = Item1;
		this.Input1Name = Item1Name;
		
		this.Input2 = Item2;
		this.Input2Name = Item2Name;
		
		this.Input3 = Item3;
		
		this.Input4 = Item4;
		
		this.Input5 = Item5;
		
		this.Output = Output;
		this.SpiritWorld = SpiritWorld;
	}
	
	/**
	 * This overload takes no names, so all five name fields stay null and only the materials
	 * identify the inputs.
	 */
	public BrewRecipe(Material Item1,
			Material Item2,
			Material Item3,
			Material Item4,
			Material Item5,
			ItemStack Output, boolean SpiritWorld) {
		
		this.Input1 = Item1;
		
		this.Input2 = Item2;
		
		this.Input3 = Item3;
		
		this.Input4 = Item4;
		
		this.Input5 = Item5;
		
		this.Output = Output;
		this.SpiritWorld = SpiritWorld;
	}
	
	/**
	 * Though it comes last, this is the one-name form: eight parameters, with Input1Name the only
	 * name set.
	 */
	public BrewRecipe(Material Item1, String Item1Name,
			Material Item2,
			Material Item3,
			Material Item4,
			Material Item5,
			ItemStack Output, boolean SpiritWorld) {
		
		this.Input1 = Item1;
		this.Input1Name = Item1Name;
		
		this.Input2 = Item2;
		
		this.Input3 = Item3;
		
		this.Input4 = Item4;
		
		this.Input5 = Item5;
		
		this.Output = Output;
		this.SpiritWorld = SpiritWorld;
	}
	
	/**
	 * Java runs these initializers before each constructor body, so the explicit nulls never
	 * overwrite the values the constructors assign.
	 */
	public Material Input1 = null;
	public String Input1Name = null;
	
	public Material Input2 = null;
	public String Input2Name = null;
	
	public Material Input3 = null;
	public String Input3Name = null;
	
	public Material Input4 = null;
	public String Input4Name = null;
	
	public Material Input5 = null;
	public String Input5Name = null;

	/**
	 * The Output reference is kept as passed, not copied. The false default of SpiritWorld is
	 * always replaced by the constructor argument.
	 */
	public ItemStack Output;
	public boolean SpiritWorld = false;
}
