package com.branovio.witcheryx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

import com.sun.net.httpserver.HttpServer;

import standin.UpdateService;

/**
 * The stand-in server with the built plug-in, as the server loads it: from target/classes and its
 * plugin.yml, in a class loader of its own, so each server starts the plug-in afresh. The working
 * folder is target/server. Everything printed while it runs is kept.
 */
public class TestServer {

	public static final File DATA = new File("plugins/WitcheryX");
	private static HttpServer updates;

	public final Server server;
	public final JavaPlugin plugin;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;

	/** Deletes the plug-in's files, as on a server that never ran it. */
	public static void clean() throws IOException {
		if (!DATA.exists()) return;
		try (Stream<Path> files = Files.walk(DATA.toPath())) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** A 1.12 server, with an update service that answers the running version. */
	public static TestServer start() throws Exception {
		if (updates == null) updates = UpdateService.start(0, "1.0");
		return start("http://localhost:" + updates.getAddress().getPort() + "/?resource=");
	}

	/** A 1.12 server whose plug-in asks the update service at that address. */
	public static TestServer start(String updateService) throws Exception {
		System.setProperty("witcheryx.updateService", updateService);
		return new TestServer(new CraftServer());
	}

	public TestServer(Server server) throws Exception {
		this.server = server;
		Bukkit.setServer(server);
		System.setOut(new PrintStream(out, true, "UTF-8"));
		plugin = server.getPluginManager().loadPlugin(new File("../classes"));
		server.getPluginManager().enablePlugin(plugin);
	}

	/** The 1.12 server, which carries out what players do. */
	public CraftServer host() {
		return (CraftServer) server;
	}

	public Player join(String name) {
		return server.join(name);
	}

	/** A player who is a server operator, so has every permission. */
	public Player op(String name) {
		Player p = join(name);
		p.setOp(true);
		return p;
	}

	/** An item named as the plug-in names its items, with its lore. */
	public static ItemStack named(Material type, String name, String... lore) {
		return named(type, 0, name, lore);
	}

	public static ItemStack named(Material type, int data, String name, String... lore) {
		ItemStack i = new ItemStack(type, 1, (short) data);
		ItemMeta m = i.getItemMeta();
		m.setDisplayName(name);
		if (lore.length > 0) m.setLore(Arrays.asList(lore));
		i.setItemMeta(m);
		return i;
	}

	public void ticks(int n) {
		for (int i = 0; i < n; i++) server.tick();
	}

	/** Everything printed so far: console lines and "[to NAME] text" for what players were sent. */
	public String output() {
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public void assertPrinted(String text) {
		assertTrue(output().contains(text), () -> "Expected \"" + text + "\" in:\n" + output());
	}

	/** A static field of one of the plug-in's classes, as this plug-in sees it. */
	public Object field(String className, String field) throws ReflectiveOperationException {
		return plugin.getClass().getClassLoader().loadClass("com.branovio.witcheryx." + className).getField(field).get(null);
	}

	/** Nothing went wrong in the plug-in: no error recorded, no exception printed. */
	public void assertNoErrors() throws ReflectiveOperationException {
		assertTrue(((List<?>) field("util.dump.ReportError", "caughtExceptions")).isEmpty() && !output().contains("Exception"), this::output);
	}

	public static YamlConfiguration yml(String name) {
		return YamlConfiguration.loadConfiguration(new File(DATA, name));
	}

	/** Disables the plug-in as the server does at shutdown. */
	public void stop() {
		server.getPluginManager().disablePlugin(plugin);
		System.setOut(console);
	}
}
