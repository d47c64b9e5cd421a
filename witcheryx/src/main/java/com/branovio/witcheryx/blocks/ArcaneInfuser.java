/*
 * Runs one placed Arcane Infuser block: a right-click opens a nine-slot window, a click on the
 * torch in it checks the ingredients against a shared static list of recipes, and closing the
 * window gives back whatever is still in it. SetupRecipes fills that list once, and each recipe
 * pairs up to eight (material, display name, durability) ingredients with one output item. Each
 * instance keeps the players whose window it opened, and a registered flag gates every event
 * handler and its own particle loop. Breaking the block, or calling disable, clears that flag, so
 * handling and particles stop together.
 */
package com.branovio.witcheryx.blocks;

import com.branovio.witcheryx.crafting.ArcaneRecipe;
import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.enchantments.Enchantments;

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

public class ArcaneInfuser {

	Main main;
	RegisterBlocks rb;
	/**
	 * The field has the same name as the Bukkit type, so inside this class Block in an expression
	 * means this field and not the type.
	 */
	private Block Block;
	/**
	 * Every handler checks this flag first. Once it is false, this instance ignores events, and
	 * the particle loop ends on its next run.
	 */
	private boolean registered;

	/**
	 * The instance always starts registered. The first particle burst is scheduled here, ten ticks
	 * after construction.
	 */
	public ArcaneInfuser(Main main, Block b, RegisterBlocks r, boolean registered) {
		this.main = main;
		this.Block = b;
		this.rb = r;
		this.registered = true;
		particles();
	}

	/**
	 * Holds the players whose window was opened through this block. Click handling ignores anyone
	 * else, and closing the window removes the player.
	 */
	private ArrayList<Player> using = new ArrayList<>();

	/**
	 * Returns the block this instance is bound to.
	 */
	public Block Block() {
		return Block;
	}

