/*
 * Reacts to Bukkit server events for the witchery plugin. Custom items are recognised only by
 * material plus an exact display name, usually prefixed with ChatColor.WHITE. Placing such an item
 * appends a new machine, crop, altar or fetish object to the static lists on RegisterBlocks. The
 * other handlers apply custom potion, crafting, command, damage, hunger, drop and join effects.
 * Three maps carry state between calls: throwpotion links a right-click with a splash potion to
 * its later splash event, while usingDiviningRod and iceblocksentity count down self-rescheduling
 * scheduler tasks. setup must run before any handler that uses rb, main or ItemValues, since all
 * three start as null.
 */
package com.branovio.witcheryx.events;

import com.branovio.witcheryx.blocks.ArcaneInfuser;
import com.branovio.witcheryx.blocks.ArcaneSmelter;
import com.branovio.witcheryx.blocks.BloodInfuser;
import com.branovio.witcheryx.blocks.DarkCircleEmitter;
import com.branovio.witcheryx.blocks.Kettle;
import com.branovio.witcheryx.blocks.Oven;
import com.branovio.witcheryx.blocks.PoppetStand;
import com.branovio.witcheryx.blocks.RegisterBlocks;
import com.branovio.witcheryx.blocks.altar.Altar;
import com.branovio.witcheryx.blocks.altar.AltarBlock;
import com.branovio.witcheryx.blocks.transfuser.ItemValues;
import com.branovio.witcheryx.blocks.transfuser.Transfuser;
import com.branovio.witcheryx.crafting.ArcaneRecipe;
import com.branovio.witcheryx.crafting.Blocks;
import com.branovio.witcheryx.crafting.BrewRecipe;
import com.branovio.witcheryx.crafting.Items;
import com.branovio.witcheryx.crafting.WitcheryBook;
import com.branovio.witcheryx.crops.Belladonna;
import com.branovio.witcheryx.crops.Mandrake;
import com.branovio.witcheryx.entities.PlayerInformation;
import com.branovio.witcheryx.fetishes.Fetish;
import com.branovio.witcheryx.fetishes.FetishType;
import com.branovio.witcheryx.infusions.Infusion;
import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.CraftingRecipesUtil;
import com.branovio.witcheryx.util.DarkWorldGenerator;
import com.branovio.witcheryx.util.Dev;
import com.branovio.witcheryx.util.FileHandler;
import com.branovio.witcheryx.util.LocationUtils;
import com.branovio.witcheryx.util.dump.ReportError;
import com.branovio.witcheryx.util.enchantments.Enchantments;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.CropState;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.TreeType;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

/**
 * The constructor does nothing. The collaborators this class needs are injected afterwards through
 * setup.
 */
public class Events {

	/**
	 * Passed into the constructors of the block objects this class registers. It is null until
	 * setup runs.
	 */
	RegisterBlocks rb = null;
	Main main = null;
	/**
	 * Inside this class, ItemValues.get(...) calls go through this field, because Java resolves a
	 * simple name to a variable before a type with the same name. The field therefore has to be
	 * set before the divining rod is used.
	 */
	ItemValues ItemValues = null;
	public Events () {
		
	}
	/**
	 * Must be called once before events arrive. onBlockPlace hands rb, main and ItemValues to the
	 * new ArcaneInfuser, DarkCircleEmitter and Transfuser objects, and the divining rod reads
	 * ItemValues.
	 */
	public void setup(RegisterBlocks rb, Main Main, ItemValues ItemValues) {
		this.rb = rb;
		this.main = Main;
		this.ItemValues = ItemValues;
	}
	
