/*
 * Builds seven written-book items from hard-coded pages, and each create method follows the same
 * path. It resets its static page list and fills it with '&'-coded text. It rewrites the default
 * YAML copy and merges the pages into the editable YAML copy. It takes the edited pages back only
 * when that file already held them and FileHandler.useDefaultBooks() returns false, then
 * color-translates the chosen pages, sets them on the book meta and stores the finished item in
 * its static field. init runs the seven create methods before filling BOOKS, and writes a README
 * beside the YAML files only when none exists.
 */
package com.branovio.witcheryx.crafting;

import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.FileHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.BookMeta;

/**
 * Builds the seven witchery guide books as written-book items and keeps their page text in YAML
 * files under plugins/WitcheryX/WitcheryBook. It also registers a crafting recipe for each book,
 * except on a reload, which keeps the recipes already registered.
 * All state is static, so every instance shares the same books and lists.
 */
public class WitcheryBook {
	
	/**
	 * Each item field stays null until init runs its create method, which assigns the fully built
	 * book only after its meta is set; a later init replaces the reference with a new ItemStack.
	 */
	public static ItemStack witchJournal;	
	public static ItemStack bloodMagic;	
	public static ItemStack arcaneMagic;	
	public static ItemStack darkMagic;	
	public static ItemStack arcaneSmelting;	
	public static ItemStack brewing;		
	public static ItemStack collectingFumes;
	
	/**
	 * After init each list holds the final, color-translated page text. Its create method may swap
	 * the list for the one read from the editable YAML file, so other code should read these
	 * fields after init instead of keeping an older reference.
	 */
	public static ArrayList<String> witchJournalPages = new ArrayList<>();	
	public static ArrayList<String> bloodMagicPages = new ArrayList<>();	
	public static ArrayList<String> arcaneMagicPages = new ArrayList<>();	
	public static ArrayList<String> darkMagicPages = new ArrayList<>();	
	public static ArrayList<String> arcaneSmeltingPages = new ArrayList<>();	
	public static ArrayList<String> brewingPages = new ArrayList<>();
	public static ArrayList<String> collectingFumesPages = new ArrayList<>();
	
	/**
	 * Maps each book item to its page list. ItemStack equality includes the item meta, so a lookup
	 * matches only a stack whose title, author and pages equal the stored book. init adds entries
	 * but never clears the map, so after a second init with changed pages the earlier items stay
	 * in it beside the new ones.
	 */
	public static HashMap<ItemStack, ArrayList<String>> BOOKS = new HashMap<>();
	
	/**
	 * Builds every book, fills BOOKS and writes the README, returning true on every path,
	 * including when the README write fails.
	 */
	public boolean init(){
		
		// These calls must come before the BOOKS.put lines: each one assigns the item field and
		// may replace the page list field, and the map takes whatever references the fields hold
		// at the moment of each put.
		createWitchJournal();
		createBloodMagic();
		createArcaneMagic();
		createDarkMagic();
		createArcaneSmelting();
		createBrewing();
		createCollectingFumes();
		
		BOOKS.put(witchJournal, witchJournalPages);
		BOOKS.put(bloodMagic, bloodMagicPages);
		BOOKS.put(arcaneMagic, arcaneMagicPages);
		BOOKS.put(darkMagic, darkMagicPages);
		BOOKS.put(arcaneSmelting, arcaneSmeltingPages);
		BOOKS.put(brewing, brewingPages);
		BOOKS.put(collectingFumes, collectingFumesPages);
		
		// The path is relative, so it resolves against the server's working directory, the same
		// base every YAML path in this class uses.
		File readme = new File("plugins/WitcheryX/WitcheryBook/README.txt");
		// An existing README is left as it is, so the text is written only on the first run that
		// finds it missing.
		if(!readme.exists()){
			
			try {
				readme.createNewFile();
				
				// The writer starts on the freshly created empty file; the whole text goes out as
				// one string and is flushed before the writer is closed.
				FileWriter fr = new FileWriter(readme);
				
				fr.write("README:\nWithin this folder are two .yml files for each book, for example: 'Default Witchery Book.yml' and 'Witchery Book.yml'\n"
						+ "The default one is only there as a guide for what the Witchery book should originally look like.\n"
						+ "The Witchery book file is one that edits the in-game item. If you wish to translate it, or edit the wording, this is where it is done.\n"
						+ "If you edit the default witchery book file, nothing will change, however will be overwritten upon a server reload.\n"
						+ "A server reload is necessary upon editing the witchery book file, as it is used within a bukkit recipe, which only updates upon reload.");
				fr.flush();
				fr.close();
				
			} catch (IOException e) {
				// A failure is only printed and init still returns true, so the books are built
				// and registered without the README.
				e.printStackTrace();
			}
			
		}
		

		return true;
	}
	