	/**
	 * Each call adds recipes to the end of the static list, so calling it twice leaves every
	 * recipe in the list twice. In an ingredient triple, a null material leaves that slot unused.
	 * A null name means the item must have no display name. A durability of -1 is matched as
	 * durability 0.
	 */
	public static void SetupRecipes() {
		ItemStack magicalDiviningRod = new ItemStack(Material.STICK);
		ItemMeta magicalDiviningRodM = magicalDiviningRod.getItemMeta();
		magicalDiviningRodM.setDisplayName(net.md_5.bungee.api.ChatColor.AQUA + "Magical Divining Rod");
		magicalDiviningRodM.setLore(Arrays.asList(net.md_5.bungee.api.ChatColor.GRAY + "Magical"));
		magicalDiviningRodM.addEnchant(Enchantment.DURABILITY, 5, true);
		magicalDiviningRod.setItemMeta(magicalDiviningRodM);
		// Needs a stick named exactly WHITE + "Divining Rod" and a magma cream whose name matches
		// the Arcane Gem output made below. Both durabilities are -1, so both items must have
		// durability 0.
		ArcaneRecipes.add(new ArcaneRecipe(Material.STICK,                       ChatColor.WHITE + "Divining Rod", (short)-1,
										   Material.MAGMA_CREAM, ChatColor.AQUA + "Arcane Gem", (short)-1,
										   null,                                                   null, (short)-1,
										   null,                                                   null, (short)-1,
										   null,                                                   null, (short)-1,
										   null,                                                   null, (short)-1,
										   null,                                                   null, (short)-1,
										   null,                                                   null, (short)-1, magicalDiviningRod));
		ItemStack arcaneSmelter = new ItemStack(Material.FURNACE);
		ItemMeta arcaneSmelterM = arcaneSmelter.getItemMeta();
		arcaneSmelterM.setDisplayName(ChatColor.WHITE + "Arcane Smelter");
		arcaneSmelterM.addEnchant(Enchantments.GLOW, 1, true);
		arcaneSmelter.setItemMeta(arcaneSmelterM);
		// The furnace name is null, so only a furnace with no display name counts. A renamed
		// furnace fails this ingredient.
		ArcaneRecipes.add(new ArcaneRecipe(Material.FURNACE,                                         null, (short)-1,
										   Material.MAGMA_CREAM, ChatColor.AQUA + "Arcane Gem", (short)-1,
										   null,                                                   null, (short)-1,
										   null,                                                   null, (short)-1,
										   null,                                                   null, (short)-1,
										   null,                                                   null, (short)-1,
										   null,                                                   null, (short)-1,
										   null,                                                   null, (short)-1, arcaneSmelter));
		ItemStack soulGem = new ItemStack(Material.INK_SACK);
		ItemMeta soulGemM = soulGem.getItemMeta();
		soulGemM.setDisplayName("Soul Gem");
		soulGemM.addEnchant(Enchantment.DURABILITY, 5, true);
		soulGem.setItemMeta(soulGemM);
		// All eight ingredients are the same, and each one is checked on its own for any matching
		// stack. A single "Soul Shard" ink sack with durability 0 therefore meets all eight. The
		// output keeps the shard's material and durability but takes a different name, so a gem
		// never counts as a shard.
		ArcaneRecipes.add(new ArcaneRecipe(Material.INK_SACK,                   "Soul Shard", (short)0,
										   Material.INK_SACK,                   "Soul Shard", (short)0,
										   Material.INK_SACK,                   "Soul Shard", (short)0,
										   Material.INK_SACK,                   "Soul Shard", (short)0,
										   Material.INK_SACK,                   "Soul Shard", (short)0,
										   Material.INK_SACK,                   "Soul Shard", (short)0,
										   Material.INK_SACK,                   "Soul Shard", (short)0,
										   Material.INK_SACK,                   "Soul Shard", (short)0, soulGem));
		ItemStack earthGem = new ItemStack(Material.INK_SACK);
		// The durability is set before the meta is read and written back, so the gem keeps damage
		// value 8. That is the value the Arcane Amulet recipe asks for with the name "Earth Gem".
		earthGem.setDurability((short)8);
		ItemMeta earthGemM = earthGem.getItemMeta();
		earthGemM.setDisplayName("Earth Gem");
		earthGemM.addEnchant(Enchantment.DURABILITY, 5, true);
		earthGem.setItemMeta(earthGemM);
		ArcaneRecipes.add(new ArcaneRecipe(Material.INK_SACK,                   "Earth Shard", (short)8,
										   Material.INK_SACK,                   "Earth Shard", (short)8,
										   Material.INK_SACK,                   "Earth Shard", (short)8,
										   Material.INK_SACK,                   "Earth Shard", (short)8,
										   Material.INK_SACK,                   "Earth Shard", (short)8,
										   Material.INK_SACK,                   "Earth Shard", (short)8,
										   Material.INK_SACK,                   "Earth Shard", (short)8,
										   Material.INK_SACK,                   "Earth Shard", (short)8, earthGem));
		ItemStack waterGem = new ItemStack(Material.INK_SACK);
		waterGem.setDurability((short)4);
		ItemMeta waterGemM = waterGem.getItemMeta();
		waterGemM.setDisplayName("Water Gem");
		waterGemM.addEnchant(Enchantment.DURABILITY, 5, true);
		waterGem.setItemMeta(waterGemM);
		ArcaneRecipes.add(new ArcaneRecipe(Material.INK_SACK,                   "Water Shard", (short)4,
										   Material.INK_SACK,                   "Water Shard", (short)4,
										   Material.INK_SACK,                   "Water Shard", (short)4,
										   Material.INK_SACK,                   "Water Shard", (short)4,
										   Material.INK_SACK,                   "Water Shard", (short)4,
										   Material.INK_SACK,                   "Water Shard", (short)4,
										   Material.INK_SACK,                   "Water Shard", (short)4,
										   Material.INK_SACK,                   "Water Shard", (short)4, waterGem));
		ItemStack fireGem = new ItemStack(Material.INK_SACK);
		fireGem.setDurability((short)1);
		ItemMeta fireGemM = fireGem.getItemMeta();
		fireGemM.setDisplayName("Fire Gem");
		fireGemM.addEnchant(Enchantment.DURABILITY, 5, true);
		fireGem.setItemMeta(fireGemM);
		ArcaneRecipes.add(new ArcaneRecipe(Material.INK_SACK,                   "Fire Shard", (short)1,
										   Material.INK_SACK,                   "Fire Shard", (short)1,
										   Material.INK_SACK,                   "Fire Shard", (short)1,
										   Material.INK_SACK,                   "Fire Shard", (short)1,
										   Material.INK_SACK,                   "Fire Shard", (short)1,
										   Material.INK_SACK,                   "Fire Shard", (short)1,
										   Material.INK_SACK,                   "Fire Shard", (short)1,
										   Material.INK_SACK,                   "Fire Shard", (short)1, fireGem));
		ItemStack lightGem = new ItemStack(Material.INK_SACK);
		lightGem.setDurability((short)12);
		ItemMeta lightGemM = lightGem.getItemMeta();
		lightGemM.setDisplayName("Light Gem");
		lightGemM.addEnchant(Enchantment.DURABILITY, 5, true);
		lightGem.setItemMeta(lightGemM);
		ArcaneRecipes.add(new ArcaneRecipe(Material.INK_SACK,                   "Light Shard", (short)12,
										   Material.INK_SACK,                   "Light Shard", (short)12,
										   Material.INK_SACK,                   "Light Shard", (short)12,
										   Material.INK_SACK,                   "Light Shard", (short)12,
										   Material.INK_SACK,                   "Light Shard", (short)12,
										   Material.INK_SACK,                   "Light Shard", (short)12,
										   Material.INK_SACK,                   "Light Shard", (short)12,
										   Material.INK_SACK,                   "Light Shard", (short)12, lightGem));
		ItemStack darkGem = new ItemStack(Material.FLINT);
		ItemMeta darkGemM = darkGem.getItemMeta();
		darkGemM.setDisplayName("Dark Gem");
		darkGemM.addEnchant(Enchantment.DURABILITY, 5, true);
		darkGem.setItemMeta(darkGemM);
		// Durability -1 on flint is matched as 0, and flint normally has durability 0, so any
		// flint named exactly "Dark Shard" counts.
		ArcaneRecipes.add(new ArcaneRecipe(Material.FLINT,                   "Dark Shard", (short)-1,
										   Material.FLINT,                   "Dark Shard", (short)-1,
										   Material.FLINT,                   "Dark Shard", (short)-1,
										   Material.FLINT,                   "Dark Shard", (short)-1,
										   Material.FLINT,                   "Dark Shard", (short)-1,
										   Material.FLINT,                   "Dark Shard", (short)-1,
										   Material.FLINT,                   "Dark Shard", (short)-1,
										   Material.FLINT,                   "Dark Shard", (short)-1, darkGem));
		ItemStack arcaneGem = new ItemStack(Material.MAGMA_CREAM);
		ItemMeta arcaneGemM = arcaneGem.getItemMeta();
		// This name has to match, character for character, the "Arcane Gem" ingredient name in the
		// divining rod and smelter recipes, including the colour prefix. If one is changed without
		// the other, those two recipes can no longer be made.
		arcaneGemM.setDisplayName(net.md_5.bungee.api.ChatColor.AQUA + "Arcane Gem");
		arcaneGemM.setLore(Arrays.asList(net.md_5.bungee.api.ChatColor.GRAY + "Shard Luck I"));
		arcaneGemM.addEnchant(Enchantment.DURABILITY, 5, true);
		arcaneGem.setItemMeta(arcaneGemM);
		// With one of each shard in the window, all six single-shard gem recipes also match,
		// because each needs only one stack of its shard. This recipe wins only because it sits
		// later in the list and the last match is the one used.
		ArcaneRecipes.add(new ArcaneRecipe(Material.INK_SACK,                   "Earth Shard", (short)8,
										   Material.INK_SACK,                    "Soul Shard", (short)0,
										   Material.INK_SACK,                   "Water Shard", (short)4,
										   Material.INK_SACK,                    "Fire Shard", (short)1,
										   Material.INK_SACK,                   "Light Shard", (short)12,
										   Material.FLINT,                       "Dark Shard", (short)-1,
										   null,                                                null, (short)-1,
										   null,                                                null, (short)-1, arcaneGem));
		ItemStack arcaneAmulet = new ItemStack(Material.MAGMA_CREAM);
		ItemMeta arcaneAmuletM = arcaneAmulet.getItemMeta();
		arcaneAmuletM.setDisplayName(ChatColor.AQUA + "Arcane " + ChatColor.RED + "Amulet");
		arcaneAmuletM.addEnchant(Enchantments.GLOW, 1, true);
		arcaneAmulet.setItemMeta(arcaneAmuletM);
		// The ingredient names and durabilities match the six gem outputs above. Dark Gem is flint
		// with -1, which is matched as durability 0. Gem names differ from shard names, so a
		// window of gems matches only this recipe.
		ArcaneRecipes.add(new ArcaneRecipe(Material.INK_SACK,               "Earth Gem", (short)8,
										   Material.INK_SACK,                "Soul Gem", (short)0,
										   Material.INK_SACK,               "Water Gem", (short)4,
										   Material.INK_SACK,                "Fire Gem", (short)1,
										   Material.INK_SACK,               "Light Gem", (short)12,
										   Material.FLINT,                   "Dark Gem", (short)-1,
										   null,                                             null, (short)-1,
										   null,                                             null, (short)-1, arcaneAmulet));
	}

