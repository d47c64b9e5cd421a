package com.branovio.witcheryx.util.actionbar;

import net.minecraft.server.v1_12_R1.ChatMessageType;
import net.minecraft.server.v1_12_R1.IChatBaseComponent;
import net.minecraft.server.v1_12_R1.PacketPlayOutChat;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Sends action-bar text on a v1_12_R1 server. It builds a JSON chat component and sends it as a
 * GAME_INFO chat packet, which this version uses in place of the earlier position byte.
 */
public class ActionBar_v1_12_R1 implements ActionBar {
    @Override
    public void sendActionBar(Player p, String message) {
        CraftPlayer cp = (CraftPlayer)p;
        // The message is inserted into the JSON unescaped, so it must not contain quotes or
        // backslashes.
        IChatBaseComponent cbc = IChatBaseComponent.ChatSerializer.a("{\"text\": \""+message+"\"}");
        PacketPlayOutChat ppoc = new PacketPlayOutChat(cbc, ChatMessageType.GAME_INFO);
        cp.getHandle().playerConnection.sendPacket(ppoc);
    }
}
