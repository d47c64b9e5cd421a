/*
 * Drives the plug-in's chat commands and its enable, join, quit, reload and disable handling
 * through a TestServer, checking the text each player is sent and the files under TestServer.DATA.
 * Most tests start with start(), which joins an operator and a plain player; one builds its server
 * by hand. Output is read from a mark taken as t.output().length(), so only text printed after a
 * command is examined. Tests that restart call t.stop() before the next start. Plug-in state such
 * as connectedPlayers, the RegisterBlocks lists and the Log buffer is read through t.field.
 */
package com.branovio.witcheryx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.UpdateService;

class CommandsTest extends PluginTest {

	/**
	 * Expected first text of each recorded error's trace, a failed connection; it is looked for
	 * both in dump files and in chat.
	 */
	static final String TRACE = "java.net.ConnectException";

	/**
	 * Set by start(TestServer): alice is made an operator right after joining and bob never is, so
	 * each command can be checked with and without permission.
	 */
	Player alice, bob;

	/** A server with the operator Alice and the player Bob online. */
	void start() throws Exception {
		start(TestServer.start());
	}

	/** The same, with the error of an update service that can't be reached recorded. */
	void startWithAnError() throws Exception {
		start(TestServer.start("http://localhost:1/?resource="));
	}

	/**
	 * Overwrites t with the new server, so a test that starts twice must call t.stop() on the
	 * first one before this.
	 */
	void start(TestServer server) {
		t = server;
		alice = t.join("Alice");
		alice.setOp(true);
		bob = t.join("Bob");
	}

	/** The player's saved Manifestation infusion flag in UserData.yml. */
	static Object manifestation(Player p) {
		// Reads the file from disk on each call, so it only sees what the plug-in has already
		// saved, such as on quit or on disable.
		return TestServer.yml("UserData.yml").get("Players." + p.getUniqueId() + ".Infuses.Manifestation");
	}

	/**
	 * Text printed since a mark taken from t.output().length(); a mark of 120 returns everything
	 * from character 120 on.
	 */
	String since(int mark) {
		return t.output().substring(mark);
	}

