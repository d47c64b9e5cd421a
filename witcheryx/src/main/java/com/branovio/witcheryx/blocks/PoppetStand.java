/*
 * Gives a placed poppet stand its in-world behaviour: it holds up to nine poppets, each shown as a
 * small named armor stand on a 3x3 grid over the block. The list of poppet codes in Poppets is the
 * stored state, and updatePoppets rebuilds every armor stand from it after each add or remove.
 * Player actions reach the stand through rightClick, onRightClickPoppet and onBlockBreak. A
 * self-rescheduling task in particles toggles name tags and draws particles until registered turns
 * false. Breaking the stand drops it and its poppets as items and takes it out of the shared
 * registry list.
 */
package com.branovio.witcheryx.blocks;

import com.branovio.witcheryx.main.Main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class PoppetStand {
	
	/**
	 * Registry holding the PoppetStands list that onBlockBreak removes this stand from.
	 */
	RegisterBlocks rb;
	
	/**
	 * Every slot position, distance check and particle position is measured from this block.
	 */
	public Block Block;
	
	/**
	 * Gates all three event handlers and the particle loop; once false, particles stops
	 * rescheduling itself.
	 */
	private boolean registered;
	
	/**
	 * Short poppet codes such as "GP - M" or "DPP - Name"; list order decides which grid slot each
	 * one takes.
	 */
	public ArrayList<String> Poppets;
	
	/**
	 * The given list is stored as is, so later adds and removes change that same list object; a
	 * null list makes updatePoppets throw.
	 */
	public PoppetStand(Block b, RegisterBlocks r, boolean reg, ArrayList<String> poppets) {
		Block = b;
		rb = r;
		registered = true;
		
		this.Poppets = poppets;
		
		updatePoppets();
		
		particles();
	}
	
	public Block Block() {
		return Block;
	}
	
	/**
	 * Kept parallel to Poppets: index i holds the armor stand spawned for Poppets.get(i);
	 * particles reads index 0.
	 */
	public ArrayList<ArmorStand> PoppetsA = new ArrayList<ArmorStand>(); 
	/**
	 * Maps each poppet code to its slot location; rebuilt on every updatePoppets.
	 */
	HashMap<String , Location> locs = new HashMap<String, Location>();
	
	// Slot positions on a 3x3 grid centred on the block
	public Location getPLocation(int id) {
		// loc is the centre of the block's footprint at its base height, and slots sit 0.3 apart
		// along x and z. Example: a block at (10, 64, 20) gives centre (10.5, 64, 20.5), slot 0 at
		// (10.2, 64, 20.2) and slot 8 at (10.8, 64, 20.8).
		Location loc = new Location(Block.getWorld(), (Block.getLocation().getX() + 0.5), Block.getLocation().getY(), Block.getLocation().getZ() + 0.5);
		if(id == 0) {
			return new Location(loc.getWorld(), loc.getX() - 0.3, loc.getY(), loc.getZ() - 0.3);
		}
		if(id == 1) {
			return new Location(Block.getWorld(), loc.getX(), loc.getY(), loc.getZ() - 0.3);
		}
		if(id == 2) {
			return new Location(Block.getWorld(), loc.getX() + 0.3, loc.getY(), loc.getZ() - 0.3);
		}
		if(id == 3) {
			return new Location(Block.getWorld(), loc.getX() - 0.3, loc.getY(), loc.getZ());
		}
		if(id == 4) {
			return new Location(Block.getWorld(), loc.getX(), loc.getY(), loc.getZ());
		}
		if(id == 5) {
			return new Location(Block.getWorld(), loc.getX() + 0.3, loc.getY(), loc.getZ());
		}
		if(id == 6) {
			return new Location(Block.getWorld(), loc.getX() - 0.3, loc.getY(), loc.getZ() + 0.3);
		}
		if(id == 7) {
			return new Location(Block.getWorld(), loc.getX(), loc.getY(), loc.getZ() + 0.3);
		}
		if(id == 8) {
			return new Location(Block.getWorld(), loc.getX() + 0.3, loc.getY(), loc.getZ() + 0.3);
		}
		
		// Any id outside 0 to 8 has no slot.
		return null;
	}
	
	public void updatePoppets() {
		// Both collections are cleared before the rebuild, so they never hold stands from an
		// earlier layout.
		locs.clear();
		PoppetsA.clear();
		// Removes every armor stand within 1 block of the block's centre, including ones this
		// object did not spawn, before respawning one per poppet.
		for (Entity e : Block.getWorld().getEntities()) {
			if(e.getLocation().distance(Block.getLocation().add(0.5, 0, 0.5)) < 1) {
				if(e.getType() == EntityType.ARMOR_STAND) {
					e.remove();
				}
			}
		}
		// The nth poppet in the list always takes slot n, so removing one shifts every later
		// poppet down a slot.
		int id = 0;
		for(String s : Poppets) {
			// No gravity keeps the stand in its slot, and invulnerability keeps players from
			// destroying it.
			ArmorStand as = Block.getWorld().spawn(getPLocation(id), ArmorStand.class);
			as.setGravity(false);
			as.setVisible(true);
			as.setCollidable(false);
			// The poppet code becomes the armor stand's name; the click and break handlers match a
			// stand back to its poppet through this name.
			as.setCustomName(s);
			as.setCustomNameVisible(true);
			as.setSmall(true);
			as.setInvulnerable(true);
			PoppetsA.add(as);
			locs.put(s, getPLocation(id));
			id++;
		}
	}
	
	public void addPoppet(String poppet) {
		Poppets.add(poppet);
		updatePoppets();
	}
	
	public void removePoppet(String poppet) {
		// List.remove drops only the first equal entry.
		Poppets.remove(poppet);
		updatePoppets();
	}	
	
	/**
	 * Acts only on a right-click of this exact block with the main hand, which skips the separate
	 * off-hand event. Past the permission check the event is always cancelled, so the vanilla
	 * block interaction never runs.
	 */
	public void rightClick(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if(e.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if(e.getClickedBlock().equals(Block)) {
				if(e.getHand() == EquipmentSlot.HAND) {
					if(registered) {
						if(!p.hasPermission(new Permission("witcheryx.poppetstand"))) {
							e.getPlayer().sendMessage("You don't have permission to use the poppet stand!");
							e.setCancelled(true);
							return;
						}
						e.setCancelled(true);
						ItemStack is = p.getInventory().getItemInMainHand();
						// A stand holds at most nine poppets, one on each slot of getPLocation.
						if(is.getType() == Material.ARMOR_STAND && Poppets.size() < 9) {
							if(is.hasItemMeta() && is.getItemMeta().hasDisplayName()) {
								String name = is.getItemMeta().getDisplayName();
								// Strips the white colour code that the click and break handlers
								// put in front of every poppet name they hand out.
								name = name.replaceAll("§f", "");
								// Rewrites the full item name to its short code only to test for a
								// duplicate. For example, "Death Protection Poppet - Name" becomes
								// "DPP - Name". A name that matches none of the branches below
								// adds nothing and consumes nothing.
								if(!(Poppets.contains(name.replace("Ghastly Poppet - Mobs", "GP - M").replace("Attractive Poppet - Items", "AP - I").replace("Attractive Poppet - Mobs", "AP - M").replace("Death Protection Poppet", "DPP").replace("Harming Poppet - Mobs", "HP - M")))) {
									if(name.equals("Ghastly Poppet - Mobs")) {
										addPoppet("GP - M");
										is.setAmount(is.getAmount() - 1);
									}
									else if(name.equals("Attractive Poppet - Items")) {
										addPoppet("AP - I");
										is.setAmount(is.getAmount() - 1);
									}
									else if(name.equals("Attractive Poppet - Mobs")) {
										addPoppet("AP - M");
										is.setAmount(is.getAmount() - 1);
									}
									else if(name.contains("Death Protection Poppet - ")) {
										// Keeps the text after the first " - " separator, so each
										// death protection poppet gets its own code.
										addPoppet("DPP - " + name.split(" - ")[1]);
										is.setAmount(is.getAmount() - 1);
									}
									else if(name.equals("Harming Poppet - Mobs")) {
										addPoppet("HP - M");
										is.setAmount(is.getAmount() - 1);
									}
								}
								else {
									p.sendMessage("That poppet is already in the stand!");
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Hands a clicked poppet back to the player as an item and takes it off the stand.
	 */
	public void onRightClickPoppet(PlayerInteractAtEntityEvent e) {
		if(registered) {
		Player p = e.getPlayer();
		Entity ent = e.getRightClicked();
		
		// Matches are collected here and removed after the loop, because removing from Poppets
		// while iterating it would throw a ConcurrentModificationException.
		ArrayList<String> remove = new ArrayList<String>();
		
		// Location.distance throws when the two worlds differ, so the world is compared first.
		if(ent.getLocation().getWorld() == Block.getLocation().getWorld()) {
			if(ent.getLocation().distance(Block.getLocation().add(0.5, 0, 0.5)) < 1) {
				if(!e.getPlayer().hasPermission(new Permission("witcheryx.poppetstand"))) {
					e.getPlayer().sendMessage("You don't have permission to use the poppet stand!");
					e.setCancelled(true);
					return;
				}
				for(String s : Poppets) {
					if(s.equals(ent.getCustomName())) {
						ItemStack poppet = new ItemStack(Material.ARMOR_STAND);
						ItemMeta poppetM = poppet.getItemMeta();
						String name = s;
						// Reverses the short-code mapping used in rightClick. Only the harming
						// poppet gets a "Uses: 1" lore line.
						if(s.equals("GP - M")) {
							name = "Ghastly Poppet - Mobs";
						}
						if(s.equals("AP - I")) {
							name = "Attractive Poppet - Items";
						}
						if(s.equals("AP - M")) {
							name = "Attractive Poppet - Mobs";
						}
						if(s.contains("DPP - ")) {
							name = "Death Protection Poppet - " + s.split(" - ")[1];
						}
						if(s.equals("HP - M")) {
							name = "Harming Poppet - Mobs";
							poppetM.setLore(Arrays.asList("Uses: 1"));
						}
						poppetM.setDisplayName(ChatColor.WHITE + name);
						// Passing true lets the enchantment go above its normal level limit.
						poppetM.addEnchant(Enchantment.DURABILITY, 5, true);
						poppet.setItemMeta(poppetM);
						
						// addItem returns whatever did not fit, and that is dropped at the
						// player's feet.
						for(ItemStack left : p.getInventory().addItem(poppet).values())
							p.getWorld().dropItemNaturally(p.getLocation(), left);
						
						remove.add(s);
					}
				}
			}
			// This cleanup and the armor stand rebuild run for any entity clicked in the block's
			// world, even when nothing was removed.
			for(String s : remove) {
				Poppets.remove(s);
			}
			remove.clear();
			updatePoppets();
		}
		}
	}
	
	/**
	 * Returns amount points spaced evenly on a horizontal circle. Example: amount 5 gives a step
	 * of 72 degrees; with radius 0.6 the first point is (cx + 0.6, cz). An amount of zero or less
	 * returns an empty list.
	 */
	public ArrayList<Location> getCircle(Location center, double radius, int amount)
    {
        World world = center.getWorld();
        double increment = (2 * Math.PI) / amount;
        ArrayList<Location> locations = new ArrayList<Location>();
        for(int i = 0;i < amount; i++)
        {
            double angle = i * increment;
            double x = center.getX() + (radius * Math.cos(angle));
            double z = center.getZ() + (radius * Math.sin(angle));
            locations.add(new Location(world, x, center.getY(), z));
        }
        return locations;
    }
	
	/**
	 * Breaks the stand only for players with the permission; anyone else gets a message and the
	 * break is cancelled.
	 */
	public void onBlockBreak(BlockBreakEvent e) {
		if(registered) {
			if(e.getBlock().equals(Block)) {
				if(e.getPlayer().hasPermission(new Permission("witcheryx.poppetstand"))) {
					// Unregistering first stops the particle loop and makes later events on this
					// block be ignored.
					rb.PoppetStands.remove(this);
					registered = false;
					
					ItemStack bi = new ItemStack(Material.WOOD_STEP);
					ItemMeta bim = bi.getItemMeta();
					bim.setDisplayName(ChatColor.WHITE + "Poppet Stand");
					bim.addEnchant(Enchantment.DURABILITY, 5, true);
					bi.setItemMeta(bim);
					e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), bi);
					
					// Armor stands are searched within a 5-block box around the player, then
					// filtered to those within 1 block of the stand's centre.
					for(Entity ent : e.getPlayer().getNearbyEntities(5D, 5D, 5D)) {
						if(ent.getLocation().getWorld() == Block.getLocation().getWorld()) {
							if(ent.getLocation().distance(Block.getLocation().add(0.5, 0, 0.5)) < 1) {
								for(String s : Poppets) {
									if(s.equals(ent.getCustomName())) {
										ItemStack poppet = new ItemStack(Material.ARMOR_STAND);
										ItemMeta poppetM = poppet.getItemMeta();
										String name = s;
										if(s.equals("GP - M")) {
											name = "Ghastly Poppet - Mobs";
										}
										if(s.equals("AP - I")) {
											name = "Attractive Poppet - Items";
										}
										if(s.equals("AP - M")) {
											name = "Attractive Poppet - Mobs";
										}
										if(s.contains("DPP - ")) {
											name = "Death Protection Poppet - " + s.split(" - ")[1];
										}
										if(s.equals("HP - M")) {
											name = "Harming Poppet - Mobs";
											poppetM.setLore(Arrays.asList("Uses: 1"));
										}
										poppetM.setDisplayName(ChatColor.WHITE + name);
										poppetM.addEnchant(Enchantment.DURABILITY, 5, true);
										poppet.setItemMeta(poppetM);
										
										e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX() + 0.5, e.getBlock().getY(), e.getBlock().getZ() + 0.5), poppet);
										
										// Each matched armor stand is removed one by one as its
										// poppet item drops.
										ent.remove();
									}
								}
							}

						}
					}
					// The block is cleared by hand and the event is cancelled, so the vanilla drop
					// never happens and the named stand item above is the only block drop.
					e.getBlock().getWorld().playEffect(e.getBlock().getLocation(), Effect.STEP_SOUND, Material.WOOD_STEP);
					e.getBlock().setType(Material.AIR);
					e.setCancelled(true);
				}
				else {
					e.getPlayer().sendMessage("You don't have permission to use the poppet stand!");
					e.setCancelled(true);
				}
			}
		}
	}
	
	
	/**
	 * Runs every 15 ticks while registered; each run schedules the next.
	 */
	public void particles() {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable(){
			public void run() {
				
				boolean changed = false;
				if(PoppetsA.size() > 0) {
					// Name tags show only while a player is within a 3 by 2 by 3 box of the first
					// armor stand; otherwise they are hidden.
					for(Entity e : PoppetsA.get(0).getNearbyEntities(3, 2, 3)) {
						if(e instanceof Player) {
							for(ArmorStand as : PoppetsA) {
								as.setCustomNameVisible(true);
							}
							changed = true;
						}
					}
				}
				
				if(changed == false) {
					for(ArmorStand as : PoppetsA) {
						as.setCustomNameVisible(false);
					}
				}
				
				// Five particles on a circle of radius 0.6, placed 0.7 above the block's base at
				// its centre.
				for(Location l : getCircle(new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 0.7, Block.getLocation().getZ() + 0.5), 0.6, 5)) {
					Block.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, l.getX(), l.getY(), l.getZ(), 1, 0.12, 0.1, 0.12, 0.5);
				}				
				if(registered) {
					particles();
				}
			}
		 }, 15);
	}
	
	@SuppressWarnings("deprecation")
	public void disable() {
		// Clearing registered ends the particle loop after its next run.
		registered = false;
		try {
			this.finalize();
		} catch (Throwable e) {}
	}

}
