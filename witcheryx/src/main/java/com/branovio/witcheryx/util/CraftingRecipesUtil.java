/*
 * Builds a paged, read-only recipe guide out of Bukkit chest inventories and lets players move
 * through it by clicking. init creates shared button items, seven category pages and one page per
 * custom, machine and vanilla recipe, storing each in INVENTORIES under a string key such as
 * "MAIN_1", a category title plus "_" and a page number, a display name plus "_CUSTOM_" and a
 * number, or a material name plus "_DEFAULT". Each player's position is a ">"-separated trail of
 * such keys in VIEWING_BOOK: openCraftingBook opens the trail's last key, showNewPage appends to
 * it and showLastPage drops its tail. onInventoryClick turns clicks on buttons and listed items
 * into those navigation calls and cancels clicks while a guide window is on top. init must run
 * before openCraftingBook, because pages are only looked up in INVENTORIES, never built when a
 * player asks for them.
 */
package com.branovio.witcheryx.util;

import com.branovio.witcheryx.blocks.ArcaneInfuser;
import com.branovio.witcheryx.blocks.DarkCircleEmitter;
import com.branovio.witcheryx.blocks.Kettle;
import com.branovio.witcheryx.blocks.Oven;
import com.branovio.witcheryx.crafting.ArcaneRecipe;
import com.branovio.witcheryx.crafting.Blocks;
import com.branovio.witcheryx.crafting.BrewRecipe;
import com.branovio.witcheryx.crafting.DarkRecipe;
import com.branovio.witcheryx.crafting.Items;
import com.branovio.witcheryx.crafting.OvenRecipe;
import com.branovio.witcheryx.crafting.WitcheryBook;
import com.branovio.witcheryx.util.enchantments.Enchantments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;

/**
 * All guide state sits in static fields, so every player opens the same prebuilt Inventory
 * objects; only the two event handlers are instance methods.
 */
public class CraftingRecipesUtil {
	
	// This util was set in place to display every
	// crafting recipe in game through an elegant 
	// Crafting Gui.

	public static HashMap<Player,String> VIEWING_BOOK = new HashMap<Player,String>();
	/**
	 * Players who opened the guide through openCraftingBook; the click handler navigates only for
	 * players listed here, and inventoryCloseEvent removes them. Because it is a list,
	 * openCraftingBook checks contains before adding so each player appears once.
	 */
	public static ArrayList<Player> IN_BOOK = new ArrayList<Player>();
	/**
	 * Page key to prebuilt inventory. A put with an existing key replaces the earlier page, so two
	 * recipes whose cleaned names give the same "_CUSTOM_1" key leave only the one stored last.
	 * Opening a page shows the same Inventory object to every player viewing it.
	 */
	public static HashMap<String,Inventory> INVENTORIES = new HashMap<String,Inventory>();
	
	// The First Seven are used as page defaults.
	public static ItemStack BACK;
	/**
	 * NEXT and PREVIOUS are the same pane type and durability (5); the click handler tells them
	 * apart only by their gray display names.
	 */
	public static ItemStack NEXT;
	public static ItemStack PREVIOUS;
	/**
	 * Put at slot 31 of arcane, blood infusion and oven recipe pages only; clicking it makes the
	 * handler read slot 10 of that page to pick which example window to open.
	 */
	public static ItemStack EXAMPLE;
	/**
	 * The recipe-kind markers below sit at slot 10 of recipe pages. The click handler compares
	 * clicked items with equals against each of them, so clicking a marker never tries to open a
	 * page for the marker itself.
	 */
	public static ItemStack SHAPELESS_RECIPE;
	public static ItemStack SHAPED_RECIPE;
	public static ItemStack FURNACE_RECIPE;
	/**
	 * Same material as SHAPED_RECIPE and BLOOD_INFUSER; the GLOW enchant and the display name make
	 * ItemStack.equals, which compares meta, tell the three apart when the Show Example handler
	 * checks slot 10.
	 */
	public static ItemStack ARCANE_INFUSER;
	/**
	 * Marker for the two smelter pages; no handler branch matches it, so those pages have no
	 * example window.
	 */
	public static ItemStack ARCANE_SMELTER;
	public static ItemStack BLOOD_INFUSER;
	/**
	 * Marker for dark circle pages, which carry no EXAMPLE button.
	 */
	public static ItemStack DARK_CIRCLE;
	/**
	 * Marker for brew pages, which also carry no EXAMPLE button.
	 */
	public static ItemStack KETTLE;
	/**
	 * Checked by equals against slot 10 to choose the oven example, which reads slots 13, 16 and
	 * 25 of the page.
	 */
	public static ItemStack OVEN;
	
	/**
	 * Display-only stacks for poppets after binding: listed on the Blood Magic page and shown as
	 * outputs on the blood infusion pages. Their white display names, with color codes stripped,
	 * form those pages' keys.
	 */
	private static ItemStack BOUND_DeathProtectionPoppet;
	private static ItemStack BOUND_LeechPoppet;
	private static ItemStack BOUND_HungerPoppet;
	private static ItemStack BOUND_CursedPoppet;
	private static ItemStack BOUND_GhastlyPoppet;
	private static ItemStack BOUND_HarmingPoppet;
	private static ItemStack BOUND_AttractivePoppet_MOBS;
	private static ItemStack BOUND_AttractivePoppet_ITEMS;
	