	/**
	 * Builds the first guide book; the other six create methods repeat these steps with their own
	 * title, pages, file names and recipe. The deprecation suppression covers the ShapelessRecipe
	 * constructor that takes only a result item.
	 */
	@SuppressWarnings("deprecation")
	private void createWitchJournal(){
		
		// Clearing is needed because the list is static: without it a second init would append the
		// hard-coded pages after those left from the first run.
		witchJournalPages.clear();
		
		ItemStack writtenBook = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta bookMeta = (BookMeta) writtenBook.getItemMeta();
		bookMeta.setTitle("Witch's Journal");
		bookMeta.setAuthor("An Ancient Witch");
		
		// Pages use '&' codes such as &n (underline), &l (bold) and &r (reset); they stay in that
		// form in both YAML files and become real format codes only after the files are saved.
		witchJournalPages.add("&n&lWitch's Journal"+"\n\n"+"&rThis is the Witch's first journal explaining the basic on how to become a witch. This is book 1/9. "
				+ "How to obtain the rest are explained later in this book. Some other miscellaneous items are also explained.");
		witchJournalPages.add("&n&lMisc Items"+"\n"+"&rThese are items that don't belong under any specific witchery path and are used at certain times.");
		witchJournalPages.add("&nDivining Rod"+"\n"+"&rA divining rod is used to locate the best valued ores within a small radius of you. "
				+ "When right clicked, it will give off a red path pointing to it. This only works in a 3x3 radius, but can be infused to become magical - a larger radius.");
		witchJournalPages.add("&nBlood Magic Journal"+"\n"+"&rThe book that explains how to do magic with blood to harm or protect players.");
		witchJournalPages.add("&nArcane Magic Journal"+"\n"+"&rThe book that explains how to do special witch enchantments to items which are more powerful than normal.");
		witchJournalPages.add("&nDark Magic Journal"+"\n"+"&rThe book that explains how to do dark rituals that only the most evil witches perform to curse players.");
		witchJournalPages.add("&nArcane Smelting Journal"+"\n"+"&rThe book that explains how to do magical smelting to create specially infused items");
		witchJournalPages.add("&nBrewing Journal"+"\n"+"&rThe book that explains how to do create magical potions that have unusual properties");
		witchJournalPages.add("&nCollecting Fumes Journal"+"\n"+"&rThe book that explains how to burn some plants to extract their magical potential");
		
		
		// The default file always ends up holding the hard-coded pages; it is rewritten on each
		// run and never read back into the book.
		File defaultBook = new File("plugins/WitcheryX/WitcheryBook/Default Witchery Book.yml");

		YamlConfiguration ymlb = YamlConfiguration
				.loadConfiguration(defaultBook);
		// Removing the loaded key is what makes the overwrite happen: addDefault with copyDefaults
		// only fills keys that are absent, so without this step edits made to the default file
		// would survive the save.
		if(defaultBook.exists())
			ymlb.set("Book Pages", null);
		
		// createNewFile returns false when the file already exists; any exception, for example
		// from a missing parent directory, is ignored and the method goes on.
		try {
			defaultBook.createNewFile();
		} catch (Exception e) {}
		
		ymlb.addDefault("Book Pages", witchJournalPages);
		ymlb.options().copyDefaults(true);
		
		try {
			ymlb.save(defaultBook);
		} catch (Exception e) {}
				
		// This editable copy is the only file whose pages can reach the built book.
		File file = new File("plugins/WitcheryX/WitcheryBook/Witchery Book.yml");

		YamlConfiguration yml = YamlConfiguration
				.loadConfiguration(file);
		
		boolean exists = false;
		
		// The check runs before addDefault so it reflects only what the file itself held; once a
		// default is added, get would return the default list even for an empty file.
		if(yml.get("Book Pages") != null)
			exists = true;
		
		// When the file already has Book Pages, copyDefaults keeps that value; when it does not,
		// the hard-coded pages are written, so a first run creates a file that a later run can
		// pick up.
		yml.addDefault("Book Pages", witchJournalPages);
		yml.options().copyDefaults(true);
		
		
		try {
			yml.save(file);
		} catch (Exception e) {}
				
		// Example: on a first start the file had no Book Pages, so exists is false and the
		// hard-coded pages are used even with useDefaultBooks() false; on the next start the saved
		// pages are found and, with that flag still false, they replace the list. With the flag
		// true the hard-coded pages are used every time.
		if(exists && !FileHandler.useDefaultBooks())
			witchJournalPages = (ArrayList<String>) yml.get("Book Pages");

		// The translated strings are gathered in a separate list because a for-each loop cannot
		// change the list it walks; the page list is then cleared and refilled so the field keeps
		// referring to the same list object.
		ArrayList<String> pageChange = new ArrayList<String>();
		
		
		// translateAlternateColorCodes swaps '&' for the section sign only where the next
		// character is a valid format code, so "&n&lWitch's Journal" turns into underlined bold
		// text while a lone '&' in prose stays unchanged.
		for(String s : witchJournalPages)
			pageChange.add(ChatColor.translateAlternateColorCodes('&', s));
		
		witchJournalPages.clear();
		
		for(String s : pageChange)
			witchJournalPages.add(s);
		
		
		// The list must already hold translated text here, since the meta takes the strings as
		// they are at this call.
		bookMeta.setPages(witchJournalPages);
		
		
		// bookMeta is a separate object from getItemMeta, so none of the title, author or page
		// changes show on the item until it is applied here.
		writtenBook.setItemMeta(bookMeta);
		
		// Assigned only after the meta is applied, so the field and BOOKS hold the complete book.
		witchJournal = writtenBook;
		
		// The recipe result is this book with its current pages. Shapeless means the five
		// ingredients may sit anywhere in the grid; each book's set differs from the others by at
		// least one material, which keeps the seven recipes apart.
		ShapelessRecipe book = new ShapelessRecipe(writtenBook);
		book.addIngredient(Material.BOOK);
		book.addIngredient(Material.BONE);
		book.addIngredient(Material.SULPHUR);
		book.addIngredient(Material.ROTTEN_FLESH);
		book.addIngredient(Material.GLASS_BOTTLE);
		
		// While Main.RELOADING is true no recipe is added, so crafting keeps producing whatever
		// result was registered earlier, even though witchJournal now holds the rebuilt item.
		if(!Main.RELOADING)Bukkit.addRecipe(book);
		
	}
	
