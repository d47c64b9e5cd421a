package com.branovio.witcheryx.util.actionbar;

import net.minecraft.server.v1_9_R2.IChatBaseComponent;
import net.minecraft.server.v1_9_R2.PacketPlayOutChat;

import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Sends action-bar text on a v1_9_R2 server. It wraps the message in a JSON chat component and
 * sends a chat packet with position byte 2 over the player's connection.
 */
public class ActionBar_v1_9_R2 implements ActionBar {
    @Override
    public void sendActionBar(Player p, String message) {
        // The cast requires p to be this exact version's CraftPlayer.
        CraftPlayer cp = (CraftPlayer)p;
        IChatBaseComponent cbc = IChatBaseComponent.ChatSerializer.a("{\"text\": \""+message+"\"}");
        PacketPlayOutChat ppoc = new PacketPlayOutChat(cbc, (byte)2);
        cp.getHandle().playerConnection.sendPacket(ppoc);
    }
}