	/**
	 * Builds every guide page; the order of steps matters. Button and marker items must exist
	 * before any page places them. init_brews and init_oven number their pages by probing
	 * INVENTORIES, so they see keys already written by init_arcane_recipes; if an arcane output
	 * shares a cleaned name with a brew output, the arcane page keeps "_CUSTOM_1" and the first
	 * brew page becomes "_CUSTOM_2". init_dark_recipes runs last, so its "_CUSTOM_1" pages replace
	 * any earlier page with the same cleaned curse name.
	 */
	public static void init(){
		
		// A plain workbench with a name and lore; its meta differs from ARCANE_INFUSER's, so
		// equals checks against the markers keep them apart.
		SHAPELESS_RECIPE = new ItemStack(Material.WORKBENCH);
		ItemMeta SHAPELESS_RECIPE_META = SHAPELESS_RECIPE.getItemMeta();
		SHAPELESS_RECIPE_META.setDisplayName(ChatColor.YELLOW + "Shapless Recipe");
		SHAPELESS_RECIPE_META.setLore(Arrays.asList(ChatColor.GRAY + "A normal recipe in a crafting table"));
		SHAPELESS_RECIPE.setItemMeta(SHAPELESS_RECIPE_META);
		
		SHAPED_RECIPE = new ItemStack(Material.WORKBENCH);
		ItemMeta SHAPED_RECIPE_META = SHAPED_RECIPE.getItemMeta();
		SHAPED_RECIPE_META.setDisplayName(ChatColor.YELLOW + "Shaped Recipe");
		SHAPED_RECIPE_META.setLore(Arrays.asList(ChatColor.GRAY + "A normal recipe in a crafting table"));
		SHAPED_RECIPE.setItemMeta(SHAPED_RECIPE_META);
		
		FURNACE_RECIPE = new ItemStack(Material.FURNACE);
		ItemMeta FURNACE_RECIPE_META = FURNACE_RECIPE.getItemMeta();
		FURNACE_RECIPE_META.setDisplayName(ChatColor.YELLOW + "Furnace Recipe");
		FURNACE_RECIPE_META.setLore(Arrays.asList(ChatColor.GRAY + "A normal recipe in a furnace"));
		FURNACE_RECIPE.setItemMeta(FURNACE_RECIPE_META);
		
		// Unlike the plain recipe markers, the machine markers carry the GLOW enchant.
		ARCANE_INFUSER = new ItemStack(Material.WORKBENCH);
		ItemMeta ARCANE_INFUSER_META = ARCANE_INFUSER.getItemMeta();
		ARCANE_INFUSER_META.addEnchant(Enchantments.GLOW, 1, true);
		ARCANE_INFUSER_META.setDisplayName(ChatColor.YELLOW + "Arcane Infuser Recipe");
		ARCANE_INFUSER_META.setLore(Arrays.asList(ChatColor.GRAY + "Place these items into an Arcane Infuser"));
		ARCANE_INFUSER.setItemMeta(ARCANE_INFUSER_META);
		
		ARCANE_SMELTER = new ItemStack(Material.FURNACE);
		ItemMeta ARCANE_SMELTER_META = ARCANE_SMELTER.getItemMeta();
		ARCANE_SMELTER_META.addEnchant(Enchantments.GLOW, 1, true);
		ARCANE_SMELTER_META.setDisplayName(ChatColor.YELLOW + "Arcane Furnace Recipe");
		ARCANE_SMELTER_META.setLore(Arrays.asList(ChatColor.GRAY + "Smelt these items in an Arcane Furnace"));
		ARCANE_SMELTER.setItemMeta(ARCANE_SMELTER_META);
		
		BLOOD_INFUSER = new ItemStack(Material.WORKBENCH);
		ItemMeta BLOOD_INFUSER_META = BLOOD_INFUSER.getItemMeta();
		BLOOD_INFUSER_META.addEnchant(Enchantments.GLOW, 1, true);
		BLOOD_INFUSER_META.setDisplayName(ChatColor.YELLOW + "Blood Infuser Recipe");
		BLOOD_INFUSER_META.setLore(Arrays.asList(ChatColor.GRAY + "Place these items into an Blood Infuser"));
		BLOOD_INFUSER.setItemMeta(BLOOD_INFUSER_META);

		// Material.STEP with default durability stands for the dark circle.
		DARK_CIRCLE = new ItemStack(Material.STEP);
		ItemMeta DARK_CIRCLE_META = DARK_CIRCLE.getItemMeta();
		DARK_CIRCLE_META.addEnchant(Enchantments.GLOW, 1, true);
		DARK_CIRCLE_META.setDisplayName(ChatColor.YELLOW + "Dark Circle Recipe");
		DARK_CIRCLE_META.setLore(Arrays.asList(ChatColor.GRAY + "Drop these items into a dark circle"));
		DARK_CIRCLE.setItemMeta(DARK_CIRCLE_META);
		
		KETTLE = new ItemStack(Material.CAULDRON_ITEM);
		ItemMeta KETTLE_META = KETTLE.getItemMeta();
		KETTLE_META.addEnchant(Enchantments.GLOW, 1, true);
		KETTLE_META.setDisplayName(ChatColor.YELLOW + "Kettle Recipe");
		KETTLE_META.setLore(Arrays.asList(ChatColor.GRAY + "Drop these items into a kettle filled with water"));
		KETTLE.setItemMeta(KETTLE_META);
		
		OVEN = new ItemStack(Material.DROPPER);
		ItemMeta OVEN_META = OVEN.getItemMeta();
		OVEN_META.addEnchant(Enchantments.GLOW, 1, true);
		OVEN_META.setDisplayName(ChatColor.YELLOW + "Oven Recipe");
		OVEN_META.setLore(Arrays.asList(ChatColor.GRAY + "Put these items into an oven"));
		OVEN.setItemMeta(OVEN_META);
		
		// BACK is a plain BOOK named red "Back"; the click handler reacts to a BOOK only when its
		// display name equals exactly that string, so the bold title books at slot 4 do nothing.
		BACK = new ItemStack(Material.BOOK);
		ItemMeta BACK_META = BACK.getItemMeta();
		BACK_META.setDisplayName(ChatColor.RED + "Back");
		BACK.setItemMeta(BACK_META);
		
		// Black filler (durability 15) named with a single space so it shows no visible tooltip.
		// It is a STAINED_GLASS_PANE, so clicks reach the pane branch of the handler, where its
		// name matches no button label and nothing happens.
		ItemStack BLANK = new ItemStack(Material.STAINED_GLASS_PANE);
		BLANK.setDurability((short) 15);
		ItemMeta blankItemMeta = BLANK.getItemMeta();
		blankItemMeta.setDisplayName(" ");
		BLANK.setItemMeta(blankItemMeta);
		
		// Previous and next buttons are placed only where a neighbouring page exists; the handler
		// still checks INVENTORIES before moving.
		PREVIOUS = new ItemStack(Material.STAINED_GLASS_PANE);
		PREVIOUS.setDurability((short) 5);
		ItemMeta previousItemMeta = PREVIOUS.getItemMeta();
		previousItemMeta.setDisplayName(ChatColor.GRAY + "Previous Page");
		PREVIOUS.setItemMeta(previousItemMeta);
		
		NEXT = new ItemStack(Material.STAINED_GLASS_PANE);
		NEXT.setDurability((short) 5);
		ItemMeta nextItemMeta = NEXT.getItemMeta();
		nextItemMeta.setDisplayName(ChatColor.GRAY + "Next Page");
		NEXT.setItemMeta(nextItemMeta);
		
		// Durability 4 sets this pane apart from the navigation panes; the handler still matches
		// it by name only.
		EXAMPLE = new ItemStack(Material.STAINED_GLASS_PANE);
		EXAMPLE.setDurability((short) 4);
		ItemMeta exampleItemMeta = EXAMPLE.getItemMeta();
		exampleItemMeta.setDisplayName(ChatColor.GRAY + "Show Example");
		EXAMPLE.setItemMeta(exampleItemMeta);
		
		// Used for item defaults
		BOUND_DeathProtectionPoppet = new ItemStack(Material.ARMOR_STAND);
		// Each bound poppet gets a white name and the GLOW enchant. Stripped of color codes the
		// name becomes a page key, e.g. "§fHunger Poppet - Player" becomes "Hunger Poppet -
		// Player_CUSTOM_1", the key init_blood_infusion stores that poppet's page under.
		ItemMeta BDPP = BOUND_DeathProtectionPoppet.getItemMeta();
		BDPP.setDisplayName(ChatColor.WHITE + "Death Protection Poppet - Player");
		// The use-count lore carries no color code; the Ghastly, Harming and both Attractive
		// poppets get no lore at all.
		BDPP.setLore(Arrays.asList("Uses: 1"));
		BDPP.addEnchant(Enchantments.GLOW, 1, true);
		BOUND_DeathProtectionPoppet.setItemMeta(BDPP);
		
		BOUND_LeechPoppet = new ItemStack(Material.ARMOR_STAND);
		ItemMeta LP = BOUND_LeechPoppet.getItemMeta();
		LP.setDisplayName(ChatColor.WHITE + "Leech Poppet - Player - Target");
		LP.setLore(Arrays.asList("Uses: 20"));
		LP.addEnchant(Enchantments.GLOW, 1, true);
		BOUND_LeechPoppet.setItemMeta(LP);
		
		BOUND_HungerPoppet = new ItemStack(Material.ARMOR_STAND);
		ItemMeta HP = BOUND_HungerPoppet.getItemMeta();
		HP.setDisplayName(ChatColor.WHITE + "Hunger Poppet - Player");
		HP.setLore(Arrays.asList("Uses: 20"));
		HP.addEnchant(Enchantments.GLOW, 1, true);
		BOUND_HungerPoppet.setItemMeta(HP);
		
		BOUND_CursedPoppet = new ItemStack(Material.ARMOR_STAND);
		ItemMeta CP = BOUND_CursedPoppet.getItemMeta();
		CP.setDisplayName(ChatColor.WHITE + "Cursed Poppet - Player");
		CP.setLore(Arrays.asList("Uses: 1"));
		CP.addEnchant(Enchantments.GLOW, 1, true);
		BOUND_CursedPoppet.setItemMeta(CP);
		
		BOUND_GhastlyPoppet = new ItemStack(Material.ARMOR_STAND);
		ItemMeta GP = BOUND_GhastlyPoppet.getItemMeta();
		GP.setDisplayName(ChatColor.WHITE + "Ghastly Poppet - Mobs");
		GP.addEnchant(Enchantments.GLOW, 1, true);
		BOUND_GhastlyPoppet.setItemMeta(GP);
		
		BOUND_HarmingPoppet = new ItemStack(Material.ARMOR_STAND);
		ItemMeta HaP = BOUND_HarmingPoppet.getItemMeta();
		HaP.setDisplayName(ChatColor.WHITE + "Harming Poppet - Player");
		HaP.addEnchant(Enchantments.GLOW, 1, true);
		BOUND_HarmingPoppet.setItemMeta(HaP);
		
		BOUND_AttractivePoppet_MOBS = new ItemStack(Material.ARMOR_STAND);
		ItemMeta APM = BOUND_AttractivePoppet_MOBS.getItemMeta();
		APM.setDisplayName(ChatColor.WHITE + "Attractive Poppet - Mobs");
		APM.addEnchant(Enchantments.GLOW, 1, true);
		BOUND_AttractivePoppet_MOBS.setItemMeta(APM);
		
		BOUND_AttractivePoppet_ITEMS = new ItemStack(Material.ARMOR_STAND);
		ItemMeta API = BOUND_AttractivePoppet_ITEMS.getItemMeta();
		API.setDisplayName(ChatColor.WHITE + "Attractive Poppet - Items");
		API.addEnchant(Enchantments.GLOW, 1, true);
		BOUND_AttractivePoppet_ITEMS.setItemMeta(API);
		
		// Page for main menu
		{
			// The main page lists the seven category books. Clicking one while the trail ends in a
			// "MAIN_" key opens that book's cleaned title plus "_1".
			ArrayList<ItemStack> mainItems = new ArrayList<ItemStack>();
			mainItems.add(WitcheryBook.witchJournal);
			mainItems.add(WitcheryBook.bloodMagic);
			mainItems.add(WitcheryBook.arcaneMagic);
			mainItems.add(WitcheryBook.darkMagic);
			mainItems.add(WitcheryBook.arcaneSmelting);
			mainItems.add(WitcheryBook.brewing);
			mainItems.add(WitcheryBook.collectingFumes);
			// Ceiling of size / 18, with 18 item slots (9 to 26) per page. For 7 items (6 / 18) +
			// 1 = 1 page; for 19 items (18 / 18) + 1 = 2 pages. An empty list gives (-1 / 18) + 1
			// = 1 because integer division truncates toward zero, so each category has at least
			// one page.
			int mainPages = ((mainItems.size() - 1) / 18) + 1;
			
			for(int page = 1; page <= mainPages; page++){
				// 36 slots form four rows: header 0-8, items 9-26, footer 27-35. The title must
				// contain "WitcheryX Guide", as onInventoryClick cancels clicks only when the top
				// window's title does.
				Inventory mainInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
				{ ItemStack titleItem = new ItemStack(Material.BOOK);
				ItemMeta titleItemMeta = titleItem.getItemMeta();
				titleItemMeta.setDisplayName(ChatColor.BOLD + "Main Menu");
				titleItem.setItemMeta(titleItemMeta);
				// The title book sits at slot 4, which the header loop below skips so the filler
				// does not cover it.
				mainInventory.setItem(4, titleItem); }
				
				// First line
				for(int i = 0; i < 9; i++){
					// The main page has no Back button, so slot 0 gets filler like the rest of the
					// header.
					if(i != 4)
						mainInventory.setItem(i, BLANK);
				}
				
				// Last line
				for(int i = 27; i < 36; i++){
					// Slot 29 gets PREVIOUS only after the first page and slot 33 gets NEXT only
					// before the last; with 2 pages, page 1 shows only NEXT and page 2 only
					// PREVIOUS.
					if(i == 29)
						if(page > 1)
							mainInventory.setItem(i, PREVIOUS);
						else
							mainInventory.setItem(i, BLANK);
					else if(i == 33)
						if(page < mainPages)
							mainInventory.setItem(i, NEXT);
						else
							mainInventory.setItem(i, BLANK);
					else
						mainInventory.setItem(i, BLANK);
				}
				
				// Item Section
				int currentPos = 0;
				for(int pos = 9; pos < 27; pos++){
					// The list index is currentPos + 18 * (page - 1), so slot 9 on page 2 shows
					// item 18. Indices past the end leave slots empty; a null entry also leaves
					// its slot empty but still uses up a position.
					if(currentPos + (18 * (page - 1)) < mainItems.size())
						if(mainItems.get(currentPos + (18 * (page - 1))) != null)
							mainInventory.setItem(pos, mainItems.get(currentPos + (18 * (page - 1))));
					// currentPos advances even for skipped slots, keeping slot pos tied to index
					// pos - 9 on every page.
					currentPos++;
				}
				
				// "MAIN_1" is the key openCraftingBook starts a new trail with.
				INVENTORIES.put("MAIN_" + page, mainInventory);
			}
		}
		
		// Page for witch journal
		{
			// The Miscellaneous page lists two items and then every book again; clicking a book
			// here opens the book's own recipe page, because the trail no longer ends in a "MAIN_"
			// key.
			ArrayList<ItemStack> witchItems = new ArrayList<ItemStack>();
			witchItems.add(Items.DIVINING_ROD);
			witchItems.add(Items.ICY_NEEDLE);
			witchItems.add(WitcheryBook.witchJournal);
			witchItems.add(WitcheryBook.bloodMagic);
			witchItems.add(WitcheryBook.arcaneMagic);
			witchItems.add(WitcheryBook.darkMagic);
			witchItems.add(WitcheryBook.arcaneSmelting);
			witchItems.add(WitcheryBook.brewing);
			witchItems.add(WitcheryBook.collectingFumes);
			// Same page-count formula as the main page: 9 items give one page.
			int witchInventoryPages = ((witchItems.size() - 1) / 18) + 1;
			
			for(int page = 1; page <= witchInventoryPages; page++){
				Inventory witchInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
				{ ItemStack titleItem = new ItemStack(Material.BOOK);
				ItemMeta titleItemMeta = titleItem.getItemMeta();
				titleItemMeta.setDisplayName(ChatColor.BOLD + "Miscellaneous");
				titleItem.setItemMeta(titleItemMeta);
				witchInventory.setItem(0, BACK);
				witchInventory.setItem(4, titleItem); }
				
				// First line
				for(int i = 1; i < 10; i++){
					if(i != 4)
						witchInventory.setItem(i, BLANK);
				}
				
				// Last line
				for(int i = 27; i < 36; i++){
					if(i == 29)
						if(page > 1)
							witchInventory.setItem(i, PREVIOUS);
						else
							witchInventory.setItem(i, BLANK);
					else if(i == 33)
						if(page < witchInventoryPages)
							witchInventory.setItem(i, NEXT);
						else
							witchInventory.setItem(i, BLANK);
					else
						witchInventory.setItem(i, BLANK);
				}
				
				int currentPos = 0;
				for(int pos = 9; pos < 27; pos++){
					// The same page-offset indexing as the main page, reading from this page's own
					// list.
					if(currentPos + (18 * (page - 1)) < witchItems.size())
						if(witchItems.get(currentPos + (18 * (page - 1))) != null)
							witchInventory.setItem(pos, witchItems.get(currentPos + (18 * (page - 1))));
					currentPos++;
				}
				
				// The key is the journal's book title with color codes stripped plus "_" and the
				// page number, the same string the click handler builds from a clicked book, e.g.
				// a title "§cX" gives "X_1".
				INVENTORIES.put(clearFormatting(((BookMeta) WitcheryBook.witchJournal.getItemMeta()).getTitle()) + "_" + page, witchInventory);
			}
		}
		
		// Page for BloodMagic
		{
			// Unbound poppets, their bound forms, the infuser, tag kit and stand: 18 entries,
			// which fills exactly one page since (17 / 18) + 1 = 1.
			ArrayList<ItemStack> bloodMagicItems = new ArrayList<ItemStack>();
			bloodMagicItems.add(Blocks.BLOOD_INFUSER);
			bloodMagicItems.add(Items.TAGKIT);
			bloodMagicItems.add(Items.DEATH_PROTECTION_POPPET);
			bloodMagicItems.add(Items.LEECH_POPPET);
			bloodMagicItems.add(Items.HUNGER_POPPET);
			bloodMagicItems.add(Items.CURSED_POPPET);
			bloodMagicItems.add(Items.GHASTLY_POPPET);
			bloodMagicItems.add(Items.ATTRACTIVE_POPPET);
			bloodMagicItems.add(Items.HARMING_POPPET);
			bloodMagicItems.add(BOUND_DeathProtectionPoppet);
			bloodMagicItems.add(BOUND_LeechPoppet);
			bloodMagicItems.add(BOUND_HungerPoppet);
			bloodMagicItems.add(BOUND_CursedPoppet);
			bloodMagicItems.add(BOUND_GhastlyPoppet);
			bloodMagicItems.add(BOUND_HarmingPoppet);
			bloodMagicItems.add(BOUND_AttractivePoppet_MOBS);
			bloodMagicItems.add(BOUND_AttractivePoppet_ITEMS);
			bloodMagicItems.add(Blocks.POPPET_STAND);
			// Adding one more entry to this list would make (18 / 18) + 1 = 2 pages and place a
			// NEXT button on page 1.
			int bloodInventoryPages = ((bloodMagicItems.size() - 1) / 18) + 1;
			
			for(int page = 1; page <= bloodInventoryPages; page++){
				Inventory bloodMagicInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
				{ ItemStack titleItem = new ItemStack(Material.BOOK);
				ItemMeta titleItemMeta = titleItem.getItemMeta();
				titleItemMeta.setDisplayName(ChatColor.BOLD + "Blood Magic");
				titleItem.setItemMeta(titleItemMeta);
				bloodMagicInventory.setItem(0, BACK);
				bloodMagicInventory.setItem(4, titleItem); }
				
				// First line
				for(int i = 1; i < 10; i++){
					if(i != 4)
						bloodMagicInventory.setItem(i, BLANK);
				}
				
				// Last line
				for(int i = 27; i < 36; i++){
					if(i == 29)
						if(page > 1)
							bloodMagicInventory.setItem(i, PREVIOUS);
						else
							bloodMagicInventory.setItem(i, BLANK);
					else if(i == 33)
						if(page < bloodInventoryPages)
							bloodMagicInventory.setItem(i, NEXT);
						else
							bloodMagicInventory.setItem(i, BLANK);
					else
						bloodMagicInventory.setItem(i, BLANK);
				}
				
				int currentPos = 0;
				for(int pos = 9; pos < 27; pos++){
					if(currentPos + (18 * (page - 1)) < bloodMagicItems.size())
						if(bloodMagicItems.get(currentPos + (18 * (page - 1))) != null)
							bloodMagicInventory.setItem(pos, bloodMagicItems.get(currentPos + (18 * (page - 1))));
					currentPos++;
				}
				
				// Keyed by the cleaned Blood Magic book title, matching what a click on that book
				// from the main page looks up.
				INVENTORIES.put(clearFormatting(((BookMeta) WitcheryBook.bloodMagic.getItemMeta()).getTitle()) + "_" + page, bloodMagicInventory);
			}
		}

		// Page for ArcaneMagic
		{
			ArrayList<ItemStack> arcaneMagicItems = new ArrayList<ItemStack>();
			arcaneMagicItems.add(Blocks.ARCANE_INFUSER);
			arcaneMagicItems.add(Items.SOUL_SHARD);
			arcaneMagicItems.add(Items.EARTH_SHARD);
			arcaneMagicItems.add(Items.WATER_SHARD);
			arcaneMagicItems.add(Items.FIRE_SHARD);
			arcaneMagicItems.add(Items.LIGHT_SHARD);
			arcaneMagicItems.add(Items.DARK_SHARD);
			// Each arcane recipe output is appended after the seven fixed entries, so the page
			// count grows with the number of recipes; outputs are clickable and open their
			// "_CUSTOM_1" pages by display name.
			for(ArcaneRecipe AR : ArcaneInfuser.ArcaneRecipes){
				arcaneMagicItems.add(AR.Output);
			}
			int arcaneInventoryPages = ((arcaneMagicItems.size() - 1) / 18) + 1;
			
			for(int page = 1; page <= arcaneInventoryPages; page++){
				Inventory arcaneMagicInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
				{ ItemStack titleItem = new ItemStack(Material.BOOK);
				ItemMeta titleItemMeta = titleItem.getItemMeta();
				titleItemMeta.setDisplayName(ChatColor.BOLD + "Arcane Magic");
				titleItem.setItemMeta(titleItemMeta);
				arcaneMagicInventory.setItem(0, BACK);
				arcaneMagicInventory.setItem(4, titleItem); }
				
				// First line
				for(int i = 1; i < 10; i++){
					if(i != 4)
						arcaneMagicInventory.setItem(i, BLANK);
				}
				
				// Last line
				for(int i = 27; i < 36; i++){
					if(i == 29)
						if(page > 1)
							arcaneMagicInventory.setItem(i, PREVIOUS);
						else
							arcaneMagicInventory.setItem(i, BLANK);
					else if(i == 33)
						if(page < arcaneInventoryPages)
							arcaneMagicInventory.setItem(i, NEXT);
						else
							arcaneMagicInventory.setItem(i, BLANK);
					else
						arcaneMagicInventory.setItem(i, BLANK);
				}
				
				int currentPos = 0;
				for(int pos = 9; pos < 27; pos++){
					if(currentPos + (18 * (page - 1)) < arcaneMagicItems.size())
						if(arcaneMagicItems.get(currentPos + (18 * (page - 1))) != null)
							arcaneMagicInventory.setItem(pos, arcaneMagicItems.get(currentPos + (18 * (page - 1))));
					currentPos++;
				}
				
				INVENTORIES.put(clearFormatting(((BookMeta) WitcheryBook.arcaneMagic.getItemMeta()).getTitle()) + "_" + page, arcaneMagicInventory);
			}
		}
		
		// Page for Brewing
		{
			ArrayList<ItemStack> brewingItems = new ArrayList<ItemStack>();
			brewingItems.add(Blocks.KETTLE);
			// One entry per brew recipe, so two recipes with the same output appear twice here,
			// unlike the oven list below, which removes repeats.
			for(BrewRecipe BR : Kettle.BrewRecipes){
				brewingItems.add(BR.Output);
			}
			int brewingInventoryPages = ((brewingItems.size() - 1) / 18) + 1;
			
			for(int page = 1; page <= brewingInventoryPages; page++){
				Inventory brewingInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
				{ ItemStack titleItem = new ItemStack(Material.BOOK);
				ItemMeta titleItemMeta = titleItem.getItemMeta();
				titleItemMeta.setDisplayName(ChatColor.BOLD + "Brewing");
				titleItem.setItemMeta(titleItemMeta);
				brewingInventory.setItem(0, BACK);
				brewingInventory.setItem(4, titleItem); }
				
				// First line
				for(int i = 1; i < 10; i++){
					if(i != 4)
						brewingInventory.setItem(i, BLANK);
				}
				
				// Last line
				for(int i = 27; i < 36; i++){
					if(i == 29)
						if(page > 1)
							brewingInventory.setItem(i, PREVIOUS);
						else
							brewingInventory.setItem(i, BLANK);
					else if(i == 33)
						if(page < brewingInventoryPages)
							brewingInventory.setItem(i, NEXT);
						else
							brewingInventory.setItem(i, BLANK);
					else
						brewingInventory.setItem(i, BLANK);
				}
				
				int currentPos = 0;
				for(int pos = 9; pos < 27; pos++){
					if(currentPos + (18 * (page - 1)) < brewingItems.size())
						if(brewingItems.get(currentPos + (18 * (page - 1))) != null)
							brewingInventory.setItem(pos, brewingItems.get(currentPos + (18 * (page - 1))));
					currentPos++;
				}
				
				INVENTORIES.put(clearFormatting(((BookMeta) WitcheryBook.brewing.getItemMeta()).getTitle()) + "_" + page, brewingInventory);
			}
		}
		
		// Page for Collecting Fumes (oven)
		{
			ArrayList<ItemStack> ovenItems = new ArrayList<ItemStack>();
			ovenItems.add(Blocks.WITCH_OVEN);
			for(OvenRecipe OR : Oven.OvenRecipes){
				// Each oven recipe is shown as a water potion renamed to its jar output, matching
				// the jar built in init_oven so the cleaned names agree on the page key.
				ItemStack Jar = new ItemStack(Material.POTION);
				if(OR.JarOutput != null){
					PotionMeta JarMeta = (PotionMeta) Jar.getItemMeta();
					JarMeta.setBasePotionData(new PotionData(PotionType.WATER, false, false));
					JarMeta.setDisplayName(OR.JarOutput);
					Jar.setItemMeta(JarMeta);
				}
				boolean contains = false;
				for(ItemStack i : ovenItems){
					// A new jar is added only if no listed entry, the oven block included, already
					// has the same display name; three recipes with one jar output add a single
					// jar, and its page's NEXT button reaches the others.
					if(i.getItemMeta().getDisplayName().equals(Jar.getItemMeta().getDisplayName())){
						contains = true;
						break;
					}
				}
				if(!contains)
					ovenItems.add(Jar);
			}
			int ovenInventoryPages = ((ovenItems.size() - 1) / 18) + 1;
			
			for(int page = 1; page <= ovenInventoryPages; page++){
				Inventory ovenInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
				{ ItemStack titleItem = new ItemStack(Material.BOOK);
				ItemMeta titleItemMeta = titleItem.getItemMeta();
				titleItemMeta.setDisplayName(ChatColor.BOLD + "Collecting Fumes");
				titleItem.setItemMeta(titleItemMeta);
				ovenInventory.setItem(0, BACK);
				ovenInventory.setItem(4, titleItem); }
				
				// First line
				for(int i = 1; i < 10; i++){
					if(i != 4)
						ovenInventory.setItem(i, BLANK);
				}
				
				// Last line
				for(int i = 27; i < 36; i++){
					if(i == 29)
						if(page > 1)
							ovenInventory.setItem(i, PREVIOUS);
						else
							ovenInventory.setItem(i, BLANK);
					else if(i == 33)
						if(page < ovenInventoryPages)
							ovenInventory.setItem(i, NEXT);
						else
							ovenInventory.setItem(i, BLANK);
					else
						ovenInventory.setItem(i, BLANK);
				}
				
				int currentPos = 0;
				for(int pos = 9; pos < 27; pos++){
					if(currentPos + (18 * (page - 1)) < ovenItems.size())
						if(ovenItems.get(currentPos + (18 * (page - 1))) != null)
							ovenInventory.setItem(pos, ovenItems.get(currentPos + (18 * (page - 1))));
					currentPos++;
				}
				
				INVENTORIES.put(clearFormatting(((BookMeta) WitcheryBook.collectingFumes.getItemMeta()).getTitle()) + "_" + page, ovenInventory);
			}
		}
		
		// Page for Arcane Smelting
		{
			// A separate glowing furnace built here rather than the ARCANE_SMELTER marker, so the
			// handler's marker check does not filter it; clicking it looks up "Arcane
			// Smelter_CUSTOM_1", since the leading §f is stripped.
			ItemStack arcaneSmelter = new ItemStack(Material.FURNACE);
			ItemMeta arcaneSmelterM = arcaneSmelter.getItemMeta();
			arcaneSmelterM.setDisplayName(ChatColor.WHITE + "Arcane Smelter");
			arcaneSmelterM.addEnchant(Enchantments.GLOW, 1, true);
			arcaneSmelter.setItemMeta(arcaneSmelterM);
			
			ArrayList<ItemStack> arcaneSmelterItems = new ArrayList<ItemStack>();
			arcaneSmelterItems.add(arcaneSmelter);
			// Clicking Mandrake or Belladonna opens the page init_smelter stores under that item's
			// cleaned display name.
			arcaneSmelterItems.add(Items.MANDRAKE);
			arcaneSmelterItems.add(Items.BELLADONNA);
			int arcaneSmelterInventoryPages = ((arcaneSmelterItems.size() - 1) / 18) + 1;
			
			for(int page = 1; page <= arcaneSmelterInventoryPages; page++){
				Inventory arcaneSmelterInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
				{ ItemStack titleItem = new ItemStack(Material.BOOK);
				ItemMeta titleItemMeta = titleItem.getItemMeta();
				titleItemMeta.setDisplayName(ChatColor.BOLD + "Arcane Smelter");
				titleItem.setItemMeta(titleItemMeta);
				arcaneSmelterInventory.setItem(0, BACK);
				arcaneSmelterInventory.setItem(4, titleItem); }
				
				// First line
				for(int i = 1; i < 10; i++){
					if(i != 4)
						arcaneSmelterInventory.setItem(i, BLANK);
				}
				
				// Last line
				for(int i = 27; i < 36; i++){
					if(i == 29)
						if(page > 1)
							arcaneSmelterInventory.setItem(i, PREVIOUS);
						else
							arcaneSmelterInventory.setItem(i, BLANK);
					else if(i == 33)
						if(page < arcaneSmelterInventoryPages)
							arcaneSmelterInventory.setItem(i, NEXT);
						else
							arcaneSmelterInventory.setItem(i, BLANK);
					else
						arcaneSmelterInventory.setItem(i, BLANK);
				}
				
				int currentPos = 0;
				for(int pos = 9; pos < 27; pos++){
					if(currentPos + (18 * (page - 1)) < arcaneSmelterItems.size())
						if(arcaneSmelterItems.get(currentPos + (18 * (page - 1))) != null)
							arcaneSmelterInventory.setItem(pos, arcaneSmelterItems.get(currentPos + (18 * (page - 1))));
					currentPos++;
				}
				
				INVENTORIES.put(clearFormatting(((BookMeta) WitcheryBook.arcaneSmelting.getItemMeta()).getTitle()) + "_" + page, arcaneSmelterInventory);
			}
		}
		
		// Page for Dark Magic
		{
			ArrayList<ItemStack> darkCircleItems = new ArrayList<ItemStack>();
			darkCircleItems.add(Blocks.DARK_CIRCLE_EMITTER);
			for(DarkRecipe DR : DarkCircleEmitter.DarkRecipes){
				// Built the same way as the output crystal in init_dark_recipes, so its cleaned
				// name matches that page's key: curse "X" becomes "§fX" and then "X_CUSTOM_1".
				ItemStack Output = new ItemStack(Material.END_CRYSTAL);
				ItemMeta OutputMeta = Output.getItemMeta();
				OutputMeta.setDisplayName(ChatColor.WHITE + DR.Curse);
				// PowerUse is concatenated as text into the lore, so any value prints as written.
				OutputMeta.setLore(Arrays.asList(ChatColor.GRAY + "Power Requirement: " + DR.PowerUse));
				Output.setItemMeta(OutputMeta);
				darkCircleItems.add(Output);
			}
			int darkCircleInventoryPages = ((darkCircleItems.size() - 1) / 18) + 1;
			
			for(int page = 1; page <= darkCircleInventoryPages; page++){
				Inventory darkCircleInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
				{ ItemStack titleItem = new ItemStack(Material.BOOK);
				ItemMeta titleItemMeta = titleItem.getItemMeta();
				titleItemMeta.setDisplayName(ChatColor.BOLD + "Dark Circle");
				titleItem.setItemMeta(titleItemMeta);
				darkCircleInventory.setItem(0, BACK);
				darkCircleInventory.setItem(4, titleItem); }
				
				// First line
				for(int i = 1; i < 10; i++){
					if(i != 4)
						darkCircleInventory.setItem(i, BLANK);
				}
				
				// Last line
				for(int i = 27; i < 36; i++){
					if(i == 29)
						if(page > 1)
							darkCircleInventory.setItem(i, PREVIOUS);
						else
							darkCircleInventory.setItem(i, BLANK);
					else if(i == 33)
						if(page < darkCircleInventoryPages)
							darkCircleInventory.setItem(i, NEXT);
						else
							darkCircleInventory.setItem(i, BLANK);
					else
						darkCircleInventory.setItem(i, BLANK);
				}
				
				int currentPos = 0;
				for(int pos = 9; pos < 27; pos++){
					if(currentPos + (18 * (page - 1)) < darkCircleItems.size())
						if(darkCircleItems.get(currentPos + (18 * (page - 1))) != null)
							darkCircleInventory.setItem(pos, darkCircleItems.get(currentPos + (18 * (page - 1))));
					currentPos++;
				}
				
				INVENTORIES.put(clearFormatting(((BookMeta) WitcheryBook.darkMagic.getItemMeta()).getTitle()) + "_" + page, darkCircleInventory);
			}
		}
		
		// Custom Items
		init_blocks();
		// Books are covered by init_items, which also walks WitcheryBook.BOOKS.
		init_items();
		
		// Machines
		init_arcane_recipes();
		init_brews();
		init_oven();
		init_smelter();
		
		// Default Recipes
		init_default_items();
		
		// Fixed Item Inputs
		init_blood_infusion();
		
		init_dark_recipes();
		
		// Reached only if every builder above returned without throwing.
		Dev.consoleMessage("Successfully loaded recipes.");
		Dev.consoleBlank();
		
	}
	
