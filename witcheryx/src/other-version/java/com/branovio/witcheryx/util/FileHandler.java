/*
 * Loads the plugin's YAML configuration into static fields and hands them out through static
 * getters. reload() creates config.yml and UserData.yml if they are missing, merges built-in
 * defaults into config.yml without overwriting values already set, saves the file and then caches
 * the chosen keys. Every getter reads only those cached fields, so reload() must run first; before
 * that they return null, false or 0. getManaColour, getMandrake and getBelladonna turn the cached
 * text into a colour code or a Material on each call.
 */
package com.branovio.witcheryx.util;

import com.branovio.witcheryx.main.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileHandler {
	// Config Values
	private static String FILE_VERSION, MANA_NAME, MANA_COLOUR_TEXT, BELLADONNA_TEXT, MANDRAKE_TEXT;
	private static boolean USE_DEFAULT_BOOKS, SAVE_LOGS, USE_WORLDGUARD, DIVINING_ROD, SPIRIT_WORLD, NOTIFY_CHANGES, TRANSFUSER_VANILLA_ONLY;
	private static int CURSES_PER_HOUR;

	public static void reload() {
		// Create any files needed for plugin to work

		File file = new File("plugins/WitcheryX/config.yml");

		if (!file.exists())
			try {
				file.createNewFile();
			} catch (Exception ex) {

			}

		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);

		// Default lines for the annoyance curse, stored under Curses.Annoyance.Messages; reload()
		// does not read this key back into a field.
		ArrayList<String> messages = new ArrayList<String>();
		messages.add("guys why does mining this purple stuff with a shovel not work?");
		messages.add("how do i find cobblestone?");
		messages.add("im being chased by a creepy green thing HELP");

		// The default comes from the plugin description, so a newly created file records the
		// running plugin version, while an existing file keeps its own Version value.
		yml.addDefault("Version",  Main.pl.getDescription().getVersion());
		yml.addDefault("Use Worldguard", true);
		yml.addDefault("Curses.Annoyance.Messages", messages);
		yml.addDefault("Mandrake.Material", "SPIDER_EYE");
		yml.addDefault("Belladonna.Material", "BEETROOT");
		yml.addDefault("Curses_Per_Hour", 10);
		yml.addDefault("Use_Default_Books", true);
		yml.addDefault("Save_Logs", true);
		yml.addDefault("Mana_Name", "Mana");
		yml.addDefault("Mana_Colour", "&5");
		yml.addDefault("Diving_Rod.Enabled", true);
		yml.addDefault("Spirit_World.Enabled", true);
		yml.addDefault("Notify_Players_With_New_Changes", true);
		yml.addDefault("Transfuser.Use Vanilla Only Items", false);
		yml.addDefault("Potions.Revert Block Change", false);
		yml.addDefault("Potions.Revert Block Change Time", 60);

		// With copyDefaults, the save below writes every default key that is missing from the file
		// and keeps the values users already set.
		yml.options().copyDefaults(true);

		try {
			yml.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// UserData.yml is only created empty here; nothing is read from it in this class.
		File userData = new File("plugins/WitcheryX/UserData.yml");

		if (!userData.exists())
			try {
				userData.createNewFile();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		// These reads follow the merge, so a key missing from the file yields the default added
		// above.
		FILE_VERSION = yml.getString("Version");
		USE_DEFAULT_BOOKS = yml.getBoolean("Use_Default_Books");
		USE_WORLDGUARD = yml.getBoolean("Use Worldguard");
		SAVE_LOGS = yml.getBoolean("Save_Logs");
		MANA_NAME = yml.getString("Mana_Name");
		MANA_COLOUR_TEXT = yml.getString("Mana_Colour");
		BELLADONNA_TEXT = yml.getString("Belladonna.Material");
		MANDRAKE_TEXT = yml.getString("Mandrake.Material");
		CURSES_PER_HOUR = yml.getInt("Curses_Per_Hour");
		DIVINING_ROD = yml.getBoolean("Diving_Rod.Enabled");
		SPIRIT_WORLD = yml.getBoolean("Spirit_World.Enabled");
		NOTIFY_CHANGES = yml.getBoolean("Notify_Players_With_New_Changes");
		TRANSFUSER_VANILLA_ONLY = yml.getBoolean("Transfuser.Use Vanilla Only Items");
	}

	public static String fileVersion() {
		return FILE_VERSION;
	}

	public static boolean notifyChanges() {
		return NOTIFY_CHANGES;
	}

	public static boolean useWorldguard() {
		return USE_WORLDGUARD;
	}

	public static boolean useDivingRod() {
		return DIVINING_ROD;
	}

	public static boolean spiritWorldEnabled() {
		return SPIRIT_WORLD;
	}

	public static boolean useDefaultBooks() {
		return USE_DEFAULT_BOOKS;
	}

	public static boolean saveLogs() {
		return SAVE_LOGS;
	}

	public static String getManaName() {
		return MANA_NAME;
	}

	public static String getManaColourText() {
		return MANA_COLOUR_TEXT;
	}

	/**
	 * Accepts only "&" followed by one character that is either not a letter or is one of a–f or
	 * r, and returns it translated to the section-sign form. For example "&5" becomes "§5", while
	 * "&l", "&5x" or "5" give null.
	 */
	public static String getManaColour() {
		String colour = getManaColourText();

		if (colour.length() == 2 && colour.charAt(0) == '&') {
			if (!Character.isLetter(colour.charAt(1)))
				return ChatColor.translateAlternateColorCodes('&', colour);

			char c = colour.charAt(1);

			if (c == 'a' || c == 'b' || c == 'c' || c == 'd'
					|| c == 'e' || c == 'f' || c == 'r')
				return ChatColor.translateAlternateColorCodes('&', colour);
		}

		return null;
	}

	public static String getBelladonnaText() {
		return BELLADONNA_TEXT;
	}

	public static String getMandrakeText() {
		return MANDRAKE_TEXT;
	}

	/**
	 * Material.getMaterial returns null when the configured name matches no material, so a
	 * mistyped entry gives null here and in getBelladonna.
	 */
	public static Material getMandrake() {
		return Material.getMaterial(getMandrakeText());
	}

	public static Material getBelladonna() {
		return Material.getMaterial(getBelladonnaText());
	}

	public static int getCursesPerHour() {
		return CURSES_PER_HOUR;
	}

	public static boolean transfuserVanillaOnly() {
		return TRANSFUSER_VANILLA_ONLY;
	}

}
