/*
 * Turns one block into a blood infuser: a permitted right-click opens a 9-slot menu with an Infuse
 * torch in the last slot and records the player in using. Clicking that torch scans the menu for
 * bound tagkits, a poppet, monster essence or mandrake root, and on a valid mix clears the menu
 * and gives a new named, enchanted poppet. Closing the menu hands back whatever is left. Breaking
 * the block with permission closes open menus, deregisters the instance and drops it as an item,
 * and a self-rescheduling task shows red dust above it while registered.
 */
package com.branovio.witcheryx.blocks;

import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.FileHandler;

import java.util.ArrayList;
import java.util.Arrays;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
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

public class BloodInfuser {

	private Block Block;
	private boolean registered;

	/**
	 * Each instance starts registered, whatever the second argument, and starts its particle loop
	 * at once.
	 */
	public BloodInfuser(Block Block, boolean registered) {
		this.Block = Block;
		this.registered = true;
		particles();
	}

	/**
	 * Players who opened this infuser's menu through rightClick; the click handler ignores anyone
	 * else, even in a menu with the same title, and the close handler removes them.
	 */
	private ArrayList<Player> using = new ArrayList<Player>();

	public Block Block() {
		return Block;
	}

	public void rightClick(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if (e.getClickedBlock().equals(Block)) {
				if (registered) {
					if (p.hasPermission(new Permission("witcheryx.bloodinfuser"))) {
						// Cancelling stops the block's own use, so only the custom menu opens.
						e.setCancelled(true);
						// The menu is recognised later only by this title, so the string must
						// match the checks in the click and close handlers.
						Inventory i = Bukkit.createInventory(null, 9, "Blood Infuser");
						ItemStack infuse = new ItemStack(Material.REDSTONE_TORCH_ON);
						ItemMeta im = infuse.getItemMeta();
						im.setDisplayName(ChatColor.WHITE + "Infuse");
						infuse.setItemMeta(im);
						// Slot 8 is the last of the 9 slots, leaving slots 0 to 7 for ingredients.
						i.setItem(8, infuse);
						p.openInventory(i);
						using.add(p);
					} else {
						p.sendMessage("You don't have permission to use the blood infuser!");
						e.setCancelled(true);
					}
				}
			}
		}
	}

	public void clickInventoryEvent(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();
		if (registered) {
			// A null clicked inventory, as for a click outside the window, is ignored.
			if (e.getClickedInventory() == null) {
				;
			} else {
				if (e.getClickedInventory().getTitle().equals("Blood Infuser")) {
					if (!using.contains(p)) {
						return;
					}
					// Only a click on the torch runs the ritual; other clicks go through, which
					// lets players move ingredients in and out of the menu.
					if (e.getCurrentItem().getType() == Material.REDSTONE_TORCH_ON) {
						ItemStack[] fusing = e.getClickedInventory().getContents();
						ItemStack tagkit = null;
						ItemStack tagkit2 = null;
						ItemStack poppet = null;
						ItemStack monsteressence = null;
						ItemStack mandrakeroot = null;
						// Each slot is sorted by material and display name. Within a kind the last
						// match wins, except tagkits: the first goes to tagkit and every later one
						// overwrites tagkit2, so with three tagkits the second is lost.
						for (ItemStack i : fusing) {
							if (i != null) {
								if (i.getType() == Material.ARROW) {
									if (i.hasItemMeta() && i.getItemMeta().hasDisplayName()) {
										// Tagkits named white "Tagkit - Empty" are skipped, so
										// only bound tagkits count.
										if (i.getItemMeta().getDisplayName().contains("Tagkit - ")
												&& !i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Tagkit - Empty")) {
											if (tagkit == null) {
												tagkit = i;
											} else {
												tagkit2 = i;
											}
										}
									}
								} else if (i.getType() == Material.ARMOR_STAND) {
									if (i.hasItemMeta() && i.getItemMeta().hasDisplayName()) {
										String name = i.getItemMeta().getDisplayName();
										// Poppet names are matched with contains here, so a poppet
										// that already carries a suffix is still picked up.
										if (name.contains("Death Protection Poppet") || name.contains("Leech Poppet")
												|| name.contains("Hunger Poppet") || name.contains("Cursed Poppet")
												|| name.contains("Ghastly Poppet") || name.contains("Attractive Poppet")
												|| name.contains("Harming Poppet")) {
											poppet = i;
										}
									}
								} else if (i.getType() == Material.FERMENTED_SPIDER_EYE) {
									if (i.hasItemMeta() && i.getItemMeta().hasDisplayName()) {
										String name = i.getItemMeta().getDisplayName();
										if (name.equals(ChatColor.WHITE + "Monster Essence")) {
											monsteressence = i;
										}
									}
								} else if (i.getType() == FileHandler.getMandrake()) {
									if (i.hasItemMeta() && i.getItemMeta().hasDisplayName()) {
										String name = i.getItemMeta().getDisplayName();
										if (name.equals(ChatColor.WHITE + "Mandrake Root")) {
											mandrakeroot = i;
										}
									}
								}
							}
						}
						// When several ingredients are present, a tagkit wins over monster
						// essence, and essence wins over mandrake root. A tagkit binds only the
						// four poppets named below.
						if (tagkit != null) {
							if (poppet != null && (poppet.getItemMeta().getDisplayName().contains("Death Protection")
									|| poppet.getItemMeta().getDisplayName().contains("Leech Poppet")
									|| poppet.getItemMeta().getDisplayName().contains("Hunger Poppet")
									|| poppet.getItemMeta().getDisplayName().contains("Cursed Poppet"))) {
								if (poppet.getItemMeta().getDisplayName().contains("Leech Poppet")) {
									// A leech poppet needs two tagkits; with only one the ritual
									// fails, and the close handler returns the ingredients.
									if (tagkit2 == null) {
										e.setCancelled(true);
										p.sendMessage("Invalid fusing ritual!");
										p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
										p.closeInventory();
										return;
									}
								}
								// Clearing before closing consumes every item in the menu, extras
								// and the torch included, so the close handler finds nothing to
								// give back.
								e.getClickedInventory().clear();
								ItemStack poppetI = new ItemStack(Material.ARMOR_STAND);
								ItemMeta im = poppetI.getItemMeta();
								if (poppet.getItemMeta().getDisplayName().contains("Death Protection")) {
									// The tagkit's name minus its white "Tagkit - " prefix becomes
									// the suffix: a tagkit named white "Tagkit - A" yields "Death
									// Protection Poppet - A".
									im.setDisplayName(ChatColor.WHITE + "Death Protection Poppet - " + tagkit
											.getItemMeta().getDisplayName().replace(ChatColor.WHITE + "Tagkit - ", ""));
									// Death protection and cursed poppets get one use in their
									// lore, leech and hunger poppets twenty.
									im.setLore(Arrays.asList("Uses: 1"));
								} else if (poppet.getItemMeta().getDisplayName().contains("Leech Poppet")) {
									// Both tagkits feed the name in scan order: "Tagkit - A" then
									// "Tagkit - B" give "Leech Poppet - A - B". The replaceAll
									// pattern holds no regex metacharacters, so it acts like
									// replace.
									im.setDisplayName(
											ChatColor.WHITE + "Leech Poppet - " + tagkit.getItemMeta().getDisplayName()
													.replace(ChatColor.WHITE + "Tagkit - ", "") + " - "
													+ tagkit2.getItemMeta().getDisplayName().replaceAll(
															ChatColor.WHITE + "Tagkit - ", ""));
									im.setLore(Arrays.asList("Uses: 20"));
								} else if (poppet.getItemMeta().getDisplayName().contains("Hunger Poppet")) {
									im.setDisplayName(ChatColor.WHITE + "Hunger Poppet - " + tagkit.getItemMeta()
											.getDisplayName().replace(ChatColor.WHITE + "Tagkit - ", ""));
									im.setLore(Arrays.asList("Uses: 20"));
								} else if (poppet.getItemMeta().getDisplayName().contains("Cursed Poppet")) {
									im.setDisplayName(ChatColor.WHITE + "Cursed Poppet - " + tagkit.getItemMeta()
											.getDisplayName().replace(ChatColor.WHITE + "Tagkit - ", ""));
									im.setLore(Arrays.asList("Uses: 1"));
								}
								im.addEnchant(Enchantment.DURABILITY, 5, true);
								poppetI.setItemMeta(im);
								// addItem returns the stacks that did not fit; each is dropped at
								// the player's feet so no result is lost.
								for (ItemStack left : p.getInventory().addItem(poppetI).values())
									p.getWorld().dropItemNaturally(p.getLocation(), left);
								p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
								p.playSound(p.getLocation(), Sound.BLOCK_BREWING_STAND_BREW, 1, 1);
								Block.getWorld().spawnParticle(Particle.REDSTONE, Block.getLocation().getX() + 0.5,
										Block.getLocation().getY() + 1.2, Block.getLocation().getZ() + 0.5, 20, 0.1,
										0.75, 0.1, 0);
								p.sendMessage("Successfully infused the poppet!");
								p.closeInventory();
							} else {
								// A tagkit with no poppet, or with a poppet other than the four,
								// fails; cancelling and closing lets the close handler return
								// every ingredient.
								e.setCancelled(true);
								p.sendMessage("Invalid fusing ritual!");
								p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
								p.closeInventory();
							}
						} else if (monsteressence != null) {
							if (poppet != null) {
								// Essence rituals compare the full white name, so a poppet that
								// already has a suffix is refused. Ghastly and attractive results
								// carry no uses lore, while harming gets 20.
								if (poppet.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Ghastly Poppet")) {
									e.getClickedInventory().clear();
									ItemStack poppetI = new ItemStack(Material.ARMOR_STAND);
									ItemMeta im = poppetI.getItemMeta();
									im.setDisplayName(ChatColor.WHITE + "Ghastly Poppet - Mobs");
									im.addEnchant(Enchantment.DURABILITY, 5, true);
									poppetI.setItemMeta(im);
									for (ItemStack left : p.getInventory().addItem(poppetI).values())
										p.getWorld().dropItemNaturally(p.getLocation(), left);
									p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
									p.playSound(p.getLocation(), Sound.BLOCK_BREWING_STAND_BREW, 1, 1);
									Block.getWorld().spawnParticle(Particle.REDSTONE, Block.getLocation().getX() + 0.5,
											Block.getLocation().getY() + 1.2, Block.getLocation().getZ() + 0.5, 20, 0.1,
											0.75, 0.1, 0);
									p.sendMessage("Successfully infused the poppet!");
									p.closeInventory();
								} else if (poppet.getItemMeta().getDisplayName()
										.equals(ChatColor.WHITE + "Harming Poppet")) {
									e.getClickedInventory().clear();
									ItemStack poppetI = new ItemStack(Material.ARMOR_STAND);
									ItemMeta im = poppetI.getItemMeta();
									im.setDisplayName(ChatColor.WHITE + "Harming Poppet - Mobs");
									im.addEnchant(Enchantment.DURABILITY, 5, true);
									im.setLore(Arrays.asList("Uses: 20"));
									poppetI.setItemMeta(im);
									for (ItemStack left : p.getInventory().addItem(poppetI).values())
										p.getWorld().dropItemNaturally(p.getLocation(), left);
									p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
									p.playSound(p.getLocation(), Sound.BLOCK_BREWING_STAND_BREW, 1, 1);
									Block.getWorld().spawnParticle(Particle.REDSTONE, Block.getLocation().getX() + 0.5,
											Block.getLocation().getY() + 1.2, Block.getLocation().getZ() + 0.5, 20, 0.1,
											0.75, 0.1, 0);
									p.sendMessage("Successfully infused the poppet!");
									p.closeInventory();
								} else if (poppet.getItemMeta().getDisplayName()
										.equals(ChatColor.WHITE + "Attractive Poppet")) {
									e.getClickedInventory().clear();
									ItemStack poppetI = new ItemStack(Material.ARMOR_STAND);
									ItemMeta im = poppetI.getItemMeta();
									im.setDisplayName(ChatColor.WHITE + "Attractive Poppet - Mobs");
									im.addEnchant(Enchantment.DURABILITY, 5, true);
									poppetI.setItemMeta(im);
									for (ItemStack left : p.getInventory().addItem(poppetI).values())
										p.getWorld().dropItemNaturally(p.getLocation(), left);
									p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
									p.playSound(p.getLocation(), Sound.BLOCK_BREWING_STAND_BREW, 1, 1);
									Block.getWorld().spawnParticle(Particle.REDSTONE, Block.getLocation().getX() + 0.5,
											Block.getLocation().getY() + 1.2, Block.getLocation().getZ() + 0.5, 20, 0.1,
											0.75, 0.1, 0);
									p.sendMessage("Successfully infused the poppet!");
									p.closeInventory();
								} else {
									e.setCancelled(true);
									p.sendMessage("Invalid fusing ritual!");
									p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
									p.closeInventory();
								}
							} else {
								e.setCancelled(true);
								p.sendMessage("Invalid fusing ritual!");
								p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
								p.closeInventory();
							}
						} else if (mandrakeroot != null) {
							if (poppet != null) {
								// Mandrake root binds only an attractive poppet, giving the Items
								// form instead of the Mobs form that essence gives.
								if (poppet.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Attractive Poppet")) {
									e.getClickedInventory().clear();
									ItemStack poppetI = new ItemStack(Material.ARMOR_STAND);
									ItemMeta im = poppetI.getItemMeta();
									im.setDisplayName(ChatColor.WHITE + "Attractive Poppet - Items");
									im.addEnchant(Enchantment.DURABILITY, 5, true);
									poppetI.setItemMeta(im);
									for (ItemStack left : p.getInventory().addItem(poppetI).values())
										p.getWorld().dropItemNaturally(p.getLocation(), left);
									p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
									p.playSound(p.getLocation(), Sound.BLOCK_BREWING_STAND_BREW, 1, 1);
									Block.getWorld().spawnParticle(Particle.REDSTONE, Block.getLocation().getX() + 0.5,
											Block.getLocation().getY() + 1.2, Block.getLocation().getZ() + 0.5, 20, 0.1,
											0.75, 0.1, 0);
									p.sendMessage("Successfully infused the poppet!");
									p.closeInventory();
								} else {
									e.setCancelled(true);
									p.sendMessage("Invalid fusing ritual!");
									p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
									p.closeInventory();
								}
							} else {
								e.setCancelled(true);
								p.sendMessage("Invalid fusing ritual!");
								p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
								p.closeInventory();
							}
						} else {
							// Reached when the scan found no tagkit, essence or root.
							e.setCancelled(true);
							p.sendMessage("Invalid fusing ritual!");
							p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
							p.closeInventory();
						}
					}
				}
			}
		}
	}

	/**
	 * On close, every ingredient left in the menu goes back to the player, or drops at the
	 * player's feet where it does not fit, except the Infuse torch, and the player leaves using.
	 */
	public void inventoryCloseEvent(InventoryCloseEvent e) {
		Player p = (Player) e.getPlayer();
		if (registered) {
			if (e.getInventory().getTitle().equals("Blood Infuser")) {
				for (ItemStack i : e.getInventory().getContents()) {
					// Holds back only the white-named Infuse torch; a torch without that name
					// counts as an ingredient and is returned.
					if (i != null && i.getType() != Material.AIR && (i.getType() != Material.REDSTONE_TORCH_ON
							|| !(ChatColor.WHITE + "Infuse").equals(i.getItemMeta().getDisplayName()))) {
						for (ItemStack left : p.getInventory().addItem(i).values())
							p.getWorld().dropItemNaturally(p.getLocation(), left);
						e.getInventory().remove(i);
					}
				}
				if (using.contains(p)) {
					using.remove(p);
				}
			}
		}
	}

	public void onBlockBreak(BlockBreakEvent e) {
		if (registered && e.getBlock().equals(Block)) {
			if (e.getPlayer().hasPermission(new Permission("witcheryx.bloodinfuser"))) {
				// Open menus are closed first, so their ingredients go back while this is still
				// registered.
				for (Player u : new ArrayList<>(using))
					u.closeInventory();
				RegisterBlocks.BloodInfusers.remove(this);
				registered = false;
				// Setting air by hand and cancelling the event replaces the natural drop with one
				// crafting table named Blood Infuser carrying Unbreaking 5.
				ItemStack bi = new ItemStack(Material.WORKBENCH);
				ItemMeta bim = bi.getItemMeta();
				bim.setDisplayName(ChatColor.WHITE + "Blood Infuser");
				bim.addEnchant(Enchantment.DURABILITY, 5, true);
				bi.setItemMeta(bim);
				e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), bi);
				e.getBlock().getWorld().playEffect(e.getBlock().getLocation(), Effect.STEP_SOUND, Material.WORKBENCH);
				e.getBlock().setType(Material.AIR);
				e.setCancelled(true);
			} else {
				// Without permission the break is cancelled, so the block stays in place.
				e.getPlayer().sendMessage("You don't have permission to use the blood infuser!");
				e.setCancelled(true);
			}
		}
	}

	public void particles() {
		// Runs 10 ticks later on the main thread and reschedules itself while registered; red dust
		// spawns 1.1 above the block centre, and one last burst follows deregistration.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()),
				new Runnable() {
					public void run() {
						Block.getWorld().spawnParticle(Particle.REDSTONE, Block.getLocation().getX() + 0.5,
								Block.getLocation().getY() + 1.1, Block.getLocation().getZ() + 0.5, 10, 0.12, 0.1,
								0.12, 0);
						if (registered) {
							particles();
						}
					}
				}, 10L);
	}

	public void disable() {
		// Ends the particle loop after its pending run and turns off the click, close and break
		// handling.
		registered = false;
		try {
			finalize();
		} catch (Throwable e) {
		}
	}

}