	/**
	 * Opens a 27-slot mock oven. Label panes at 1, 3, 5, 10 and 12 each name the slot to their
	 * left; the given stacks go to 0 (input), 9 (output) and 11 (jar), with coal at 4 and a glass
	 * bottle at 2. The click handler passes the page's slots 13, 16 and 25, as laid out by
	 * init_oven. The title contains "WitcheryX Guide", so clicks here are cancelled.
	 */
	private static void ovenExample(Player p, ItemStack Input, ItemStack Jar, ItemStack Output){
		
		Inventory oven = Bukkit.createInventory(null, 27, "WitcheryX Guide > Oven");
		
		ItemStack blank = new ItemStack(Material.STAINED_GLASS_PANE);
		blank.setDurability((short) 15);
		ItemMeta im = blank.getItemMeta();
		im.setDisplayName(" ");
		blank.setItemMeta(im);
		
		ItemStack input = new ItemStack(Material.STAINED_GLASS_PANE);
		input.setDurability((short) 15);
		ItemMeta imi = input.getItemMeta();
		imi.setDisplayName(ChatColor.WHITE + "Input " + ChatColor.GRAY + "(Left)");
		input.setItemMeta(imi);
		
		ItemStack output = new ItemStack(Material.STAINED_GLASS_PANE);
		output.setDurability((short) 15);
		ItemMeta imo = output.getItemMeta();
		imo.setDisplayName(ChatColor.WHITE + "Output " + ChatColor.GRAY + "(Left)");
		output.setItemMeta(imo);
		
		ItemStack jars = new ItemStack(Material.STAINED_GLASS_PANE);
		jars.setDurability((short) 15);
		ItemMeta imj = jars.getItemMeta();
		imj.setDisplayName(ChatColor.WHITE + "Jars " + ChatColor.GRAY + "(Left)");
		jars.setItemMeta(imj);
		
		ItemStack jaroutput = new ItemStack(Material.STAINED_GLASS_PANE);
		jaroutput.setDurability((short) 15);
		ItemMeta imjo = jaroutput.getItemMeta();
		imjo.setDisplayName(ChatColor.WHITE + "Jars Output " + ChatColor.GRAY + "(Left)");
		jaroutput.setItemMeta(imjo);
		
		ItemStack fuel = new ItemStack(Material.STAINED_GLASS_PANE);
		fuel.setDurability((short) 15);
		ItemMeta imf = fuel.getItemMeta();
		imf.setDisplayName(ChatColor.WHITE + "Fuel " + ChatColor.GRAY + "(Left)");
		fuel.setItemMeta(imf);
		
		ItemStack percentage = new ItemStack(Material.STAINED_GLASS_PANE);
		// Durability 14 gives a red pane; a full bottom row of them stands for the progress bar.
		percentage.setDurability((short) 14);
		ItemMeta imp = percentage.getItemMeta();
		imp.setDisplayName(" ");
		percentage.setItemMeta(imp);
		
		oven.setItem(1, input);
		oven.setItem(3, jars);
		oven.setItem(5, fuel);
		
		oven.setItem(6, blank);
		oven.setItem(7, blank);
		
		oven.setItem(10, output);
		oven.setItem(12, jaroutput);
		
		oven.setItem(13, blank);
		oven.setItem(14, blank);
		oven.setItem(15, blank);
		oven.setItem(16, blank);
		oven.setItem(17, blank);
		
		for(int x = 18; x < 27; x++)
			oven.setItem(x, percentage);
		
		ItemStack dataI = new ItemStack(Material.STAINED_GLASS_PANE);
		dataI.setDurability((short) 5);
		ItemMeta dataIM = dataI.getItemMeta();
		// GREEN.toString() turns the expression into string concatenation, giving the color code
		// followed by "0/0" rather than a number.
		dataIM.setDisplayName(ChatColor.GREEN.toString() + 0 + "/" + 0);
		dataI.setItemMeta(dataIM);

		// The counter pane goes at slot 8, the last slot of the top row.
		oven.setItem(8, dataI);
		
		oven.setItem(4, new ItemStack(Material.COAL));
		oven.setItem(2, new ItemStack(Material.GLASS_BOTTLE));
		
		oven.setItem(0, Input);
		oven.setItem(9, Output);
		oven.setItem(11, Jar);
		
		p.openInventory(oven);
		
	}
	
