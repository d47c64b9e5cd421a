// Stand-in for the game server, not the real one: a plain host that lets the plug-in run.
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/**
 * The server of game version 1.12, which plug-ins read from this class's package. Its methods named
 * after what a player does handle that as the server does: the event goes to the plug-ins, and
 * unless it is cancelled the server carries it out.
 */
public class CraftServer extends Server {

	/** A furnace's slots (what smelts, the fuel, the result) and how far it has burnt and cooked. */
	private static class Furnace {
		final Inventory inventory = new Inventory(3, "container.furnace");
		int burning, cooked;
	}

	private final Map<Block, Furnace> furnaces = new HashMap<>();

	@Override
	protected Player createPlayer(String name) {
		return new CraftPlayer(name, getWorld().getSpawnLocation());
	}

	/** The block a held item places: seeds grow into crops, a cauldron item is a cauldron. */
	private static Material placed(Material item) {
		if (item == Material.SEEDS) return Material.CROPS;
		if (item == Material.CAULDRON_ITEM) return Material.CAULDRON;
		return item;
	}

	/** The player places the held item as the block; one item is used. False when cancelled. */
	public boolean place(Player p, Block b) {
		ItemStack held = p.getInventory().getItemInMainHand();
		Material before = b.getType();
		byte data = b.getData();
		b.setType(placed(held.getType()));
		b.setData((byte) held.getDurability());
		BlockPlaceEvent e = new BlockPlaceEvent(b, p);
		getPluginManager().callEvent(e);
		if (e.isCancelled()) {
			b.setType(before);
			b.setData(data);
			return false;
		}
		held.setAmount(held.getAmount() - 1);
		if (held.getAmount() <= 0) p.getInventory().setItemInMainHand(null);
		return true;
	}

	/** The player breaks the block: unless cancelled it drops what it gives, and its contents. */
	public boolean breakBlock(Player p, Block b) {
		BlockBreakEvent e = new BlockBreakEvent(b, p);
		getPluginManager().callEvent(e);
		if (e.isCancelled()) return false;
		for (ItemStack drop : b.getDrops()) b.getWorld().dropItemNaturally(b.getLocation(), drop);
		Furnace f = furnaces.remove(b);
		if (f != null) {
			for (ItemStack i : f.inventory) {
				if (i != null) b.getWorld().dropItemNaturally(b.getLocation(), i);
			}
		}
		b.setType(Material.AIR);
		return true;
	}

	/** The player right-clicks the block with the main hand; a furnace opens unless cancelled. */
	public PlayerInteractEvent rightClick(Player p, Block b) {
		PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, b, EquipmentSlot.HAND);
		getPluginManager().callEvent(e);
		if (!e.isCancelled() && b.getType() == Material.FURNACE) p.openInventory(furnace(b).inventory);
		return e;
	}

	/** The player right-clicks with the main hand, pointing at nothing. */
	public PlayerInteractEvent rightClickAir(Player p) {
		PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND);
		getPluginManager().callEvent(e);
		return e;
	}

	/** The player right-clicks the entity: first at a point of it, then the entity itself. */
	public void rightClick(Player p, Entity target) {
		getPluginManager().callEvent(new PlayerInteractAtEntityEvent(p, target, EquipmentSlot.HAND));
		getPluginManager().callEvent(new PlayerInteractEntityEvent(p, target, EquipmentSlot.HAND));
	}

	/** The player picks another hotbar slot. */
	public void hold(Player p, int slot) {
		PlayerItemHeldEvent e = new PlayerItemHeldEvent(p, p.getInventory().getHeldItemSlot(), slot);
		getPluginManager().callEvent(e);
		if (!e.isCancelled()) p.getInventory().setHeldItemSlot(slot);
	}

	/**
	 * The player left-clicks a slot of the open inventory or of the player's own: unless cancelled,
	 * the cursor and the slot (as the plug-ins left it) swap, or a similar stack on the cursor is
	 * put onto the slot's.
	 */
	public void click(Player p, Inventory inventory, int slot) {
		ItemStack current = inventory.getItem(slot);
		InventoryClickEvent e = new InventoryClickEvent(p, p.getOpenInventory(), inventory, current == null ? new ItemStack(Material.AIR, 0) : current);
		getPluginManager().callEvent(e);
		if (e.isCancelled()) return;
		current = inventory.getItem(slot);
		ItemStack cursor = p.getItemOnCursor();
		if (cursor != null && cursor.isSimilar(current)) {
			int move = Math.min(cursor.getAmount(), current.getMaxStackSize() - current.getAmount());
			current.setAmount(current.getAmount() + move);
			cursor.setAmount(cursor.getAmount() - move);
			p.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
		} else {
			inventory.setItem(slot, cursor);
			p.setItemOnCursor(current);
		}
	}

	private Furnace furnace(Block b) {
		return furnaces.computeIfAbsent(b, k -> new Furnace());
	}

	/** Ticks a fuel item burns for; 0 for what doesn't burn. */
	private static int burnTime(Material m) {
		switch (m) {
		case COAL:
			return 1600;
		case LOG: case LOG_2: case WOOD:
			return 300;
		case BLAZE_ROD:
			return 2400;
		case LAVA_BUCKET:
			return 20000;
		case STICK:
			return 100;
		default:
			return 0;
		}
	}

	private FurnaceRecipe smeltingOf(ItemStack input) {
		if (input == null) return null;
		for (Recipe r : getRecipes()) {
			if (r instanceof FurnaceRecipe && ((FurnaceRecipe) r).getInput().getType() == input.getType()) return (FurnaceRecipe) r;
		}
		return null;
	}

	/**
	 * A tick also works the furnaces: with something their recipes smelt, they burn fuel, and after
	 * 200 ticks of burning one item is smelted, unless a plug-in cancels it.
	 */
	@Override
	public void tick() {
		super.tick();
		for (Map.Entry<Block, Furnace> entry : new HashMap<>(furnaces).entrySet()) {
			Furnace f = entry.getValue();
			Inventory inv = f.inventory;
			FurnaceRecipe recipe = smeltingOf(inv.getItem(0));
			ItemStack out = inv.getItem(2);
			boolean fits = recipe != null && (out == null || (out.isSimilar(recipe.getResult()) && out.getAmount() < out.getMaxStackSize()));
			if (f.burning == 0 && fits && inv.getItem(1) != null && burnTime(inv.getItem(1).getType()) > 0) {
				f.burning = burnTime(inv.getItem(1).getType());
				ItemStack fuel = inv.getItem(1);
				fuel.setAmount(fuel.getAmount() - 1);
				if (fuel.getAmount() <= 0) inv.setItem(1, null);
			}
			if (f.burning == 0) {
				f.cooked = 0;
				continue;
			}
			f.burning--;
			f.cooked = fits ? f.cooked + 1 : 0;
			if (f.cooked < 200) continue;
			f.cooked = 0;
			FurnaceSmeltEvent e = new FurnaceSmeltEvent(entry.getKey(), inv.getItem(0).clone(), recipe.getResult());
			getPluginManager().callEvent(e);
			if (e.isCancelled()) continue;
			ItemStack input = inv.getItem(0);
			input.setAmount(input.getAmount() - 1);
			if (input.getAmount() <= 0) inv.setItem(0, null);
			if (out == null) inv.setItem(2, e.getResult());
			else out.setAmount(out.getAmount() + 1);
		}
	}
}
