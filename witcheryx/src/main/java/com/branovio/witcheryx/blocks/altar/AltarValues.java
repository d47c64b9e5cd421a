/*
 * Maps the materials placed on top of altar blocks to the capacity they add to an altar.
 */
package com.branovio.witcheryx.blocks.altar;

import java.util.HashMap;

import org.bukkit.Material;

public class AltarValues {
	public static HashMap<Material,Integer> Values = new HashMap<Material,Integer>();
	public static void Setup(){
		//set values of things like torches
		Values.put(Material.TORCH, 100);
		Values.put(Material.SKULL, 500);
		Values.put(Material.GLOWSTONE, 750);
		Values.put(Material.DRAGON_EGG, 2000);
	}
	/**
	 * Any material that Setup does not add, and any material looked up before Setup runs, counts
	 * as 0.
	 */
	public static int getValue(Material m){
		if(Values.containsKey(m)){
			return Values.get(m);
		}else{
			return 0;
		}
	}
}