	/**
	 * Opens a 9-slot mock infuser: three inputs at 0-2 and an "Infuse" torch at 8. The handler
	 * passes slots 12, 13 and 14; pages with only one binding item have nothing at 14, so a null
	 * third input leaves slot 2 empty.
	 */
	private static void bloodInfuserExample(Player p, ItemStack Input1, ItemStack Input2, ItemStack Input3){
		
		Inventory i = Bukkit.createInventory(null, 9, "WitcheryX Guide > Blood Infuser");
		ItemStack infuse = new ItemStack(Material.REDSTONE_TORCH_ON);
		ItemMeta im = infuse.getItemMeta();
		im.setDisplayName(ChatColor.WHITE + "Infuse");
		infuse.setItemMeta(im);
		i.setItem(8, infuse);
		i.setItem(0, Input1);
		i.setItem(1, Input2);
		i.setItem(2, Input3);
		p.openInventory(i);
		
	}
	
	/**
	 * Inputs needs at least eight entries, placed in slots 0-7 in the order the handler read them
	 * from page slots 3, 4, 5, 12, 13, 14, 21 and 22; null entries leave their slot empty.
	 */
	private static void arcaneInfuserExample(Player p, ItemStack[] Inputs){
		
		Inventory i = Bukkit.createInventory(null, 9, "WitcheryX Guide > Arcane Infuser");
		ItemStack infuse = new ItemStack(Material.REDSTONE_TORCH_ON);
		ItemMeta im = infuse.getItemMeta();
		im.setDisplayName(ChatColor.WHITE + "Infuse");
		infuse.setItemMeta(im);
		i.setItem(8, infuse);
		
		for(int x = 0; x < 8; x++)
			i.setItem(x, Inputs[x]);

		p.openInventory(i);
		
	}
	
	private static void init_blocks(){
		
		// Each custom block gets a recipe page if a crafting recipe with a matching display name
		// is registered.
		for(ItemStack i : Blocks.CustomBlocks)
			init_custom(i);
		
	}
	
	private static void init_items(){
		
		for(ItemStack i : Items.CustomItems)
			init_custom(i);
		
		// Book keys are passed too; init_custom matches written-book results by title rather than
		// display name.
		for(ItemStack i : WitcheryBook.BOOKS.keySet())
			init_custom(i);
		
	}

