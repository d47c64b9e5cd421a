// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plug-in's main class; the server makes it, then enables and disables it. */
public abstract class JavaPlugin {

	private Server server;
	private PluginDescriptionFile description;
	private boolean enabled;

	/** Called by the server once the plug-in is made. */
	public final void init(Server server, PluginDescriptionFile description) {
		this.server = server;
		this.description = description;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (enabled) onEnable();
		else onDisable();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	/** The plug-in whose jar holds the class. */
	public static JavaPlugin getProvidingPlugin(Class<?> type) {
		for (JavaPlugin p : Bukkit.getPluginManager().getPlugins()) {
			if (p.getClass().getClassLoader() == type.getClassLoader()) return p;
		}
		throw new IllegalArgumentException(type + " is not provided by a plug-in");
	}
}
