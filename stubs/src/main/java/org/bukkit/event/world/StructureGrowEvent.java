// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.event.world;

import org.bukkit.Location;
import org.bukkit.TreeType;
import org.bukkit.event.Event;

public class StructureGrowEvent extends Event {

	private final Location location;
	private final TreeType species;

	public StructureGrowEvent(Location location, TreeType species) {
		this.location = location;
		this.species = species;
	}

	public Location getLocation() {
		return location;
	}

	public TreeType getSpecies() {
		return species;
	}
}
