// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.event;

/** Something that happened on the server, handed to every listener of its type. */
public abstract class Event {

	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	/** A cancelled event is undone by the server, where it can be. */
	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}
}