	/**
	 * Blood magic book, built the same way as the witch journal; its recipe uses redstone as the
	 * distinguishing ingredient.
	 */
	@SuppressWarnings("deprecation")
	private void createBloodMagic(){
		
		// Cleared so a repeated init does not double the static page list.
		bloodMagicPages.clear();
		
		ItemStack writtenBook = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta bookMeta = (BookMeta) writtenBook.getItemMeta();
		bookMeta.setTitle("Witch's Blood Magic");
		bookMeta.setAuthor("An Ancient Witch");
		
		// Each add is one page in reading order, starting with the heading and intro page.
		bloodMagicPages.add("&n&lBlood Magic"+"\n&r"+"Blood magic uses someone's blood to either harm them, or protect them.\n\n"
				+ "This type of magic is mainly used with tagkits, which can collect the blood of a player and be infused into a poppet.\n");
		bloodMagicPages.add("&nBlood Infuser"+"\n&r"+"Blood infusers are the base component. Once placed, simply enter the poppet and tagkit you wish to infuse and click the infuse button.");
		bloodMagicPages.add("&nTagkits"+"\n&r"+"Tagkits are used to draw blood from a player and be used in infusions. To get a tagkit from "
				+ "a player, simply right click them. You have a chance of collecting their blood. If it was unsuccessful, they will get "
				+ "notified! To get a tagkit from yourself, sneak and right click.");
		bloodMagicPages.add("&nPoppets"+"\n&r"+"Poppets are bound to a player by putting them with a player's tagkit inside the blood infuser. "
				+ "If a poppet requires two tagkits, the order which you put them in the infuser will affect the outcome. "
				+ "They are destroyed when used and are created in a crafting table.");
		bloodMagicPages.add("&nDeath Protection Poppet"+"\n&r"+"A death protection poppet saves you from dying if it should ever occur. Only has 1 use before destroying.");
		bloodMagicPages.add("&nLeech Poppet"+"\n&r"+"A leech poppet converts any damage you receive onto the bound player. Only has 20 uses before destroying.");
		bloodMagicPages.add("&nHunger Poppet"+"\n&r"+"A hunger poppet prevents you losing hunger. Only has 20 uses before destroying.");
		bloodMagicPages.add("&nCursed Poppet"+"\n&r"+"A cursed poppet is used in certain dark curses. Only 1 can be used per curse.");
		bloodMagicPages.add("&nGhastly Poppet"+"\n&r"+"A ghastly poppet is used to scare mobs away. Used within a poppet stand.");
		bloodMagicPages.add("&nAttractive Poppet"+"\n&r"+"An attractive poppet is used to attract mobs or items, depending what it is infused with. Used within a poppet stand.");
		bloodMagicPages.add("&nHarming Poppet"+"\n&r"+"A harming poppet is used to harm nearby mobs, dealing small damage to them. Used in a poppet stand.");
		bloodMagicPages.add("&nInfusing Ghastly, Attractive & Harming Poppets"+"\n&r"+"The previous three poppets are different to "
				+ "the others, as they don't use tagkits. Instead, they use"
				+ "monster essence. Put the poppet in a blood infuser with monster essence (dropped from mobs) to infuse it.");
		bloodMagicPages.add("&nInfusing Ghastly, Attractive & Harming Poppets Cont."+"\n&r"+"An attractive poppet can also be "
				+ "infused with mandrake root to attract items instead of mobs");
		bloodMagicPages.add("&nPoppet Stand"+"\n&r"+"A poppet stand is used to hold poppets so you don't need them in your inventory "
				+ "(Can hold death protection, ghastly, attractive & harming)\n");
		
		// Overwritten with the hard-coded pages on each run and never read back.
		File defaultBook = new File("plugins/WitcheryX/WitcheryBook/Default Blood Magic Book.yml");

		YamlConfiguration ymlb = YamlConfiguration
				.loadConfiguration(defaultBook);
		// Dropping the loaded key lets copyDefaults write the current pages over any earlier
		// edits.
		if(defaultBook.exists())
			ymlb.set("Book Pages", null);
		
		try {
			defaultBook.createNewFile();
		} catch (Exception e) {}
		
		ymlb.addDefault("Book Pages", bloodMagicPages);
		ymlb.options().copyDefaults(true);
		
		try {
			ymlb.save(defaultBook);
		} catch (Exception e) {}
				
		File file = new File("plugins/WitcheryX/WitcheryBook/Blood Magic Book.yml");

		YamlConfiguration yml = YamlConfiguration
				.loadConfiguration(file);
		
		boolean exists = false;
		
		// Tested before addDefault, because afterwards get would fall back to the default list.
		if(yml.get("Book Pages") != null)
			exists = true;
		
		yml.addDefault("Book Pages", bloodMagicPages);
		yml.options().copyDefaults(true);
		
		
		try {
			yml.save(file);
		} catch (Exception e) {}
				
		// Edited pages replace the hard-coded ones only when the file held them before this run
		// and the default-books switch is off.
		if(exists && !FileHandler.useDefaultBooks())
			bloodMagicPages = (ArrayList<String>) yml.get("Book Pages");

		// Translation happens after both saves, so the YAML files keep the editable '&' form.
		ArrayList<String> pageChange = new ArrayList<String>();
		
		
		for(String s : bloodMagicPages)
			pageChange.add(ChatColor.translateAlternateColorCodes('&', s));
		
		bloodMagicPages.clear();
		
		for(String s : pageChange)
			bloodMagicPages.add(s);
		
		
		bookMeta.setPages(bloodMagicPages);
				
		writtenBook.setItemMeta(bookMeta);
		
		// Stored after setItemMeta so the field holds the finished book.
		bloodMagic = writtenBook;
		
		ShapelessRecipe book = new ShapelessRecipe(writtenBook);
		book.addIngredient(Material.BOOK);
		book.addIngredient(Material.BONE);
		book.addIngredient(Material.REDSTONE);
		book.addIngredient(Material.ROTTEN_FLESH);
		book.addIngredient(Material.GLASS_BOTTLE);
		
		// Skipped during a reload, leaving any earlier recipe and its older result in place.
		if(!Main.RELOADING)Bukkit.addRecipe(book);
		
	}
	
