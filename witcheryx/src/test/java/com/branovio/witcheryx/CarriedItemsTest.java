/*
 * Tests the plug-in's carried items on a simulated server: tagkits, divining rods, poppets in the
 * inventory, thrown brews, named drops from mobs and blocks, and the brewing stand. Each test
 * calls start first, which boots a fresh server into t and its world into w; every other helper
 * relies on both. The plug-in's own item templates and brew recipes are read by reflection, so the
 * tests use the very stacks the plug-in compares against. Random outcomes are tested by retrying
 * an action, up to a bound, until every expected result has shown up.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Tagkits, divining rods, carried poppets, thrown brews, drops and the brewing stand. */
class CarriedItemsTest extends PluginTest {

	/**
	 * World of the server booted by start; it is reset by each test's call to start.
	 */
	World w;

	/** The plug-in must have met no error on the way. */
	@AfterEach
	void noErrors() throws Exception {
		// t stays null when a test fails before start, so the error check is skipped rather than
		// throwing over the test's own failure.
		if (t != null) t.assertNoErrors();
	}

	private Player start(String name) throws Exception {
		// t must be assigned first, because w is taken from its server.
		t = TestServer.start();
		w = t.server.getWorld();
		return t.join(name);
	}

	private ItemStack custom(String field) throws Exception {
		// Reads a static field of crafting.Items and clones it, so edits a test makes to the stack
		// leave the plug-in's template alone.
		return ((ItemStack) t.field("crafting.Items", field)).clone();
	}

	private static String name(ItemStack i) {
		// Null-safe, because empty inventory slots come back as null.
		return i == null ? null : i.getItemMeta().getDisplayName();
	}

	/** What players were told while the action ran. */
	private String said(Runnable action) {
		// The output only grows, so the text past its earlier length is what the action added:
		// with 40 characters before and 30 appended, the result is characters 40 to 70.
		int before = t.output().length();
		action.run();
		return t.output().substring(before);
	}

	private LivingEntity mob(EntityType type, double x, double z) {
		// Mobs stand at y 64, the height at which the tests place players and throw potions.
		LivingEntity e = new LivingEntity(new Location(w, x, 64, z), type);
		w.addEntity(e);
		return e;
	}

	/** Takes the named items lying in the world, as "TYPE:data name". */
	private Set<String> pickUpNamedDrops() {
		Set<String> found = new HashSet<>();
		for (Entity e : w.getEntities()) {
			if (e instanceof Item && ((Item) e).getItemStack().getItemMeta().hasDisplayName()) {
				ItemStack i = ((Item) e).getItemStack();
				// Keys read like "INK_SACK:8 Earth Shard", with the durability as the data value,
				// so dyes of one material but different colours stay apart.
				found.add(i.getType() + ":" + i.getDurability() + " " + name(i));
				// Removed so that the next call counts only fresh drops; unnamed drops stay in the
				// world.
				e.remove();
			}
		}
		return found;
	}

	/** Repeats the action until every expected drop was seen, and no other named drop. */
	private void dropsUntilSeen(Runnable action, String... expected) {
		Set<String> seen = new HashSet<>();
		// Stops early once all expected drops were seen, else gives up after 2000 rounds.
		for (int i = 0; i < 2000 && !seen.containsAll(Arrays.asList(expected)); i++) {
			action.run();
			seen.addAll(pickUpNamedDrops());
		}
		// Exact set equality fails both when an expected drop never came and when some other named
		// drop appeared.
		assertEquals(new HashSet<>(Arrays.asList(expected)), seen);
	}

