// Stand-in for the game server, not the real one: a plain host that lets the plug-in run.
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;
import org.bukkit.util.Vector;

/**
 * The server of game version 1.12, which plug-ins read from this class's package. Its methods named
 * after what a player does handle that as the server does: the event goes to the plug-ins, and
 * unless it is cancelled the server carries it out.
 */
public class CraftServer extends Server {

	/** A furnace's slots (what smelts, the fuel, the result), how long its fuel still burns and how far it has cooked. */
	private static class Furnace {
		final Inventory inventory = new Inventory(3, "container.furnace");
		int burning, cooked;
	}

	private final Map<Block, Furnace> furnaces = new HashMap<>();

	/** A brewing stand's slots (three potions, the ingredient, the fuel), its brews of fuel left and how far it has brewed. */
	private static class BrewingStand {
		final BrewerInventory inventory = new BrewerInventory();
		int fuel, brewed;
	}

	private final Map<Block, BrewingStand> brewingStands = new HashMap<>();

	/** Once started, the server takes no new enchantments. */
	public CraftServer() {
		Enchantment.stopAcceptingRegistrations();
	}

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
	 * The player right-clicks the block with the main hand; unless cancelled a furnace, crafting
	 * table or brewing stand opens, and a water bucket fills a cauldron (water level 3) and is left
	 * empty.
	 */
	public PlayerInteractEvent rightClick(Player p, Block b) {
		PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, b, EquipmentSlot.HAND);
		getPluginManager().callEvent(e);
		if (!e.isCancelled() && b.getType() == Material.FURNACE) p.openInventory(furnace(b).inventory);
		if (!e.isCancelled() && b.getType() == Material.WORKBENCH) p.openInventory(new CraftingInventory());
		if (!e.isCancelled() && b.getType() == Material.BREWING_STAND) p.openInventory(brewingStands.computeIfAbsent(b, k -> new BrewingStand()).inventory);
		if (!e.isCancelled() && b.getType() == Material.CAULDRON && p.getInventory().getItemInMainHand().getType() == Material.WATER_BUCKET) {
			b.setData((byte) 3);
			p.getInventory().setItemInMainHand(new ItemStack(Material.BUCKET));
		}
		return e;
	}

	/** The player right-clicks with the main hand, pointing at nothing; unless cancelled, a held splash potion is thrown. */
	public PlayerInteractEvent rightClickAir(Player p) {
		PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND);
		getPluginManager().callEvent(e);
		ItemStack held = p.getInventory().getItemInMainHand();
		if (!e.isCancelled() && held.getType() == Material.SPLASH_POTION) throwPotion(p, held);
		return e;
	}

	/** The potion leaves the player's eyes where the player looks, at half a block a tick; one is used. */
	private void throwPotion(Player p, ItemStack held) {
		Location eye = p.getLocation().add(0, 1.62, 0);
		double yaw = Math.toRadians(eye.getYaw()), pitch = Math.toRadians(eye.getPitch());
		ItemStack one = held.clone();
		one.setAmount(1);
		ThrownPotion potion = new ThrownPotion(eye, one, p);
		potion.setVelocity(new Vector(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)).multiply(0.5));
		p.getWorld().addEntity(potion);
		held.setAmount(held.getAmount() - 1);
	}

	/**
	 * Thrown potions fly on by their velocity, falling 0.05 blocks a tick faster, through air and
	 * water; where the way meets another block the potion splashes there (PotionSplashEvent) and is
	 * gone, as it is when it falls out of the world.
	 */
	private void flyPotions() {
		for (Entity e : getWorld().getEntities()) {
			if (!(e instanceof ThrownPotion)) continue;
			Vector v = e.getVelocity();
			Location next = e.getLocation().add(v.getX(), v.getY(), v.getZ());
			Material m = next.getBlock().getType();
			if (m != Material.AIR && m != Material.WATER && m != Material.STATIONARY_WATER) {
				getPluginManager().callEvent(new PotionSplashEvent((ThrownPotion) e));
				e.remove();
			} else if (next.getY() < 0) {
				e.remove();
			} else {
				e.teleport(next);
				e.setVelocity(new Vector(v.getX(), v.getY() - 0.05, v.getZ()));
			}
		}
	}

	/** The entity takes damage: unless a plug-in cancels it, its health drops by it, to no less than 0, where it dies. */
	public boolean hurt(LivingEntity target, double damage) {
		EntityDamageEvent e = new EntityDamageEvent(target, damage);
		getPluginManager().callEvent(e);
		if (e.isCancelled()) return false;
		target.setHealth(Math.max(0, target.getHealth() - damage));
		return true;
	}

	/** The player has tired enough (running, jumping, fighting) to lose a point of food, unless a plug-in cancels the change. */
	public boolean exhaust(Player p) {
		FoodLevelChangeEvent e = new FoodLevelChangeEvent(p, Math.max(0, p.getFoodLevel() - 1));
		getPluginManager().callEvent(e);
		if (e.isCancelled()) return false;
		p.setFoodLevel(e.getFoodLevel());
		return true;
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
		PlayerDropItemEvent e = new PlayerDropItemEvent(p);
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

	/** The player picks another hotbar slot. */
	public void hold(Player p, int slot) {
		PlayerItemHeldEvent e = new PlayerItemHeldEvent(p, slot);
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
	 * plug-in cancels it. Thrown potions fly and brewing stands brew.
	 */
	@Override
	public void tick() {
		super.tick();
		for (Entity en : getWorld().getEntities()) {
			if (!(en instanceof ThrownPotion)) en.tick();
		}
		flyPotions();
		brew();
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

	/** What the ingredient brews the potion into; null where it brews nothing. */
	private static PotionType brewsInto(ItemStack ingredient, ItemStack potion) {
		if (ingredient == null || potion == null || potion.getType() != Material.POTION) return null;
		PotionData base = ((PotionMeta) potion.getItemMeta()).getBasePotionData();
		PotionType type = base == null ? null : base.getType();
		if (ingredient.getType() == Material.NETHER_STALK && type == PotionType.WATER) return PotionType.AWKWARD;
		if (ingredient.getType() == Material.GHAST_TEAR && type == PotionType.AWKWARD) return PotionType.REGEN;
		return null;
	}

	/**
	 * The brewing stands work too: with an ingredient that brews one of its potions, a brew starts
	 * and uses a brew of fuel (a blaze powder gives 20); after 400 ticks the plug-ins are told
	 * (BrewEvent) and, unless they cancel it, the potions are brewed and one ingredient is used.
	 */
	private void brew() {
		for (Map.Entry<Block, BrewingStand> entry : brewingStands.entrySet()) {
			BrewingStand s = entry.getValue();
			BrewerInventory inv = s.inventory;
			ItemStack ingredient = inv.getItem(3), fuel = inv.getItem(4);
			boolean brews = false;
			for (int i = 0; i < 3; i++) brews |= brewsInto(ingredient, inv.getItem(i)) != null;
			if (!brews) {
				s.brewed = 0;
				continue;
			}
			if (s.brewed == 0) {
				if (s.fuel == 0 && fuel != null && fuel.getType() == Material.BLAZE_POWDER) {
					s.fuel = 20;
					fuel.setAmount(fuel.getAmount() - 1);
				}
				if (s.fuel == 0) continue;
				s.fuel--;
			}
			if (++s.brewed < 400) continue;
			s.brewed = 0;
			BrewEvent e = new BrewEvent(entry.getKey(), inv);
			getPluginManager().callEvent(e);
			if (e.isCancelled()) continue;
			for (int i = 0; i < 3; i++) {
				PotionType type = brewsInto(ingredient, inv.getItem(i));
				if (type == null) continue;
				PotionMeta meta = (PotionMeta) inv.getItem(i).getItemMeta();
				meta.setBasePotionData(new PotionData(type, false, false));
				inv.getItem(i).setItemMeta(meta);
			}
			ingredient.setAmount(ingredient.getAmount() - 1);
		}
	}
}
