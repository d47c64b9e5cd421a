/*
 * Version-neutral contract for showing text in a player's action bar.
 */
package com.branovio.witcheryx.util.actionbar;

import org.bukkit.entity.Player;

public interface ActionBar {
    
    void sendActionBar(Player p, String message);
}