	@Test
	void aSneakingRightClickTakesATagkitFromYourselfOrFails() throws Exception {
		Player p = start("Alice");
		ItemStack empty = custom("TAGKIT");
		p.getInventory().setItemInMainHand(empty);
		// Without sneaking the click must do nothing.
		t.host().rightClickAir(p);
		p.setSneaking(true);
		// At 2 health, even a sneaking click is refused; the checks below see neither a change to
		// the hand nor a message.
		p.setHealth(2);
		t.host().rightClickAir(p);
		assertEquals(empty, p.getInventory().getItemInMainHand());
		assertFalse(t.output().contains("tagkit from yourself"));

		boolean took = false, failed = false;
		// Success is random, so attempts repeat, up to 1000, until both outcomes were seen.
		for (int i = 0; i < 1000 && !(took && failed); i++) {
			// Health and the empty tagkit are restored before every try, so each outcome is
			// checked from the same state.
			p.setHealth(20);
			p.getInventory().setItemInMainHand(empty);
			String said = said(() -> t.host().rightClickAir(p));
			ItemStack held = p.getInventory().getItemInMainHand();
			if (said.contains("[to Alice] Successfully obtained a tagkit from yourself!")) {
				took = true;
				assertEquals("§fTagkit - Alice", name(held));
				// A success costs the player 2 health, 20 to 18.
				assertEquals(18, p.getHealth());
			} else {
				failed = true;
				assertTrue(said.contains("[to Alice] You failed to get a tagkit from yourself!"), said);
				// A failure uses up the empty tagkit and costs no health.
				assertEquals(Material.AIR, held.getType());
				assertEquals(20, p.getHealth());
			}
		}
		assertTrue(took && failed);
	}

	@Test
	void rightClickingAPlayerMayTakeTheirTagkit() throws Exception {
		Player a = start("Alice");
		Player b = t.join("Bob");
		a.getInventory().setItemInMainHand(new ItemStack(Material.ARROW));
		// Any item but a tagkit gives no message at all.
		assertEquals("", said(() -> t.host().rightClick(a, b)));
		ItemStack empty = custom("TAGKIT");
		boolean took = false, failed = false;
		for (int i = 0; i < 1000 && !(took && failed); i++) {
			a.getInventory().setItemInMainHand(empty);
			b.setHealth(20);
			String said = said(() -> t.host().rightClick(a, b));
			if (said.contains("[to Alice] Successfully obtained a tagkit from Bob")) {
				took = true;
				assertEquals("§fTagkit - Bob", name(a.getInventory().getItemInMainHand()));
				// A success takes 2 health from Bob, not from Alice.
				assertEquals(18, b.getHealth());
			} else {
				failed = true;
				// On failure Bob is warned, and Alice keeps her empty tagkit.
				assertTrue(said.contains("[to Bob] A player just tried to get a tagkit from you!") && said.contains("[to Alice] You failed to get a tagkit from Bob"), said);
				assertEquals(empty, a.getInventory().getItemInMainHand());
			}
		}
		assertTrue(took && failed);

		a.getInventory().setItemInMainHand(empty);
		b.setHealth(2);
		String said = "";
		// Retried up to 1000 times until the refusal appears; with Bob at 2 health it must leave
		// his health and Alice's hand as they were.
		for (int i = 0; i < 1000 && !said.contains("[to Alice] Bob hasn't got enough usable blood!"); i++) said = said(() -> t.host().rightClick(a, b));
		assertTrue(said.contains("[to Alice] Bob hasn't got enough usable blood!"), said);
		assertEquals(2, b.getHealth());
		assertEquals(empty, a.getInventory().getItemInMainHand());
	}

