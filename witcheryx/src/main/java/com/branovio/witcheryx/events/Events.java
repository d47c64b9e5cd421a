/*
 * Reacts to server events for a witchcraft plugin: placing its named blocks registers them in the
 * static lists of RegisterBlocks, thrown custom splash brews reshape the area where they land, and
 * kills, block breaks and crafting drop or guard custom items. Custom items are always recognised
 * by material plus white display name. Some effects span several ticks, driven by scheduled tasks
 * that reschedule themselves and keep their progress in the instance maps throwpotion,
 * iceblocksentity and usingDiviningRod. A brew only takes effect at its splash if the same
 * player's right click stored it first, and leaving calls for a prior join.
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
import com.branovio.witcheryx.blocks.transfuser.ItemValues;
import com.branovio.witcheryx.crafting.Blocks;
import com.branovio.witcheryx.crafting.BrewRecipe;
import com.branovio.witcheryx.crafting.Items;
import com.branovio.witcheryx.crafting.WitcheryBook;
import com.branovio.witcheryx.crops.Belladonna;
import com.branovio.witcheryx.crops.Mandrake;
import com.branovio.witcheryx.entities.PlayerInformation;
import com.branovio.witcheryx.infusions.Infusion;
import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.CraftingRecipesUtil;
import com.branovio.witcheryx.util.Dev;
import com.branovio.witcheryx.util.FileHandler;
import com.branovio.witcheryx.util.dump.ReportError;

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
 * Each handler reads the item from the event or the player's inventory, compares names, then acts;
 * none of them returns a value.
 */
public class Events
{
	/**
	 * Passed to the custom block objects built in onBlockPlace; stays null until setup runs.
	 */
	RegisterBlocks rb;
	/**
	 * Used for block construction and for the reload command, so setup must run before those
	 * events arrive.
	 */
	Main main;
	
	/**
	 * Stores the shared plugin objects; call it once before any event is routed here.
	 */
	public void setup(RegisterBlocks rb, Main main)
	{
		this.rb = rb;
		this.main = main;
	}
	
