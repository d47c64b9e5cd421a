package com.branovio.witcheryx.crafting;

import org.bukkit.Material;

public class OvenRecipe {
	/**
	 * InputName comes before Data in the parameter list, as in the field order below.
	 */
	public OvenRecipe(int ID, Material Input, String InputName, int Data, String JarOutput, Material Output, String OutputName) {
		this.ID = ID;
		this.Input = Input;
		this.Data = Data;
		this.InputName = InputName;
		this.JarOutput = JarOutput;
		this.Output = Output;
		this.OutputName = OutputName;
	}
	
	/**
	 * The ID of the OvenRecipe
	 */
	int ID;
	/**
	 * The input item for the OvenRecipe
	 */
	public Material Input;
	/**
	 * The input name for the OvenRecipe
	 */
	public String InputName = null;
	/**
	 * The input data value for the OvenRecipe
	 */
	public int Data = 0;
	/**
	 * The output jar for the OvenRecipe
	 */
	public String JarOutput = null;
	/**
	 * The output item for the OvenRecipe
	 */
	public Material Output;
	/**
	 * The output item name, null if none
	 */
	public String OutputName = null;
}
