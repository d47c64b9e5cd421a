// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.event;

/** Holds methods marked with EventHandler, one event parameter each. */
public interface Listener {
}
