// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.Material;

/**
 * A titled row of slots. Items put in are copied; the stacks it holds are live, so changing one
 * that was read out changes the inventory. Empty slots read as null.
 */
public class Inventory implements Iterable<ItemStack> {

	private final String title;
	private final ItemStack[] items;

	public Inventory(int size, String title) {
		this.title = title;
		this.items = new ItemStack[size];
	}

	public String getTitle() {
		return title;
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int slot) {
		removeSpent();
		return items[slot];
	}

	/** Air empties the slot. */
	public void setItem(int slot, ItemStack item) {
		items[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
	}

	/** The live stacks, slot by slot. */
	public ItemStack[] getContents() {
		removeSpent();
		return Arrays.copyOf(items, items.length);
	}

	/**
	 * Adds copies of the items, first onto similar stacks up to a full stack, then into empty slots; what
	 * doesn't fit is returned by its argument index.
	 */
	public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		removeSpent();
		for (int a = 0; a < add.length; a++) {
			ItemStack item = add[a].clone();
			for (int s = 0; s < items.length && item.getAmount() > 0; s++) {
				if (items[s] != null && items[s].isSimilar(item) && items[s].getAmount() < item.getMaxStackSize()) {
					int move = Math.min(item.getMaxStackSize() - items[s].getAmount(), item.getAmount());
					items[s].setAmount(items[s].getAmount() + move);
					item.setAmount(item.getAmount() - move);
				}
			}
			for (int s = 0; s < items.length && item.getAmount() > 0; s++) {
				if (items[s] == null) {
					int move = Math.min(item.getMaxStackSize(), item.getAmount());
					items[s] = item.clone();
					items[s].setAmount(move);
					item.setAmount(item.getAmount() - move);
				}
			}
			if (item.getAmount() > 0) left.put(a, item);
		}
		return left;
	}

	/** Whether a slot holds a stack equal to the item, amount included. */
	public boolean contains(ItemStack item) {
		for (ItemStack i : items) {
			if (item.equals(i)) return true;
		}
		return false;
	}

	/** Empties every slot holding a stack equal to the item, amount included. */
	public void remove(ItemStack item) {
		for (int s = 0; s < items.length; s++) {
			if (item.equals(items[s])) items[s] = null;
		}
	}

	/** A stack used up to nothing is gone from its slot, as on the server. */
	private void removeSpent() {
		for (int s = 0; s < items.length; s++) {
			if (items[s] != null && items[s].getAmount() <= 0) items[s] = null;
		}
	}

	public void clear() {
		Arrays.fill(items, null);
	}

	@Override
	public Iterator<ItemStack> iterator() {
		return Arrays.asList(getContents()).iterator();
	}
}
