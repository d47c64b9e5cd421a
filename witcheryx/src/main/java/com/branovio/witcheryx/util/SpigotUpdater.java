package com.branovio.witcheryx.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks the update service for the latest version of a resource. The service's address is read
 * from the system property witcheryx.updateService, with the public service as its default; the
 * resource id is appended to it.
 */
public class SpigotUpdater {

	private static final String DEFAULT_SERVICE = "https://api.spigotmc.org/legacy/update.php?resource=";

	private final JavaPlugin plugin;
	private final int resourceId;
	private String latestVersion;

	public SpigotUpdater(JavaPlugin plugin, int resourceId) {
		this.plugin = plugin;
		this.resourceId = resourceId;
	}

	/**
	 * True when the latest version differs from the running one. Throws when the service can't be
	 * reached.
	 */
	public boolean checkForUpdates() throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("witcheryx.updateService", DEFAULT_SERVICE) + resourceId).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(5000);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
			latestVersion = in.readLine().trim();
		}
		return !latestVersion.equals(plugin.getDescription().getVersion());
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public String getResourceURL() {
		return "https://www.spigotmc.org/resources/" + resourceId;
	}
}