	@Test
	void diviningRodsFindTheMostValuableOreWithinTheirReach() throws Exception {
		Player p = start("Alice");
		w.getBlockAt(3, 62, 0).setType(Material.COAL_ORE);
		w.getBlockAt(-3, 64, 2).setType(Material.GOLD_ORE);
		w.getBlockAt(1, 61, -1).setType(Material.IRON_ORE);
		w.getBlockAt(0, 64, 7).setType(Material.DIAMOND_ORE);
		p.getInventory().setItemInMainHand(custom("DIVINING_ROD"));
		assertTrue(said(() -> t.host().rightClickAir(p)).contains("[to Alice] Located an ore with the value of 2048 3 blocks away"));
		// A second click at once is refused; the rod stays busy for 79 more ticks and frees up on
		// the 80th.
		assertTrue(said(() -> t.host().rightClickAir(p)).contains("[to Alice] The divining rod is already in use"));
		t.ticks(79);
		assertTrue(said(() -> t.host().rightClickAir(p)).contains("[to Alice] The divining rod is already in use"));
		t.ticks(1);
		// A plain stick with this display name acts as a rod too and finds an ore of higher value
		// farther away.
		p.getInventory().setItemInMainHand(named(Material.STICK, "§bMagical Divining Rod"));
		assertTrue(said(() -> t.host().rightClickAir(p)).contains("[to Alice] Located an ore with the value of 8192 6 blocks away"));
		t.ticks(80);
		// Far from all placed ores, the rod reports that none is nearby.
		p.teleport(new Location(w, 100.5, 64, 0.5));
		assertTrue(said(() -> t.host().rightClickAir(p)).contains("[to Alice] No ores found nearby!"));

		t.stop();
		// The server is stopped and its data folder emptied and recreated, so that the config
		// written next is the one the plug-in loads when the second server starts.
		TestServer.clean();
		TestServer.DATA.mkdirs();
		Files.write(new File(TestServer.DATA, "config.yml").toPath(), "Diving_Rod:\n  Enabled: false\n".getBytes(StandardCharsets.UTF_8));
		Player q = start("Bob");
		w.getBlockAt(2, 64, 0).setType(Material.DIAMOND_ORE);
		q.getInventory().setItemInMainHand(custom("DIVINING_ROD"));
		// With the rod disabled in the config, the click gives no message.
		assertEquals("", said(() -> t.host().rightClickAir(q)));
	}

	@Test
	void aHungerPoppetKeepsItsPlayerFedUntilItWearsOut() throws Exception {
		Player p = start("Alice");
		// A poppet bound to Bob, in another slot, must not be used for Alice.
		p.getInventory().setItem(1, named(Material.ARMOR_STAND, "§fHunger Poppet - Bob", "Uses: 20"));
		ItemStack poppets = named(Material.ARMOR_STAND, "§fHunger Poppet - Alice", "Uses: 20");
		poppets.setAmount(2);
		p.getInventory().setItem(5, poppets);
		// exhaust returns false while the poppet takes the hunger, and each call costs one use: 19
		// calls take 20 uses to 1.
		for (int i = 0; i < 19; i++) assertFalse(t.host().exhaust(p));
		assertEquals(Arrays.asList("Uses: 1"), p.getInventory().getItem(5).getItemMeta().getLore());
		assertTrue(said(() -> t.host().exhaust(p)).contains("[to Alice] Your hunger poppet broke!"));
		// The 20th use breaks one poppet of the stack of two; the one left starts with its full 20
		// uses.
		assertEquals(1, p.getInventory().getItem(5).getAmount());
		assertEquals(Arrays.asList("Uses: 20"), p.getInventory().getItem(5).getItemMeta().getLore());
		for (int i = 0; i < 19; i++) t.host().exhaust(p);
		assertTrue(said(() -> t.host().exhaust(p)).contains("[to Alice] Your hunger poppet broke!"));
		assertNull(p.getInventory().getItem(5));
		assertEquals(20, p.getFoodLevel());
		// With no poppet left, exhaust returns true and food falls from 20 to 19.
		assertTrue(t.host().exhaust(p));
		assertEquals(19, p.getFoodLevel());
	}

	@Test
	void aLeechPoppetSendsItsPlayersDamageToTheBoundPlayer() throws Exception {
		Player a = start("Alice");
		Player b = t.join("Bob");
		// A plain armor stand in slot 1 must be passed over.
		a.getInventory().setItem(1, new ItemStack(Material.ARMOR_STAND));
		ItemStack poppets = named(Material.ARMOR_STAND, "§fLeech Poppet - Alice - Bob", "Uses: 20");
		poppets.setAmount(2);
		a.getInventory().setItem(3, poppets);
		assertTrue(said(() -> t.host().hurt(a, 0.5)).contains("[to Alice] Your leech poppet harnessed the damage and inflicted it upon Bob"));
		// 20 hits of 0.5 move 10 damage to Bob, 20 to 10, and use up the first poppet of the
		// stack.
		for (int i = 1; i < 20; i++) t.host().hurt(a, 0.5);
		assertEquals(20, a.getHealth());
		assertEquals(10, b.getHealth());
		assertEquals(1, a.getInventory().getItem(3).getAmount());
		assertEquals(Arrays.asList("Uses: 20"), a.getInventory().getItem(3).getItemMeta().getLore(), "the next poppet's uses");
		t.host().hurt(a, 15);
		assertEquals(20, a.getHealth());
		// Bob's health stops at 0 though the 15 damage is more than his 10.
		assertEquals(0, b.getHealth(), "more damage than Bob's health");
		// With Bob offline the poppet does nothing.
		t.server.quit(b);
		t.host().hurt(a, 4);
		// With Bob offline, Alice takes the 4 damage herself, 20 to 16, yet one use is still
		// spent, 20 to 19.
		assertEquals(16, a.getHealth());
		assertEquals(Arrays.asList("Uses: 19"), a.getInventory().getItem(3).getItemMeta().getLore());
		t.join("Bob");
		// The 19 uses left run out, and the slot empties.
		for (int i = 0; i < 19; i++) t.host().hurt(a, 0.5);
		assertNull(a.getInventory().getItem(3));
		t.host().hurt(a, 4);
		// With no poppet, damage lands on Alice: 16 to 12.
		assertEquals(12, a.getHealth());
	}

