// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.potion.PotionData;

/** A potion's base kind. */
public class PotionMeta extends ItemMeta {

	private PotionData base;

	public void setBasePotionData(PotionData data) {
		this.base = data;
	}

	/** The base kind; null when none was set. */
	public PotionData getBasePotionData() {
		return base;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Objects.equals(base, ((PotionMeta) o).base);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), base);
	}
}