	public void onBlockPlace(BlockPlaceEvent e)
	{
		final Player p = e.getPlayer();
		// Only the main hand item is examined, so a block placed from the off hand is never
		// registered as a custom block.
		if(p.getInventory().getItemInMainHand().getType() == Material.WORKBENCH)
			{
				// Plain vanilla blocks of the same material have no display name and fall through
				// untouched.
				if(p.getInventory().getItemInMainHand().hasItemMeta() && p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName())
				{
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Blood Infuser"))
					{
						// Without the permission the placement is cancelled, so the block never
						// enters the world and no object is registered.
						if(p.hasPermission(new Permission("witcheryx.bloodinfuser")))
						{
							final Block b = e.getBlock();
							// The new object is appended to a static list; nothing here checks for
							// an existing entry at the same block.
							RegisterBlocks.BloodInfusers.add(new BloodInfuser(b,false));
						}else
						{
							e.getPlayer().sendMessage("You don't have permission to use the blood infuser!");
							e.setCancelled(true);
						}
					}else if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Arcane Infuser"))
					{
						if(p.hasPermission(new Permission("witcheryx.arcaneinfuser")))
						{
							final Block b = e.getBlock();
							RegisterBlocks.ArcaneInfusers.add(new ArcaneInfuser(main,b,rb,false));
						}else
						{
							e.getPlayer().sendMessage("You don't have permission to use the arcane infuser!");
							e.setCancelled(true);
						}
					}
				}
			}else if(p.getInventory().getItemInMainHand().getType() == Material.STEP)
			{
				if(p.getInventory().getItemInMainHand().hasItemMeta() && p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName())
				{	
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Dark Circle Emitter"))
					{
						if(p.hasPermission(new Permission("witcheryx.darkcircle")))
						{
							final Block b = e.getBlock();
							RegisterBlocks.DarkCircleEmitters.add(new DarkCircleEmitter(main,b,rb,false,false));
						}else
						{
							e.getPlayer().sendMessage("You don't have permission to use the dark circle!");
							e.setCancelled(true);
						}
					}
				}
			}else if(p.getInventory().getItemInMainHand().getType() == Material.FURNACE)
			{
				if(p.getInventory().getItemInMainHand().hasItemMeta() && p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName())
				{	
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Arcane Smelter"))
					{
						if(p.hasPermission("witcheryx.arcanesmelter"))
						{
							final Block b = e.getBlock();
							RegisterBlocks.ArcaneSmelters.add(new ArcaneSmelter(b,rb,false));
						}else
						{
							e.getPlayer().sendMessage("You don't have permission to use the arcane smelter!");
							e.setCancelled(true);
						}
					}
				}
			}else if(p.getInventory().getItemInMainHand().getType() == Material.SEEDS)
			{
				if(p.getInventory().getItemInMainHand().hasItemMeta() && p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName())
				{	
					// Seeds have no permission check, so any player can plant either crop.
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Mandrake Seeds"))
					{
						final Block b = e.getBlock();
						RegisterBlocks.Mandrakes.add(new Mandrake(b,rb,false));
					}else if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Belladonna Seeds"))
					{
						final Block b = e.getBlock();
						RegisterBlocks.Belladonnas.add(new Belladonna(b,rb,false));
					}
				}
			}else if(p.getInventory().getItemInMainHand().getType() == Material.CAULDRON_ITEM)
			{
				if(p.getInventory().getItemInMainHand().hasItemMeta() && p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName())
				{
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Kettle"))
					{
						if(p.hasPermission("witcheryx.kettle"))
						{
							final Block b = e.getBlock();
							RegisterBlocks.Kettles.add(new Kettle(b,rb,false));
						}else{
							e.getPlayer().sendMessage("You don't have permission to use the kettle!");
							e.setCancelled(true);
						}
					}
				}
			}else if(p.getInventory().getItemInMainHand().getType() == Material.WOOD_STEP)
			{
				if(p.getInventory().getItemInMainHand().hasItemMeta() && p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName())
				{
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Poppet Stand"))
					{
						if(p.hasPermission("witcheryx.poppetstand"))
						{
							final Block b = e.getBlock();
							// A new stand starts with an empty poppet list; onPlayerHurt later
							// searches these lists for a player's protection poppet.
							RegisterBlocks.PoppetStands.add(new PoppetStand(b,rb,false,new ArrayList<>()));
						}else{
							e.getPlayer().sendMessage("You don't have permission to use the poppetstand!");
							e.setCancelled(true);
						}
					}
				}
			}else if(p.getInventory().getItemInMainHand().getType() == Material.DROPPER)
			{
				if(p.getInventory().getItemInMainHand().hasItemMeta() && p.getInventory().getItemInMainHand().getItemMeta().hasDisplayName())
				{
					if(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Witch's Oven"))
					{
						if(p.hasPermission("witcheryx.oven"))
						{
							final Block b = e.getBlock();
							// The oven starts with 0 and null for its extra state.
							RegisterBlocks.Ovens.add(new Oven(b,rb,false,0,null));
						}else
						{
							e.getPlayer().sendMessage("You don't have permission to use the oven!");
							e.setCancelled(true);
						}
					}
				}
			}
	}
	
	/**
	 * Maps a player to the custom splash potion they last right-clicked with; onPlayerClick fills
	 * it and onPotionSplash reads and then removes the entry.
	 */
	HashMap<Player,ItemStack> throwpotion = new HashMap<Player,ItemStack>();
	@SuppressWarnings("deprecation")
	public void onPotionSplash(PotionSplashEvent e)
	{
		final ThrownPotion potion = e.getPotion();
		final ProjectileSource en = potion.getShooter();
		if(en instanceof Player)
		{
			final Player p = (Player) en;
			if(throwpotion.containsKey(p))
			{
				final ItemStack i = throwpotion.get(p);
				if(i.hasItemMeta() && i.getItemMeta().hasDisplayName())
				{
					if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Brew of Webs"))
					{
						final Location l = potion.getLocation();
						// Each axis runs from 2 below to 1 above the impact block, a 4 by 4 by 4
						// cube of 64 blocks that is offset toward the negative side.
						for(int x = l.getBlockX () - 2; x < l.getBlockX () + 2; x++)
						{
							for(int y = l.getBlockY () - 2; y < l.getBlockY () + 2; y++)
							{
								for(int z = l.getBlockZ () - 2; z < l.getBlockZ () + 2; z++)
								{
									final Block b = l.getWorld ().getBlockAt (x,y,z);
									if(b.getType () == Material.AIR)
									{	
										final Random rnd = new Random();
										// nextInt(101) yields 0 to 100, so chance < 50 hits 50 of
										// 101 values, just under half of the air blocks.
										final int chance = rnd.nextInt ((100 - 0) + 1) + 0;
										if(chance < 50)
										{
											b.setType (Material.WEB);
										}
									}
								}
							}
						}
					}else if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Brew of Erosion"))
					{
						final Location l = potion.getLocation();
						for(int x = l.getBlockX () - 2; x < l.getBlockX () + 2; x++)
						{
							for(int y = l.getBlockY () - 2; y < l.getBlockY () + 2; y++)
							{
								for(int z = l.getBlockZ () - 2; z < l.getBlockZ () + 2; z++)
								{
									final Block b = l.getWorld ().getBlockAt (x,y,z);
									// Every non-air block qualifies, whatever its type, so erosion
									// can break any block in range.
									if(b.getType () != Material.AIR)
									{	
										final Random rnd = new Random();
										final int chance = rnd.nextInt ((100 - 0) + 1) + 0;
										// 90 of 101 values pass; each broken block drops what
										// breaking it naturally would before it is cleared.
										if(chance < 90)
										{
											for(ItemStack is : b.getDrops ())
											{
												b.getWorld ().dropItemNaturally (b.getLocation (), is);
											}
											b.setType (Material.AIR);
										}
									}
								}
							}
						}
					}else if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Brew of Wasting"))
					{	
						final Location l = potion.getLocation();
						// The radius is 3 here, so each axis spans 6 blocks and 216 blocks are
						// checked.
						for(int x = l.getBlockX () - 3; x < l.getBlockX () + 3; x++)
						{
							for(int y = l.getBlockY () - 3; y < l.getBlockY () + 3; y++)
							{
								for(int z = l.getBlockZ () - 3; z < l.getBlockZ () + 3; z++)
								{
									final Block b = l.getWorld ().getBlockAt (x,y,z);
									if(b.getType () == Material.LEAVES || b.getType () == Material.LEAVES_2 || b.getType () == Material.DOUBLE_PLANT || b.getType () == Material.LONG_GRASS|| b.getType () == Material.YELLOW_FLOWER|| b.getType () == Material.RED_ROSE)
									{	
										final Random rnd = new Random();
										final int chance = rnd.nextInt ((100 - 0) + 1) + 0;
										if(chance < 90)
										{
											for(ItemStack is : b.getDrops ())
											{
												b.getWorld ().dropItemNaturally (b.getLocation (), is);
											}
											b.setType (Material.AIR);
										}
									}
								}
							}
						}
						// Every entity in the thrower's world is scanned and filtered by distance
						// from the impact point.
						for(Entity ent : p.getWorld ().getEntities ())
						{
							if(ent.getLocation ().distance (potion.getLocation ()) < 5D)
							{
								if(ent instanceof LivingEntity)
								{
									final LivingEntity lent = (LivingEntity) ent;
									if(!lent.equals (p))
									{
										// Amplifier 8 for 1200 ticks, one minute at the normal 20
										// ticks per second; the thrower is spared.
										lent.addPotionEffect (new PotionEffect(PotionEffectType.HUNGER,1200,8));
									}
								}
							}
						}
					}else if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Brew of Frost"))
					{
						final Location l = potion.getLocation();
						// Records which water blocks became ice so that removeIce can turn exactly
						// those back later.
						final ArrayList<Block> iceblocks = new ArrayList<Block>();
						for(int x = l.getBlockX () - 3; x < l.getBlockX () + 3; x++)
						{
							for(int y = l.getBlockY () - 3; y < l.getBlockY () + 3; y++)
							{
								for(int z = l.getBlockZ () - 3; z < l.getBlockZ () + 3; z++)
								{
									final Block b = l.getWorld ().getBlockAt (x,y,z);
									if(b.getType () == Material.WATER || b.getType () == Material.STATIONARY_WATER)
									{	
										final Random rnd = new Random();
										final int chance = rnd.nextInt ((100 - 0) + 1) + 0;
										if(chance < 90)
										{
											iceblocks.add(b);
											b.setType(Material.ICE);
										}
									}
								}
							}
						}
						// Schedules the thaw before the entities are frozen; the thaw starts after
						// 100 ticks.
						removeIce(iceblocks);
						for(Entity ent : p.getWorld ().getEntities ())
						{
							if(ent.getLocation ().distance (potion.getLocation ()) < 5D)
							{
								if(ent instanceof LivingEntity)
								{
									final LivingEntity lent = (LivingEntity) ent;
									if(!lent.equals (p))
									{
										final World w = p.getWorld();
										final Location loc = lent.getLocation();
										// Nine cells around the target: four sides at foot level,
										// four at head level and one two blocks above the feet.
										// removeIceBlocksEntity uses indexes 0 to 8 in this same
										// order.
										final ArrayList<Block> blocks = new ArrayList<Block>();
										blocks.add(w.getBlockAt(loc.getBlockX() + 1, loc.getBlockY(), loc.getBlockZ()));
										blocks.add(w.getBlockAt(loc.getBlockX() - 1, loc.getBlockY(), loc.getBlockZ()));
										blocks.add(w.getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ() + 1));
										blocks.add(w.getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ() - 1));
										blocks.add(w.getBlockAt(loc.getBlockX() + 1, loc.getBlockY() + 1, loc.getBlockZ()));
										blocks.add(w.getBlockAt(loc.getBlockX() - 1, loc.getBlockY() + 1, loc.getBlockZ()));
										blocks.add(w.getBlockAt(loc.getBlockX(), loc.getBlockY() + 1, loc.getBlockZ() + 1));
										blocks.add(w.getBlockAt(loc.getBlockX(), loc.getBlockY() + 1, loc.getBlockZ() - 1));
										blocks.add(w.getBlockAt(loc.getBlockX(), loc.getBlockY() + 2, loc.getBlockZ()));
										for(Block b : blocks)
										{
											// Only water or air cells turn to ice, so solid blocks
											// around the target are never replaced.
											if(b.getType() == Material.WATER || b.getType() == Material.STATIONARY_WATER || b.getType() == Material.AIR)
											{
												b.setType(Material.ICE);
											}
										}
										// Schedules this entity's cage to be taken down after 100
										// ticks.
										removeIceEntity(lent);
									}
								}
							}
						}
					}else if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Brew of Fire"))
					{
						final Location l = potion.getLocation();
						for(int x = l.getBlockX () - 2; x < l.getBlockX () + 2; x++)
						{
							for(int y = l.getBlockY () - 2; y < l.getBlockY () + 2; y++)
							{
								for(int z = l.getBlockZ () - 2; z < l.getBlockZ () + 2; z++)
								{
									final Block b = l.getWorld ().getBlockAt (x,y,z);
									if(b.getType () == Material.AIR)
									{
										// Fire is placed only where the block underneath is not
										// air, so it never floats; 70 of 101 rolls succeed.
										if(l.getWorld ().getBlockAt (x,y-1,z).getType () != Material.AIR)
										{
											final Random rnd = new Random();
											final int chance = rnd.nextInt ((100 - 0) + 1) + 0;
											if(chance < 70)
											{
												b.setType (Material.FIRE);
											}
										}
									}
								}
							}
						}	
					}else if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Brew of the Grotesque"))
					{
						final Location l = potion.getLocation();
						// Entities within 3 blocks, the thrower included, are pushed straight away
						// from the impact point.
						for(Entity ent : l.getWorld().getEntities())
						{
							if(ent.getLocation().distance(l) <= 3)
							{
								// The vector runs from impact to entity; normalised and scaled by
								// 2.5 it gives the same launch speed whatever the distance.
								final Vector direction = ent.getLocation().toVector().subtract(l.toVector()).normalize();
								ent.setVelocity(direction.multiply(2.5));
							}
						}
					}else if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Brew of Sprouting"))
					{
						final Location l = potion.getLocation();
						for(int x = l.getBlockX () - 2; x < l.getBlockX () + 2; x++)
						{
							for(int y = l.getBlockY () - 2; y < l.getBlockY () + 2; y++)
							{
								for(int z = l.getBlockZ () - 2; z < l.getBlockZ () + 2; z++)
								{
									final Block b = l.getWorld ().getBlockAt (x,y,z);
									if(b.getType () == Material.CROPS)
									{
										// Wheat is forced to its ripe stage in one step.
										if(b.getData() != CropState.RIPE.getData())
										{
											b.setData(CropState.RIPE.getData());
										}
									}else if(b.getType () == Material.SAPLING)
									{
										// The sapling is cleared to air first because a tree
										// cannot be generated where the sapling block still
										// stands.
										TreeType TT = getType(b.getData());
										b.setType(Material.AIR);
										b.getLocation().getWorld().generateTree(b.getLocation(), TT);
									}
								}
							}
						}	
					}
				}
				// Runs whether or not the name matched a brew, so one right click only ever powers
				// a single splash.
				throwpotion.remove(p);
			}
		}
	}
	/**
	 * Chooses the tree to grow from sapling block data: the low three bits pick the variant. Two
	 * variants choose between two tree shapes by a 50/50 roll, nextInt(2) being 0 or 1, and
	 * unmatched values fall back to TREE.
	 */
	public static TreeType getType(byte data)
	{
		Random rnd = new Random();
		switch(data & 7)
		{
			case 0:
			{
				if(rnd.nextInt((1 - 0) + 1) + 0 == 0) { return TreeType.TREE; }
				else{ return TreeType.BIG_TREE; }
			}
			case 1:
			{
				return TreeType.TALL_REDWOOD;
			}
			case 2:
			{
				if(rnd.nextInt((1 - 0) + 1) + 0 == 0) { return TreeType.BIRCH; }
				else{ return TreeType.TALL_BIRCH; }
			}
			case 3:{ return TreeType.JUNGLE; }
			case 4:{ return TreeType.ACACIA; }
			case 5:{ return TreeType.DARK_OAK; }
		
			default:
			{
				return TreeType.TREE;
			}
		
		}
	}
	/**
	 * Waits 100 ticks, five seconds at 20 ticks per second, before starting the block by block
	 * thaw of the listed ice.
	 */
	public void removeIce(final ArrayList<Block> blocks)
	{
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	removeIceBlocks(blocks);
		    }
		}, (100));
	}
	/**
	 * Reverts one random block from the list every 2 ticks and then reschedules itself until the
	 * list is empty. The passed list is changed in place, since newb is the same object.
	 */
	public void removeIceBlocks(final ArrayList<Block> blocks)
	{
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() 
		{
		    @Override
		    public void run() 
		    {
			    if(blocks.size() > 0)
			    {
				    final ArrayList<Block> newb = blocks;
				    final Random rnd = new Random();
				    // The bound simplifies to nextInt(size), an index from 0 to size - 1; with 3
				    // blocks left it picks 0, 1 or 2.
				    Block pos = newb.get(rnd.nextInt((blocks.size() - 1 - 0) + 1) + 0);
				    // A block that a player has since broken or replaced is left alone and only
				    // removed from the list.
				    if(pos.getType() == Material.ICE)
				    {
				    	pos.setType(Material.WATER);
				    }
				    newb.remove(newb.indexOf(pos));
				    removeIceBlocks(newb);
			    }
		    }
		}, (2));
	}
	/**
	 * After 100 ticks, seeds this entity's cage with all nine cell indexes and starts removing
	 * them one at a time.
	 */
	public void removeIceEntity(final LivingEntity e)
	{
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	// Indexes 0 to 8 stand for the nine cells in the order the Brew of Frost branch
		    	// built them.
		    	final ArrayList<Integer> blocks = new ArrayList<Integer>();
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
		}, (100));
	}
	/**
	 * Holds the cage cells still to melt for each frozen entity; an entity's entry is removed once
	 * its list runs empty.
	 */
	HashMap<LivingEntity,ArrayList<Integer>> iceblocksentity = new HashMap<LivingEntity,ArrayList<Integer>>();
	/**
	 * Every 2 ticks, removes one random remaining cell index and clears that cell's ice, then
	 * reschedules. Offsets are taken from where the entity stands now, so if it has moved the ice
	 * at its old spot stays.
	 */
	public void removeIceBlocksEntity(final LivingEntity e)
	{
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	final Location loc = e.getLocation();
		    	final ArrayList<Integer> blocks = iceblocksentity.get(e);
			    if(blocks != null && blocks.size() > 0)
			    {
				    final Random rnd = new Random();
				    // The value drawn is a cell index, so it is looked up and removed by value,
				    // not by position in the list.
				    int pos = blocks.get(rnd.nextInt((blocks.size() - 1 - 0) + 1) + 0);
				    blocks.remove(blocks.indexOf(pos));
				    iceblocksentity.put(e, blocks);
				    if(pos == 0)
				    {
				    	final Block b = e.getWorld().getBlockAt(loc.getBlockX() + 1, loc.getBlockY(), loc.getBlockZ());
				    	// Ice melts to air here, unlike the water thaw in removeIceBlocks, because
				    	// these cells were air or water before.
				    	if(b.getType() == Material.ICE)
					    {
				    		b.setType(Material.AIR);
					    }
				    }else if(pos == 1)
					{
					   	final Block b = e.getWorld().getBlockAt(loc.getBlockX() - 1, loc.getBlockY(), loc.getBlockZ());
						if(b.getType() == Material.ICE)
						{
							b.setType(Material.AIR);
						}
					}else if(pos == 2)
					{
						final Block b = e.getWorld().getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ() + 1);
						if(b.getType() == Material.ICE)
						{
							b.setType(Material.AIR);
						}
					}else if(pos == 3)
					{
						final Block b = e.getWorld().getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ() - 1);
						if(b.getType() == Material.ICE)
						{
							b.setType(Material.AIR);
						}
					}else if(pos == 4)
					{
						final Block b = e.getWorld().getBlockAt(loc.getBlockX() + 1, loc.getBlockY() + 1, loc.getBlockZ());
						if(b.getType() == Material.ICE)
						{
						   	b.setType(Material.AIR);
						}
					}else if(pos == 5)
					{
						final Block b = e.getWorld().getBlockAt(loc.getBlockX() - 1, loc.getBlockY() + 1, loc.getBlockZ());
						if(b.getType() == Material.ICE)
						{
							b.setType(Material.AIR);
						}
					}else if(pos == 6)
					{
						final Block b = e.getWorld().getBlockAt(loc.getBlockX(), loc.getBlockY() + 1, loc.getBlockZ() + 1);
						if(b.getType() == Material.ICE)
						{
							b.setType(Material.AIR);
						}
					}else if(pos == 7)
					{
						final Block b = e.getWorld().getBlockAt(loc.getBlockX(), loc.getBlockY() + 1, loc.getBlockZ() - 1);
						if(b.getType() == Material.ICE)
						{
							b.setType(Material.AIR);
						}
					}else if(pos == 8)
					{
						final Block b = e.getWorld().getBlockAt(loc.getBlockX(), loc.getBlockY() + 2, loc.getBlockZ());
						if(b.getType() == Material.ICE)
						{
							b.setType(Material.AIR);
						}
					}
				    removeIceBlocksEntity(e);
			    }else
			    {
			    	iceblocksentity.remove(e);
			    }
		    }
		}, (2));
	}
	/**
	 * Cancels any brewing stand operation whose slots hold an Ice Shard or Icy Needle, so those
	 * items cannot be brewed.
	 */
	public void onBrewEvent(BrewEvent e)
	{
		BrewerInventory contents = e.getContents();
		for(ItemStack i : contents)
		{
			// Empty slots come through as null and are skipped.
			if(i != null && i.hasItemMeta() && i.getItemMeta().hasDisplayName())
			{
				if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Ice Shard") || i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Icy Needle"))
				{
					e.setCancelled(true);
				}
			}
		}
	}
	/**
	 * Checks a crafting result against permissions and, for the Icy Needle, against the kind of
	 * ghast tears used.
	 */
	public void onCraftEvent(CraftItemEvent e)
	{
		final Player p = (Player) e.getWhoClicked();
		final CraftingInventory inventory = e.getInventory();
		if(inventory == null)
		{
			return;
		}
		if(inventory.getContents() == null)
		{
			return;
		}
		// In a crafting inventory, slot 0 is the result slot and the grid follows it, so
		// contents[0] is the item being made.
		ItemStack[] contents = inventory.getContents();
		if(contents[0].hasItemMeta() && contents[0].getItemMeta().hasDisplayName())
		{
			final String name = contents[0].getItemMeta().getDisplayName();
			if(name.equals(ChatColor.WHITE + "Blood Infuser"))
			{
				if(!p.hasPermission("witcheryx.bloodinfuser"))
				{
					p.sendMessage("You don't have permission to use the blood infuser!");
					e.setCancelled(true);
				}
			}else if(name.equals(ChatColor.WHITE + "Arcane Infuser"))
			{
				if(!p.hasPermission("witcheryx.arcaneinfuser"))
				{
					p.sendMessage("You don't have permission to use the arcane infuser!");
					e.setCancelled(true);
				}
			}else if(name.equals(ChatColor.WHITE + "Dark Circle Emitter"))
			{
				if(!p.hasPermission("witcheryx.darkcircle"))
				{
					p.sendMessage("You don't have permission to use the dark circle!");
					e.setCancelled(true);
				}
			}else if(name.equals(ChatColor.WHITE + "Kettle"))
			{
				if(!p.hasPermission("witcheryx.kettle"))
				{
					p.sendMessage("You don't have permission to use the kettle!");
					e.setCancelled(true);
				}
			}else if(name.equals(ChatColor.WHITE + "Witch's Oven"))
			{
				if(!p.hasPermission("witcheryx.oven"))
				{
					p.sendMessage("You don't have permission to use the witch's oven!");
					e.setCancelled(true);
				}
			}else if(name.equals(ChatColor.WHITE + "Poppet Stand"))
			{
				if(!p.hasPermission("witcheryx.poppetstand"))
				{
					p.sendMessage("You don't have permission to use the poppet stand!");
					e.setCancelled(true);
				}
			}else if(name.equals(ChatColor.WHITE + "Icy Needle"))
			{
				// Every ghast tear in the grid must carry the Ice Shard name; an unnamed tear or a
				// tear with another name cancels the craft.
				for(int x = 1; x < contents.length; x++)
				{
					if(contents[x] != null && contents[x].getType() == Material.GHAST_TEAR)
					{
						if(contents[x].hasItemMeta())
						{
							if(contents[x].getItemMeta().hasDisplayName())
							{
								if(!contents[x].getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Ice Shard"))
								{
									e.setCancelled(true);
								}
							}else
							{
								e.setCancelled(true);
							}
						}else
						{
							e.setCancelled(true);
						}
					}
				}
				return;
			}
		}
	}
	@SuppressWarnings("deprecation")
	public void onMobKill(EntityDeathEvent e)
	{
		if(!(e.getEntity() instanceof Player) && !(e.getEntity() instanceof ArmorStand))
		{
			if(e.getEntity().getType() == EntityType.WITCH)
			{
				final Random rnd = new Random();
				// Witch drops come from one roll of 0 to 100: 0 to 60 (61 values) gives a mandrake
				// root, 61 to 95 (35 values) a belladonna lily, and 96 to 100 nothing.
				final int chance = rnd.nextInt((100 - 0) + 1) + 0;
				if(chance <= 60)
				{
					// The material comes from FileHandler and is labelled with the name that the
					// rest of the plugin recognises.
					final ItemStack mr = new ItemStack(FileHandler.getMandrake());
					{
						final ItemMeta mrm = mr.getItemMeta();
						mrm.setDisplayName(ChatColor.WHITE + "Mandrake Root");
						mr.setItemMeta(mrm);
						e.getEntity().getWorld().dropItemNaturally(e.getEntity().getLocation(), mr);
					}			
				}else if(chance <= 95)
				{
					final ItemStack bl = new ItemStack(FileHandler.getBelladonna());
					{
						final ItemMeta blm = bl.getItemMeta();
						blm.setDisplayName(ChatColor.WHITE + "Belladonna Lily");
						bl.setItemMeta(blm);
						e.getEntity().getWorld().dropItemNaturally(e.getEntity().getLocation(), bl);
					}
				}
			}		
			// A separate roll made for every qualifying mob, witches included: 0 to 33, 34 of 101
			// values, adds a Monster Essence.
			final Random rnd = new Random();
			final int chance = rnd.nextInt ((100 - 0) + 1) + 0;
			if(chance <= 33)
			{
				final ItemStack me = new ItemStack(Material.FERMENTED_SPIDER_EYE);
				{
					final ItemMeta mem = me.getItemMeta();
					mem.setDisplayName(ChatColor.WHITE + "Monster Essence");
					me.setItemMeta(mem);
					e.getEntity().getWorld().dropItemNaturally(e.getEntity().getLocation(), me);
				}	
			}
		}	
	}
	@SuppressWarnings("deprecation")
	public void onCommandProcess(PlayerCommandPreprocessEvent e)
	{
		Player p = e.getPlayer();
		String cmd = e.getMessage();
		// Exact-match admin commands come first; without the permission the text is not handled
		// here and reaches the general /witcheryx parsing below.
		if(e.getMessage().equalsIgnoreCase("/witcheryx dump") && e.getPlayer().hasPermission(new Permission("witcheryx.dump")))
		{
			if(ReportError.caughtExceptions.size() > 0)
			{
				e.getPlayer().sendMessage(Main.PREFIX + "Creating error dump for " + ReportError.caughtExceptions.size() + " unhandled errors");
				ReportError.dump(e.getPlayer());
			}else
			{
				e.getPlayer().sendMessage(Main.PREFIX + "Error dump not created, no exceptions were found");
			}
			e.setCancelled(true);
			return;
		}
		if(e.getMessage().equalsIgnoreCase("/witcheryx errors") && e.getPlayer().hasPermission(new Permission("witcheryx.errors")))
		{
			e.getPlayer().sendMessage(Main.PREFIX + "Currently " + ReportError.caughtExceptions.size() + " unhandled errors");
			e.setCancelled(true);
			return;
		}
		if(e.getMessage().equalsIgnoreCase("/witcheryx reload") && e.getPlayer().hasPermission(new Permission("witcheryx.reload")))
		{
			e.getPlayer().sendMessage(Main.PREFIX + "Reloading WitcheryX version " + Main.pl.getDescription().getVersion() + "...");
			main.reload();
			e.setCancelled(true);
			return;
		}
		// The f and p variants pass true or false to ReportError.dump, unlike the plain form
		// above.
		if(e.getMessage().equalsIgnoreCase("/witcheryx dump f") && e.getPlayer().hasPermission(new Permission("witcheryx.dump")))
		{
			if(ReportError.caughtExceptions.size() > 0)
			{
				e.getPlayer().sendMessage(Main.PREFIX + "Creating error dump for " + ReportError.caughtExceptions.size() + " unhandled errors");
				ReportError.dump(e.getPlayer(),true);
			}else
			{
				e.getPlayer().sendMessage(Main.PREFIX + "Error dump not created, no exceptions were found");
			}
			e.setCancelled(true);
			return;
		}
		if(e.getMessage().equalsIgnoreCase("/witcheryx dump p") && e.getPlayer().hasPermission(new Permission("witcheryx.dump")))
		{
			if(ReportError.caughtExceptions.size() > 0)
			{
				e.getPlayer().sendMessage(Main.PREFIX + "Creating error dump for " + ReportError.caughtExceptions.size() + " unhandled errors");
				ReportError.dump(e.getPlayer(),false);
			}else
			{
				e.getPlayer().sendMessage(Main.PREFIX + "Error dump not created, no exceptions were found");
			}
			e.setCancelled(true);
			return;
		}
		// Gives every book in WitcheryBook.BOOKS, but only to two players matched by exact name;
		// the event is not cancelled here.
		if((e.getPlayer().getName().equals("DevPlayerA") || e.getPlayer().getName().equals("DevPlayerB")) && e.getMessage().equals("/book"))
		{
			for(ItemStack i : WitcheryBook.BOOKS.keySet())
			{
				p.getInventory().addItem(i);
			}
		}
		// Both prefixes are matched case-insensitively and need a trailing space, so a bare "/wx"
		// is not handled.
		if(cmd.toLowerCase().startsWith("/wx ") || cmd.toLowerCase().startsWith("/witcheryx "))
		{
			final String[] args = cmd.split(" ");
			// A prefix followed by nothing still passes startsWith, but split drops trailing empty
			// strings, so args can have fewer than two entries.
			if(args.length < 2) return;
			if(args[1].equalsIgnoreCase("guide"))
			{
				CraftingRecipesUtil.openCraftingBook(p);
				p.sendMessage("Opening the WitcheryX guide.");
			}else if(args[1].equalsIgnoreCase("items"))
			{
				if(p.hasPermission(new Permission("witcheryx.items")))
				{
					p.sendMessage("To give yourself items, type '/wx <item name>' For example: '/wx Divining Rod'");
					p.sendMessage(ChatColor.BOLD + "Items:");
					for(ItemStack i : Items.CustomItems)
					{
						p.sendMessage(i.getItemMeta().getDisplayName());
					}
					p.sendMessage(ChatColor.BOLD + "Blocks:");
					for(ItemStack i : Blocks.CustomBlocks)
					{
						p.sendMessage(i.getItemMeta().getDisplayName());
					}
				}else
				{
					p.sendMessage("You don't have permission to list the plugin's items");
				}
			}else 
			{
				// Joins every word after the subcommand back into one name; for "/wx Divining
				// Rod", item becomes "Divining Rod".
				String item = "";
				for(int x = 1; x < args.length; x++)
				{
					if(item.equals(""))
					{
						item = args[x];
					}else
					{
						item += " " + args[x];
					}
				}
				boolean validItem = false;
				for(ItemStack i : Items.CustomItems)
				{
					// The lowercased display name has its formatting stripped before comparison,
					// so players type names without colour codes and in any case.
					if(CraftingRecipesUtil.clearFormatting(i.getItemMeta().getDisplayName().toLowerCase()).equals(item.toLowerCase()))
					{
						if(p.hasPermission(new Permission("witcheryx.items")))
						{
							p.getInventory().addItem(i);
							p.sendMessage("Adding " + i.getItemMeta().getDisplayName() + " to your inventory");
							validItem = true;
							// Keeps scanning, so any other item with the same name is also given.
							continue;
						}else
						{
							p.sendMessage("You don't have permission to give yourself items!");
							validItem = true;
						}
					}
				}
				if(!validItem)
				{	
					// Blocks are searched only when no item matched, including the case where an
					// item matched but permission was missing.
					for(ItemStack i : Blocks.CustomBlocks)
					{
						if(CraftingRecipesUtil.clearFormatting(i.getItemMeta().getDisplayName().toLowerCase()).equals(item.toLowerCase()))
						{
							if(p.hasPermission(new Permission("witcheryx.items")))
							{
								p.getInventory().addItem(i);
								p.sendMessage("Adding " + i.getItemMeta().getDisplayName() + " to your inventory");
								validItem = true;
								continue;
							}else
							{
								p.sendMessage("You don't have permission to give yourself items!");
								validItem = true;
							}
						}
					}
				}
				if(!validItem)
				{
					p.sendMessage(item + " isn't a valid custom item! use '/wx items' to have a list of all the items");
				}
			}
			e.setCancelled(true);
		}
	}
	/**
	 * Runs on main hand right clicks, on a block or in the air, and switches on the material of
	 * the held item.
	 */
	public void onPlayerClick(PlayerInteractEvent e)
	{
		final Player p = e.getPlayer();
		if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
		{
			if(e.getHand() == EquipmentSlot.HAND)
			{
				ItemStack i = p.getInventory().getItemInMainHand();
				if(i != null)
				{
					if(i.getType() == Material.ARROW)
					{
						if(i.getItemMeta() != null && i.getItemMeta().hasDisplayName())
						{
							if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Tagkit - Empty"))
							{
								// Drawing from oneself needs sneaking and more than 2 health, so
								// the 2 points taken on success cannot bring health to zero.
								if(p.isSneaking())
								{
									if(p.getHealth() > 2)
									{
										final String name = p.getName();
										final Random rnd = new Random();
										final int chance = rnd.nextInt((100 - 0) + 1) + 0;
										// nextInt(101) gives 0 to 100, so chance <= 25 succeeds on
										// 26 of 101 values, about 26%.
										if(chance <= 25)
										{
											// The filled tagkit is a new single item that keeps
											// the old meta, renamed after the player and
											// enchanted.
											final ItemStack newI = new ItemStack(i.getType());
											final ItemMeta im = i.getItemMeta();
											im.setDisplayName(ChatColor.WHITE + "Tagkit - " + name);
											im.addEnchant(Enchantment.DURABILITY, 5, true);
											newI.setItemMeta(im);
											int am = i.getAmount();
											am--;
											// When the used arrow was the last one, the filled kit
											// takes its place in the hand; otherwise the stack
											// shrinks by one and the kit goes to a free slot.
											if(am == 0)
											{
												p.getInventory().remove(i);
												p.getInventory().setItemInMainHand(newI);
											}else
											{
												i.setAmount(am);
												p.getInventory().addItem(newI);
											}
											p.updateInventory();
											p.setHealth(p.getHealth () - 2);
											p.playEffect(EntityEffect.HURT);
											p.sendMessage("Successfully obtained a tagkit from yourself!");
											p.playSound (p.getLocation () , Sound.BLOCK_NOTE_PLING , 1 , 1);
										}else
										{
											p.sendMessage("You failed to get a tagkit from yourself!");
											p.playSound (p.getLocation () , Sound.BLOCK_NOTE_BASS , 1 , 1);
											// A failed attempt still uses up one empty kit.
											int am = i.getAmount();
											am--;
											if(am == 0)
											{
												p.getInventory().remove(i);
											}else
											{
												i.setAmount(am);
											}
											p.updateInventory();
										}
									}
								}
							}
						}
					}else if(i.getType() == Material.STICK)
					{
						if(i.hasItemMeta() && i.getItemMeta().hasDisplayName())
						{
							if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Divining Rod") || i.getItemMeta().getDisplayName().equals(ChatColor.AQUA + "Magical Divining Rod"))
							{
								// A click on a slab returns early and leaves the rod unused.
								if(e.getClickedBlock() != null && e.getClickedBlock().getType()==Material.STEP)
								{
									return;
								}
								if(!FileHandler.useDivingRod())
								{
									return;
								}
								// The ordinary rod searches 4 blocks each way and the magical one
								// 10, giving cubes of 8 and 20 per side, that is 512 and 8000
								// blocks.
								int maxDistance = 0;
								if(i.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Divining Rod"))
								{
									maxDistance = 4;
								}else
								{
									maxDistance = 10;
								}
								try{
									// Only one search per player runs at a time; the entry stays
									// until the particle trail ends.
									if(!usingDiviningRod.containsKey(p))
							        {
										Block emerald = null;
										Block diamond = null;
										Block gold = null;
										Block redstone = null;
										Block lapis = null;
										Block iron = null;
										Block coal = null;
										Location toLocation = null;
										// Each loop runs from -maxDistance to maxDistance - 1, and
										// a later match of a type replaces an earlier one, so the
										// kept block is the last found in x, y, z order, not the
										// nearest.
										for(int x = p.getLocation().getBlockX() - maxDistance; x < p.getLocation().getBlockX() + maxDistance; x++)
										{
											for(int y = p.getLocation().getBlockY() - maxDistance; y < p.getLocation().getBlockY() + maxDistance; y++)
											{
												for(int z = p.getLocation().getBlockZ() - maxDistance; z < p.getLocation().getBlockZ() + maxDistance; z++)
												{
													Block b = p.getWorld().getBlockAt(x, y, z);
													if(b.getType() == Material.EMERALD_ORE)
													{
														emerald = b;
													}
													if(b.getType() == Material.DIAMOND_ORE)
													{
														diamond = b;
													}
													if(b.getType() == Material.GOLD_ORE)
													{
														gold = b;
													}
													if(b.getType() == Material.REDSTONE_ORE)
													{
														redstone = b;
													}
													if(b.getType() == Material.LAPIS_ORE)
													{
														lapis = b;
													}
													if(b.getType() == Material.IRON_ORE)
													{
														iron = b;
													}
													if(b.getType() == Material.COAL_ORE)
													{
														coal = b;
													}
												}
											}
										}
										// Ores are tried from emerald down to coal, and only the
										// first type found is reported, with its value from
										// ItemValues and its whole block distance.
										if(emerald != null)
										{
											toLocation = emerald.getLocation();
											p.sendMessage("Located an ore with the value of " + ItemValues.get(Material.EMERALD) + " " + (int) p.getLocation().distance(toLocation) + " blocks away");
										}else if(diamond != null)
										{
											toLocation = diamond.getLocation();
											p.sendMessage("Located an ore with the value of " + ItemValues.get(Material.DIAMOND) + " " + (int) p.getLocation().distance(toLocation) + " blocks away");
										}else if(gold != null)
										{
											toLocation = gold.getLocation();
											p.sendMessage("Located an ore with the value of " + ItemValues.get(Material.GOLD_INGOT) + " " + (int) p.getLocation().distance(toLocation) + " blocks away");
										}else if(redstone != null)
										{
											toLocation = redstone.getLocation();
											p.sendMessage("Located an ore with the value of " + ItemValues.get(Material.REDSTONE) + " " + (int) p.getLocation().distance(toLocation) + " blocks away");
										}else if(lapis != null)
										{
											toLocation = lapis.getLocation();
											p.sendMessage("Located an ore with the value of " + ItemValues.get(Material.LAPIS_ORE) + " " + (int) p.getLocation().distance(toLocation) + " blocks away");
										}else if(iron != null)
										{
											toLocation = iron.getLocation();
											p.sendMessage("Located an ore with the value of " + ItemValues.get(Material.IRON_INGOT) + " " + (int) p.getLocation().distance(toLocation) + " blocks away");
										}else if(coal != null)
										{
											toLocation = coal.getLocation();
											p.sendMessage("Located an ore with the value of " + ItemValues.get(Material.COAL) + " " + (int) p.getLocation().distance(toLocation) + " blocks away");
										}
										if(toLocation!=null)
										{
											// Adds 0.5 on each axis so the trail points at the
											// centre of the block.
											toLocation = new Location(toLocation.getWorld(), toLocation.getX() + 0.5, toLocation.getY() + 0.5, toLocation.getZ() + 0.5);
											// 8 is the run counter that showDiviningRodParticles
											// counts down.
											usingDiviningRod.put(p, 8);
											showDiviningRodParticles(p,toLocation);
											return;
										}else
										{
											p.sendMessage("No ores found nearby!");
											return;
										}
							        }else
							        {
							        	p.sendMessage("The divining rod is already in use");
							        }
								}catch(Exception ex)
								{
									ex.printStackTrace();
								}
							}
						}
					}else if(i.getType() == Material.SPLASH_POTION)
					{
						if(i.hasItemMeta() && i.getItemMeta().hasDisplayName())
						{
							final String name = i.getItemMeta().getDisplayName();
							// A splash potion is stored for the splash event only if its name
							// equals a Kettle brew recipe output; later clicks replace the stored
							// item.
							for(BrewRecipe BR : Kettle.BrewRecipes)
							{
								if(name.equals(BR.Output.getItemMeta().getDisplayName()))
								{
									throwpotion.put(p, i);
								}
							}
							// Returns whether or not a recipe matched, so the click is not handled
							// further.
							return;
						}
					}
				}
			}
		}
	}
	
	public void onItemHeld(PlayerItemHeldEvent e)
	{
		Player p = e.getPlayer();
		ItemStack i = p.getInventory().getItem(e.getNewSlot());
		if(i == null) return;
		if(i.getType() == Material.WRITTEN_BOOK && i.hasItemMeta())
		{
			BookMeta meta = (BookMeta) i.getItemMeta();
			String name = meta.getTitle();
			String author = meta.getAuthor();
			if(author.equals("An Ancient Witch"))
			{
				if(name.equals("Witch's Journal"))
				{
					meta.setPages(WitcheryBook.witchJournalPages);
				}else if(name.equals("Witch's Blood Magic"))
				{
					meta.setPages(WitcheryBook.bloodMagicPages);
				}else if(name.equals("Witch's Arcane Magic"))
				{
					meta.setPages(WitcheryBook.arcaneMagicPages);
				}else if(name.equals("Witch's Dark Magic"))
				{
					meta.setPages(WitcheryBook.darkMagicPages);
				}else if(name.equals("Witch's Arcane Smelting"))
				{
					meta.setPages(WitcheryBook.arcaneSmeltingPages);
				}else if(name.equals("Witch's Brewing"))
				{
					meta.setPages(WitcheryBook.brewingPages);
				}else if(name.equals("Witch's Collecting Fumes"))
				{
					meta.setPages(WitcheryBook.collectingFumesPages);
				}
				// The meta is written back even when no title matched, which leaves those pages as
				// they were.
				i.setItemMeta(meta);
			}
		}
	}
	
	/**
	 * Maps each player to the number of runs left on their divining rod trail; its presence marks
	 * the rod as in use.
	 */
	HashMap<Player,Integer> usingDiviningRod = new HashMap<Player,Integer>();
	/**
	 * Draws a particle line from the player toward the ore every 10 ticks, rescheduling itself
	 * until the counter runs out. Starting at 8, it draws 7 times and removes the entry on the
	 * eighth run, about 80 ticks after the click.
	 */
	public void showDiviningRodParticles(final Player p, final Location toLocation)
	{
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	int left = usingDiviningRod.get(p);
		    	if(--left>0)
		    	{
		    		// The trail starts 1.5 blocks above the player's feet and follows the player
		    		// as they move.
		    		final Location fromLoc = new Location(p.getWorld(), p.getLocation().getX(), p.getLocation().getY() + 1.5, p.getLocation().getZ());
			    	usingDiviningRod.put(p, left);
			        Vector from = fromLoc.toVector();
			        Vector to   = toLocation.toVector();
			        // If start and target coincide, normalising their zero difference has no
			        // direction, so nothing is drawn that run.
			        if((from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) == false)
			        {
			        	Vector  direction = to.subtract(from).normalize();
						direction = direction.multiply(0.1D);
						double distance = fromLoc.distance(toLocation);
						// Steps 0.1 block at a time and stops within 1 block of the ore or once
						// past the start-to-target distance.
						while (from.distanceSquared(to) > 1D && fromLoc.distance(from.toLocation(p.getWorld())) < distance)
						{
						    p.getWorld().spawnParticle(Particle.REDSTONE , from.toLocation(p.getWorld()), 1, 0.12 , 0.1 , 0.12 , 0);
						    from.add(direction);
						}
			        }
			    	showDiviningRodParticles(p,toLocation);
		    	}else
		    	{
		    		usingDiviningRod.remove(p);
		    	}
		    }
		}, (10));
	}
	
	/**
	 * Lets a player fill an empty tagkit by right-clicking another player. The chance is rolled
	 * before the target's health is checked, and no attempt here uses up the empty kit.
	 */
	public void onPlayerInteract(PlayerInteractEntityEvent e)
	{
		final Player p = e.getPlayer();
		final Entity ent = e.getRightClicked();
		if(ent instanceof Player)
		{
			final Player t = (Player) ent;
			if(e.getHand() == EquipmentSlot.HAND)
			{
				ItemStack i = p.getInventory().getItemInMainHand();
				if(i != null)
				{
					if(i.getType() == Material.ARROW)
					{
						// The literal is compared against the display name, which may be null, so
						// a plain arrow with no name just fails the test.
						if((ChatColor.WHITE + "Tagkit - Empty").equals(i.getItemMeta().getDisplayName()))
						{
							final String name = t.getName();
							final Random rnd = new Random();
							int chance = rnd.nextInt((100 - 0) + 1) + 0;
							if(chance <= 25)
							{
								// The target needs more than 2 health, so taking 2 points can
								// never kill them.
								if(t.getHealth() > 2)
								{
									ItemStack newI = new ItemStack(i.getType());
									ItemMeta im = i.getItemMeta();
									im.setDisplayName(ChatColor.WHITE + "Tagkit - " + name);
									im.addEnchant(Enchantment.DURABILITY, 5, true);
									newI.setItemMeta(im);
									int am = i.getAmount();
									am--;
									if(am == 0)
									{
										p.getInventory().remove(i);
										p.getInventory().setItemInMainHand(newI);
									}else
									{
										i.setAmount(am);
										p.getInventory().addItem(newI);
									}
									p.updateInventory();
									t.setHealth(t.getHealth () - 2);
									t.playEffect(EntityEffect.HURT);
									p.sendMessage("Successfully obtained a tagkit from " + name);
									p.getLocation ().getWorld ().playSound (t.getLocation () , Sound.BLOCK_NOTE_PLING , 1 , 1);
								}else
								{
									p.sendMessage(name + " hasn't got enough usable blood!");
									p.getLocation ().getWorld ().playSound (t.getLocation () , Sound.BLOCK_NOTE_BASS , 1 , 1);
								}
							}else
							{
								// On a failed roll the target is told that someone tried, without
								// being told who.
								t.sendMessage("A player just tried to get a tagkit from you!");
								p.sendMessage("You failed to get a tagkit from " + name);
								p.getLocation ().getWorld ().playSound (t.getLocation () , Sound.BLOCK_NOTE_BASS , 1 , 1);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Cancels a food level change when the player carries their own hunger poppet, spending one
	 * use of it. The poppet's uses are kept as "Uses: N" in the first line of its lore.
	 */
	public void onPlayerHunger(FoodLevelChangeEvent e)
	{
		final Player p = (Player) e.getEntity();
		if(p==null)
		{
			return;
		}
		if(p.getInventory()==null)
		{
			return;
		}
		if(p.getInventory().getContents()==null)
		{
			return;
		}
		try{
			for(ItemStack stack : p.getInventory().getContents())
			{
				if(stack!=null)
				{
					// contains is used, so any name that includes this prefix with the player's
					// name counts as their poppet.
					if((stack.getType() == Material.ARMOR_STAND) && stack.hasItemMeta() && stack.getItemMeta().hasDisplayName() && stack.getItemMeta().getDisplayName().contains(ChatColor.WHITE + "Hunger Poppet - " + p.getName()))
					{
						e.setCancelled(true);
						int left = 0;
						List<String> lore = stack.getItemMeta().getLore();
						// Parses the count after "Uses: "; a missing lore or unparsable number
						// throws and is swallowed by the catch below, which leaves the event
						// cancelled.
						left = Integer.valueOf(lore.get (0).replace("Uses: ",""));
						left--;
						final ItemMeta im = stack.getItemMeta();
						im.setLore(Arrays.asList("Uses: " + left));
						stack.setItemMeta(im);
						// Example: lore "Uses: 1" becomes 0 and the poppet breaks; with several in
						// the stack, one is taken and the rest reset to 20 uses.
						if(left <= 0)
						{
							if(stack.getAmount() > 1)
							{
								stack.setAmount(stack.getAmount() - 1);
								im.setLore(Arrays.asList("Uses: 20"));
								stack.setItemMeta(im);
								p.sendMessage("Your hunger poppet broke!");
								p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1, 1);
								return;
							}
							p.getInventory().remove(stack);
							p.sendMessage("Your hunger poppet broke!");
							p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1, 1);
						}
						// Only the first matching stack is used, once per food change.
						return;
					}		
				}
			}
		}catch(Exception ex){}
	}
	@EventHandler
	public void onPlayerDamage(EntityDamageByEntityEvent e)
	{
		
	}
	/**
	 * Protects a player who takes damage, first with a leech poppet that passes the damage on,
	 * then with a death protection poppet if the hit would be lethal.
	 */
	public void onPlayerHurt(EntityDamageEvent e)
	{
		if(e.getEntity() instanceof Player)
		{
			final Player p = (Player) e.getEntity();
			try{
				for(ItemStack stack : p.getInventory().getContents())
				{
					if(stack!=null)
					{
						if(stack.getType() == Material.ARMOR_STAND && stack.hasItemMeta() && stack.getItemMeta().hasDisplayName() && stack.getItemMeta().getDisplayName().contains(ChatColor.WHITE + "Leech Poppet - " + p.getName()))
						{
							// A leech poppet is named "Leech Poppet - <owner> - <target>";
							// removing the prefix leaves the target's name, which must match an
							// online player.
							final String name = stack.getItemMeta().getDisplayName().replace(ChatColor.WHITE + "Leech Poppet - " + p.getName() + " - " , "");
							Player t = Bukkit.getPlayer(name);
							if(t == null)
								continue;
							p.sendMessage("Your leech poppet harnessed the damage and inflicted it upon " + name);
							e.setCancelled(true);
							t.playEffect(EntityEffect.HURT);
							// The target takes the full damage, clamped at 0 health; the owner's
							// own damage is cancelled.
							t.setHealth(Math.max(0, t.getHealth() - e.getDamage()));	
							t.getWorld().playSound(t.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 1, 1);
							p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 1, 1);
							t.getWorld().spawnParticle(Particle.REDSTONE, t.getLocation().getX(), t.getLocation().getY(), t.getLocation().getZ(), 100, 0.35, 1, 0.35, 0);
							p.getWorld().spawnParticle(Particle.REDSTONE, p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), 100, 0.35, 1, 0.35, 0);
							int left = 0;
							final List<String> lore = stack.getItemMeta().getLore();
							// Uses are parsed from lore as in onPlayerHunger; a parse failure is
							// swallowed, and since the event was already cancelled, the damage
							// stays blocked.
							left = Integer.valueOf(lore.get (0).replace("Uses: ",""));
							left--;
							final ItemMeta im = stack.getItemMeta();
							im.setLore(Arrays.asList("Uses: " + left));
							stack.setItemMeta(im);
							if(left == 0)
							{
								if(stack.getAmount() > 1)
								{
									stack.setAmount(stack.getAmount() - 1);
									im.setLore(Arrays.asList("Uses: 20"));
									stack.setItemMeta(im);
									return;
								}
								p.getInventory().remove(stack);
							}
							// A leech poppet that handled the hit ends the method, so the death
							// check below runs only when no leech poppet took the damage.
							return;
						}
					}
				}
			}catch(Exception ex){}
			// A hit counts as lethal when it would bring health below 1; for example, 3 health
			// taking 2.5 damage leaves 0.5.
			if(p.getHealth() - e.getDamage() < 1)
			{
				for(ItemStack stack : p.getInventory().getContents())
				{
					if(stack!=null)
					{
						// The name must match exactly here, unlike the contains test for the other
						// poppets.
						if(stack.getType() == Material.ARMOR_STAND && stack.hasItemMeta() && stack.getItemMeta().hasDisplayName() && stack.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Death Protection Poppet - " + p.getName()))
						{
							if(stack.getAmount() > 0)
							{
								stack.setAmount (stack.getAmount () - 1);
							}else
							{
								p.getInventory().remove(stack);
							}
							p.sendMessage("You were saved by your death protection poppet, but it was destroyed in the process!");
							e.setCancelled(true);
							p.playEffect(EntityEffect.HURT);
							// Restores health to 20 after cancelling the lethal hit.
							p.setHealth(20);	
							p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 1, 1);
							p.getWorld().spawnParticle(Particle.REDSTONE, p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), 100, 0.35, 1, 0.35, 0);
							return;
						}
					}
				}
				// Only if the player carries no poppet are poppet stands searched, using the "DPP
				// - <name>" form they store.
				for(PoppetStand ps : RegisterBlocks.PoppetStands)
				{
					for(String s : ps.Poppets)
					{
						if(s.equals("DPP - " + p.getName()))
						{
							// The method returns right after the removal, so the loop over this
							// list does not go on.
							ps.removePoppet(s);
							p.sendMessage("You were saved by your death protection poppet in your poppet stand, but it was destroyed in the process!");
							e.setCancelled(true);
							p.playEffect(EntityEffect.HURT);
							p.setHealth(20);	
							p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 1, 1);
							p.getWorld().spawnParticle(Particle.REDSTONE, p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ(), 100, 0.35, 1, 0.35, 0);
							return;
						}
					}
				}
			}
		}
	}
	public void onStructureGrowEvent(StructureGrowEvent e)
	{
		if(e.getSpecies() == TreeType.BIRCH)
		{
			int chance = 0;
			final Random rnd = new Random();
			chance = rnd.nextInt((100 - 0) + 1) + 0;
		}
	}
	/**
	 * Drops extra items when certain blocks break, each from its own independent roll of 0 to 100.
	 */
	public void onBlockBreak(BlockBreakEvent e)
	{
		if(e.getBlock().getType() == Material.LONG_GRASS)
		{
			final Random rnd = new Random();
			final int chance = rnd.nextInt((100 - 0) + 1) + 0;
			// Grass gives a drop on 11 of 101 values; then 0 to 60 of a second roll gives a
			// mandrake root and any other value a belladonna lily.
			if(chance <= 10)
			{
				final int chance2 = rnd.nextInt((100 - 0) + 1) + 0;
				if(chance2 <= 60)
				{
					final ItemStack mr = new ItemStack(FileHandler.getMandrake());
					{
						final ItemMeta mrm = mr.getItemMeta();
						mrm.setDisplayName(ChatColor.WHITE + "Mandrake Root");
						mr.setItemMeta(mrm);
						e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), mr);
					}			
				}else if(chance2 <= 100)
				{
					final ItemStack bl = new ItemStack(FileHandler.getBelladonna());
					{
						final ItemMeta blm = bl.getItemMeta();
						blm.setDisplayName(ChatColor.WHITE + "Belladonna Lily");
						bl.setItemMeta(blm);
						e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), bl);
					}
				}
			}
		}
		if(e.getBlock().getType() == Material.ICE)
		{
			final Random rnd = new Random();
			final int chance = rnd.nextInt((100 - 0) + 1) + 0;
			// Ice gives an Ice Shard on 76 of 101 values, dropped at the block centre; the Icy
			// Needle recipe in onCraftEvent takes these shards.
			if(chance <= 75)
			{
				final ItemStack i = new ItemStack(Material.GHAST_TEAR);
				{
					final ItemMeta im = i.getItemMeta();
					im.setDisplayName(ChatColor.WHITE + "Ice Shard");
					i.setItemMeta(im);
					e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX() + 0.5, e.getBlock().getY() + 0.5, e.getBlock().getZ() + 0.5), i);
				}
			}
		}
		final Random rnd = new Random();
		final int chance = rnd.nextInt((100 - 0) + 1) + 0;
		int need = 25;
		// One roll shared by every ore: 0 to 25, 26 of 101 values, adds a shard whose kind depends
		// on the ore.
		if(chance <= need)
		{
			if(e.getBlock().getType() == Material.COAL_ORE)
			{
				final ItemStack i = new ItemStack(Material.INK_SACK);
				{
					final ItemMeta im = i.getItemMeta();
					im.setDisplayName("Soul Shard");
					im.addEnchant(Enchantment.DURABILITY, 5, true);
					i.setItemMeta(im);
					e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX() + 0.5, e.getBlock().getY() + 0.5, e.getBlock().getZ() + 0.5), i);
				}
			}else if(e.getBlock().getType() == Material.IRON_ORE)
			{
				final ItemStack i = new ItemStack(Material.INK_SACK);
				{
					// The data value is set before the meta is taken, so it picks the item variant
					// that the named shard is shown as.
					i.setDurability((short) 8);
					final ItemMeta im = i.getItemMeta();
					im.setDisplayName("Earth Shard");
					im.addEnchant(Enchantment.DURABILITY, 5, true);
					i.setItemMeta(im);
					e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX() + 0.5, e.getBlock().getY() + 0.5, e.getBlock().getZ() + 0.5), i);
				}
			}else if(e.getBlock().getType() == Material.LAPIS_ORE)
			{
				final ItemStack i = new ItemStack(Material.INK_SACK);
				{
					i.setDurability((short) 4);
					final ItemMeta im = i.getItemMeta();
					im.setDisplayName("Water Shard");
					im.addEnchant(Enchantment.DURABILITY, 5, true);
					i.setItemMeta(im);
					e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX() + 0.5, e.getBlock().getY() + 0.5, e.getBlock().getZ() + 0.5), i);
				}
			}else if(e.getBlock().getType() == Material.REDSTONE_ORE || e.getBlock().getType() == Material.GLOWING_REDSTONE_ORE)
			{
				final ItemStack i = new ItemStack(Material.INK_SACK);
				{
					i.setDurability((short) 1);
					final ItemMeta im = i.getItemMeta();
					im.setDisplayName("Fire Shard");
					im.addEnchant(Enchantment.DURABILITY, 5, true);
					i.setItemMeta(im);
					e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX() + 0.5, e.getBlock().getY() + 0.5, e.getBlock().getZ() + 0.5), i);
				}
			}else if(e.getBlock().getType() == Material.DIAMOND_ORE)
			{
				final ItemStack i = new ItemStack(Material.INK_SACK);
				{
					i.setDurability((short) 12);
					final ItemMeta im = i.getItemMeta();
					im.setDisplayName("Light Shard");
					im.addEnchant(Enchantment.DURABILITY, 5, true);
					i.setItemMeta(im);
					e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX() + 0.5, e.getBlock().getY() + 0.5, e.getBlock().getZ() + 0.5), i);
				}		
			}else if(e.getBlock().getType() == Material.EMERALD_ORE)
			{
				final ItemStack i = new ItemStack(Material.FLINT);
				{
					final ItemMeta im = i.getItemMeta();
					im.setDisplayName("Dark Shard");
					im.addEnchant(Enchantment.DURABILITY, 5, true);
					i.setItemMeta(im);
					e.getBlock().getWorld().dropItemNaturally(new Location(e.getBlock().getWorld(), e.getBlock().getX() + 0.5, e.getBlock().getY() + 0.5, e.getBlock().getZ() + 0.5), i);
				}
			}
		}
	}
	public void onPlayerJoin(PlayerJoinEvent e)
	{
		final Player p = e.getPlayer();
		playerJoin(p);
	}
	/**
	 * Sets up a joining player: notifies ops and developers of an update, fills missing defaults
	 * in the user data file and registers a PlayerInformation.
	 */
	public void playerJoin(Player p)
	{
		if(p.isOp() || Dev.isDev(p))
		{
			// The notice is sent only when a newer version is known and differs from the running
			// one.
			if(Main.NEW_VERSION != null && !Main.NEW_VERSION.equals(Main.pl.getDescription().getVersion()))
			{
				p.sendMessage(Main.PREFIX + "An update for this plugin was found!");
				p.sendMessage(Main.PREFIX + "Old Version: " + ChatColor.GOLD + Main.pl.getDescription().getVersion() + ChatColor.WHITE + ", New version: " + ChatColor.GOLD + Main.NEW_VERSION);
			}
		}
		boolean edited = false;
		final String location = "Players." + p.getUniqueId();
		final File file = new File("plugins/WitcheryX/UserData.yml");
		// The whole file is read again on every join.
		final YamlConfiguration yml = YamlConfiguration.loadConfiguration ( file );
		for(Infusion infusion : Infusion.values())
		{
			// Keys that already hold a boolean are kept, so earned infusions are never reset; only
			// missing or non-boolean keys become false.
			if(!yml.isBoolean(location + ".Infuses." + infusion.toString()))
			{
				yml.set(location + ".Infuses." + infusion.toString(), false);
				edited = true;
			}
		}
		// The file is saved only when a key was added, so joins that change nothing do no disk
		// write.
		if(edited==true)
		{
			try{
				yml.save(file);
			}catch(Exception ex)
			{
				new ReportError(ex);
			}
		}
		Main.connectedPlayers.put(p, new PlayerInformation(p));
	}
	public void onPlayerQuit(PlayerQuitEvent e)
	{
		Player p = e.getPlayer();
		playerQuit(p);
	}
	/**
	 * Saves and unregisters the PlayerInformation made in playerJoin; it depends on that entry,
	 * since get returns null for a player who was never added.
	 */
	public void playerQuit(Player p)
	{
		Main.connectedPlayers.get(p).save();
		Main.connectedPlayers.remove(p);
	}
}
