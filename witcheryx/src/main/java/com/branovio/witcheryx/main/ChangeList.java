package com.branovio.witcheryx.main;

import java.util.ArrayList;

public class ChangeList {
	
	public static ArrayList<String> CHANGE_LIST = new ArrayList<String>();
	
	/**
	 * Fills the list with three lines in this order; it runs on every enable, reload included.
	 */
	public static void init() {
		CHANGE_LIST.clear();
		CHANGE_LIST.add("The full version of the plugin can be found here: https://www.spigotmc.org/resources/38240");
		CHANGE_LIST.add("The full version includes:");
		CHANGE_LIST.add("- Fetishes, Transfusion, The Spirit World, Altars, Spells & More");
	}

}
