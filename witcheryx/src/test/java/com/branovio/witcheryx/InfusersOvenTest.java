/*
 * Exercises the Blood Infuser, Arcane Infuser, Arcane Smelter and Witch's Oven through a
 * TestServer: placing and breaking with and without permission, each ritual or recipe, refusals,
 * full inventories, and saving to Blocks.yml across restarts. Helpers play a player's actions
 * through t.host(): place() puts the item in hand and places it, infuse() fills menu slots from 0
 * and clicks slot 8, smelt() loads a furnace, and move() is a pick-up click followed by a put-down
 * click. Items are found by raw display name, most of them starting with W, and t.field reads the
 * plug-in's lists of registered blocks.
 */
package com.branovio.witcheryx;

import static com.branovio.witcheryx.TestServer.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class InfusersOvenTest extends PluginTest {

	/**
	 * Prefix of the display names the plug-in gives many of its items; expected names include it.
	 */
	static final String W = "\u00a7f";

	/** The plug-in must have met no error on the way. */
	@AfterEach
	void noErrors() throws Exception {
		// Skipped when a test never started a server.
		if (t != null) t.assertNoErrors();
	}

	// ---- helpers: what players do, and what they hold ----

	Block at(int x) {
		return t.server.getWorld().getBlockAt(x, 64, 2);
	}

	/** The display name of a stack, or null. */
	static String name(ItemStack i) {
		// Keeps the raw display name with its colour codes, unlike CraftingTest.name, so expected
		// names carry W.
		return i == null || !i.hasItemMeta() ? null : i.getItemMeta().getDisplayName();
	}

	/** How many items of that display name the player carries. */
	static int count(Player p, String name) {
		int n = 0;
		// Sums amounts over every slot, so two stacks of 3 count as 6.
		for (ItemStack i : p.getInventory()) {
			if (i != null && name.equals(name(i))) n += i.getAmount();
		}
		return n;
	}

	/** Takes one item of that display name out of the player's inventory. */
	static ItemStack take(Player p, String name) {
		for (int s = 0; s < p.getInventory().getSize(); s++) {
			ItemStack i = p.getInventory().getItem(s);
			if (i != null && name.equals(name(i))) {
				// Returns a one-item copy and shrinks the stack by one, clearing the slot at zero:
				// a stack of 3 leaves 2.
				ItemStack one = i.clone();
				one.setAmount(1);
				i.setAmount(i.getAmount() - 1);
				if (i.getAmount() == 0) p.getInventory().setItem(s, null);
				return one;
			}
		}
		// No matching item fails the test, naming the player and the item.
		throw new AssertionError(p.getName() + " has no " + name);
	}

	/** What an op gets by typing "/wx NAME", taken out of the inventory. */
	ItemStack wx(Player p, String name, String displayName) {
		// The typed name and the resulting display name can differ, e.g. by the W prefix, so both
		// are passed; the player must be allowed to give items.
		p.chat("/wx " + name);
		return take(p, displayName);
	}

	/** An Arcane Smelter, as the Arcane Infuser's furnace recipe gives it. */
	ItemStack arcaneSmelter() throws Exception {
		// Index 1 of ArcaneRecipes is the furnace recipe; its public Output field is read by
		// reflection and cloned, so the placed copy leaves the recipe's own stack unchanged.
		Object recipe = ((List<?>) t.field("blocks.ArcaneInfuser", "ArcaneRecipes")).get(1);
		return ((ItemStack) recipe.getClass().getField("Output").get(recipe)).clone();
	}

	/** How often the text was printed. */
	int printed(String text) {
		// Limit -1 keeps trailing empty pieces, so a match at the very end still counts: "ab"
		// split on "b" gives 2 pieces, 1 match.
		return t.output().split(Pattern.quote(text), -1).length - 1;
	}

	List<?> registered(String list) throws Exception {
		return (List<?>) t.field("blocks.RegisterBlocks", list);
	}

	/** The player holds the item and places it as the block. */
	boolean place(Player p, ItemStack item, Block b) {
		p.getInventory().setItemInMainHand(item);
		// Replaces whatever was in the main hand and returns whether the host let the placement
		// happen.
		return t.host().place(p, b);
	}

	/** Puts the stack onto the cursor and clicks the slot with it. */
	void put(Player p, Inventory inv, int slot, ItemStack item) {
		p.setItemOnCursor(item);
		t.host().click(p, inv, slot);
	}

	/** Opens the infuser, puts each stack into the next slot, and clicks Infuse in slot 8. */
	void infuse(Player p, Block b, ItemStack... items) {
		t.host().rightClick(p, b);
		Inventory menu = p.getOpenInventory();
		// Item i goes to slot i, so at most eight items fit before slot 8.
		for (int i = 0; i < items.length; i++) put(p, menu, i, items[i]);
		t.host().click(p, menu, 8);
	}

	/** Two clicks: the stack in slot from of the first inventory goes to slot to of the second. */
	void move(Player p, Inventory a, int from, Inventory b, int to) {
		// The first click picks the stack up onto the cursor, the second puts it down.
		t.host().click(p, a, from);
		t.host().click(p, b, to);
	}

	/** Opens the furnace, puts the input and a coal in, and closes it again. */
	Inventory smelt(Player p, Block b, ItemStack input) {
		t.host().rightClick(p, b);
		Inventory f = p.getOpenInventory();
		// Slot 0 takes the input, slot 1 the fuel; closing right away leaves the furnace to work
		// on ticks.
		put(p, f, 0, input);
		put(p, f, 1, new ItemStack(Material.COAL));
		p.closeInventory();
		return f;
	}

	/** Sneaking right-clicks with empty tagkits until n are bound to the player. */
	void bindTagkits(Player p, int n) {
		p.setSneaking(true);
		// Each pass gives one empty tagkit, holds a hotbar slot that has one, and right-clicks air
		// while sneaking to bind it; the loop ends once n bound tagkits are carried.
		while (count(p, W + "Tagkit - " + p.getName()) < n) {
			p.chat("/wx Tagkit - Empty");
			for (int s = 0; s < 9; s++) {
				if ((W + "Tagkit - Empty").equals(name(p.getInventory().getItem(s)))) t.host().hold(p, s);
			}
			t.host().rightClickAir(p);
		}
		p.setSneaking(false);
	}

	/** Fills every slot of the player's inventory. */
	static void fill(Player p) {
		// 64 dirt in every slot, so nothing more fits and anything handed back has to drop.
		for (int s = 0; s < p.getInventory().getSize(); s++) p.getInventory().setItem(s, new ItemStack(Material.DIRT, 64));
	}

	List<String> dropNames() {
		// Names of the dropped item entities in the world's order; unnamed stacks give null.
		return Arrays.asList(t.server.getWorld().getEntities().stream().filter(e -> e instanceof Item).map(e -> name(((Item) e).getItemStack())).toArray(String[]::new));
	}

	// ---- placing and breaking ----

	@Test
	void eachBlockIsPlacedAndBrokenOnlyWithItsPermission() throws Exception {
		t = TestServer.start();
		Player alice = t.op("Alice");
		Player bob = t.join("Bob");
		// The Arcane Smelter is taken from the Arcane Infuser's recipe output.
		ItemStack[] items = { wx(alice, "Blood Infuser", W + "Blood Infuser"), wx(alice, "Arcane Infuser", W + "Arcane Infuser"), arcaneSmelter(), wx(alice, "Witch's Oven", W + "Witch's Oven") };
		String[] lists = { "BloodInfusers", "ArcaneInfusers", "ArcaneSmelters", "Ovens" };
		String[] refusals = { "blood infuser!", "arcane infuser!", "arcane smelter!", "oven!" };
		for (int i = 0; i < 4; i++) {
			Block b = at(i);
			// Bob's attempt is refused, printed once, leaves air, keeps his single item and
			// registers nothing.
			assertFalse(place(bob, items[i].clone(), b));
			assertEquals(1, printed("[to Bob] You don't have permission to use the " + refusals[i]));
			assertEquals(Material.AIR, b.getType());
			assertEquals(1, bob.getInventory().getItemInMainHand().getAmount());
			assertTrue(registered(lists[i]).isEmpty());

			assertTrue(place(alice, items[i].clone(), b));
			assertEquals(items[i].getType(), b.getType());
			assertEquals(1, registered(lists[i]).size());
		}
		// Breaking the oven is refused with the words witch's oven, not oven as when placing.
		refusals[3] = "witch's oven!";
		for (int i = 0; i < 4; i++) {
			assertFalse(t.host().breakBlock(bob, at(i)));
			assertEquals(items[i].getType(), at(i).getType());
			assertEquals(1, registered(lists[i]).size());
			// For the first three the break refusal repeats the placing one, so its count reaches
			// 2; the oven's text is new, so 1.
			assertEquals(i < 3 ? 2 : 1, printed("[to Bob] You don't have permission to use the " + refusals[i]));
		}
		for (int i = 0; i < 4; i++) {
			// Breaking removes the block, unregisters it and drops its item, in the order the
			// blocks were placed.
			t.host().breakBlock(alice, at(i));
			assertEquals(Material.AIR, at(i).getType());
			assertTrue(registered(lists[i]).isEmpty());
		}
		assertEquals(Arrays.asList(W + "Blood Infuser", W + "Arcane Infuser", W + "Arcane Smelter", W + "Witch's Oven"), dropNames());
		// The dropped item places the block again.
		assertTrue(place(alice, ((Item) t.server.getWorld().getEntities().stream().filter(e -> e instanceof Item).findFirst().get()).getItemStack().clone(), at(0)));
		assertEquals(1, registered("BloodInfusers").size());
	}

	// ---- Blood Infuser ----

	@Test
	void theBloodInfuserBindsPoppets() throws Exception {
		t = TestServer.start();
		Player alice = t.op("Alice");
		Player bob = t.op("Bob");
		Block b = at(0);
		place(alice, wx(alice, "Blood Infuser", W + "Blood Infuser"), b);
		// Alice uses four of her five tagkits below and keeps one; Bob needs one for the leech
		// poppet.
		bindTagkits(alice, 5);
		bindTagkits(bob, 1);
		String tagkit = W + "Tagkit - Alice";

		t.host().rightClick(alice, b);
		Inventory menu = alice.getOpenInventory();
		assertEquals("Blood Infuser", menu.getTitle());
		assertEquals(W + "Infuse", name(menu.getItem(8)));
		alice.closeInventory();

		infuse(alice, b, take(alice, tagkit), wx(alice, "Death Protection Poppet", W + "Death Protection Poppet"));
		// The tagkit may come after the poppet.
		infuse(alice, b, wx(alice, "Hunger Poppet", W + "Hunger Poppet"), take(alice, tagkit));
		infuse(alice, b, take(alice, tagkit), wx(alice, "Cursed Poppet", W + "Cursed Poppet"));
		// A second player's tagkit in slot 2 adds his name, giving Leech Poppet - Alice - Bob.
		infuse(alice, b, take(alice, tagkit), wx(alice, "Leech Poppet", W + "Leech Poppet"), take(bob, W + "Tagkit - Bob"));
		ItemStack essence = named(Material.FERMENTED_SPIDER_EYE, W + "Monster Essence");
		infuse(alice, b, essence.clone(), wx(alice, "Ghastly Poppet", W + "Ghastly Poppet"));
		infuse(alice, b, essence.clone(), wx(alice, "Harming Poppet", W + "Harming Poppet"));
		infuse(alice, b, essence.clone(), wx(alice, "Attractive Poppet", W + "Attractive Poppet"));
		// Mandrake with the Attractive Poppet gives the Items kind; Monster Essence gave the Mobs
		// kind.
		infuse(alice, b, ((ItemStack) t.field("crafting.Items", "MANDRAKE")).clone(), wx(alice, "Attractive Poppet", W + "Attractive Poppet"));

		assertEquals(Arrays.asList("Uses: 1"), take(alice, W + "Death Protection Poppet - Alice").getItemMeta().getLore());
		assertEquals(Arrays.asList("Uses: 20"), take(alice, W + "Hunger Poppet - Alice").getItemMeta().getLore());
		assertEquals(Arrays.asList("Uses: 1"), take(alice, W + "Cursed Poppet - Alice").getItemMeta().getLore());
		assertEquals(Arrays.asList("Uses: 20"), take(alice, W + "Leech Poppet - Alice - Bob").getItemMeta().getLore());
		take(alice, W + "Ghastly Poppet - Mobs");
		assertEquals(Arrays.asList("Uses: 20"), take(alice, W + "Harming Poppet - Mobs").getItemMeta().getLore());
		take(alice, W + "Attractive Poppet - Mobs");
		take(alice, W + "Attractive Poppet - Items");
		// Eight infusions, eight successes.
		assertEquals(8, printed("[to Alice] Successfully infused the poppet!"));
		assertFalse(t.output().contains("Invalid fusing ritual!"));
		// Everything was used up, the Infuse torch stays with the infuser.
		for (ItemStack i : alice.getInventory()) assertTrue(i == null || i.getType() != Material.ARMOR_STAND && i.getType() != Material.REDSTONE_TORCH_ON, () -> i.toString());
		assertNull(alice.getItemOnCursor());

		// With her inventory full, the poppet and what a closed menu gives back land at her feet.
		ItemStack poppet = wx(alice, "Ghastly Poppet", W + "Ghastly Poppet");
		// The poppet was taken before filling, so its result can't go into the inventory.
		fill(alice);
		infuse(alice, b, essence.clone(), poppet);
		t.host().rightClick(alice, b);
		put(alice, alice.getOpenInventory(), 0, essence.clone());
		alice.closeInventory();
		// The infused poppet drops first, then the essence handed back on closing.
		assertEquals(Arrays.asList(W + "Ghastly Poppet - Mobs", W + "Monster Essence"), dropNames());
	}

	@Test
	void aWrongBloodRitualIsRefusedAndTheItemsComeBack() throws Exception {
		t = TestServer.start();
		Player alice = t.op("Alice");
		Block b = at(0);
		place(alice, wx(alice, "Blood Infuser", W + "Blood Infuser"), b);
		bindTagkits(alice, 2);
		ItemStack essence = named(Material.FERMENTED_SPIDER_EYE, W + "Monster Essence");
		ItemStack[][] wrong = {
				// A tagkit binds no Ghastly, Attractive or Harming Poppet.
				{ take(alice, W + "Tagkit - Alice"), wx(alice, "Ghastly Poppet", W + "Ghastly Poppet") },
				{ take(alice, W + "Tagkit - Alice"), wx(alice, "Leech Poppet", W + "Leech Poppet") },
				{ essence, wx(alice, "Death Protection Poppet", W + "Death Protection Poppet") },
				{ ((ItemStack) t.field("crafting.Items", "MANDRAKE")).clone(), wx(alice, "Ghastly Poppet", W + "Ghastly Poppet") },
				// An empty tagkit binds nobody.
				{ wx(alice, "Tagkit - Empty", W + "Tagkit - Empty"), wx(alice, "Hunger Poppet", W + "Hunger Poppet") } };
		for (ItemStack[] set : wrong) {
			// Each wrong set is refused, the menu is closed, and each item comes back exactly once
			// before being taken out.
			infuse(alice, b, set);
			// The open view being her own inventory means the menu was closed.
			assertEquals(alice.getInventory(), alice.getOpenInventory());
			for (ItemStack i : set) assertEquals(1, count(alice, name(i)), name(i));
			for (ItemStack i : set) take(alice, name(i));
		}
		// Five wrong sets, five refusals.
		assertEquals(5, printed("[to Alice] Invalid fusing ritual!"));
		assertFalse(t.output().contains("Successfully infused"));
		// Closing without infusing gives back what was put in, and not the torch.
		t.host().rightClick(alice, b);
		put(alice, alice.getOpenInventory(), 3, essence);
		alice.closeInventory();
		assertEquals(1, count(alice, W + "Monster Essence"));
		assertEquals(0, count(alice, W + "Infuse"));
	}

	// ---- Arcane Infuser ----

	@Test
	void theArcaneInfuserPerformsEachArcaneRecipe() throws Exception {
		t = TestServer.start();
		Player alice = t.op("Alice");
		Block b = at(0);
		place(alice, wx(alice, "Arcane Infuser", W + "Arcane Infuser"), b);
		t.host().rightClick(alice, b);
		assertEquals("Arcane Infuser", alice.getOpenInventory().getTitle());
		alice.closeInventory();

		String[] kinds = { "Earth", "Soul", "Water", "Fire", "Light", "Dark" };
		ItemStack[] gems = new ItemStack[6];
		for (int i = 0; i < 6; i++) {
			// Each single shard gives a gem of its kind; these names carry no W prefix.
			infuse(alice, b, wx(alice, kinds[i] + " Shard", kinds[i] + " Shard"));
			gems[i] = take(alice, kinds[i] + " Gem");
		}
		// All six gems together give the Arcane Amulet.
		infuse(alice, b, gems);
		assertEquals(1, count(alice, "\u00a7bArcane \u00a7cAmulet"));
		// Two rounds of all six shards give two Arcane Gems.
		for (int n = 0; n < 2; n++) {
			ItemStack[] shards = new ItemStack[6];
			for (int i = 0; i < 6; i++) shards[i] = wx(alice, kinds[i] + " Shard", kinds[i] + " Shard");
			infuse(alice, b, shards);
		}
		assertEquals(2, count(alice, "\u00a7bArcane Gem"));
		infuse(alice, b, wx(alice, "Divining Rod", W + "Divining Rod"), take(alice, "\u00a7bArcane Gem"));
		infuse(alice, b, new ItemStack(Material.FURNACE), take(alice, "\u00a7bArcane Gem"));
		assertEquals(1, count(alice, "\u00a7bMagical Divining Rod"));
		assertEquals(1, count(alice, W + "Arcane Smelter"));
		// 6 gems, 1 amulet, 2 Arcane Gems, the rod and the smelter make 11 successes.
		assertEquals(11, printed("[to Alice] Successfully performed arcane ritual!"));
		assertFalse(t.output().contains("Invalid arcane recipe!"));

		// A wrong set is refused, and closing gives the items back.
		infuse(alice, b, wx(alice, "Divining Rod", W + "Divining Rod"), new ItemStack(Material.FURNACE));
		t.assertPrinted("[to Alice] Invalid arcane recipe!");
		assertEquals(alice.getInventory(), alice.getOpenInventory());
		assertEquals(1, count(alice, W + "Divining Rod"));
		assertTrue(alice.getInventory().contains(new ItemStack(Material.FURNACE)));
		assertEquals(0, count(alice, W + "Infuse"));

		// With her inventory full, the gem and what the window gives back land at her feet.
		ItemStack shard = wx(alice, "Earth Shard", "Earth Shard"), rod = wx(alice, "Divining Rod", W + "Divining Rod");
		fill(alice);
		infuse(alice, b, shard);
		infuse(alice, b, rod, new ItemStack(Material.FURNACE));
		// The gem drops first, then the returned rod and the unnamed furnace, which gives null.
		assertEquals(Arrays.asList("Earth Gem", W + "Divining Rod", null), dropNames());
	}

	// ---- Arcane Smelter ----

	@Test
	void arcaneSmeltersSmeltRootsIntoSeedsAndNothingElse() throws Exception {
		t = TestServer.start();
		// A player in another world doesn't keep those near the furnace from being told.
		t.join("Bob").teleport(new Location(new World("world_nether"), 0.5, 64, 0.5));
		Player alice = t.op("Alice");
		Block smelter = at(0), second = at(1), furnace = at(2);
		place(alice, arcaneSmelter(), smelter);
		place(alice, arcaneSmelter(), second);
		// A plain furnace, to compare with the smelters.
		place(alice, new ItemStack(Material.FURNACE), furnace);
		ItemStack root = (ItemStack) t.field("crafting.Items", "MANDRAKE");
		Inventory a = smelt(alice, smelter, root.clone());
		Inventory s = smelt(alice, second, ((ItemStack) t.field("crafting.Items", "BELLADONNA")).clone());
		Inventory f = smelt(alice, furnace, root.clone());
		// 210 ticks let each furnace smelt one item.
		t.ticks(210);
		assertEquals(W + "Mandrake Seeds", name(a.getItem(2)));
		assertNull(a.getItem(0));
		assertEquals(W + "Belladonna Seeds", name(s.getItem(2)));
		// The plain furnace doesn't smelt the root; it stays in the input and Alice is told it is
		// a smelter recipe.
		assertNull(f.getItem(2));
		assertEquals(W + "Mandrake Root", name(f.getItem(0)));
		t.assertPrinted("[to Alice] That is an arcane smelter recipe!");
		assertFalse(t.output().contains("Invalid arcane smelter recipe"));

		// A spider eye isn't a smelter recipe: it stays in the input, and the output keeps the 1
		// seed already there.
		smelt(alice, smelter, new ItemStack(Material.SPIDER_EYE));
		t.ticks(210);
		t.assertPrinted("[to Alice] Invalid arcane smelter recipe");
		assertEquals(new ItemStack(Material.SPIDER_EYE), a.getItem(0));
		assertEquals(1, a.getItem(2).getAmount());
	}

	@Test
	void aConfiguredMandrakeMaterialIsTheRootInSmelterAndInfuser() throws Exception {
		TestServer.DATA.mkdirs();
		// The config makes bones the Mandrake root before start.
		Files.write(new File(TestServer.DATA, "config.yml").toPath(), "Mandrake:\n  Material: BONE\n".getBytes(StandardCharsets.UTF_8));
		t = TestServer.start();
		Player alice = t.op("Alice");
		ItemStack root = (ItemStack) t.field("crafting.Items", "MANDRAKE");
		assertEquals(Material.BONE, root.getType());
		place(alice, arcaneSmelter(), at(0));
		Inventory a = smelt(alice, at(0), root.clone());
		t.ticks(210);
		assertEquals(W + "Mandrake Seeds", name(a.getItem(2)));
		place(alice, wx(alice, "Blood Infuser", W + "Blood Infuser"), at(1));
		// The bone root also counts as Mandrake in the Blood Infuser.
		infuse(alice, at(1), root.clone(), wx(alice, "Attractive Poppet", W + "Attractive Poppet"));
		assertEquals(1, count(alice, W + "Attractive Poppet - Items"));
	}

	// ---- Witch's Oven ----

	@Test
	void theWitchsOvenCooksWithFuelAndLogsWhatIsMoved() throws Exception {
		t = TestServer.start();
		Player alice = t.op("Alice");
		Block b = at(0);
		place(alice, wx(alice, "Witch's Oven", W + "Witch's Oven"), b);
		Inventory own = alice.getInventory();
		own.setItem(9, new ItemStack(Material.LOG));
		own.setItem(10, new ItemStack(Material.COAL));
		own.setItem(11, new ItemStack(Material.RAW_BEEF));
		own.setItem(12, new ItemStack(Material.GLASS_BOTTLE));
		t.host().rightClick(alice, b);
		Inventory oven = alice.getOpenInventory();
		assertEquals("Witch's Oven", oven.getTitle());
		assertEquals(27, oven.getSize());
		// Slot 8 shows the fuel as a named item, starting at 0/100.
		assertEquals("\u00a7a0/100", name(oven.getItem(8)));
		move(alice, own, 9, oven, 4);
		t.ticks(5);
		// A log in fuel slot 4 shows 5 after 5 ticks; adding coal brings it to 15.
		assertEquals("\u00a7a5/100", name(oven.getItem(8)));
		move(alice, own, 10, oven, 4);
		t.ticks(5);
		assertEquals("\u00a7a15/100", name(oven.getItem(8)));
		// Raw beef goes to input slot 0 and the bottle to slot 2.
		move(alice, own, 11, oven, 0);
		move(alice, own, 12, oven, 2);
		alice.closeInventory();
		List<?> log = (List<?>) t.field("util.Log", "LOG");
		// Closing writes one log line for everything moved into the oven, with its coordinates.
		assertTrue(log.get(0).toString().endsWith(" -> Alice placed 1 LOG, 1 COAL, 1 RAW_BEEF, 1 GLASS_BOTTLE into an Oven at the location [0,64,2]"), log::toString);

		t.ticks(200);
		// Nothing is done at 200 ticks; by 260 the beef is Steak in slot 9 and the bottle a Foul
		// Fume in slot 11, both inputs are empty, and the fuel has gone from 15 to 13.
		assertNull(oven.getItem(9));
		t.ticks(60);
		assertEquals(W + "Steak", name(oven.getItem(9)));
		assertEquals(Material.COOKED_BEEF, oven.getItem(9).getType());
		assertEquals(W + "Foul Fume", name(oven.getItem(11)));
		assertNull(oven.getItem(0));
		assertNull(oven.getItem(2));
		assertEquals("\u00a7a13/100", name(oven.getItem(8)));

		t.host().rightClick(alice, b);
		move(alice, oven, 9, own, 20);
		move(alice, oven, 11, own, 21);
		alice.closeInventory();
		assertEquals(W + "Steak", name(own.getItem(20)));
		// Taking both out and closing logs a second line, where the fume counts as a POTION.
		assertTrue(log.get(1).toString().endsWith(" -> Alice took 1 COOKED_BEEF, 1 POTION from an Oven at the location [0,64,2]"), log::toString);

		// The label panes and the fuel readout stay where they are.
		t.host().rightClick(alice, b);
		// Slots 1, 8 and 18 hold labels and the readout; clicking them moves nothing and leaves
		// the cursor empty.
		for (int slot : new int[] { 1, 8, 18 }) {
			ItemStack pane = oven.getItem(slot).clone();
			t.host().click(alice, oven, slot);
			assertEquals(pane, oven.getItem(slot));
			assertNull(alice.getItemOnCursor());
		}

		// A log to cook stays while the fuel log burns, an unnamed pane in a working slot doesn't stop
		// the oven, and breaking the oven drops what it holds.
		put(alice, oven, 0, new ItemStack(Material.LOG));
		put(alice, oven, 2, new ItemStack(Material.STAINED_GLASS_PANE));
		put(alice, oven, 4, new ItemStack(Material.LOG));
		t.ticks(10);
		assertEquals(new ItemStack(Material.LOG), oven.getItem(0));
		// The fuel log raises the readout from 13 to 18 while the log in slot 0 stays uncooked.
		assertEquals("\u00a7a18/100", name(oven.getItem(8)));
		t.host().breakBlock(alice, b);
		// Breaking drops the oven item and two unnamed stacks, and empties the input slot.
		assertEquals(Arrays.asList(W + "Witch's Oven", null, null), dropNames());
		assertNull(oven.getItem(0));
	}

	@Test
	void eachSaplingInTheOvenGivesItsOwnFume() throws Exception {
		t = TestServer.start();
		Player alice = t.op("Alice");
		Block b = at(0);
		place(alice, wx(alice, "Witch's Oven", W + "Witch's Oven"), b);
		t.host().rightClick(alice, b);
		Inventory oven = alice.getOpenInventory();
		put(alice, oven, 4, new ItemStack(Material.COAL));
		// Two saplings of data 1 and one bottle: each bottle gives one fume in 260 ticks.
		put(alice, oven, 0, new ItemStack(Material.SAPLING, 2, (short) 1));
		put(alice, oven, 2, new ItemStack(Material.GLASS_BOTTLE));
		t.ticks(260);
		assertEquals(W + "Hint of Rebirth", name(oven.getItem(11)));
		move(alice, oven, 11, alice.getInventory(), 20);
		put(alice, oven, 2, new ItemStack(Material.GLASS_BOTTLE));
		t.ticks(260);
		// After the second bottle both saplings are Wood Ash, and the second fume is again Hint of
		// Rebirth.
		assertEquals(2, oven.getItem(9).getAmount());
		assertEquals(W + "Wood Ash", name(oven.getItem(9)));
		assertEquals(W + "Hint of Rebirth", name(oven.getItem(11)));
	}

	// ---- restart ----

	@Test
	void theBlocksAndTheOvensContentsSurviveARestart() throws Exception {
		t = TestServer.start();
		Player alice = t.op("Alice");
		place(alice, wx(alice, "Blood Infuser", W + "Blood Infuser"), at(0));
		place(alice, wx(alice, "Arcane Infuser", W + "Arcane Infuser"), at(1));
		place(alice, arcaneSmelter(), at(2));
		place(alice, wx(alice, "Witch's Oven", W + "Witch's Oven"), at(3));
		t.host().rightClick(alice, at(3));
		Inventory oven = alice.getOpenInventory();
		put(alice, oven, 4, new ItemStack(Material.COAL, 2));
		put(alice, oven, 2, new ItemStack(Material.GLASS_BOTTLE, 3));
		alice.closeInventory();
		// 20 ticks of burning, then the stop saves the blocks.
		t.ticks(20);
		t.stop();

		YamlConfiguration yml = TestServer.yml("Blocks.yml");
		String[] keys = { "Blood Infusers", "Arcane Infusers", "Arcane Smelters" };
		// Each block is saved as world;x;y;z and two more fields, e.g. x 1 gives
		// world;1,0;64,0;2,0;0,0;0,0.
		for (int i = 0; i < 3; i++) assertEquals(Arrays.asList("world;" + i + ",0;64,0;2,0;0,0;0,0"), yml.get(keys[i]));
		// The oven is saved under its location with Fuel 20, burned from the coal in slot 4.
		assertEquals(20, yml.getInt("Ovens.world;3,0;64,0;2,0;0,0;0,0.Fuel"));

		t = TestServer.start();
		String[] lists = { "BloodInfusers", "ArcaneInfusers", "ArcaneSmelters", "Ovens" };
		for (int i = 0; i < 4; i++) {
			Object block = registered(lists[i]).get(0);
			assertEquals(1, registered(lists[i]).size());
			// The restored entry's Block() method gives back the same block.
			assertEquals(at(i), block.getClass().getMethod("Block").invoke(block));
		}
		Object restored = registered("Ovens").get(0);
		assertEquals(20, restored.getClass().getField("Fuel").get(restored));
		alice = t.op("Alice");
		t.host().rightClick(alice, at(3));
		oven = alice.getOpenInventory();
		assertEquals("Witch's Oven", oven.getTitle());
		assertEquals(new ItemStack(Material.GLASS_BOTTLE, 3), oven.getItem(2));
		// Slot 4 is empty: the coal burned before the stop and is kept as Fuel.
		assertNull(oven.getItem(4));
		assertEquals("\u00a7a20/100", name(oven.getItem(8)));
		// The label in slot 1 is restored with its name.
		assertEquals(W + "Input \u00a77(Left)", name(oven.getItem(1)));

		// An entry in a world that is gone doesn't stop the entries after it, is tried once more a
		// second later without adding what loaded again, and is kept.
		t.stop();
		File blocks = new File(TestServer.DATA, "Blocks.yml");
		// Blood Infusers list an entry in the gone world before one in world; the oven exists only
		// in the gone world.
		String saved = "Blood Infusers:\n- gone;1,0;64,0;2,0;0,0;0,0\n- world;0,0;64,0;2,0;0,0;0,0\nOvens:\n  gone;3,0;64,0;2,0;0,0;0,0:\n    Fuel: 20\n";
		Files.write(blocks.toPath(), saved.getBytes(StandardCharsets.UTF_8));
		t = TestServer.start();
		t.ticks(40);
		// The world entry loads despite the failed entry before it.
		assertEquals(1, registered("BloodInfusers").size());
		// A Kettles entry added to the file afterwards isn't loaded by the retry, so the retry
		// doesn't read the file again.
		Files.write(blocks.toPath(), (saved + "Kettles:\n- world;4,0;64,0;2,0;0,0;0,0\n").getBytes(StandardCharsets.UTF_8));
		t.ticks(40);
		assertTrue(registered("Kettles").isEmpty());
		t.stop();
		yml = TestServer.yml("Blocks.yml");
		// On save the loaded entry comes first and the kept gone entry after it; the gone oven
		// keeps Fuel 20.
		assertEquals(Arrays.asList("world;0,0;64,0;2,0;0,0;0,0", "gone;1,0;64,0;2,0;0,0;0,0"), yml.get("Blood Infusers"));
		assertEquals(20, yml.getInt("Ovens.gone;3,0;64,0;2,0;0,0;0,0.Fuel"));
	}
}
