/*
 * Starts the plug-in on a fresh server in each test and checks what enabling, disabling and
 * reloading do, through the console output, the files written under the data folder and the
 * registered recipes. Each test stores its server in the inherited field t, so the base class
 * stops it afterwards. Tests that need saved blocks call writeBlocks before starting, because the
 * plug-in reads Blocks.yml while it starts. The failure cases, a bad Mandrake material, a refused
 * server version and an unreachable update service, check that the saved block entry survives
 * unchanged or that enabling still finishes.
 */
package com.branovio.witcheryx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Recipe;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.UpdateService;

class StartTest extends PluginTest {

	/**
	 * The exact saved line for one Blood Infuser; tests compare the reloaded list to it verbatim,
	 * so any change in how the plug-in rewrites entries fails assertBlocksKept.
	 */
	static final String BLOOD_INFUSER = "world;3,0;64,0;3,0;0,0;0,0";

	/** A Blocks.yml that holds one Blood Infuser. */
	static void writeBlocks() throws Exception {
		// mkdirs is needed because the base class deletes the whole data folder before every test.
		TestServer.DATA.mkdirs();
		Files.write(new File(TestServer.DATA, "Blocks.yml").toPath(), Arrays.asList("Blood Infusers:", "- " + BLOOD_INFUSER), StandardCharsets.UTF_8);
	}

	static void assertBlocksKept() {
		// Loads the file again from disk, so it checks what the plug-in wrote and not an in-memory
		// copy.
		assertEquals(Arrays.asList(BLOOD_INFUSER), TestServer.yml("Blocks.yml").get("Blood Infusers"));
	}

	@Test
	void enablingWritesTheFilesAndRegistersListenerAndRecipes() throws Exception {
		t = TestServer.start();
		t.assertPrinted("Has been enabled!");
		assertTrue(t.plugin.isEnabled());
		YamlConfiguration config = TestServer.yml("config.yml");
		assertEquals("1.0", config.getString("Version"));
		assertEquals("SPIDER_EYE", config.getString("Mandrake.Material"));
		assertEquals("BEETROOT", config.getString("Belladonna.Material"));
		assertEquals(10, config.getInt("Curses_Per_Hour"));
		assertTrue(config.getBoolean("Use_Default_Books") && config.getBoolean("Save_Logs") && config.getBoolean("Diving_Rod.Enabled") && config.getBoolean("Notify_Players_With_New_Changes"));
		assertEquals(3, ((List<?>) config.get("Curses.Annoyance.Messages")).size());
		assertTrue(new File(TestServer.DATA, "Blocks.yml").exists());
		assertTrue(new File(TestServer.DATA, "UserData.yml").exists());
		assertTrue(TestServer.yml("Blocks.yml").get("Kettles") instanceof List);

		List<Recipe> recipes = t.server.getRecipes();
		// Display names carry the section-sign colour prefix, so the match compares the coded
		// string.
		assertTrue(recipes.stream().anyMatch(r -> "§fScarecrow Fetish".equals(r.getResult().getItemMeta().getDisplayName())));
		assertTrue(recipes.stream().anyMatch(r -> "§fKettle".equals(r.getResult().getItemMeta().getDisplayName())));

		// The listener answers a command.
		Player p = t.join("Alice");
		p.setOp(true);
		p.chat("/witcheryx errors");
		t.assertPrinted("[to Alice] [WitcheryX LITE] Currently 0 unhandled errors");
	}

	@Test
	void anUnknownMandrakeMaterialDisablesThePlugin() throws Exception {
		writeBlocks();
		// Only the Mandrake material is given, so every other key is left to the plug-in's
		// defaults.
		Files.write(new File(TestServer.DATA, "config.yml").toPath(), "Mandrake:\n  Material: NOT_A_THING\n".getBytes(StandardCharsets.UTF_8));
		t = TestServer.start();
		t.assertPrinted("Invalid item in the config.yml detected for Mandrake Material - 'NOT_A_THING' - please review. Plugin will disable until this has been resolved.");
		assertFalse(t.plugin.isEnabled());
		assertFalse(t.output().contains("Has been enabled!"));
		assertTrue(t.server.getRecipes().isEmpty());
		assertBlocksKept();
	}

	@Test
	void aReloadWithAnUnknownMandrakeMaterialKeepsTheSavedBlocks() throws Exception {
		writeBlocks();
		t = TestServer.start();
		// The bad config is written after a good start, so only the reload sees the unknown
		// material.
		Files.write(new File(TestServer.DATA, "config.yml").toPath(), "Mandrake:\n  Material: NOT_A_THING\n".getBytes(StandardCharsets.UTF_8));
		t.op("Alice").chat("/witcheryx reload");
		assertFalse(t.plugin.isEnabled());
		assertBlocksKept();
	}

	@Test
	void aServerOfAnotherVersionIsRefused() throws Exception {
		writeBlocks();
		// An empty anonymous Server rather than a CraftServer, so the version check refuses it
		// before config.yml is ever written.
		t = new TestServer(new Server() {
		});
		t.assertPrinted("is not supported by this plugin!");
		assertFalse(t.plugin.isEnabled());
		assertFalse(new File(TestServer.DATA, "config.yml").exists());
		assertBlocksKept();
	}

	@Test
	void disablingRewritesBlocksYml() throws Exception {
		TestServer.DATA.mkdirs();
		// The extra key "Gone" is not a block list; its absence after stop shows that disabling
		// rewrites the whole file from what the plug-in holds.
		Files.write(new File(TestServer.DATA, "Blocks.yml").toPath(), Arrays.asList("Blood Infusers:", "- " + BLOOD_INFUSER, "Gone: old"), StandardCharsets.UTF_8);
		t = TestServer.start();
		t.stop();
		t.assertPrinted("Disabled");
		YamlConfiguration blocks = TestServer.yml("Blocks.yml");
		assertEquals(Arrays.asList(BLOOD_INFUSER), blocks.get("Blood Infusers"));
		assertEquals(null, blocks.get("Gone"));
		// Cleared because the server is already stopped, so the base class does not disable the
		// plug-in a second time.
		t = null;
	}

	@Test
	void aNewerVersionFromTheUpdateServiceIsNoted() throws Exception {
		// Port 0 lets the system pick a free port; the service reports 2.0, newer than the running
		// 1.0.
		HttpServer newer = UpdateService.start(0, "2.0");
		try {
			t = TestServer.start("http://localhost:" + newer.getAddress().getPort() + "/?resource=");
			assertEquals("2.0", t.field("main.Main", "NEW_VERSION"));
			t.assertPrinted("An update for this plugin was found! Old Version: 1.0, New version: 2.0 download: https://www.spigotmc.org/resources/38240");
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			newer.stop(0);
		}
	}

	@Test
	void anUnreachableUpdateServiceIsRecordedAndEnablingGoesOn() throws Exception {
		// Nothing is expected to listen on port 1, so the check fails; the test expects exactly
		// one recorded error, no new version, and a finished enable.
		t = TestServer.start("http://localhost:1/?resource=");
		assertEquals(1, ((List<?>) t.field("util.dump.ReportError", "caughtExceptions")).size());
		assertEquals(null, t.field("main.Main", "NEW_VERSION"));
		assertTrue(t.plugin.isEnabled());
		t.assertPrinted("Has been enabled!");
	}
}