	@Test
	void aDeathProtectionPoppetSavesItsPlayerFromADeadlyHitOnce() throws Exception {
		Player p = start("Alice");
		p.getInventory().setItem(2, named(Material.ARMOR_STAND, "§fDeath Protection Poppet - Bob", "Uses: 1"));
		p.getInventory().setItem(4, named(Material.ARMOR_STAND, "§fDeath Protection Poppet - Alice", "Uses: 1"));
		p.setHealth(5);
		// A hit that does not kill leaves the poppet alone: 5 minus 3 is 2.
		t.host().hurt(p, 3);
		assertEquals(2, p.getHealth());
		// A deadly hit is undone, health is set to 20, and only Alice's own poppet is spent; the
		// one bound to Bob stays.
		assertTrue(said(() -> t.host().hurt(p, 10)).contains("[to Alice] You were saved by your death protection poppet, but it was destroyed in the process!"));
		assertEquals(20, p.getHealth());
		assertNull(p.getInventory().getItem(4));
		assertEquals("§fDeath Protection Poppet - Bob", name(p.getInventory().getItem(2)));
		p.setHealth(1);
		t.host().hurt(p, 1);
		// With no poppet of her own left, the same kind of hit kills her.
		assertEquals(0, p.getHealth());
	}

	@Test
	void ghastlyAttractiveAndHarmingPoppetsActOnMobsAndItemsEvery15Ticks() throws Exception {
		Player a = start("Alice");
		a.getInventory().addItem(named(Material.ARMOR_STAND, "§fGhastly Poppet - Mobs"), named(Material.ARMOR_STAND, "§fAttractive Poppet - Items"));
		// The near zombie stands within the poppet's reach and the far one outside it.
		LivingEntity near = mob(EntityType.ZOMBIE, 3.5, 0.5), far = mob(EntityType.ZOMBIE, 8.5, 0.5);
		Item item = w.dropItemNaturally(new Location(w, 0.5, 64, 4.5), new ItemStack(Material.STONE));
		// An armor stand close by; the check below shows that it is not moved.
		ArmorStand shown = w.spawn(new Location(w, 0.5, 64, 3.5), ArmorStand.class);
		Player b = t.join("Bob");
		// Bob and Carol stand 100 and 200 blocks away, so that each poppet acts only on the mobs
		// beside its own holder.
		b.teleport(new Location(w, 100.5, 64, 0.5));
		b.getInventory().addItem(named(Material.ARMOR_STAND, "§fAttractive Poppet - Mobs"));
		LivingEntity cow = mob(EntityType.COW, 100.5, 4.5);
		Player c = t.join("Carol");
		c.teleport(new Location(w, 200.5, 64, 0.5));
		c.getInventory().setItem(0, named(Material.ARMOR_STAND, "§fHarming Poppet - Mobs", "Uses: 20"));
		LivingEntity[] mobs = new LivingEntity[19];
		// Carol's harming poppet has 20 uses: 19 zombies plus one weak skeleton, one use each.
		for (int i = 0; i < mobs.length; i++) mobs[i] = mob(EntityType.ZOMBIE, 202.5, 0.5);
		LivingEntity weak = mob(EntityType.SKELETON, 200.5, 2.5);
		weak.setHealth(2);

		// After 14 ticks nothing has moved; all poppets act on the 15th.
		t.ticks(14);
		assertEquals(3.5, near.getLocation().getX());
		assertTrue(said(() -> t.ticks(1)).contains("[to Carol] Your harming poppet broke!"));
		// The ghastly poppet pushes the near zombie one block away, 3.5 to 4.5, and leaves the far
		// one alone.
		assertEquals(4.5, near.getLocation().getX(), 1e-9);
		assertEquals(8.5, far.getLocation().getX());
		assertEquals(3.5, shown.getLocation().getZ());
		// Attractive poppets pull the item and the cow one block closer, from z 4.5 to 3.5.
		assertEquals(3.5, item.getLocation().getZ(), 1e-9);
		assertEquals(3.5, cow.getLocation().getZ(), 1e-9);
		assertTrue(weak.isDead());
		// Each zombie loses 1 health, 20 to 19, and the skeleton at 2 dies; together that uses all
		// 20, and the poppet breaks.
		for (LivingEntity m : mobs) assertEquals(19, m.getHealth());
		assertNull(c.getInventory().getItem(0));
		t.ticks(15);
		// With the harming poppet gone, the next round of 15 ticks harms nobody.
		for (LivingEntity m : mobs) assertEquals(19, m.getHealth());
	}

