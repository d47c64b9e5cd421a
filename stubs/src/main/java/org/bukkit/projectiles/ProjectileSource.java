// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.projectiles;

/** What can shoot or throw a projectile. */
public interface ProjectileSource {
}
