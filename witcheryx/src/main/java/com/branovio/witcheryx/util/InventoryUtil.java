/*
 * Packs an inventory into one Base64 text value and rebuilds it, which lets an oven's inventory be
 * stored under its location key in Blocks.yml. fromBase64 reads the fields in exactly the order
 * toBase64 writes them, so a change to one side needs the same change on the other. Problems while
 * writing become an IllegalStateException, while bad or short input on reading surfaces as an
 * IOException.
 */
package com.branovio.witcheryx.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An inventory as one Base64 string: its size, then each slot's item with its type, amount, data,
 * name, lore and enchantments.
 */
public class InventoryUtil {

	public static String toBase64(Inventory inventory) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(inventory.getSize());
			for (int slot = 0; slot < inventory.getSize(); slot++) {
				ItemStack item = inventory.getItem(slot);
				// Each slot gets a presence flag, so empty slots keep their positions and cost one
				// byte; a 27-slot inventory holding one item writes 26 lone false flags.
				out.writeBoolean(item != null);
				if (item == null) continue;
				out.writeUTF(item.getType().name());
				out.writeInt(item.getAmount());
				out.writeShort(item.getDurability());
				ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
				out.writeBoolean(meta != null);
				if (meta == null) continue;
				out.writeBoolean(meta.hasDisplayName());
				if (meta.hasDisplayName()) out.writeUTF(meta.getDisplayName());
				List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<String>();
				// The lore count is written even without lore, as 0, because the reader always
				// reads a count; the flag alone decides whether lore is set.
				out.writeBoolean(meta.hasLore());
				out.writeInt(lore.size());
				for (String line : lore) out.writeUTF(line);
				Map<Enchantment, Integer> enchants = meta.getEnchants();
				out.writeInt(enchants.size());
				for (Map.Entry<Enchantment, Integer> e : enchants.entrySet()) {
					// Enchantments are stored by name, which fromBase64 looks up again.
					out.writeUTF(e.getKey().getName());
					out.writeInt(e.getValue());
				}
			}
			out.flush();
			return Base64.getEncoder().encodeToString(bytes.toByteArray());
		} catch (IOException ex) {
			throw new IllegalStateException("Unable to save the inventory", ex);
		}
	}

	/**
	 * The inventory comes back with the given title. Enchantments the server does not know are
	 * left out.
	 */
	public static Inventory fromBase64(String data, String title) throws IOException {
		if (data == null) throw new IOException("No inventory data");
		DataInputStream in;
		try {
			in = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
		} catch (IllegalArgumentException ex) {
			throw new IOException("Inventory data is not Base64", ex);
		}
		Inventory inventory = Bukkit.createInventory(null, in.readInt(), title);
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			// Data cut short makes a read throw EOFException, which is an IOException, instead of
			// returning a partial inventory.
			if (!in.readBoolean()) continue;
			Material type = Material.getMaterial(in.readUTF());
			// An unknown material aborts the whole read, unlike an unknown enchantment, which is
			// only skipped.
			if (type == null) throw new IOException("Unknown material in inventory data");
			ItemStack item = new ItemStack(type, in.readInt(), in.readShort());
			if (in.readBoolean()) {
				ItemMeta meta = item.getItemMeta();
				if (in.readBoolean()) meta.setDisplayName(in.readUTF());
				boolean hasLore = in.readBoolean();
				List<String> lore = new ArrayList<String>();
				for (int n = in.readInt(); n > 0; n--) lore.add(in.readUTF());
				if (hasLore) meta.setLore(lore);
				for (int n = in.readInt(); n > 0; n--) {
					Enchantment ench = Enchantment.getByName(in.readUTF());
					int level = in.readInt();
					if (ench != null) meta.addEnchant(ench, level, true);
				}
				item.setItemMeta(meta);
			}
			inventory.setItem(slot, item);
		}
		return inventory;
	}
}
