/*
 * Runs one placed transfuser block: a 54-slot screen where items put in the input area become a
 * stored value, which is then spent one copy per pass on duplicating the slot 0 item into the
 * output area. The constructor builds or reuses the inventory, spawns an invisible armor stand
 * that shows the slot 0 item, and starts two self-rescheduling tasks: updateBlock every 5 ticks
 * and particles every 10. Both tasks keep running while registered is true. The event handlers
 * open the screen, record each player's clicks, and write placed or taken items to Log.LOG when
 * the screen closes. Breaking the block or calling disable clears registered, which ends both
 * loops.
 */
package com.branovio.witcheryx.blocks.transfuser;

import com.branovio.witcheryx.blocks.RegisterBlocks;
import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class Transfuser {

	Main main;
	RegisterBlocks rb;
	ItemValues ItemValues;

	
	public static ArrayList<String> TRANSFUSER_LOG = new ArrayList<String>();
	
	/**
	 * Small, invisible, gravity-free stand whose helmet shows the slot 0 item beside the block.
	 */
	public ArmorStand itemStand;
	public Block Block;
	public Inventory inventory;
	/**
	 * Stored value: input items raise it and each copy made lowers it, and the check in
	 * updateBlock keeps it below Integer.MAX_VALUE.
	 */
	public int data;
	/**
	 * Value of the slot 0 item as last read by updateBlock: positive, 0 when the item has no
	 * value, and -1 when slot 0 is empty.
	 */
	public int itemValue;
	/**
	 * Gates every handler and both repeating tasks; once it is false, updateBlock and particles
	 * stop rescheduling.
	 */
	private boolean registered;
	
	/**
	 * When inv is null a fresh layout is built; a given inventory is used as it is, with its
	 * items. dataValue is written into the stored value pane only for a new layout, and
	 * updateBlock keeps that pane current afterwards.
	 */
	public Transfuser(Main mainPlugin, Block block, RegisterBlocks rb, boolean registered, ItemValues ItemValues, int dataValue, Inventory inv) {
		main = mainPlugin;
		Block = block;
		this.rb = rb;
		this.registered = true;
		this.ItemValues = ItemValues;
		this.inventory = inv;
		
		// The first particle burst runs 10 ticks after this call.
		particles();
		
		data = dataValue;
		
		// Slot map: 0 holds the item to copy, 1 shows its value and 8 the stored value. Row 9-17
		// labels the input area 18-35, and row 36-44 labels the output area 45-53.
		// clickInventoryEvent recognises these panes by display name, so the names here must match
		// its checks.
		if (inventory == null) {
			inventory = Bukkit.createInventory(null, 6 * 9, "Transfuser"); 
		
			ItemStack blank = new ItemStack(Material.STAINED_GLASS_PANE);
			blank.setDurability((short) 15);
			ItemMeta im = blank.getItemMeta();
			im.setDisplayName(" ");
			blank.setItemMeta(im);
			
			ItemStack input = new ItemStack(Material.STAINED_GLASS_PANE);
			input.setDurability((short) 15);
			ItemMeta imi = input.getItemMeta();
			imi.setDisplayName(ChatColor.WHITE + "Input " + ChatColor.GRAY + "(Below)");
			input.setItemMeta(imi);
			
			ItemStack output = new ItemStack(Material.STAINED_GLASS_PANE);
			output.setDurability((short) 15);
			ItemMeta imo = output.getItemMeta();
			imo.setDisplayName(ChatColor.WHITE + "Output " + ChatColor.GRAY + "(Below)");
			output.setItemMeta(imo);
			
			ItemStack itemValueI = new ItemStack(Material.STAINED_GLASS_PANE);
			itemValueI.setDurability((short) 1);
			ItemMeta itemValueIM = itemValueI.getItemMeta();
			itemValueIM.setDisplayName(ChatColor.WHITE + "Item Value " + ChatColor.GRAY + "(Left) " + ChatColor.GREEN + "- No item!");
			itemValueI.setItemMeta(itemValueIM);
			
			inventory.setItem(1, itemValueI);
			inventory.setItem(2, blank);
			inventory.setItem(3, blank);
			inventory.setItem(4, blank);
			inventory.setItem(5, blank);
			inventory.setItem(6, blank);
			inventory.setItem(7, blank);
			inventory.setItem(9, input);
			inventory.setItem(10, input);
			inventory.setItem(11, input);
			inventory.setItem(12, input);
			inventory.setItem(13, input);
			inventory.setItem(14, input);
			inventory.setItem(15, input);
			inventory.setItem(16, input);
			inventory.setItem(17, input);
			inventory.setItem(36, output);
			inventory.setItem(37, output);
			inventory.setItem(38, output);
			inventory.setItem(39, output);
			inventory.setItem(40, output);
			inventory.setItem(41, output);
			inventory.setItem(42, output);
			inventory.setItem(43, output);
			inventory.setItem(44, output);
			ItemStack dataI = new ItemStack(Material.STAINED_GLASS_PANE);
			dataI.setDurability((short) 5);
			ItemMeta dataIM = dataI.getItemMeta();
			dataIM.setDisplayName(ChatColor.WHITE + "Stored Value - " + ChatColor.GREEN + data);
			dataI.setItemMeta(dataIM);
			inventory.setItem(8, dataI);
		}
		
		// Spawned at the position updateItemStand uses for block data 4; the delayed call below
		// moves it to match the actual block.
		itemStand = (ArmorStand) block.getWorld().spawnEntity(new Location(block.getWorld(), block.getLocation().getX() - 0.00001, block.getLocation().getY() - 0.2, block.getLocation().getZ() + 0.5), EntityType.ARMOR_STAND);
		itemStand.setHelmet(inventory.getItem(0));
		itemStand.setSmall(true);
		itemStand.setGravity(false);
		itemStand.setVisible(false);
		itemStand.setInvulnerable(true);
		// The 10-tick delay lets the first updateBlock pass, due after 5 ticks, set previousItem,
		// which updateItemStand reads.
		Bukkit.getServer().getScheduler().runTaskLater(Main.pl, new Runnable() {
			@Override 
			public void run() {
				updateItemStand();
			}
		}, 10);
		updateBlock();
	}
	
	/**
	 * Players who opened this inventory through rightClick; the other handlers ignore everyone
	 * else, and the close handler removes each player again.
	 */
	private ArrayList<Player> using = new ArrayList<Player>();
	/**
	 * Only a right click on this exact block acts. The event is cancelled in both branches, so the
	 * block's normal use does not happen.
	 */
	public void rightClick(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if (e.getClickedBlock().equals(Block)) {
				if (registered) {
					if (p.hasPermission(new Permission("witcheryx.transfuser"))) {
						e.setCancelled(true);
						// Every player is shown the same inventory object, so all of them see and
						// change the same contents.
						p.openInventory(inventory);
						using.add(p);
					} else {
						e.getPlayer().sendMessage("You don't have permission to use the transfuser!");
						e.setCancelled(true);
					}
				}
			}
		}
	}
	
	/**
	 * A player in Main.SpiritWorld.GHOSTS who has the permission gets no handling here, and the
	 * event is left uncancelled.
	 */
	public void onBlockBreak(BlockBreakEvent e) {
		if (registered) {
			if (e.getBlock().equals(Block)) {
				if (e.getPlayer().hasPermission(new Permission("witcheryx.transfuser"))) {
					if (!Main.SpiritWorld.GHOSTS.containsKey(e.getPlayer())) {
						// Taking the block out of the list and clearing registered stop
						// updateBlock and particles from rescheduling.
						RegisterBlocks.Transfusers.remove(this);
						registered = false;
						// Drops a furnace named "Transfuser" and enchanted with DURABILITY 5 in
						// place of the normal drop.
						ItemStack transfusercore = new ItemStack(Material.FURNACE);
						ItemMeta im = transfusercore.getItemMeta();
						im.setDisplayName(ChatColor.WHITE + "Transfuser");
						im.addEnchant(Enchantment.DURABILITY, 5, true);
						transfusercore.setItemMeta(im);
						e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), transfusercore);
						// The players' items in slot 0, the input and the output slots drop with it.
						int position = 0;
						for (ItemStack is : inventory.getContents()) {
							if (is != null && is.getType() != Material.AIR && (position == 0 || (position >= 18 && position < 36) || position >= 45)) {
								e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), is);
								inventory.setItem(position, new ItemStack(Material.AIR));
							}
							position += 1;
						}
						e.getBlock().getWorld().playEffect(e.getBlock().getLocation(), Effect.STEP_SOUND, Material.FURNACE);
						// Cleared by hand and cancelled, so the plain furnace does not drop as well.
						e.getBlock().setType(Material.AIR);
						e.setCancelled(true);
						itemStand.remove();
					}
				} else {
					e.getPlayer().sendMessage("You don't have permission to use the transfuser!");
					e.setCancelled(true);
				}
			}
		}
	}
	
	/**
	 * Per-player click records stored as "MATERIAL,amount" strings, e.g. "DIAMOND,3".
	 * clickInventoryEvent fills them, and inventoryCloseEvent reads and clears them.
	 */
	private HashMap<Player, ArrayList<String>> ITEMS_TAKEN = new HashMap<Player, ArrayList<String>>();
	private HashMap<Player, ArrayList<String>> ITEMS_PLACED = new HashMap<Player, ArrayList<String>>();
	
	/**
	 * Records the stack in the clicked slot, not where it ends up. A click in the transfuser
	 * screen counts as taken and a click in the player's own inventory as placed; both guesses are
	 * checked against the inventories on close.
	 */
	public void clickInventoryEvent(InventoryClickEvent e) {
		if (registered) {
			if (using.contains(e.getWhoClicked())) {
				if (e.getClickedInventory() == null) return;
				
				if (e.getClickedInventory().getTitle().equals("Transfuser")) {
					// Layout panes are matched by type and display name. The stored value and item
					// value labels only need to contain their prefix, because their numbers
					// change.
					if (e.getCurrentItem().getType() == Material.STAINED_GLASS_PANE && e.getCurrentItem().hasItemMeta() && (e.getCurrentItem().getItemMeta().getDisplayName().equals(" ") || 
							e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Input " + ChatColor.GRAY + "(Below)") ||
							e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Output " + ChatColor.GRAY + "(Below)") ||
							e.getCurrentItem().getItemMeta().getDisplayName().contains("Stored Value - ") ||
							e.getCurrentItem().getItemMeta().getDisplayName().contains("Item Value"))) {
						
						e.setCancelled(true);
						return;
					}
					
					
					if (e.getCurrentItem().getType() != Material.AIR) {
						Player p = (Player) e.getWhoClicked();
						if (ITEMS_TAKEN.get(p) != null) {
							ArrayList<String> item = ITEMS_TAKEN.get(p);
							item.add(e.getCurrentItem().getType().toString() + "," + e.getCurrentItem().getAmount());
							ITEMS_TAKEN.put(p, item);
						} else {
							ArrayList<String> item = new ArrayList<String>();
							item.add(e.getCurrentItem().getType().toString() + "," + e.getCurrentItem().getAmount());
							ITEMS_TAKEN.put(p, item);
						}
					}
				} else if (e.getClickedInventory().getTitle().equals("container.inventory") && e.getCurrentItem().getType() != Material.AIR) {
					Player p = (Player) e.getWhoClicked();
					if (ITEMS_PLACED.get(p) != null) {
						ArrayList<String> item = ITEMS_PLACED.get(p);
						item.add(e.getCurrentItem().getType().toString() + "," + e.getCurrentItem().getAmount());
						ITEMS_PLACED.put(p, item);
					} else {
						ArrayList<String> item = new ArrayList<String>();
						item.add(e.getCurrentItem().getType().toString() + "," + e.getCurrentItem().getAmount());
						ITEMS_PLACED.put(p, item);
					}
				}
			}
		}
	}
	
	/**
	 * Turns the raw click records into log lines by checking where each recorded stack is now.
	 */
	public void inventoryCloseEvent(InventoryCloseEvent e) {
		if (registered) {
			if (using.contains(e.getPlayer())) {
				if (e.getInventory() == null) return;
				
				Player p = (Player) e.getPlayer();
				
				ArrayList<ItemStack> taken = new ArrayList<ItemStack>();
				ArrayList<ItemStack> placed = new ArrayList<ItemStack>();
				
				if (ITEMS_TAKEN.containsKey(p)) {
					for (String i : ITEMS_TAKEN.get(p)) {
						ItemStack is = new ItemStack(Material.valueOf(i.split(",")[0]));
						is.setAmount(Integer.valueOf(i.split(",")[1]));
						
						// A take is dropped when the player lacks the stack and the transfuser
						// still holds it, since that click did not move it out.
						if (!p.getInventory().contains(is) && e.getInventory().contains(is)) {
							continue;
						}
						
						taken.add(is);
					}
				}
				
				if (ITEMS_PLACED.containsKey(p)) {
					for (String i : ITEMS_PLACED.get(p)) {
						ItemStack is = new ItemStack(Material.valueOf(i.split(",")[0]));
						is.setAmount(Integer.valueOf(i.split(",")[1]));
						
						// A placement counts when the player no longer has the stack or the
						// transfuser has it. An equal stack already counted as taken cancels both,
						// so moving an item out and back in logs nothing.
						if (!p.getInventory().contains(is) || e.getInventory().contains(is)) {
							if (!taken.contains(is)) {
								placed.add(is);
							} else {
								taken.remove(is);
							}
						}
					}
				}
				
				// Example line: "<timestamp> -> <name> placed 3 DIAMOND, 1 STONE into a Transfuser
				// at the location [10,64,-5]"; the substring below drops the trailing ", ".
				if (placed.size() > 0) {
					DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					String date = df.format(new Date());
					String logData = date + " -> " + p.getName() + " placed ";
					
					for (ItemStack i : placed) {
						logData += i.getAmount() + " " + i.getType().toString() + ", ";
					}
					
					logData = logData.substring(0, logData.length() - 2);
					logData += " into a Transfuser at the location [" + Block.getLocation().getBlockX() + "," + Block.getLocation().getBlockY() + "," + Block.getLocation().getBlockZ() + "]";
						
					Log.LOG.add(logData);
				}
				
				if (taken.size() > 0) {
					DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					String date = df.format(new Date());
					String logData = date + " -> " + p.getName() + " took ";
					
					for (ItemStack i : taken) {
						logData += i.getAmount() + " " + i.getType().toString() + ", ";
					}
					
					logData = logData.substring(0, logData.length() - 2);
					logData += " from a Transfuser at the location [" + Block.getLocation().getBlockX() + "," + Block.getLocation().getBlockY() + "," + Block.getLocation().getBlockZ() + "]";
						
					Log.LOG.add(logData);
				}
				
				// Records are cleared on every close, so each opening starts with empty lists.
				ITEMS_TAKEN.remove(e.getPlayer());
				ITEMS_PLACED.remove(e.getPlayer());
				using.remove(e.getPlayer());
			}
		}
	}
	
	/**
	 * Adds one copy of i to the output area 45-53, either by raising a similar stack that is below
	 * its max size or by placing a new one-item stack. Returns whether a copy was added;
	 * updateBlock subtracts the value only when this returns true.
	 */
	public boolean addOutput(ItemStack i) {
		int position = 0;
		// Existing stacks are matched with isSimilar, and the scan stops at the first empty
		// slot, where the new item goes. When no slot is free, position ends at 54. setItem then
		// throws and false is returned, so updateBlock spends no value.
		for(ItemStack is : inventory.getContents()) {
			if (position < 45) {
				position += 1;
				continue;
			} else {
				if (is == null) {
					break;
				} else {
					if (is.getType() != Material.AIR) {
						if (is.isSimilar(i)) {
							int size = is.getMaxStackSize();
							int amount = is.getAmount();
							if (amount < size) {
								is.setAmount(amount + 1);
								return true;
							}
						}
					}
				}
				position += 1;
			}
		}
		
		try {
			// The copy takes type, meta, durability and data from i but has amount 1, and i itself
			// is not changed.
			ItemStack newI = new ItemStack(i.getType());
			newI.setItemMeta(i.getItemMeta());
			newI.setAmount(1);
			newI.setDurability(i.getDurability());
			newI.setData(i.getData());
			inventory.setItem(position, newI);
		} catch (Exception ex) { return false; }
		
		return true;
	}
	
	/**
	 * Last slot 0 item shown on the stand; a change triggers updateItemStand.
	 */
	private ItemStack previousItem = null;
	/**
	 * Schedules one pass 5 ticks ahead, and each pass reschedules itself while registered, forming
	 * a loop. A pass first walks all slots, then handles slot 0, then refreshes open Transfuser
	 * screens.
	 */
	public void updateBlock() {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			public void run() {
				if (registered) {
					int position = 0;
					for(ItemStack item : inventory.getContents()) {
						if (item != null) {
							// This label shows itemValue from the previous pass, because itemValue
							// is only set further down.
							if (position == 1) {
								ItemMeta im = item.getItemMeta();
								if (itemValue > 0) {
									im.setDisplayName(ChatColor.WHITE + "Item Value " + ChatColor.GRAY + "(Left) " + ChatColor.GREEN + "- " + itemValue);
								} else if (itemValue == 0) {
									im.setDisplayName(ChatColor.WHITE + "Item Value " + ChatColor.GRAY + "(Left) " + ChatColor.GREEN + "- Item has no value!");
								} else {
									im.setDisplayName(ChatColor.WHITE + "Item Value " + ChatColor.GRAY + "(Left) " + ChatColor.GREEN + "- No item!");
								}
								item.setItemMeta(im);
								item.setDurability((short) 01);
							} else if (position >= 18 && position < 36) {
								// Example: a stack of 16 items worth 4 each adds 64 to data and
								// empties the slot. A stack with value 0 or -1, or one that would
								// bring data to Integer.MAX_VALUE or past it, stays in place.
								int value = Values.getFromItemStack(item);
								if (value > 0 && ((long) data + ((long) value * item.getAmount())) < Integer.MAX_VALUE) {
									data += value * item.getAmount();
									inventory.setItem(position, new ItemStack(Material.AIR));
								}
							} else if (item.getType() == Material.STAINED_GLASS_PANE && item.hasItemMeta() && item.getItemMeta().hasDisplayName() && item.getItemMeta().getDisplayName().contains("Stored Value - ")) {
								ItemMeta im = item.getItemMeta();
								im.setDisplayName(ChatColor.WHITE + "Stored Value - " + ChatColor.GREEN + data);
								item.setItemMeta(im);
							}
						}
						position += 1;
					}
					ItemStack i = inventory.getContents()[0];
					if (i != null) {
						// Only a change of the slot 0 item moves the stand and changes its helmet.
						if (!i.equals(previousItem)) {
							previousItem = i;
							updateItemStand();
						}
						if (i.getType() != Material.AIR) {
							int value = Values.getFromItemStack(i);
							itemValue = value;
							// One copy per pass: with data at 100 and a value of 32, passes leave
							// 68, then 36, then 4, after which copying stops until more input is
							// added.
							if (value > 0 && data >= value) {
								if (addOutput(i)) {
									data -= value;
								}
							}
						} else {
							itemValue = -1;
						}
					} else {
						previousItem = new ItemStack(Material.AIR);
						updateItemStand();
						itemValue = -1;
					}
					
					// Every player whose open screen title contains "Transfuser" is refreshed,
					// including players viewing another transfuser.
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (p.getOpenInventory().getTitle().contains("Transfuser")) {
							p.updateInventory();
						}
					}
					if (registered) updateBlock();
				}
			}
		}, 5);
	}
	
	/**
	 * For block data values 2 to 5, places the stand just outside one face of the block and turns
	 * it with the matching yaw. Block items sit 0.2 below the block's y and flush with the face;
	 * other items sit 0.45 below it and 0.2 out from the face. Any other data value leaves the
	 * stand where it is and only changes its helmet.
	 */
	private void updateItemStand() {
		if (Block.getData() == (byte) 4) {
			if (previousItem.getType().isBlock()) {
				itemStand.teleport(new Location(Block.getWorld(), Block.getLocation().getX() - 0.00001, Block.getLocation().getY() - 0.2, Block.getLocation().getZ() + 0.5, 90, 0));
			} else {
				itemStand.teleport(new Location(Block.getWorld(), Block.getLocation().getX() - 0.2, Block.getLocation().getY() - 0.45, Block.getLocation().getZ() + 0.5, 90, 0));
			}
		} else if (Block.getData() == (byte) 3) {
			if (previousItem.getType().isBlock()) {
				itemStand.teleport(new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() - 0.2, Block.getLocation().getZ() + 1.00001, 0, 0));
			} else {
				itemStand.teleport(new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() - 0.45, Block.getLocation().getZ() + 1.2, 0, 0));
			}
		} else if (Block.getData() == (byte) 5) {
			if (previousItem.getType().isBlock()) {
				itemStand.teleport(new Location(Block.getWorld(), Block.getLocation().getX() + 1.00001, Block.getLocation().getY() - 0.2, Block.getLocation().getZ() + 0.5, -90, 0));
			} else {
				itemStand.teleport(new Location(Block.getWorld(), Block.getLocation().getX() + 1.2, Block.getLocation().getY() - 0.45, Block.getLocation().getZ() + 0.5, -90, 0));
			}
		} else if (Block.getData() == (byte) 2) {
			if (previousItem.getType().isBlock()) {
				itemStand.teleport(new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() - 0.2, Block.getLocation().getZ() - 0.00001, 180, 0));
			} else {
				itemStand.teleport(new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() - 0.45, Block.getLocation().getZ() - 0.2, 180, 0));
			}
		}
		itemStand.setHelmet(previousItem);
	}
	
	/**
	 * Spawns two particle bursts above the block every 10 ticks, repeating while registered.
	 */
	public void particles() {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			public void run() {
				Block.getWorld().spawnParticle(Particle.END_ROD, Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 1.1, Block.getLocation().getZ() + 0.5, 1, 0.12, 0.1, 0.12, 0.05);
				Block.getWorld().spawnParticle(Particle.PORTAL, Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 1.1, Block.getLocation().getZ() + 0.5, 5, 0.12, 0.1, 0.12, 0.5);
				if (registered) particles();
			}
		}, 10);
	}
	
	/**
	 * Removes the stand and clears registered, which stops both loops at their next run; the
	 * inventory and the block are left as they are.
	 */
	public void disable() {
		itemStand.remove();
		registered = false;
		try {
			this.finalize();
		} catch (Throwable e) {
		}
	}
}