	/** The "Brew of NAME" as the kettle makes it. */
	private ItemStack brew(String name) throws Exception {
		// Goes through the kettle's recipe list by reflection, reading each recipe's public Output
		// field.
		for (Object r : (List<?>) t.field("blocks.Kettle", "BrewRecipes")) {
			ItemStack out = (ItemStack) r.getClass().getField("Output").get(r);
			if (name(out).equals("§fBrew of " + name)) return out.clone();
		}
		// Fails the test with the asked-for name when no recipe makes it.
		throw new AssertionError(name);
	}

	/** The player, looking down from (x, 64, z) over a stone floor, throws the potion; it lands at (x, 64, z). */
	private void throwDown(Player p, ItemStack potion, int x, int z) {
		for (int i = x - 4; i <= x + 4; i++) {
			for (int k = z - 4; k <= z + 4; k++) {
				// Only air is turned into stone, so blocks already placed at y 63, such as a pool
				// of water, are kept.
				if (w.getBlockAt(i, 63, k).getType() == Material.AIR) w.getBlockAt(i, 63, k).setType(Material.STONE);
			}
		}
		// A pitch of 90 looks straight down, so the potion falls onto the centre of the block
		// below.
		p.teleport(new Location(w, x + 0.5, 64, z + 0.5, 0, 90));
		p.getInventory().setItemInMainHand(potion);
		t.host().rightClickAir(p);
		assertEquals(Material.AIR, p.getInventory().getItemInMainHand().getType());
		t.ticks(5);
		// After 5 ticks no thrown potion may be left, showing it has landed and broken.
		assertFalse(w.getEntities().stream().anyMatch(e -> e instanceof ThrownPotion));
	}

	/** How many blocks of the type are in the box. */
	private int count(Material type, int x1, int y1, int z1, int x2, int y2, int z2) {
		// Bounds are inclusive on every axis, so a box from 58 to 61 holds 4 blocks along it.
		int n = 0;
		for (int x = x1; x <= x2; x++) {
			for (int y = y1; y <= y2; y++) {
				for (int z = z1; z <= z2; z++) {
					if (w.getBlockAt(x, y, z).getType() == type) n++;
				}
			}
		}
		return n;
	}

	private long dropped(Material type) {
		// Counts item entities, not the amounts in their stacks.
		return w.getEntities().stream().filter(e -> e instanceof Item && ((Item) e).getItemStack().getType() == type).count();
	}