	/**
	 * Arcane magic book, built with the same steps; a bucket is the ingredient that sets its
	 * recipe apart.
	 */
	@SuppressWarnings("deprecation")
	private void createArcaneMagic(){
		
		// Reset first so repeated init calls do not accumulate pages in the static list.
		arcaneMagicPages.clear();
		
		ItemStack writtenBook = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta bookMeta = (BookMeta) writtenBook.getItemMeta();
		bookMeta.setTitle("Witch's Arcane Magic");
		bookMeta.setAuthor("An Ancient Witch");
		
		arcaneMagicPages.add("&n&lArcane Magic"+"\n&r"+"Arcane magic is used to infuse items with special witch magic.\n\n"
				+ "This type of magic is mainly used with special shards and gems which are found by mining ores.\n");
		arcaneMagicPages.add("&nArcane Infuser"+"\n&r"+"Arcane infusers are the base component. Once placed, simply enter the items you wish to infuse and click the infuse button.");
		arcaneMagicPages.add("&nShards"+"\n&r"+"There are 6 different shards (Soul, Earth, Water, Fire, Light, Dark) all with their gem equivalent.\n"
				+ "They can either be crafted, or found by mining their corresponding ores.");
		arcaneMagicPages.add("&nSoul Shard"+"\n&r"+"A soul shard can be found as a rare drop by mining coal ore.\n"
				+ "It can also be crafted by surround a piece of glowstone in a crafting table with 8 ink sacs.");
		arcaneMagicPages.add("&nEarth Shard"+"\n&r"+"An earth shard can be found as a rare drop by mining iron ore.\n"
				+ "It can also be crafted by surround a piece of glowstone in a crafting table with 8 gray dye.");
		arcaneMagicPages.add("&nWater Shard"+"\n&r"+"A water shard can be found as a rare drop by mining lapis ore.\n"
				+ "It can also be crafted by surround a piece of glowstone in a crafting table with 8 lapis.");
		arcaneMagicPages.add("&nFire Shard"+"\n&r"+"A fire shard can be found as a rare drop by mining redstone ore.\n"
				+ "It can also be crafted by surround a piece of glowstone in a crafting table with 8 rose red.");
		arcaneMagicPages.add("&nLight Shard"+"\n&r"+"A light shard can be found as a rare drop by mining diamond ore.\n"
				+ "It can also be crafted by surround a piece of glowstone in a crafting table with 8 light blue dye.");
		arcaneMagicPages.add("&nDark Shard"+"\n&r"+"A dark shard can be found as a rare drop by mining emerald ore.\n"
				+ "It can also be crafted by surround a piece of glowstone in a crafting table with 8 flint.");
		arcaneMagicPages.add("&nGems"+"\n&r"+"Gems are a more powerful version of a shard. Each shard has its own gem equivalent.\n\n"
				+ "Arcane Recipe:\n- 8 of chosen shard in each slot");
		arcaneMagicPages.add("&nArcane Gem"+"\n&r"+"An arcane gem is a powerful tool and is used in many rituals and infusions.");
		arcaneMagicPages.add("&nArcane Amulet"+"\n&r"+"An arcane amulet is an upgraded version of an arcane gem.");
		arcaneMagicPages.add("&nMagical Divining Rod"+"\n&r"+"This is an upgraded divining rod that has a larger radius and is used to perform dark rituals.");
		arcaneMagicPages.add("&nArcane Smelter"+"\n&r"+"An arcane smelter is used to smelt magical items.");
		
		File defaultBook = new File("plugins/WitcheryX/WitcheryBook/Default Arcane Magic Book.yml");

		YamlConfiguration ymlb = YamlConfiguration
				.loadConfiguration(defaultBook);
		// Clearing the stored key makes the save rewrite the default copy from the current
		// hard-coded pages.
		if(defaultBook.exists())
			ymlb.set("Book Pages", null);
		
		try {
			defaultBook.createNewFile();
		} catch (Exception e) {}
		
		ymlb.addDefault("Book Pages", arcaneMagicPages);
		ymlb.options().copyDefaults(true);
		
		try {
			ymlb.save(defaultBook);
		} catch (Exception e) {}
				
		File file = new File("plugins/WitcheryX/WitcheryBook/Arcane Magic Book.yml");

		YamlConfiguration yml = YamlConfiguration
				.loadConfiguration(file);
		
		boolean exists = false;
		
		// Records whether the editable file held pages of its own before defaults are merged in.
		if(yml.get("Book Pages") != null)
			exists = true;
		
		yml.addDefault("Book Pages", arcaneMagicPages);
		yml.options().copyDefaults(true);
		
		
		try {
			yml.save(file);
		} catch (Exception e) {}
				
		// Pages from the file are taken only when they existed before this run and
		// FileHandler.useDefaultBooks() is false.
		if(exists && !FileHandler.useDefaultBooks())
			arcaneMagicPages = (ArrayList<String>) yml.get("Book Pages");

		// Built after the files are saved, so only the in-game book sees translated codes.
		ArrayList<String> pageChange = new ArrayList<String>();
		
		
		for(String s : arcaneMagicPages)
			pageChange.add(ChatColor.translateAlternateColorCodes('&', s));
		
		arcaneMagicPages.clear();
		
		for(String s : pageChange)
			arcaneMagicPages.add(s);
		
		
		bookMeta.setPages(arcaneMagicPages);
		
		
		writtenBook.setItemMeta(bookMeta);
		
		arcaneMagic = writtenBook;
		
		ShapelessRecipe book = new ShapelessRecipe(writtenBook);
		book.addIngredient(Material.BOOK);
		book.addIngredient(Material.BONE);
		book.addIngredient(Material.BUCKET);
		book.addIngredient(Material.ROTTEN_FLESH);
		book.addIngredient(Material.GLASS_BOTTLE);
		
		// No recipe is added while reloading.
		if(!Main.RELOADING)Bukkit.addRecipe(book);
		
	}
	
