/*
 * Builds the poppet items with their shapeless crafting recipes, and runs a repeating task that
 * applies poppet effects around online players. setupPoppets creates each poppet as an armor stand
 * with a white display name, registers its recipe with the server and stores it in Items.
 * poppetRefresh schedules one sync task that scans every online player's inventory for named armor
 * stands and acts on those whose names carry a mode suffix such as " - Mobs" or " - Items".
 * Depending on the name, it pushes, pulls or damages nearby entities, then calls poppetRefresh
 * again so the scan repeats every 15 ticks.
 */
package com.branovio.witcheryx.crafting;

import com.branovio.witcheryx.main.Main;

import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class Poppets {
	/**
	 * Each poppet follows the same steps: build the stack, set its display name, build and
	 * register a shapeless recipe from the finished stack, then record it in Items.CustomItems and
	 * its own field. The recipe is built after the meta is applied, so the crafted result carries
	 * the name.
	 */
	public void setupPoppets() {
		ItemStack deathProtectionPoppet = new ItemStack(Material.ARMOR_STAND);
		ItemMeta deathProtectionPoppetM = deathProtectionPoppet.getItemMeta();
		deathProtectionPoppetM.setDisplayName(ChatColor.WHITE + "Death Protection Poppet");
		deathProtectionPoppet.setItemMeta(deathProtectionPoppetM);
		
		ShapelessRecipe deathProtectionPoppetR = new ShapelessRecipe(deathProtectionPoppet);
		deathProtectionPoppetR.addIngredient(Material.ARROW);
		deathProtectionPoppetR.addIngredient(Material.STONE_SWORD);
		deathProtectionPoppetR.addIngredient(Material.COAL);
		deathProtectionPoppetR.addIngredient(Material.DIAMOND);
		// Two glowstone dust are required, which brings this recipe to six ingredients in total.
		deathProtectionPoppetR.addIngredient(2, Material.GLOWSTONE_DUST);
		Bukkit.addRecipe(deathProtectionPoppetR);
		
		Items.CustomItems.add(deathProtectionPoppet);
		Items.DEATH_PROTECTION_POPPET = deathProtectionPoppet;
		
		ItemStack leechPoppet = new ItemStack(Material.ARMOR_STAND);
		ItemMeta leechPoppetM = leechPoppet.getItemMeta();
		leechPoppetM.setDisplayName(ChatColor.WHITE + "Leech Poppet");
		leechPoppet.setItemMeta(leechPoppetM);
		
		ShapelessRecipe leechPoppetR = new ShapelessRecipe(leechPoppet);
		leechPoppetR.addIngredient(Material.ROTTEN_FLESH);
		leechPoppetR.addIngredient(Material.REDSTONE);
		leechPoppetR.addIngredient(Material.RABBIT_HIDE);
		leechPoppetR.addIngredient(Material.DIAMOND);
		Bukkit.addRecipe(leechPoppetR);
		
		Items.CustomItems.add(leechPoppet);
		Items.LEECH_POPPET = leechPoppet;
		
		ItemStack hungerPoppet = new ItemStack(Material.ARMOR_STAND);
		ItemMeta hungerPoppetM = hungerPoppet.getItemMeta();
		hungerPoppetM.setDisplayName(ChatColor.WHITE + "Hunger Poppet");
		hungerPoppet.setItemMeta(hungerPoppetM);
		
		// Nine ingredients fill the whole 3x3 grid, so this recipe can only be crafted on a
		// crafting table, not in the 2x2 inventory grid.
		ShapelessRecipe hungerPoppetR = new ShapelessRecipe(hungerPoppet);
		hungerPoppetR.addIngredient(Material.APPLE);
		hungerPoppetR.addIngredient(Material.CARROT_ITEM);
		hungerPoppetR.addIngredient(Material.POTATO_ITEM);
		hungerPoppetR.addIngredient(Material.COOKED_BEEF);
		hungerPoppetR.addIngredient(Material.COOKED_CHICKEN);
		hungerPoppetR.addIngredient(Material.COOKED_MUTTON);
		hungerPoppetR.addIngredient(Material.BREAD);
		hungerPoppetR.addIngredient(Material.DIAMOND);
		hungerPoppetR.addIngredient(Material.ROTTEN_FLESH);
		Bukkit.addRecipe(hungerPoppetR);
		
		Items.CustomItems.add(hungerPoppet);
		Items.HUNGER_POPPET = hungerPoppet;
		
		ItemStack cursedPoppet = new ItemStack(Material.ARMOR_STAND);
		ItemMeta cursedPoppetM = leechPoppet.getItemMeta();
		cursedPoppetM.setDisplayName(ChatColor.WHITE + "Cursed Poppet");
		cursedPoppet.setItemMeta(cursedPoppetM);
		
		ShapelessRecipe cursedPoppetR = new ShapelessRecipe(cursedPoppet);
		cursedPoppetR.addIngredient(Material.ROTTEN_FLESH);
		cursedPoppetR.addIngredient(Material.NETHER_STALK);
		cursedPoppetR.addIngredient(Material.LEATHER);
		cursedPoppetR.addIngredient(Material.WOOD_SWORD);
		cursedPoppetR.addIngredient(Material.DIAMOND);
		Bukkit.addRecipe(cursedPoppetR);
		
		Items.CustomItems.add(cursedPoppet);
		Items.CURSED_POPPET = cursedPoppet;
		
		ItemStack ghastlyPoppet = new ItemStack(Material.ARMOR_STAND);
		ItemMeta ghastlyPoppetM = leechPoppet.getItemMeta();
		ghastlyPoppetM.setDisplayName(ChatColor.WHITE + "Ghastly Poppet");
		ghastlyPoppet.setItemMeta(ghastlyPoppetM);
		
		ShapelessRecipe ghastlyPoppetR = new ShapelessRecipe(ghastlyPoppet);
		ghastlyPoppetR.addIngredient(Material.ROTTEN_FLESH);
		ghastlyPoppetR.addIngredient(Material.NETHER_STALK);
		ghastlyPoppetR.addIngredient(Material.SPIDER_EYE);
		ghastlyPoppetR.addIngredient(Material.POISONOUS_POTATO);
		ghastlyPoppetR.addIngredient(Material.DIAMOND);
		Bukkit.addRecipe(ghastlyPoppetR);
		
		Items.CustomItems.add(ghastlyPoppet);
		Items.GHASTLY_POPPET = ghastlyPoppet;
		
		ItemStack attractivePoppet = new ItemStack(Material.ARMOR_STAND);
		ItemMeta attractivePoppetM = leechPoppet.getItemMeta();
		attractivePoppetM.setDisplayName(ChatColor.WHITE + "Attractive Poppet");
		attractivePoppet.setItemMeta(attractivePoppetM);
		
		ShapelessRecipe attractivePoppetR = new ShapelessRecipe(attractivePoppet);
		attractivePoppetR.addIngredient(Material.WOOL);
		attractivePoppetR.addIngredient(Material.APPLE);
		attractivePoppetR.addIngredient(Material.SEEDS);
		attractivePoppetR.addIngredient(Material.RED_ROSE);
		attractivePoppetR.addIngredient(Material.DIAMOND);
		Bukkit.addRecipe(attractivePoppetR);
		
		Items.CustomItems.add(attractivePoppet);
		Items.ATTRACTIVE_POPPET = attractivePoppet;
		
		ItemStack harmingPoppet = new ItemStack(Material.ARMOR_STAND);
		ItemMeta harmingPoppetM = leechPoppet.getItemMeta();
		harmingPoppetM.setDisplayName(ChatColor.WHITE + "Harming Poppet");
		harmingPoppet.setItemMeta(harmingPoppetM);
		
		ShapelessRecipe harmingPoppetR = new ShapelessRecipe(harmingPoppet);
		harmingPoppetR.addIngredient(Material.STONE_SWORD);
		harmingPoppetR.addIngredient(Material.ROTTEN_FLESH);
		harmingPoppetR.addIngredient(Material.POISONOUS_POTATO);
		harmingPoppetR.addIngredient(Material.BLAZE_ROD);
		harmingPoppetR.addIngredient(Material.DIAMOND);
		
		Bukkit.addRecipe(harmingPoppetR);
		Items.CustomItems.add(harmingPoppet);
		Items.HARMING_POPPET = harmingPoppet;
	}
	
	public void poppetRefresh() {
		// The plugin instance is looked up from Main.pl's class. The delay of 15 ticks is about
		// 0.75 seconds at the normal 20 ticks per second.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {

			@Override
			public void run() {
				// The task is sync, so it runs on the main server thread and can read inventories
				// and change entities directly.
				for (Player p : Bukkit.getOnlinePlayers()) {
					for (ItemStack s : p.getInventory().getContents()) {
						// Null entries are empty inventory slots. Only armor stands that have a
						// display name go on to the name checks.
						if (s != null && s.getType() == Material.ARMOR_STAND && s.hasItemMeta() && s.getItemMeta().hasDisplayName()) {
							if (s.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Ghastly Poppet - Mobs")) {
								for (Entity e : p.getWorld().getEntities()) {
									// Every entity in the player's world within 7.5 blocks, except
									// players, dropped items and armor stands, is pushed away from
									// the player. The entities come from the player's own world,
									// so the distance check always compares locations in the same
									// world.
									if (e.getLocation().distance(p.getLocation()) < 7.5 && !(e instanceof Player) && !(e instanceof Item) && e.getType() != EntityType.ARMOR_STAND) {
										// Subtracting the player's position from the entity's
										// gives the outward direction. Normalizing it makes the
										// speed 1 whatever the distance, so an entity 2 blocks due
										// east gets velocity (1, 0, 0).
										Vector direction = e.getLocation().toVector().subtract(p.getLocation().toVector()).normalize();
										e.setVelocity(direction);
									}
								}
							} else if (s.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Attractive Poppet - Items")) {
								for (Entity e : p.getWorld().getEntities()) {
									// Pulls dropped items within 7.5 blocks toward the player. The
									// subtraction runs the other way round from the push case, so
									// the vector points at the player.
									if (e.getLocation().distance(p.getLocation()) < 7.5 && e instanceof Item) {
										Vector direction = p.getLocation().toVector().subtract(e.getLocation().toVector()).normalize();
										e.setVelocity(direction);
									}
								}
							} else if (s.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Attractive Poppet - Mobs")) {
								for (Entity e : p.getWorld().getEntities()) {
									// Uses the same filter as the push case but pulls mobs inward
									// instead of pushing them away.
									if (e.getLocation().distance(p.getLocation()) < 7.5 && !(e instanceof Item) && !(e instanceof Player)  && e.getType() != EntityType.ARMOR_STAND) {
										Vector direction = p.getLocation().toVector().subtract(e.getLocation().toVector()).normalize();
										e.setVelocity(direction);
									}
								}
							} else if (s.getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Harming Poppet - Mobs")) {
								for (Entity e : p.getWorld().getEntities()) {
									// Harming reaches only 3 blocks and affects only living
									// entities other than players and armor stands. Each entity
									// hit costs one use of the poppet.
									if (e.getLocation().distance(p.getLocation()) < 3.0 && !(e instanceof Player) && !(e instanceof Item) && e instanceof LivingEntity && e.getType() != EntityType.ARMOR_STAND) {
										LivingEntity en = (LivingEntity) e;
										// Each pass deals one health point of damage. The entity
										// is only hurt if it would be left above 1; otherwise it
										// is killed. For example, health 5 becomes 4, but health 2
										// would drop to 1, which is not above 1, so it is set to
										// 0.
										double health = en.getHealth() - 1;
										if (health > 1) {
											en.setHealth(en.getHealth() - 1);
											en.playEffect(EntityEffect.HURT);
										} else {
											en.playEffect(EntityEffect.DEATH);
											en.setHealth(0);
										}
										int left = 0;
										// The first lore line is expected to read "Uses: N". The
										// prefix is stripped and the rest is parsed as the
										// remaining count, so "Uses: 20" becomes 19 after this
										// hit.
										List<String> lore = s.getItemMeta().getLore();
										left = Integer.valueOf(lore.get(0).replace("Uses: ", ""));
										left = left - 1;
										
										ItemMeta im = s.getItemMeta();
										im.setLore(Arrays.asList("Uses: "+left));
										s.setItemMeta(im);
										// When the uses run out, a stacked poppet loses one item
										// and the next item starts fresh at 20 uses. A single
										// poppet is removed from the inventory instead.
										if (left <= 0) {
											if (s.getAmount() > 1) {
												s.setAmount(s.getAmount() - 1);
												im.setLore(Arrays.asList("Uses: 20"));
												s.setItemMeta(im);
												p.sendMessage("Your harming poppet broke!");
												p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1F, 1F);
											} else {
												p.getInventory().remove(s);
												p.sendMessage("Your harming poppet broke!");
												p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1F, 1F);
												// Leaves the entity loop because the stack is gone,
												// so other entities in range are not harmed on this
												// pass.
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				// Each run schedules the next one, so a single first call keeps the scan going
				// every 15 ticks. Each extra call starts another loop that runs alongside it.
				poppetRefresh();
			}
			
		}, 15);
	}
}