	@Test
	void brewsOfWebsFireAndErosionChangeTheBlocksWhereTheyLand() throws Exception {
		Player p = start("Alice");
		throwDown(p, brew("Webs"), 0, 0);
		assertTrue(count(Material.WEB, -2, 62, -2, 1, 65, 1) > 0);
		// All webs in a box much larger than the 4 by 4 area about the landing point lie inside
		// that area.
		assertEquals(count(Material.WEB, -2, 62, -2, 1, 65, 1), count(Material.WEB, -5, 60, -5, 5, 68, 5));
		// The 9 by 9 floor, 81 blocks, is left whole by the webs.
		assertEquals(81, count(Material.STONE, -4, 63, -4, 4, 63, 4));
		// A plain splash potion thrown next does nothing.
		throwDown(p, new ItemStack(Material.SPLASH_POTION), 20, 0);
		// A splash potion that is not a brew leaves no webs.
		assertEquals(0, count(Material.WEB, 15, 60, -5, 25, 68, 5));

		throwDown(p, brew("Fire"), 40, 0);
		// Fire stands on the floor, or on fire set below it.
		assertTrue(count(Material.FIRE, 38, 64, -2, 41, 64, 1) > 0);
		// Every fire in the larger box lies at y 64 or 65 over the same 4 by 4 area.
		assertEquals(count(Material.FIRE, 38, 64, -2, 41, 65, 1), count(Material.FIRE, 35, 60, -5, 45, 68, 5));
		for (int x = 38; x <= 41; x++) {
			for (int z = -2; z <= 1; z++) {
				assertTrue(w.getBlockAt(x, 65, z).getType() != Material.FIRE || w.getBlockAt(x, 64, z).getType() == Material.FIRE);
			}
		}

		throwDown(p, brew("Erosion"), 60, 0);
		// The 4 by 4 area of floor holds 16 stones, so eroded is how many of them are gone.
		int eroded = 16 - count(Material.STONE, 58, 63, -2, 61, 63, 1);
		assertTrue(eroded > 0);
		// Each eroded stone is dropped as one item.
		assertEquals(eroded, dropped(Material.STONE));
		// Floor outside the 4 by 4 area is untouched: 81 minus 16 is 65 stones.
		assertEquals(81 - 16, count(Material.STONE, 56, 63, -4, 64, 63, 4) - count(Material.STONE, 58, 63, -2, 61, 63, 1));
	}

	@Test
	void brewsOfWastingAndFrostActOnPlantsWaterAndMobs() throws Exception {
		Player p = start("Alice");
		for (int x = -3; x <= 3; x++) {
			w.getBlockAt(x, 64, -2).setType(Material.LONG_GRASS);
			// Two rows of 7 grass; the box from x -3 to 2 counts 12 of them, leaving the 2 at x 3
			// outside the reach.
			w.getBlockAt(x, 64, 1).setType(Material.LONG_GRASS);
		}
		w.getBlockAt(0, 65, -3).setType(Material.LEAVES);
		LivingEntity near = mob(EntityType.ZOMBIE, 2.5, 0.5), far = mob(EntityType.ZOMBIE, 6.5, 0.5);
		throwDown(p, brew("Wasting"), 0, 0);
		int wasted = 12 - count(Material.LONG_GRASS, -3, 64, -2, 2, 64, 1);
		assertTrue(wasted > 0);
		assertEquals(wasted, dropped(Material.LONG_GRASS));
		assertEquals(2, count(Material.LONG_GRASS, 3, 64, -2, 3, 64, 1));
		// The leaves may be wasted or not, but they are always either still in place or dropped
		// once.
		assertEquals(1, count(Material.LEAVES, 0, 65, -3, 0, 65, -3) + dropped(Material.LEAVES));
		PotionEffect hunger = near.getActivePotionEffects().iterator().next();
		// The near zombie gets hunger for 1200 ticks at amplifier 8; the far zombie and the
		// thrower get nothing.
		assertTrue(hunger.getType() == PotionEffectType.HUNGER && hunger.getDuration() == 1200 && hunger.getAmplifier() == 8);
		assertTrue(far.getActivePotionEffects().isEmpty() && p.getActivePotionEffects().isEmpty());

		// A pool the potion falls through to land in; a mob beside it is caged in ice.
		for (int x = 39; x <= 41; x++) {
			for (int z = -1; z <= 1; z++) {
				w.getBlockAt(x, 63, z).setType(Material.WATER);
				w.getBlockAt(x, 62, z).setType(Material.STONE);
			}
		}
		// The zombie stands at x 42, beside the pool, so its cage is built from ice around column
		// 42, 0.
		LivingEntity caged = mob(EntityType.ZOMBIE, 42.5, 0.5);
		throwDown(p, brew("Frost"), 40, 0);
		// Four sides at y 64 and at y 65, and a top at y 66: 9 blocks.
		int[][] cage = { { 43, 64, 0 }, { 41, 64, 0 }, { 42, 64, 1 }, { 42, 64, -1 }, { 43, 65, 0 }, { 41, 65, 0 }, { 42, 65, 1 }, { 42, 65, -1 }, { 42, 66, 0 } };
		for (int[] c : cage) assertEquals(Material.ICE, w.getBlockAt(c[0], c[1], c[2]).getType());
		assertTrue(count(Material.ICE, 39, 63, -1, 41, 63, 1) > 0);
		// Each of the 9 pool blocks is either ice or still water.
		assertEquals(9, count(Material.ICE, 39, 63, -1, 41, 63, 1) + count(Material.WATER, 39, 63, -1, 41, 63, 1));
		assertEquals(Material.AIR, w.getBlockAt(40, 66, 0).getType());
		t.ticks(90);
		// The ice still stands after 90 ticks and is gone after 130, with the pool back to water.
		assertEquals(Material.ICE, w.getBlockAt(42, 66, 0).getType());
		t.ticks(40);
		for (int[] c : cage) assertEquals(Material.AIR, w.getBlockAt(c[0], c[1], c[2]).getType());
		assertEquals(9, count(Material.WATER, 39, 63, -1, 41, 63, 1));
	}