	/**
	 * Dark magic book; its recipe shares coal with the collecting fumes book, which swaps the
	 * glass bottle for a furnace, so the two sets stay distinct.
	 */
	@SuppressWarnings("deprecation")
	private void createDarkMagic(){
		
		// Reset for the same reason as the other static page lists.
		darkMagicPages.clear();
		
		ItemStack writtenBook = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta bookMeta = (BookMeta) writtenBook.getItemMeta();
		bookMeta.setTitle("Witch's Dark Magic");
		bookMeta.setAuthor("An Ancient Witch");
		
		// The intro page is longer than the ritual pages; each add after it is a single page.
		darkMagicPages.add("&n&lDark Magic"+"\n&r"+"Dark magic is used to inflict dark curses upon players.\n\n"
				+ "This type of magic is mainly used with with tagkits and special items to achieve pure evil.\n\n"
				+ "All dark rituals must be performed at night.");
		darkMagicPages.add("&nDark Circle Emitter"+"\n&r"+"Used to emit a dark circle and perform rituals. Can be enabled or disabled using the magical divining rod.");
		darkMagicPages.add("&nDark Circle"+"\n&r"+"To enable a dark circle, sneak and right click on the your dark circle emitter with a magical divining rod. "
				+ "You can de-activate it by repeating this.\nThe circle must be active to do anything.");
		darkMagicPages.add("&nRitual of the Gods\n&rStrikes lightning upon the bound player.");
		darkMagicPages.add("&nRitual of Hell\n&rSets fire to where the bound player is standing.");
		darkMagicPages.add("&nRitual of the Storms\n&rCreates a storm in the world you are in.");
		darkMagicPages.add("&nCurse of the Gods\n&rStrikes lightning multiple times upon the bound player.");
		darkMagicPages.add("&nCurse of Hell\n&rSets fire to where the bound player is standing for a period of time.");
		darkMagicPages.add("&nCurse of Annoyance\n&rCauses random annoying things to happen to the bound player.");
		
		File defaultBook = new File("plugins/WitcheryX/WitcheryBook/Default Dark Magic Book.yml");

		YamlConfiguration ymlb = YamlConfiguration
				.loadConfiguration(defaultBook);
		// Existing content is removed so the default copy always matches the pages above.
		if(defaultBook.exists())
			ymlb.set("Book Pages", null);
		
		try {
			defaultBook.createNewFile();
		} catch (Exception e) {}
		
		ymlb.addDefault("Book Pages", darkMagicPages);
		ymlb.options().copyDefaults(true);
		
		try {
			ymlb.save(defaultBook);
		} catch (Exception e) {}
				
		File file = new File("plugins/WitcheryX/WitcheryBook/Dark Magic Book.yml");

		YamlConfiguration yml = YamlConfiguration
				.loadConfiguration(file);
		
		boolean exists = false;
		
		// The check must precede addDefault so an empty file is not mistaken for one holding
		// pages.
		if(yml.get("Book Pages") != null)
			exists = true;
		
		yml.addDefault("Book Pages", darkMagicPages);
		yml.options().copyDefaults(true);
		
		
		try {
			yml.save(file);
		} catch (Exception e) {}
				
		// Uses the file's pages only when they were there before this run and defaults are not
		// forced.
		if(exists && !FileHandler.useDefaultBooks())
			darkMagicPages = (ArrayList<String>) yml.get("Book Pages");

		ArrayList<String> pageChange = new ArrayList<String>();
		
		
		// Turns the '&' codes into section-sign codes for the item only.
		for(String s : darkMagicPages)
			pageChange.add(ChatColor.translateAlternateColorCodes('&', s));
		
		darkMagicPages.clear();
		
		for(String s : pageChange)
			darkMagicPages.add(s);
		
		
		bookMeta.setPages(darkMagicPages);
		
		
		writtenBook.setItemMeta(bookMeta);
		
		darkMagic = writtenBook;
		
		ShapelessRecipe book = new ShapelessRecipe(writtenBook);
		book.addIngredient(Material.BOOK);
		book.addIngredient(Material.BONE);
		book.addIngredient(Material.COAL);
		book.addIngredient(Material.ROTTEN_FLESH);
		book.addIngredient(Material.GLASS_BOTTLE);
		
		// Skipped while reloading, as with every book.
		if(!Main.RELOADING)Bukkit.addRecipe(book);
		
	}
	
