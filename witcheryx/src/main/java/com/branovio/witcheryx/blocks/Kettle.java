/*
 * Turns one cauldron block into a brewing kettle that needs fire underneath and water inside.
 * SetupRecipes fills the static BrewRecipes list, and rightClick compares it against the item
 * entities floating at the kettle's centre, replacing them with the recipe's output and lowering
 * the water level. dropItem, dropCooldown and pickupItem share the dropped map, so a player who
 * drops items beside the kettle can't pick items up there for a few seconds. The registered flag
 * gates clicks and breaking and keeps the self-rescheduling particle loop alive; onBlockBreak and
 * disable clear it.
 */
package com.branovio.witcheryx.blocks;

import com.branovio.witcheryx.crafting.BrewRecipe;
import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.FileHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.material.Cauldron;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class Kettle {

	RegisterBlocks rb;

	/**
	 * The cauldron block this kettle watches; clicked and broken blocks are compared with it
	 * through equals.
	 */
	private Block Block;

	/**
	 * While true, rightClick and onBlockBreak act and the particle loop keeps rescheduling itself;
	 * onBlockBreak and disable set it to false.
	 */
	private boolean registered;

	/**
	 * Starts the particle loop at once, so the loop's lifetime is tied to registered from
	 * construction on.
	 */
	public Kettle(Block Block, RegisterBlocks rb, boolean registered) {
		this.Block = Block;
		this.rb = rb;
		this.registered = true;
		particles();
	}

	public Block Block() {
		return Block;
	}

	/**
	 * Appends eight recipes to the shared static list, so a second call leaves each recipe in it
	 * twice.
	 */
	public static void SetupRecipes() {
		// Each output is a single potion item told apart only by its display name and lore.
		ItemStack brewofwebs = new ItemStack(Material.SPLASH_POTION,1);
		PotionMeta brewofwebsmeta = (PotionMeta) brewofwebs.getItemMeta();
		brewofwebsmeta.setDisplayName(ChatColor.WHITE + "Brew of Webs");
		brewofwebsmeta.setLore(Arrays.asList(new String[] { ChatColor.WHITE + "Explodes into a mess of webs" }));
		brewofwebs.setItemMeta(brewofwebsmeta);
		BrewRecipes.add(new BrewRecipe(FileHandler.getMandrake(), ChatColor.WHITE + "Mandrake Root", Material.POTION, ChatColor.WHITE + "Whiff of Magic",
				Material.GLASS_BOTTLE, Material.STRING, Material.REDSTONE, brewofwebs, false));

		ItemStack brewoferosion = new ItemStack(Material.SPLASH_POTION,1);
		PotionMeta brewoferosionmeta = (PotionMeta) brewoferosion.getItemMeta();
		brewoferosionmeta.setDisplayName(ChatColor.WHITE + "Brew of Erosion");
		brewoferosionmeta.setLore(Arrays.asList(new String[] { ChatColor.WHITE + "Erodes all nearby land" }));
		brewoferosion.setItemMeta(brewoferosionmeta);
		BrewRecipes.add(new BrewRecipe(FileHandler.getMandrake(), ChatColor.WHITE + "Mandrake Root", Material.POTION,
				ChatColor.WHITE + "Exhale of the Horned One", Material.GLASS_BOTTLE, Material.ROTTEN_FLESH,
				Material.DIRT, brewoferosion, false));

		ItemStack brewofwasting = new ItemStack(Material.SPLASH_POTION,1);
		PotionMeta brewofwastingmeta = (PotionMeta) brewofwasting.getItemMeta();
		brewofwastingmeta.setDisplayName(ChatColor.WHITE + "Brew of Wasting");
		brewofwastingmeta
				.setLore(Arrays.asList(new String[] { ChatColor.WHITE + "Kills all foliage nearby and gives players hunger" }));
		brewofwasting.setItemMeta(brewofwastingmeta);
		BrewRecipes.add(new BrewRecipe(FileHandler.getBelladonna(), ChatColor.WHITE + "Belladonna Lily", Material.POTION,
				ChatColor.WHITE + "Reek of Misfortune", Material.GLASS_BOTTLE, Material.ROTTEN_FLESH,
				Material.POISONOUS_POTATO, brewofwasting, false));

		ItemStack brewoffrost = new ItemStack(Material.SPLASH_POTION,1);
		PotionMeta brewoffrostmeta = (PotionMeta) brewoffrost.getItemMeta();
		brewoffrostmeta.setDisplayName(ChatColor.WHITE + "Brew of Frost");
		brewoffrostmeta.setLore(Arrays.asList(new String[] { ChatColor.WHITE + "Freezes all nearby entities and water" }));
		brewoffrost.setItemMeta(brewoffrostmeta);
		BrewRecipes.add(new BrewRecipe(FileHandler.getMandrake(), ChatColor.WHITE + "Mandrake Root", Material.GHAST_TEAR, ChatColor.WHITE + "Ice Shard",
				Material.POTION, ChatColor.WHITE + "Hint of Rebirth", Material.GLASS_BOTTLE, Material.SNOW_BALL,
				brewoffrost, false));

		ItemStack brewoffire = new ItemStack(Material.SPLASH_POTION,1);
		PotionMeta brewoffiremeta = (PotionMeta) brewoffire.getItemMeta();
		brewoffiremeta.setDisplayName(ChatColor.WHITE + "Brew of Fire");
		brewoffiremeta.setLore(Arrays.asList(new String[] { ChatColor.WHITE + "Creates a small fire where it lands" }));
		brewoffire.setItemMeta(brewoffiremeta);
		BrewRecipes.add(new BrewRecipe(FileHandler.getMandrake(), ChatColor.WHITE + "Mandrake Root", Material.POTION,
				ChatColor.WHITE + "Exhale of the Horned One", Material.MAGMA_CREAM, Material.GLASS_BOTTLE,
				Material.BLAZE_POWDER, brewoffire, false));

		ItemStack brewofthegrotesque = new ItemStack(Material.SPLASH_POTION,1);
		PotionMeta brewofthegrotesquemeta = (PotionMeta) brewofthegrotesque.getItemMeta();
		brewofthegrotesquemeta.setDisplayName(ChatColor.WHITE + "Brew of the Grotesque");
		brewofthegrotesquemeta.setLore(Arrays.asList(new String[] { ChatColor.WHITE + "Throws away nearby entities" }));
		brewofthegrotesque.setItemMeta(brewofthegrotesquemeta);
		BrewRecipes.add(new BrewRecipe(FileHandler.getMandrake(), ChatColor.WHITE + "Mandrake Root", Material.POTION,
				ChatColor.WHITE + "Odour of Purity", Material.FERMENTED_SPIDER_EYE, ChatColor.WHITE + "Monster Essence",
				Material.GLASS_BOTTLE, Material.ROTTEN_FLESH, brewofthegrotesque, false));

		ItemStack brewofsprouting = new ItemStack(Material.SPLASH_POTION,1);
		PotionMeta brewofsproutingmeta = (PotionMeta) brewofsprouting.getItemMeta();
		brewofsproutingmeta.setDisplayName(ChatColor.WHITE + "Brew of Sprouting");
		brewofsproutingmeta.setLore(Arrays.asList(new String[] { ChatColor.WHITE + "Grows nearby crops" }));
		brewofsprouting.setItemMeta(brewofsproutingmeta);
		BrewRecipes.add(new BrewRecipe(FileHandler.getBelladonna(), ChatColor.WHITE + "Belladonna Lily", Material.POTION,
				ChatColor.WHITE + "Breath of the Goddess", Material.YELLOW_FLOWER, Material.GLASS_BOTTLE,
				Material.SAPLING, brewofsprouting, false));

		// Unlike the other outputs, this one is a drinkable potion rather than a splash potion,
		// and its name is green.
		ItemStack potionofsleeping = new ItemStack(Material.POTION,1);
		PotionMeta potionofsleepingmeta = (PotionMeta) potionofsleeping.getItemMeta();
		potionofsleepingmeta.setDisplayName(ChatColor.GREEN + "Potion of Sleeping");
		potionofsleepingmeta.setLore(Arrays.asList(new String[] { ChatColor.WHITE + "Enter a dream state..." }));
		potionofsleeping.setItemMeta(potionofsleepingmeta);
		BrewRecipes.add(new BrewRecipe(Material.POTION, ChatColor.WHITE + "Hint of Rebirth", FileHandler.getMandrake(), ChatColor.WHITE + "Mandrake Root",
				Material.FERMENTED_SPIDER_EYE, ChatColor.WHITE + "Monster Essence", Material.WATER_BUCKET,
				Material.SAPLING, potionofsleeping, false));
	}
	/**
	 * Shared by every kettle instance; its order matters because rightClick keeps the last
	 * matching recipe.
	 */
	public static ArrayList<BrewRecipe> BrewRecipes = new ArrayList<BrewRecipe>();

	public void rightClick(PlayerInteractEvent e) {
		final Player p = e.getPlayer();
		Block b = e.getClickedBlock();
		// The event arrives for any clicked block, so clicks on other blocks, or on this block
		// after it is unregistered, do nothing.
		if ((e.getAction() == Action.RIGHT_CLICK_BLOCK) && (b.equals(Block)) && registered) {
			if (!p.hasPermission(new Permission("witcheryx.kettle"))) {
				e.getPlayer().sendMessage("You don't have permission to use the kettle!");
				e.setCancelled(true);
				return;
			}
			// Only the block directly below is checked; returning here leaves the event
			// uncancelled.
			if(Block.getWorld().getBlockAt(Block.getX(),Block.getY()-1,Block.getZ()).getType()!=Material.FIRE)
			{
				p.playSound(Block.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1f, 1f);
				p.sendMessage("The kettle needs fire underneath to power it!");
				return;
			}
			// Returns before cancelling anything, so the normal cauldron filling with a water
			// bucket still goes ahead.
			if((p.getInventory().getItemInMainHand().getType() == Material.WATER_BUCKET))
			{
				return;
			}
			// Cancelled so a glass bottle does not scoop water from the cauldron; the brew check
			// still continues below with this or any other held item.
			if((p.getInventory().getItemInMainHand().getType() == Material.GLASS_BOTTLE))
			{
				e.setCancelled(true);
			}
			Cauldron cauldron = (Cauldron) b.getState().getData();
			// The cauldron data is its water level, 0 when empty; each brew lowers it by one, so a
			// level of 3 allows three brews before the empty-kettle message appears.
			if(cauldron.getData()>0)
			{
				ArrayList<ItemStack> Items = new ArrayList<ItemStack>();
				ArrayList<Entity> Entities = new ArrayList<Entity>();
				// Only dropped items within 0.5 blocks of this point, centred on the block and
				// 0.65 above its base, count as being in the kettle.
				Location middleB = new Location(Block.getWorld(), Block.getLocation().getX()+0.5, Block.getLocation().getY()+0.65,
						Block.getLocation().getZ()+0.5);
				// Every entity in the world is scanned, and each match keeps both its stack for
				// matching and its entity for removal.
				for (Entity en : Block.getWorld().getEntities()) {
					if (middleB.distance(en.getLocation()) <= 0.5 && en.getType() == EntityType.DROPPED_ITEM
							&& en instanceof Item) {
						Items.add(((Item) en).getItemStack());
						Entities.add(en);
					}
				}
				// A recipe matches when every input it defines is found among the items in the kettle
				BrewRecipe Recipe = null;
				// Extra items do not block a match, stack amounts are ignored, and one item can
				// satisfy several inputs that name the same material.
				if (Items.size() > 0) {
					for (BrewRecipe BR : BrewRecipes) {
						boolean IsRecipe = true;
						// An input without a name accepts only items of that material that carry
						// no display name, either with no meta at all or with meta lacking a name.
						if (BR.Input1 != null) {
							boolean ChangeToFalse = true;
							for (ItemStack i : Items) {
								if (BR.Input1Name == null) {
									if (i.getType() == BR.Input1) {
										if (!i.hasItemMeta()) {
											ChangeToFalse = false;
										} else if (!i.getItemMeta().hasDisplayName()) {
											ChangeToFalse = false;
										}
									}
								} else {
									// A named input needs an item of that material whose display
									// name equals the recipe name exactly, colour code included.
									if (i.getType() == BR.Input1) {
										if (i.hasItemMeta()) {
											if (i.getItemMeta().hasDisplayName()) {
												if (i.getItemMeta().getDisplayName().equals(BR.Input1Name)) {
													ChangeToFalse = false;
												}
											}
										}
									}
								}
							}
							// ChangeToFalse is still true only when no item satisfied this input,
							// which rules the recipe out.
							if (ChangeToFalse) {
								IsRecipe = false;
							}
						}
						// Input2 to Input5 repeat the Input1 check; a null input is skipped and
						// imposes nothing.
						if (BR.Input2 != null) {
							boolean ChangeToFalse = true;
							for (ItemStack i : Items) {
								if (BR.Input2Name == null) {
									if (i.getType() == BR.Input2) {
										if (!i.hasItemMeta()) {
											ChangeToFalse = false;
										} else if (!i.getItemMeta().hasDisplayName()) {
											ChangeToFalse = false;
										}
									}
								} else {
									if (i.getType() == BR.Input2) {
										if (i.hasItemMeta()) {
											if (i.getItemMeta().hasDisplayName()) {
												if (i.getItemMeta().getDisplayName().equals(BR.Input2Name)) {
													ChangeToFalse = false;
												}
											}
										}
									}
								}
							}
							if (ChangeToFalse) {
								IsRecipe = false;
							}
						}
						if (BR.Input3 != null) {
							boolean ChangeToFalse = true;
							for (ItemStack i : Items) {
								if (BR.Input3Name == null) {
									if (i.getType() == BR.Input3) {
										if (!i.hasItemMeta()) {
											ChangeToFalse = false;
										} else if (!i.getItemMeta().hasDisplayName()) {
											ChangeToFalse = false;
										}
									}
								} else {
									if (i.getType() == BR.Input3) {
										if (i.hasItemMeta()) {
											if (i.getItemMeta().hasDisplayName()) {
												if (i.getItemMeta().getDisplayName().equals(BR.Input3Name)) {
													ChangeToFalse = false;
												}
											}
										}
									}
								}
							}
							if (ChangeToFalse) {
								IsRecipe = false;
							}
						}
						if (BR.Input4 != null) {
							boolean ChangeToFalse = true;
							for (ItemStack i : Items) {
								if (BR.Input4Name == null) {
									if (i.getType() == BR.Input4) {
										if (!i.hasItemMeta()) {
											ChangeToFalse = false;
										} else if (!i.getItemMeta().hasDisplayName()) {
											ChangeToFalse = false;
										}
									}
								} else {
									if (i.getType() == BR.Input4) {
										if (i.hasItemMeta()) {
											if (i.getItemMeta().hasDisplayName()) {
												if (i.getItemMeta().getDisplayName().equals(BR.Input4Name)) {
													ChangeToFalse = false;
												}
											}
										}
									}
								}
							}
							if (ChangeToFalse) {
								IsRecipe = false;
							}
						}
						if (BR.Input5 != null) {
							boolean ChangeToFalse = true;
							for (ItemStack i : Items) {
								if (BR.Input5Name == null) {
									if (i.getType() == BR.Input5) {
										if (!i.hasItemMeta()) {
											ChangeToFalse = false;
										} else if (!i.getItemMeta().hasDisplayName()) {
											ChangeToFalse = false;
										}
									}
								} else {
									if (i.getType() == BR.Input5) {
										if (i.hasItemMeta()) {
											if (i.getItemMeta().hasDisplayName()) {
												if (i.getItemMeta().getDisplayName().equals(BR.Input5Name)) {
													ChangeToFalse = false;
												}
											}
										}
									}
								}
							}
							if (ChangeToFalse) {
								IsRecipe = false;
							}
						}
						// The loop never breaks, so when two recipes match, the later one in
						// BrewRecipes is used.
						if (IsRecipe) {
							Recipe = BR;
						}
					}
				}
				if (Recipe != null) {
					// Every collected item entity is removed, including whole stacks and items the
					// recipe did not need.
					for (Entity en : Entities) {
						en.remove();
					}
					// The output spawns 1.1 above the block's base at its horizontal centre and
					// gets an upward velocity of 0.5.
					Entity potion = p.getWorld().dropItemNaturally(
							new Location(b.getWorld(), b.getX() + 0.5, b.getY() + 1.1, b.getZ() + 0.5), Recipe.Output);
					potion.setVelocity(new Vector(0, 0.5, 0));
					p.playSound(Block.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1f, 1f);
					p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
					p.playSound(p.getLocation(), Sound.BLOCK_BREWING_STAND_BREW, 1f, 1f);
					// Lowers the water level by one; at level 1 this leaves 0, and the next click
					// reports that water is needed.
					Block.setData((byte) (Block.getData() - 1));
				} else {
					p.playSound(Block.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1f, 1f);
					p.sendMessage("Invalid brew!");
				}
			} 
			else {
				p.playSound(Block.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1f, 1f);
				p.sendMessage("The kettle needs water to work!");
			}
		}
	}

	/**
	 * Maps a player to the seconds left on their drop cooldown; each kettle keeps its own map.
	 */
	HashMap<Player, Integer> dropped = new HashMap<Player, Integer>();

	public void dropItem(PlayerDropItemEvent e) {
		final Player p = e.getPlayer();
		// The world check comes first because Location.distance throws for locations in different
		// worlds.
		if (p.getWorld() == Block.getWorld()) {
			if (p.getLocation().distance(Block.getLocation()) < 2) {
				// Only the first drop starts a cooldown and plays the splash; further drops during
				// the cooldown neither reset it nor replay the sound.
				if (!dropped.containsKey(p)) {
					Block.getWorld().playSound(Block.getLocation(), Sound.ENTITY_GENERIC_SPLASH, 0.2f, 1f);
					dropped.put(p, 4);
					dropCooldown(p);
				}
			}
		}
	}

	/**
	 * Counts the player's entry down once per 20 ticks, about one second at the normal tick rate,
	 * by rescheduling itself. Starting from 4 the steps run 4→3, 3→2, 2→1, and then 1→0 removes
	 * the entry, about four seconds in all. An entry must exist before this is called, since the
	 * value is unboxed straight from the map.
	 */
	public void dropCooldown(final Player p) {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(
				JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
					public void run() {
						int am = dropped.get(p);
						am--;
						if (am > 0) {
							dropped.put(p, am);
							dropCooldown(p);
						} else {
							dropped.remove(p);
						}
					}
				}, 20);
	}

	/**
	 * Cancels pickups by a cooling-down player within 2 blocks, so dropped ingredients stay in the
	 * kettle instead of being picked back up.
	 */
	public void pickupItem(PlayerPickupItemEvent e) {
		Player p = e.getPlayer();
		if (p.getWorld() == Block.getWorld()) {
			if (p.getLocation().distance(Block.getLocation()) < 2) {
				if (dropped.containsKey(p)) {
					e.setCancelled(true);
				}
			}
		}
	}

	public void onBlockBreak(BlockBreakEvent e) {
		if (registered) {
			if (e.getBlock().equals(Block)) {
				// With permission, the kettle unregisters itself, drops its own named item, clears
				// the block and cancels the event, so no ordinary cauldron drop appears alongside
				// it.
				if (e.getPlayer().hasPermission(new Permission("witcheryx.kettle"))) {
					RegisterBlocks.Kettles.remove(this);
					// Clearing the flag ends the particle loop once its pending run finishes and
					// makes later clicks on this object do nothing.
					registered = false;
					ItemStack k = new ItemStack(Material.CAULDRON_ITEM);
					ItemMeta km = k.getItemMeta();
					km.setDisplayName(ChatColor.WHITE + "Kettle");
					// The true flag lets the enchantment level go past its normal maximum.
					km.addEnchant(Enchantment.DURABILITY, 5, true);
					k.setItemMeta(km);
					e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), k);
					e.getBlock().getWorld().playEffect(e.getBlock().getLocation(), Effect.STEP_SOUND,
							Material.CAULDRON);
					e.getBlock().setType(Material.AIR);
					e.setCancelled(true);
				} else {
					e.getPlayer().sendMessage("You don't have permission to use the kettle!");
					e.setCancelled(true);
				}

			}
		}
	}

	/**
	 * Returns amount points spaced evenly on a horizontal circle at the centre's height. With
	 * amount 8 and radius 0.6 the step is π/4: point 0 lies at (x+0.6, z), and point 2 lies at (x,
	 * z+0.6). With amount 0 the loop never runs and the list is empty.
	 */
	public ArrayList<Location> getCircle(Location center, double radius, int amount) {
		World world = center.getWorld();
		double increment = (2 * Math.PI) / amount;
		ArrayList<Location> locations = new ArrayList<Location>();
		for (int i = 0; i < amount; i++) {
			double angle = i * increment;
			double x = center.getX() + (radius * Math.cos(angle));
			double z = center.getZ() + (radius * Math.sin(angle));
			locations.add(new Location(world, x, center.getY(), z));
		}
		return locations;
	}

	/**
	 * Every 10 ticks it puts witch-spell and smoke particles at 8 points on a 0.6-radius ring 1.1
	 * above the base. The run already scheduled when registered turns false still draws one last
	 * burst, then stops rescheduling.
	 */
	public void particles() {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(
				JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
					public void run() {
						for (Location l : getCircle(
								new Location(Block.getWorld(), Block.getLocation().getX() + 0.5,
										Block.getLocation().getY() + 1.1, Block.getLocation().getZ() + 0.5),
								0.6, 8)) {
							Block.getWorld().spawnParticle(Particle.SPELL_WITCH, l.getX(), l.getY(), l.getZ(), 1, 0.12, 0.1,
									0.12, 0);
							Block.getWorld().spawnParticle(Particle.SMOKE_NORMAL, l.getX(), l.getY(), l.getZ(),
									1, 0.12, 0.1, 0.12, 0);
						}
						if (registered) {
							particles();
						}
					}
				}, 10);
	}

	public void disable() {
		// Clearing the flag stops the particle loop after its next run and makes rightClick and
		// onBlockBreak ignore this kettle.
		registered = false;
		try {
			finalize();
		} catch (Throwable e) {
		}
	}
}