	@Test
	void brewsOfTheGrotesqueAndSproutingPushEntitiesAndGrowPlants() throws Exception {
		Player p = start("Alice");
		LivingEntity near = mob(EntityType.ZOMBIE, 2.5, 0.5), far = mob(EntityType.ZOMBIE, 4.5, 0.5);
		throwDown(p, brew("the Grotesque"), 0, 0);
		Vector moved = near.getLocation().toVector().subtract(new Vector(2.5, 64, 0.5));
		// The near zombie is pushed 2.5 blocks, straight along x, away from the landing point; the
		// far one at 4.5 stays.
		assertEquals(2.5, moved.length(), 1e-9);
		assertTrue(moved.getX() > 2 && Math.abs(moved.getZ()) < 1e-9, moved.getX() + " " + moved.getZ());
		assertEquals(4.5, far.getLocation().getX());

		w.getBlockAt(41, 64, 0).setType(Material.CROPS);
		// Crops at data 3; the one at x 41 must grow to 7, while the one at x 42 stays at 3.
		w.getBlockAt(41, 64, 0).setData((byte) 3);
		w.getBlockAt(42, 64, 0).setType(Material.CROPS);
		w.getBlockAt(42, 64, 0).setData((byte) 3);
		w.getBlockAt(39, 64, 0).setType(Material.SAPLING);
		w.getBlockAt(39, 64, 0).setData((byte) 2);
		throwDown(p, brew("Sprouting"), 40, 0);
		assertEquals(7, w.getBlockAt(41, 64, 0).getData());
		assertEquals(3, w.getBlockAt(42, 64, 0).getData());
		// The sapling grows into a tree with a trunk of 4 logs, y 64 to 67.
		assertEquals(4, count(Material.LOG, 39, 64, 0, 39, 67, 0));
	}

	@Test
	void witchesMayDropRootsAndAnyMobMonsterEssence() throws Exception {
		start("Alice");
		// Each round spawns a witch and kills it with 20 damage, until all three named drops have
		// come.
		dropsUntilSeen(() -> t.host().hurt(mob(EntityType.WITCH, 5.5, 0.5), 20), "SPIDER_EYE:0 §fMandrake Root", "BEETROOT:0 §fBelladonna Lily",
				"FERMENTED_SPIDER_EYE:0 §fMonster Essence");
		// Other mobs, such as a zombie, drop only the monster essence.
		dropsUntilSeen(() -> t.host().hurt(mob(EntityType.ZOMBIE, 5.5, 0.5), 20), "FERMENTED_SPIDER_EYE:0 §fMonster Essence");
		// No mob may be left alive, so every 20-damage hit kills.
		assertFalse(w.getEntities().stream().anyMatch(e -> e instanceof LivingEntity && !(e instanceof Player)));
	}

