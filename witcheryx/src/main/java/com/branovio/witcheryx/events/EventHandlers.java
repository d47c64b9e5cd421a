/*
 * Bukkit listener that fans server events out to the plugin's handlers. Each method forwards the
 * event first to Main.Events or Main.craftingRecipesUtil, then to every instance in the matching
 * RegisterBlocks lists in a fixed order. Each instance decides whether the event concerns it, as
 * the crop classes do by comparing blocks. Every method wraps its work in a try block and hands
 * any Exception to ReportError, so a failure does not propagate back to the event caller. An
 * exception from one instance also ends its loop and skips the remaining lists for that event.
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
import com.branovio.witcheryx.crops.Belladonna;
import com.branovio.witcheryx.crops.Mandrake;
import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.dump.ReportError;

import java.util.ConcurrentModificationException;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.StructureGrowEvent;

public class EventHandlers implements Listener {

	/**
	 * This and the methods below it, through onPlayerQuit, only pass the event on to the
	 * same-named method of Main.Events.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		try {
			Main.Events.onPlayerJoin(e);
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {
		try {
			Main.Events.onBlockPlace(e);
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onPotionSplash(PotionSplashEvent e) {
		try {
			Main.Events.onPotionSplash(e);
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onBrewEvent(BrewEvent e) {
		try {
			Main.Events.onBrewEvent(e);
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onCraftEvent(CraftItemEvent e) {
		try {
			Main.Events.onCraftEvent(e);
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onMobKill(EntityDeathEvent e) {
		try {
			Main.Events.onMobKill(e);
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onCommandProcess(PlayerCommandPreprocessEvent e) {
		try {
			Main.Events.onCommandProcess(e);
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onPlayerHunger(FoodLevelChangeEvent e) {
		try {
			Main.Events.onPlayerHunger(e);
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onPlayerHurt(EntityDamageEvent e) {
		try {
			Main.Events.onPlayerHurt(e);
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onStructureGrowEvent(StructureGrowEvent e) {
		try {
			Main.Events.onStructureGrowEvent(e);
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onItemHeld(PlayerItemHeldEvent e) {
		try {
			Main.Events.onItemHeld(e);
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		try {
			Main.Events.onPlayerQuit(e);
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		try {
			// The central handler runs as onPlayerClick before any block sees the event; mandrakes
			// and belladonnas get no interact events from this method.
			Main.Events.onPlayerClick(e);
			// Block instances are visited list by list in this order, so blood infusers react
			// before ovens.
			for (BloodInfuser BI : RegisterBlocks.BloodInfusers) {
				BI.rightClick(e);
			}
			for (ArcaneInfuser AI : RegisterBlocks.ArcaneInfusers) {
				AI.rightClick(e);
			}
			for (DarkCircleEmitter DCE : RegisterBlocks.DarkCircleEmitters) {
				DCE.rightClick(e);
			}
			for (Kettle K : RegisterBlocks.Kettles) {
				K.rightClick(e);
			}
			for (PoppetStand PS : RegisterBlocks.PoppetStands) {
				PS.rightClick(e);
			}
			for (ArcaneSmelter AS : RegisterBlocks.ArcaneSmelters) {
				// Arcane smelters and ovens are reached last, and only if every earlier handler
				// returned without throwing.
				AS.rightClick(e);
			}
			for (Oven O : RegisterBlocks.Ovens) {
				O.rightClick(e);
			}
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void clickInventoryEvent(InventoryClickEvent e) {
		try {
			// Only the crafting utility, blood and arcane infusers, and ovens receive clicks; the
			// close handler below uses the same set.
			Main.craftingRecipesUtil.onInventoryClick(e);
			for (BloodInfuser BI : RegisterBlocks.BloodInfusers) {
				BI.clickInventoryEvent(e);
			}
			for (ArcaneInfuser AI : RegisterBlocks.ArcaneInfusers) {
				AI.clickInventoryEvent(e);
			}
			for (Oven O : RegisterBlocks.Ovens) {
				O.clickInventoryEvent(e);
			}
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void inventoryCloseEvent(InventoryCloseEvent e) {
		try {
			// The crafting utility sees the close before any block inventory handler does.
			Main.craftingRecipesUtil.inventoryCloseEvent(e);
			for (BloodInfuser BI : RegisterBlocks.BloodInfusers) {
				BI.inventoryCloseEvent(e);
			}
			for (ArcaneInfuser AI : RegisterBlocks.ArcaneInfusers) {
				AI.inventoryCloseEvent(e);
			}
			for (Oven O : RegisterBlocks.Ovens) {
				O.inventoryCloseEvent(e);
			}
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		try {
			Main.Events.onBlockBreak(e);
			// Main.Events handles the break first, then each registered instance is offered it.
			for (BloodInfuser BI : RegisterBlocks.BloodInfusers) {
				BI.onBlockBreak(e);
			}
			for (ArcaneInfuser AI : RegisterBlocks.ArcaneInfusers) {
				AI.onBlockBreak(e);
			}
			for (DarkCircleEmitter DCE : RegisterBlocks.DarkCircleEmitters) {
				DCE.onBlockBreak(e);
			}
			for (Kettle K : RegisterBlocks.Kettles) {
				K.onBlockBreak(e);
			}
			// A crop that matches the broken block removes itself from the list being looped over.
			// A ConcurrentModificationException this may raise is swallowed below without a
			// report, and the loops after it then do not run for that event.
			for (Mandrake M : RegisterBlocks.Mandrakes) {
				M.onBlockBreak(e);
			}
			for (Belladonna B : RegisterBlocks.Belladonnas) {
				B.onBlockBreak(e);
			}
			for (PoppetStand PS : RegisterBlocks.PoppetStands) {
				PS.onBlockBreak(e);
			}
			for (ArcaneSmelter AS : RegisterBlocks.ArcaneSmelters) {
				AS.onBlockBreak(e);
			}
			for (Oven O : RegisterBlocks.Ovens) {
				O.onBlockBreak(e);
			}
		} catch (ConcurrentModificationException cme) {
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void dropItem(PlayerDropItemEvent e) {
		try {
			// Only kettles react to dropped items.
			for (Kettle K : RegisterBlocks.Kettles) {
				K.dropItem(e);
			}
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void pickupItem(PlayerPickupItemEvent e) {
		try {
			// Kettles see a pickup before dark circle emitters.
			for (Kettle K : RegisterBlocks.Kettles) {
				K.pickupItem(e);
			}
			for (DarkCircleEmitter DCE : RegisterBlocks.DarkCircleEmitters) {
				DCE.pickupItem(e);
			}
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onSmelt(FurnaceSmeltEvent e) {
		try {
			// Smelting is passed only to arcane smelters; no central handler is called.
			for (ArcaneSmelter AS : RegisterBlocks.ArcaneSmelters) {
				AS.onSmelt(e);
			}
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}

	@EventHandler
	public void onPlayerInteractEntity(PlayerInteractAtEntityEvent e) {
		try {
			// Entity interactions go to Main.Events.onPlayerInteract first, then to every poppet
			// stand.
			Main.Events.onPlayerInteract(e);
			for (PoppetStand PS : RegisterBlocks.PoppetStands) {
				PS.onRightClickPoppet(e);
			}
		} catch (Exception ex) {
			new ReportError(ex);
		}
	}
}