	/**
	 * Arcane smelting book; its recipe pairs a furnace with the glass bottle, which tells it apart
	 * from the collecting fumes recipe.
	 */
	@SuppressWarnings("deprecation")
	private void createArcaneSmelting(){
		
		// Cleared so the three hard-coded pages are not added twice on a repeated init.
		arcaneSmeltingPages.clear();
		
		ItemStack writtenBook = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta bookMeta = (BookMeta) writtenBook.getItemMeta();
		bookMeta.setTitle("Witch's Arcane Smelting");
		bookMeta.setAuthor("An Ancient Witch");
		
		arcaneSmeltingPages.add("&n&lArcane Smelting"+"\n&r"+"Arcane smelting involves smelting magical items.\n\n"
				+ "It works as a normal furnace, except only special magic recipes can be used. These recipes also can't be used in a normal furnace");
		arcaneSmeltingPages.add("&nMandrake"+"\n&r"+"Occasionally when you kill a witch, they will drop Mandrake Root which they have collected. "
				+ "If you smelt this in an arcane smelter, you will get mandrake seeds which can be planted.");
		arcaneSmeltingPages.add("&nBelladonna"+"\n&r"+"Occasionally when you kill a witch, they will drop a Belladonna Lily which they have collected. "
				+ "If you smelt this in an arcane smelter, you will get belladonna seeds which can be planted.");
		
		File defaultBook = new File("plugins/WitcheryX/WitcheryBook/Default Arcane Smelting Book.yml");

		YamlConfiguration ymlb = YamlConfiguration
				.loadConfiguration(defaultBook);
		// Forces the default copy to be rewritten from the hard-coded pages.
		if(defaultBook.exists())
			ymlb.set("Book Pages", null);
		
		try {
			defaultBook.createNewFile();
		} catch (Exception e) {}
		
		ymlb.addDefault("Book Pages", arcaneSmeltingPages);
		ymlb.options().copyDefaults(true);
		
		try {
			ymlb.save(defaultBook);
		} catch (Exception e) {}
				
		File file = new File("plugins/WitcheryX/WitcheryBook/Arcane Smelting Book.yml");

		YamlConfiguration yml = YamlConfiguration
				.loadConfiguration(file);
		
		boolean exists = false;
		
		// Looks at the file's own content before defaults are added.
		if(yml.get("Book Pages") != null)
			exists = true;
		
		yml.addDefault("Book Pages", arcaneSmeltingPages);
		yml.options().copyDefaults(true);
		
		
		try {
			yml.save(file);
		} catch (Exception e) {}
				
		// File pages win only when they pre-existed and the default-books switch is off.
		if(exists && !FileHandler.useDefaultBooks())
			arcaneSmeltingPages = (ArrayList<String>) yml.get("Book Pages");

		ArrayList<String> pageChange = new ArrayList<String>();
		
		
		for(String s : arcaneSmeltingPages)
			pageChange.add(ChatColor.translateAlternateColorCodes('&', s));
		
		arcaneSmeltingPages.clear();
		
		for(String s : pageChange)
			arcaneSmeltingPages.add(s);
		
		
		bookMeta.setPages(arcaneSmeltingPages);
		
		
		writtenBook.setItemMeta(bookMeta);
		
		arcaneSmelting = writtenBook;
		
		ShapelessRecipe book = new ShapelessRecipe(writtenBook);
		book.addIngredient(Material.BOOK);
		book.addIngredient(Material.BONE);
		book.addIngredient(Material.FURNACE);
		book.addIngredient(Material.ROTTEN_FLESH);
		book.addIngredient(Material.GLASS_BOTTLE);
		
		// No recipe is registered during a reload.
		if(!Main.RELOADING)Bukkit.addRecipe(book);
		
	}
	