	List<ItemStack> items(Player p) {
		// Empty slots are dropped, so a player with nothing gives an empty list and stacks compare
		// in slot order.
		return Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull).collect(Collectors.toList());
	}

	@Test
	void errorsCountsTheRecordedErrors() throws Exception {
		start();
		alice.chat("/witcheryx errors");
		t.assertPrinted("[to Alice] [WitcheryX LITE] Currently 0 unhandled errors");
		t.stop();
		startWithAnError();
		alice.chat("/witcheryx errors");
		// The count goes from 0 to 1 with no other action in between, so the error is recorded
		// while the server starts.
		t.assertPrinted("[to Alice] [WitcheryX LITE] Currently 1 unhandled errors");
		bob.chat("/witcheryx errors");
		// Bob lacks permission, so no count line reaches him at all.
		assertFalse(t.output().contains("[to Bob] [WitcheryX LITE] Currently"));
	}

	@Test
	void dumpWritesTheFileAndOrSendsThePlayerTheErrors() throws Exception {
		start();
		File dumps = new File(TestServer.DATA, "Dumps");
		alice.chat("/witcheryx dump");
		t.assertPrinted("[to Alice] [WitcheryX LITE] Error dump not created, no exceptions were found");
		// With no errors not even the Dumps folder is made.
		assertFalse(dumps.exists());

		t.stop();
		startWithAnError();
		bob.chat("/witcheryx dump");
		// A player without permission gets neither the message nor a file.
		assertFalse(t.output().contains("[to Bob] [WitcheryX LITE] Creating error dump") || dumps.exists());

		int mark = t.output().length();
		alice.chat("/witcheryx dump f");
		assertTrue(since(mark).startsWith("[to Alice] [WitcheryX LITE] Creating error dump for 1 unhandled errors"));
		// The f argument writes a file only; the trace is not sent in chat.
		assertFalse(since(mark).contains("[to Alice] " + TRACE));
		File[] files = dumps.listFiles();
		assertEquals(1, files.length);
		// The file starts with the trace text; deleting it leaves the folder empty for the p case.
		assertTrue(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).startsWith(TRACE));
		files[0].delete();

		mark = t.output().length();
		// p sends the trace to the player and writes no file, so the folder stays at 0 entries.
		alice.chat("/witcheryx dump p");
		assertTrue(since(mark).startsWith("[to Alice] [WitcheryX LITE] Creating error dump for 1 unhandled errors"));
		assertTrue(since(mark).contains("[to Alice] " + TRACE));
		assertEquals(0, dumps.listFiles().length);

		mark = t.output().length();
		// With no argument both happen: the trace in chat and one new file.
		alice.chat("/witcheryx dump");
		assertTrue(since(mark).contains("[to Alice] " + TRACE));
		assertEquals(1, dumps.listFiles().length);
	}

	@Test
	void reloadKeepsThePlacedBlocksAndAddsNothingTwice() throws Exception {
		// A poppet stand with a harming poppet hurts a mob beside it by 1 every 15 ticks.
		TestServer.DATA.mkdirs();
		// Written before start so the plug-in loads a poppet stand at 3, 64, 3 from Blocks.yml;
		// the zombie at 4, 64, 3 stands beside it.
		Files.write(new File(TestServer.DATA, "Blocks.yml").toPath(), Arrays.asList("Poppet Stands:", "  world;3,0;64,0;3,0;0,0;0,0:", "    Poppets:", "    - HP - M"), StandardCharsets.UTF_8);
		start();
		LivingEntity zombie = new LivingEntity(new Location(t.server.getWorld(), 4, 64, 3), EntityType.ZOMBIE);
		t.server.getWorld().addEntity(zombie);
		alice.chat("/wx Blood Infuser");
		t.host().place(alice, t.server.getWorld().getBlockAt(10, 64, 10));
		// Recipe count before the reload; an equal count afterwards shows reload registers no
		// recipe twice.
		int recipes = t.server.getRecipes().size();
		t.ticks(30);
		// 30 ticks are two periods of 15, so health goes from 20 to 18; another 30 after the
		// reload give 16, so the stand still works and hurts once per period, not twice.
		assertEquals(18, zombie.getHealth());

		int mark = t.output().length();
		alice.chat("/witcheryx reload");
		assertTrue(since(mark).startsWith("[to Alice] [WitcheryX LITE] Reloading WitcheryX version 1.0..."));
		t.assertPrinted("Plugin has reloaded!");
		assertEquals(recipes, t.server.getRecipes().size());
		// Exactly one Blood Infuser is registered after the reload, and right-clicking it still
		// opens its menu.
		assertEquals(1, ((List<?>) t.field("blocks.RegisterBlocks", "BloodInfusers")).size());
		t.host().rightClick(alice, t.server.getWorld().getBlockAt(10, 64, 10));
		assertEquals("Blood Infuser", alice.getOpenInventory().getTitle());
		t.ticks(30);
		assertEquals(16, zombie.getHealth());
		// The change list is sent once more, not twice, and the listener answers once.
		assertEquals(2, since(mark).split("\\[to Alice\\] - Fetishes").length);
		mark = t.output().length();
		alice.chat("/witcheryx errors");
		// The whole output after the mark is this one line, so the command was answered once and
		// nothing was recorded during the reload.
		assertEquals("[to Alice] [WitcheryX LITE] Currently 0 unhandled errors\n", since(mark));
	}

	@Test
	void itemsAreListedAndGivenWithThePermission() throws Exception {
		start();
		alice.chat("/wx items");
		for (String list : new String[] { "Items", "Blocks" }) {
			// Every name in CustomItems and CustomBlocks is listed with its colour codes removed,
			// each on its own line.
			for (ItemStack i : (List<ItemStack>) t.field("crafting." + list, "Custom" + list)) {
				t.assertPrinted("[to Alice] " + i.getItemMeta().getDisplayName().replaceAll("\u00a7.", "") + "\n");
			}
		}
		bob.chat("/wx items");
		t.assertPrinted("[to Bob] You don't have permission to list the plugin's items");

		// Names match regardless of case, both /wx and /witcheryx give items, and the two stacks
		// end up in that order.
		alice.chat("/wx tagkit - EMPTY");
		alice.chat("/witcheryx Dark Circle emitter");
		t.assertPrinted("[to Alice] Adding Tagkit - Empty to your inventory");
		t.assertPrinted("[to Alice] Adding Dark Circle Emitter to your inventory");
		assertEquals(Arrays.asList(t.field("crafting.Items", "TAGKIT"), t.field("crafting.Blocks", "DARK_CIRCLE_EMITTER")), items(alice));

		int mark = t.output().length();
		bob.chat("/wx Kettle");
		// The refusal is the only line since the mark, and Bob's inventory stays empty.
		assertEquals("[to Bob] You don't have permission to give yourself items!\n", since(mark));
		assertTrue(items(bob).isEmpty());
		alice.chat("/wx No Such Thing");
		t.assertPrinted("[to Alice] No Such Thing isn't a valid custom item! use '/wx items' to have a list of all the items");
	}

	@Test
	void bookGivesADeveloperTheSevenBooks() throws Exception {
		start();
		Player dev = t.join("DevPlayerB");
		// Only the player named DevPlayerB gets books; Alice, though an operator, gets none.
		dev.chat("/book");
		alice.chat("/book");
		// Titles are sorted so the check doesn't depend on which slots the books land in.
		List<String> titles = items(dev).stream().map(i -> ((BookMeta) i.getItemMeta()).getTitle()).sorted().collect(Collectors.toList());
		assertEquals(Arrays.asList("Witch's Arcane Magic", "Witch's Arcane Smelting", "Witch's Blood Magic", "Witch's Brewing", "Witch's Collecting Fumes", "Witch's Dark Magic", "Witch's Journal"), titles);
		assertTrue(items(alice).isEmpty());
	}

	@Test
	void joiningKeepsThePlayerAndLeavingSavesAndForgetsIt() throws Exception {
		start();
		Map<?, ?> connected = (Map<?, ?>) t.field("main.Main", "connectedPlayers");
		assertTrue(connected.containsKey(alice) && connected.containsKey(bob));
		// Bob's Manifestation flag is saved as false as soon as he joins.
		assertEquals(false, manifestation(bob));
		// The Lite notice comes 20 ticks after joining: none at 19, all four lines at 20.
		t.ticks(19);
		assertFalse(t.output().contains("[to Bob] [WitcheryX LITE] This server is running the Lite version of WitcheryX!"));
		t.ticks(1);
		t.assertPrinted("[to Bob] [WitcheryX LITE] This server is running the Lite version of WitcheryX!\n[to Bob] The full version of the plugin can be found here: https://www.spigotmc.org/resources/38240\n[to Bob] The full version includes:\n[to Bob] - Fetishes, Transfusion, The Spirit World, Altars, Spells & More\n");
		assertFalse(t.output().contains("[to Alice] [WitcheryX LITE] An update"));

		// The file is deleted first, so the flag read afterwards can only come from saving on
		// quit; Alice's entry stays absent because only Bob left.
		new File(TestServer.DATA, "UserData.yml").delete();
		t.server.quit(bob);
		assertFalse(connected.containsKey(bob));
		assertEquals(false, manifestation(bob));
		assertNull(TestServer.yml("UserData.yml").get("Players." + alice.getUniqueId()));
	}

	@Test
	void playersOnlineAtEnableAndDisableAreHandledAsJoiningAndLeaving() throws Exception {
		// Update service on a free port reporting version 2.0; it stops as soon as the TestServer
		// is built, so the check has to finish while the plug-in enables.
		HttpServer newer = UpdateService.start(0, "2.0");
		try {
			System.setProperty("witcheryx.updateService", "http://localhost:" + newer.getAddress().getPort() + "/?resource=");
			CraftServer server = new CraftServer();
			Bukkit.setServer(server);
			// Players join the bare CraftServer before TestServer wraps it, so they are already
			// online when the plug-in enables.
			server.join("Alice").setOp(true);
			bob = server.join("Bob");
			t = new TestServer(server);
		} finally {
			newer.stop(0);
		}
		// The operator and a developer are told of the newer version, others not.
		t.join("DevPlayerA");
		// DevPlayerA joins after the service has stopped and still gets the notice, so the version
		// found at enable is kept.
		t.assertPrinted("[to Alice] [WitcheryX LITE] An update for this plugin was found!\n[to Alice] [WitcheryX LITE] Old Version: 1.0, New version: 2.0\n");
		t.assertPrinted("[to DevPlayerA] [WitcheryX LITE] An update for this plugin was found!");
		assertFalse(t.output().contains("[to Bob] [WitcheryX LITE] An update"));
		// Bob, online before enable, is in connectedPlayers and gets the Lite notice 20 ticks
		// later, like a player who joins.
		assertTrue(((Map<?, ?>) t.field("main.Main", "connectedPlayers")).containsKey(bob));
		t.ticks(20);
		t.assertPrinted("[to Bob] [WitcheryX LITE] This server is running the Lite version of WitcheryX!");

		// Deleting the file first shows that stopping saves Bob's flag as quitting would, and
		// connectedPlayers is emptied.
		new File(TestServer.DATA, "UserData.yml").delete();
		t.stop();
		assertEquals(false, manifestation(bob));
		assertTrue(((Map<?, ?>) t.field("main.Main", "connectedPlayers")).isEmpty());
		t = null;
	}

	@Test
	void disablingWritesTheLogLinesOnceWhenSaveLogsIsOn() throws Exception {
		start();
		// The plug-in's buffer of log lines; what is added here is written by the next disable.
		List<String> log = (List<String>) t.field("util.Log", "LOG");
		// Named after the plug-in's start time, so the reload and the stop write to the same file.
		File file = new File(TestServer.DATA, "Logs/" + t.field("main.Main", "SERVER_START_TIME") + ".log");
		log.add("first");
		alice.chat("/witcheryx reload");
		// The reload writes first; the stop then adds only second, so first is not written again.
		assertEquals(Arrays.asList("first"), Files.readAllLines(file.toPath()));
		log.add("second");
		t.stop();
		assertEquals(Arrays.asList("first", "second"), Files.readAllLines(file.toPath()));

		// A clean folder leaves Save_Logs as the only setting in config.yml.
		TestServer.clean();
		TestServer.DATA.mkdirs();
		Files.write(new File(TestServer.DATA, "config.yml").toPath(), Arrays.asList("Save_Logs: false"), StandardCharsets.UTF_8);
		start();
		((List<String>) t.field("util.Log", "LOG")).add("first");
		t.stop();
		// With Save_Logs false the Logs folder is never made.
		assertFalse(new File(TestServer.DATA, "Logs").exists());
		t = null;
	}
}
