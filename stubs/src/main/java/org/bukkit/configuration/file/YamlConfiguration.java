// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file read and written by SnakeYAML. Defaults answer for paths the file lacks, and are
 * written into it when copyDefaults is on.
 */
public class YamlConfiguration extends ConfigurationSection {

	private final ConfigurationSection defaults = new ConfigurationSection(new LinkedHashMap<>());
	private final Options options = new Options();

	public YamlConfiguration() {
		super(new LinkedHashMap<>());
	}

	public static class Options {
		private boolean copyDefaults;

		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	/** Reads the file; a missing, empty or broken file gives an empty configuration. */
	@SuppressWarnings("unchecked")
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration yml = new YamlConfiguration();
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			Object root = new Yaml().load(in);
			if (root instanceof Map) yml.map.putAll((Map<String, Object>) root);
		} catch (Exception e) {
			if (file.exists()) System.out.println("Cannot load " + file + ": " + e);
		}
		return yml;
	}

	public Options options() {
		return options;
	}

	public void addDefault(String path, Object value) {
		defaults.set(path, value);
	}

	@Override
	public Object get(String path) {
		Object v = super.get(path);
		return v != null ? v : defaults.get(path);
	}

	/** Writes the file, making its folders; with copyDefaults, missing defaults are written too. */
	public void save(File file) throws IOException {
		if (options.copyDefaults) {
			for (String path : defaults.getKeys(true)) {
				if (super.get(path) == null && !(defaults.get(path) instanceof Map)) set(path, defaults.get(path));
			}
		}
		if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions dump = new DumperOptions();
		dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			new Yaml(dump).dump(map, out);
		}
	}
}
