/*
 * Runs a separate dream world: players reach it by drinking a named potion, arrive at the same
 * coordinates as in the main world, and go back to where they fell asleep. Each world change saves
 * the inventory for the departure world, teleports, then loads it for the arrival world. Two named
 * item types are lifted out before the swap and put back after it, so they stay with the player. A
 * ghost form moves a spirit-world player back into the main world for a limited time, and a
 * tracked skeleton per player can chase them in the dream. The event methods are plain public
 * methods, and generate must run before any of them because it sets main and world.
 */
package com.branovio.witcheryx.util;

import com.branovio.witcheryx.infusions.Infusion;
import com.branovio.witcheryx.main.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class SpiritWorld {

	/**
	 * Plugin instance, set in generate and used for action-bar messages in teleport and
	 * ghostCountdown.
	 */
	private Main main;
	
	/**
	 * Spirit world, assigned at the end of generate; each world-name check in this class compares
	 * against it.
	 */
	private World world;
	/**
	 * Where each player stood when they entered the spirit world; leave teleports back here and
	 * then drops the entry.
	 */
	public HashMap<Player, Location> sleepLocation = new HashMap<Player, Location>();
	/**
	 * Seconds of ghost form left per player; a key here marks the player as a ghost, and
	 * ghostCountdown stops once it is gone.
	 */
	public HashMap<Player, Integer> GHOSTS = new HashMap<Player, Integer>();
	/**
	 * The nightmare skeleton currently chasing each player; leave and forceLeave remove the entity
	 * along with its entry.
	 */
	public HashMap<Player, Skeleton> NIGHTMARE = new HashMap<Player, Skeleton>();
	
	// Load or create the spirit world and set it up
	public void generate(Main main) {
		
		this.main = main;
				
		// The name "spirit_world" ties this lookup to the name given to WorldCreator below, so a
		// restart finds the world made earlier.
		World spiritWorld = Bukkit.getWorld("spirit_world");
		if (spiritWorld == null) {
			Dev.consoleMessage("Spirit World doesn't exist or isn't loaded...");
			WorldCreator creator = new WorldCreator("spirit_world");
			// Using the default world's seed gives matching terrain, so the same-coordinate
			// teleports in this class land in the matching spot.
			creator.seed(Main.DEFAULT_WORLD.getSeed());
			spiritWorld = creator.createWorld();
		} else {
			Dev.consoleMessage("Spirit World exists... loading");
		}
		
		spiritWorld.setPVP(false);
		// All spawn limits are 0 and existing entities are removed, so the only mobs are the ones
		// this class spawns later.
		spiritWorld.setAnimalSpawnLimit(0);
		spiritWorld.setAmbientSpawnLimit(0);
		spiritWorld.setMonsterSpawnLimit(0);
		spiritWorld.setWaterAnimalSpawnLimit(0);
		for (Entity e : spiritWorld.getEntities()) {
			e.remove();
		}
		
		// Time 15000 is night; because doDaylightCycle is switched off next, it stays night.
		spiritWorld.setTime(15000);
		
		spiritWorld.setGameRuleValue("doMobSpawning", "false");
		spiritWorld.setGameRuleValue("doDaylightCycle", "false");
		spiritWorld.setGameRuleValue("doWeatherCycle", "false");
		
		world = spiritWorld;
		
		// Every online player joins this team in ghost(), and seeing friendly invisibles lets them
		// see invisible ghosts.
		Scoreboard board = Bukkit.getServer().getScoreboardManager().getMainScoreboard();
    	if (board.getTeam("GHOSTS") == null) {
			board.registerNewTeam("GHOSTS");
    	}
    	board.getTeam("GHOSTS").setCanSeeFriendlyInvisibles(true);
		
	}
	
	// Teleport to the spirit world from the current location
	public void teleport(Player p) {
		
		// Icy Needles and Mellifluous Hunger are taken out before the inventory swap and added
		// back afterwards, so they travel between worlds and stay out of the saved inventory. The
		// same pattern repeats in every world change below.
		ArrayList<ItemStack> needles = new ArrayList<ItemStack>();
		ArrayList<ItemStack> mellifluousHungers = new ArrayList<ItemStack>();
		for (ItemStack item : p.getInventory().getContents()) {
			if (item != null) {
				if (item.hasItemMeta()) {
					if (item.getItemMeta().hasDisplayName()) {
						if (item.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Icy Needle")) {
							needles.add(item);
							p.getInventory().remove(item);
						} else if (item.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Mellifluous Hunger")) {
							mellifluousHungers.add(item);
							p.getInventory().remove(item);
						}
					}
				}
			}
		}
		
		// Overwrites any earlier entry, so a second entry would move the return point to the
		// current spot.
		sleepLocation.put(p, p.getLocation());
		
		p.getWorld().spawnParticle(Particle.SPELL_WITCH, p.getLocation(), 20, 0.12, 1, 0.12, 0);
		p.getWorld().spawnParticle(Particle.PORTAL, p.getLocation(), 20, 0.12, 1, 0.12, 0);
		p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1, 1);
		p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 1, 1);
		
		// The save uses the departure world and the load uses the arrival world, so each world
		// keeps its own inventory.
		InventoryUtil.save(p, p.getWorld());
		// Registering the player before teleporting lets playerTeleportEvent pass this one move
		// into the spirit world and remove the entry.
		joiningWorld.add(p);
		// Only the world changes; x, y, z, yaw and pitch are copied from the current location.
		p.teleport(new Location(getWorld(), p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch()));
		InventoryUtil.load(p, p.getWorld());

		// Nightmares if chance fails
    	Random rnd = new Random();
    	// nextInt(101) gives 0 to 100, so 51 of the 101 values (0 to 50) bring a nightmare and the
    	// other 50 give night vision.
    	int chance = rnd.nextInt(101) + 0;
    	if (chance <= 50) {
    		main.ActionBar.sendActionBar(p, "You feel like there is something following you...");
    		respawnNightmare(p, p.getLocation());
    	} else {
    		// Night vision for 999999 ticks at level 1; leave and forceLeave remove it.
    		p.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 999999, 1));
    	}
		
		for (ItemStack i : needles) {
			p.getInventory().addItem(i);
		}
		for (ItemStack i : mellifluousHungers) {
			p.getInventory().addItem(i);
		}
		
	}
		
	/**
	 * One-shot permits read by playerTeleportEvent: a player in leavingWorld may teleport out of
	 * the spirit world, and one in joiningWorld may teleport in; the handler removes the entry it
	 * uses.
	 */
	private ArrayList<Player> leavingWorld = new ArrayList<Player>();
	private ArrayList<Player> joiningWorld = new ArrayList<Player>();
	
	// Leave the Spirit World back to the stored location
	@SuppressWarnings("deprecation")
	public void leave(Player p) {
		// Does nothing unless the player is in the spirit world, so a stray call cannot move them.
		if (p.getWorld().getName().equals(getWorld().getName())) {
			
			ArrayList<ItemStack> needles = new ArrayList<ItemStack>();
			ArrayList<ItemStack> mellifluousHungers = new ArrayList<ItemStack>();
			for (ItemStack item : p.getInventory().getContents()) {
				if (item != null) {
					if (item.hasItemMeta()) {
						if (item.getItemMeta().hasDisplayName()) {
							if (item.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Icy Needle")) {
								needles.add(item);
								p.getInventory().remove(item);
							} else if (item.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Mellifluous Hunger")) {
								mellifluousHungers.add(item);
								p.getInventory().remove(item);
							}
						}
					}
				}
			}

			InventoryUtil.save(p, p.getWorld());
			leavingWorld.add(p);
			// Returns to the location stored by teleport rather than copying the current
			// coordinates.
			p.teleport(sleepLocation.get(p));
			InventoryUtil.load(p, p.getWorld());
			p.removePotionEffect(PotionEffectType.NIGHT_VISION);
			
			sleepLocation.remove(p);
			
			// The nightmare belongs only to this trip, so it is removed along with its map entry.
			if (NIGHTMARE.containsKey(p)) {
				NIGHTMARE.get(p).remove();
				NIGHTMARE.remove(p);
			}
		
			for (ItemStack i : needles) {
				p.getInventory().addItem(i);
			}
			for (ItemStack i : mellifluousHungers) {
				p.getInventory().addItem(i);
			}
			
		}
	}
	
	/**
	 * Works like leave, except the player lands at the same coordinates in the default world
	 * instead of the stored sleep location.
	 */
	@SuppressWarnings("deprecation")
	public void forceLeave(Player p) {
		if (p.getWorld().getName().equals(getWorld().getName())) {
			
			ArrayList<ItemStack> needles = new ArrayList<ItemStack>();
			ArrayList<ItemStack> mellifluousHungers = new ArrayList<ItemStack>();
			for (ItemStack item : p.getInventory().getContents()) {
				if (item != null) {
					if (item.hasItemMeta()) {
						if (item.getItemMeta().hasDisplayName()) {
							if (item.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Icy Needle")) {
								needles.add(item);
								p.getInventory().remove(item);
							} else if (item.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Mellifluous Hunger")) {
								mellifluousHungers.add(item);
								p.getInventory().remove(item);
							}
						}
					}
				}
			}
			
			InventoryUtil.save(p, p.getWorld());
			leavingWorld.add(p);
			p.teleport(new Location(Main.DEFAULT_WORLD, p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch()));
			InventoryUtil.load(p, p.getWorld());
			p.removePotionEffect(PotionEffectType.NIGHT_VISION);
			
			sleepLocation.remove(p);
			
			if (NIGHTMARE.containsKey(p)) {
				NIGHTMARE.get(p).remove();
				NIGHTMARE.remove(p);
			}
		
			for (ItemStack i : needles) {
				p.getInventory().addItem(i);
			}
			for (ItemStack i : mellifluousHungers) {
				p.getInventory().addItem(i);
			}
			
		}
	}
	
	// Leave the spirit world on player quit event
	public void onPlayerQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		if (GHOSTS.containsKey(p)) {
			unghost(p); // Back into the spirit world with its inventory, so leave below takes the player out
		}
		// Checked after the unghost above, because unghost moves a ghost back into the spirit
		// world and this test then catches them.
		if (p.getWorld().getName().equals(getWorld().getName())) {
			leave(p);
		}
	}
			
	// Turn into a ghost
	public void ghost(Player p) {
		
		ArrayList<ItemStack> needles = new ArrayList<ItemStack>();
		ArrayList<ItemStack> mellifluousHungers = new ArrayList<ItemStack>();
		for (ItemStack item : p.getInventory().getContents()) {
			if (item != null) {
				if (item.hasItemMeta()) {
					if (item.getItemMeta().hasDisplayName()) {
						if (item.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Icy Needle")) {
							needles.add(item);
							p.getInventory().remove(item);
						} else if (item.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Mellifluous Hunger")) {
							mellifluousHungers.add(item);
							p.getInventory().remove(item);
						}
					}
				}
			}
		}
		
		// Registered before the save and teleport so playerTeleportEvent lets the player out; the
		// removal after the teleport does nothing if the handler already took the entry.
		leavingWorld.add(p);
		InventoryUtil.save(p, p.getWorld());
		p.teleport(new Location(Main.DEFAULT_WORLD, p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch()));
		// The spirit-world inventory was saved just above and nothing is loaded, so the ghost
		// carries only the Icy Needles and Mellifluous Hungers added back below.
		p.getInventory().clear();
		leavingWorld.remove(p);
		
		p.getWorld().spawnParticle(Particle.CLOUD, p.getLocation(), 20, 0.3, 1, 0.3, 0);
		p.getWorld().spawnParticle(Particle.PORTAL, p.getLocation(), 20, 0.12, 1, 0.12, 0);
		p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1, 1);
		p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 1, 1);

		Scoreboard board = Bukkit.getServer().getScoreboardManager().getMainScoreboard();
		Team team = board.getTeam("GHOSTS");
		// Adds every online player to the GHOSTS team, which lets them see the invisible ghost.
		for (Player pl : Bukkit.getOnlinePlayers()) {
			if (!team.hasEntry(pl.getName())) {
				team.addEntry(pl.getName());
			}
		}
		p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 999999, 1));
		
		for (ItemStack i : needles) {
			p.getInventory().addItem(i);
		}
		for (ItemStack i : mellifluousHungers) {
			p.getInventory().addItem(i);
		}
		
		// 120 seconds of ghost form; ghostCountdown subtracts one per 20-tick run and calls
		// unghost when it reaches 0.
		GHOSTS.put(p, 120);
		ghostCountdown(p);
		
	}
	
	// Turn out of a ghost
	@SuppressWarnings("deprecation")
	public void unghost(Player p) {
		
		// Unlike the other methods, the named items stay in the inventory here; they are only
		// noted, so the drop loops below can skip them.
		ArrayList<ItemStack> needles = new ArrayList<ItemStack>();
		ArrayList<ItemStack> mellifluousHungers = new ArrayList<ItemStack>();
		for (ItemStack item : p.getInventory().getContents()) {
			if (item != null) {
				if (item.hasItemMeta()) {
					if (item.getItemMeta().hasDisplayName()) {
						if (item.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Icy Needle")) {
							needles.add(item);
						} else if (item.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Mellifluous Hunger")) {
							mellifluousHungers.add(item);
						}
					}
				}
			}
		}
			
		p.removePotionEffect(PotionEffectType.INVISIBILITY);

		// The storage, armor and extra slots are checked separately, and everything not in the
		// kept lists drops at the ghost's spot in the main world. Kept-list matching uses
		// ItemStack equality, so any stack equal to a kept item also stays.
		for (ItemStack item : p.getInventory().getStorageContents()) {
			if (!needles.contains(item) && !mellifluousHungers.contains(item) && item != null) {
				p.getWorld().dropItemNaturally(p.getLocation(), item);
			}
		}
		for (ItemStack item : p.getInventory().getArmorContents()) {
			if (!needles.contains(item) && !mellifluousHungers.contains(item) && item != null) {
				p.getWorld().dropItemNaturally(p.getLocation(), item);
			}
		}
		for (ItemStack item : p.getInventory().getExtraContents()) {
			if (!needles.contains(item) && !mellifluousHungers.contains(item) && item != null) {
				p.getWorld().dropItemNaturally(p.getLocation(), item);
			}
		}
		p.getInventory().clear();
		
		// Back to the same coordinates in the spirit world; the load restores the inventory that
		// ghost() saved there.
		joiningWorld.add(p);
		p.teleport(new Location(getWorld(), p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), p.getLocation().getYaw(), p.getLocation().getPitch()));
		InventoryUtil.load(p, p.getWorld());
		joiningWorld.remove(p);
		
		for (ItemStack i : needles) {
			p.getInventory().addItem(i);
		}
		for (ItemStack i : mellifluousHungers) {
			p.getInventory().addItem(i);
		}
		
		// Removed last; once the key is gone, the next scheduled ghostCountdown run stops the
		// chain.
		GHOSTS.remove(p);
		
	}
	
	public World getWorld() {
		return world;
	}
	
	public void onEntityDeath(EntityDeathEvent e) {
		// Any skeleton that dies in the spirit world drops one Mellifluous Hunger potion instead
		// of its normal loot, nightmare or not.
		if (e.getEntityType() == EntityType.SKELETON) {
			if (e.getEntity().getLocation().getWorld().getName().equals(getWorld().getName())) {
				e.getDrops().clear();
				
				ItemStack hunger = new ItemStack(Material.POTION);
				ItemMeta hungerMeta = hunger.getItemMeta();
				hungerMeta.setDisplayName(ChatColor.WHITE + "Mellifluous Hunger");
				hunger.setItemMeta(hungerMeta);
				
				getWorld().dropItemNaturally(e.getEntity().getLocation(), hunger);
				
				Player p = null;
				// The dead entity is matched by identity against each tracked nightmare to find
				// whose it was.
				for (Player pl : NIGHTMARE.keySet()) {
					if (NIGHTMARE.get(pl) == e.getEntity()) {
						p = pl;
					}
				}
				
				if (p != null) {
					// Killing a nightmare only brings a new one at the same spot 40 ticks later,
					// and the new one replaces the map entry.
					respawnNightmare(p, e.getEntity().getLocation());
				}
				
			}
		}
	}
	
	// Force leave on death in the spirit world
	public void onPlayerHurt(EntityDamageEvent e) {
		if (e.getEntity() instanceof Player) {
			final Player p = (Player) e.getEntity();
			// Catches any hit that would leave 0.5 health or less, e.g. health 4 and damage 3.6
			// leaves 0.4, so the damage is cancelled and the player wakes up.
			if (p.getHealth() - e.getDamage() <= 0.5) {
				// Ghosts are in the default world, so they are not protected by this.
				if (p.getWorld().equals(getWorld())) {
					e.setCancelled(true);
					p.setHealth(20);
					p.sendMessage("You were killed in your dream and were forced to awaken!");
					leave(p);
				}
			}
		}
	}
	
	public void respawnNightmare(final Player p, final Location loc) {
		// Delayed by 40 ticks, about 2 seconds.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			public void run() {
				if (!p.isOnline() || !p.getWorld().equals(getWorld())) {
					return; // The player left within these 2 seconds
				}
				// Spawned through the world API, which Bukkit reports as a CUSTOM spawn, so
				// onCreatureSpawnEvent does not cancel it.
				Skeleton nightmare = (Skeleton) getWorld().spawnEntity(loc, EntityType.SKELETON);
				nightmare.setCustomName(ChatColor.WHITE + "Nightmare");
				nightmare.setCustomNameVisible(true);
				// 100 max health, five times a normal 20-health player.
				nightmare.setMaxHealth(100);
				nightmare.setHealth(nightmare.getMaxHealth());
				NIGHTMARE.put(p, nightmare);
			}
		}, 40);
	}
	
	
	// Leave the Spirit World or unghost if item is used
	@SuppressWarnings("deprecation")
	public void onPlayerInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if (e.getHand() == EquipmentSlot.HAND) {
				ItemStack i = p.getInventory().getItemInMainHand();
				// Only a ghast tear named Icy Needle, held in the main hand and right-clicked,
				// counts.
				if (i != null && i.getType() == Material.GHAST_TEAR) {
					if (i.hasItemMeta()) {
						if (i.getItemMeta().hasDisplayName()) {
							if (i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Icy Needle")) {
								if (e.getPlayer().getWorld().getName().equals(getWorld().getName())) {
									// Each use costs 2 health and one needle, and health must be
									// above 2 so the cost can never kill the player.
									if (p.getHealth() > 2) {
										if (i.getAmount() > 1) {
											i.setAmount(i.getAmount() - 1);
										} else {
											p.getInventory().setItem(p.getInventory().getHeldItemSlot(), new ItemStack(Material.AIR));
										}
										p.setHealth(p.getHealth() - 2);
										p.playEffect(EntityEffect.HURT);
										leave(e.getPlayer());
									}
								} else if (GHOSTS.containsKey(e.getPlayer())) {
									if (p.getHealth() > 2) {
										if (i.getAmount() > 1) {
											i.setAmount(i.getAmount() - 1);
										} else {
											p.getInventory().setItem(p.getInventory().getHeldItemSlot(), new ItemStack(Material.AIR));
										}
										p.setHealth(p.getHealth() - 2);
										p.playEffect(EntityEffect.HURT);
										unghost(e.getPlayer());
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	// Cancel mobs from naturally spawning
	public void onCreatureSpawnEvent(CreatureSpawnEvent e) {
		if (e.getLocation().getWorld().getName().equals(getWorld().getName())) {
			// Only CUSTOM spawns get through, which matches the spawnEntity call in
			// respawnNightmare.
			if (e.getSpawnReason() != CreatureSpawnEvent.SpawnReason.CUSTOM) {
				e.setCancelled(true);
			}
		}
	}
	
	// Attempt to teleport if spirit world potion was used
	public void onItemConsume(PlayerItemConsumeEvent e) {
		if (e.getItem().getType() == Material.POTION) {
			if (e.getItem().hasItemMeta()) {
				if (e.getItem().getItemMeta().hasDisplayName()) {
					if (e.getItem().getItemMeta().getDisplayName().equals(ChatColor.GREEN + "Potion of Sleeping")) {
						// When the spirit world is disabled, only a message is sent and the event
						// is not cancelled, so the potion is drunk normally.
						if (FileHandler.spiritWorldEnabled()) {
							if (e.getPlayer().getWorld().getName().equals(getWorld().getName())) {
								// Consumption is cancelled and the held slot emptied, so the
								// potion is used up without its vanilla effect.
								e.setCancelled(true);
								e.getPlayer().getInventory().setItem(e.getPlayer().getInventory().getHeldItemSlot(), new ItemStack(Material.AIR));
								leave(e.getPlayer());
							} else if (!GHOSTS.containsKey(e.getPlayer())) {
								e.setCancelled(true);
								e.getPlayer().getInventory().setItem(e.getPlayer().getInventory().getHeldItemSlot(), new ItemStack(Material.AIR));
								teleport(e.getPlayer());
							} else {
								e.getPlayer().sendMessage("You are already in a dream state...");
								e.setCancelled(true);
							}
						} else {
							e.getPlayer().sendMessage("The spirit world isn't currently enabled!");
						}
					} else if (e.getItem().getItemMeta().getDisplayName().equals(ChatColor.GOLD + "Brew of Flowing Spirit")) {
						if (e.getPlayer().getWorld().getName().equals(getWorld().getName())) {
							// Looks up the player's record in Main.connectedPlayers; only a
							// Manifestation infusion lets them become a ghost.
							if (Main.connectedPlayers.get(e.getPlayer()).isInfused(Infusion.MANIFESTATION)) {
								e.setCancelled(true);
								e.getPlayer().getInventory().setItem(e.getPlayer().getInventory().getHeldItemSlot(), new ItemStack(Material.AIR));
								ghost(e.getPlayer());
							} else {
								e.getPlayer().sendMessage("You must be infused with the Rite of Manifestation to turn into an ethereal form");
								e.setCancelled(true);
							}
						} else {
							e.getPlayer().sendMessage("This potion has no effect in this realm...");
							e.setCancelled(true);
						}
					}
				}
			}
		}
	}
	
	// Check for custom teleportation
	public void playerTeleportEvent(PlayerTeleportEvent e) {
		// Leaving: a teleport to a different world is allowed only if the player is in
		// leavingWorld, and that entry is used up.
		if (e.getFrom().getWorld().getName().equals(getWorld().getName())) {
			if (!e.getTo().getWorld().equals(e.getFrom().getWorld())) {
				if (!leavingWorld.contains(e.getPlayer())) {
					e.getPlayer().sendMessage("You must wake up before being able to leave the spirit world!");
					e.setCancelled(true);
					// false means "put the player back in the spirit world" if the cancelled
					// teleport got them out anyway.
					resetLocation(e.getPlayer(), e.getFrom(), false);
				} else {
					leavingWorld.remove(e.getPlayer());
				}
			}
		} else if (e.getTo().getWorld().getName().equals(getWorld().getName())) {
			if (!joiningWorld.contains(e.getPlayer())) {
				e.getPlayer().sendMessage("The spirit world can only be entered using a potion of sleeping!");
				e.setCancelled(true);
				resetLocation(e.getPlayer(), e.getFrom(), true);
			} else {
				joiningWorld.remove(e.getPlayer());
			}
		}
	}
	
	private void resetLocation(final Player p, final Location loc, final boolean spirit) {
		// Runs 10 ticks later and teleports back only if the player ended up in the wrong world
		// despite the cancel. Each teleport is wrapped in add and remove on the matching permit
		// list, so playerTeleportEvent lets it through.
		Bukkit.getServer().getScheduler().runTaskLater(Main.pl, new Runnable() {
			public void run() {
				if (spirit) {
					if (p.getWorld().equals(getWorld())) {
						leavingWorld.add(p);
						p.teleport(loc);
						leavingWorld.remove(p);
					}
				} else {
					if (!p.getWorld().equals(getWorld())) {
						joiningWorld.add(p);
						p.teleport(loc);
						joiningWorld.remove(p);
					}
				}
			}
		}, 10);
	}
	
	// Remaining ghosting counter
	public void ghostCountdown(final Player p) {

		// Each run fires 20 ticks (one second) after scheduling and schedules the next one, so a
		// 120-second ghost runs 120 times. The chain ends when the player is no longer in GHOSTS
		// or the count reaches 0.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			public void run() {
				if (GHOSTS.containsKey(p)) {
					int countdown = GHOSTS.get(p);
					countdown--;
				
					if (countdown <= 0) {
						unghost(p);
						return;
					} else {
					
						main.ActionBar.sendActionBar(p, countdown + " seconds left in ethereal form!");
						GHOSTS.put(p, countdown);
						ghostCountdown(p);
					
					}
				}
			}
		}, 20L);
		
	
	}
	
}