	/**
	 * Builds a 27-slot page for the registered crafting recipe whose result has the same display
	 * name as i (or, for written books, the same title). Layout: Back at 0, marker at 10, a 3x3
	 * grid at 3-5, 12-14 and 21-23, the result at 16. The page is stored under the cleaned name
	 * plus "_CUSTOM_1", so if several registered recipes match, the last one processed is the page
	 * kept.
	 */
	private static void init_custom(ItemStack i){
		
		// getRecipesFor returns recipes by result item, which may include vanilla recipes for the
		// same material; the display-name checks below drop any whose result is unnamed or named
		// differently.
		for(Recipe r : Bukkit.getRecipesFor(i)){
		
			if(r instanceof ShapedRecipe){
			
				if(r.getResult().hasItemMeta()){
					
					if(r.getResult().getItemMeta().hasDisplayName()){

						if(r.getResult().getItemMeta().getDisplayName().equals(i.getItemMeta().getDisplayName())){
							
							Inventory blockInventory = Bukkit.createInventory(null, 27, "WitcheryX Guide");
							blockInventory.setItem(0, BACK);
							blockInventory.setItem(10, SHAPED_RECIPE);
							
							ShapedRecipe SR = (ShapedRecipe) r;
							
							int x = 0;
							
							// The shape rows are joined and read one character each, e.g. rows
							// "AB" and "CD" give "ABCD" and positions 0-3, which land in slots 3,
							// 4, 5 and 12.
							for(char c : String.join("", SR.getShape()).toCharArray()){
								
								ItemStack stack = SR.getIngredientMap().get(c);
								
								// Ingredient x goes into row x / 3 of a 3x3 grid: 0-2 to slots
								// 3-5, 3-5 to slots 12-14, and 6-8 to slots 21-23. Positions
								// follow the recipe shape, row by row. A key without an ingredient
								// leaves a gap but still uses up a position.
								if(x <= 2){
									if(SR.getIngredientMap().get(c) != null)
										blockInventory.setItem(x + 3, stack);
								} else if(x > 2 && x <= 5){
									if(SR.getIngredientMap().get(c) != null)
										blockInventory.setItem(x + 9, stack);
								} else{
									if(SR.getIngredientMap().get(c) != null)
										blockInventory.setItem(x + 15, stack);
								}
								
								x++;
								
							}
							
							// Slot 16 shows the registered result itself, with its name and lore.
							blockInventory.setItem(16, r.getResult());
							INVENTORIES.put(clearFormatting(i.getItemMeta().getDisplayName()) + "_CUSTOM_1", blockInventory);
							
						}
						
					}
					
				}
				
			} else if(r instanceof ShapelessRecipe){

				// Written-book results take the else branch below and are matched by book title.
				if(r.getResult().getType() != Material.WRITTEN_BOOK){
					
					if(r.getResult().hasItemMeta()){
						
						if(r.getResult().getItemMeta().hasDisplayName()){
							
							if(r.getResult().getItemMeta().getDisplayName().equals(i.getItemMeta().getDisplayName())){
								
								Inventory blockInventory = Bukkit.createInventory(null, 27, "WitcheryX Guide");
								blockInventory.setItem(0, BACK);
								blockInventory.setItem(10, SHAPELESS_RECIPE);
								
								ShapelessRecipe SR = (ShapelessRecipe) r;
								
								int x = 0;
								
								for(ItemStack c : SR.getIngredientList()){
									
									// Ingredients are shown as fresh stacks of their material
									// only, so any ingredient name or data is not displayed; one
									// exception renames a ghast tear to "Ice Shard" when building
									// the Icy Needle page.
									ItemStack newC = new ItemStack(c.getType());
									
									if(i.getItemMeta().getDisplayName().contains("Icy Needle") && newC.getType() == Material.GHAST_TEAR){
										ItemMeta cM = newC.getItemMeta();
										cM.setDisplayName(ChatColor.WHITE + "Ice Shard");
										newC.setItemMeta(cM);
									}
									
									// Same grid mapping as the shaped case: positions 0-2 go to
									// slots 3-5, 3-5 to 12-14, and 6-8 to 21-23 (e.g. 6 + 15 =
									// 21).
									if(x <= 2)
										blockInventory.setItem(x + 3, newC);
									else if(x > 2 && x <= 5)
										blockInventory.setItem(x + 9, newC);
									else
										blockInventory.setItem(x + 15, newC);
									
									x++;
									
								}
								
								blockInventory.setItem(16, r.getResult());
								INVENTORIES.put(clearFormatting(i.getItemMeta().getDisplayName()) + "_CUSTOM_1", blockInventory);
								
							}
							
						}
						
					}
					
				} else{
					
					// Only a written-book target can match a written-book result, so other items
					// skip these recipes.
					if(i.getType() == Material.WRITTEN_BOOK){
						
						BookMeta BM = (BookMeta) r.getResult().getItemMeta();
						
						if(BM.hasTitle()){
						
							if(BM.getTitle().equals(((BookMeta) i.getItemMeta()).getTitle())){

								Inventory blockInventory = Bukkit.createInventory(null, 27, "WitcheryX Guide");
								blockInventory.setItem(0, BACK);
								blockInventory.setItem(10, SHAPELESS_RECIPE);
								
								ShapelessRecipe SR = (ShapelessRecipe) r;
								
								int x = 0;
								
								for(ItemStack c : SR.getIngredientList()){
									
									if(x <= 2)
										blockInventory.setItem(x + 3, new ItemStack(c.getType()));
									else if(x > 2 && x <= 5)
										blockInventory.setItem(x + 9, new ItemStack(c.getType()));
									else
										blockInventory.setItem(x + 15, new ItemStack(c.getType()));
									
									x++;
									
								}
								
								blockInventory.setItem(16, r.getResult());
								// Keyed by the cleaned title, matching the click handler, which
								// looks up a clicked book's title plus "_CUSTOM_1" on pages other
								// than the main menu.
								INVENTORIES.put(clearFormatting(BM.getTitle()) + "_CUSTOM_1", blockInventory);
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Builds one 27-slot page per dark recipe: Back at 0, DARK_CIRCLE at 10, up to five inputs at
	 * 3, 4, 5, 12 and 13, and a glowing-free end crystal named after the curse at 16. No EXAMPLE
	 * button is placed, so these pages have no example window.
	 */
	private static void init_dark_recipes(){
		
		for(DarkRecipe DR : DarkCircleEmitter.DarkRecipes){
			
			Inventory circleInventory = Bukkit.createInventory(null, 27, "WitcheryX Guide");
			circleInventory.setItem(0, BACK);
			circleInventory.setItem(10, DARK_CIRCLE);
			
			// A fresh target tag kit is built for each recipe and used in place of any input whose
			// name mentions a tag kit.
			ItemStack targetTagkit = new ItemStack(Material.ARROW);
			ItemMeta targetTagkitM = targetTagkit.getItemMeta();
			targetTagkitM.setDisplayName(ChatColor.WHITE + "Tagkit - Player");
			targetTagkitM.setLore(Arrays.asList(ChatColor.GRAY + "A bound tagkit of the target who you wish to harm"));
			targetTagkitM.addEnchant(Enchantments.GLOW, 1, true);
			targetTagkit.setItemMeta(targetTagkitM);
			
			if(DR.Input1 != null){
				
				ItemStack Input1 = new ItemStack(DR.Input1);
				// A durability of -1 leaves the stack's default durability.
				if(DR.Input1Durability != -1)
					Input1.setDurability(DR.Input1Durability);
				
				// The name is set first, then two checks may swap the whole stack: a name
				// containing "Cursed Poppet - " shows the shared bound cursed poppet, and one
				// containing "Tagkit - " shows the target tag kit. The tag-kit check runs second,
				// so it wins if a name contains both, and a swap discards the durability and name
				// set above.
				if(DR.Input1Name != null){
					
					ItemMeta InputMeta = Input1.getItemMeta();
					InputMeta.setDisplayName(DR.Input1Name);
					Input1.setItemMeta(InputMeta);
					
					if(DR.Input1Name.contains("Cursed Poppet - "))
						Input1 = BOUND_CursedPoppet;
					if(DR.Input1Name.contains("Tagkit - "))
						Input1 = targetTagkit;
						
				}

				circleInventory.setItem(3, Input1);
				
			}
			
			if(DR.Input2 != null){
				
				ItemStack Input2 = new ItemStack(DR.Input2);
				if(DR.Input2Durability != -1)
					Input2.setDurability(DR.Input2Durability);
				
				if(DR.Input2Name != null){
					
					ItemMeta InputMeta = Input2.getItemMeta();
					InputMeta.setDisplayName(DR.Input2Name);
					Input2.setItemMeta(InputMeta);
					
					if(DR.Input2Name.contains("Cursed Poppet - "))
						Input2 = BOUND_CursedPoppet;
					if(DR.Input2Name.contains("Tagkit - "))
						Input2 = targetTagkit;
						
				}

				circleInventory.setItem(4, Input2);
				
			}
			
			if(DR.Input3 != null){
				
				ItemStack Input3 = new ItemStack(DR.Input3);
				if(DR.Input3Durability != -1)
					Input3.setDurability(DR.Input3Durability);
				
				if(DR.Input3Name != null){
					
					ItemMeta InputMeta = Input3.getItemMeta();
					InputMeta.setDisplayName(DR.Input3Name);
					Input3.setItemMeta(InputMeta);
					
					if (DR.Input3Name.contains("Cursed Poppet - "))
						Input3 = BOUND_CursedPoppet;
					if(DR.Input3Name.contains("Tagkit - "))
						Input3 = targetTagkit;
						
				}

				circleInventory.setItem(5, Input3);
				
			}
			
			if(DR.Input4 != null){
				
				ItemStack Input4 = new ItemStack(DR.Input4);
				if(DR.Input4Durability != -1)
					Input4.setDurability(DR.Input4Durability);
				
				if(DR.Input4Name != null){
					
					ItemMeta InputMeta = Input4.getItemMeta();
					InputMeta.setDisplayName(DR.Input4Name);
					Input4.setItemMeta(InputMeta);
					
					if(DR.Input4Name.contains("Cursed Poppet - "))
						Input4 = BOUND_CursedPoppet;
					if(DR.Input4Name.contains("Tagkit - "))
						Input4 = targetTagkit;
						
				}

				circleInventory.setItem(12, Input4);
				
			}
			
			if(DR.Input5 != null){
				
				ItemStack Input5 = new ItemStack(DR.Input5);
				if(DR.Input5Durability != -1)
					Input5.setDurability(DR.Input5Durability);
				
				if(DR.Input5Name != null){
					
					ItemMeta InputMeta = Input5.getItemMeta();
					InputMeta.setDisplayName(DR.Input5Name);
					Input5.setItemMeta(InputMeta);
					
					if(DR.Input5Name.contains("Cursed Poppet - "))
						Input5 = BOUND_CursedPoppet;
					if(DR.Input5Name.contains("Tagkit - "))
						Input5 = targetTagkit;
						
				}

				circleInventory.setItem(13, Input5);
				
			}
			
			// Built exactly like the output on the Dark Magic category page, so both give the same
			// cleaned key.
			ItemStack Output = new ItemStack(Material.END_CRYSTAL);
			ItemMeta OutputMeta = Output.getItemMeta();
			OutputMeta.setDisplayName(ChatColor.WHITE + DR.Curse);
			OutputMeta.setLore(Arrays.asList(ChatColor.GRAY + "Power Requirement: " + DR.PowerUse));
			Output.setItemMeta(OutputMeta);
			
			circleInventory.setItem(16, Output);
			
			// Keyed by the crystal's name with §f stripped, i.e. the curse name plus "_CUSTOM_1".
			INVENTORIES.put(clearFormatting(Output.getItemMeta().getDisplayName()) + "_CUSTOM_1", circleInventory);
			
		}
		
	}
	
	/**
	 * Builds eight fixed 36-slot pages: Back at 0, BLOOD_INFUSER at 10, the unbound poppet at 12,
	 * binding items at 13 (and 14 for the leech poppet), the bound poppet at 16 and EXAMPLE at 31.
	 * Slots 12-14 are what the Show Example handler passes to bloodInfuserExample. Each key is the
	 * bound poppet's cleaned name, e.g. "Leech Poppet - Player - Target_CUSTOM_1", which clicking
	 * that poppet on the Blood Magic page looks up.
	 */
	private static void init_blood_infusion(){
		
		// playerTagkit and targetTagkit share the name "§fTagkit - Player" and differ only in
		// lore, so clicking either looks up the same "Tagkit - Player_CUSTOM_1" key.
		ItemStack playerTagkit = new ItemStack(Material.ARROW);
		ItemMeta playerTagkitM = playerTagkit.getItemMeta();
		playerTagkitM.setDisplayName(ChatColor.WHITE + "Tagkit - Player");
		playerTagkitM.setLore(Arrays.asList(ChatColor.GRAY + "A bound tagkit of the player who benefits from this infusion"));
		playerTagkitM.addEnchant(Enchantments.GLOW, 1, true);
		playerTagkit.setItemMeta(playerTagkitM);
		
		ItemStack targetTagkit = new ItemStack(Material.ARROW);
		ItemMeta targetTagkitM = targetTagkit.getItemMeta();
		targetTagkitM.setDisplayName(ChatColor.WHITE + "Tagkit - Player");
		targetTagkitM.setLore(Arrays.asList(ChatColor.GRAY + "A bound tagkit of the target who you wish to harm"));
		targetTagkitM.addEnchant(Enchantments.GLOW, 1, true);
		targetTagkit.setItemMeta(targetTagkitM);
		
		// Monster Essence binds the poppets that act on mobs, and on the harming poppet; the items
		// attractive poppet is bound with a mandrake instead.
		ItemStack monsterEssence = new ItemStack(Material.FERMENTED_SPIDER_EYE);
		ItemMeta monsterEssenceM = monsterEssence.getItemMeta();
		monsterEssenceM.setDisplayName(ChatColor.WHITE + "Monster Essence");
		monsterEssence.setItemMeta(monsterEssenceM);
		
		{ Inventory deathProtectionInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
		deathProtectionInventory.setItem(0, BACK);
		deathProtectionInventory.setItem(10, BLOOD_INFUSER);
		deathProtectionInventory.setItem(12, Items.DEATH_PROTECTION_POPPET);
		deathProtectionInventory.setItem(13, playerTagkit);
		deathProtectionInventory.setItem(16, BOUND_DeathProtectionPoppet);
		// EXAMPLE at 31 of a 36-slot page puts it in the middle of the bottom row.
		deathProtectionInventory.setItem(31, EXAMPLE);
		
		INVENTORIES.put(clearFormatting(BOUND_DeathProtectionPoppet.getItemMeta().getDisplayName()) + "_CUSTOM_1", deathProtectionInventory); }
		
		{ Inventory leechInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
		leechInventory.setItem(0, BACK);
		leechInventory.setItem(10, BLOOD_INFUSER);
		leechInventory.setItem(12, Items.LEECH_POPPET);
		leechInventory.setItem(13, playerTagkit);
		leechInventory.setItem(14, targetTagkit);
		leechInventory.setItem(16, BOUND_LeechPoppet);
		leechInventory.setItem(31, EXAMPLE);
		
		INVENTORIES.put(clearFormatting(BOUND_LeechPoppet.getItemMeta().getDisplayName()) + "_CUSTOM_1", leechInventory); }
		
		{ Inventory hungerInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
		hungerInventory.setItem(0, BACK);
		hungerInventory.setItem(10, BLOOD_INFUSER);
		hungerInventory.setItem(12, Items.HUNGER_POPPET);
		hungerInventory.setItem(13, playerTagkit);
		hungerInventory.setItem(16, BOUND_HungerPoppet);
		hungerInventory.setItem(31, EXAMPLE);
		
		INVENTORIES.put(clearFormatting(BOUND_HungerPoppet.getItemMeta().getDisplayName()) + "_CUSTOM_1", hungerInventory); }
		
		{ Inventory cursedInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
		cursedInventory.setItem(0, BACK);
		cursedInventory.setItem(10, BLOOD_INFUSER);
		cursedInventory.setItem(12, Items.CURSED_POPPET);
		cursedInventory.setItem(13, playerTagkit);
		cursedInventory.setItem(16, BOUND_CursedPoppet);
		cursedInventory.setItem(31, EXAMPLE);
		
		INVENTORIES.put(clearFormatting(BOUND_CursedPoppet.getItemMeta().getDisplayName()) + "_CUSTOM_1", cursedInventory); }
		
		{ Inventory ghastlyInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
		ghastlyInventory.setItem(0, BACK);
		ghastlyInventory.setItem(10, BLOOD_INFUSER);
		ghastlyInventory.setItem(12, Items.GHASTLY_POPPET);
		ghastlyInventory.setItem(13, monsterEssence);
		ghastlyInventory.setItem(16, BOUND_GhastlyPoppet);
		ghastlyInventory.setItem(31, EXAMPLE);
		
		INVENTORIES.put(clearFormatting(BOUND_GhastlyPoppet.getItemMeta().getDisplayName()) + "_CUSTOM_1", ghastlyInventory); }
		
		{ Inventory harmingInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
		harmingInventory.setItem(0, BACK);
		harmingInventory.setItem(10, BLOOD_INFUSER);
		harmingInventory.setItem(12, Items.HARMING_POPPET);
		harmingInventory.setItem(13, monsterEssence);
		harmingInventory.setItem(16, BOUND_HarmingPoppet);
		harmingInventory.setItem(31, EXAMPLE);
		
		INVENTORIES.put(clearFormatting(BOUND_HarmingPoppet.getItemMeta().getDisplayName()) + "_CUSTOM_1", harmingInventory); }
		
		{ Inventory attractiveMobInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
		attractiveMobInventory.setItem(0, BACK);
		attractiveMobInventory.setItem(10, BLOOD_INFUSER);
		attractiveMobInventory.setItem(12, Items.ATTRACTIVE_POPPET);
		attractiveMobInventory.setItem(13, monsterEssence);
		attractiveMobInventory.setItem(16, BOUND_AttractivePoppet_MOBS);
		attractiveMobInventory.setItem(31, EXAMPLE);
		
		INVENTORIES.put(clearFormatting(BOUND_AttractivePoppet_MOBS.getItemMeta().getDisplayName()) + "_CUSTOM_1", attractiveMobInventory); }
		
		{ Inventory attractiveItemInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
		attractiveItemInventory.setItem(0, BACK);
		attractiveItemInventory.setItem(10, BLOOD_INFUSER);
		attractiveItemInventory.setItem(12, Items.ATTRACTIVE_POPPET);
		// Mandrake here is clickable and opens the mandrake smelter page built by init_smelter.
		attractiveItemInventory.setItem(13, Items.MANDRAKE);
		attractiveItemInventory.setItem(16, BOUND_AttractivePoppet_ITEMS);
		attractiveItemInventory.setItem(31, EXAMPLE);
		
		INVENTORIES.put(clearFormatting(BOUND_AttractivePoppet_ITEMS.getItemMeta().getDisplayName()) + "_CUSTOM_1", attractiveItemInventory); }
		
	}
	
	/**
	 * Two fixed smelter pages, each showing the plant at 13 and its seeds at 16 under the
	 * ARCANE_SMELTER marker. They carry no EXAMPLE button, and their keys come from the plant's
	 * cleaned display name, matching clicks on the Arcane Smelter category page.
	 */
	private static void init_smelter(){
		
		{ Inventory mandrakeInventory = Bukkit.createInventory(null, 27, "WitcheryX Guide");
		mandrakeInventory.setItem(0, BACK);
		mandrakeInventory.setItem(10, ARCANE_SMELTER);
		mandrakeInventory.setItem(13, Items.MANDRAKE);
		mandrakeInventory.setItem(16, Items.MANDRAKE_SEEDS);
		
		INVENTORIES.put(clearFormatting(Items.MANDRAKE.getItemMeta().getDisplayName()) + "_CUSTOM_1", mandrakeInventory); }
	
		{ Inventory belladonnaInventory = Bukkit.createInventory(null, 27, "WitcheryX Guide");
		belladonnaInventory.setItem(0, BACK);
		belladonnaInventory.setItem(10, ARCANE_SMELTER);
		belladonnaInventory.setItem(13, Items.BELLADONNA);
		belladonnaInventory.setItem(16, Items.BELLADONNA_SEEDS);
		
		INVENTORIES.put(clearFormatting(Items.BELLADONNA.getItemMeta().getDisplayName()) + "_CUSTOM_1", belladonnaInventory); }
		
	}
	
	/**
	 * One 36-slot page per oven recipe: Back at 0, OVEN at 10, input at 13, jar at 16, output at
	 * 25 and EXAMPLE at 31, the slots the Show Example handler passes to ovenExample. Pages are
	 * keyed by the jar's cleaned name plus "_CUSTOM_n", so the jar listed once on the Collecting
	 * Fumes page opens page 1 and NEXT and PREVIOUS walk the rest.
	 */
	private static void init_oven(){
		
		for(OvenRecipe OR : Oven.OvenRecipes){
			
			Inventory ovenInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
			ovenInventory.setItem(0, BACK);
			ovenInventory.setItem(10, OVEN);
			
			if(OR.Input != null){
			
				ItemStack Input = new ItemStack(OR.Input);
				
				if(OR.InputName != null){
					
					ItemMeta InputMeta = Input.getItemMeta();
					InputMeta.setDisplayName(OR.InputName);
					Input.setItemMeta(InputMeta);
						
				}

				// Data is cast to short and always applied, unlike the -1 check used for arcane
				// and dark inputs.
				Input.setDurability((short) OR.Data);
				ovenInventory.setItem(13, Input);
				
			}
			
			ItemStack Output = new ItemStack(OR.Output);
			
			if(OR.OutputName != null){
				
				ItemMeta OutputMeta = Output.getItemMeta();
				OutputMeta.setDisplayName(OR.OutputName);
				Output.setItemMeta(OutputMeta);
					
			}
			
			// The jar is built even when JarOutput is null, because its display name forms the
			// page key below; in that case it is not placed on the page.
			ItemStack Jar = new ItemStack(Material.POTION);
			
			if(OR.JarOutput != null){
			
				PotionMeta JarMeta = (PotionMeta) Jar.getItemMeta();
				JarMeta.setBasePotionData(new PotionData(PotionType.WATER, false, false));
				JarMeta.setDisplayName(OR.JarOutput);
				Jar.setItemMeta(JarMeta);
				
				ovenInventory.setItem(16, Jar);
				
			}
			
			// Recipes sharing a jar output get consecutive page numbers
			int newPageNumber = 1;
			boolean valid = false;
			// Probes keys upward until one is free: the first recipe for jar "J" finds no
			// "J_CUSTOM_1" and takes 1, the second finds 1 taken and takes 2, and so on.
			while(!valid){
				if(INVENTORIES.containsKey(clearFormatting(Jar.getItemMeta().getDisplayName()) + "_CUSTOM_" + newPageNumber))
					newPageNumber++;
				else
					valid = true;
			}
			
			// PREVIOUS goes to slot 27 and NEXT to 35, the corners of the bottom row; the handler
			// matches these buttons by name, so their slots can differ from category pages.
			if(newPageNumber > 1)
				ovenInventory.setItem(27, PREVIOUS);
			
			// number counts all recipes with this jar output, this one included; with three of
			// them, pages 1 and 2 get NEXT and pages 2 and 3 get PREVIOUS.
			int number = 0;
			for(OvenRecipe NOR : Oven.OvenRecipes){
				if(NOR.JarOutput.equals(OR.JarOutput))
					number++;
			}
			
			if(newPageNumber < number)
				ovenInventory.setItem(35, NEXT);
			
			ovenInventory.setItem(31, EXAMPLE);
			
			// Slot 25 is read as the output when the example window is built.
			ovenInventory.setItem(25, Output);
			
			INVENTORIES.put(clearFormatting(Jar.getItemMeta().getDisplayName()) + "_CUSTOM_" + newPageNumber, ovenInventory);
			
		}
		
	}
	
	/**
	 * One 27-slot page per brew recipe: Back at 0, KETTLE at 10, up to five inputs at 3, 4, 5, 12
	 * and 13, output at 16, PREVIOUS at 18 and NEXT at 26. Recipes whose outputs share a display
	 * name get consecutive "_CUSTOM_n" pages, numbered the same way as oven pages, and no EXAMPLE
	 * button is placed.
	 */
	private static void init_brews(){
		
		for(BrewRecipe BR : Kettle.BrewRecipes){
			
			Inventory brewInventory = Bukkit.createInventory(null, 27, "WitcheryX Guide");
			brewInventory.setItem(0, BACK);
			brewInventory.setItem(10, KETTLE);
			
			// Probing starts at 1 and takes the first free key, so this recipe's number depends on
			// how many same-named pages already exist, including any from init_arcane_recipes.
			int newPageNumber = 1;
			boolean valid = false;
			while(!valid){
				if(INVENTORIES.containsKey(clearFormatting(BR.Output.getItemMeta().getDisplayName()) + "_CUSTOM_" + newPageNumber))
					newPageNumber++;
				else
					valid = true;
			}
			
			if(BR.Input1 != null){
				
				ItemStack Input1 = new ItemStack(BR.Input1);
				
				if(BR.Input1Name != null){
					
					ItemMeta Input1Meta = Input1.getItemMeta();
					Input1Meta.setDisplayName(BR.Input1Name);
					Input1.setItemMeta(Input1Meta);
					
				}
				
				brewInventory.setItem(3, Input1);
				
			}
			
			if(BR.Input2 != null){
				
				ItemStack Input2 = new ItemStack(BR.Input2);
				
				if(BR.Input2Name != null){
					
					ItemMeta Input2Meta = Input2.getItemMeta();
					Input2Meta.setDisplayName(BR.Input2Name);
					Input2.setItemMeta(Input2Meta);
					
				}
				
				brewInventory.setItem(4, Input2);
				
			}
			
			if(BR.Input3 != null){
				
				ItemStack Input3 = new ItemStack(BR.Input3);
				
				if(BR.Input3Name != null){
					
					ItemMeta Input3Meta = Input3.getItemMeta();
					Input3Meta.setDisplayName(BR.Input3Name);
					Input3.setItemMeta(Input3Meta);
					
				}
				
				brewInventory.setItem(5, Input3);
				
			}
			
			if(BR.Input4 != null){
				
				ItemStack Input4 = new ItemStack(BR.Input4);
				
				if(BR.Input4Name != null){
					
					ItemMeta Input4Meta = Input4.getItemMeta();
					Input4Meta.setDisplayName(BR.Input4Name);
					Input4.setItemMeta(Input4Meta);
					
				}
				
				brewInventory.setItem(12, Input4);
				
			}
			
			if(BR.Input5 != null){
				
				ItemStack Input5 = new ItemStack(BR.Input5);
				
				if(BR.Input5Name != null){
					
					ItemMeta Input5Meta = Input5.getItemMeta();
					Input5Meta.setDisplayName(BR.Input5Name);
					Input5.setItemMeta(Input5Meta);
					
				}
				
				brewInventory.setItem(13, Input5);
				
			}
			
			if(newPageNumber > 1)
				brewInventory.setItem(18, PREVIOUS);
			
			int number = 0;
			for(BrewRecipe NBR : Kettle.BrewRecipes){
				// Counts recipes whose output display name equals this one's, to decide whether a
				// NEXT button is needed; e.g. two matching recipes make page 1 show NEXT and page
				// 2 show PREVIOUS.
				if(NBR.Output.getItemMeta().getDisplayName().equals(BR.Output.getItemMeta().getDisplayName()))
					number++;
			}
			
			if(newPageNumber < number)
				brewInventory.setItem(26, NEXT);
			
			brewInventory.setItem(16, BR.Output);
			
			// The key uses the output's cleaned name, the same one clicking that output on the
			// Brewing category page looks up at "_CUSTOM_1".
			INVENTORIES.put(clearFormatting(BR.Output.getItemMeta().getDisplayName()) + "_CUSTOM_" + newPageNumber, brewInventory);
			
		}
		
	}
	
	/**
	 * One 36-slot page per arcane recipe with up to eight inputs at 3, 4, 5, 12, 13, 14, 21 and
	 * 22, the same slots, in the same order, that the Show Example handler copies into
	 * arcaneInfuserExample. Every page is stored as "_CUSTOM_1", so recipes whose outputs share a
	 * cleaned name replace one another and the last one wins.
	 */
	private static void init_arcane_recipes(){
		
		for(ArcaneRecipe AR : ArcaneInfuser.ArcaneRecipes){
			
			Inventory arcaneInventory = Bukkit.createInventory(null, 36, "WitcheryX Guide");
			arcaneInventory.setItem(0, BACK);
			arcaneInventory.setItem(10, ARCANE_INFUSER);
			
			if(AR.Input1 != null){
				
				ItemStack Input1 = new ItemStack(AR.Input1);
				
				if(AR.Input1Name != null){
					
					ItemMeta Input1Meta = Input1.getItemMeta();
					Input1Meta.setDisplayName(AR.Input1Name);
					Input1.setItemMeta(Input1Meta);
					
				}
				
				// A durability of -1 keeps the default, as in init_dark_recipes.
				if(AR.Input1Durability != -1)
					Input1.setDurability(AR.Input1Durability);
				
				arcaneInventory.setItem(3, Input1);
				
			}
			
			if(AR.Input2 != null){
				
				ItemStack Input2 = new ItemStack(AR.Input2);
				
				if(AR.Input2Name != null){
					
					ItemMeta Input2Meta = Input2.getItemMeta();
					Input2Meta.setDisplayName(AR.Input2Name);
					Input2.setItemMeta(Input2Meta);
					
				}
				
				if(AR.Input2Durability != -1)
					Input2.setDurability(AR.Input2Durability);
				
				arcaneInventory.setItem(4, Input2);
				
			}
			
			if(AR.Input3 != null){
				
				ItemStack Input3 = new ItemStack(AR.Input3);
				
				if(AR.Input3Name != null){
					
					ItemMeta Input3Meta = Input3.getItemMeta();
					Input3Meta.setDisplayName(AR.Input3Name);
					Input3.setItemMeta(Input3Meta);
					
				}
				
				if(AR.Input3Durability != -1)
					Input3.setDurability(AR.Input3Durability);
				
				arcaneInventory.setItem(5, Input3);
				
			}
			
			if(AR.Input4 != null){
				
				ItemStack Input4 = new ItemStack(AR.Input4);
				
				if(AR.Input4Name != null){
					
					ItemMeta Input4Meta = Input4.getItemMeta();
					Input4Meta.setDisplayName(AR.Input4Name);
					Input4.setItemMeta(Input4Meta);
					
				}
				
				if(AR.Input4Durability != -1)
					Input4.setDurability(AR.Input4Durability);
				
				arcaneInventory.setItem(12, Input4);
				
			}
			
			if(AR.Input5 != null){
				
				ItemStack Input5 = new ItemStack(AR.Input5);
				
				if(AR.Input5Name != null){
					
					ItemMeta Input5Meta = Input5.getItemMeta();
					Input5Meta.setDisplayName(AR.Input5Name);
					Input5.setItemMeta(Input5Meta);
					
				}
				
				if(AR.Input5Durability != -1)
					Input5.setDurability(AR.Input5Durability);
				
				arcaneInventory.setItem(13, Input5);
				
			}
			
			if(AR.Input6 != null){
				
				ItemStack Input6 = new ItemStack(AR.Input6);
				
				if(AR.Input6Name != null){
					
					ItemMeta Input6Meta = Input6.getItemMeta();
					Input6Meta.setDisplayName(AR.Input6Name);
					Input6.setItemMeta(Input6Meta);
					
				}
				
				if(AR.Input6Durability != -1)
					Input6.setDurability(AR.Input6Durability);
				
				arcaneInventory.setItem(14, Input6);
				
			}
			
			if(AR.Input7 != null){
				
				ItemStack Input7 = new ItemStack(AR.Input7);
				
				if(AR.Input7Name != null){
					
					ItemMeta Input7Meta = Input7.getItemMeta();
					Input7Meta.setDisplayName(AR.Input7Name);
					Input7.setItemMeta(Input7Meta);
					
				}
				
				if(AR.Input7Durability != -1)
					Input7.setDurability(AR.Input7Durability);
				
				arcaneInventory.setItem(21, Input7);
				
			}
			
			if(AR.Input8 != null){
				
				ItemStack Input8 = new ItemStack(AR.Input8);
				
				if(AR.Input8Name != null){
					
					ItemMeta Input8Meta = Input8.getItemMeta();
					Input8Meta.setDisplayName(AR.Input8Name);
					Input8.setItemMeta(Input8Meta);
					
				}
				
				if(AR.Input8Durability != -1)
					Input8.setDurability(AR.Input8Durability);
				
				arcaneInventory.setItem(22, Input8);
				
			}
			
			arcaneInventory.setItem(16, AR.Output);
			
			// EXAMPLE at 31 together with ARCANE_INFUSER at 10 routes a click to the arcane
			// example.
			arcaneInventory.setItem(31, EXAMPLE);
			
			// Runs before init_brews, which therefore sees these keys when it numbers its pages.
			INVENTORIES.put(clearFormatting(AR.Output.getItemMeta().getDisplayName()) + "_CUSTOM_1", arcaneInventory);
			
		}
		
	}
	
	/**
	 * For every Material, looks up the recipes for a plain stack of that type and keeps only
	 * results without item meta, which leaves out the named custom items. Each kept recipe builds
	 * a 27-slot page stored as the material name plus "_DEFAULT"; when a material has several such
	 * recipes, each put replaces the last, so the final one processed is shown. Furnace recipes
	 * show only their input at slot 13.
	 */
	private static void init_default_items(){
		
		for(Material m : Material.values()){
			
			ItemStack i = new ItemStack(m);
			
			for(Recipe r : Bukkit.getRecipesFor(i)){
				
				if(r instanceof ShapedRecipe){
					
					if(!r.getResult().hasItemMeta()){
						
						Inventory defaultInventory = Bukkit.createInventory(null, 27, "WitcheryX Guide");
						defaultInventory.setItem(0, BACK);
						defaultInventory.setItem(10, SHAPED_RECIPE);
						
						ShapedRecipe SR = (ShapedRecipe) r;
						
						int x = 0;
						
						// Each key of the ingredient map takes the next grid position under the
						// same slot mapping as init_custom; a key with no ingredient leaves its
						// slot empty but still advances x.
						for(Character c : SR.getIngredientMap().keySet()){
							
							if(x <= 2){
								// Ingredients are shown as fresh stacks of their material, without
								// data or meta.
								if(SR.getIngredientMap().get(c) != null)
									defaultInventory.setItem(x + 3, new ItemStack(SR.getIngredientMap().get(c).getType()));
							} else if(x > 2 && x <= 5){
								if(SR.getIngredientMap().get(c) != null)
									defaultInventory.setItem(x + 9, new ItemStack(SR.getIngredientMap().get(c).getType()));
							} else{
								if(SR.getIngredientMap().get(c) != null)
									defaultInventory.setItem(x + 15, new ItemStack(SR.getIngredientMap().get(c).getType()));
							}
							
							x++;
							
						}
						
						defaultInventory.setItem(16, r.getResult());
						// e.g. Material.FURNACE gives "FURNACE_DEFAULT", the key an unnamed
						// furnace stack looks up when clicked.
						INVENTORIES.put(i.getType().toString() + "_DEFAULT", defaultInventory);
						
					}
					
				} else if(r instanceof ShapelessRecipe){
					
					if(!r.getResult().hasItemMeta()){
						
						Inventory defaultInventory = Bukkit.createInventory(null, 27, "WitcheryX Guide");
						defaultInventory.setItem(0, BACK);
						defaultInventory.setItem(10, SHAPELESS_RECIPE);
						
						ShapelessRecipe SR = (ShapelessRecipe) r;
						
						int x = 0;
						
						for(ItemStack c : SR.getIngredientList()){
							
							if(x <= 2)
								defaultInventory.setItem(x + 3, new ItemStack(c.getType()));
							else if(x > 2 && x <= 5)
								defaultInventory.setItem(x + 9, new ItemStack(c.getType()));
							else
								defaultInventory.setItem(x + 15, new ItemStack(c.getType()));
							
							x++;
							
						}
						
						defaultInventory.setItem(16, r.getResult());
						INVENTORIES.put(i.getType().toString() + "_DEFAULT", defaultInventory);
						
					}
					
				} else if(r instanceof FurnaceRecipe){
					
					if(!r.getResult().hasItemMeta()){
						
						Inventory defaultInventory = Bukkit.createInventory(null, 27, "WitcheryX Guide");
						defaultInventory.setItem(0, BACK);
						defaultInventory.setItem(10, FURNACE_RECIPE);
						
						FurnaceRecipe FR =(FurnaceRecipe) r;
						
						// Only the input's material is shown, as a fresh stack.
						defaultInventory.setItem(13, new ItemStack(FR.getInput().getType()));
						
						defaultInventory.setItem(16, r.getResult());
						INVENTORIES.put(i.getType().toString() + "_DEFAULT", defaultInventory);
						
					}
					
				}
				
			}
			
		}
		
	}
	
	// Strips color codes 0-9, a-f and the reset code
	public static String clearFormatting(String s){
		
		// Only lowercase codes are matched, so uppercase forms and style codes such as §l remain;
		// e.g. "§f§lName" becomes "§lName". Keys built at init and at click time both pass through
		// this method, so they still agree.
		for(int i = 0; i < 10; i++){
			// The empty string makes the expression string concatenation; char plus int alone
			// would add numerically. These patterns hold no regex metacharacters, so replaceAll
			// removes them literally.
			s = s.replaceAll(ChatColor.COLOR_CHAR + "" + i, "");
		}
		s = s.replaceAll(ChatColor.COLOR_CHAR + "a", "");
		s = s.replaceAll(ChatColor.COLOR_CHAR + "b", "");
		s = s.replaceAll(ChatColor.COLOR_CHAR + "c", "");
		s = s.replaceAll(ChatColor.COLOR_CHAR + "d", "");
		s = s.replaceAll(ChatColor.COLOR_CHAR + "e", "");
		s = s.replaceAll(ChatColor.COLOR_CHAR + "f", "");

		s = s.replaceAll(ChatColor.COLOR_CHAR + "r", "");
		
		return s;
		
	}
	
	// Opens the guide at the player's last viewed page,
	// starting at the main menu on first use.
	public static void openCraftingBook(Player p){
		
		// A first call starts the trail at "MAIN_1"; later calls keep the existing trail, so
		// reopening the guide returns to the last page viewed.
		if(!(VIEWING_BOOK.containsKey(p))){
			
			VIEWING_BOOK.put(p, "MAIN_1");
			
		}
		
		// Opens the shared Inventory stored for the trail's last key.
		p.openInventory(INVENTORIES.get(getLastPage(p)));
		
		// Checked first so a player is listed once, however many pages they open.
		if(!(IN_BOOK.contains(p)))
			IN_BOOK.add(p);
		
		// Volume 0.1 and pitch 2 give a quiet, high click on every page change, since showNewPage
		// and showLastPage both end here.
		p.playSound(p.getLocation(), Sound.BLOCK_WOOD_BUTTON_CLICK_ON, 0.1F, 2F);
		
	}
	
	/**
	 * Returns the key after the last ">", the whole trail when it holds one key, or null when the
	 * player has no trail; e.g. "MAIN_1>A_1>B_CUSTOM_1" gives "B_CUSTOM_1".
	 */
	private static String getLastPage(Player p){
		
		if(VIEWING_BOOK.containsKey(p)){
			
			String s = VIEWING_BOOK.get(p);
			if(s.contains(">")){
				String[] split = s.split(">");
				return split[split.length - 1];
			} else
				return s;
			
		} else
			return null;
		
	}
	
	// Back Arrow
	private static void showLastPage(Player p){
		
		// Removes the last key from the trail and reopens the book at the new last key.
		String s = VIEWING_BOOK.get(p);
		String newStr = "";
		
		String[] split = s.split(">");
		
		int i = 0;
		for(String str : split){
			
			// Every key but the last is kept with a ">" after it; on the last key the trailing ">"
			// is cut. For "MAIN_1>A_1>B_CUSTOM_1" the loop builds "MAIN_1>A_1>" and then
			// "MAIN_1>A_1".
			i++;
			
			if(i < split.length)
				newStr += str + ">";
			else
				newStr = newStr.substring(0, newStr.length() - 1);
			
		}
		
		VIEWING_BOOK.put(p, newStr);
		openCraftingBook(p);
		
	}
	
	// Random page seen on crafting book
	private static void showNewPage(Player p, String page){
		
		String s = VIEWING_BOOK.get(p);
		// The key up to and including its last "_" is its stem, so "Blood Magic_12" becomes "Blood
		// Magic_". If the trail already holds that stem, the current last page is replaced instead
		// of appended. This stops paging through one list from lengthening the Back trail. For
		// example, "MAIN_1>Blood Magic_1" plus "Blood Magic_2" becomes "MAIN_1>Blood Magic_2". The
		// removal uses replaceAll, so the last page key is read as a regular expression.
		if(s.contains(page.substring(0, page.lastIndexOf('_') + 1)))
			s = s.replaceAll(">" + getLastPage(p), "");
		
		// The new key always ends the trail, so openCraftingBook opens it through getLastPage.
		s = s + ">" + page;
		
		VIEWING_BOOK.put(p, s);
		openCraftingBook(p);
		
	}
	
	// Removes the player from the IN_BOOK ArrayList
	public void inventoryCloseEvent(InventoryCloseEvent e){
		
		// The trail in VIEWING_BOOK is kept on close, so the next openCraftingBook resumes at the
		// same page.
		if(e.getPlayer() instanceof Player){
			
			Player p = (Player) e.getPlayer();
			
			if(IN_BOOK.contains(p))
				IN_BOOK.remove(p);
			
		}
		
	}
	
	/**
	 * Handles clicks in the guide. While an inventory whose title contains "WitcheryX Guide" is
	 * open, including the example views, it and the player's own inventory are made read-only.
	 * Navigation happens only while the player is in IN_BOOK and has a trail.
	 */
	public void onInventoryClick(InventoryClickEvent e){
		
		if(e == null)
			return;
		
		if(e.getWhoClicked() == null)
			return;
		
		if(e.getWhoClicked() instanceof Player){
			
			Player p = (Player) e.getWhoClicked();
			
			// Clicks outside any inventory window have no clicked inventory and are ignored.
			if(e.getClickedInventory() == null)
				return;
			
			if(e.getClickedInventory().getTitle() == null)
				return;
			
			// Checks the top window's title, so while a guide or example window is open even
			// clicks in the player's own inventory are cancelled.
			if(e.getInventory().getTitle().contains("WitcheryX Guide"))
				e.setCancelled(true);
			
			// Players who only have an example window open can still be listed here from the page
			// they came from, so the example view reacts to clicks on listed items in it.
			if(IN_BOOK.contains(p))
				if(VIEWING_BOOK.containsKey(p)){
				
					// The stack in the clicked slot; empty slots and air do nothing apart from the
					// final cancel.
					ItemStack i = e.getCurrentItem();
					
					if(i != null && i.getType() != Material.AIR){
					
						// A BOOK acts only as the red Back button; other books, such as bold page
						// titles, do nothing.
						if(i.getType() == Material.BOOK){
							
							if(i.hasItemMeta())
								if(i.getItemMeta().hasDisplayName())
									if(i.getItemMeta().getDisplayName().equals(ChatColor.RED + "Back"))
										showLastPage(p);
									
						} else if(i.getType() == Material.WRITTEN_BOOK){
							
							// Only the seven guide books navigate; any other written book is
							// ignored.
							BookMeta BM = (BookMeta) i.getItemMeta();
							
							if(BM.hasTitle()){
								if(BM.getTitle().equals(((BookMeta) WitcheryBook.witchJournal.getItemMeta()).getTitle())
								|| BM.getTitle().equals(((BookMeta) WitcheryBook.bloodMagic.getItemMeta()).getTitle())
								|| BM.getTitle().equals(((BookMeta) WitcheryBook.arcaneMagic.getItemMeta()).getTitle())
								|| BM.getTitle().equals(((BookMeta) WitcheryBook.darkMagic.getItemMeta()).getTitle())
								|| BM.getTitle().equals(((BookMeta) WitcheryBook.arcaneSmelting.getItemMeta()).getTitle())
								|| BM.getTitle().equals(((BookMeta) WitcheryBook.brewing.getItemMeta()).getTitle())
								|| BM.getTitle().equals(((BookMeta) WitcheryBook.collectingFumes.getItemMeta()).getTitle())){
									
									// From a main page a book opens its category, e.g. title "§cX"
									// opens "X_1"; elsewhere it opens the book's own recipe page
									// from init_custom.
									if(getLastPage(p).contains("MAIN_")){
										
										if(INVENTORIES.containsKey(clearFormatting(((BookMeta) i.getItemMeta()).getTitle()) + "_1"))
											showNewPage(p, clearFormatting(((BookMeta) i.getItemMeta()).getTitle()) + "_1");
										
									} else
										if(INVENTORIES.containsKey(clearFormatting(((BookMeta) i.getItemMeta()).getTitle() + "_CUSTOM_1")))
											if(!(getLastPage(p).equals(clearFormatting(((BookMeta) i.getItemMeta()).getTitle() + "_CUSTOM_1")))){
												
												// Skipped when already on that page, so repeat
												// clicks do not add it to the trail again.
												showNewPage(p, clearFormatting(((BookMeta) i.getItemMeta()).getTitle() + "_CUSTOM_1"));
												
											}
									
								}
							}
							
						} else if(i.getType() == Material.STAINED_GLASS_PANE){
							
							// Handles the previous page, next page
							// and show example buttons
							
							if(i.hasItemMeta()){
								if(i.getItemMeta().hasDisplayName()){
									// Every page that carries these buttons has a key ending in a
									// page number. The key is split on "_", the last part changed
									// by one, and the rest rejoined: "Blood Magic_2" gives "Blood
									// Magic_1", and "X_CUSTOM_3" gives "X_CUSTOM_2".
									if(i.getItemMeta().getDisplayName().equals(ChatColor.GRAY + "Previous Page")){
										
										String currentPage = getLastPage(p);
										String[] split = currentPage.split("_");
										int number = Integer.valueOf(split[split.length - 1]);
										number -= 1;

										StringBuilder SB = new StringBuilder();
										for(int s = 0; s < split.length - 1; s++)
											SB.append(split[s] + "_");
										SB.append(number);
										String previousPage = SB.toString();
										
										// showNewPage sees the shared stem and replaces the
										// current key, so paging back and forth keeps the Back
										// trail the same length.
										if(INVENTORIES.containsKey(previousPage))
											showNewPage(p, previousPage);
										
									} else if(i.getItemMeta().getDisplayName().equals(ChatColor.GRAY + "Next Page")){
										
										// Same rebuild as above with the number raised by one:
										// "X_CUSTOM_1" gives "X_CUSTOM_2".
										String currentPage = getLastPage(p);
										String[] split = currentPage.split("_");
										int number = Integer.valueOf(split[split.length - 1]);
										number += 1;

										StringBuilder SB = new StringBuilder();
										for(int s = 0; s < split.length - 1; s++)
											SB.append(split[s] + "_");
										SB.append(number);
										String nextPage = SB.toString();
										
										if(INVENTORIES.containsKey(nextPage))
											showNewPage(p, nextPage);
										
									} else if(i.getItemMeta().getDisplayName().equals(ChatColor.GRAY + "Show Example")){
										
										// Every page carrying EXAMPLE has a marker at slot 10, and
										// equals compares type, durability and meta, so the GLOW
										// and name of each marker decide the example. Slots are
										// read from the clicked page as laid out by init_oven,
										// init_blood_infusion and init_arcane_recipes.
										if(e.getClickedInventory().getItem(10).equals(OVEN)){
											
											ovenExample(p, e.getClickedInventory().getItem(13), e.getClickedInventory().getItem(16), e.getClickedInventory().getItem(25));
											
										} else if(e.getClickedInventory().getItem(10).equals(BLOOD_INFUSER)){
											
											// Slot 14 holds the second tag kit only on the leech
											// page; elsewhere it is empty and passed as null.
											bloodInfuserExample(p, e.getClickedInventory().getItem(12), e.getClickedInventory().getItem(13), e.getClickedInventory().getItem(14));
											
										} else if(e.getClickedInventory().getItem(10).equals(ARCANE_INFUSER)){
											
											// Slot order matches init_arcane_recipes, so input n
											// of the recipe lands in example slot n - 1.
											ItemStack[] Inputs = new ItemStack[8];
											
											Inputs[0] = e.getClickedInventory().getItem(3);
											Inputs[1] = e.getClickedInventory().getItem(4);
											Inputs[2] = e.getClickedInventory().getItem(5);
											Inputs[3] = e.getClickedInventory().getItem(12);
											Inputs[4] = e.getClickedInventory().getItem(13);
											Inputs[5] = e.getClickedInventory().getItem(14);
											Inputs[6] = e.getClickedInventory().getItem(21);
											Inputs[7] = e.getClickedInventory().getItem(22);
											
											arcaneInfuserExample(p, Inputs);
											
										}
										
									}
									
								}
							}
							
						} else if(!(i.equals(SHAPELESS_RECIPE)) && !(i.equals(SHAPED_RECIPE)) && !(i.equals(FURNACE_RECIPE))
						&& !(i.equals(ARCANE_INFUSER)) && !(i.equals(ARCANE_SMELTER)) && !(i.equals(BLOOD_INFUSER))
						&& !(i.equals(DARK_CIRCLE)) && !(i.equals(KETTLE)) && !(i.equals(OVEN))){
							
							// Opens the recipe page of the clicked item,
							// custom items by name, vanilla items by type.
							
							if(i.hasItemMeta() && i.getItemMeta().hasDisplayName()){
							
								// Named items open their "_CUSTOM_1" page, unless the trail
								// already ends there; unnamed items fall back to their material's
								// "_DEFAULT" page, e.g. a plain furnace opens "FURNACE_DEFAULT" if
								// a vanilla recipe page exists.
								if(INVENTORIES.containsKey(clearFormatting(i.getItemMeta().getDisplayName()) + "_CUSTOM_1"))
									if(!(getLastPage(p).equals(clearFormatting(i.getItemMeta().getDisplayName()) + "_CUSTOM_1")))
										showNewPage(p, clearFormatting(i.getItemMeta().getDisplayName()) + "_CUSTOM_1");
								
							} else{
								
								if(INVENTORIES.containsKey(i.getType().toString() + "_DEFAULT"))
									if(!(getLastPage(p).equals(i.getType().toString() + "_DEFAULT")))
										showNewPage(p, i.getType().toString() + "_DEFAULT");
								
							}
							
						}
						
					}
					
					// Cancels every click while the player is in the book with a trail, whatever
					// the title check above decided.
					e.setCancelled(true);
					
				}
			
		}
		
	}

}
