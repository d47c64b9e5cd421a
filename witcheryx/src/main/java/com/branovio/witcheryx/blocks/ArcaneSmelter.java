/*
 * Gives one furnace block the arcane smelter role: each instance holds that block and a registered
 * flag, and its handlers take smelt, right-click and break events. A white-named mandrake root or
 * belladonna lily of the configured material smelts here with sounds, and is refused in any
 * furnace that no registered smelter owns. Every other smelt in this block is cancelled. While
 * registered, a self-rescheduling task shows smoke above the block; a permitted break or disable
 * clears the flag, ending that loop and the click and break handling.
 */
package com.branovio.witcheryx.blocks;

import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.FileHandler;

import java.util.Random;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class ArcaneSmelter {

	RegisterBlocks rb;
	private Block Block;
	private boolean registered;

	/**
	 * Each instance starts registered, whatever the third argument, and starts its particle loop
	 * at once.
	 */
	public ArcaneSmelter(Block Block, RegisterBlocks rb, boolean registered) {
		this.Block = Block;
		this.rb = rb;
		this.registered = true;
		particles();
	}

	public Block Block() {
		return Block;
	}

	/**
	 * Receives every furnace smelt, not just this block's. Recipe items smelted in a furnace that
	 * is no arcane smelter are cancelled, and players within 5 blocks are told why. Anything else
	 * smelted in this block is cancelled.
	 */
	public void onSmelt(FurnaceSmeltEvent e) {
		Block b = e.getBlock();
		// The name must equal white plus the exact text; a plain or other-coloured name falls
		// through to the final check.
		if (e.getSource().hasItemMeta() && e.getSource().getItemMeta().hasDisplayName()) {
			if (e.getSource().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Mandrake Root")) {
				// A matching name on another material reaches no return, so this smelter refuses
				// it below.
				if (e.getSource().getType() == FileHandler.getMandrake()) {
					if (b.equals(Block)) {
						b.getWorld().playSound(b.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 1, 1);
						b.getWorld().playSound(b.getLocation(), Sound.ENTITY_GENERIC_BURN, 1, 1);
					} else if (RegisterBlocks.ArcaneSmelters.stream().noneMatch(s -> s.Block().equals(b))) {
						e.setCancelled(true);
						for (Player p : Bukkit.getOnlinePlayers()) {
							// Worlds are compared first because Bukkit's Location.distance throws
							// IllegalArgumentException across worlds; the radius is strict, so a
							// player exactly 5 blocks away gets nothing.
							if (p.getWorld() == b.getWorld() && p.getLocation().distance(b.getLocation()) < 5) {
								p.sendMessage("That is an arcane smelter recipe!");
							}
						}
					}
					return;
				}
			} else if (e.getSource().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Belladonna Lily")) {
				if (e.getSource().getType() == FileHandler.getBelladonna()) {
					if (b.equals(Block)) {
						b.getWorld().playSound(b.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 1, 1);
						b.getWorld().playSound(b.getLocation(), Sound.ENTITY_GENERIC_BURN, 1, 1);
					} else if (RegisterBlocks.ArcaneSmelters.stream().noneMatch(s -> s.Block().equals(b))) {
						e.setCancelled(true);
						for (Player p : Bukkit.getOnlinePlayers()) {
							if (p.getWorld() == b.getWorld() && p.getLocation().distance(b.getLocation()) < 5) {
								p.sendMessage("That is an arcane smelter recipe!");
							}
						}
					}
					return;
				}
			}
		}
		// anything that is not a known recipe is refused by this smelter
		if (b.equals(Block)) {
			e.setCancelled(true);
			for (Player p : Bukkit.getOnlinePlayers()) {
				if (p.getWorld() == b.getWorld() && p.getLocation().distance(b.getLocation()) < 5) {
					p.sendMessage("Invalid arcane smelter recipe");
				}
			}
		}
	}

	public void rightClick(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		// A permitted click is not cancelled, so the furnace's own menu opens as usual.
		if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if (e.getClickedBlock().equals(Block)) {
				if (registered) {
					if (!p.hasPermission(new Permission("witcheryx.arcanesmelter"))) {
						e.setCancelled(true);
						e.getPlayer().sendMessage("You don't have permission to use the arcane smelter!");
					}
				}
			}
		}
	}

	public void onBlockBreak(BlockBreakEvent e) {
		if (registered && e.getBlock().equals(Block)) {
			if (e.getPlayer().hasPermission(new Permission("witcheryx.arcanesmelter"))) {
				RegisterBlocks.ArcaneSmelters.remove(this);
				registered = false;
				// Setting air by hand and cancelling the event replaces the vanilla drop with one
				// furnace named Arcane Smelter carrying Unbreaking 5.
				ItemStack furnace = new ItemStack(Material.FURNACE);
				ItemMeta im = furnace.getItemMeta();
				im.setDisplayName(ChatColor.WHITE + "Arcane Smelter");
				im.addEnchant(Enchantment.DURABILITY, 5, true);
				furnace.setItemMeta(im);
				e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), furnace);
				e.getBlock().getWorld().playEffect(e.getBlock().getLocation(), Effect.STEP_SOUND, Material.FURNACE);
				e.getBlock().setType(Material.AIR);
				e.setCancelled(true);
			} else {
				e.getPlayer().sendMessage("You don't have permission to use the arcane smelter!");
				e.setCancelled(true);
			}
		}
	}

	public void particles() {
		// Runs 10 ticks later on the main thread and reschedules itself while registered; the flag
		// is read after spawning, so one last burst follows deregistration.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()),
				new Runnable() {
					public void run() {
						Location loc = new Location(Block.getWorld(), Block.getLocation().getX() + 0.5,
								Block.getLocation().getY() + 1.1, Block.getLocation().getZ() + 0.5);
						Random rnd = new Random();
						// The span is 0.6, so X lands within 0.3 of the centre: for a block at x =
						// 10 the centre 10.5 becomes a value in [10.2, 10.8). Z works the same
						// way.
						loc.setX(loc.getX() - 0.3 + (loc.getX() + 0.3 - (loc.getX() - 0.3)) * rnd.nextDouble());
						loc.setZ(loc.getZ() - 0.3 + (loc.getZ() + 0.3 - (loc.getZ() - 0.3)) * rnd.nextDouble());
						Block.getWorld().spawnParticle(Particle.SMOKE_NORMAL, loc, 10, 0.12, 0.1, 0.12, 0);
						Block.getWorld().spawnParticle(Particle.SPELL_WITCH, loc, 1, 0.12, 0.1, 0.12, 0);
						if (registered) {
							particles();
						}
					}
				}, 10L);
	}

	public void disable() {
		// Ends the particle loop after its pending run and turns off click and break handling.
		registered = false;
		try {
			finalize();
		} catch (Throwable e) {
		}
	}

}
