// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What a plug-in's plugin.yml says: its name, main class and version. */
public class PluginDescriptionFile {

	private final String name, main, version;

	public PluginDescriptionFile(InputStream in) {
		Map<String, Object> yml = new Yaml().load(in);
		this.name = String.valueOf(yml.get("name"));
		this.main = String.valueOf(yml.get("main"));
		this.version = String.valueOf(yml.get("version"));
	}

	public String getName() {
		return name;
	}

	public String getMain() {
		return main;
	}

	public String getVersion() {
		return version;
	}
}