	@Test
	void breakingGrassIceAndOresMayDropRootsAndShards() throws Exception {
		Player p = start("Alice");
		Block b = w.getBlockAt(3, 64, 0);
		// Block type first, then the named drops its breaking may give; stone gives none.
		String[][] drops = { { "LONG_GRASS", "SPIDER_EYE:0 §fMandrake Root", "BEETROOT:0 §fBelladonna Lily" }, { "ICE", "GHAST_TEAR:0 §fIce Shard" },
				{ "COAL_ORE", "INK_SACK:0 Soul Shard" }, { "IRON_ORE", "INK_SACK:8 Earth Shard" }, { "LAPIS_ORE", "INK_SACK:4 Water Shard" },
				{ "REDSTONE_ORE", "INK_SACK:1 Fire Shard" }, { "GLOWING_REDSTONE_ORE", "INK_SACK:1 Fire Shard" }, { "DIAMOND_ORE", "INK_SACK:12 Light Shard" },
				{ "EMERALD_ORE", "FLINT:0 Dark Shard" }, { "STONE" } };
		for (String[] d : drops) {
			Runnable breaking = () -> {
				b.setType(Material.valueOf(d[0]));
				// breakBlock must report the break as done.
				assertTrue(t.host().breakBlock(p, b));
			};
			// Retries until every named drop of that block was seen, then 40 more breaks show that
			// no other named drop comes.
			if (d.length > 1) dropsUntilSeen(breaking, Arrays.copyOfRange(d, 1, d.length));
			for (int i = 0; i < 40; i++) breaking.run();
			assertTrue(new HashSet<>(Arrays.asList(d)).containsAll(pickUpNamedDrops()), d[0]);
		}
	}

	/** Puts the item into the slot of the open inventory, as the player does with the mouse. */
	private void put(Player p, int slot, ItemStack item) {
		// The item goes onto the cursor and the click drops it into the slot.
		p.setItemOnCursor(item);
		t.host().click(p, p.getOpenInventory(), slot);
	}

	@Test
	void brewingAnIceShardOrIcyNeedleIsRefused() throws Exception {
		Player p = start("Alice");
		// The ice shard and the icy needle are both ghast tears with a name; a plain ghast tear is
		// the control.
		ItemStack[] ingredients = { named(Material.GHAST_TEAR, "§fIce Shard"), custom("ICY_NEEDLE"), new ItemStack(Material.GHAST_TEAR) };
		Inventory[] stands = new Inventory[3];
		ItemStack awkward = new ItemStack(Material.POTION);
		PotionMeta m = (PotionMeta) awkward.getItemMeta();
		m.setBasePotionData(new PotionData(PotionType.AWKWARD, false, false));
		awkward.setItemMeta(m);
		for (int i = 0; i < 3; i++) {
			Block b = w.getBlockAt(i * 2, 64, 3);
			b.setType(Material.BREWING_STAND);
			t.host().rightClick(p, b);
			stands[i] = p.getOpenInventory();
			put(p, 0, awkward);
			put(p, 3, ingredients[i]);
			// Blaze powder goes into the fuel slot, so the stand can brew.
			put(p, 4, new ItemStack(Material.BLAZE_POWDER));
			p.closeInventory();
		}
		// 400 ticks are allowed for the stands to brew.
		t.ticks(400);
		for (int i = 0; i < 3; i++) {
			PotionType brewed = ((PotionMeta) stands[i].getItem(0).getItemMeta()).getBasePotionData().getType();
			// The two named ingredients leave the awkward potion as it was and stay in their slot;
			// the plain tear brews regeneration and is used up.
			assertEquals(i < 2 ? PotionType.AWKWARD : PotionType.REGEN, brewed);
			assertEquals(i < 2 ? ingredients[i] : null, stands[i].getItem(3));
		}
	}
}
