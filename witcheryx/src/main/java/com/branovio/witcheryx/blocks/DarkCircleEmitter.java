/*
 * Runs one placed dark circle block. A repeating task draws a smoke ring around the block every 10
 * ticks. At night, a right-click with the named divining rod gathers the dropped items within 2
 * blocks, removes them one per second, matches the stacks against the shared static recipe list,
 * and fires the matching curse, ritual or rite on the player named on a poppet or tagkit.
 * Sneak-clicking with the rod toggles Enabled instead. The static cursesPerformed caps how many
 * rituals each player runs before an hourly reset, and the per-circle cursed map holds the
 * remaining steps of running curses, which self-rescheduling tasks count down.
 */
package com.branovio.witcheryx.blocks;

import com.branovio.witcheryx.crafting.DarkRecipe;
import com.branovio.witcheryx.infusions.Infusion;
import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.FileHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

/**
 * One instance exists per circle block; click, pickup and break events are handed to it and it
 * ignores them unless they concern its own block.
 */
public class DarkCircleEmitter {
	/**
	 * Used to send action-bar messages to cursed players.
	 */
	Main main;
	RegisterBlocks rb;
	
	/**
	 * Toggled by sneak-clicking with the rod. It gates whether a ritual may start and picks which
	 * ring particles() draws.
	 */
	public boolean Enabled;
	
	/**
	 * Curses run for several timed steps and refuse a target already present in this circle's
	 * cursed map.
	 */
	private static final String CURSE_LIGHTNING = "Curse of the Gods";
	private static final String CURSE_FIRE = "Curse of Hell";
	private static final String CURSE_ANNOYANCE = "Curse of Annoyance";
	
	/**
	 * Rituals and the rite apply one immediate effect, with no check against cursed.
	 */
	private static final String RITUAL_LIGHTNING = "Ritual of the Gods";
	private static final String RITUAL_FIRE = "Ritual of Hell";
	private static final String RITUAL_STORM = "Ritual of the Storms";
	
	private static final String RITE_MANIFESTATION = "Rite of Manifestation";
	
	/**
	 * Stores the block and its state, then starts the particle loop at once. That loop keeps
	 * rescheduling itself for as long as registered stays true.
	 */
	public DarkCircleEmitter(Main main, Block block, RegisterBlocks rb, boolean registered, boolean enabled) {
		this.main = main;
		Block = block;
		this.rb = rb;
		
		this.registered = true;
		
		Enabled = enabled;
		particles();
	}
	
	/**
	 * Appends the seven recipes to the shared static list, so calling this twice leaves duplicate
	 * entries. Each input is a triple: material, display-name fragment and durability. A null name
	 * means the stack must have no display name; a named input is matched with contains. A
	 * durability of -1 means the stack's durability must be 0. Each recipe ends with the key that
	 * performCurse switches on.
	 */
	public static void SetupRecipes() {
		//Lightning Curse
		DarkRecipes.add(new DarkRecipe(Material.ARMOR_STAND, "Cursed Poppet - ", (short) -1,
				Material.INK_SACK, "Earth Gem", (short) 8,
				null, null, (short) -1,
				null, null, (short) -1,
				null, null, (short) -1,
				CURSE_LIGHTNING, 750));
		
		//Fire Curse
		DarkRecipes.add(new DarkRecipe(Material.ARMOR_STAND, "Cursed Poppet - ", (short) -1,
				Material.INK_SACK, "Fire Gem", (short) 1,
				null, null, (short) -1,
				null, null, (short) -1,
				null, null, (short) -1,
				CURSE_FIRE, 600));
			
		//Annoyance Curse
		DarkRecipes.add(new DarkRecipe(Material.ARMOR_STAND, "Cursed Poppet - ", (short) -1,
				Material.MAGMA_CREAM, ChatColor.AQUA + "Arcane Gem", (short) -1,
				Material.GLOWSTONE_DUST, null, (short) -1,
				Material.SOUL_SAND, null, (short) -1,
				null, null, (short) -1,
				CURSE_ANNOYANCE, 400));
		
		//Ritual of the Gods
		DarkRecipes.add(new DarkRecipe(Material.ARROW, "Tagkit - ", (short) -1,
				Material.INK_SACK, "Earth Shard", (short) 8,
				null, null, (short) -1,
				null, null, (short) -1,
				null, null, (short) -1,
				RITUAL_LIGHTNING, 300));
		
		//Ritual of Hell
		DarkRecipes.add(new DarkRecipe(Material.ARROW, "Tagkit - ", (short) -1,
				Material.INK_SACK, "Fire Shard", (short) 1,
				null, null, (short) -1,
				null, null, (short) -1,
				null, null, (short) -1,
				RITUAL_FIRE, 100));
		
		//Ritual of the Storms
		DarkRecipes.add(new DarkRecipe(Material.SULPHUR, null, (short) -1,
				Material.STICK, null, (short) -1,
				Material.STONE_SWORD, null, (short) -1,
				Material.GLOWSTONE_DUST, null, (short) -1,
				null, null, (short) -1,
				RITUAL_STORM, 500));
		
		//Rite of Manifestation
		DarkRecipes.add(new DarkRecipe(Material.POTION, ChatColor.WHITE + "Mellifluous Hunger", (short) -1,
				Material.FERMENTED_SPIDER_EYE, ChatColor.WHITE + "Monster Essence", (short) -1,
				FileHandler.getMandrake(), ChatColor.WHITE + "Mandrake Root", (short) -1,
				FileHandler.getBelladonna(), ChatColor.WHITE + "Belladonna Lily", (short) -1,
				Material.POTION, ChatColor.WHITE + "Whiff of Magic", (short) -1,
				RITE_MANIFESTATION, 1000));
	}
	