	/**
	 * Brewing book; NETHER_STALK is the material that makes its recipe distinct.
	 */
	@SuppressWarnings("deprecation")
	private void createBrewing(){
		
		// Reset to avoid doubling pages in the static list.
		brewingPages.clear();
		
		ItemStack writtenBook = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta bookMeta = (BookMeta) writtenBook.getItemMeta();
		bookMeta.setTitle("Witch's Brewing");
		bookMeta.setAuthor("An Ancient Witch");
		
		brewingPages.add("&n&lBrewing"+"\n&r"+"Brewing involves creating special potions to your advantage.\n\n"
				+ "Brewing uses special crops, brewing items, and a witch's kettle.");
		brewingPages.add("&nWitch's Kettle"+"\n&r"+"A kettle is where you brew your potions. Drop all the ingredients for your desired "
				+ "potion inside and right click it. It must have a fire underneath it to power it, and water inside to work.");
		brewingPages.add("&nBrew of Webs"+"\n&r"+"When thrown, explodes into a mess of webs.");
		brewingPages.add("&nBrew of Erosion"+"\n&r"+"When thrown, erodes all nearby land.");
		brewingPages.add("&nBrew of Wasting"+"\n&r"+"When thrown, kills all nearby foliage and gives players hunger.");
		brewingPages.add("&nBrew of Frost"+"\n&r"+"When thrown, freezes all nearby entities and water for a short period of time.");
		brewingPages.add("&nPotion of Sleeping"+"\n&r"+"Allows the player to enter a dream state - Can only be drunk in the overworld.");
		
		
		File defaultBook = new File("plugins/WitcheryX/WitcheryBook/Default Brewing Book.yml");

		YamlConfiguration ymlb = YamlConfiguration
				.loadConfiguration(defaultBook);
		// Clears the stored value so the save writes the hard-coded pages.
		if(defaultBook.exists())
			ymlb.set("Book Pages", null);
		
		try {
			defaultBook.createNewFile();
		} catch (Exception e) {}
		
		ymlb.addDefault("Book Pages", brewingPages);
		ymlb.options().copyDefaults(true);
		
		try {
			ymlb.save(defaultBook);
		} catch (Exception e) {}
				
		File file = new File("plugins/WitcheryX/WitcheryBook/Brewing Book.yml");

		YamlConfiguration yml = YamlConfiguration
				.loadConfiguration(file);
		
		boolean exists = false;
		
		// Decides whether the editable file already had its own pages.
		if(yml.get("Book Pages") != null)
			exists = true;
		
		yml.addDefault("Book Pages", brewingPages);
		yml.options().copyDefaults(true);
		
		
		try {
			yml.save(file);
		} catch (Exception e) {}
				
		// Reads edited pages back only under the same two conditions as the other books.
		if(exists && !FileHandler.useDefaultBooks())
			brewingPages = (ArrayList<String>) yml.get("Book Pages");

		ArrayList<String> pageChange = new ArrayList<String>();
		
		
		for(String s : brewingPages)
			pageChange.add(ChatColor.translateAlternateColorCodes('&', s));
		
		brewingPages.clear();
		
		for(String s : pageChange)
			brewingPages.add(s);
		
		
		bookMeta.setPages(brewingPages);
		
		
		writtenBook.setItemMeta(bookMeta);
		
		brewing = writtenBook;
		
		ShapelessRecipe book = new ShapelessRecipe(writtenBook);
		book.addIngredient(Material.BOOK);
		book.addIngredient(Material.BONE);
		book.addIngredient(Material.NETHER_STALK);
		book.addIngredient(Material.ROTTEN_FLESH);
		book.addIngredient(Material.GLASS_BOTTLE);
		
		// Not added while reloading.
		if(!Main.RELOADING)Bukkit.addRecipe(book);
		
	}
	
