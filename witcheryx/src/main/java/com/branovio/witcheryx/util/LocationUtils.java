package com.branovio.witcheryx.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * A location as one string, world;x;y;z;yaw;pitch, with ',' as each number's decimal point. The
 * string is used as a key in Blocks.yml, so it holds no '.'.
 */
public class LocationUtils {

	public static String serializeFully(Location loc) {
		return loc.getWorld().getName() + ";" + number(loc.getX()) + ";" + number(loc.getY()) + ";" + number(loc.getZ()) + ";" + number(loc.getYaw()) + ";" + number(loc.getPitch());
	}

	/**
	 * The world is looked up by name, so the location has no world while that world is not loaded.
	 */
	public static Location deserializeFully(String s) {
		String[] parts = s.split(";");
		return new Location(Bukkit.getWorld(parts[0]), number(parts[1]), number(parts[2]), number(parts[3]), (float) number(parts[4]), (float) number(parts[5]));
	}

	private static String number(double d) {
		return String.valueOf(d).replace('.', ',');
	}

	private static double number(String s) {
		return Double.parseDouble(s.replace(',', '.'));
	}
}
