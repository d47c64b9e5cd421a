// Stand-in for the game server, not the real one: a plain host that lets the plug-in run.
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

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

	/**
	 * The player right-clicks the block with the main hand; unless cancelled a furnace or crafting
	 * table opens, and a water bucket fills a cauldron (water level 3) and is left empty.
	 */
	public PlayerInteractEvent rightClick(Player p, Block b) {
		PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, b, EquipmentSlot.HAND);
		getPluginManager().callEvent(e);
		if (!e.isCancelled() && b.getType() == Material.FURNACE) p.openInventory(furnace(b).inventory);
		if (!e.isCancelled() && b.getType() == Material.WORKBENCH) p.openInventory(new CraftingInventory());
		if (!e.isCancelled() && b.getType() == Material.CAULDRON && p.getInventory().getItemInMainHand().getType() == Material.WATER_BUCKET) {
			b.setData((byte) 3);
			p.getInventory().setItemInMainHand(new ItemStack(Material.BUCKET));
		}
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

	/** The player drops one of the held items at the player's feet; when cancelled it goes back. */
	public Item drop(Player p) {
		ItemStack held = p.getInventory().getItemInMainHand();
		if (held.getType() == Material.AIR) return null;
		ItemStack one = held.clone();
		one.setAmount(1);
		held.setAmount(held.getAmount() - 1);
		if (held.getAmount() <= 0) p.getInventory().setItemInMainHand(null);
		Item drop = p.getWorld().dropItemNaturally(p.getLocation(), one);
		PlayerDropItemEvent e = new PlayerDropItemEvent(p, drop);
		getPluginManager().callEvent(e);
		if (e.isCancelled()) {
			drop.remove();
			p.getInventory().addItem(one);
		}
		return drop;
	}

	/** The player picks up the item lying in the world: unless cancelled, what fits goes into the inventory. */
	public boolean pickUp(Player p, Item item) {
		PlayerPickupItemEvent e = new PlayerPickupItemEvent(p, item);
		getPluginManager().callEvent(e);
		if (e.isCancelled() || item.isDead()) return false;
		int left = 0;
		for (ItemStack rest : p.getInventory().addItem(item.getItemStack()).values()) left += rest.getAmount();
		if (left > 0) item.getItemStack().setAmount(left);
		else item.remove();
		return true;
	}

	/** The damager hits the target: unless cancelled, the target loses that much health. */
	public boolean hit(Entity damager, LivingEntity target, double damage) {
		EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(damager, target, damage);
		getPluginManager().callEvent(e);
		if (e.isCancelled()) return false;
		target.setHealth(Math.max(0, target.getHealth() - e.getDamage()));
		return true;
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
	 * put onto the slot's. In a crafting grid the result is matched again after each click, and
	 * slot 0 takes the result.
	 */
	public void click(Player p, Inventory inventory, int slot) {
		if (inventory instanceof CraftingInventory && slot == 0) {
			takeResult(p, (CraftingInventory) inventory);
			return;
		}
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
		if (inventory instanceof CraftingInventory) matchRecipe((CraftingInventory) inventory);
	}

	/**
	 * The player takes the crafting grid's result onto the cursor (empty, or holding the same item
	 * with room): unless the CraftItemEvent is cancelled, one of each grid item is used.
	 */
	private void takeResult(Player p, CraftingInventory grid) {
		ItemStack result = grid.getItem(0), cursor = p.getItemOnCursor();
		if (result == null || cursor != null && (!cursor.isSimilar(result) || cursor.getAmount() + result.getAmount() > cursor.getMaxStackSize())) return;
		CraftItemEvent e = new CraftItemEvent(p, grid);
		getPluginManager().callEvent(e);
		if (e.isCancelled()) return;
		if (cursor == null) p.setItemOnCursor(result);
		else cursor.setAmount(cursor.getAmount() + result.getAmount());
		for (int s = 1; s < 10; s++) {
			ItemStack i = grid.getItem(s);
			if (i != null && i.getAmount() > 1) i.setAmount(i.getAmount() - 1);
			else grid.setItem(s, null);
		}
		matchRecipe(grid);
	}

	/** Puts the result of the first added recipe that the grid's items match in the result slot. */
	private void matchRecipe(CraftingInventory grid) {
		ItemStack[] items = Arrays.copyOfRange(grid.getContents(), 1, 10);
		grid.setItem(0, null);
		for (Recipe r : getRecipes()) {
			if (r instanceof ShapedRecipe ? matches((ShapedRecipe) r, items) : r instanceof ShapelessRecipe && matches((ShapelessRecipe) r, items)) {
				grid.setItem(0, r.getResult());
				return;
			}
		}
	}

	/** An ingredient (null for none) is met by an item of its material and data value; meta doesn't count. */
	private static boolean meets(ItemStack item, ItemStack ingredient) {
		if (ingredient == null) return item == null;
		return item != null && item.getType() == ingredient.getType() && item.getDurability() == ingredient.getDurability();
	}

	/** The shape, as it is or mirrored, lies somewhere in the grid, and the slots around it are empty. */
	private static boolean matches(ShapedRecipe r, ItemStack[] items) {
		String[] rows = r.getShape();
		Map<Character, ItemStack> ingredients = r.getIngredientMap();
		int height = rows.length, width = rows[0].length();
		for (int top = 0; top + height <= 3; top++) {
			for (int left = 0; left + width <= 3; left++) {
				for (int mirror = 0; mirror < 2; mirror++) {
					boolean all = true;
					for (int i = 0; i < 9 && all; i++) {
						int row = i / 3 - top, col = i % 3 - left;
						boolean inShape = row >= 0 && row < height && col >= 0 && col < width;
						all = meets(items[i], inShape ? ingredients.get(rows[row].charAt(mirror == 0 ? col : width - 1 - col)) : null);
					}
					if (all) return true;
				}
			}
		}
		return false;
	}

	/** Each item in the grid meets one of the ingredients, and none is left over. */
	private static boolean matches(ShapelessRecipe r, ItemStack[] items) {
		List<ItemStack> left = r.getIngredientList();
		for (ItemStack item : items) {
			if (item == null) continue;
			int k = 0;
			while (k < left.size() && !meets(item, left.get(k))) k++;
			if (k == left.size()) return false;
			left.remove(k);
		}
		return left.isEmpty();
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
	 * A tick also moves the entities by their velocity, and works the furnaces: with something their
	 * recipes smelt, they burn fuel, and after 200 ticks of burning one item is smelted, unless a
	 * plug-in cancels it.
	 */
	@Override
	public void tick() {
		super.tick();
		for (Entity en : getWorld().getEntities()) en.tick();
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
