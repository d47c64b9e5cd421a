// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.potion;

import java.util.Objects;

/** A potion's kind, and whether it lasts longer or is stronger. */
public class PotionData {

	private final PotionType type;
	private final boolean extended, upgraded;

	public PotionData(PotionType type, boolean extended, boolean upgraded) {
		this.type = type;
		this.extended = extended;
		this.upgraded = upgraded;
	}

	public PotionType getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PotionData && ((PotionData) o).type == type && ((PotionData) o).extended == extended
				&& ((PotionData) o).upgraded == upgraded;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, extended, upgraded);
	}
}
