// Stand-in for the game server, not the real one: a plain host that lets the plug-in run.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the server in the working folder: loads and enables every jar in plugins/, ticks 20
 * times a second and reads console lines: join NAME, quit NAME, op NAME, chat NAME TEXT and stop
 * (also at the end of input).
 */
public class Main {

	/**
	 * The arguments are ignored here, unlike CraftBukkit's Main, which parses command-line options
	 * such as the port and the plugin folder.
	 */
	public static void main(String[] args) throws InterruptedException {
		CraftServer server = new CraftServer();
		Bukkit.setServer(server);
		PluginManager pm = server.getPluginManager();
		// The folder is always plugins under the working folder, whereas CraftBukkit lets an
		// option choose it.
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		List<JavaPlugin> plugins = new ArrayList<>();
		if (jars != null) {
			Arrays.sort(jars);
			for (File jar : jars) {
				try {
					plugins.add(pm.loadPlugin(jar));
				} catch (Exception e) {
					System.out.println("Could not load " + jar + ": " + e);
				}
			}
		}
		for (JavaPlugin p : plugins) pm.enablePlugin(p);
		System.out.println("Done! Console lines: join NAME, quit NAME, op NAME, chat NAME TEXT, stop");

		LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) lines.add(line);
			} catch (Exception e) {
				System.out.println("Console closed: " + e);
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();

		long next = System.nanoTime();
		while (true) {
			for (String line; (line = lines.poll()) != null;) {
				if (line.trim().equals("stop")) {
					System.out.println("Stopping the server");
					for (JavaPlugin p : plugins) pm.disablePlugin(p);
					System.exit(0);
				}
				command(server, line.trim());
			}
			server.tick();
			next += TimeUnit.MILLISECONDS.toNanos(50);
			long wait = next - System.nanoTime();
			if (wait > 0) TimeUnit.NANOSECONDS.sleep(wait);
		}
	}

	private static void command(CraftServer server, String line) {
		String[] words = line.split(" ", 3);
		if (words[0].isEmpty()) return;
		if (words.length < 2 || (words[0].equals("chat") && words.length < 3)) {
			System.out.println("Console lines: join NAME, quit NAME, op NAME, chat NAME TEXT, stop");
			return;
		}
		if (words[0].equals("join")) {
			if (server.getPlayer(words[1]) == null) server.join(words[1]);
			return;
		}
		if (words[0].equals("op")) {
			server.op(words[1]);
			System.out.println("Made " + words[1] + " a server operator");
			return;
		}
		Player p = server.getPlayer(words[1]);
		if (p == null) {
			System.out.println("No player " + words[1] + " is online");
		} else if (words[0].equals("quit")) {
			server.quit(p);
		} else if (words[0].equals("chat")) {
			p.chat(words[2]);
		} else {
			System.out.println("Console lines: join NAME, quit NAME, op NAME, chat NAME TEXT, stop");
		}
	}
}