	/**
	 * Collecting fumes book; its recipe is the only one without a glass bottle, using coal and a
	 * furnace with the book, bone and rotten flesh.
	 */
	@SuppressWarnings("deprecation")
	private void createCollectingFumes(){
		
		// Cleared so repeated init calls do not duplicate the pages.
		collectingFumesPages.clear();
		
		ItemStack writtenBook = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta bookMeta = (BookMeta) writtenBook.getItemMeta();
		bookMeta.setTitle("Witch's Collecting Fumes");
		bookMeta.setAuthor("An Ancient Witch");
		
		collectingFumesPages.add("&n&lCollecting Fumes"+"\n&r"+"Collecting fumes involves burning substances and collecting useful fumes out of it.\n\n"
				+ "This involves an oven and burning items to collect their fumes.");
		collectingFumesPages.add("&nWitch's Oven"+"\n&r"+"The oven, as described before, collects useful fumes in a bottle. A glass bottle must be used in the correct place to collect the fumes.");
		collectingFumesPages.add("&nFoul Fumes"+"\n&r"+"Foul fumes are collected from an oven. It is the most common type of fuel.\n\nCreated as a by-product from:\n"
				+ "Logs\nFood\nJungle Sapling");
		collectingFumesPages.add("&nExhale of the Horned One"+"\n&r"+"Exhale of the Horned One are collected from an oven. It is the most common type of fuel.\n\nCreated as a by-product from:\n"
				+ "Oak Sapling");
		collectingFumesPages.add("&nHint of Rebirth"+"\n&r"+"Hint of Rebirth is collected from an oven with a jar.\n\nCreated as a by-product from:\n"
				+ "Spruce Sapling");
		collectingFumesPages.add("&nBreath of the Goddess"+"\n&r"+"Breath of the Goddess is collected from an oven with a jar.\n\nCreated as a by-product from:\n"
				+ "Birch Sapling");
		collectingFumesPages.add("&nReek of Misfortune"+"\n&r"+"Reek of Misfortune is collected from an oven with a jar.\n\nCreated as a by-product from:\n"
				+ "Acacia Sapling");
		collectingFumesPages.add("&nWhiff of Magic"+"\n&r"+"Whiff of Magic is collected from an oven with a jar.\n\nCreated as a by-product from:\n"
				+ "Dandelion");
		collectingFumesPages.add("&nOdour of Purity"+"\n&r"+"Odour of Purity is collected from an oven with a jar.\n\nCreated as a by-product from:\n"
				+ "Poppy");
		
		File defaultBook = new File("plugins/WitcheryX/WitcheryBook/Default Collecting Fumes Book.yml");

		YamlConfiguration ymlb = YamlConfiguration
				.loadConfiguration(defaultBook);
		// The default copy is rebuilt from the hard-coded pages on each run.
		if(defaultBook.exists())
			ymlb.set("Book Pages", null);
		
		try {
			defaultBook.createNewFile();
		} catch (Exception e) {}
		
		ymlb.addDefault("Book Pages", collectingFumesPages);
		ymlb.options().copyDefaults(true);
		
		try {
			ymlb.save(defaultBook);
		} catch (Exception e) {}
				
		File file = new File("plugins/WitcheryX/WitcheryBook/Collecting Fumes Book.yml");

		YamlConfiguration yml = YamlConfiguration
				.loadConfiguration(file);
		
		boolean exists = false;
		
		// Checked before addDefault so the result shows only what the file held.
		if(yml.get("Book Pages") != null)
			exists = true;
		
		yml.addDefault("Book Pages", collectingFumesPages);
		yml.options().copyDefaults(true);
		
		
		try {
			yml.save(file);
		} catch (Exception e) {}
				
		// File pages replace the hard-coded ones only when both conditions hold.
		if(exists && !FileHandler.useDefaultBooks())
			collectingFumesPages = (ArrayList<String>) yml.get("Book Pages");

		ArrayList<String> pageChange = new ArrayList<String>();
		
		
		for(String s : collectingFumesPages)
			pageChange.add(ChatColor.translateAlternateColorCodes('&', s));
		
		collectingFumesPages.clear();
		
		for(String s : pageChange)
			collectingFumesPages.add(s);
		
		
		bookMeta.setPages(collectingFumesPages);
				
		writtenBook.setItemMeta(bookMeta);
		
		collectingFumes = writtenBook;
		
		ShapelessRecipe book = new ShapelessRecipe(writtenBook);
		book.addIngredient(Material.BOOK);
		book.addIngredient(Material.BONE);
		book.addIngredient(Material.COAL);
		book.addIngredient(Material.ROTTEN_FLESH);
		book.addIngredient(Material.FURNACE);
		
		// During a reload no recipe is added, so an earlier registration keeps its result.
		if(!Main.RELOADING)Bukkit.addRecipe(book);
		
	}

}
