/*
 * Tracks one planted belladonna crop: construction starts a particle loop above it, and each break
 * event is offered to every registered instance. A break of this block unregisters it and replaces
 * the vanilla drops with seeds, plus lilies when ripe. The cleared flag then ends the particle
 * loop after its next run.
 */
package com.branovio.witcheryx.crops;

import com.branovio.witcheryx.blocks.RegisterBlocks;
import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.FileHandler;

import java.util.Random;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.CropState;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Belladonna {

	RegisterBlocks rb;
	/**
	 * The crop block this instance watches; break matching and particle positions are both taken
	 * from it.
	 */
	private Block Block;
	/**
	 * Cleared by a break or by disable; afterwards breaks are ignored and the particle task stops
	 * rescheduling.
	 */
	private boolean registered;

	public Belladonna(Block bell, RegisterBlocks rb, boolean loaded) {
		this.Block = bell;
		this.rb = rb;
		this.registered = true;
		particles();
	}

	public Block Block() {
		return Block;
	}

	public void onBlockBreak(BlockBreakEvent e) {
		Block b = e.getBlock();
		// Every instance sees every break, so only the one whose block was broken acts; the flag
		// stops a second handling.
		if (b.equals(Block) && registered) {
			RegisterBlocks.Belladonnas.remove(this);
			registered = false;
			// Cancelled so only the custom drops appear; the block is set to air by hand at the
			// end.
			e.setCancelled(true);
			Location loc = new Location(Block.getWorld(), (Block.getLocation().getX() + 0.5), Block.getLocation().getY() + 0.3, (Block.getLocation().getZ() + 0.5));
			Block.getWorld().playEffect(Block.getLocation(), Effect.TILE_BREAK, Material.CROPS.getId());
			Block.getWorld().playSound(Block.getLocation(), Sound.BLOCK_GRASS_BREAK, 1, 1);
			ItemStack seeds = new ItemStack(Material.SEEDS);
			ItemMeta im = seeds.getItemMeta();
			im.setDisplayName(ChatColor.WHITE + "Belladonna Seeds");
			seeds.setItemMeta(im);
			Block.getWorld().dropItemNaturally(loc, seeds);
			// Read before the block becomes air; a ripe crop adds nextInt(3)+1 lilies, so 1 to 3,
			// on top of the single seed.
			if (b.getData() == CropState.RIPE.getData()) {
				Random rnd = new Random();
				int am = rnd.nextInt(3) + 1;
				for (int x = 1; x <= am; x++) {
					ItemStack mr = new ItemStack(FileHandler.getBelladonna());
					ItemMeta mrm = mr.getItemMeta();
					mrm.setDisplayName(ChatColor.WHITE + "Belladonna Lily");
					mr.setItemMeta(mrm);
					Block.getWorld().dropItemNaturally(loc, mr);
				}
			}
			b.getWorld().getBlockAt(b.getLocation()).setType(Material.AIR);
		}
	}

	// Spawns particles above the crop and reschedules itself while the crop stays registered
	public void particles() {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask((JavaPlugin.getProvidingPlugin(Main.pl.getClass())), new Runnable() {

			public void run() {
				Location loc = new Location(Block.getWorld(), Block.getLocation().getX() + 0.5, Block.getLocation().getY() + 0.55, (Block.getLocation().getZ() + 0.5));
				Random rnd = new Random();
				// Picks a random X within 0.3 of the block centre, e.g. 10.2 to 10.8 for a centre
				// of 10.5; Z below works the same.
				loc.setX(loc.getX() - 0.3 + (((loc.getX() + 0.3) - (loc.getX() - 0.3)) * rnd.nextDouble()));
				loc.setZ(loc.getZ() - 0.3 + (((loc.getZ() + 0.3) - (loc.getZ() - 0.3)) * rnd.nextDouble()));
				Block.getWorld().spawnParticle(Particle.SPELL_WITCH, loc, 2, 0.12, 0.1, 0.12, 0);
				// Particles spawn before this check, so one last burst still follows
				// unregistering.
				if (registered) {
					particles();
				}
			}
		}, 20L);

	}

	@SuppressWarnings("deprecation")
	public void disable() {
		// Only ends the particle loop; the instance is not removed from RegisterBlocks.Belladonnas
		// here.
		registered = false;
		try {
			finalize();
		} catch (Throwable e) {
		}
	}
}
