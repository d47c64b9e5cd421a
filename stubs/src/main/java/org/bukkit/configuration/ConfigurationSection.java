// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Values under dotted paths; a map at a path is a section of its own. */
public class ConfigurationSection {

	protected final Map<String, Object> map;

	public ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	@SuppressWarnings("unchecked")
	private static Object find(Map<String, Object> root, String path) {
		Object at = root;
		for (String key : path.split("\\.")) {
			if (!(at instanceof Map)) return null;
			at = ((Map<String, Object>) at).get(key);
		}
		return at;
	}

	/** The value at the path, or null. */
	public Object get(String path) {
		return find(map, path);
	}

	/** Sets the value at the path, making the sections on the way; null removes it. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> at = map;
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = at.get(keys[i]);
			if (!(next instanceof Map)) {
				if (value == null) return;
				next = new LinkedHashMap<String, Object>();
				at.put(keys[i], next);
			}
			at = (Map<String, Object>) next;
		}
		if (value == null) at.remove(keys[keys.length - 1]);
		else at.put(keys[keys.length - 1], value);
	}

	public String getString(String path) {
		Object v = get(path);
		return v == null ? null : v.toString();
	}

	public int getInt(String path) {
		Object v = get(path);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public boolean isBoolean(String path) {
		return get(path) instanceof Boolean;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object v = get(path);
		return v instanceof Map ? new ConfigurationSection((Map<String, Object>) v) : null;
	}

	/** The keys right under this section; deep also takes the paths below them. */
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			keys.add(e.getKey());
			if (deep && e.getValue() instanceof Map) {
				for (String sub : getConfigurationSection(e.getKey()).getKeys(true)) keys.add(e.getKey() + "." + sub);
			}
		}
		return keys;
	}
}