	/**
	 * Three stages run in order: a ghost block, a spirit-world light ban, then a dispatch on the
	 * held item. A cancelled placement never reaches registration, because every registering
	 * branch runs only when no cancel happened in that branch.
	 */
	public void onBlockPlace(BlockPlaceEvent e) {
		Player p = e.getPlayer();
		
		// Players in the GHOSTS map cannot build in the default world. The early return also keeps
		// a ghost from registering any custom block there.
		if(Main.SpiritWorld.GHOSTS.containsKey(p) && p.getWorld().getName().equals(Main.DEFAULT_WORLD.getName())) {
			e.setCancelled(true);
			return;
		}
		// Worlds are compared by name, not by World identity. In the spirit world, light-emitting
		// blocks are refused; other blocks fall through to the checks below.
		if(p.getWorld().getName().equals(Main.SpiritWorld.getWorld().getName())) {
			if(e.getBlock().getType() == Material.TORCH || e.getBlock().getType() == Material.REDSTONE_TORCH_OFF || e.getBlock().getType() == Material.REDSTONE_TORCH_ON || e.getBlock().getType() == Material.REDSTONE_LAMP_OFF || 
					e.getBlock().getType() == Material.REDSTONE_LAMP_ON  || e.getBlock().getType() == Material.GLOWSTONE  || e.getBlock().getType() == Material.JACK_O_LANTERN || e.getBlock().getType() == Material.GLOWSTONE) {
				e.setCancelled(true);
			}
		}
		// The item in the main hand is inspected, not the placed block, because the custom name
		// lives only on the item. An item of a matching material but without the exact white name
		// is placed as a plain vanilla block and is not registered.
		if(p.getInventory().getItemInMainHand().getType() == Material.WORKBENCH) {
			if(p.getInventory().getItemInMainHand().hasItemMeta()) {
				if(p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName()) {
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Blood Infuser")) {
						if(p.hasPermission(new Permission("witcheryx.bloodinfuser"))) {
							Block b = e.getBlock();
							// The new object is appended to the static list as soon as the vanilla
							// placement is allowed. No duplicate check is made here.
							RegisterBlocks.BloodInfusers.add(new BloodInfuser(b, false));
						} else {
							e.getPlayer().sendMessage("You don't have permission to use the blood infuser!");
							e.setCancelled(true);
						}
					} else if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Arcane Infuser")) {
						if(p.hasPermission(new Permission("witcheryx.arcaneinfuser"))) {
							Block b = e.getBlock();
							RegisterBlocks.ArcaneInfusers.add(new ArcaneInfuser(main, b, rb, false));
						} else {
							e.getPlayer().sendMessage("You don't have permission to use the arcane infuser!");
							e.setCancelled(true);
						}
					} 
				}
			}
		} else if(p.getInventory().getItemInMainHand().getType() == Material.STEP) {
			if(p.getInventory().getItemInMainHand().hasItemMeta()) {
				if(p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName()) {
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName()
							.equals(ChatColor.WHITE+"Dark Circle Emitter")) {
						if(p.hasPermission(new Permission("witcheryx.darkcircle"))) {
							Block b = e.getBlock();
							RegisterBlocks.DarkCircleEmitters.add(new DarkCircleEmitter(main, b, rb, false, false));
						} else {
							e.getPlayer().sendMessage("You don't have permission to use the dark circle!");
							e.setCancelled(true);
						}
					}
				}
			}
		} else if(p.getInventory().getItemInMainHand().getType() == Material.FURNACE) {
			if(p.getInventory().getItemInMainHand().hasItemMeta()) {
				if(p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName()) {
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName()
							.equals(ChatColor.WHITE+"Transfuser")) {
						if(p.hasPermission(new Permission("witcheryx.transfuser"))) {
							Block b = e.getBlock();
							RegisterBlocks.Transfusers.add(new Transfuser(main, b, rb, false, ItemValues, 0, null));
						} else {
							e.getPlayer().sendMessage("You don't have permission to use the transfuser!");
							e.setCancelled(true);
						}
					} else if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName()
							.equals(ChatColor.WHITE+"Transfuser Core")) {
						// A Transfuser Core can never be placed, whatever the player's
						// permissions. It is meant only as a crafting ingredient for the full
						// Transfuser.
						p.sendMessage("You can't place the core! You must create the real transfuser!");
						e.setCancelled(true);
					} else if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName()
							.equals(ChatColor.WHITE+"Arcane Smelter")) {
						if(p.hasPermission("witcheryx.arcanesmelter")) {
							Block b = e.getBlock();
							RegisterBlocks.ArcaneSmelters.add(new ArcaneSmelter(b, rb, false));
						} else {
							e.getPlayer().sendMessage("You don't have permission to use the arcane smelter!");
							e.setCancelled(true);
						}
					}
				}
			}
		} else if(p.getInventory().getItemInMainHand().getType() == Material.SEEDS) {
			if(p.getInventory().getItemInMainHand().hasItemMeta()) {
				if(p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName()) {
					// Seeds are registered without any permission check, unlike the machines.
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Mandrake Seeds")) {
						Block b = e.getBlock();
						RegisterBlocks.Mandrakes.add(new Mandrake(b, rb, false));
					} else if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Belladonna Seeds")) {
						Block b = e.getBlock();
						RegisterBlocks.Belladonnas.add(new Belladonna(b, rb, false));
					}
				}
			}
		} else if(p.getInventory().getItemInMainHand().getType() == Material.CAULDRON_ITEM) {
			if(p.getInventory().getItemInMainHand().hasItemMeta()) {
				if(p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName()) {
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Kettle")) {
						if(p.hasPermission("witcheryx.kettle")) {
							Block b = e.getBlock();
							RegisterBlocks.Kettles.add(new Kettle(b, rb, false));
						} else {
							e.getPlayer().sendMessage("You don't have permission to use the kettle!");
							e.setCancelled(true);
						}
					}
				}
			}
		} else if(p.getInventory().getItemInMainHand().getType() == Material.WOOD_STEP) {
			if(p.getInventory().getItemInMainHand().hasItemMeta()) {
				if(p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName()) {
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Poppet Stand")) {
						if(p.hasPermission("witcheryx.poppetstand")) {
							Block b = e.getBlock();
							RegisterBlocks.PoppetStands.add(new PoppetStand(b, rb, false, new ArrayList<String>()));
						} else {
							e.getPlayer().sendMessage("You don't have permission to use the poppetstand!");
							e.setCancelled(true);
						}
					}
				}
			}
		} else if(p.getInventory().getItemInMainHand().getType() == Material.DROPPER) {
			if(p.getInventory().getItemInMainHand().hasItemMeta()) {
				if(p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName()) {
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Witch's Oven")) {
						if(p.hasPermission("witcheryx.oven")) {
							Block b = e.getBlock();
							RegisterBlocks.Ovens.add(new Oven(b, rb, false, 0, null));
						} else {
							e.getPlayer().sendMessage("You don't have permission to use the oven!");
							e.setCancelled(true);
						}
					}
				}
			}
		} else if(p.getInventory().getItemInMainHand().getType() == Material.STONE) {
			if(p.getInventory().getItemInMainHand().hasItemMeta()) {
				if(p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName()) {
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Altar Block")) {
						if(p.hasPermission("witcheryx.altar")) {
							Block b = e.getBlock();
							RegisterBlocks.AltarBlocks.add(new AltarBlock(b, rb, false, null));
						} else {
							e.getPlayer().sendMessage("You don't have permission to use the altar!");
							e.setCancelled(true);
						}
					} else if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Altar")) {
						if(p.hasPermission("witcheryx.altar")) {
							Block b = e.getBlock();
							// The altar's footprint is laid out relative to the player's facing.
							// If getDirection returns anything other than the four names checked
							// below, no branch matches: the block stays as placed, and no altar or
							// altar block is registered.
							String direction = LocationUtils.getDirection(p);
							if(direction.equals("North")) {
								// For North, "behind" is z-1, left is x-1 and right is x+1. The
								// altar covers a 3 by 2 area. Example: a placement at (10,64,10)
								// covers x 9..11 and z 9..10 on layer 64.
								Block behind = p.getWorld().getBlockAt(b.getLocation().getBlockX(), b.getLocation().getBlockY(), b.getLocation().getBlockZ()-1);
								Block left = p.getWorld().getBlockAt(b.getLocation().getBlockX()-1, b.getLocation().getBlockY(), b.getLocation().getBlockZ());
								Block right = p.getWorld().getBlockAt(b.getLocation().getBlockX()+1, b.getLocation().getBlockY(), b.getLocation().getBlockZ());
								
								Block behindleft = p.getWorld().getBlockAt(b.getLocation().getBlockX()-1, b.getLocation().getBlockY(), b.getLocation().getBlockZ()-1);
								Block behindright = p.getWorld().getBlockAt(b.getLocation().getBlockX()+1, b.getLocation().getBlockY(), b.getLocation().getBlockZ()-1);
								
								// Only the five neighbours must be air. The placed block b already
								// holds the new stone, so it is not tested.
								if(behind.getType() == Material.AIR && left.getType() == Material.AIR && right.getType() == Material.AIR && 
										behindleft.getType() == Material.AIR && behindright.getType() == Material.AIR) {
									// The six AltarBlocks are kept in a fixed order: centre,
									// behind, left, right, behind-left, behind-right. The same
									// list is stored both in the global AltarBlocks list and
									// inside the new Altar.
									ArrayList<AltarBlock> altarBlocks = new ArrayList<AltarBlock>();
									altarBlocks.add(new AltarBlock(b, rb, false, null));
									altarBlocks.add(new AltarBlock(behind, rb, false, null));
									altarBlocks.add(new AltarBlock(left, rb, false, null));
									altarBlocks.add(new AltarBlock(right, rb, false, null));
									altarBlocks.add(new AltarBlock(behindleft, rb, false, null));
									altarBlocks.add(new AltarBlock(behindright, rb, false, null));
									for(AltarBlock AB: altarBlocks) {
										RegisterBlocks.AltarBlocks.add(AB);
									}
									// The Altar is anchored on the placed block and receives the
									// six-block list plus the numbers 0 and 1000.
									RegisterBlocks.Altars.add(new Altar(b, altarBlocks, 0, 1000));
								} else {
									// Any occupied neighbour cancels the whole placement, so no
									// part of the altar is registered.
									p.sendMessage("There isn't enough room to place an altar here!");
									e.setCancelled(true);
								}
							} else if(direction.equals("East")) {
								// East is the North layout rotated: behind is x+1, left is z-1 and
								// right is z+1.
								Block behind = p.getWorld().getBlockAt(b.getLocation().getBlockX()+1, b.getLocation().getBlockY(), b.getLocation().getBlockZ());
								Block left = p.getWorld().getBlockAt(b.getLocation().getBlockX(), b.getLocation().getBlockY(), b.getLocation().getBlockZ()-1);
								Block right = p.getWorld().getBlockAt(b.getLocation().getBlockX(), b.getLocation().getBlockY(), b.getLocation().getBlockZ()+1);
								
								Block behindleft = p.getWorld().getBlockAt(b.getLocation().getBlockX()+1, b.getLocation().getBlockY(), b.getLocation().getBlockZ()-1);
								Block behindright = p.getWorld().getBlockAt(b.getLocation().getBlockX()+1, b.getLocation().getBlockY(), b.getLocation().getBlockZ()+1);
								
								if(behind.getType() == Material.AIR && left.getType() == Material.AIR && right.getType() == Material.AIR && 
										behindleft.getType() == Material.AIR && behindright.getType() == Material.AIR) {
									ArrayList<AltarBlock> altarBlocks = new ArrayList<AltarBlock>();
									altarBlocks.add(new AltarBlock(b, rb, false, null));
									altarBlocks.add(new AltarBlock(behind, rb, false, null));
									altarBlocks.add(new AltarBlock(left, rb, false, null));
									altarBlocks.add(new AltarBlock(right, rb, false, null));
									altarBlocks.add(new AltarBlock(behindleft, rb, false, null));
									altarBlocks.add(new AltarBlock(behindright, rb, false, null));
									for(AltarBlock AB: altarBlocks) {
										RegisterBlocks.AltarBlocks.add(AB);
									}
									RegisterBlocks.Altars.add(new Altar(b, altarBlocks, 0, 1000));
								} else {
									p.sendMessage("There isn't enough room to place an altar here!");
									e.setCancelled(true);
								}
							} else if(direction.equals("South")) {
								// South mirrors North: behind is z+1, left is x+1 and right is
								// x-1. Left and right swap because the player faces the opposite
								// way.
								Block behind = p.getWorld().getBlockAt(b.getLocation().getBlockX(), b.getLocation().getBlockY(), b.getLocation().getBlockZ()+1);
								Block left = p.getWorld().getBlockAt(b.getLocation().getBlockX()+1, b.getLocation().getBlockY(), b.getLocation().getBlockZ());
								Block right = p.getWorld().getBlockAt(b.getLocation().getBlockX()-1, b.getLocation().getBlockY(), b.getLocation().getBlockZ());
								
								Block behindleft = p.getWorld().getBlockAt(b.getLocation().getBlockX()+1, b.getLocation().getBlockY(), b.getLocation().getBlockZ()+1);
								Block behindright = p.getWorld().getBlockAt(b.getLocation().getBlockX()-1, b.getLocation().getBlockY(), b.getLocation().getBlockZ()+1);
								
								if(behind.getType() == Material.AIR && left.getType() == Material.AIR && right.getType() == Material.AIR && 
										behindleft.getType() == Material.AIR && behindright.getType() == Material.AIR) {
									ArrayList<AltarBlock> altarBlocks = new ArrayList<AltarBlock>();
									altarBlocks.add(new AltarBlock(b, rb, false, null));
									altarBlocks.add(new AltarBlock(behind, rb, false, null));
									altarBlocks.add(new AltarBlock(left, rb, false, null));
									altarBlocks.add(new AltarBlock(right, rb, false, null));
									altarBlocks.add(new AltarBlock(behindleft, rb, false, null));
									altarBlocks.add(new AltarBlock(behindright, rb, false, null));
									for(AltarBlock AB: altarBlocks) {
										RegisterBlocks.AltarBlocks.add(AB);
									}
									RegisterBlocks.Altars.add(new Altar(b, altarBlocks, 0, 1000));
								} else {
									p.sendMessage("There isn't enough room to place an altar here!");
									e.setCancelled(true);
								}
							} else if(direction.equals("West")) {
								// West mirrors East: behind is x-1, left is z+1 and right is z-1.
								Block behind = p.getWorld().getBlockAt(b.getLocation().getBlockX()-1, b.getLocation().getBlockY(), b.getLocation().getBlockZ());
								Block left = p.getWorld().getBlockAt(b.getLocation().getBlockX(), b.getLocation().getBlockY(), b.getLocation().getBlockZ()+1);
								Block right = p.getWorld().getBlockAt(b.getLocation().getBlockX(), b.getLocation().getBlockY(), b.getLocation().getBlockZ()-1);
								
								Block behindleft = p.getWorld().getBlockAt(b.getLocation().getBlockX()-1, b.getLocation().getBlockY(), b.getLocation().getBlockZ()+1);
								Block behindright = p.getWorld().getBlockAt(b.getLocation().getBlockX()-1, b.getLocation().getBlockY(), b.getLocation().getBlockZ()-1);
								
								if(behind.getType() == Material.AIR && left.getType() == Material.AIR && right.getType() == Material.AIR && 
										behindleft.getType() == Material.AIR && behindright.getType() == Material.AIR) {
									ArrayList<AltarBlock> altarBlocks = new ArrayList<AltarBlock>();
									altarBlocks.add(new AltarBlock(b, rb, false, null));
									altarBlocks.add(new AltarBlock(behind, rb, false, null));
									altarBlocks.add(new AltarBlock(left, rb, false, null));
									altarBlocks.add(new AltarBlock(right, rb, false, null));
									altarBlocks.add(new AltarBlock(behindleft, rb, false, null));
									altarBlocks.add(new AltarBlock(behindright, rb, false, null));
									for(AltarBlock AB: altarBlocks) {
										RegisterBlocks.AltarBlocks.add(AB);
									}
									RegisterBlocks.Altars.add(new Altar(b, altarBlocks, 0, 1000));
								} else {
									p.sendMessage("There isn't enough room to place an altar here!");
									e.setCancelled(true);
								}
							}
							
						} else {
							e.getPlayer().sendMessage("You don't have permission to use the altar!");
							e.setCancelled(true);
						}
					}
				}
			}
		}
	}
	/**
	 * Maps a player to the last named splash potion they right-clicked with; onPlayerClick fills
	 * it. A later right-click overwrites the entry. The first splash from that player removes it,
	 * so a second potion already in flight gets no custom effect.
	 */
	HashMap<Player, ItemStack> throwpotion = new HashMap<>();
	/**
	 * The brew is identified from the item recorded in throwpotion, not from the thrown entity. A
	 * splash by a player with no recorded item is ignored.
	 */
	public void onPotionSplash(PotionSplashEvent e) {
		ThrownPotion potion = e.getPotion();
		ProjectileSource en = potion.getShooter();
		if(en instanceof Player) {
			Player p = (Player)en;
			if(throwpotion.containsKey(p)) {
				ItemStack i = throwpotion.get(p);
				if(i.hasItemMeta()) {
					if(i.getItemMeta().hasDisplayName()) {
						if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Brew of Webs")) {
							Location l = potion.getLocation();
							
							boolean checkRegion = false;
							
							// WorldGuard is consulted only when it is enabled in config and the
							// plugin is present. The splash point must be buildable, or the whole
							// event is cancelled. checkRegion then also filters each block below.
							if(FileHandler.useWorldguard()) {
								if(Main.getWorldGuard() != null) {
									checkRegion = true;
									if(!Main.getWorldGuard().canBuild(p, l)) {
										p.sendMessage("You don't have permission to use this potion here!");
										e.setCancelled(true);
										return;
									}
								}
							}
							
							// Each axis runs from -2 inclusive to +2 exclusive, so 4 blocks per
							// axis and 64 cells, shifted toward the negative side. Example: a
							// splash at x=10 covers x 8..11.
							for(int x = l.getBlockX()-2; x < l.getBlockX()+2; x++) {
								for(int y = l.getBlockY()-2; y < l.getBlockY()+2; y++) {
									for(int z = l.getBlockZ()-2; z < l.getBlockZ()+2; z++) {
										Block b = l.getWorld().getBlockAt(x, y, z);
											if(!checkRegion || Main.getWorldGuard().canBuild(p, b)) {
												if(b.getType() == Material.AIR) {
													Random rnd = new Random();
													// nextInt(101) returns 0..100, so chance < 50
													// succeeds for 50 of 101 values (about 49.5%). Each
													// air cell is rolled independently.
													int chance = rnd.nextInt(101)+0;
													if(chance < 50) {
														b.setType(Material.WEB);
													}
												}
											}
									}
								}
							}
						} else if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Brew of Erosion")) {
							Location l = potion.getLocation();
							
							boolean checkRegion = false;
							
							if(FileHandler.useWorldguard()) {
								if(Main.getWorldGuard() != null) {
									checkRegion = true;
									if(!Main.getWorldGuard().canBuild(p, l)) {
										p.sendMessage("You don't have permission to use this potion here!");
										e.setCancelled(true);
										return;
									}
								}
							}
							
							for(int x = l.getBlockX()-2; x < l.getBlockX()+2; x++) {
								for(int y = l.getBlockY()-2; y < l.getBlockY()+2; y++) {
									for(int z = l.getBlockZ()-2; z < l.getBlockZ()+2; z++) {
										Block b = l.getWorld().getBlockAt(x, y, z);
											if(!checkRegion || Main.getWorldGuard().canBuild(p, b)) {
												// Erosion affects every non-air block in the 64-cell
												// cube. Each succeeds on 90 of 101 rolls; its normal
												// drops are spawned before it is cleared, so the
												// items are not lost.
												if(b.getType() != Material.AIR) {
													Random rnd = new Random();
													int chance = rnd.nextInt(101)+0;
													if(chance < 90) {
														for(ItemStack is: b.getDrops()) {
															b.getWorld().dropItemNaturally(b.getLocation(), is);
														}
														b.setType(Material.AIR);
													}
												}
											}
									}
								}
							}
						} else if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Brew of Wasting")) {
							Location l = potion.getLocation();
							
							boolean checkRegion = false;
							
							if(FileHandler.useWorldguard()) {
								if(Main.getWorldGuard() != null) {
									checkRegion = true;
									if(!Main.getWorldGuard().canBuild(p, l)) {
										p.sendMessage("You don't have permission to use this potion here!");
										e.setCancelled(true);
										return;
									}
								}
							}
							
							// Wasting uses offsets -3..+2, which gives 6 per axis and 216 cells.
							// Only leaves, tall plants, grass and flowers are removed.
							for(int x = l.getBlockX()-3; x < l.getBlockX()+3; x++) {
								for(int y = l.getBlockY()-3; y < l.getBlockY()+3; y++) {
									for(int z = l.getBlockZ()-3; z < l.getBlockZ()+3; z++) {
										Block b = l.getWorld().getBlockAt(x, y, z);
											if(!checkRegion || Main.getWorldGuard().canBuild(p, b)) {
												if(b.getType() == Material.LEAVES || b.getType() == Material.LEAVES_2 || b.getType() == Material.DOUBLE_PLANT || 
														b.getType() == Material.LONG_GRASS || b.getType() == Material.YELLOW_FLOWER || b.getType() == Material.RED_ROSE) {
													Random rnd = new Random();
													int chance = rnd.nextInt(101)+0;
													if(chance < 90) {
														for(ItemStack is: b.getDrops()) {
															b.getWorld().dropItemNaturally(b.getLocation(), is);
														}
														b.setType(Material.AIR);
													}
												}
											}
									}
								}
							}
							
							// Every entity in the thrower's world is scanned. Any living entity
							// other than the thrower within 5 blocks of the splash gets Hunger for
							// 1200 ticks at amplifier 8.
							for(Entity ent: p.getWorld().getEntities()) {
								if(ent.getLocation().distance(potion.getLocation())<5) {
									if(ent instanceof LivingEntity) {
										LivingEntity lent = (LivingEntity)ent;
										if(!lent.equals(p)) {
											lent.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 1200, 8));
										}
									}
								}
							}
						} else if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Brew of Frost")) {
							Location l = potion.getLocation();
							
							boolean checkRegion = false;
							
							if(FileHandler.useWorldguard()) {
								if(Main.getWorldGuard() != null) {
									checkRegion = true;
									if(!Main.getWorldGuard().canBuild(p, l)) {
										p.sendMessage("You don't have permission to use this potion here!");
										e.setCancelled(true);
										return;
									}
								}
							}
							
							// Collects only the water cells actually frozen, so the later thaw
							// turns back exactly those cells and no natural ice.
							ArrayList<Block> iceblocks = new ArrayList<Block>();
							
							for(int x = l.getBlockX()-3; x < l.getBlockX()+3; x++) {
								for(int y = l.getBlockY()-3; y < l.getBlockY()+3; y++) {
									for(int z = l.getBlockZ()-3; z < l.getBlockZ()+3; z++) {
										Block b = l.getWorld().getBlockAt(x, y, z);
											if(!checkRegion || Main.getWorldGuard().canBuild(p, b)) {
												if(b.getType() == Material.WATER || b.getType() == Material.STATIONARY_WATER) {
													Random rnd = new Random();
													int chance = rnd.nextInt(101)+0;
													if(chance < 90) {
														iceblocks.add(b);
														b.setType(Material.ICE);
													}
												}
											}
									}
								}
							}
							
							// Thawing is scheduled at once, but it only begins after removeIce's
							// 100-tick delay.
							removeIce(iceblocks);
							
							for(Entity ent: p.getWorld().getEntities()) {
								if(ent.getLocation().distance(potion.getLocation())<5) {
									if(ent instanceof LivingEntity) {
										LivingEntity lent = (LivingEntity)ent;
										if(!lent.equals(p)) {
											World w = p.getWorld();
											Location loc = lent.getLocation();
											
											// Builds a nine-cell cage: four sides at foot level,
											// four at head level, and one above the head. The
											// order must match indices 0..8 in
											// removeIceBlocksEntity, which rebuilds each cell from
											// its index.
											ArrayList<Block> blocks = new ArrayList<>();
											
											blocks.add(w.getBlockAt(loc.getBlockX()+1, loc.getBlockY(), loc.getBlockZ()));
											blocks.add(w.getBlockAt(loc.getBlockX()-1, loc.getBlockY(), loc.getBlockZ()));
											blocks.add(w.getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()+1));
											blocks.add(w.getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()-1));
											
											blocks.add(w.getBlockAt(loc.getBlockX()+1, loc.getBlockY()+1, loc.getBlockZ()));
											blocks.add(w.getBlockAt(loc.getBlockX()-1, loc.getBlockY()+1, loc.getBlockZ()));
											blocks.add(w.getBlockAt(loc.getBlockX(), loc.getBlockY()+1, loc.getBlockZ()+1));
											blocks.add(w.getBlockAt(loc.getBlockX(), loc.getBlockY()+1, loc.getBlockZ()-1));
											
											blocks.add(w.getBlockAt(loc.getBlockX(), loc.getBlockY()+2, loc.getBlockZ()));
											
											
											for(Block b: blocks) {
												// Only water and air are replaced, so solid blocks
												// around the entity are never overwritten by the
												// cage.
												if(b.getType() == Material.WATER || b.getType() == Material.STATIONARY_WATER || b.getType() == Material.AIR) {
													b.setType(Material.ICE);
												}
											}
											
											// Each caged entity gets its own timed removal, keyed
											// by the entity itself.
											removeIceEntity(lent);
										}
									}
								}
							}
							
						} else if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Brew of Fire")) {
							Location l = potion.getLocation();
							
							boolean checkRegion = false;
							
							if(FileHandler.useWorldguard()) {
								if(Main.getWorldGuard() != null) {
									checkRegion = true;
									if(!Main.getWorldGuard().canBuild(p, l)) {
										p.sendMessage("You don't have permission to use this potion here!");
										e.setCancelled(true);
										return;
									}
								}
							}
							
							for(int x = l.getBlockX()-2; x < l.getBlockX()+2; x++) {
								for(int y = l.getBlockY()-2; y < l.getBlockY()+2; y++) {
									for(int z = l.getBlockZ()-2; z < l.getBlockZ()+2; z++) {
										Block b = l.getWorld().getBlockAt(x, y, z);
											if(!checkRegion || Main.getWorldGuard().canBuild(p, b)) {
												// Fire is placed only in air above a non-air block,
												// so it has something to rest on. It succeeds on 70
												// of 101 rolls.
												if(b.getType() == Material.AIR && l.getWorld().getBlockAt(x,y-1,z).getType() != Material.AIR) {
													Random rnd = new Random();
													int chance = rnd.nextInt(101)+0;
													if(chance < 70) {
														b.setType(Material.FIRE);
													}
												}
											}
									}
								}
							}
						}  else if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Brew of the Grotesque")) {
							Location l = potion.getLocation();
							
							// Grotesque changes no blocks, so only the splash point is checked
							// against WorldGuard, with no per-block filter.
							if(FileHandler.useWorldguard()) {
								if(Main.getWorldGuard() != null) {
									if(!Main.getWorldGuard().canBuild(p, l)) {
										p.sendMessage("You don't have permission to use this potion here!");
										e.setCancelled(true);
										return;
									}
								}
							}
							
							for(Entity ent: l.getWorld().getEntities()) {
								if(ent.getLocation().distance(l) <= 3 ) {
									// The direction from the splash to the entity, normalised and
									// scaled by 2.5, pushes every entity within 3 blocks outward,
									// the thrower included.
									Vector direction = ent.getLocation().toVector().subtract(l.toVector()).normalize();
									
									ent.setVelocity(direction.multiply(2.5));
								}
							}
						} else if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Brew of Sprouting")) {
							Location l = potion.getLocation();
							
							boolean checkRegion = false;
							
							if(FileHandler.useWorldguard()) {
								if(Main.getWorldGuard() != null) {
									checkRegion = true;
									if(!Main.getWorldGuard().canBuild(p, l)) {
										p.sendMessage("You don't have permission to use this potion here!");
										e.setCancelled(true);
										return;
									}
								}
							}
							
							for(int x = l.getBlockX()-2; x < l.getBlockX()+2; x++) {
								for(int y = l.getBlockY()-2; y < l.getBlockY()+2; y++) {
									for(int z = l.getBlockZ()-2; z < l.getBlockZ()+2; z++) {
										Block b = l.getWorld().getBlockAt(x, y, z);
											if(!checkRegion || Main.getWorldGuard().canBuild(p, b)) {
												if(b.getType() == Material.CROPS) {
													// Crops are set straight to the ripe data value.
													// Crops that are already ripe are left untouched.
													if(b.getData() != CropState.RIPE.getData()) {
														b.setData(CropState.RIPE.getData());
													}
												} else if(b.getType() == Material.SAPLING) {
													// The sapling's species comes from its data. The
													// sapling is cleared first so that generateTree can
													// use that cell for the trunk.
													TreeType treeType = getType(b.getData());
													
													b.setType(Material.AIR);
													b.getLocation().getWorld().generateTree(b.getLocation(), treeType);
												}
											}
									}
								}
							}
						}
					}
				}
				
				// The entry is removed for any splash by a tracked player, even when the recorded
				// item matched none of the brews above.
				throwpotion.remove(p);
			}
		}
	}
	/**
	 * Only the low three bits of the sapling data pick the species, and higher bits are masked
	 * off. Example: data 10 (binary 1010) gives 2, which is birch or tall birch at even odds.
	 * Values 6 and 7 fall through to TREE.
	 */
	public static TreeType getType(byte data) {
		Random rnd = new Random();
		switch(data & 7) {
		case 0:
			if(rnd.nextInt(2)+0==0) {
				return TreeType.TREE;
			} else {
				return TreeType.BIG_TREE;
			}
		case 1:
			return TreeType.TALL_REDWOOD;
		case 2:
			if(rnd.nextInt(2)+0==0) {
				return TreeType.BIRCH;
			} else {
				return TreeType.TALL_BIRCH;
			}
		case 3:
			return TreeType.JUNGLE;
		case 4:
			return TreeType.ACACIA;
		case 5:
			return TreeType.DARK_OAK;
		}
		return TreeType.TREE;
	}
	/**
	 * Waits 100 ticks, then hands the list to removeIceBlocks, which thaws it gradually.
	 */
	public void removeIce(final ArrayList<Block> blocks) {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			public void run() {
				removeIceBlocks(blocks);
			}
		}, 100); //5 seconds
	}
	/**
	 * Every 2 ticks one random cell is taken from the list and turned back to water if it is still
	 * ice. The cell is then dropped and the task reschedules until the list is empty. Twenty
	 * frozen cells take about 40 ticks. The caller's list is modified in place.
	 */
	public void removeIceBlocks(final ArrayList<Block> blocks) {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			public void run() {
				if(blocks.size()>0) {
					ArrayList<Block> newb =blocks;
					Random rnd = new Random();
					// size()-1-0+1 is just size(), so the index is uniform over 0..size-1.
					Block pos = newb.get(rnd.nextInt(blocks.size()-1-0+1)+0);
					if(pos.getType() == Material.ICE) {
						pos.setType(Material.WATER);
					}
					newb.remove(newb.indexOf(pos));
					removeIceBlocks(newb);
				}
			}
		}, 2);
	}
	/**
	 * After 100 ticks, seeds a fresh list of all nine cage indices for the entity and starts
	 * removing them one at a time. A second freeze of the same entity replaces its remaining list.
	 */
	public void removeIceEntity(final LivingEntity e) {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			public void run() {
				ArrayList<Integer> blocks = new ArrayList<>();
				blocks.add(0);
				blocks.add(1);
				blocks.add(2);
				blocks.add(3);
				blocks.add(4);
				blocks.add(5);
				blocks.add(6);
				blocks.add(7);
				blocks.add(8);
				iceblocksentity.put(e, blocks);
				removeIceBlocksEntity(e);
			}
		}, 100); //5 seconds
	}
	/**
	 * Maps each caged entity to the cage indices (0..8) not yet cleared.
	 */
	HashMap<LivingEntity, ArrayList<Integer>> iceblocksentity = new HashMap<>();
	/**
	 * The cell for each index is rebuilt from the entity's current location, not its location when
	 * frozen. An entity that has moved therefore has ice cleared around its new position. The map
	 * entry is removed once no indices remain.
	 */
	public void removeIceBlocksEntity(final LivingEntity e) {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			public void run() {
				Location loc = e.getLocation();
				ArrayList<Integer> blocks = iceblocksentity.get(e);
				if(blocks != null && blocks.size()>0) {
					Random rnd = new Random();
					int pos = blocks.get(rnd.nextInt(blocks.size()-1-0+1)+0);
					
					// pos is an int, so indexOf boxes it to find its slot, and remove(int) then
					// deletes by that slot. Passing pos directly to remove would delete by
					// position instead of by value.
					blocks.remove(blocks.indexOf(pos));
					iceblocksentity.put(e, blocks);
					
					// Index-to-offset table that mirrors the cage order in onPotionSplash. Only
					// cells that are still ice are turned to air.
					if(pos == 0) {
						Block b = e.getWorld().getBlockAt(loc.getBlockX()+1, loc.getBlockY(), loc.getBlockZ());
						if(b.getType() == Material.ICE) {
							b.setType(Material.AIR);
						}
					} else if(pos == 1) {
						Block b = e.getWorld().getBlockAt(loc.getBlockX()-1, loc.getBlockY(), loc.getBlockZ());
						if(b.getType() == Material.ICE) {
							b.setType(Material.AIR);
						}
					} else if(pos == 2) {
						Block b = e.getWorld().getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()+1);
						if(b.getType() == Material.ICE) {
							b.setType(Material.AIR);
						}
					} else if(pos == 3) {
						Block b = e.getWorld().getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()-1);
						if(b.getType() == Material.ICE) {
							b.setType(Material.AIR);
						}
					} else if(pos == 4) {
						Block b = e.getWorld().getBlockAt(loc.getBlockX()+1, loc.getBlockY()+1, loc.getBlockZ());
						if(b.getType() == Material.ICE) {
							b.setType(Material.AIR);
						}
					} else if(pos == 5) {
						Block b = e.getWorld().getBlockAt(loc.getBlockX()-1, loc.getBlockY()+1, loc.getBlockZ());
						if(b.getType() == Material.ICE) {
							b.setType(Material.AIR);
						}
					} else if(pos == 6) {
						Block b = e.getWorld().getBlockAt(loc.getBlockX(), loc.getBlockY()+1, loc.getBlockZ()+1);
						if(b.getType() == Material.ICE) {
							b.setType(Material.AIR);
						}
					} else if(pos == 7) {
						Block b = e.getWorld().getBlockAt(loc.getBlockX(), loc.getBlockY()+1, loc.getBlockZ()-1);
						if(b.getType() == Material.ICE) {
							b.setType(Material.AIR);
						}
					} else if(pos == 8) {
						Block b = e.getWorld().getBlockAt(loc.getBlockX(), loc.getBlockY()+2, loc.getBlockZ());
						if(b.getType() == Material.ICE) {
							b.setType(Material.AIR);
						}
					}
					removeIceBlocksEntity(e);
				} else {
					iceblocksentity.remove(e);
				}
			}
		}, 2);
	}
	/**
	 * Ice Shard and Icy Needle are ghast tears, which vanilla brewing accepts. Their presence in
	 * any slot cancels the brew.
	 */
	public void onBrewEvent(BrewEvent e) {
		BrewerInventory contents = e.getContents();
		for(ItemStack i: contents) {
			if(i != null && i.hasItemMeta()) {
				if(i.getItemMeta().hasDisplayName()) {
					if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Ice Shard") || 
							i.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Icy Needle")) {
						e.setCancelled(true);
					}
				}
			}
		}
	}
	/**
	 * The code treats contents[0] as the result slot and indices 1 and up as the grid. Permission
	 * checks apply to the result, and specific recipes then validate their ingredients.
	 */
	public void onCraftEvent(CraftItemEvent e) {
		Player p = (Player)e.getWhoClicked();
		CraftingInventory inventory = e.getInventory();
		if(inventory==null)return;
		if(inventory.getContents()==null)return;
		ItemStack[] contents = inventory.getContents();
		// contents[0] is dereferenced without a null check, so this assumes a result item is
		// present.
		if(contents[0].hasItemMeta()) {
			if(contents[0].getItemMeta().hasDisplayName()) {
				String name = contents[0].getItemMeta().getDisplayName();
				if(name.equals(ChatColor.WHITE+"Blood Infuser")) {
					if(!p.hasPermission("witcheryx.bloodinfuser")) {
						p.sendMessage("You don't have permission to use the blood infuser!");
						e.setCancelled(true);
					}
				} else if(name.equals(ChatColor.WHITE+"Arcane Infuser")) {
					if(!p.hasPermission("witcheryx.arcaneinfuser")) {
						p.sendMessage("You don't have permission to use the arcane infuser!");
						e.setCancelled(true);
					}
				} else if(name.equals(ChatColor.WHITE+"Dark Circle Emitter")) {
					if(!p.hasPermission("witcheryx.darkcircle")) {
						p.sendMessage("You don't have permission to use the dark circle!");
						e.setCancelled(true);
					}
				} else if(name.equals(ChatColor.WHITE+"Transfuser Core")) {
					if(!p.hasPermission("witcheryx.transfuser")) {
						p.sendMessage("You don't have permission to use the transfuser!");
						e.setCancelled(true);
					}
				} else if(name.equals(ChatColor.WHITE+"Kettle")) {
					if(!p.hasPermission("witcheryx.kettle")) {
						p.sendMessage("You don't have permission to use the kettle!");
						e.setCancelled(true);
					}
				} else if(name.equals(ChatColor.WHITE+"Witch's Oven")) {
					if(!p.hasPermission("witcheryx.oven")) {
						p.sendMessage("You don't have permission to use the witch's oven!");
						e.setCancelled(true);
					}
				} else if(name.equals(ChatColor.WHITE+"Poppet Stand")) {
					if(!p.hasPermission("witcheryx.poppetstand")) {
						p.sendMessage("You don't have permission to use the poppet stand!");
						e.setCancelled(true);
					}
				} else if(name.equals(ChatColor.WHITE+"Icy Needle")) {
					// An Icy Needle may only be made with named Ice Shards: any ghast tear in the
					// grid without that exact name cancels. The return skips the general rule
					// below, which would otherwise reject the Ice Shards themselves.
					for(int x = 1; x < contents.length; x++) {
						if(contents[x] != null && contents[x].getType() == Material.GHAST_TEAR) {
							if(contents[x].hasItemMeta()) {
								if(contents[x].getItemMeta().hasDisplayName()) {
									if(!contents[x].getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Ice Shard")) {
										e.setCancelled(true);
									}
								} else {
									e.setCancelled(true);
								}
							} else {
								e.setCancelled(true);
							}
						}
					}
					return;
				} else if(name.equals(ChatColor.WHITE+"Altar Base")) {
					// The first prismarine shard in the grid decides. A Magical Rock returns at
					// once without cancelling; any other shard cancels. With no shard in the grid,
					// the code falls through to the general rule.
					for(int x = 1; x < contents.length; x++) {
						if(contents[x] != null && contents[x].getType() == Material.PRISMARINE_SHARD) {
							if(contents[x].hasItemMeta()) {
								if(contents[x].getItemMeta().hasDisplayName()) {
									if(!contents[x].getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Magical Rock")) {
										e.setCancelled(true);
										return;
									}
									// A Magical Rock is the valid ingredient, so the rock checks below are skipped
									return;
								} else {
									e.setCancelled(true);
									return;
								}
							} else {
								e.setCancelled(true);
								return;
							}
						}
					}
				}
			}
		}
		
		// Rocks, Magical Rocks, Ice Shards and Icy Needles use vanilla materials, so vanilla
		// recipes would accept them. Every other recipe containing one is cancelled. The
		// permission branches above also reach this loop.
		for(ItemStack item: contents) {
			if(item == null) {
				continue;
			}
			
			if(item.getType() == Material.PRISMARINE_SHARD) {
				if(item.hasItemMeta()) {
					if(item.getItemMeta().hasDisplayName()) {
						if(item.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Rock") || 
								item.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Magical Rock")) {
							e.setCancelled(true);
						}
					}
				}
			} else if(item.getType() == Material.GHAST_TEAR) {
				if(item.hasItemMeta()) {
					if(item.getItemMeta().hasDisplayName()) {
						if(item.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Ice Shard") ||
								item.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Icy Needle")) {
							e.setCancelled(true);
						}
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Players and armor stands are skipped. For witches the roll 0..100 gives Mandrake Root on
	 * 0..60 (61 values), Belladonna Lily on 61..95 (35 values) and Witch's Hand on 96..100 (5
	 * values).
	 */
	public void onMobKill(EntityDeathEvent e) {
		if(e.getEntity() instanceof Player || e.getEntity() instanceof ArmorStand) {} else {
			if(e.getEntity().getType() == EntityType.WITCH) {
				Random rnd = new Random();
				int chance = rnd.nextInt(101)+0;
				if(chance <= 60) {
					ItemStack mr = new ItemStack(FileHandler.getMandrake());
					ItemMeta mrm = mr.getItemMeta();
					mrm.setDisplayName(ChatColor.WHITE+"Mandrake Root");
					mr.setItemMeta(mrm);
					e.getEntity().getWorld().dropItemNaturally(e.getEntity().getLocation(), mr);
				} else if(chance <= 95) {
					ItemStack bl = new ItemStack(FileHandler.getBelladonna());
					ItemMeta blm = bl.getItemMeta();
					blm.setDisplayName(ChatColor.WHITE+"Belladonna Lily");
					bl.setItemMeta(blm);
					e.getEntity().getWorld().dropItemNaturally(e.getEntity().getLocation(), bl);
				} else {
					ItemStack wh = new ItemStack(Material.RABBIT_FOOT);
					ItemMeta whm = wh.getItemMeta();
					whm.setDisplayName(ChatColor.WHITE+"Witch's Hand");
					wh.setItemMeta(whm);
					e.getEntity().getWorld().dropItemNaturally(e.getEntity().getLocation(), wh);
				}
			}
			
			// A separate roll for every other mob, witches included, drops Monster Essence on
			// 0..33, which is 34 of 101 values.
			Random rnd = new Random();
			int chance = rnd.nextInt(101)+0;
			
			if(chance <= 33) {
				ItemStack me = new ItemStack(Material.FERMENTED_SPIDER_EYE);
				ItemMeta mem = me.getItemMeta();
				mem.setDisplayName(ChatColor.WHITE+"Monster Essence");
				me.setItemMeta(mem);
				e.getEntity().getWorld().dropItemNaturally(e.getEntity().getLocation(), me);
			}
		}
	}
	/**
	 * Handles commands from the raw chat message before the server dispatches them. Exact admin
	 * subcommands come first, and each cancels and returns. After them come the name-gated test
	 * commands, then the general /wx and /witcheryx parser.
	 */
	public void onCommandProcess(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		String cmd = e.getMessage();
		
		// equalsIgnoreCase compares the whole message, so extra words or doubled spaces do not
		// match. Without the permission, the message falls through to the /witcheryx parser below.
		if(e.getMessage().equalsIgnoreCase("/witcheryx dump") && e.getPlayer().hasPermission(new Permission("witcheryx.dump"))) {
			if(ReportError.caughtExceptions.size() > 0) {
				e.getPlayer().sendMessage(Main.PREFIX+"Creating error dump for "+ReportError.caughtExceptions.size()+" unhandled errors");
				ReportError.dump(e.getPlayer());
			} else {
				e.getPlayer().sendMessage(Main.PREFIX+"Error dump not created, no exceptions were found");
			}
			e.setCancelled(true);
			return;
		}
		
		if(e.getMessage().equalsIgnoreCase("/witcheryx errors") && e.getPlayer().hasPermission(new Permission("witcheryx.errors"))) {
			e.getPlayer().sendMessage(Main.PREFIX+"Currently "+ReportError.caughtExceptions.size()+" unhandled errors");
			e.setCancelled(true);
			return;
		}
		
		if(e.getMessage().equalsIgnoreCase("/witcheryx reload") && e.getPlayer().hasPermission(new Permission("witcheryx.reload"))) {
			e.getPlayer().sendMessage(Main.PREFIX+"Reloading WitcheryX version "+Main.pl.getDescription().getVersion()+"...");
			main.reload();
			e.setCancelled(true);
			return;
		}
		
		// The f and p variants differ only in the boolean passed to ReportError.dump.
		if(e.getMessage().equalsIgnoreCase("/witcheryx dump f") && e.getPlayer().hasPermission(new Permission("witcheryx.dump"))) {
			if(ReportError.caughtExceptions.size() > 0) {
				e.getPlayer().sendMessage(Main.PREFIX+"Creating error dump for "+ReportError.caughtExceptions.size()+" unhandled errors");
				ReportError.dump(e.getPlayer(), true);
			} else {
				e.getPlayer().sendMessage(Main.PREFIX+"Error dump not created, no exceptions were found");
			}
			
			e.setCancelled(true);
			return;
		}
		
		if(e.getMessage().equalsIgnoreCase("/witcheryx dump p") && e.getPlayer().hasPermission(new Permission("witcheryx.dump"))) {
			if(ReportError.caughtExceptions.size() > 0) {
				e.getPlayer().sendMessage(Main.PREFIX+"Creating error dump for "+ReportError.caughtExceptions.size()+" unhandled errors");
				ReportError.dump(e.getPlayer(), false);
			} else {
				e.getPlayer().sendMessage(Main.PREFIX+"Error dump not created, no exceptions were found");
			}
			
			e.setCancelled(true);
			return;
		}
		
		// Test commands for specific player names
		if((e.getPlayer().getName().equals("DevUserOne")||e.getPlayer().getName().equals("DevUserTwo")) && e.getPlayer().hasPermission(new Permission("witcheryx.items"))) {
			// These test commands never cancel the event, so the server still processes the
			// command text afterwards.
			if(e.getMessage().equals("/mana")) {
				// Reads the PlayerInformation stored by playerJoin: it raises the cap to 1000 and
				// then adds 500.
				Main.connectedPlayers.get(e.getPlayer()).setMaxMagicLevel(1000);
				Main.connectedPlayers.get(e.getPlayer()).addMagicLevel(500);
			}
			if(e.getMessage().equals("/fetish")) {
				ItemStack i = new ItemStack(Material.ARMOR_STAND);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName(ChatColor.WHITE+"Shrieking Scarecrow Fetish");
				i.setItemMeta(im);
				e.getPlayer().getInventory().addItem(new ItemStack[] {i});
			}
			if(e.getMessage().equals("/altarblock")) {
				ItemStack i = new ItemStack(Material.STONE);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName(ChatColor.WHITE+"Altar Block");
				// Durability 6 is one of the two stone data values (5 or 6) that onBlockBreak
				// treats as rock-dropping stone.
				i.setDurability((short)6);
				i.setItemMeta(im);
				e.getPlayer().getInventory().addItem(new ItemStack[] {i});
			}
			if(e.getMessage().equals("/altar")) {
				ItemStack i = new ItemStack(Material.STONE);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName(ChatColor.WHITE+"Altar");
				im.addEnchant(Enchantments.GLOW, 1, true);
				i.setDurability((short)6);
				i.setItemMeta(im);
				e.getPlayer().getInventory().addItem(new ItemStack[] {i});
			}
			if(e.getMessage().equals("/hand")) {
				ItemStack i = new ItemStack(Material.RABBIT_FOOT);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName(ChatColor.WHITE+"Witch's Hand");
				i.setItemMeta(im);
				e.getPlayer().getInventory().addItem(new ItemStack[] {i});
			}
			if(e.getMessage().equals("/book")) {
				for(ItemStack i: WitcheryBook.BOOKS.keySet()) {
					p.getInventory().addItem(new ItemStack[]{i});
				}
				ItemStack transfuser = new ItemStack(Material.FURNACE);
				ItemMeta transfuserM = transfuser.getItemMeta();
				transfuserM.setDisplayName(ChatColor.WHITE+"Transfuser");
				transfuserM.addEnchant(Enchantment.DURABILITY, 5, true);
				transfuser.setItemMeta(transfuserM);
				p.getInventory().addItem(new ItemStack[]{transfuser});
			}
			Dev.message("DSA");
			if(e.getMessage().equals("/transfuser")) {
				Dev.message("ADD");
				ItemStack transfuser = new ItemStack(Material.FURNACE);
				ItemMeta transfuserM = transfuser.getItemMeta();
				transfuserM.setDisplayName(ChatColor.WHITE+"Transfuser");
				transfuserM.addEnchant(Enchantment.DURABILITY, 5, true);
				transfuser.setItemMeta(transfuserM);
				p.getInventory().addItem(new ItemStack[]{transfuser});
			}
			if(e.getMessage().equals("/spiritworld")) {
				if(e.getPlayer().getWorld().getName().equals(Main.DEFAULT_WORLD.getName())) {
					Main.SpiritWorld.teleport(e.getPlayer());
				} else if(e.getPlayer().getWorld().getName().equals(Main.SpiritWorld.getWorld().getName())) {
					Main.SpiritWorld.leave(e.getPlayer());
				}
			} else if(e.getMessage().equals("/generate dw")) {
				// The dark world is created with DarkWorldGenerator only if it is not already
				// loaded. Later calls reuse the loaded world.
				World world = Bukkit.getWorld("dark_world");
				if (world == null) {
					WorldCreator c = new WorldCreator("dark_world");
				    c.generator(new DarkWorldGenerator());  // set this world's ChunkGenerator
				    world = c.createWorld();
				}
				e.getPlayer().teleport(world.getSpawnLocation());
			} else if(e.getMessage().startsWith("/tpworld ")) {
				// The second space-separated word is taken as the world name.
				e.getPlayer().teleport(Bukkit.getWorld(e.getMessage().split(" ")[1]).getSpawnLocation());
			}
		}
		// The trailing space is required, so a bare "/wx" is not handled here. The admin
		// subcommands above have already returned.
		if(cmd.toLowerCase().startsWith("/wx ") || cmd.toLowerCase().startsWith("/witcheryx ")) {
			String[] args = cmd.split(" ");
			// split drops trailing empty strings, so "/wx " becomes a single element and returns
			// here without cancelling.
			if(args.length < 2) return;
			if(args[1].equalsIgnoreCase("guide")) {
				CraftingRecipesUtil.openCraftingBook(p);
				p.sendMessage("Opening the WitcheryX guide.");
			} else if(args[1].equalsIgnoreCase("items")) {
				if(p.hasPermission(new Permission("witcheryx.items"))) {
					p.sendMessage("To give yourself items, type '/wx <item name>' For example: '/wx Altar Base'");
					p.sendMessage(ChatColor.BOLD+"Items:");
					for(ItemStack i: Items.CustomItems) {
						p.sendMessage(i.getItemMeta().getDisplayName());
					}
					for(ArcaneRecipe ar: ArcaneInfuser.ArcaneRecipes) {
						p.sendMessage(ar.Output.getItemMeta().getDisplayName());
					}
					for(BrewRecipe br: Kettle.BrewRecipes) {
						p.sendMessage(br.Output.getItemMeta().getDisplayName());
					}
					
					p.sendMessage(ChatColor.BOLD+"Blocks:");
					for(ItemStack i: Blocks.CustomBlocks) {
						p.sendMessage(i.getItemMeta().getDisplayName());
					}
				} else {
					p.sendMessage("You don't have permission to list the plugin's items");
				}
			} else {
				// Rebuilds the item name from every word after the subcommand position, joined by
				// single spaces. Example: "/wx Altar Base" becomes "Altar Base".
				String item = "";
				for(int x = 1; x < args.length; x++) {
					if(item.equals("")) {
						item = args[x];
					} else {
						item += " "+args[x];
					}
				}
				// Search order is custom items, arcane recipe outputs, brew outputs, then custom
				// blocks. A later collection is searched only if no earlier one produced a match.
				// Names are lowercased and stripped of formatting before comparison, so colour
				// codes and case do not matter.
				boolean validItem = false;
				for(ItemStack i: Items.CustomItems) {
					if(CraftingRecipesUtil.clearFormatting(i.getItemMeta().getDisplayName().toLowerCase()).equals(item.toLowerCase())) {
						if(p.hasPermission(new Permission("witcheryx.items"))) {
							p.getInventory().addItem(new ItemStack[]{i.clone()});
							p.sendMessage("Adding "+i.getItemMeta().getDisplayName()+" to your inventory");
							validItem = true;
						} else {
							p.sendMessage("You don't have permission to give yourself items!");
						}
					}
				}
				if(!validItem) {
					for(ArcaneRecipe ar: ArcaneInfuser.ArcaneRecipes) {
						if(CraftingRecipesUtil.clearFormatting(ar.Output.getItemMeta().getDisplayName().toLowerCase()).equals(item.toLowerCase())) {
							if(p.hasPermission(new Permission("witcheryx.items"))) {
								p.getInventory().addItem(new ItemStack[]{ar.Output.clone()});
								p.sendMessage("Adding "+ar.Output.getItemMeta().getDisplayName()+" to your inventory");
								validItem = true;
							} else {
								p.sendMessage("You don't have permission to give yourself items!");
							}
						}
					}
				}
				if(!validItem) {
					for(BrewRecipe br: Kettle.BrewRecipes) {
						if(CraftingRecipesUtil.clearFormatting(br.Output.getItemMeta().getDisplayName().toLowerCase()).equals(item.toLowerCase())) {
							if(p.hasPermission(new Permission("witcheryx.items"))) {
								p.getInventory().addItem(new ItemStack[]{br.Output.clone()});
								p.sendMessage("Adding "+br.Output.getItemMeta().getDisplayName()+" to your inventory");
								validItem = true;
							} else {
								p.sendMessage("You don't have permission to give yourself items!");
							}
						}
					}
				}
				if(!validItem) {
					for(ItemStack i: Blocks.CustomBlocks) {
						if(CraftingRecipesUtil.clearFormatting(i.getItemMeta().getDisplayName().toLowerCase()).equals(item.toLowerCase())) {
							if(p.hasPermission(new Permission("witcheryx.items"))) {
								p.getInventory().addItem(new ItemStack[]{i.clone()});
								p.sendMessage("Adding "+i.getItemMeta().getDisplayName()+" to your inventory");
								validItem = true;
							} else {
								p.sendMessage("You don't have permission to give yourself items!");
							}
						}
					}
				}
				if(!validItem) {
					p.sendMessage(item+" isn't a valid custom item! use '/wx items' to have a list of all the items");
				}
			}
			
			// Every /wx or /witcheryx message with at least one argument is cancelled, so the
			// server never reports it as an unknown command.
			e.setCancelled(true);
		}
	}
	public void onPlayerClick(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		// Only main-hand right-clicks are handled. Off-hand interactions fire a separate event and
		// are ignored.
		if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if(e.getHand() == EquipmentSlot.HAND) {
				ItemStack i = p.getInventory().getItemInMainHand();
				if(i != null) {
					if(i.getType() == Material.ARROW) {
						if(i.getItemMeta() != null) {
							if(i.getItemMeta().hasDisplayName()) {
								if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Tagkit - Empty")) {
									// Self-tagging requires sneaking and more than 2 health. Every
									// attempt uses up one empty tagkit, and success (roll 0..25,
									// 26 of 101) also costs 2 health.
									if(p.isSneaking() && p.getHealth() > 2) {
										String name = p.getName();
										Random rnd = new Random();
										int chance = rnd.nextInt(101)+0;
										if(chance <= 25) {
											ItemStack newI = new ItemStack(i.getType());
											ItemMeta im = i.getItemMeta();
											im.setDisplayName(ChatColor.WHITE+"Tagkit - "+name);
											im.addEnchant(Enchantment.DURABILITY, 5, true);
											newI.setItemMeta(im);
											// The used tagkit is decremented. When it was the last
											// one, the filled tagkit takes over the hand slot;
											// otherwise it is added to the inventory. In the
											// spirit world the filled tagkit is not given and the
											// player is sent out.
											int am = i.getAmount();
											--am;
											if(am==0) {
												p.getInventory().remove(i);
												if(!p.getLocation().getWorld().getName().equals(Main.SpiritWorld.getWorld().getName())) {
													p.getInventory().setItemInMainHand(newI);
												}
											} else {
												i.setAmount(am);
												if(!p.getLocation().getWorld().getName().equals(Main.SpiritWorld.getWorld().getName())) {
													p.getInventory().addItem(new ItemStack[]{newI});
												}
											}
											p.updateInventory();
											p.setHealth(p.getHealth()-2);
											p.playEffect(EntityEffect.HURT);
											p.sendMessage("Successfully obtained a tagkit from yourself!");
											p.playSound(p.getLocation(), Sound.BLOCK_NOTE_PLING, 1f, 1f);
											if(p.getLocation().getWorld().getName().equals(Main.SpiritWorld.getWorld().getName())) {
												Main.SpiritWorld.leave(p);
											}
										} else {
											p.sendMessage("You failed to get a tagkit from yourself!");
											p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1f, 1f);
											int am = i.getAmount();
											--am;
											if(am==0) {
												p.getInventory().remove(i);
											} else {
												i.setAmount(am);
											}
											p.updateInventory();
										}
									}
								}
							}
						}
					} else if(i.getType() == Material.STICK) {
						if(i.hasItemMeta()) {
							if(i.getItemMeta().hasDisplayName()) {
								if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Divining Rod") || 
										i.getItemMeta().getDisplayName().equals(ChatColor.AQUA+"Magical Divining Rod")) {
									// The rod does nothing when clicking a slab, the material the
									// Dark Circle Emitter is placed as in onBlockPlace.
									if(e.getClickedBlock() != null && e.getClickedBlock().getType() == Material.STEP) {
										return;
									}
									if(!FileHandler.useDivingRod()) {
										return;
									}
									// The plain rod searches 4 blocks and the magical rod 10.
									int maxDistance = 0;
									if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Divining Rod")) {
										maxDistance = 4;
									} else {
										maxDistance = 10;
									}
									try {
									// Only one search per player can run at a time, tracked by the
									// usingDiviningRod entry until its countdown ends.
									if(!usingDiviningRod.containsKey(p)) {
										Block emerald = null;
										Block diamond = null;
										Block gold = null;
										Block redstone = null;
										Block lapis = null;
										Block iron = null;
										Block coal = null;
										
										Location toLocation = null;
										
										// The cube spans -max..max-1 on each axis: 512 cells for
										// the plain rod and 8000 for the magical one. Each
										// variable keeps the last match in x, y, z order, which
										// need not be the nearest.
										for(int x = p.getLocation().getBlockX()-maxDistance; x < p.getLocation().getBlockX()+maxDistance; x++) {
											for(int y = p.getLocation().getBlockY()-maxDistance; y < p.getLocation().getBlockY()+maxDistance; y++) {
												for(int z = p.getLocation().getBlockZ()-maxDistance; z < p.getLocation().getBlockZ()+maxDistance; z++) {
													
													Block b = p.getWorld().getBlockAt(x, y, z);
													
													if(b.getType() == Material.EMERALD_ORE) {
														emerald = b;
													}
													if(b.getType() == Material.DIAMOND_ORE) {
														diamond = b;
													}
													if(b.getType() == Material.GOLD_ORE) {
														gold = b;
													}
													if(b.getType() == Material.REDSTONE_ORE) {
														redstone = b;
													}
													if(b.getType() == Material.LAPIS_ORE) {
														lapis = b;
													}
													if(b.getType() == Material.IRON_ORE) {
														iron = b;
													}
													if(b.getType() == Material.COAL_ORE) {
														coal = b;
													}
												}
											}
										}
										
										// Only the highest-ranked ore found is reported: emerald,
										// diamond, gold, redstone, lapis, iron, then coal. The
										// distance shown is truncated to whole blocks.
										if(emerald != null) {
											toLocation = emerald.getLocation();
											p.sendMessage("Located an ore with the value of "+ItemValues.get(Material.EMERALD)+" "+
													((int)p.getLocation().distance(toLocation))+" blocks away");
										} else if(diamond != null) {
											toLocation = diamond.getLocation();
											p.sendMessage("Located an ore with the value of "+ItemValues.get(Material.DIAMOND)+" "+
													((int)p.getLocation().distance(toLocation))+" blocks away");
										} else if(gold != null) {
											toLocation = gold.getLocation();
											p.sendMessage("Located an ore with the value of "+ItemValues.get(Material.GOLD_INGOT)+" "+
													((int)p.getLocation().distance(toLocation))+" blocks away");
										} else if(redstone != null) {
											toLocation = redstone.getLocation();
											p.sendMessage("Located an ore with the value of "+ItemValues.get(Material.REDSTONE)+" "+
													((int)p.getLocation().distance(toLocation))+" blocks away");
										} else if(lapis != null) {
											toLocation = lapis.getLocation();
											p.sendMessage("Located an ore with the value of "+ItemValues.get(Material.LAPIS_ORE)+" "+
													((int)p.getLocation().distance(toLocation))+" blocks away");
										} else if(iron != null) {
											toLocation = iron.getLocation();
											p.sendMessage("Located an ore with the value of "+ItemValues.get(Material.IRON_INGOT)+" "+
													((int)p.getLocation().distance(toLocation))+" blocks away");
										} else if(coal != null) {
											toLocation = coal.getLocation();
											p.sendMessage("Located an ore with the value of "+ItemValues.get(Material.COAL)+" "+
													((int)p.getLocation().distance(toLocation))+" blocks away");
										}
										
										if(toLocation != null) {
											// Offsets the block corner by 0.5 on each axis so the
											// particle line aims at the centre of the ore block.
											toLocation = new Location(toLocation.getWorld(), toLocation.getX()+0.5, toLocation.getY()+0.5, toLocation.getZ()+0.5);
											// Starts the countdown at 8. showDiviningRodParticles
											// decrements before drawing, so the line is drawn 7
											// times at 10-tick intervals, and the eighth run
											// clears the entry.
											usingDiviningRod.put(p, 8);
											showDiviningRodParticles(p, toLocation);
										} else {
											p.sendMessage("No ores found nearby!");
											return;
										}
									} else {
										p.sendMessage("The divining rod is already in use");
									}
									} catch(Exception ex) {
										ex.printStackTrace();
									}
									return;
								}
							}
						}
					} else if(i.getType() == Material.SPLASH_POTION) {
						if(i.hasItemMeta()) {
							if(i.getItemMeta().hasDisplayName()) {
								String name = i.getItemMeta().getDisplayName();
								for(BrewRecipe BR: Kettle.BrewRecipes) {
									if(name.equals(BR.Output.getItemMeta().getDisplayName())) {
										// Records the potion only if its name matches a kettle
										// brew output, so onPotionSplash can apply the effect. The
										// return skips all further click handling.
										throwpotion.put(p, i);
									}
								}
								return;
							}
						}
					} else if(i.getType() == Material.ARMOR_STAND) {
						if(e.getAction() == Action.RIGHT_CLICK_BLOCK) {
							if(p.getInventory().getItemInMainHand().hasItemMeta()) {
								if(p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName()) {
									// A fetish with the bare name has not been infused, so its
									// placement is blocked either way.
									if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE+"Scarecrow Fetish")) {
										if(p.hasPermission("witcheryx.fetish")) {
											p.sendMessage("This fetish isn't infused!");
											e.setCancelled(true);
											
										} else {
											e.getPlayer().sendMessage("You don't have permission to use fetishes!");
											e.setCancelled(true);
										}
									} else if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().contains(" Scarecrow Fetish")) {
										if(p.hasPermission("witcheryx.fetish")) {
											String s = p.getInventory().getItemInMainHand().getItemMeta().getDisplayName();
											s = CraftingRecipesUtil.clearFormatting(s);
											s = s.replaceAll(" Scarecrow Fetish", "");
											s = s.toUpperCase();
											FetishType type = FetishType.valueOf(s);
											// The fetish goes in the cell above the clicked block,
											// is owned by the player's UUID string, and starts
											// DISABLED with an empty list.
											RegisterBlocks.Fetishes.add(new Fetish(
													e.getClickedBlock().getWorld().getBlockAt(e.getClickedBlock().getX(), e.getClickedBlock().getY()+1, e.getClickedBlock().getZ()), 
													p.getUniqueId().toString(), type, new ArrayList<>(), Fetish.Mode.DISABLED));
											int amount = p.getInventory().getItemInMainHand().getAmount();
											// One fetish item is used up. The last one clears the
											// held slot, and the cancel keeps the vanilla armor
											// stand from being placed as well.
											if(amount == 1) {
												p.getInventory().setItem(p.getInventory().getHeldItemSlot(), new ItemStack(Material.AIR));
											} else {
												p.getInventory().getItemInMainHand().setAmount(amount-1);
											}
											
											e.setCancelled(true);
											
										} else {
											e.getPlayer().sendMessage("You don't have permission to use fetishes!");
											e.setCancelled(true);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Whenever a plugin book is selected, its pages are rewritten from WitcheryBook, so existing
	 * copies always show the current text. Books are identified by author and title.
	 */
	public void onItemHeld(PlayerItemHeldEvent e) {
		Player p = e.getPlayer();
		ItemStack i = p.getInventory().getItem(e.getNewSlot());
		if(i != null) {
			if(i.getType() == Material.WRITTEN_BOOK) {
				if(i.hasItemMeta()) {
					BookMeta meta = (BookMeta) i.getItemMeta();
					String name = meta.getTitle();
					String author = meta.getAuthor();
					if(author.equals("An Ancient Witch")) {
						if(name.equals("Witch's Journal")) {
							meta.setPages(WitcheryBook.witchJournalPages);
						} else if(name.equals("Witch's Blood Magic")) {
							meta.setPages(WitcheryBook.bloodMagicPages);
						} else if(name.equals("Witch's Arcane Magic")) {
							meta.setPages(WitcheryBook.arcaneMagicPages);
						} else if(name.equals("Witch's Dark Magic")) {
							meta.setPages(WitcheryBook.darkMagicPages);
						} else if(name.equals("Witch's Transfusion Magic")) {
							meta.setPages(WitcheryBook.transfusionMagicPages);
						} else if(name.equals("Witch's Arcane Smelting")) {
							meta.setPages(WitcheryBook.arcaneSmeltingPages);
						} else if(name.equals("Witch's Brewing")) {
							meta.setPages(WitcheryBook.brewingPages);
						} else if(name.equals("Witch's Collecting Fumes")) {
							meta.setPages(WitcheryBook.collectingFumesPages);
						} else if(name.equals("Witch's Spirit World")) {
							meta.setPages(WitcheryBook.spiritWorldPages);
						} else if(name.equals("Witch's Spells")) {
							meta.setPages(WitcheryBook.spellPages);
						} else if(name.equals("Witch's Altar")) {
							meta.setPages(WitcheryBook.altarPages);
						}
						// The meta is written back for every book by this author. A title not
						// listed above is saved unchanged.
						i.setItemMeta(meta);
					}
				}
			}
		}
	}
	
	/**
	 * Maps each player to the number of particle runs left for their active divining-rod search.
	 */
	HashMap<Player, Integer> usingDiviningRod = new HashMap<>();
	
	/**
	 * Runs every 10 ticks while the countdown is above zero. Each run draws a particle line from
	 * 1.5 blocks above the player's feet toward the ore, so the line follows the player as they
	 * move.
	 */
	public void showDiviningRodParticles(final Player p, final Location toLocation) {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()),new Runnable() {
			public void run() {
				int left = usingDiviningRod.get(p);
				--left;
				if(left > 0) {
					Location fromLoc = new Location(p.getWorld(), p.getLocation().getX(), p.getLocation().getY()+1.5, p.getLocation().getZ());
					usingDiviningRod.put(p, left);
					
					Vector from = fromLoc.toVector();
					Vector to = toLocation.toVector();
					
					if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
	                    Vector d = to.subtract(from).normalize();
	                    
	                    // Particles are spaced 0.1 blocks apart along the line.
	                    d=d.multiply(0.1);
	                    
	                    double distance = fromLoc.distance(toLocation);

	                    // The distance bound stops the line at the length measured from the start,
	                    // so it never runs past the ore.
	                    while (from.distanceSquared(to) > 1  && fromLoc.distance(from.toLocation(p.getWorld()))<distance){
	                    	p.getWorld().spawnParticle(Particle.REDSTONE, from.toLocation(p.getWorld()), 1, 0.12, 0.1, 0.12, 0.0);
	                    	from.add(d);
	                    }
					}
					showDiviningRodParticles(p, toLocation);
				} else {
					usingDiviningRod.remove(p);
				}
			}
		}, 10);
	}
	
	/**
	 * Tagging another player. The roll is made before the target's health is checked, so success
	 * needs both a roll of 0..25 and target health above 2. On failure the target is warned and no
	 * tagkit is used.
	 */
	public void onPlayerInteract(PlayerInteractEntityEvent e) {
		Player p = e.getPlayer();
		Entity ent = e.getRightClicked();
		if(ent instanceof Player) {
			Player t = (Player)ent;
			if(e.getHand() == EquipmentSlot.HAND) {
				ItemStack i = p.getInventory().getItemInMainHand();
				if(i != null) {
					if(i.getType() == Material.ARROW) {
						// Calling equals on the constant tolerates an arrow without a display
						// name, which would give null.
						if((ChatColor.WHITE+"Tagkit - Empty").equals(i.getItemMeta().getDisplayName())) {
							String name = t.getName();
							Random rnd = new Random();
							int chance = rnd.nextInt(101)+0;
							if(chance <= 25) {
								if(t.getHealth() > 2) {
									ItemStack newI = new ItemStack(i.getType());
									ItemMeta im = i.getItemMeta();
									im.setDisplayName(ChatColor.WHITE+"Tagkit - "+name);
									im.addEnchant(Enchantment.DURABILITY, 5, true);
									newI.setItemMeta(im);
									int am = i.getAmount();
									--am;
									if(am==0) {
										p.getInventory().remove(i);
										p.getInventory().setItemInMainHand(newI);
									} else {
										i.setAmount(am);
										p.getInventory().addItem(new ItemStack[]{newI});
									}
									p.updateInventory();
									t.setHealth(t.getHealth()-2);
									t.playEffect(EntityEffect.HURT);
									p.sendMessage("Successfully obtained a tagkit from "+name);
									p.getLocation().getWorld().playSound(t.getLocation(), Sound.BLOCK_NOTE_PLING, 1f, 1f);
								} else {
									p.sendMessage(name+" hasn't got enough usable blood!");
									p.getLocation().getWorld().playSound(t.getLocation(), Sound.BLOCK_NOTE_BASS, 1f, 1f);
								}
							} else {
								t.sendMessage("A player just tried to get a tagkit from you!");
								p.sendMessage("You failed to get a tagkit from "+name);
								p.getLocation().getWorld().playSound(t.getLocation(), Sound.BLOCK_NOTE_BASS, 1f, 1f);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The first Hunger Poppet in the inventory bound to this player's name cancels any food-level
	 * change. Uses are stored in the first lore line as "Uses: N". Any exception is swallowed; one
	 * thrown after the cancel, such as missing lore, leaves the change cancelled.
	 */
	public void onPlayerHunger(FoodLevelChangeEvent e) {
		Player p = (Player)e.getEntity();
		if(p==null)return;
		if(p.getInventory() == null) return;
		if(p.getInventory().getContents() == null) return;
		try {
			for(ItemStack stack: p.getInventory().getContents()) {
				if(stack != null) {
					if(stack.getType() == Material.ARMOR_STAND) {
						if(stack.hasItemMeta()) {
							if(stack.getItemMeta().hasDisplayName()) {
								// contains is used, so any name that includes "Hunger Poppet -
								// <player>" counts as bound to that player.
								if(stack.getItemMeta().getDisplayName().contains(ChatColor.WHITE+"Hunger Poppet - "+p.getName())) {
									e.setCancelled(true);
									int left = 0;
									List<String> lore = stack.getItemMeta().getLore();
									left = Integer.valueOf(lore.get(0).replace("Uses: ", ""));
									--left;
									ItemMeta im = stack.getItemMeta();
									im.setLore(Arrays.asList("Uses: "+left));
									stack.setItemMeta(im);
									
									// At zero uses one poppet breaks. The remaining items in the
									// stack share one meta, so their counter is reset to 20.
									if(left <= 0) {
										if(stack.getAmount() > 1) {
											stack.setAmount(stack.getAmount()-1);
											im.setLore(Arrays.asList("Uses: 20"));
											stack.setItemMeta(im);
											p.sendMessage("Your hunger poppet broke!");
											p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1, 1);
										} else {
											p.getInventory().remove(stack);	
											p.sendMessage("Your hunger poppet broke!");
											p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1, 1);
										}
									}
									
									return;
								}
							}
						}
					}
				}
			}
		} catch(Exception ex) {}
	}
	
	/**
	 * A ghost cannot damage another player. Damage to or from non-players is left alone.
	 */
	@EventHandler
	public void onPlayerDamage(EntityDamageByEntityEvent e) {
		Entity damager = e.getDamager();
		Entity damageTaker = e.getEntity();
		
		if(damageTaker instanceof Player && damager instanceof Player) {
			Player damagerPlayer = (Player)damager;
			if(Main.SpiritWorld.GHOSTS.containsKey(damagerPlayer)) {
				e.setCancelled(true);
			}
		}
	}
	
	/**
	 * Checks run in order: ghost immunity, then a leech poppet, then a lethal-hit rescue from an
	 * inventory poppet, then from a poppet stand. The first one that applies returns.
	 */
	public void onPlayerHurt(EntityDamageEvent e) {
		if(e.getEntity() instanceof Player) {
			Player p = (Player)e.getEntity();
			
			if(Main.SpiritWorld.GHOSTS.containsKey(p)) {
				e.setCancelled(true);
				return;
			}
			
			try {
				for(ItemStack stack: p.getInventory().getContents()) {
					if(stack != null) {
						if(stack.getType() == Material.ARMOR_STAND) {
							if(stack.hasItemMeta() && stack.getItemMeta().hasDisplayName() && stack.getItemMeta().getDisplayName().contains(ChatColor.WHITE+"Leech Poppet - "+p.getName())) {
								// The target is whatever follows "Leech Poppet - <owner> - ".
								// Example: "Leech Poppet - Owner - Target" gives "Target".
								String name = stack.getItemMeta().getDisplayName().replace(ChatColor.WHITE+"Leech Poppet - "+p.getName()+" - ", "");
								
								Player t = Bukkit.getPlayer(name);
								// An offline target skips this stack, so a later leech poppet may
								// still redirect the hit.
								if(t == null) {
									continue;
								}
								
								p.sendMessage("Your leech poppet harnessed the damage and inflicted it upon "+name);
								
								e.setCancelled(true);
								t.playEffect(EntityEffect.HURT);
								// The target's health is set directly, clamped at 0, using the raw
								// damage value. No damage event is raised for the target, so ghost
								// immunity and its own poppets do not apply to it.
								t.setHealth(Math.max(0, t.getHealth()-e.getDamage()));
								t.getWorld().playSound(t.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 1f, 1f);
								p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 1f, 1f);
								
								t.getWorld().spawnParticle(Particle.REDSTONE, t.getLocation().getX(), t.getLocation().getY(), t.getLocation().getZ(), 100, 0.35, 1, 0.35, 0);
								p.getWorld().spawnParticle(Particle.REDSTONE, p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), 100, 0.35, 1, 0.35, 0);
								
								
								int left = 0;
								List<String> lore = stack.getItemMeta().getLore();
								left = Integer.valueOf(lore.get(0).replace("Uses: ", ""));
								--left;
								ItemMeta im = stack.getItemMeta();
								im.setLore(Arrays.asList("Uses: "+left));
								stack.setItemMeta(im);
								// A stack with more than one poppet loses one item and the rest
								// are reset to 20 uses.
								if(left == 0) {
									if(stack.getAmount() > 1) {
										stack.setAmount(stack.getAmount()-1);
										im.setLore(Arrays.asList("Uses: 20"));
										stack.setItemMeta(im);
									} else {
										p.getInventory().remove(stack);
									}
								}
								
								return;
							}
						}
					}
				}
			} catch(Exception ex) {}
			
			// The rescue triggers only if the raw damage would bring health below 1.
			if(p.getHealth()-e.getDamage() < 1) {
				for(ItemStack stack: p.getInventory().getContents()) {
					if(stack != null) {
						if(stack.getType() == Material.ARMOR_STAND) {
							// The exact name binds the poppet to this player. Other players' death
							// poppets in the inventory are ignored.
							if((ChatColor.WHITE+"Death Protection Poppet - "+p.getName()).equals(stack.getItemMeta().getDisplayName())) {
								if(stack.getAmount() > 0) {
									stack.setAmount(stack.getAmount()-1);
								} else {
									p.getInventory().remove(stack);
								}
								p.sendMessage("You were saved by your death protection poppet, but it was destroyed in the process!");
								
								e.setCancelled(true);
								p.playEffect(EntityEffect.HURT);
								// Health is restored to 20 after the hit is cancelled.
								p.setHealth(20);
								
								p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 1f, 1f);
								
								p.getWorld().spawnParticle(Particle.REDSTONE, p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), 100, 0.35, 1, 0.35, 0);
								
								return;
							}
						}
					}
				}
				
				// The fallback searches every poppet stand for an entry "DPP - <name>" and
				// consumes the first one found. The return right after removePoppet means the
				// loops never advance past the entry just removed.
				for(PoppetStand ps: RegisterBlocks.PoppetStands) {
					for(String s: ps.Poppets) {
						if(s.equals("DPP - "+p.getName())) {
							ps.removePoppet(s);
							
							p.sendMessage("You were saved by your death protection poppet in your poppet stand, but it was destroyed in the process!");
							
							e.setCancelled(true);
							p.playEffect(EntityEffect.HURT);
							p.setHealth(20);
							
							p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 1f, 1f);
							
							p.getWorld().spawnParticle(Particle.REDSTONE, p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), 100, 0.35, 1, 0.35, 0);
							
							return;
						}
					}
				}
			}
		}
	}
	public void onStructureGrowEvent(StructureGrowEvent e) {
		if(e.getSpecies() == TreeType.BIRCH) {
			int chance = 0;
			Random rnd = new Random();
			chance = rnd.nextInt(101)+0;
		}
	}
	public void onBlockBreak(BlockBreakEvent e) {
		// As in onBlockPlace, ghosts cannot change blocks in the default world.
		if(Main.SpiritWorld.GHOSTS.containsKey(e.getPlayer()) && e.getPlayer().getWorld().getName().equals(Main.DEFAULT_WORLD.getName())) {
			e.setCancelled(true);
			return;
		}
		
		if(e.getPlayer().getWorld().getName().equals(Main.SpiritWorld.getWorld().getName())) {
			// Tall grass in the spirit world drops a plant on rolls 0..10 (11 of 101). A second
			// roll gives Mandrake Root on 0..60 and Belladonna Lily on every other value, since
			// chance2 never exceeds 100.
			if(e.getBlock().getType() == Material.LONG_GRASS) {
				Random rnd = new Random();
				int chance = rnd.nextInt(101)+0;
				if(chance <= 10) {
					int chance2 = rnd.nextInt(101)+0;
					if(chance2 <= 60) {
						ItemStack mr = new ItemStack(FileHandler.getMandrake());
						ItemMeta mrm = mr.getItemMeta();
						mrm.setDisplayName(ChatColor.WHITE+"Mandrake Root");
						mr.setItemMeta(mrm);
						e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), mr);
					} else if(chance2 <= 100) {
						ItemStack bl = new ItemStack(FileHandler.getBelladonna());
						ItemMeta blm = bl.getItemMeta();
						blm.setDisplayName(ChatColor.WHITE+"Belladonna Lily");
						bl.setItemMeta(blm);
						e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), bl);
					}
				}
			}
		}
		
		// Breaking ice drops a named Ice Shard at the block centre on rolls 0..75 (76 of 101). The
		// Icy Needle recipe and onBrewEvent check for this item.
		if(e.getBlock().getType() == Material.ICE) {
			Random rnd = new Random();
			int chance = rnd.nextInt(101)+0;
			
			if(chance <= 75) {
				ItemStack i = new ItemStack(Material.GHAST_TEAR);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName(ChatColor.WHITE+"Ice Shard");
				i.setItemMeta(im);
				e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX()+0.5, e.getBlock().getY()+0.5, e.getBlock().getZ()+0.5), i);
			}
		} else if(e.getBlock().getType()==Material.STONE) {
			// Stone with data 5 or 6 drops a Rock on rolls 0..5 (6 of 101).
			if(e.getBlock().getData() == 6 || e.getBlock().getData() == 5) {
				Random rnd = new Random();
				int chance = rnd.nextInt(101)+0;
				
				if(chance <= 5) {
					ItemStack i = new ItemStack(Material.PRISMARINE_SHARD);
					ItemMeta im = i.getItemMeta();
					im.setDisplayName(ChatColor.WHITE+"Rock");
					i.setItemMeta(im);
					e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX()+0.5, e.getBlock().getY()+0.5, e.getBlock().getZ()+0.5), i);
				}
			}
		} else if(e.getBlock().getType()==Material.GLOWING_REDSTONE_ORE || e.getBlock().getType() == Material.REDSTONE_ORE) {
			// Redstone ore in the spirit world adds glowstone dust on 11 of 101 rolls. Vanilla
			// drops are unaffected because the event is never cancelled.
			if(e.getBlock().getWorld().equals(Main.SpiritWorld.getWorld())) {
				Random rnd = new Random();
				int chance = rnd.nextInt(101)+0;
				
				if(chance <= 10) {
					e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX()+0.5, e.getBlock().getY()+0.5, e.getBlock().getZ()+0.5), new ItemStack(Material.GLOWSTONE_DUST));
				}
			}
		}
		
		// One shared roll of 0..25 (26 of 101) decides a shard for whichever ore was broken. These
		// shard names carry no ChatColor.WHITE prefix, unlike the names this class matches
		// elsewhere. Dye durability selects each shard's colour.
		Random rnd = new Random();
		int chance = rnd.nextInt(101)+0;
		int need = 25;
		if(chance <= need) {
			if(e.getBlock().getType() == Material.COAL_ORE) {
				ItemStack i = new ItemStack(Material.INK_SACK);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName("Soul Shard");
				im.addEnchant(Enchantment.DURABILITY, 5, true);
				i.setItemMeta(im);
				e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX()+0.5, e.getBlock().getY()+0.5, e.getBlock().getZ()+0.5), i);
			} else if(e.getBlock().getType() == Material.IRON_ORE) {
				ItemStack i = new ItemStack(Material.INK_SACK);
				i.setDurability((short)8);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName("Earth Shard");
				im.addEnchant(Enchantment.DURABILITY, 5, true);
				i.setItemMeta(im);
				e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX()+0.5, e.getBlock().getY()+0.5, e.getBlock().getZ()+0.5), i);
			} else if(e.getBlock().getType() == Material.LAPIS_ORE) {
				ItemStack i = new ItemStack(Material.INK_SACK);
				i.setDurability((short)4);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName("Water Shard");
				im.addEnchant(Enchantment.DURABILITY, 5, true);
				i.setItemMeta(im);
				e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX()+0.5, e.getBlock().getY()+0.5, e.getBlock().getZ()+0.5), i);
			} else if(e.getBlock().getType() == Material.REDSTONE_ORE || e.getBlock().getType() == Material.GLOWING_REDSTONE_ORE) {
				ItemStack i = new ItemStack(Material.INK_SACK);
				i.setDurability((short)1);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName("Fire Shard");
				im.addEnchant(Enchantment.DURABILITY, 5, true);
				i.setItemMeta(im);
				e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX()+0.5, e.getBlock().getY()+0.5, e.getBlock().getZ()+0.5), i);
			} else if(e.getBlock().getType() == Material.DIAMOND_ORE) {
				ItemStack i = new ItemStack(Material.INK_SACK);
				i.setDurability((short)12);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName("Light Shard");
				im.addEnchant(Enchantment.DURABILITY, 5, true);
				i.setItemMeta(im);
				e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX()+0.5, e.getBlock().getY()+0.5, e.getBlock().getZ()+0.5), i);
			} else if(e.getBlock().getType() == Material.EMERALD_ORE) {
				ItemStack i = new ItemStack(Material.FLINT);
				ItemMeta im = i.getItemMeta();
				im.setDisplayName("Dark Shard");
				im.addEnchant(Enchantment.DURABILITY, 5, true);
				i.setItemMeta(im);
				e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX()+0.5, e.getBlock().getY()+0.5, e.getBlock().getZ()+0.5), i);
			}
		}
	}
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		playerJoin(p);
	}
	/**
	 * Ops and devs are told about an update when NEW_VERSION differs from the running version. The
	 * user-data file is then read fresh from a path relative to the server's working directory,
	 * and missing entries are given defaults.
	 */
	public void playerJoin(Player p) {
		if((p.isOp()||Dev.isDev(p)) && Main.NEW_VERSION!= null) {
			if(!Main.NEW_VERSION.equals(Main.pl.getDescription().getVersion())) {
				p.sendMessage(Main.PREFIX+"An update for this plugin was found!");
				p.sendMessage(Main.PREFIX+"Old Version: "+ChatColor.GOLD+Main.pl.getDescription().getVersion()+ChatColor.WHITE+", New version: "+ChatColor.GOLD+Main.NEW_VERSION);
			}
		}
		boolean edited = false;
		File file = new File("plugins/WitcheryX/UserData.yml");
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
		
		for(Infusion infusion: Infusion.values()) {
			// Each infusion missing as a boolean is set to false. Values already present are never
			// overwritten.
			if(!yml.isBoolean("Players."+p.getUniqueId()+".Infuses."+infusion.toString())) {
				yml.set("Players."+p.getUniqueId()+".Infuses."+infusion.toString(), false);
				edited = true;
			}
		}
		
		// Both the magic level and its cap default to 100.
		if(!yml.isInt("Players."+p.getUniqueId()+".Max_Magic_Level")) {
			yml.set("Players."+p.getUniqueId()+".Max_Magic_Level", 100);
			edited = true;
		}
		
		if(!yml.isInt("Players."+p.getUniqueId()+".Magic_Level")) {
			yml.set("Players."+p.getUniqueId()+".Magic_Level", 100);
			edited = true;
		}
		
		// The file is written only when a default was added. Save failures are recorded through
		// ReportError and do not stop the join.
		if(edited) {	
			try { 
				yml.save(file);
			} catch(Exception ex) {
				new ReportError(ex);
			}	
		}
		
		// Notify_Change is never defaulted above; when it is absent, YamlConfiguration.getBoolean
		// returns false.
		Main.connectedPlayers.put(p, new PlayerInformation(p, yml.getInt("Players."+p.getUniqueId()+".Magic_Level"), yml.getInt("Players."+p.getUniqueId()+".Max_Magic_Level"),
				yml.getBoolean("Players."+p.getUniqueId()+".Notify_Change")));
		
		// A player who logs in while still inside the spirit world is forced out.
		if(FileHandler.spiritWorldEnabled()) {
			if(p.getWorld().getName().equals(Main.SpiritWorld.getWorld().getName())) {
				Main.SpiritWorld.forceLeave(p);
			}
		}
	}
	public void onPlayerQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		playerQuit(p);
	}
	/**
	 * Requires the connectedPlayers entry that playerJoin creates. The player leaves the spirit
	 * world first when a sleep location is recorded. PlayerInformation is then saved before the
	 * entry is dropped.
	 */
	public void playerQuit(Player p) {
		if(Main.SpiritWorld.sleepLocation.containsKey(p))  {
			Main.SpiritWorld.leave(p);
		}
		Main.connectedPlayers.get(p).save();
		Main.connectedPlayers.remove(p);
	}
}