	/**
	 * Shared by every circle and read in list order by runRecipe. Because runRecipe keeps the last
	 * match, a later entry wins when two recipes accept the same items.
	 */
	public static ArrayList<DarkRecipe> DarkRecipes = new ArrayList<DarkRecipe>();
	
	/**
	 * The block this circle is bound to. Clicks, pickups and breaks are compared against it, and
	 * all effects are centred on it.
	 */
	private Block Block;
	public Block Block() {
		return Block;
	}
	
	/**
	 * True while the circle is live. Clicks and breaks are ignored once it is false, and the
	 * particle loop stops rescheduling.
	 */
	private boolean registered;
	
	/**
	 * Counts rituals per player across all circles. An entry is created at a player's first ritual
	 * and removed by a task one hour later, so the limit applies to a fixed window that starts at
	 * that first ritual.
	 */
	public static HashMap<Player, Integer> cursesPerformed = new HashMap<Player, Integer>();
	
	/**
	 * Handles only main-hand right-clicks on this exact block. Of the refusals, only the
	 * permission denial and the rate limit cancel the event; rod toggles, night checks and ritual
	 * starts leave it uncancelled.
	 */
	public void rightClick(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		
		if (e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getHand() == EquipmentSlot.HAND) {
			if (e.getClickedBlock().equals(Block)) {
				if (registered) {
					if (p.hasPermission(new Permission("witcheryx.darkcircle"))) {
						// Example: with a limit of 3 and a stored count of 3, every click is
						// refused until the reset task removes the entry.
						if (cursesPerformed.containsKey(p)) {
							if (cursesPerformed.get(p) >= FileHandler.getCursesPerHour()) {
								p.sendMessage("You must rest and regain your energy before performing any more dark curses");
								e.setCancelled(true);
								return;
							}
						}
						
						// Only a stick whose display name equals the aqua-coloured rod name does
						// anything; any other stick falls through silently.
						if (p.getInventory().getItemInMainHand() != null && p.getInventory().getItemInMainHand().getType() == Material.STICK) {
							if (p.isSneaking()) {
								if ((ChatColor.AQUA + "Magical Divining Rod").equals(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName())) {
									if (Enabled) {
										Enabled = false;
										p.sendMessage("Disabled the dark circle");
									}
									else {
										Enabled = true;
										p.sendMessage("Enabled the dark circle");
									}
								}
							}
							else {
								if ((ChatColor.AQUA + "Magical Divining Rod").equals(p.getInventory().getItemInMainHand().getItemMeta().getDisplayName())) {
									if (Enabled) {
										// While recharging is set, a rod click only clears that
										// flag and starts nothing.
										if (recharging) {
											p.sendMessage("You disabled the circle's recharge ritual");
											p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
											recharging = false;
											return;
										}
										
										// Minecraft world time runs from 0 to 23999 ticks per day,
										// so rituals start only between 13000 and 23999.
										if (Block.getWorld().getTime() >= 13000) {
											// A circle whose items are still being popped rejects
											// a second start, so two pop chains can't share the
											// same entities.
											if (playingAnimation) {
												p.sendMessage("This dark circle is already being used!");
												p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
												return;
											}
											
											// Collects item entities within 2 blocks of a point
											// 0.5 into the block and 0.7 above its base. Only this
											// world's entities are checked, so the distance call
											// never compares locations in different worlds.
											ArrayList<Entity> droppedItems = new ArrayList<Entity>();
											for (Entity en : Block.getWorld().getEntities()) {
												if (new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 0.7, Block.getLocation().getZ() + 0.5).distance(en.getLocation()) <= 2) {
													if (en.getType() == EntityType.DROPPED_ITEM && en instanceof Item) {
														droppedItems.add(en);
													}
												}
											}
											
											// The stacks are copied out before popItem removes
											// their entities, so runRecipe can still match them or
											// drop them back.
											ArrayList<ItemStack> Items = new ArrayList<ItemStack>();
											for (Entity en : droppedItems) {
												Items.add(((Item) en).getItemStack());
											}
											
											// The pop chain begins at index 0. popItem relies on
											// the list being non-empty, which this size check
											// ensures.
											if (droppedItems.size() > 0) {
												playingAnimation = true;
												popItem(droppedItems, Items, p, 0);
												
												return;
											}
											else {
												p.sendMessage("There are no items in the circle!");
												p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
												return;
											}
										}
										else {
											p.sendMessage("Dark rituals can only be performed at night!");
											p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
											return;
										}
									}
									else {
										p.sendMessage("Dark circle isn't enabled");
										p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
										return;
									}
								}
							}
						}
					}
					else {
						p.sendMessage("You don't have permission to use the dark circle");
						e.setCancelled(true);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Finds the recipe whose inputs are all present among the collected stacks, then performs it.
	 * A failed match or a failed effect returns every stack to the block. Stack amounts are never
	 * checked, and one stack may satisfy more than one input.
	 */
	private void runRecipe(ArrayList<ItemStack> Items, ArrayList<Entity> droppedItems, Player p) {
		DarkRecipe Recipe = null;
		
		if (Items.size() > 0) {
			for (DarkRecipe DR : DarkRecipes) {
				boolean IsRecipe = true;
				
				// Caps the stack count at the index of the highest non-null input. Example: Ritual
				// of the Storms uses four inputs, so five stacks reject it even if all four
				// materials are present.
				if (DR.Input5 != null) {
					if (Items.size() > 5) {
						IsRecipe = false;
					}
				}
				if (DR.Input5 == null && DR.Input4 != null) {
					if (Items.size() > 4) {
						IsRecipe = false;
					}
				}
				if (DR.Input5 == null && DR.Input4 == null && DR.Input3 != null) {
					if (Items.size() > 3) {
						IsRecipe = false;
					}
				}
				if (DR.Input5 == null && DR.Input4 == null && DR.Input3 == null && DR.Input2 != null) {
					if (Items.size() > 2) {
						IsRecipe = false;
					}
				}
				
				// Input1 is met if any stack has the same material and passes the name and
				// durability rules. Example: an armor stand named with white + "Cursed Poppet - X"
				// and durability 0 meets the poppet input, because contains ignores the colour
				// prefix and the -1 durability demands 0.
				if (DR.Input1 != null) {
					boolean ChangeToFalse = true;
					for (ItemStack i : Items) {
						// Unnamed inputs accept either a stack with no meta or one whose meta has
						// no display name; a renamed stack of the right type is rejected.
						if (DR.Input1Name == null) {
							if (i.getType() == DR.Input1) {
								if (i.hasItemMeta()) {
									if (!i.getItemMeta().hasDisplayName()) {
										if (DR.Input1Durability != -1) {
											if (i.getDurability() == DR.Input1Durability) {
												ChangeToFalse = false;
											}
										}
										else {
											if (i.getDurability() == 0) {
												ChangeToFalse = false;
											}
										}
									}
								}
								else {
									if (DR.Input1Durability != -1) {
										if (i.getDurability() == DR.Input1Durability) {
											ChangeToFalse = false;
										}
									}
									else {
										if (i.getDurability() == 0) {
											ChangeToFalse = false;
										}
									}
								}
							}
						}
						else {
							if (i.getType() == DR.Input1
									&& i.hasItemMeta()
									&& i.getItemMeta().hasDisplayName()
									&& i.getItemMeta().getDisplayName().contains(DR.Input1Name)) {
								if (DR.Input1Durability != -1) {
									if (i.getDurability() == DR.Input1Durability) {
										ChangeToFalse = false;
									}
								}
								else {
									if (i.getDurability() == 0) {
										ChangeToFalse = false;
									}
								}
							}
						}
					}
					
					if (ChangeToFalse) {
						IsRecipe = false;
					}
				}
				
				// Same test as Input1, applied to the second input's fields.
				if (DR.Input2 != null) {
					boolean ChangeToFalse = true;
					for (ItemStack i : Items) {
						if (DR.Input2Name == null) {
							if (i.getType() == DR.Input2) {
								if (i.hasItemMeta()) {
									if (!i.getItemMeta().hasDisplayName()) {
										if (DR.Input2Durability != -1) {
											if (i.getDurability() == DR.Input2Durability) {
												ChangeToFalse = false;
											}
										}
										else {
											if (i.getDurability() == 0) {
												ChangeToFalse = false;
											}
										}
									}
								}
								else {
									if (DR.Input2Durability != -1) {
										if (i.getDurability() == DR.Input2Durability) {
											ChangeToFalse = false;
										}
									}
									else {
										if (i.getDurability() == 0) {
											ChangeToFalse = false;
										}
									}
								}
							}
						}
						else {
							if (i.getType() == DR.Input2
									&& i.hasItemMeta()
									&& i.getItemMeta().hasDisplayName()
									&& i.getItemMeta().getDisplayName().contains(DR.Input2Name)) {
								if (DR.Input2Durability != -1) {
									if (i.getDurability() == DR.Input2Durability) {
										ChangeToFalse = false;
									}
								}
								else {
									if (i.getDurability() == 0) {
										ChangeToFalse = false;
									}
								}
							}
						}
					}
					
					if (ChangeToFalse) {
						IsRecipe = false;
					}
				}
				
				// Same test as Input1, applied to the third input's fields.
				if (DR.Input3 != null) {
					boolean ChangeToFalse = true;
					for (ItemStack i : Items) {
						if (DR.Input3Name == null) {
							if (i.getType() == DR.Input3) {
								if (i.hasItemMeta()) {
									if (!i.getItemMeta().hasDisplayName()) {
										if (DR.Input3Durability != -1) {
											if (i.getDurability() == DR.Input3Durability) {
												ChangeToFalse = false;
											}
										}
										else {
											if (i.getDurability() == 0) {
												ChangeToFalse = false;
											}
										}
									}
								}
								else {
									if (DR.Input3Durability != -1) {
										if (i.getDurability() == DR.Input3Durability) {
											ChangeToFalse = false;
										}
									}
									else {
										if (i.getDurability() == 0) {
											ChangeToFalse = false;
										}
									}
								}
							}
						}
						else {
							if (i.getType() == DR.Input3
									&& i.hasItemMeta()
									&& i.getItemMeta().hasDisplayName()
									&& i.getItemMeta().getDisplayName().contains(DR.Input3Name)) {
								if (DR.Input3Durability != -1) {
									if (i.getDurability() == DR.Input3Durability) {
										ChangeToFalse = false;
									}
								}
								else {
									if (i.getDurability() == 0) {
										ChangeToFalse = false;
									}
								}
							}
						}
					}
					
					if (ChangeToFalse) {
						IsRecipe = false;
					}
				}
				
				// Same test as Input1, applied to the fourth input's fields.
				if (DR.Input4 != null) {
					boolean ChangeToFalse = true;
					for (ItemStack i : Items) {
						if (DR.Input4Name == null) {
							if (i.getType() == DR.Input4) {
								if (i.hasItemMeta()) {
									if (!i.getItemMeta().hasDisplayName()) {
										if (DR.Input4Durability != -1) {
											if (i.getDurability() == DR.Input4Durability) {
												ChangeToFalse = false;
											}
										}
										else {
											if (i.getDurability() == 0) {
												ChangeToFalse = false;
											}
										}
									}
								}
								else {
									if (DR.Input4Durability != -1) {
										if (i.getDurability() == DR.Input4Durability) {
											ChangeToFalse = false;
										}
									}
									else {
										if (i.getDurability() == 0) {
											ChangeToFalse = false;
										}
									}
								}
							}
						}
						else {
							if (i.getType() == DR.Input4
									&& i.hasItemMeta()
									&& i.getItemMeta().hasDisplayName()
									&& i.getItemMeta().getDisplayName().contains(DR.Input4Name)) {
								if (DR.Input4Durability != -1) {
									if (i.getDurability() == DR.Input4Durability) {
										ChangeToFalse = false;
									}
								}
								else {
									if (i.getDurability() == 0) {
										ChangeToFalse = false;
									}
								}
							}
						}
					}
					
					if (ChangeToFalse) {
						IsRecipe = false;
					}
				}
				
				// Same test as Input1, applied to the fifth input's fields.
				if (DR.Input5 != null) {
					boolean ChangeToFalse = true;
					for (ItemStack i : Items) {
						if (DR.Input5Name == null) {
							if (i.getType() == DR.Input5) {
								if (i.hasItemMeta()) {
									if (!i.getItemMeta().hasDisplayName()) {
										if (DR.Input5Durability != -1) {
											if (i.getDurability() == DR.Input5Durability) {
												ChangeToFalse = false;
											}
										}
										else {
											if (i.getDurability() == 0) {
												ChangeToFalse = false;
											}
										}
									}
								}
								else {
									if (DR.Input5Durability != -1) {
										if (i.getDurability() == DR.Input5Durability) {
											ChangeToFalse = false;
										}
									}
									else {
										if (i.getDurability() == 0) {
											ChangeToFalse = false;
										}
									}
								}
							}
						}
						else {
							if (i.getType() == DR.Input5
									&& i.hasItemMeta()
									&& i.getItemMeta().hasDisplayName()
									&& i.getItemMeta().getDisplayName().contains(DR.Input5Name)) {
								if (DR.Input5Durability != -1) {
									if (i.getDurability() == DR.Input5Durability) {
										ChangeToFalse = false;
									}
								}
								else {
									if (i.getDurability() == 0) {
										ChangeToFalse = false;
									}
								}
							}
						}
					}
					
					if (ChangeToFalse) {
						IsRecipe = false;
					}
				}
				
				// The loop has no break, so the last accepting recipe in DarkRecipes is the one
				// performed.
				if (IsRecipe) {
					Recipe = DR;
				}
			}
		}
		
		if (Recipe != null) {
			String cursePlayer = null;
			
			// The target is read from an armor stand or arrow stack. If there are several, the
			// last one wins; recipes with neither leave cursePlayer null, and performCurse then
			// skips the player lookup.
			for (Entity en : droppedItems) {
				if (((Item) en).getItemStack().getType() == Material.ARMOR_STAND || ((Item) en).getItemStack().getType() == Material.ARROW) {
					cursePlayer = ((Item) en).getItemStack().getItemMeta().getDisplayName();
				}
			}
				
			// performCurse reports whether the effect ran; only on true do the ingredients stay
			// consumed.
			if (performCurse(p, cursePlayer, Recipe.Curse)) {
				for (Entity en : droppedItems) {
					en.remove();
				}
				return;
			}
			else {
				// This message appears on any false result from performCurse, including a target
				// that is already cursed or an unknown curse key.
				p.sendMessage("That player is not online!");
				
				// Stacks from the snapshot are dropped at the block centre, so a failed ritual
				// costs no ingredients.
				for (ItemStack i : Items) {
					Block.getWorld().dropItemNaturally(new Location(
							Block.getWorld(),
							Block.getLocation().getX() + 0.5,
							Block.getLocation().getY() + 0.5,
							Block.getLocation().getZ() + 0.5), i);
				}
				
				p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
				return;
			}
		}
		else {
			//Invalid recipe
			
			for (ItemStack i : Items) {
				// No recipe matched; every collected stack is returned the same way.
				Block.getWorld().dropItemNaturally(new Location(
						Block.getWorld(),
						Block.getLocation().getX() + 0.5,
						Block.getLocation().getY() + 0.5,
						Block.getLocation().getZ() + 0.5), i);
			}
			
			p.sendMessage("Invalid circle ritual");
			p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
			return;
		}
	}
	
	/**
	 * Set by rightClick before the pop chain and cleared after runRecipe. While it is true,
	 * further starts are rejected and nearby pickups are cancelled.
	 */
	private boolean playingAnimation = false;
	/**
	 * Removes one item entity per scheduled task, 20 ticks apart, then schedules runRecipe 20
	 * ticks after the last removal. Example: with 3 items, removals happen at 20, 40 and 60 ticks
	 * and the recipe runs at 80. Index i must be valid for entities.
	 */
	public void popItem(ArrayList<Entity> entities, ArrayList<ItemStack> Items, Player p, int i) {
		Bukkit.getServer().getScheduler().runTaskLater(Main.pl, new Runnable() {
			@Override
			public void run() {
				entities.get(i).getWorld().playSound(entities.get(i).getLocation(), Sound.ENTITY_CHICKEN_EGG, 1, 1);
				entities.get(i).remove();
				
				// Each task schedules the next, so the removals run strictly in list order.
				if (i + 1 < entities.size()) {
					popItem(entities, Items, p, i + 1);
				}
				else {
					Bukkit.getServer().getScheduler().runTaskLater(Main.pl, new Runnable() {
						@Override
						public void run() {
							runRecipe(Items, entities, p);
							
							// Cleared only after runRecipe so that the circle becomes usable again
							// once the outcome is settled.
							playingAnimation = false;
						}
					}, 20);
				}
			}
		}, 20);
	}
	
	/**
	 * Stops players within 4 blocks from taking the circle's items while they are being popped.
	 * The world check comes first because Bukkit's Location.distance throws when the two locations
	 * are in different worlds.
	 */
	public void pickupItem(PlayerPickupItemEvent e) {
		Player p = e.getPlayer();
		
		if (p.getWorld() == Block.getWorld()) {
			if (p.getLocation().distance(Block.getLocation()) < 4) {
				if (playingAnimation) {
					e.setCancelled(true);
				}
			}
		}
	}
	
	/**
	 * Strips the white-coloured poppet or tagkit prefix from the target name, looks up an online
	 * player, and returns false if none is found. It then runs the effect for the curse key. Each
	 * successful branch bumps the caster's counter and, on a first entry, schedules its hourly
	 * reset. A null target skips the lookup, leaving name and t null.
	 */
	private boolean performCurse(Player p, String target, String curse) {
		String name = null;
		Player t = null;
		
		if (target != null) {
			name = target.replace(ChatColor.WHITE + "Cursed Poppet - ", "");
			name = name.replace(ChatColor.WHITE + "Tagkit - ", "");
			
			if (Bukkit.getPlayer(name) != null) {
				t = Bukkit.getPlayer(name);
			}
			
			if (t == null) {
				return false;
			}
		}
		
		switch (curse) {
			case CURSE_LIGHTNING: {
				// The membership check refers to this circle's cursed map, so a target is only
				// blocked from a second curse through the same circle.
				if (!cursed.containsKey(t)) {
					p.getWorld().playSound(Block.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1, 1);
					Block.getWorld().spawnParticle(Particle.SMOKE_NORMAL, new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 0.7, Block.getLocation().getZ() + 0.5), 200, 0.75, 10, 0.75);
					
					p.sendMessage("Dark ritual performed");
					p.sendMessage(name + " is cursed with lightning");
					
					// Five steps at 40-tick intervals: strikes at 40, 80, 120, 160 and 200 ticks,
					// then the weather and time are restored at 240.
					cursed.put(t, 5);
					
					main.ActionBar.sendActionBar(t, "A strange feeling passes over you...");
					t.setPlayerWeather(WeatherType.DOWNFALL);
					// Passing false fixes this player's client view at tick 15000 (night) instead
					// of following the world clock, until resetPlayerTime is called.
					t.setPlayerTime(15000L, false);
					
					curseEarth(t);
					
					// Increments an existing count or creates it at 1; only creation schedules a
					// reset, so later rituals don't extend the window.
					if (cursesPerformed.containsKey(p)) {
						int amount = cursesPerformed.get(p);
						cursesPerformed.put(p, amount + 1);
					}
					else {
						cursesPerformed.put(p, 1);
						resetCursesPerHour(p);
					}
					
					return true;
				}
				else {
					return false;
				}
			}
			case CURSE_FIRE: {
				if (!cursed.containsKey(t)) {
					p.getWorld().playSound(Block.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1, 1);
					Block.getWorld().spawnParticle(Particle.SMOKE_NORMAL, new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 0.7, Block.getLocation().getZ() + 0.5), 200, 0.75, 10, 0.75);
					
					p.sendMessage("Dark ritual performed");
					p.sendMessage(name + " is cursed with fire");
					
					main.ActionBar.sendActionBar(t, "A strange feeling passes over you...");
					
					// Ten steps 10 ticks apart give fire attempts from tick 10 to tick 100, and
					// the curse ends at 110.
					cursed.put(t, 10);
					
					curseFire(t);
					
					if (cursesPerformed.containsKey(p)) {
						int amount = cursesPerformed.get(p);
						cursesPerformed.put(p, amount + 1);
					}
					else {
						cursesPerformed.put(p, 1);
						resetCursesPerHour(p);
					}
				
					return true;
				}
				else {
					p.sendMessage(name + " is already cursed");
					p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
					return false;
				}
			}
			case CURSE_ANNOYANCE: {
				if (!cursed.containsKey(t)) {
					p.getWorld().playSound(Block.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1, 1);
					Block.getWorld().spawnParticle(Particle.BLOCK_DUST, new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 0.7, Block.getLocation().getZ() + 0.5), 200, 0.75, 10, 0.75);
					
					p.sendMessage("Dark ritual performed");
					p.sendMessage(name + " is cursed with annoyance");
					
					main.ActionBar.sendActionBar(t, "A strange feeling passes over you...");
					Random rnd = new Random();
					// nextInt(5) + 8 gives 8 to 12 steps, each 40 ticks apart.
					cursed.put(t, rnd.nextInt(5) + 8);
				
					curseAnnoyance(t);
				
					if (cursesPerformed.containsKey(p)) {
						int amount = cursesPerformed.get(p);
						cursesPerformed.put(p, amount + 1);
					}
					else {
						cursesPerformed.put(p, 1);
						resetCursesPerHour(p);
					}
				
					return true;
				}
				else {
					p.sendMessage(name + " is already cursed");
					p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BASS, 1, 1);
					return false;
				}
			}
			case RITUAL_LIGHTNING: {
				p.getWorld().playSound(Block.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1, 1);
				Block.getWorld().spawnParticle(Particle.SMOKE_NORMAL, new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 0.7, Block.getLocation().getZ() + 0.5), 200, 0.75, 10, 0.75);
				// A single strike at the target's current location; the target is not added to
				// cursed.
				t.getWorld().strikeLightning(t.getLocation());
				
				p.sendMessage("Dark ritual performed");
				p.sendMessage("May lighting strike upon " + name);
				
				if (cursesPerformed.containsKey(p)) {
					int amount = cursesPerformed.get(p);
					cursesPerformed.put(p, amount + 1);
				}
				else {
					cursesPerformed.put(p, 1);
					resetCursesPerHour(p);
				}
				return true;
			}
			case RITUAL_FIRE: {
				p.getWorld().playSound(Block.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1, 1);
				Block.getWorld().spawnParticle(Particle.SMOKE_NORMAL, new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 0.7, Block.getLocation().getZ() + 0.5), 200, 0.75, 10, 0.75);
				
				// Fire is only placed when the target's feet are in air, so no existing block is
				// replaced.
				if (t.getLocation().getBlock().getType() == Material.AIR) {
					t.getLocation().getBlock().setType(Material.FIRE);
				}
				
				p.sendMessage("Dark ritual performed");
				p.sendMessage("The fire spreads quickly near " + name);
						
				if (cursesPerformed.containsKey(p)) {
					int amount = cursesPerformed.get(p);
					cursesPerformed.put(p, amount + 1);
				}
				else {
					cursesPerformed.put(p, 1);
					resetCursesPerHour(p);
				}
				return true;
			}
			case RITUAL_STORM: {
				p.getWorld().playSound(Block.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1, 1);
				Block.getWorld().spawnParticle(Particle.SMOKE_NORMAL, new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 0.7, Block.getLocation().getZ() + 0.5), 200, 0.75, 10, 0.75);
				
