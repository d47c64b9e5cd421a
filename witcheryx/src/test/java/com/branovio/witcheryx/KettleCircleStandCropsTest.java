/*
 * Tests the plug-in's kettle, dark circle, poppet stand and two custom crops by driving a running
 * test server through player actions and checking what follows. Each test starts a server into the
 * inherited field t, acts through t.host(), advances time with t.ticks, and reads back chat
 * output, block data, item entities and armor stands from the world. The helpers share the field
 * mark, so printed() returns only text written since its last call; tests call it once to skip
 * earlier output before an assertion. After every test, noErrors checks that the plug-in reported
 * no error along the way.
 */
package com.branovio.witcheryx;

import static com.branovio.witcheryx.TestServer.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class KettleCircleStandCropsTest extends PluginTest {

	/**
	 * The rod the circle helpers put in hand before right-clicking an emitter; the tests show the
	 * emitter answering right-clicks made with it.
	 */
	static final ItemStack ROD = named(Material.STICK, 0, "§bMagical Divining Rod");

	/**
	 * Character offset into t.output() where the last printed() call stopped; it begins at 0 and
	 * only moves forward.
	 */
	int mark;

	/** The plug-in must have met no error on the way. */
	@AfterEach
	void noErrors() throws Exception {
		// t stays null when a test fails before its server starts, so the check keeps this
		// teardown from throwing over the real failure.
		if (t != null) t.assertNoErrors();
	}

	/**
	 * Builds a potion with damage 0 whose display name is the given name prefixed by "§f", the
	 * same prefix carried by the plug-in's item names asserted in these tests.
	 */
	static ItemStack potion(String name) {
		return named(Material.POTION, 0, "§f" + name);
	}

	/**
	 * Reads the named static field of the plug-in's crafting.Items class through t.field, so the
	 * tests use exactly the stacks the plug-in defines, such as "MANDRAKE"; a field that is not an
	 * ItemStack fails the cast.
	 */
	ItemStack item(String field) throws ReflectiveOperationException {
		return (ItemStack) t.field("crafting.Items", field);
	}

	/** What was printed since the last call. */
	String printed() {
		// Example: with output "abc" and mark 0 this returns "abc" and sets mark to 3; once output
		// is "abcde", the next call returns "de".
		String out = t.output();
		String news = out.substring(mark);
		mark = out.length();
		return news;
	}

	/** The player gets the plug-in's block item by its command and places it there. */
	Block place(Player p, String item, int x, int y, int z) {
		// Emptying the hand first means the item the command gives is what place() uses, not
		// something left from an earlier step.
		p.getInventory().setItemInMainHand(null);
		p.chat("/wx " + item);
		Block b = t.server.getWorld().getBlockAt(x, y, z);
		// Failing here makes a refused placement show up at once, rather than later as a missing
		// block.
		assertTrue(t.host().place(p, b));
		return b;
	}

	void drop(Player p, ItemStack... items) {
		// Each stack is held and dropped in turn, so every argument becomes its own item entity,
		// in argument order.
		for (ItemStack i : items) {
			p.getInventory().setItemInMainHand(i);
			t.host().drop(p);
		}
	}

	List<Item> dropped(String name) {
		List<Item> found = new ArrayList<>();
		for (Entity e : t.server.getWorld().getEntities()) {
			// The display name must match exactly, prefix included, so "§fKettle" and "Kettle" are
			// different names here.
			if (e instanceof Item && name.equals(((Item) e).getItemStack().getItemMeta().getDisplayName())) found.add((Item) e);
		}
		return found;
	}

	List<Item> droppedNear(Location l, double distance) {
		List<Item> found = new ArrayList<>();
		for (Entity e : l.getWorld().getEntities()) {
			// Counts every item entity of any name within the distance of l, inclusive, in l's
			// world.
			if (e instanceof Item && e.getLocation().distance(l) <= distance) found.add((Item) e);
		}
		return found;
	}

	ArmorStand shown(String name) {
		for (Entity e : t.server.getWorld().getEntities()) {
			// Returns the first armor stand with this custom name, or null; tests use it to see
			// whether a poppet is shown on a stand.
			if (e instanceof ArmorStand && name.equals(e.getCustomName())) return (ArmorStand) e;
		}
		return null;
	}

	LivingEntity mob(EntityType type, double x, double y, double z) {
		// Builds the entity directly and adds it to the world, so the plug-in's scans of nearby
		// entities can find it.
		LivingEntity mob = new LivingEntity(new Location(t.server.getWorld(), x, y, z), type);
		t.server.getWorld().addEntity(mob);
		return mob;
	}

	static String actionBar(Player p) {
		// Reads the action bar text the player's connection last received, which the curse tests
		// use to see when an effect starts and ends.
		return ((CraftPlayer) p).getHandle().playerConnection.getActionBar();
	}

	/** With the kettle's water gone it is filled again; then the items go in and it brews. */
	void brew(Player p, Block k, String result, ItemStack... in) {
		// Data 0 means the kettle is empty; a water bucket fills it to 3, as the first test
		// asserts.
		if (k.getData() == 0) {
			p.getInventory().setItemInMainHand(new ItemStack(Material.WATER_BUCKET));
			t.host().rightClick(p, k);
		}
		// Records the water level and how many results exist before brewing, so the asserts can
		// check a change of exactly one each way.
		int level = k.getData(), made = dropped(result).size();
		drop(p, in);
		t.host().rightClick(p, k);
		// Each brew takes one level of water: after a fill to 3 the next three brews leave 2, 1
		// and 0, and the fourth refills first.
		assertEquals(level - 1, k.getData(), result);
		assertEquals(made + 1, dropped(result).size(), result);
		t.ticks(1);
		// One tick later no item entity may lie within half a block of this fixed point above the
		// kettle, so the ingredients are gone; the point means this helper only fits a kettle at
		// 10,64,10.
		assertEquals(Arrays.asList(), droppedNear(new Location(k.getWorld(), 10.5, 64.65, 10.5), 0.5), result);
	}

	@Test
	void aKettleWithFireUnderAndWaterInBrewsWhatIsDroppedIn() throws Exception {
		t = TestServer.start();
		Player p = t.op("Alice");
		World w = t.server.getWorld();
		Block k = place(p, "Kettle", 10, 64, 10);
		p.teleport(new Location(w, 10.5, 65, 10.5));
		// Drops the placement output so the next check sees only this click's message.
		printed();
		t.host().rightClick(p, k);
		assertTrue(printed().contains("The kettle needs fire underneath to power it!"));
		// Fire under the kettle clears the first complaint, and the next click reports the missing
		// water instead.
		w.getBlockAt(10, 63, 10).setType(Material.FIRE);
		t.host().rightClick(p, k);
		assertTrue(printed().contains("The kettle needs water to work!"));
		p.getInventory().setItemInMainHand(new ItemStack(Material.WATER_BUCKET));
		t.host().rightClick(p, k);
		assertEquals(3, k.getData());
		drop(p, new ItemStack(Material.DIRT));
		t.host().rightClick(p, k);
		assertTrue(printed().contains("Invalid brew!"));
		// An invalid brew uses no water; the level stays at 3.
		assertEquals(3, k.getData());

		ItemStack root = item("MANDRAKE"), lily = item("BELLADONNA"), bottle = new ItemStack(Material.GLASS_BOTTLE);
		ItemStack essence = named(Material.FERMENTED_SPIDER_EYE, 0, "§fMonster Essence"), flesh = new ItemStack(Material.ROTTEN_FLESH);
		// The dirt from the invalid brew goes with the first brew.
		brew(p, k, "§fBrew of Webs", root, potion("Whiff of Magic"), bottle, new ItemStack(Material.STRING), new ItemStack(Material.REDSTONE));
		// Just after dropping items in, the player can't take anything from near the kettle for four seconds.
		Item webs = dropped("§fBrew of Webs").get(0);
		assertEquals(Material.SPLASH_POTION, webs.getItemStack().getType());
		assertFalse(t.host().pickUp(p, webs));
		// 80 ticks are the four seconds at 20 ticks per second.
		t.ticks(80);
		assertTrue(t.host().pickUp(p, webs));
		assertEquals("§fBrew of Webs", p.getInventory().getItem(0).getItemMeta().getDisplayName());
		brew(p, k, "§fBrew of Erosion", root, potion("Exhale of the Horned One"), bottle, flesh, new ItemStack(Material.DIRT));
		brew(p, k, "§fBrew of Wasting", lily, potion("Reek of Misfortune"), bottle, flesh, new ItemStack(Material.POISONOUS_POTATO));
		brew(p, k, "§fBrew of Frost", root, named(Material.GHAST_TEAR, 0, "§fIce Shard"), potion("Hint of Rebirth"), bottle, new ItemStack(Material.SNOW_BALL));
		brew(p, k, "§fBrew of Fire", root, potion("Exhale of the Horned One"), new ItemStack(Material.MAGMA_CREAM), bottle, new ItemStack(Material.BLAZE_POWDER));
		brew(p, k, "§fBrew of the Grotesque", root, potion("Odour of Purity"), essence, bottle, flesh);
		brew(p, k, "§fBrew of Sprouting", lily, potion("Breath of the Goddess"), new ItemStack(Material.YELLOW_FLOWER), bottle, new ItemStack(Material.SAPLING));
		// Eight brews with a fill to 3 means the helper refills twice, before the fourth and the
		// seventh brews.
		brew(p, k, "§aPotion of Sleeping", potion("Hint of Rebirth"), root, essence, new ItemStack(Material.WATER_BUCKET), new ItemStack(Material.SAPLING));

		Player bob = t.join("Bob");
		// A non-op player cannot break the kettle, and the refusal is sent to that player.
		assertFalse(t.host().breakBlock(bob, k));
		assertTrue(printed().contains("[to Bob] You don't have permission to use the kettle!"));
		t.host().breakBlock(p, k);
		assertEquals(Material.AIR, k.getType());
		assertEquals(Material.CAULDRON_ITEM, dropped("§fKettle").get(0).getItemStack().getType());
		// Only the kettle's own item lies at its corner, so none of the brews' results were left
		// behind there.
		assertEquals(1, droppedNear(k.getLocation(), 0.5).size());
	}

	/** Enables a dark circle at 20,64,20 at night, with the player beside it holding the rod. */
	Block circle(Player p) {
		Block c = place(p, "Dark Circle Emitter", 20, 64, 20);
		// The player stands beside the emitter, within reach of the items it drops.
		p.teleport(new Location(c.getWorld(), 21.5, 64, 20.5));
		p.getInventory().setItemInMainHand(ROD);
		// A sneaking right-click with the rod toggles the circle; sneaking is turned off again so
		// later clicks start rituals instead of toggling.
		p.setSneaking(true);
		t.host().rightClick(p, c);
		p.setSneaking(false);
		// Time 14000 passes the night check that the second test shows failing by day.
		c.getWorld().setTime(14000);
		return c;
	}

	/** The items are dropped in the circle and the ritual is started; it ends a second after the last item is taken. */
	void ritual(Player p, Block c, ItemStack... in) {
		drop(p, in);
		p.getInventory().setItemInMainHand(ROD);
		t.host().rightClick(p, c);
		// Waits 20 ticks per item plus 20 more: with two items that is 60 ticks, three seconds.
		t.ticks(20 * (in.length + 1));
	}

	static ItemStack boundTo(Material m, String kind, String name) {
		// Builds a bound item such as "§fCursed Poppet - Nobody" from the kind and the bound name.
		return named(m, 0, "§f" + kind + " - " + name);
	}

	@Test
	void theDarkCircleTurnsOnWithTheRodAndRefusesWhatItCannotPerform() throws Exception {
		t = TestServer.start();
		Player p = t.op("Alice");
		World w = t.server.getWorld();
		Block c = place(p, "Dark Circle Emitter", 20, 64, 20);
		p.teleport(new Location(w, 21.5, 64, 20.5));
		p.getInventory().setItemInMainHand(ROD);
		printed();
		// A plain right-click before enabling only reports that the circle is off.
		t.host().rightClick(p, c);
		assertTrue(printed().contains("Dark circle isn't enabled"));
		p.setSneaking(true);
		t.host().rightClick(p, c);
		assertTrue(printed().contains("Enabled the dark circle"));
		t.host().rightClick(p, c);
		assertTrue(printed().contains("Disabled the dark circle"));
		// Sneaking once more turns the circle back on; the message is not checked, and the next
		// click is a plain one.
		t.host().rightClick(p, c);
		p.setSneaking(false);
		t.host().rightClick(p, c);
		assertTrue(printed().contains("Dark rituals can only be performed at night!"));
		w.setTime(14000);
		t.host().rightClick(p, c);
		assertTrue(printed().contains("There are no items in the circle!"));

		ritual(p, c, new ItemStack(Material.DIRT));
		assertTrue(printed().contains("Invalid circle ritual"));
		// The invalid ritual gives its item back within a block of the emitter.
		Item back = droppedNear(c.getLocation(), 1).get(0);
		assertEquals(Material.DIRT, back.getItemStack().getType());
		// Picking it up keeps it out of the count for the next ritual.
		assertTrue(t.host().pickUp(p, back));
		ritual(p, c, boundTo(Material.ARMOR_STAND, "Cursed Poppet", "Nobody"), named(Material.INK_SACK, 8, "Earth Gem"));
		assertTrue(printed().contains("That player is not online!"));
		// A poppet bound to an offline name refuses the ritual and returns both items.
		assertEquals(2, droppedNear(c.getLocation(), 1).size());
	}

	@Test
	void cursesFallOnThePlayerThePoppetIsBoundToUpToTheHourlyLimit() throws Exception {
		TestServer.DATA.mkdirs();
		// The config file is written before the server starts, so the plug-in reads the limit of
		// three curses per hour.
		Files.write(new File(TestServer.DATA, "config.yml").toPath(), "Curses_Per_Hour: 3\n".getBytes(StandardCharsets.UTF_8));
		t = TestServer.start();
		Player p = t.op("Alice"), bob = t.join("Bob");
		World w = t.server.getWorld();
		Block c = circle(p);
		// The block at the cursed player's feet is taken before any curse, so the fire checks look
		// at one fixed block.
		Block feet = bob.getLocation().getBlock();
		printed();

		ritual(p, c, boundTo(Material.ARMOR_STAND, "Cursed Poppet", "Bob"), named(Material.INK_SACK, 8, "Earth Gem"));
		assertTrue(printed().contains("[to Alice] Dark ritual performed\n[to Alice] Bob is cursed with lightning"));
		assertEquals("A strange feeling passes over you...", actionBar(bob));
		assertEquals(WeatherType.DOWNFALL, bob.getPlayerWeather());
		// During the curse the player sees rain and time 15000, night, regardless of the world.
		assertEquals(15000, bob.getPlayerTime());
		assertEquals(Material.AIR, feet.getType());
		t.ticks(40);
		// Forty ticks in, fire has appeared where the player stands.
		assertEquals(Material.FIRE, feet.getType());
		t.ticks(200);
		assertEquals("The strange feeling has passed...", actionBar(bob));
		assertNull(bob.getPlayerWeather());
		// After 240 ticks in all, the curse is over: weather is cleared and player time follows
		// the world again.
		assertEquals(w.getTime(), bob.getPlayerTime());

		// Fire from the last curse is cleared so the fire curse's first check proves its own
		// effect.
		feet.setType(Material.AIR);
		ritual(p, c, boundTo(Material.ARMOR_STAND, "Cursed Poppet", "Bob"), named(Material.INK_SACK, 1, "Fire Gem"));
		assertTrue(printed().contains("Bob is cursed with fire"));
		assertEquals("A strange feeling passes over you...", actionBar(bob));
		t.ticks(10);
		assertEquals(Material.FIRE, feet.getType());
		feet.setType(Material.AIR);
		t.ticks(10);
		// Fire reappears at the player's feet 10 ticks after it is cleared, so the curse keeps
		// lighting it.
		assertEquals(Material.FIRE, feet.getType());
		t.ticks(90);
		assertEquals("The strange feeling has passed...", actionBar(bob));

		// A fixed position and facing give a known starting point, so any push or turn makes the
		// location differ.
		bob.teleport(new Location(w, 0.5, 64, 0.5, 90, 0));
		Location before = bob.getLocation();
		ritual(p, c, boundTo(Material.ARMOR_STAND, "Cursed Poppet", "Bob"), named(Material.MAGMA_CREAM, 0, "§bArcane Gem"), new ItemStack(Material.GLOWSTONE_DUST), new ItemStack(Material.SOUL_SAND));
		assertTrue(printed().contains("Bob is cursed with annoyance"));
		assertEquals("A strange feeling passes over you...", actionBar(bob));
		t.ticks(40);
		// Each pass makes Bob chat, turns him, makes it rain for him or pushes him.
		assertTrue(!bob.getLocation().equals(before) || bob.getPlayerWeather() == WeatherType.DOWNFALL || printed().contains("<Bob> "));
		// The annoyance curse ends after 520 ticks in all, clearing the weather it may have set.
		t.ticks(480);
		assertEquals("The strange feeling has passed...", actionBar(bob));
		assertNull(bob.getPlayerWeather());

		t.host().rightClick(p, c);
		// Three curses meet the configured limit of three, so a fourth attempt is refused.
		assertTrue(printed().contains("You must rest and regain your energy before performing any more dark curses"));
		// 72000 ticks are one hour at 20 ticks per second, after which the circle behaves normally
		// again.
		t.ticks(72000);
		t.host().rightClick(p, c);
		assertTrue(printed().contains("There are no items in the circle!"));
	}

	@Test
	void theRitualsOfTheGodsHellAndStormsAndTheRiteOfManifestation() throws Exception {
		t = TestServer.start();
		Player p = t.op("Alice");
		t.join("Bob");
		World w = t.server.getWorld();
		Block c = circle(p);
		// The asserts expect these rituals to strike at 0,64,0, where the second player is after
		// joining.
		Block feet = w.getBlockAt(0, 64, 0);
		printed();

		ritual(p, c, boundTo(Material.ARROW, "Tagkit", "Bob"), item("EARTH_SHARD"));
		assertTrue(printed().contains("Dark ritual performed\n[to Alice] May lighting strike upon Bob"));
		assertEquals(Material.FIRE, feet.getType());
		// Clearing the first fire makes the next check prove that the fire ritual lit it.
		feet.setType(Material.AIR);
		ritual(p, c, boundTo(Material.ARROW, "Tagkit", "Bob"), item("FIRE_SHARD"));
		assertTrue(printed().contains("The fire spreads quickly near Bob"));
		assertEquals(Material.FIRE, feet.getType());
		// This ritual uses no bound item and sets the world's storm.
		ritual(p, c, new ItemStack(Material.SULPHUR), new ItemStack(Material.STICK), new ItemStack(Material.STONE_SWORD), new ItemStack(Material.GLOWSTONE_DUST));
		assertTrue(printed().contains("A storm has begun brewing"));
		assertTrue(w.hasStorm());
		ritual(p, c, potion("Mellifluous Hunger"), named(Material.FERMENTED_SPIDER_EYE, 0, "§fMonster Essence"), item("MANDRAKE"), item("BELLADONNA"), potion("Whiff of Magic"));
		assertTrue(printed().contains("You have performed the Rite of Manifestation. You are now infused."));
		// All five ingredients were consumed; none remain within three blocks of the emitter.
		assertEquals(Arrays.asList(), droppedNear(c.getLocation(), 3));
		// Quitting writes the player's data file, where the infusion is kept under the player's
		// id.
		t.server.quit(p);
		assertTrue(TestServer.yml("UserData.yml").getBoolean("Players." + p.getUniqueId() + ".Infuses.Manifestation"));
	}

	/** The player right-clicks the stand holding the poppet. */
	void putOn(Player p, Block stand, String poppet) {
		p.getInventory().setItemInMainHand(named(Material.ARMOR_STAND, 0, poppet));
		// The poppet is held as a one-item stack and right-clicked onto the stand.
		t.host().rightClick(p, stand);
	}

	/** The player right-clicks the poppet's armor stand and gets the poppet back. */
	void takeBack(Player p, String shown, String poppet) {
		ArmorStand as = shown(shown);
		// The stand must be within a block of 30,64,30, so this helper only fits a stand placed
		// there.
		assertTrue(as.getLocation().distance(new Location(as.getWorld(), 30, 64, 30)) < 1, shown);
		t.host().rightClick(p, as);
		assertNull(shown(shown));
		assertEquals(poppet, p.getInventory().getItem(0).getItemMeta().getDisplayName());
		// Clearing the inventory lets the next take-back find its poppet alone in the first slot.
		p.getInventory().clear();
	}

	@Test
	void poppetsOnAStandPushPullAndHurtEvery15Ticks() throws Exception {
		t = TestServer.start();
		Player p = t.op("Alice");
		World w = t.server.getWorld();
		Block s = place(p, "Poppet Stand", 30, 64, 30);
		Location at = s.getLocation();
		// The zombie starts three blocks from the stand's corner.
		LivingEntity zombie = mob(EntityType.ZOMBIE, 33, 64, 30);

		ItemStack two = named(Material.ARMOR_STAND, 0, "§fGhastly Poppet - Mobs");
		two.setAmount(2);
		p.getInventory().setItemInMainHand(two);
		t.host().rightClick(p, s);
		assertTrue(shown("GP - M").isSmall());
		// With two held, one is put on and one stays in hand.
		assertEquals(1, p.getInventory().getItem(0).getAmount(), "one of the two held is put on");
		t.host().rightClick(p, s);
		// A second copy is refused while the same poppet is on the stand, and the hand keeps its
		// one.
		assertTrue(t.output().contains("That poppet is already in the stand!"));
		assertEquals(1, p.getInventory().getItem(0).getAmount());
		p.getInventory().clear();
		t.ticks(15);
		// One pass after 15 ticks pushes the zombie from 3 to exactly 4 blocks away.
		assertEquals(4, zombie.getLocation().distance(at), 1e-9);
		takeBack(p, "GP - M", "§fGhastly Poppet - Mobs");

		putOn(p, s, "§fAttractive Poppet - Mobs");
		t.ticks(15);
		// The attractive poppet pulls it back from 4 to 3.
		assertEquals(3, zombie.getLocation().distance(at), 1e-9);
		takeBack(p, "AP - M", "§fAttractive Poppet - Mobs");

		Item bone = w.dropItemNaturally(new Location(w, 30, 64, 35), new ItemStack(Material.BONE));
		putOn(p, s, "§fAttractive Poppet - Items");
		t.ticks(15);
		// The bone, dropped five blocks from the stand, ends 4 blocks away after one pass.
		assertEquals(4, bone.getLocation().distance(at), 1e-9);
		takeBack(p, "AP - I", "§fAttractive Poppet - Items");

		// Removing the zombie leaves the cow as the only mob to be hurt.
		zombie.remove();
		LivingEntity cow = mob(EntityType.COW, 31, 64, 30);
		putOn(p, s, "§fHarming Poppet - Mobs");
		t.ticks(15);
		// One pass takes the cow from 20 health to 19.
		assertEquals(19, cow.getHealth(), 1e-9);
		cow.setHealth(2);
		t.ticks(15);
		assertTrue(cow.isDead());
		// The player's health stays full while the harming poppet is on the stand.
		assertEquals(20, p.getHealth(), 1e-9);
		takeBack(p, "HP - M", "§fHarming Poppet - Mobs");
	}

	@Test
	void aDeathProtectionPoppetOnAStandSavesItsPlayerAndABrokenStandDropsItsPoppets() throws Exception {
		t = TestServer.start();
		Player p = t.op("Alice"), bob = t.join("Bob");
		Block s = place(p, "Poppet Stand", 30, 64, 30);
		putOn(p, s, "§fDeath Protection Poppet - Alice");
		assertNotNull(shown("DPP - Alice"));
		printed();
		// hurt returns false here and true below, once the poppet is gone, when the damage goes
		// through.
		assertFalse(t.host().hurt(p, 30));
		assertTrue(printed().contains("You were saved by your death protection poppet in your poppet stand, but it was destroyed in the process!"));
		assertEquals(20, p.getHealth(), 1e-9);
		// The saving poppet is destroyed, so its label no longer shows.
		assertNull(shown("DPP - Alice"));
		assertTrue(t.host().hurt(p, 30));
		assertEquals(0, p.getHealth(), 1e-9);

		putOn(p, s, "§fGhastly Poppet - Mobs");
		putOn(p, s, "§fHarming Poppet - Mobs");
		printed();
		// Clicking another player is not a click on the stand, so no permission message appears.
		t.host().rightClick(bob, p);
		assertFalse(printed().contains("permission"), "a click away from the stand is none of its business");
		t.host().rightClick(bob, shown("GP - M"));
		assertTrue(printed().contains("[to Bob] You don't have permission to use the poppet stand!"));
		assertNotNull(shown("GP - M"));
		// A non-op player can neither take from nor break the stand.
		assertFalse(t.host().breakBlock(bob, s));
		assertTrue(printed().contains("[to Bob] You don't have permission to use the poppet stand!"));
		// With her inventory full, a poppet she takes back lands at her feet.
		putOn(p, s, "§fAttractive Poppet - Items");
		// 36 full slots leave no room in the inventory.
		for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Material.DIRT, 64));
		t.host().rightClick(p, shown("AP - I"));
		assertEquals(1, dropped("§fAttractive Poppet - Items").size());
		p.getInventory().clear();
		// Nine poppets fill the stand, a tenth stays in her hand, and all nine drop when it breaks.
		for (String name : new String[] { "A", "B", "C", "D", "E", "F", "G" }) putOn(p, s, "§fDeath Protection Poppet - " + name);
		putOn(p, s, "§fAttractive Poppet - Mobs");
		// Two poppets remain on the stand and seven more are added, nine in all, so the tenth is
		// refused and stays held.
		assertEquals(1, p.getInventory().getItemInMainHand().getAmount());
		assertNull(shown("AP - M"));
		p.teleport(new Location(s.getWorld(), 32, 64, 32));
		t.host().breakBlock(p, s);
		assertEquals(Material.AIR, s.getType());
		// The broken stand drops its own item, a wooden slab named as the stand.
		assertEquals(Material.WOOD_STEP, dropped("§fPoppet Stand").get(0).getItemStack().getType());
		assertEquals(1, dropped("§fGhastly Poppet - Mobs").size());
		assertEquals(1, dropped("§fHarming Poppet - Mobs").size());
		assertEquals(1, dropped("§fDeath Protection Poppet - G").size());
		assertNull(shown("GP - M"));
		assertNull(shown("HP - M"));
		assertNull(shown("DPP - G"));
	}

	@Test
	void mandrakeAndBelladonnaDropTheirSeedsAndWhenRipeOneToThreeOfTheirCrop() throws Exception {
		t = TestServer.start();
		Player p = t.op("Alice");
		World w = t.server.getWorld();
		Block b = w.getBlockAt(40, 64, 40);
		for (String[] crop : new String[][] { { "MANDRAKE_SEEDS", "MANDRAKE" }, { "BELLADONNA_SEEDS", "BELLADONNA" } }) {
			ItemStack seeds = item(crop[0]), grown = item(crop[1]);
			// Only growth stages 0 and 7 are tried, unripe and ripe.
			for (int ripe = 0; ripe <= 7; ripe += 7) {
				p.getInventory().setItemInMainHand(seeds);
				assertTrue(t.host().place(p, b));
				assertEquals(Material.CROPS, b.getType());
				// The block data sets the crop's growth stage directly.
				b.setData((byte) ripe);
				t.host().breakBlock(p, b);
				assertEquals(Material.AIR, b.getType());
				List<Item> drops = droppedNear(b.getLocation(), 1);
				// The first drop is always the seeds; any later drops must be the crop.
				assertTrue(drops.get(0).getItemStack().isSimilar(seeds), crop[0]);
				for (Item i : drops.subList(1, drops.size())) assertTrue(i.getItemStack().isSimilar(grown), crop[1]);
				if (ripe == 0) assertEquals(1, drops.size(), crop[0]);
				else assertTrue(drops.size() >= 2 && drops.size() <= 4, crop[1]);
				// Removing the drops keeps them out of the next round's count.
				for (Item i : drops) i.remove();
			}
		}
	}

	@Test
	void theBlocksAreSavedOnStopAndRegisteredAgainOnStart() throws Exception {
		t = TestServer.start();
		Player p = t.op("Alice");
		place(p, "Kettle", 10, 64, 10);
		circle(p);
		place(p, "Dark Circle Emitter", 24, 64, 20);
		Block s = place(p, "Poppet Stand", 30, 64, 30);
		putOn(p, s, "§fGhastly Poppet - Mobs");
		putOn(p, s, "§fDeath Protection Poppet - Alice");
		p.getInventory().setItemInMainHand(item("MANDRAKE_SEEDS"));
		t.host().place(p, t.server.getWorld().getBlockAt(40, 64, 40));
		p.getInventory().setItemInMainHand(item("BELLADONNA_SEEDS"));
		t.host().place(p, t.server.getWorld().getBlockAt(42, 64, 40));
		// Stopping the server writes the registered blocks to Blocks.yml.
		t.stop();

		YamlConfiguration blocks = TestServer.yml("Blocks.yml");
		// Each entry joins the world name, x, y, z and two further zeros with semicolons, using a
		// comma as decimal mark, as in "10,0" for 10.
		assertEquals(Arrays.asList("world;10,0;64,0;10,0;0,0;0,0"), blocks.get("Kettles"));
		assertEquals(Arrays.asList("world;20,0;64,0;20,0;0,0;0,0"), blocks.get("Dark Circle Emitters"));
		// The second emitter was never enabled, so it is saved under the disabled list.
		assertEquals(Arrays.asList("world;24,0;64,0;20,0;0,0;0,0"), blocks.get("Disabled Dark Circle Emitters"));
		// A stand's poppets are saved as their labels, in the order they were put on.
		assertEquals(Arrays.asList("GP - M", "DPP - Alice"), blocks.get("Poppet Stands.world;30,0;64,0;30,0;0,0;0,0.Poppets"));
		assertEquals(Arrays.asList("world;40,0;64,0;40,0;0,0;0,0"), blocks.get("Mandrakes"));
		assertEquals(Arrays.asList("world;42,0;64,0;40,0;0,0;0,0"), blocks.get("Belladonnas"));

		t = TestServer.start();
		// The new server's output starts empty, so the offset goes back to 0.
		mark = 0;
		p = t.op("Alice");
		World w = t.server.getWorld();
		// The stand-in's world starts empty; the server's world would still hold the blocks.
		w.setType(10, 64, 10, Material.CAULDRON, (byte) 0);
		w.setType(20, 64, 20, Material.STEP, (byte) 0);
		w.setType(24, 64, 20, Material.STEP, (byte) 0);
		w.setType(30, 64, 30, Material.WOOD_STEP, (byte) 0);
		w.setType(40, 64, 40, Material.CROPS, (byte) 0);
		w.setType(42, 64, 40, Material.CROPS, (byte) 0);
		t.host().rightClick(p, w.getBlockAt(10, 64, 10));
		// The kettle answers as a registered kettle, with no fire under it.
		assertTrue(printed().contains("The kettle needs fire underneath to power it!"));
		p.getInventory().setItemInMainHand(ROD);
		t.host().rightClick(p, w.getBlockAt(20, 64, 20));
		assertTrue(printed().contains("Dark rituals can only be performed at night!"));
		t.host().rightClick(p, w.getBlockAt(24, 64, 20));
		// The enabled emitter reaches the night check, while the disabled one is still off.
		assertTrue(printed().contains("Dark circle isn't enabled"));
		assertTrue(shown("GP - M").getLocation().distance(new Location(w, 30, 64, 30)) < 1);
		assertFalse(t.host().hurt(p, 30));
		// The restored death protection poppet still saves the player.
		assertTrue(printed().contains("You were saved by your death protection poppet in your poppet stand"));
		t.host().breakBlock(p, w.getBlockAt(40, 64, 40));
		t.host().breakBlock(p, w.getBlockAt(42, 64, 40));
		assertEquals(1, dropped("§fMandrake Seeds").size());
		// Both crops are still registered, so each drops its custom seeds.
		assertEquals(1, dropped("§fBelladonna Seeds").size());
	}
}
