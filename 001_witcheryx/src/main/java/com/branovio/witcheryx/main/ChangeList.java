package com.branovio.witcheryx.main;

import java.util.ArrayList;

public class ChangeList {
	
	public static ArrayList<String> CHANGE_LIST = new ArrayList<String>();
	
	/**
	 * Appends three lines in this order and does not clear earlier entries first.
	 */
	public static void init() {
		CHANGE_LIST.add("The full version of the plugin can be found here: https://www.spigotmc.org/resources/38240");
		CHANGE_LIST.add("The full version includes:");
		CHANGE_LIST.add("- Fetishes, Transfusion, The Spirit World, Altars, Spells & More");
	}

}