	/**
	 * The static list is shared by all infusers. Its order matters, because when more than one
	 * recipe matches, the one latest in the list wins.
	 */
	public static ArrayList<ArcaneRecipe> ArcaneRecipes = new ArrayList<>();

	/**
	 * Acts only on a right-click of this exact block while registered. Players who lack the
	 * permission get a message instead of a window.
	 */
	@SuppressWarnings("deprecation")
	public void rightClick(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		
		/**
		 * Open GUI
		 */
		if (e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock().equals(Block) && registered) {
			if(p.hasPermission(new Permission("witcheryx.arcaneinfuser"))) {
				// Cancelling stops the block's normal right-click action, so only the custom
				// window opens.
				e.setCancelled(true);
				// The window has no holder, so the title "Arcane Infuser" is the only way the
				// click and close handlers recognise it. Renaming the window here means changing
				// every title comparison as well.
				Inventory i = Bukkit.createInventory(null, 9, "Arcane Infuser");
				ItemStack infuse = new ItemStack(Material.REDSTONE_TORCH_ON);
				ItemMeta im = infuse.getItemMeta();
				im.setDisplayName(ChatColor.WHITE + "Infuse");
				infuse.setItemMeta(im);
				// The Infuse torch goes in the last slot, leaving slots 0 to 7 for ingredients.
				i.setItem(8, infuse);
				p.openInventory(i);
				using.add(p);
			} else {
				p.sendMessage("You don't have permission to use the arcane infuser!");
				e.setCancelled(true);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void clickInventoryEvent(InventoryClickEvent e) {
		// Casts the clicker to Player. Only clicks inside a window titled "Arcane Infuser", from a
		// player in this instance's list, can start an infusion.
		Player p = (Player) e.getWhoClicked();
		
		if (registered) {
			// The clicked inventory is null when the click lands outside the window.
			if (e.getClickedInventory() == null) return;
			
			/**
			 * Perform arcane infusion recipe
			 */
			if (e.getClickedInventory().getTitle().equals("Arcane Infuser")) {
				// Several infusers open windows with the same title, so this list keeps one
				// block's clicks from being handled by another instance.
				if (!using.contains(p)) return;
				
				// Only a click on a redstone torch starts matching, and it is checked by type
				// alone, not by name. Other clicks are not cancelled, so players can move
				// ingredients in and out freely.
				if (e.getCurrentItem().getType() == Material.REDSTONE_TORCH_ON) {
					e.setCancelled(true);

					// The contents include the Infuse torch. It never matches, because no recipe
					// uses a redstone torch.
					ItemStack[] fusing = e.getClickedInventory().getContents();
					// For the nine-slot window this is 8, so the branch runs. It would be skipped
					// only for a window with a single slot.
					int inventSize = fusing.length - 1;

					// Every recipe is tested with no early exit, and each match overwrites this.
					// The last matching recipe in list order is the one used.
					ArcaneRecipe Recipe = null;
					if (inventSize > 0) {
						for (ArcaneRecipe AR : ArcaneRecipes) {
							boolean IsRecipe = true;

							// An ingredient is met when at least one stack in the window has the
							// same material, the expected name, and the expected durability. Stack
							// size is never checked, and one stack can meet several ingredients.
							// Extra items that no ingredient needs do not stop a match.
							if (AR.Input1 != null) {
								boolean ChangeToFalse = true;
								for (ItemStack item : fusing) {
									if (item != null) {
										// With no name required, a plain item counts, and so does
										// an item whose meta has no display name. A renamed item
										// of the right type does not count.
										if (AR.Input1Name == null) {
											if (item.getType() == AR.Input1) {
												if (item.hasItemMeta()) {
													if (!item.getItemMeta().hasDisplayName()) {
														if (AR.Input1Durability != -1) {
															if (item.getDurability() == AR.Input1Durability)
																ChangeToFalse = false;
														} else {
															// The -1 wildcard is matched as durability 0, not as
															// any durability. An Earth Shard with damage 8 would
															// fail an ingredient declared with -1.
															if (item.getDurability() == 0)
																ChangeToFalse = false;
														}
													}
												} else {
													if (AR.Input1Durability != -1) {
														if (item.getDurability() == AR.Input1Durability)
															ChangeToFalse = false;
													} else {
														if (item.getDurability() == 0)
															ChangeToFalse = false;
													}
												}
											}
										} else {
											// With a name required, the item must carry meta with
											// a display name equal to it exactly, colour codes
											// included.
											if (item.getType() == AR.Input1) {
												if (item.hasItemMeta()) {
													if (item.getItemMeta().hasDisplayName()) {
														if (item.getItemMeta().getDisplayName().equals(AR.Input1Name)) {
															if (AR.Input1Durability != -1) {
																if (item.getDurability() == AR.Input1Durability)
																	ChangeToFalse = false;
															} else {
																if (item.getDurability() == 0)
																	ChangeToFalse = false;
															}
														}
													}
												}
											}
										}
									}
								}

								// No stack met this ingredient, so the recipe fails. The remaining
								// ingredients are still scanned, but they cannot bring it back.
								if (ChangeToFalse)
									IsRecipe = false;
							}
							// Ingredients 2 to 8 repeat the same three-part test on their own
							// fields. Any change to the matching rules must be made in all eight
							// blocks the same way.
							if (AR.Input2 != null) {
								boolean ChangeToFalse = true;
								for (ItemStack item : fusing) {
									if (item != null) {
										if (AR.Input2Name == null) {
											if (item.getType() == AR.Input2) {
												if (item.hasItemMeta()) {
													if (!item.getItemMeta().hasDisplayName()) {
														if (AR.Input2Durability != -1) {
															if (item.getDurability() == AR.Input2Durability)
																ChangeToFalse = false;
														} else {
															if (item.getDurability() == 0)
																ChangeToFalse = false;
														}
													}
												} else {
													if (AR.Input2Durability != -1) {
														if (item.getDurability() == AR.Input2Durability)
															ChangeToFalse = false;
													} else {
														if (item.getDurability() == 0)
															ChangeToFalse = false;
													}
												}
											}
										} else {
											if (item.getType() == AR.Input2) {
												if (item.hasItemMeta()) {
													if (item.getItemMeta().hasDisplayName()) {
														if (item.getItemMeta().getDisplayName().equals(AR.Input2Name)) {
															if (AR.Input2Durability != -1) {
																if (item.getDurability() == AR.Input2Durability)
																	ChangeToFalse = false;
															} else {
																if (item.getDurability() == 0)
																	ChangeToFalse = false;
															}
														}
													}
												}
											}
										}
									}
								}

								if (ChangeToFalse)
									IsRecipe = false;
							}
							if (AR.Input3 != null) {
								boolean ChangeToFalse = true;
								for (ItemStack item : fusing) {
									if (item != null) {
										if (AR.Input3Name == null) {
											if (item.getType() == AR.Input3) {
												if (item.hasItemMeta()) {
													if (!item.getItemMeta().hasDisplayName()) {
														if (AR.Input3Durability != -1) {
															if (item.getDurability() == AR.Input3Durability)
																ChangeToFalse = false;
														} else {
															if (item.getDurability() == 0)
																ChangeToFalse = false;
														}
													}
												} else {
													if (AR.Input3Durability != -1) {
														if (item.getDurability() == AR.Input3Durability)
															ChangeToFalse = false;
													} else {
														if (item.getDurability() == 0)
															ChangeToFalse = false;
													}
												}
											}
										} else {
											if (item.getType() == AR.Input3) {
												if (item.hasItemMeta()) {
													if (item.getItemMeta().hasDisplayName()) {
														if (item.getItemMeta().getDisplayName().equals(AR.Input3Name)) {
															if (AR.Input3Durability != -1) {
																if (item.getDurability() == AR.Input3Durability)
																	ChangeToFalse = false;
															} else {
																if (item.getDurability() == 0)
																	ChangeToFalse = false;
															}
														}
													}
												}
											}
										}
									}
								}

								if (ChangeToFalse)
									IsRecipe = false;
							}
							if (AR.Input4 != null) {
								boolean ChangeToFalse = true;
								for (ItemStack item : fusing) {
									if (item != null) {
										if (AR.Input4Name == null) {
											if (item.getType() == AR.Input4) {
												if (item.hasItemMeta()) {
													if (!item.getItemMeta().hasDisplayName()) {
														if (AR.Input4Durability != -1) {
															if (item.getDurability() == AR.Input4Durability)
																ChangeToFalse = false;
														} else {
															if (item.getDurability() == 0)
																ChangeToFalse = false;
														}
													}
												} else {
													if (AR.Input4Durability != -1) {
														if (item.getDurability() == AR.Input4Durability)
															ChangeToFalse = false;
													} else {
														if (item.getDurability() == 0)
															ChangeToFalse = false;
													}
												}
											}
										} else {
											if (item.getType() == AR.Input4) {
												if (item.hasItemMeta()) {
													if (item.getItemMeta().hasDisplayName()) {
														if (item.getItemMeta().getDisplayName().equals(AR.Input4Name)) {
															if (AR.Input4Durability != -1) {
																if (item.getDurability() == AR.Input4Durability)
																	ChangeToFalse = false;
															} else {
																if (item.getDurability() == 0)
																	ChangeToFalse = false;
															}
														}
													}
												}
											}
										}
									}
								}

								if (ChangeToFalse)
									IsRecipe = false;
							}
							if (AR.Input5 != null) {
								boolean ChangeToFalse = true;
								for (ItemStack item : fusing) {
									if (item != null) {
										if (AR.Input5Name == null) {
											if (item.getType() == AR.Input5) {
												if (item.hasItemMeta()) {
													if (!item.getItemMeta().hasDisplayName()) {
														if (AR.Input5Durability != -1) {
															if (item.getDurability() == AR.Input5Durability)
																ChangeToFalse = false;
														} else {
															if (item.getDurability() == 0)
																ChangeToFalse = false;
														}
													}
												} else {
													if (AR.Input5Durability != -1) {
														if (item.getDurability() == AR.Input5Durability)
															ChangeToFalse = false;
													} else {
														if (item.getDurability() == 0)
															ChangeToFalse = false;
													}
												}
											}
										} else {
											if (item.getType() == AR.Input5) {
												if (item.hasItemMeta()) {
													if (item.getItemMeta().hasDisplayName()) {
														if (item.getItemMeta().getDisplayName().equals(AR.Input5Name)) {
															if (AR.Input5Durability != -1) {
																if (item.getDurability() == AR.Input5Durability)
																	ChangeToFalse = false;
															} else {
																if (item.getDurability() == 0)
																	ChangeToFalse = false;
															}
														}
													}
												}
											}
										}
									}
								}

								if (ChangeToFalse)
									IsRecipe = false;
							}
							if (AR.Input6 != null) {
								boolean ChangeToFalse = true;
								for (ItemStack item : fusing) {
									if (item != null) {
										if (AR.Input6Name == null) {
											if (item.getType() == AR.Input6) {
												if (item.hasItemMeta()) {
													if (!item.getItemMeta().hasDisplayName()) {
														if (AR.Input6Durability != -1) {
															if (item.getDurability() == AR.Input6Durability)
																ChangeToFalse = false;
														} else {
															if (item.getDurability() == 0)
																ChangeToFalse = false;
														}
													}
												} else {
													if (AR.Input6Durability != -1) {
														if (item.getDurability() == AR.Input6Durability)
															ChangeToFalse = false;
													} else {
														if (item.getDurability() == 0)
															ChangeToFalse = false;
													}
												}
											}
										} else {
											if (item.getType() == AR.Input6) {
												if (item.hasItemMeta()) {
													if (item.getItemMeta().hasDisplayName()) {
														if (item.getItemMeta().getDisplayName().equals(AR.Input6Name)) {
															if (AR.Input6Durability != -1) {
																if (item.getDurability() == AR.Input6Durability)
																	ChangeToFalse = false;
															} else {
																if (item.getDurability() == 0)
																	ChangeToFalse = false;
															}
														}
													}
												}
											}
										}
									}
								}

								if (ChangeToFalse)
									IsRecipe = false;
							}
							if (AR.Input7 != null) {
								boolean ChangeToFalse = true;
								for (ItemStack item : fusing) {
									if (item != null) {
										if (AR.Input7Name == null) {
											if (item.getType() == AR.Input7) {
												if (item.hasItemMeta()) {
													if (!item.getItemMeta().hasDisplayName()) {
														if (AR.Input7Durability != -1) {
															if (item.getDurability() == AR.Input7Durability)
																ChangeToFalse = false;
														} else {
															if (item.getDurability() == 0)
																ChangeToFalse = false;
														}
													}
												} else {
													if (AR.Input7Durability != -1) {
														if (item.getDurability() == AR.Input7Durability)
															ChangeToFalse = false;
													} else {
														if (item.getDurability() == 0)
															ChangeToFalse = false;
													}
												}
											}
										} else {
											if (item.getType() == AR.Input7) {
												if (item.hasItemMeta()) {
													if (item.getItemMeta().hasDisplayName()) {
														if (item.getItemMeta().getDisplayName().equals(AR.Input7Name)) {
															if (AR.Input7Durability != -1) {
																if (item.getDurability() == AR.Input7Durability)
																	ChangeToFalse = false;
															} else {
																if (item.getDurability() == 0)
																	ChangeToFalse = false;
															}
														}
													}
												}
											}
										}
									}
								}

								if (ChangeToFalse)
									IsRecipe = false;
							}
							if (AR.Input8 != null) {
								boolean ChangeToFalse = true;
								for (ItemStack item : fusing) {
									if (item != null) {
										if (AR.Input8Name == null) {
											if (item.getType() == AR.Input8) {
												if (item.hasItemMeta()) {
													if (!item.getItemMeta().hasDisplayName()) {
														if (AR.Input8Durability != -1) {
															if (item.getDurability() == AR.Input8Durability)
																ChangeToFalse = false;
														} else {
															if (item.getDurability() == 0)
																ChangeToFalse = false;
														}
													}
												} else {
													if (AR.Input8Durability != -1) {
														if (item.getDurability() == AR.Input8Durability)
															ChangeToFalse = false;
													} else {
														if (item.getDurability() == 0)
															ChangeToFalse = false;
													}
												}
											}
										} else {
											if (item.getType() == AR.Input8) {
												if (item.hasItemMeta()) {
													if (item.getItemMeta().hasDisplayName()) {
														if (item.getItemMeta().getDisplayName().equals(AR.Input8Name)) {
															if (AR.Input8Durability != -1) {
																if (item.getDurability() == AR.Input8Durability)
																	ChangeToFalse = false;
															} else {
																if (item.getDurability() == 0)
																	ChangeToFalse = false;
															}
														}
													}
												}
											}
										}
									}
								}

								if (ChangeToFalse)
									IsRecipe = false;
							}

							// A matching recipe replaces any earlier match. Moving a recipe in
							// SetupRecipes can change which output a given set of items gives.
							if (IsRecipe) {
								Recipe = AR;
							}
						}

						if (Recipe != null) {
							// addItem returns the part of the output that did not fit, keyed by
							// position. Each leftover stack is dropped at the player's feet, so
							// the output is never lost.
							for (ItemStack left : p.getInventory().addItem(Recipe.Output).values())
								p.getWorld().dropItemNaturally(p.getLocation(), left);
							// The window is cleared before it is closed. The close handler then
							// finds nothing to give back, so all ingredients are used up, whole
							// stacks and unused extras alike.
							e.getClickedInventory().clear();
							p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1F, 1F);
							p.playSound(p.getLocation(), Sound.BLOCK_PORTAL_AMBIENT, 1F, 1F);
							// Spawns 20 portal particles centred over the block and 1.2 above its
							// base. The spread is 0.1 by 0.75 by 0.1, which forms a tall narrow
							// column, and the speed is 0.
							Block.getWorld().spawnParticle(Particle.PORTAL, Block.getLocation().getX() + 0.5,
									Block.getLocation().getY() + 1.2, Block.getLocation().getZ() + 0.5, 20,
									0.1, 0.75, 0.1, 0);
							p.sendMessage("Successfully performed arcane ritual!");
							p.closeInventory();
						} else {
							// Closing on a failed recipe leaves the window's contents in place, so
							// the close handler gives every ingredient back.
							p.playSound(Block.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1F, 1F);
							p.sendMessage("Invalid arcane recipe!");
							p.closeInventory();
						}
					}
					
					return;
				}
			}
		}
	}

	public void inventoryCloseEvent(InventoryCloseEvent e) {
		// Reacts to any closing window with the "Arcane Infuser" title while this instance is
		// registered, whichever block opened it.
		Player p = (Player) e.getPlayer();
		
		if (registered) {
			// Every item except the Infuse torch goes back to the player's inventory, or drops at the
			// player's feet where it does not fit, so ingredients are not lost when the window closes.
			if (e.getInventory().getTitle().equals("Arcane Infuser")) {
				for (ItemStack i : e.getInventory().getContents()) {
					if (i != null) {
						if (i.getType() != Material.AIR) {
							// Only a redstone torch named exactly WHITE + "Infuse" is kept back. A
							// torch a player placed without that name is returned like any other
							// item.
							if (i.getType() != Material.REDSTONE_TORCH_ON || !(ChatColor.WHITE + "Infuse").equals(i.getItemMeta().getDisplayName())) {
								for (ItemStack left : p.getInventory().addItem(i).values())
									p.getWorld().dropItemNaturally(p.getLocation(), left);
								// Removes every stack in the window equal to this one. The loop
								// works over the contents array read before the loop, so removing
								// stacks does not disturb it.
								e.getInventory().remove(i);
							}
						}
					}
				}
				
				// Removes one entry for the player, so later clicks in another window with the
				// same title are ignored here.
				if (using.contains(p))
					using.remove(p);
			}
		}
		
		return;
	}

	/**
	 * Breaking this block needs the same permission as using it. Without it, the break is
	 * cancelled and a message is sent.
	 */
	public void onBlockBreak(BlockBreakEvent e) {
		if(registered) {
			if(e.getBlock().equals(Block)) {
				if(e.getPlayer().hasPermission(new Permission("witcheryx.arcaneinfuser"))) {
					// Open windows are closed first, so their ingredients go back while this is
					// still registered. Unregistering stops this instance's event handling and
					// ends the particle loop.
					for (Player u : new ArrayList<>(using))
						u.closeInventory();
					// Taken out of the shared infuser list before the flag is cleared, so this
					// instance stops receiving and acting on events.
					RegisterBlocks.ArcaneInfusers.remove(this);
					registered = false;
					// Drops a named, enchanted workbench as the infuser's item in place of the
					// block's normal drop.
					ItemStack ai = new ItemStack(Material.WORKBENCH);
					ItemMeta aim = ai.getItemMeta();
					aim.setDisplayName(ChatColor.WHITE + "Arcane Infuser");
					aim.addEnchant(Enchantment.DURABILITY, 5, true);
					ai.setItemMeta(aim);
					e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), ai);
					e.getBlock().getWorld().playEffect(e.getBlock().getLocation(), Effect.STEP_SOUND, Material.WORKBENCH);
					// The block is set to air by hand and then the event is cancelled. That stops
					// the server's own break and its normal drops, so only the item above is
					// dropped.
					e.getBlock().setType(Material.AIR);
					e.setCancelled(true);	
				} else {
					e.getPlayer().sendMessage("You don't have permission to use the arcane infuser!");
					e.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Schedules a single run ten ticks later, which is half a second at 20 ticks per second. The
	 * run spawns particles and then schedules itself again, so the loop keeps going only while the
	 * instance is registered. One last burst can still appear after the flag is cleared.
	 */
	public void particles() {
		// The task is owned by the plugin that provides Main's class, so it runs on the server's
		// main thread.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			public void run() {
				// Adding 0.5 to x and z centres the particles on the block, and adding 1.1 to y
				// puts them just above its top. Each burst has 10 enchantment particles with a
				// small spread and speed 0.5.
				Block.getWorld().spawnParticle(Particle.ENCHANTMENT_TABLE, Block.getLocation().getX() + 0.5,
						Block.getLocation().getY() + 1.1, Block.getLocation().getZ() + 0.5, 10, 0.12,
						0.1, 0.12, 0.5);
				
				Block.getWorld().spawnParticle(Particle.PORTAL, Block.getLocation().getX() + 0.5,
						Block.getLocation().getY() + 1.1, Block.getLocation().getZ() + 0.5, 5, 0.12,
						0.1, 0.12, 0.5);
				
				// The flag is read again on every run, so clearing it stops the loop without
				// keeping a task handle.
				if (registered)
					particles();
			}
		}, 10L);
	}

	/**
	 * Clearing the flag stops every handler and the particle loop. Anything thrown by the finalize
	 * call that follows is caught and ignored.
	 */
	public void disable() {
		this.registered = false;
		try {
			this.finalize();
		} catch (Throwable e) {
		}
	}
}
