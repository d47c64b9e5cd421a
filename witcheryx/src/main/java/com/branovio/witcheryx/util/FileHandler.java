/*
 * Loads plugin settings from plugins/WitcheryX/config.yml into static fields that the getters
 * expose. reload creates the file if needed, adds any missing default keys, saves the file, makes
 * sure UserData.yml exists, and then copies values into the fields. Until reload has run, the
 * getters return Java defaults (null, 0 or false), and getMandrake and getBelladonna turn the
 * stored material names into Material constants.
 */
package com.branovio.witcheryx.util;

import com.branovio.witcheryx.main.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileHandler {

	private static String
            FILE_VERSION,
            BELLADONNA_TEXT,
            MANDRAKE_TEXT;
	
	private static int
            CURSES_PER_HOUR;
	
	private static boolean
            USE_DEFAULT_BOOKS,
            DIVINING_ROD,
            SAVE_LOGS;
	
	public static void reload() {
		// The path is relative, so it resolves against the server's working directory.
		File file = new File("plugins/WitcheryX/config.yml");
		if(!file.exists()){
                    try{
                        // Any exception here is caught and ignored, so reload carries on to
                        // loading the file either way.
                        file.createNewFile();
                    }catch(Exception e){
                    }
                }
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
		ArrayList<String> messages = new ArrayList<>();
		messages.add("guys why does mining this purple stuff with a shovel not work?");
		messages.add("how do i find cobblestone?");
		messages.add("im being chased by a creepy green thing HELP");
		// The default version is read from the plugin description, so Main.pl must be set before
		// reload is called.
		yml.addDefault("Version", Main.pl.getDescription().getVersion());
		yml.addDefault("Curses.Annoyance.Messages", messages);
		yml.addDefault("Mandrake.Material", "SPIDER_EYE");
		yml.addDefault("Belladonna.Material", "BEETROOT");
		yml.addDefault("Curses_Per_Hour", 10);
		yml.addDefault("Use_Default_Books", true);
		yml.addDefault("Save_Logs", true);
		// The key is spelled "Diving_Rod", and the read below uses the same spelling, so any
		// rename must change both lines.
		yml.addDefault("Diving_Rod.Enabled", true);
		yml.addDefault("Notify_Players_With_New_Changes", true);
		// With copyDefaults on, save writes every missing key with its default and keeps the
		// values a user has already set.
		yml.options().copyDefaults(true);
		try{
			yml.save(file);
		}catch(IOException e){
			e.printStackTrace();
		}
		
		// UserData.yml is only created empty when absent; this method never reads it.
		File userData = new File("plugins/WitcheryX/UserData.yml");
		if(!userData.exists()){
                    try{
                        userData.createNewFile();
                    }catch(Exception e){
                    }
                }
		
		// The fields are read after the defaults are merged, so a key missing from the file yields
		// its default, for example 10 curses per hour.
		FILE_VERSION = yml.getString("Version");
		USE_DEFAULT_BOOKS = yml.getBoolean("Use_Default_Books");
		SAVE_LOGS = yml.getBoolean("Save_Logs");
		BELLADONNA_TEXT = yml.getString("Belladonna.Material");
		MANDRAKE_TEXT = yml.getString("Mandrake.Material");
		CURSES_PER_HOUR = yml.getInt("Curses_Per_Hour");
		DIVINING_ROD = yml.getBoolean("Diving_Rod.Enabled");
	}
        
        public static String fileVersion(){
            return FILE_VERSION;
        }
        
        public static boolean useDivingRod(){
            return DIVINING_ROD;
        }
        
        public static boolean useDefaultBooks(){
            return USE_DEFAULT_BOOKS;
        }
        
        public static boolean saveLogs(){
            return SAVE_LOGS;
        }
        
        public static String getBelladonnaText(){
            return BELLADONNA_TEXT;
        }
        
        public static String getMandrakeText(){
            return MANDRAKE_TEXT;
        }
        
        /**
         * Material.getMaterial returns null when the configured name matches no constant, for
         * example a misspelled Mandrake.Material.
         */
        public static Material getMandrake(){
            return Material.getMaterial(getMandrakeText());
        }
        
        public static Material getBelladonna(){
            return Material.getMaterial(getBelladonnaText());
        }
        
        public static int getCursesPerHour(){
            return CURSES_PER_HOUR;
        }
}
