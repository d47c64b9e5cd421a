// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit;

public enum CropState {
	RIPE(7);

	private final byte data;

	CropState(int data) {
		this.data = (byte) data;
	}

	public byte getData() {
		return data;
	}
}
