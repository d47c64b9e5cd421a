/*
 * Checks the plug-in's crafting, furnace smelting, book files and guide menus by having one player
 * act through the TestServer host. table() fills a crafting grid and take() clicks its result
 * slot; layout() turns any shaped or shapeless recipe on the server into the grid it needs, so
 * every recipe can be crafted without being listed. Book tests write YAML files into
 * TestServer.DATA before start() so the plug-in reads them, then read back what it wrote. The
 * guide test walks menus by slot number and relies on each menu being the same Inventory object
 * when returned to.
 */
package com.branovio.witcheryx;

import static com.branovio.witcheryx.TestServer.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class CraftingTest extends PluginTest {

	/**
	 * Display names of the items that place blocks; crafting these is the case that needs a
	 * permission.
	 */
	static final List<String> BLOCKS = Arrays.asList("Blood Infuser", "Arcane Infuser", "Dark Circle Emitter", "Kettle", "Witch's Oven", "Poppet Stand");
	/**
	 * Book names as used in the WitcheryBook file names, e.g. Blood Magic gives Blood Magic
	 * Book.yml and Default Blood Magic Book.yml.
	 */
	static final List<String> BOOKS = Arrays.asList("Witchery", "Blood Magic", "Arcane Magic", "Dark Magic", "Arcane Smelting", "Brewing", "Collecting Fumes");

	Player p;

	/** The item's name without colours; a written book's title. */
	static String name(ItemStack i) {
		// A null stack or one without meta gives null; a written book gives its title, so crafted
		// books compare by title.
		ItemMeta m = i == null ? null : i.getItemMeta();
		if (m instanceof BookMeta) return ((BookMeta) m).getTitle();
		// The regex removes each section sign together with the character after it, so a coloured
		// name compares as plain text.
		return m == null || m.getDisplayName() == null ? null : m.getDisplayName().replaceAll("\u00a7.", "");
	}

	static void write(String file, String... lines) throws Exception {
		File f = new File(TestServer.DATA, file);
		// Parent folders are made so WitcheryBook paths can be written before the plug-in has made
		// them.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	static List<?> pages(String file) {
		// Reads the file on each call and returns its Book Pages list.
		return (List<?>) TestServer.yml("WitcheryBook/" + file).get("Book Pages");
	}

	void start(String name, boolean op) throws Exception {
		// Starts a fresh server with one player, kept in p for the helpers.
		t = TestServer.start();
		p = t.join(name);
		p.setOp(op);
	}

	/** The player opens a crafting table and puts the items into grid slots 1 to 9, null leaving one empty. */
	CraftingInventory table(ItemStack... items) {
		// Always the same workbench at 3, 64, 3; each call opens it again.
		Block b = t.server.getWorld().getBlockAt(3, 64, 3);
		b.setType(Material.WORKBENCH);
		t.host().rightClick(p, b);
		CraftingInventory grid = (CraftingInventory) p.getOpenInventory();
		// items[s] goes to slot s+1 because slot 0 of a crafting inventory is the result, so at
		// most nine items fit.
		for (int s = 0; s < items.length; s++) {
			if (items[s] == null) continue;
			p.setItemOnCursor(items[s]);
			t.host().click(p, grid, s + 1);
		}
		return grid;
	}

	/** The player takes the grid's result; what the cursor then holds, null when refused. */
	ItemStack take(CraftingInventory grid) {
		// Clicking slot 0 puts the result on the cursor; clearing the cursor afterwards lets the
		// next craft start with an empty hand.
		t.host().click(p, grid, 0);
		ItemStack got = p.getItemOnCursor();
		p.setItemOnCursor(null);
		return got;
	}

	/**
	 * The grid a recipe asks for: a shape as it is written, shapeless ingredients from the last slot
	 * back; a ghast tear is an Ice Shard.
	 */
	static ItemStack[] layout(Recipe r) {
		ItemStack[] grid = new ItemStack[9];
		if (r instanceof ShapedRecipe) {
			// Row r, column c of the shape goes to index r*3+c, so a two-row shape fills indexes 0
			// to 5, and a character with no ingredient leaves null.
			String[] rows = ((ShapedRecipe) r).getShape();
			Map<Character, ItemStack> ingredients = ((ShapedRecipe) r).getIngredientMap();
			for (int row = 0; row < rows.length; row++) {
				for (int col = 0; col < rows[row].length(); col++) grid[row * 3 + col] = ingredients.get(rows[row].charAt(col));
			}
		} else {
			List<ItemStack> ingredients = ((ShapelessRecipe) r).getIngredientList();
			// Ingredient k goes to index 8-k: three ingredients fill indexes 8, 7 and 6.
			for (int k = 0; k < ingredients.size(); k++) grid[8 - k] = ingredients.get(k);
		}
		for (int s = 0; s < 9; s++) {
			// A plain ghast tear is swapped for one named Ice Shard, the only tear the plug-in
			// accepts.
			if (grid[s] != null && grid[s].getType() == Material.GHAST_TEAR) grid[s] = named(Material.GHAST_TEAR, "\u00a7fIce Shard");
		}
		return grid;
	}

	/** The crafting recipes the plug-in added, by the name of what they make. */
	List<Recipe> craftingRecipes() {
		List<Recipe> found = new ArrayList<>();
		for (Recipe r : t.server.getRecipes()) {
			// Furnace and other recipe types are skipped.
			if (r instanceof ShapedRecipe || r instanceof ShapelessRecipe) found.add(r);
		}
		return found;
	}

	@Test
	void craftingEachCustomItemGivesTheNamedItem() throws Exception {
		start("Alice", true);
		List<String> crafted = new ArrayList<>();
		for (Recipe r : craftingRecipes()) {
			CraftingInventory grid = table(layout(r));
			ItemStack got = take(grid);
			// Each craft must give a stack similar to the recipe's result and use up the whole
			// grid.
			assertTrue(got != null && got.isSimilar(r.getResult()), () -> "crafting " + name(r.getResult()) + " gave " + got);
			assertTrue(Arrays.stream(grid.getContents()).allMatch(i -> i == null), "the ingredients are used");
			crafted.add(name(got));
		}
		List<String> expected = new ArrayList<>(BLOCKS);
		expected.addAll(Arrays.asList("Soul Shard", "Earth Shard", "Water Shard", "Fire Shard", "Light Shard", "Dark Shard", "Tagkit - Empty",
				"Icy Needle", "Boline", "Divining Rod", "Death Protection Poppet", "Leech Poppet", "Hunger Poppet", "Cursed Poppet", "Ghastly Poppet",
				"Attractive Poppet", "Harming Poppet", "Scarecrow Fetish", "Witch's Journal", "Witch's Blood Magic", "Witch's Arcane Magic",
				"Witch's Dark Magic", "Witch's Arcane Smelting", "Witch's Brewing", "Witch's Collecting Fumes"));
		Collections.sort(expected);
		Collections.sort(crafted);
		assertEquals(expected, crafted);
		// The plug-in caught no exception during all the crafting.
		assertEquals(0, ((List<?>) t.field("util.dump.ReportError", "caughtExceptions")).size());
	}

	@Test
	void craftingABlockNeedsItsPermissionAndOtherItemsNone() throws Exception {
		start("Bob", false);
		for (Recipe r : craftingRecipes()) {
			String made = name(r.getResult());
			// Only block recipes and the Boline are tried; the Boline is the item that needs no
			// permission.
			if (!BLOCKS.contains(made) && !made.equals("Boline")) continue;
			CraftingInventory grid = table(layout(r));
			ItemStack got = take(grid);
			if (made.equals("Boline")) {
				assertEquals("Boline", name(got));
			} else {
				// Without permission the take fails and the result stays shown in slot 0.
				assertNull(got, made);
				assertEquals(r.getResult(), grid.getItem(0), "the result stays in the grid");
			}
		}
		// Each refusal names the block in lower case; the Dark Circle Emitter is named just dark
		// circle.
		for (String block : new String[] { "blood infuser", "arcane infuser", "dark circle", "kettle", "witch's oven", "poppet stand" }) {
			t.assertPrinted("[to Bob] You don't have permission to use the " + block + "!");
		}
	}

	@Test
	void theIcyNeedleTakesOnlyAGhastTearNamedIceShard() throws Exception {
		start("Alice", true);
		ItemStack arrow = new ItemStack(Material.ARROW);
		// An unnamed tear and one with another name both show the Icy Needle as the result, but it
		// can't be taken.
		for (ItemStack tear : new ItemStack[] { new ItemStack(Material.GHAST_TEAR), named(Material.GHAST_TEAR, "\u00a7fIce Crystal") }) {
			CraftingInventory grid = table(arrow, null, null, null, null, null, null, null, tear);
			assertEquals("Icy Needle", name(grid.getItem(0)));
			assertNull(take(grid), "refused: " + tear);
			// Index 9 is the last grid slot, where the tear went, so it stays there.
			assertEquals(tear, grid.getItem(9));
		}
		CraftingInventory grid = table(arrow, null, null, null, null, null, null, null, named(Material.GHAST_TEAR, "\u00a7fIce Shard"));
		assertEquals("Icy Needle", name(take(grid)));
		assertEquals(0, ((List<?>) t.field("util.dump.ReportError", "caughtExceptions")).size());
	}

	@Test
	void smeltingTheConfiguredMaterialsGivesTheSeeds() throws Exception {
		// The config maps Mandrake to carrots and Belladonna to apples before start.
		write("config.yml", "Mandrake:", "  Material: CARROT_ITEM", "Belladonna:", "  Material: APPLE");
		start("Alice", false);
		Inventory[] furnaces = new Inventory[2];
		Material[] inputs = { Material.CARROT_ITEM, Material.APPLE };
		for (int f = 0; f < 2; f++) {
			// Two furnaces 4 blocks apart, each opened in turn: slot 0 takes the input, slot 1 the
			// fuel.
			Block b = t.server.getWorld().getBlockAt(f * 4, 64, 0);
			b.setType(Material.FURNACE);
			t.host().rightClick(p, b);
			furnaces[f] = p.getOpenInventory();
			p.setItemOnCursor(new ItemStack(inputs[f], 2));
			t.host().click(p, furnaces[f], 0);
			p.setItemOnCursor(new ItemStack(Material.COAL));
			t.host().click(p, furnaces[f], 1);
		}
		// 401 ticks cover both items of each stack, so the two carrots give 2 Mandrake Seeds, and
		// the apples' result has type SEEDS.
		t.ticks(401);
		assertEquals("Mandrake Seeds", name(furnaces[0].getItem(2)));
		assertEquals("Belladonna Seeds", name(furnaces[1].getItem(2)));
		assertEquals(2, furnaces[0].getItem(2).getAmount());
		assertEquals(Material.SEEDS, furnaces[1].getItem(2).getType());
	}

	@Test
	void theBookFilesAreWrittenAndTheBuiltInTextIsUsedByDefault() throws Exception {
		// Both files are written first: the user's Witchery Book is kept, the edited default is
		// replaced.
		write("WitcheryBook/Witchery Book.yml", "Book Pages:", "- '&aMy own page'");
		write("WitcheryBook/Default Witchery Book.yml", "Book Pages:", "- 'edited default'");
		start("Alice", true);
		for (String book : BOOKS) {
			List<?> builtIn = pages("Default " + book + " Book.yml");
			assertTrue(builtIn.size() > 1, book);
			// Every user file but Witchery equals its built-in default, since only Witchery had
			// one beforehand.
			if (!book.equals("Witchery")) assertEquals(builtIn, pages(book + " Book.yml"), book);
		}
		// The edited default was overwritten; its first page starts with the journal heading.
		assertEquals("&n&lWitch's Journal", ((String) pages("Default Witchery Book.yml").get(0)).split("\n")[0]);
		assertEquals(Arrays.asList("&aMy own page"), pages("Witchery Book.yml"));
		assertTrue(new String(Files.readAllBytes(new File(TestServer.DATA, "WitcheryBook/README.txt").toPath()), StandardCharsets.UTF_8)
				.startsWith("README:\nWithin this folder are two .yml files for each book"));
		// Use_Default_Books is true: the crafted journal has the built-in text, in colour.
		ItemStack journal = take(table(new ItemStack(Material.BOOK), new ItemStack(Material.BONE), new ItemStack(Material.SULPHUR),
				new ItemStack(Material.ROTTEN_FLESH), new ItemStack(Material.GLASS_BOTTLE)));
		// The journal recipe is book, bone, sulphur, rotten flesh and glass bottle in slots 1 to
		// 5; its 9 pages are the built-in ones, with & codes turned into section-sign codes.
		List<String> text = ((BookMeta) journal.getItemMeta()).getPages();
		assertEquals(9, text.size());
		assertTrue(text.get(0).startsWith("\u00a7n\u00a7lWitch's Journal\n\n\u00a7rThis is the Witch's first journal"), text.get(0));
	}

	@Test
	void editedBooksAreCraftedAndHeldBooksRewritten() throws Exception {
		// Use_Default_Books false makes crafted books take their pages from the user file written
		// next.
		write("config.yml", "Use_Default_Books: false");
		write("WitcheryBook/Blood Magic Book.yml", "Book Pages:", "- '&4Blood'", "- '&lis &rthicker'");
		start("Alice", true);
		ItemStack book = take(table(new ItemStack(Material.BOOK), new ItemStack(Material.BONE), new ItemStack(Material.REDSTONE),
				new ItemStack(Material.ROTTEN_FLESH), new ItemStack(Material.GLASS_BOTTLE)));
		assertEquals("Witch's Blood Magic", name(book));
		List<String> edited = Arrays.asList("\u00a74Blood", "\u00a7lis \u00a7rthicker");
		// Each & code becomes a section-sign code, page by page.
		assertEquals(edited, ((BookMeta) book.getItemMeta()).getPages());

		// Books written under an older text: the witchery one is rewritten when held, another is not.
		for (String author : new String[] { "An Ancient Witch", "Someone" }) {
			ItemStack old = new ItemStack(Material.WRITTEN_BOOK);
			BookMeta m = (BookMeta) old.getItemMeta();
			m.setTitle("Witch's Blood Magic");
			m.setAuthor(author);
			m.setPages(Arrays.asList("old text"));
			old.setItemMeta(m);
			// The copy by An Ancient Witch goes to slot 4 and the other to slot 5; holding each
			// slot lets the plug-in act on the held book.
			p.getInventory().setItem(author.equals("Someone") ? 5 : 4, old);
		}
		t.host().hold(p, 4);
		t.host().hold(p, 5);
		// Only the book by An Ancient Witch got the edited pages; the same title with another
		// author keeps its text.
		assertEquals(edited, ((BookMeta) p.getInventory().getItem(4).getItemMeta()).getPages());
		assertEquals(Arrays.asList("old text"), ((BookMeta) p.getInventory().getItem(5).getItemMeta()).getPages());
	}

	/** The player clicks a slot of what is open; what is open then. */
	Inventory click(int slot) {
		// Returns what is open after the click, so a test can follow menu changes slot by slot.
		t.host().click(p, p.getOpenInventory(), slot);
		return p.getOpenInventory();
	}

	@Test
	void theGuideLeadsThroughBooksRecipesPagesAndExamples() throws Exception {
		start("Alice", false);
		ItemStack own = new ItemStack(Material.DIAMOND);
		// A diamond in the player's own slot 20 shows later that guide clicks take nothing from
		// her.
		p.getInventory().setItem(20, own);
		p.chat("/witcheryx guide");
		t.assertPrinted("[to Alice] Opening the WitcheryX guide.");
		Inventory main = p.getOpenInventory();
		assertEquals("WitcheryX Guide", main.getTitle());
		List<String> books = new ArrayList<>();
		// Slots 9 to 15 hold the seven books in this order.
		for (int s = 9; s < 16; s++) books.add(name(main.getItem(s)));
		assertEquals(Arrays.asList("Witch's Journal", "Witch's Blood Magic", "Witch's Arcane Magic", "Witch's Dark Magic", "Witch's Arcane Smelting",
				"Witch's Brewing", "Witch's Collecting Fumes"), books);

		// Slot 10, the second book, opens Blood Magic; its slot 9 is the Blood Infuser entry.
		Inventory blood = click(10);
		assertEquals("Blood Magic", name(blood.getItem(4)));
		assertEquals("Blood Infuser", name(blood.getItem(9)));
		Inventory recipe = click(9);
		assertEquals("Shaped Recipe", name(recipe.getItem(10)));
		assertEquals("Blood Infuser", name(recipe.getItem(16)));
		List<Material> shown = new ArrayList<>();
		// The recipe's 3 by 3 grid sits in columns 3 to 5 of the first three rows.
		for (int s : new int[] { 3, 4, 5, 12, 13, 14, 21, 22, 23 }) shown.add(recipe.getItem(s).getType());
		Material r = Material.REDSTONE;
		assertEquals(Arrays.asList(r, r, r, r, Material.WORKBENCH, r, r, r, r), shown, "the recipe's shape");
		// Slot 0 is Back, and it returns the very same menu object, not a rebuilt one.
		assertSame(blood, click(0));
		// A bound poppet's page shows the infusion in a Blood Infuser.
		click(18);
		Inventory example = click(31);
		assertEquals("WitcheryX Guide > Blood Infuser", example.getTitle());
		assertEquals("Death Protection Poppet", name(example.getItem(0)));
		assertEquals("Tagkit - Player", name(example.getItem(1)));
		click(0);
		// Clicking the example's slot 0 gives nothing and leaves the item shown.
		assertNull(p.getItemOnCursor(), "the example view gives nothing out");
		assertEquals("Death Protection Poppet", name(example.getItem(0)));
		p.closeInventory();

		// Opening the guide again shows the last page; Back leads to the main menu.
		p.chat("/wx guide");
		// The reopened guide shows the bound poppet's recipe last viewed; Back twice then leads to
		// Blood Magic and the main menu.
		assertEquals("Death Protection Poppet - Player", name(p.getOpenInventory().getItem(16)));
		assertSame(blood, click(0));
		assertSame(main, click(0));

		// A dark circle input of any data shows as the plain item.
		click(12);
		// Slot 12 opens Dark Magic, whose slot 15 is the storms ritual; its sword input shows as a
		// plain stone sword.
		Inventory storms = click(15);
		assertEquals("Ritual of the Storms", name(storms.getItem(16)));
		assertEquals(new ItemStack(Material.STONE_SWORD), storms.getItem(5));
		click(0);
		assertSame(main, click(0));

		// Slot 15 of the main menu is Collecting Fumes.
		Inventory fumes = click(15);
		assertEquals("Collecting Fumes", name(fumes.getItem(4)));
		Inventory first = click(10);
		assertEquals("Foul Fume", name(first.getItem(16)));
		assertEquals(new ItemStack(Material.LOG), first.getItem(13));
		// Slot 35 pages forward and slot 27 back; the second page shows the log with data 1.
		Inventory second = click(35);
		assertEquals(new ItemStack(Material.LOG, 1, (short) 1), second.getItem(13));
		assertSame(first, click(27));
		click(35);
		// After next, previous and next, Back still leads straight to the book.
		assertSame(fumes, click(0), "paging doesn't lengthen the way back");
		click(10);
		// Nine clicks forward from page 1 reach page 10, whose input is mutton.
		for (int page = 2; page <= 10; page++) click(35);
		assertEquals(Material.MUTTON, p.getOpenInventory().getItem(13).getType());
		assertSame(fumes, click(0), "Back from page 10");
		click(10);
		// Slot 31 opens the oven example: log at 0, coal at 9, fume at 11.
		Inventory oven = click(31);
		assertEquals("WitcheryX Guide > Oven", oven.getTitle());
		assertEquals(Arrays.asList(Material.LOG, Material.COAL, "Foul Fume"), Arrays.asList(oven.getItem(0).getType(), oven.getItem(9).getType(), name(oven.getItem(11))));
		t.host().click(p, p.getInventory(), 20);
		assertNull(p.getItemOnCursor(), "the player's own items stay put below an example");

		// Every click was cancelled: nothing was taken, from the guide or from the player.
		p.chat("/wx guide");
		t.host().click(p, p.getInventory(), 20);
		assertNull(p.getItemOnCursor());
		// With the guide open, clicking her own slot 20 leaves the diamond in place.
		assertEquals(own, p.getInventory().getItem(20));
		assertEquals("Foul Fume", name(first.getItem(16)));
		assertEquals("Witch's Journal", name(main.getItem(9)));
		// An item with meta but no name, such as a water bottle, is a plain item to the guide.
		ItemStack bottle = new ItemStack(Material.POTION);
		// Setting the meta back gives the bottle meta with no display name, the case the guide
		// must treat as a plain item.
		bottle.setItemMeta(bottle.getItemMeta());
		p.getInventory().setItem(21, bottle);
		t.host().click(p, p.getInventory(), 21);
		assertNull(p.getItemOnCursor());
		// Fails if the plug-in recorded any error during the walk.
		t.assertNoErrors();
	}
}
