/*
 * Represents one placed altar block. It turns its block into stone with data value 6, answers
 * right-clicks with the linked altar's status, and handles the block being broken. A repeating
 * task shows particles above the block every 15 ticks while it is linked to an altar, until
 * disable clears the registered flag. Breaking a linked block removes every block of its altar
 * from the world and from the RegisterBlocks lists, drops one glowing Altar item and disables the
 * altar. Breaking an unlinked block drops a plain Altar Block item instead.
 */
package com.branovio.witcheryx.blocks.altar;

import com.branovio.witcheryx.blocks.RegisterBlocks;
import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.SoundUtil;
import com.branovio.witcheryx.util.enchantments.Enchantments;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class AltarBlock {
	RegisterBlocks rb;
	public Block Block;
	private boolean registered;
	public Altar Altar;
	public AltarBlock(Block block,RegisterBlocks rb,boolean registered,final Altar altar){
		Block = block;
		block.setType(Material.STONE);
		block.setData((byte) 6);
		this.rb = rb;
		this.registered = true;
		this.Altar = altar;
		this.particles();
	}
	
	public void setAltar(Altar altar){
		this.Altar = altar;
	}
	public Block Block(){
		return this.Block;
	}
	
	public void rightClick(PlayerInteractEvent e){
		Player p = e.getPlayer();
		// Only a main-hand right-click on this exact block while it is still registered gets an
		// answer; other hands, actions or blocks return at once.
		if(!(e.getAction() == Action.RIGHT_CLICK_BLOCK)||!e.getClickedBlock().equals(Block)||!(e.getHand() == EquipmentSlot.HAND)||!registered){
			return;
		}else{
			if(this.Altar != null){
				// The rate is added once per 40-tick update. At 20 ticks a second that is 30
				// updates a minute, so a rate of 8 shows as 240 per minute.
				p.sendMessage("This altar has "+this.Altar.getData()+"/"+this.Altar.getMaxData()+", recharging at "+this.Altar.getRechargeRate()*30+" per minute");
			}else{
				p.sendMessage("This altar block isn't linked to any altar!");
			}
		}
	}
	
	public void onBlockBreak(BlockBreakEvent e){
		if(registered&&e.getBlock().equals(Block)){
			if(e.getPlayer().hasPermission(new Permission("witcheryx.altar"))){
				// Players listed in Main.SpiritWorld.GHOSTS get no handling here, so the event is
				// left as it was.
				if(!Main.SpiritWorld.GHOSTS.containsKey(e.getPlayer())){
					if(Altar != null){
						// Cancelling stops the normal drop, and the blocks are cleared one by one
						// below so that the whole altar goes at once.
						e.setCancelled(true);
						for(AltarBlock AB:Altar.getAltarBlocks()){
							AB.Block.getWorld().playEffect(AB.Block.getLocation(), Effect.TILE_BREAK, AB.Block.getTypeId());
							AB.Block.getWorld().playEffect(AB.Block.getLocation(), Effect.TILE_BREAK, AB.Block.getTypeId());
							AB.Block.getWorld().playEffect(AB.Block.getLocation(), Effect.TILE_BREAK, AB.Block.getTypeId());
							AB.Block.getWorld().playEffect(AB.Block.getLocation(), Effect.TILE_BREAK, AB.Block.getTypeId());
							AB.Block.getWorld().playEffect(AB.Block.getLocation(), Effect.TILE_BREAK, AB.Block.getTypeId());
							AB.Block.getWorld().playSound(AB.Block.getLocation(), SoundUtil.getBreakSound(AB.Block), 1, 1);
							AB.Block.setType(Material.AIR);
							this.rb.AltarBlocks.remove(AB);
							AB.disable();
						}
						ItemStack ab = new ItemStack(Material.STONE);
						ItemMeta abm = ab.getItemMeta();
						abm.setDisplayName(ChatColor.WHITE+"Altar");
						abm.addEnchant(Enchantments.GLOW, 1, true);
						ab.setDurability((short) 6);
						ab.setItemMeta(abm);
						e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), ab);
						// The altar is removed and disabled so that its recharge loop stops
						// scheduling itself.
						this.rb.Altars.remove(this.Altar);
						this.Altar.disable();
					}else{
						ItemStack ab = new ItemStack(Material.STONE);
						ItemMeta abm = ab.getItemMeta();
						abm.setDisplayName(ChatColor.WHITE+"Altar Block");
						ab.setDurability((short) 6);
						ab.setItemMeta(abm);
						e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), ab);
						this.rb.AltarBlocks.remove(this);
						e.getBlock().getWorld().playEffect(e.getBlock().getLocation(), Effect.STEP_SOUND, Material.STONE);
						e.getBlock().setType(Material.AIR);
						e.setCancelled(true);
					}
					// Clearing the flag makes later clicks and breaks on this object do nothing
					// and ends its particle loop.
					this.registered = false;
				}
			}else{
				e.getPlayer().sendMessage("You don't have permission to use the altar!");
				e.setCancelled(true);
			}
		}
	}
	public void particles(){
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
	        public void run() {
	        	if(Altar != null){
	        		Block.getWorld().spawnParticle(Particle.REDSTONE, Block.getLocation().getX()+0.5, Block.getLocation().getY()+1.05, Block.getLocation().getZ()+0.5, 20, 0.25, 0.05, 0.25, 0);
	        	}
	        	if(registered){particles();}
	        }
	    }, 15L);
	}
	public void disable(){
		this.registered = false;
		try {
			this.finalize();
		} catch (Throwable e) {}
	}
}