				// Starts a storm in the caster's world; the target is not used.
				p.getWorld().setStorm(true);
				
				p.sendMessage("Dark ritual performed");
				p.sendMessage("A storm has begun brewing");
				
				if (cursesPerformed.containsKey(p)) {
					int amount = cursesPerformed.get(p);
					cursesPerformed.put(p, amount + 1);
				}
				else {
					cursesPerformed.put(p, 1);
					resetCursesPerHour(p);
				}
				return true;
			}
			case RITE_MANIFESTATION: {
				p.getWorld().playSound(Block.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1, 1);
				Block.getWorld().spawnParticle(Particle.SMOKE_NORMAL, new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 0.7, Block.getLocation().getZ() + 0.5), 200, 0.75, 10, 0.75);
				
				p.sendMessage("Dark ritual performed");
				p.sendMessage("You have performed the Rite of Manifestation. You are now infused.");
				
				// Looks up the caster's entry in Main.connectedPlayers and applies the
				// manifestation infusion to it.
				Main.connectedPlayers.get(p).infuse(Infusion.MANIFESTATION);
				
				if (cursesPerformed.containsKey(p)) {
					int amount = cursesPerformed.get(p);
					cursesPerformed.put(p, amount + 1);
				}
				else {
					cursesPerformed.put(p, 1);
					resetCursesPerHour(p);
				}
				return true;
			}
		}
		
		// A key with no matching case leads here, and the caller then returns the ingredients.
		return false;
	}
	
	/**
	 * While true, the next rod click only clears it and starts no ritual.
	 */
	private boolean recharging = false;
	/**
	 * Schedules a single one-shot task that removes the player's count. Because it is called only
	 * when the entry is first created, the hour runs from the player's first ritual.
	 */
	public void resetCursesPerHour(Player p) {
		// 72000 ticks is one hour
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			@Override
			public void run() {
				if (cursesPerformed.containsKey(p)) {
					cursesPerformed.remove(p);
				}
			}
		}, 72000);
	}
	
	/**
	 * Maps each target of this circle to its remaining curse steps. An entry's presence blocks a
	 * second curse from this circle, and the countdown removes it at zero.
	 */
	public HashMap<Player, Integer> cursed = new HashMap<Player, Integer>();
	
	/**
	 * Every 40 ticks this decrements the count, strikes the player with lightning and reschedules
	 * itself. When the count reaches 0 it restores the player's weather and time, notifies them
	 * and removes the entry.
	 */
	public void curseEarth(Player p) {
		Bukkit.getServer().getScheduler().runTaskLater(Main.pl, new Runnable() {
			@Override
			public void run() {
				if (cursed.get(p) > 0) {
					cursed.put(p, cursed.get(p) - 1);
					p.getWorld().strikeLightning(p.getLocation());
					curseEarth(p);
				}
				else {
					p.resetPlayerWeather();
					p.resetPlayerTime();
					
					main.ActionBar.sendActionBar(p, "The strange feeling has passed...");
					
					cursed.remove(p);
				}
			}
		}, 40);
	}
	
	/**
	 * Every 10 ticks this decrements the count, sets fire at the player's feet if that block is
	 * air, and reschedules itself until the count reaches 0.
	 */
	public void curseFire(Player p) {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			@Override
			public void run() {
				if (cursed.get(p) > 0) {
					cursed.put(p, cursed.get(p) - 1);
					
					if (p.getLocation().getBlock().getType() == Material.AIR) {
						p.getLocation().getBlock().setType(Material.FIRE);
					}
					
					curseFire(p);
				}
				else {
					main.ActionBar.sendActionBar(p, "The strange feeling has passed...");
					cursed.remove(p);
				}
			}
		}, 10);
	}
	
	/**
	 * Every 40 ticks this decrements the count and picks one random nuisance: a forced chat line,
	 * a yaw change, rain or a push. It then reschedules itself until the count reaches 0, and
	 * finally clears the forced weather.
	 */
	public void curseAnnoyance(Player p) {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			@Override
			public void run() {
				if (cursed.get(p) > 0) {
					cursed.put(p, cursed.get(p) - 1);
					
					Random rnd = new Random();
					// This evaluates to nextInt(101), which gives 0 to 100. 0–20 (21 values) sends
					// a chat line, 21–50 changes the yaw, 51–70 sets rain and 71–100 pushes the
					// player.
					int chance = rnd.nextInt(100 - 0 + 1) + 0;
					if (chance <= 20) {
						ArrayList<String> messages = annoyanceMessages();
						// Picks an index from 0 to size-1. An empty message list makes nextInt(0)
						// throw IllegalArgumentException.
						int newchance = rnd.nextInt((messages.size() - 1) - 0 + 1) + 0;
						p.chat(messages.get(newchance));
					}
					else if (chance <= 50) {
						Location l = p.getLocation();
						// Teleports in place with the yaw doubled. Example: a yaw of 45 becomes
						// 90, turning the player's view without moving them.
						p.teleport(new Location(l.getWorld(), l.getX(), l.getY(), l.getZ(), l.getYaw() * 2, l.getPitch()));
					}
					else if (chance <= 70) {
						// Whatever the current weather, every branch leaves this player seeing
						// rain.
						if (p.getPlayerWeather() == WeatherType.CLEAR) {
							p.setPlayerWeather(WeatherType.DOWNFALL);
						}
						else if (p.getPlayerWeather() == WeatherType.DOWNFALL) {
							p.setPlayerWeather(WeatherType.DOWNFALL);
						}
						else {
							p.setPlayerWeather(WeatherType.DOWNFALL);
						}
					}
					else if (chance <= 100) {
						// Picks 0 to 4: an upward push of 1, or a horizontal push of 2 along +x,
						// -x, +z or -z.
						int newchance = rnd.nextInt(4 - 0 + 1) + 0;
						if (newchance == 0) {
							p.setVelocity(new Vector(0,1,0));
						}
						else if (newchance == 1) {
							p.setVelocity(new Vector(2,0,0));
						}
						else if (newchance == 2) {
							p.setVelocity(new Vector(-2,0,0));
						}
						else if (newchance == 3) {
							p.setVelocity(new Vector(0,0,2));
						}
						else if (newchance == 4) {
							p.setVelocity(new Vector(0,0,-2));
						}
					}
					
					curseAnnoyance(p);
				}
				else {
					// Undoes any rain set by the weather branch when the curse ends.
					p.resetPlayerWeather();
					
					main.ActionBar.sendActionBar(p, "The strange feeling has passed...");
					cursed.remove(p);
				}
			}
		}, 40);
	}
	
	/**
	 * Reloads config.yml from a fixed relative path on each call, so edits to
	 * Curses.Annoyance.Messages apply without a restart. The stored value is cast to ArrayList.
	 */
	public ArrayList<String> annoyanceMessages() {
		File file = new File("plugins/WitcheryX/config.yml");
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
		
		return (ArrayList<String>) yml.get("Curses.Annoyance.Messages");
	}
	
	/**
	 * When a permitted player breaks this block, it is unregistered, which also stops the particle
	 * loop, and an enchanted, named slab item is dropped. The block is set to air and the event is
	 * cancelled, so the vanilla drop doesn't appear alongside it. Players without the permission
	 * have the break cancelled.
	 */
	public void onBlockBreak(BlockBreakEvent e) {
		if (registered) {
			if (e.getBlock().equals(Block)) {
				if (e.getPlayer().hasPermission(new Permission("witcheryx.darkcircle"))) {
					RegisterBlocks.DarkCircleEmitters.remove(this);
					registered = false;
					
					ItemStack dcei = new ItemStack(Material.STEP);
					ItemMeta dceim = dcei.getItemMeta();
					dceim.setDisplayName(ChatColor.WHITE + "Dark Circle Emitter");
					dceim.addEnchant(Enchantment.DURABILITY, 5, true);
					dcei.setItemMeta(dceim);
					
					e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), dcei);
					e.getBlock().getWorld().playEffect(e.getBlock().getLocation(), Effect.STEP_SOUND, Material.STEP);
					e.getBlock().setType(Material.AIR);
					e.setCancelled(true);
				}
				else {
					e.getPlayer().sendMessage("You don't have permission to use the dark circle!");
					e.setCancelled(true);
				}
			}
		}
	}
	
	/**
	 * Returns amount points evenly spaced on a horizontal circle at the centre's height. Example:
	 * radius 2 with 35 points gives steps of about 0.18 radians, with the first point at x + 2, z
	 * + 0. An amount of 0 yields an empty list.
	 */
	public ArrayList<Location> getCircle(Location center, double radius, int amount) {
		World world = center.getWorld();
		double increment = (2 * Math.PI) / amount;
		ArrayList<Location> locations = new ArrayList<Location>();
		for(int i = 0;i < amount; i++) {
			double angle = i * increment;
			double x = center.getX() + (radius * Math.cos(angle));
			double z = center.getZ() + (radius * Math.sin(angle));
			locations.add(new Location(world, x, center.getY(), z));
		}
		return locations;
	}
	
	/**
	 * Draws one ring every 10 ticks: 35 puffs at radius 2 when enabled, or 8 puffs at radius 0.6
	 * when disabled, so the two states can be told apart at a glance.
	 */
	public void particles() {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			@Override
			public void run() {
				if (Enabled) {
					for (Location l : getCircle(new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 0.7, Block.getLocation().getZ() + 0.5), 2, 35)) {
						Block.getWorld().spawnParticle(Particle.SMOKE_NORMAL, l.getX(), l.getY(), l.getZ(), 1, 0.12, 0.1, 0.12, 0);
					}
				}
				else {
					for (Location l : getCircle(new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 0.7, Block.getLocation().getZ() + 0.5), 0.6, 8)) {
						Block.getWorld().spawnParticle(Particle.SMOKE_NORMAL, l.getX(), l.getY(), l.getZ(), 1, 0.12, 0.1, 0.12, 0);
					}
				}
				
				// Rescheduling stops once registered is false. The run in progress still draws its
				// ring first.
				if (registered) {
					particles();
				}
			}
		}, 10);
	}

	/**
	 * Clearing registered ends the particle loop after its next run and makes click and break
	 * handling ignore this circle. Any Throwable raised by finalize is caught and discarded.
	 */
	public void disable() {
		registered = false;
		
		try {
			finalize();
		}
		catch (Throwable e) {
			
		}
	}
}
