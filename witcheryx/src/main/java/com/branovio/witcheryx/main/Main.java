/*
 * Runs the plugin's life cycle. enable() checks the server's internal version, validates two
 * config materials, then registers listeners, blocks, books and recipes and replays the join
 * handling for players already online. disable() writes every registered custom block back to
 * Blocks.yml and then empties the static block lists. reload() runs disable() and then enable()
 * with RELOADING set, so the one-time registrations are skipped on the second pass. The static
 * flags RELOADING and BLOCKS_LOADED link the two methods: BLOCKS_LOADED decides whether disable()
 * may overwrite Blocks.yml at all.
 */
package com.branovio.witcheryx.main;

import com.branovio.witcheryx.blocks.ArcaneInfuser;
import com.branovio.witcheryx.blocks.ArcaneSmelter;
import com.branovio.witcheryx.blocks.BloodInfuser;
import com.branovio.witcheryx.blocks.DarkCircleEmitter;
import com.branovio.witcheryx.blocks.Kettle;
import com.branovio.witcheryx.blocks.Oven;
import com.branovio.witcheryx.blocks.PoppetStand;
import com.branovio.witcheryx.blocks.RegisterBlocks;
import com.branovio.witcheryx.blocks.transfuser.ItemValues;
import com.branovio.witcheryx.crafting.Blocks;
import com.branovio.witcheryx.crafting.Boline;
import com.branovio.witcheryx.crafting.DiviningRod;
import com.branovio.witcheryx.crafting.IcyNeedle;
import com.branovio.witcheryx.crafting.Poppets;
import com.branovio.witcheryx.crafting.ScarecrowFetish;
import com.branovio.witcheryx.crafting.Shards;
import com.branovio.witcheryx.crafting.Tagkit;
import com.branovio.witcheryx.crafting.WitcheryBook;
import com.branovio.witcheryx.crops.Belladonna;
import com.branovio.witcheryx.crops.Mandrake;
import com.branovio.witcheryx.entities.PlayerInformation;
import com.branovio.witcheryx.events.EventHandlers;
import com.branovio.witcheryx.events.Events;
import com.branovio.witcheryx.smelting.Seeds;
import com.branovio.witcheryx.util.CraftingRecipesUtil;
import com.branovio.witcheryx.util.Dev;
import com.branovio.witcheryx.util.FileHandler;
import com.branovio.witcheryx.util.InventoryUtil;
import com.branovio.witcheryx.util.LocationUtils;
import com.branovio.witcheryx.util.Log;
import com.branovio.witcheryx.util.SpigotUpdater;
import com.branovio.witcheryx.util.actionbar.ActionBar;
import com.branovio.witcheryx.util.actionbar.ActionBar_v1_10_R1;
import com.branovio.witcheryx.util.actionbar.ActionBar_v1_11_R1;
import com.branovio.witcheryx.util.actionbar.ActionBar_v1_12_R1;
import com.branovio.witcheryx.util.actionbar.ActionBar_v1_13_R1;
import com.branovio.witcheryx.util.actionbar.ActionBar_v1_9_R1;
import com.branovio.witcheryx.util.actionbar.ActionBar_v1_9_R2;
import com.branovio.witcheryx.util.dump.ReportError;
import com.branovio.witcheryx.util.enchantments.Enchantments;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{
	
	/**
	 * Static handle to the running instance. enable() sets it only after the version check passes,
	 * so it keeps its earlier value when the check fails.
	 */
	public static Main pl;
	
	Poppets Poppets = new Poppets();
	Tagkit tk = new Tagkit();
	IcyNeedle in = new IcyNeedle();
	Boline b = new Boline();
	DiviningRod dr = new DiviningRod();
	Blocks Blocks = new Blocks();
	Seeds Seeds = new Seeds();
	RegisterBlocks rb = new RegisterBlocks();
	Shards Shards = new Shards();
	ItemValues ItemValues = new ItemValues();
	/**
	 * Built anew on every enable rather than at construction, so each reload gets a fresh book
	 * set.
	 */
	WitcheryBook WitcheryBook;
	EventHandlers EventHandlers = new EventHandlers();
	
	/**
	 * Set by SetupVersion() to the implementation for the detected server version; it stays null
	 * when the version is not supported.
	 */
	public ActionBar ActionBar = null;
	
	public static Events Events = new Events();
	
	public static final String LAST_UPDATE = "20/06/2018";
	
	/**
	 * Holds the internal version segment, such as v1_12_R1, that SetupVersion() reads from the
	 * server class's package.
	 */
	public static String VERSION = "";
	
	/**
	 * Replaced on every enable, so any holder of an older instance keeps a stale object after a
	 * reload.
	 */
	public static CraftingRecipesUtil craftingRecipesUtil;

	public static World DEFAULT_WORLD = null;
	public static String SERVER_START_TIME = "";
	
	/**
	 * Static map shared across the plugin, keyed by the live Player object.
	 */
	public static HashMap<Player, PlayerInformation> connectedPlayers = new HashMap<>();
	
	@Override
	public void onEnable() {
		enable();
	}
	
	@Override
	public void onDisable() {
		disable();
	}
	
	/**
	 * True only while reload() runs, so that both disable() and enable() take their reload
	 * branches.
	 */
	public static boolean RELOADING = false;
	
	/**
	 * True from the moment enable() has loaded the blocks until disable() has cleared them. Only then
	 * does disable() rewrite Blocks.yml, so a start stopped before loading leaves the file alone.
	 */
	private static boolean BLOCKS_LOADED = false;
	
	public void reload() {
		// The flag is set before disable() so that its reload-only cache clearing runs, and
		// cleared only after enable() has finished.
		RELOADING = true;
		Dev.consoleBlank();
		Dev.consoleMessage("Reloading plugin...");
		disable();
		enable();
		Dev.consoleBlank();
		Dev.consoleMessage("Plugin has reloaded!");
		Dev.consoleBlank();
		RELOADING = false;
	}
	
	public void enable() {
		// The start time is stamped only on the first enable, so a reload keeps reporting the
		// original start.
		if (SERVER_START_TIME.equals("")) {
			DateFormat df = new SimpleDateFormat("dd-MM-yyyy [HH.mm.ss]");
			SERVER_START_TIME = df.format(new Date());
		}
		Dev.consoleMessage("Server started at: " + SERVER_START_TIME);
		if (SetupVersion()) {
			Dev.consoleBlank();
			Dev.consoleMessage("Using Spigot version [" + Main.VERSION + "]");
			Dev.consoleBlank();
			// Assigned before FileHandler.reload() and the rest of setup, so static access through
			// pl points at this instance from here on.
			pl = this;
			FileHandler.reload();
			{
				// A missing material stops the start before any blocks load. Because BLOCKS_LOADED
				// is still false, a disable() that follows leaves Blocks.yml as it was.
				if (FileHandler.getBelladonna() == null) {
					Dev.consoleMessage("Invalid item in the config.yml detected for Belladonna Material - '" + FileHandler.getBelladonnaText() + "' - please review. Plugin will disable until this has been resolved.");
					Dev.consoleBlank();
					Bukkit.getPluginManager().disablePlugin(this);
					return;
				}
				if (FileHandler.getMandrake() == null) {
					Dev.consoleMessage("Invalid item in the config.yml detected for Mandrake Material - '" + FileHandler.getMandrakeText() + "' - please review. Plugin will disable until this has been resolved.");
					Dev.consoleBlank();
					Bukkit.getPluginManager().disablePlugin(this);
					return;
				}
			}
			// Bukkit keeps listeners registered by an earlier enable, so registering again on
			// reload would make each event reach the handlers twice.
			if (!RELOADING)getServer().getPluginManager().registerEvents(EventHandlers, this);
			ChangeList.init();
			Main.Events.setup(rb, this);
			if (!RELOADING)rb.setup(this);
			Enchantments.registerEnchantments();
			Dev.consoleBlank();
			Dev.consoleMessage("Loading books and custom recipes...");
			WitcheryBook = new WitcheryBook();
			WitcheryBook.init();
			craftingRecipesUtil = new CraftingRecipesUtil();
			// Loads the saved blocks. Only after this is BLOCKS_LOADED set, which permits
			// disable() to truncate and rewrite Blocks.yml.
			rb.reload();
			BLOCKS_LOADED = true;
			// The recipe setups run only on the first enable. Recipes added then stay with the
			// server, and a reload through reload() does not add them again.
			if (!Main.RELOADING) {
				tk.setupRecipe();
				in.setupRecipe();
				b.setupRecipe();
				dr.setupRecipe();
				Blocks.setupRecipe();
				Poppets.setupPoppets();
				Poppets.poppetRefresh();
				Shards.setupRecipes();
				Seeds.setupRecipes();
				Kettle.SetupRecipes();
				ArcaneInfuser.SetupRecipes();
				Oven.SetupRecipes();
				DarkCircleEmitter.SetupRecipes();
				ScarecrowFetish.setupRecipe();
			}
			// A failure here is reported but does not stop the enable, so the plugin runs on with
			// whatever recipes had loaded.
			try {
				CraftingRecipesUtil.init();
			} catch (Exception ex) {
				Dev.consoleSeperator();
				Dev.consoleMessage("There was an error when loading recipes... This has been noted. Please run /witcheryx errors and send the data to Brambel/Stonebridge");
				Dev.consoleSeperator();
				Dev.consoleBlank();
				new ReportError(ex);
			}
			Dev.consoleMessage("Has been enabled!");
			Dev.consoleBlank();
			Dev.consoleWarn("Please note that it is NOT recommended to reload, as custom Witchery blocks can sometimes delete after a reload! Do NOT complain if this happens, as you have been warned!");
			Dev.consoleBlank();
			Dev.consoleMessage("Please report any bugs/ideas onto the WitcheryX LITE MCMarket/Spigot page");
			Dev.consoleMessage("This is the LITE version of the plugin, for the full version, which has a lot more features, visit here: https://www.spigotmc.org/resources/38240");
			Dev.consoleMessage("Copyright - Brambel/Stonebridge - last update of this version at: " + LAST_UPDATE);
			// NEW_VERSION is static, so the update check runs once per server session. If it
			// throws, NEW_VERSION stays null and the next enable tries again.
			if (NEW_VERSION == null) {
				SpigotUpdater updater = new SpigotUpdater(this, 38240);
				try {
					if (updater.checkForUpdates()) {
						Dev.consoleBlank();
						Dev.consoleMessage("An update for this plugin was found! Old Version: " + getDescription().getVersion() + ", New version: " + updater.getLatestVersion() + " download: " + updater.getResourceURL());
						Dev.consoleBlank();
						NEW_VERSION = updater.getLatestVersion();
					} else {
						NEW_VERSION = getDescription().getVersion();
					}
				} catch (Exception e) {
					new ReportError(e);
				}
			}
			// When the jar's version differs from the one stored in config.yml, the config is
			// reloaded from disk, its Version key is set to the jar version and the file is saved.
			if (!pl.getDescription().getVersion().equals(FileHandler.fileVersion())) {
				File config = new File("plugins/WitcheryX/config.yml");
				YamlConfiguration configyml = YamlConfiguration.loadConfiguration(config);
				configyml.set("Version", pl.getDescription().getVersion());
				try {
					configyml.save(config);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Players who are already online, for example during a reload, receive the same join
			// handling as players who log in later.
			for (Player p : Bukkit.getOnlinePlayers())Events.playerJoin(p);
		} else {
			Dev.consoleBlank();
			Dev.consoleMessage("Error occured when enabling WitcheryX...");
			Dev.consoleMessage("ERROR: Spigot version [" + Main.VERSION + "] is not supported by this plugin!");
			Dev.consoleBlank();
			Bukkit.getPluginManager().disablePlugin(this);
		}
	}
	
	/**
	 * Once its blocks were loaded, Blocks.yml is truncated and then rebuilt from the registered
	 * blocks and the saved ones that did not load. Each block is disabled only after its location
	 * has been recorded, and the static lists are cleared at the end.
	 */
	public void disable() {
		Dev.consoleBlank();
		Dev.consoleMessage("Disabling WitcheryX " + getDescription().getVersion());
		Dev.consoleBlank();
		Dev.consoleMessage("Saving files...");
		File file = new File("plugins/WitcheryX/Blocks.yml");
		// The old contents are read before any truncation, so the data of blocks that failed to
		// load can still be copied back below.
		YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
		// The file is emptied only when blocks were loaded. Otherwise the old file, which holds
		// blocks this run never read, is kept.
		if (BLOCKS_LOADED) try {
			FileWriter fw = new FileWriter(file);
			fw.write("");
			fw.flush();
			fw.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// After truncation this starts as an empty document. When nothing was loaded it holds the
		// old contents, but it is never saved in that case.
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
		for (Oven o : RegisterBlocks.Ovens) {
			yml.set("Ovens." + LocationUtils.serializeFully(o.Block().getLocation()) + ".Fuel", o.Fuel);
			yml.set("Ovens." + LocationUtils.serializeFully(o.Block().getLocation()) + ".Inventory", InventoryUtil.toBase64(o.Inventory));
			o.disable();
		}
		for (PoppetStand PS : RegisterBlocks.PoppetStands) {
			// Poppet stands are stored as a map section per location, like ovens, rather than in a
			// flat list of locations.
			yml.set("Poppet Stands." + LocationUtils.serializeFully(PS.Block.getLocation()) + ".Poppets", PS.Poppets);
			PS.disable();
		}
		ArrayList<String> BloodInfusersS = new ArrayList<String>();
		ArrayList<String> ArcaneInfusersS = new ArrayList<String>();
		ArrayList<String> KettlesS = new ArrayList<String>();
		ArrayList<String> MandrakesS = new ArrayList<String>();
		ArrayList<String> BelladonnasS = new ArrayList<String>();
		ArrayList<String> ArcaneSmeltersS = new ArrayList<String>();
		for (BloodInfuser BI : RegisterBlocks.BloodInfusers) {
			BloodInfusersS.add(LocationUtils.serializeFully(BI.Block().getLocation()));
			BI.disable();
		}
		yml.set("Blood Infusers", BloodInfusersS);
		for (ArcaneInfuser AI : RegisterBlocks.ArcaneInfusers) {
			ArcaneInfusersS.add(LocationUtils.serializeFully(AI.Block().getLocation()));
			AI.disable();
		}
		yml.set("Arcane Infusers", ArcaneInfusersS);
		// Emitters are split by their Enabled flag into two keys, so their on or off state is
		// restored on the next load.
		ArrayList<String> disabledDE = new ArrayList<String>();
		ArrayList<String> enabledDE = new ArrayList<String>();
		for (DarkCircleEmitter DE : RegisterBlocks.DarkCircleEmitters) {
			if (DE.Enabled) {enabledDE.add(LocationUtils.serializeFully(DE.Block().getLocation()));}
			else {disabledDE.add(LocationUtils.serializeFully(DE.Block().getLocation()));}
			DE.disable();
		}
		yml.set("Dark Circle Emitters", enabledDE);
		yml.set("Disabled Dark Circle Emitters", disabledDE);
		for (Kettle K : RegisterBlocks.Kettles) {
			KettlesS.add(LocationUtils.serializeFully(K.Block().getLocation()));
			K.disable();
		}
		yml.set("Kettles", KettlesS);
		for (Mandrake M : RegisterBlocks.Mandrakes) {
			MandrakesS.add(LocationUtils.serializeFully(M.Block().getLocation()));
			M.disable();
		}
		yml.set("Mandrakes", MandrakesS);
		for (Belladonna B : RegisterBlocks.Belladonnas) {
			BelladonnasS.add(LocationUtils.serializeFully(B.Block().getLocation()));
			B.disable();
		}
		yml.set("Belladonnas", BelladonnasS);
		for (ArcaneSmelter AS : RegisterBlocks.ArcaneSmelters) {
			ArcaneSmeltersS.add(LocationUtils.serializeFully(AS.Block().getLocation()));
			AS.disable();
		}
		yml.set("Arcane Smelters", ArcaneSmeltersS);
		// Saved blocks that did not load are written back as they were.
		for (String[] u : RegisterBlocks.Unloaded) {
			ConfigurationSection section = saved.getConfigurationSection(u[0] + "." + u[1]);
			// u[0] names the category key and u[1] is the serialized location. For a list category
			// such as Kettles, the location is added to the list built above. For a section
			// category such as Ovens, each saved key under that location is copied across.
			if (yml.get(u[0]) instanceof ArrayList) ((ArrayList<String>) yml.get(u[0])).add(u[1]);
			else if (section != null) for (String key : section.getKeys(false)) yml.set(u[0] + "." + u[1] + "." + key, section.get(key));
		}
		// Saved only in the same case in which the file was truncated, so the two steps always
		// occur together.
		if (BLOCKS_LOADED) try {
			yml.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (FileHandler.saveLogs())Log.saveLog();
		// Mirrors the playerJoin replay in enable(), so a reload passes each online player through
		// quit and then join.
		for (Player p : Bukkit.getOnlinePlayers())Events.playerQuit(p);
		RegisterBlocks.ArcaneInfusers.clear();
		RegisterBlocks.BloodInfusers.clear();
		RegisterBlocks.ArcaneSmelters.clear();
		RegisterBlocks.Belladonnas.clear();
		RegisterBlocks.DarkCircleEmitters.clear();
		RegisterBlocks.Kettles.clear();
		RegisterBlocks.Mandrakes.clear();
		RegisterBlocks.Ovens.clear();
		RegisterBlocks.PoppetStands.clear();
		// Reset so that a later disable() without a matching block load cannot overwrite the file.
		BLOCKS_LOADED = false;
		// These caches are emptied only on reload. On a full shutdown the JVM state ends anyway.
		if (RELOADING) {
			ReportError.caughtExceptions.clear();
			CraftingRecipesUtil.INVENTORIES.clear();
		}
		Dev.consoleMessage("Disabled");
	}
	
	/**
	 * Returns true only for the six listed versions, and picks the matching ActionBar for each.
	 */
	public boolean SetupVersion() {
		try {
			// The fourth package segment of the server class is the NMS version, e.g. v1_12_R1
			VERSION = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
		} catch (ArrayIndexOutOfBoundsException ex) {
			// A package name with fewer than four segments has no version part, and the server is
			// treated as unsupported.
			return false;
		}
		if (Main.VERSION.equals("v1_9_R1")) {ActionBar = new ActionBar_v1_9_R1();return true;}
		if (Main.VERSION.equals("v1_9_R2")) {ActionBar = new ActionBar_v1_9_R2();return true;}
		if (Main.VERSION.equals("v1_10_R1")) {ActionBar = new ActionBar_v1_10_R1();return true;}
		if (Main.VERSION.equals("v1_11_R1")) {ActionBar = new ActionBar_v1_11_R1();return true;}
		if (Main.VERSION.equals("v1_12_R1")) {ActionBar = new ActionBar_v1_12_R1();return true;}
		if (Main.VERSION.equals("v1_13_R1")) {ActionBar = new ActionBar_v1_13_R1();return true;}
		return false;
	}
	
	/**
	 * Null until the first update check succeeds. It then holds the newer version found, or the
	 * running version when there is none.
	 */
	public static String NEW_VERSION = null;
	
	/**
	 * Chat prefix that shows the plugin name in gold inside white brackets, with a trailing space
	 * so the message text can follow it directly.
	 */
	public static final String PREFIX = ChatColor.WHITE + "[" + ChatColor.GOLD + "WitcheryX LITE" + ChatColor.WHITE + "]" + ChatColor.WHITE + " ";

}
