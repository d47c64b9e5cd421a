/*
 * Tracks an altar's stored power, its capacity and its recharge rate, and refreshes them in a loop
 * on the server scheduler. The constructor links each member AltarBlock back to this altar and
 * raises the capacity by the value of the block on top of each member, then starts the loop. Every
 * 40 ticks the loop rebuilds capacity from a base of 1000 plus those top-block values, recounts
 * nearby Mandrake and Belladonna crops into the recharge rate, and adds that rate to the stored
 * power. disable stops the loop from scheduling itself again.
 */
package com.branovio.witcheryx.blocks.altar;

import com.branovio.witcheryx.blocks.RegisterBlocks;
import com.branovio.witcheryx.crops.Belladonna;
import com.branovio.witcheryx.crops.Mandrake;
import com.branovio.witcheryx.main.Main;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;

public class Altar {
	private int data,maxData,rechargeRate;
	private boolean registered;
	public Block Block;
	public ArrayList<AltarBlock> AltarBlocks;
	public Altar(Block block, ArrayList<AltarBlock> altarBlocks,int data,int maxData){
		this.Block = block;
		this.AltarBlocks = altarBlocks;
		this.data = data;
		this.maxData = maxData;
		registered = true;
		rechargeRate = 5;
		for(AltarBlock AB:AltarBlocks){
			AB.setAltar(this);
			Block above = AB.Block.getWorld().getBlockAt(AB.Block.getLocation().getBlockX(), AB.Block.getLocation().getBlockY()+1, AB.Block.getLocation().getBlockZ());
			this.setMaxData(this.getMaxData()+AltarValues.getValue(above.getType()));
		}
		update();
	}
	
	public int getData(){
		return this.data;
	}
	public int getMaxData(){
		return this.maxData;
	}
	public int getRechargeRate(){
		return this.rechargeRate;
	}
	
	/**
	 * Clamps only the upper bound: with maxData 1000, setData(1003) stores 1000, while negative
	 * values are kept as given.
	 */
	public void setData(int data){
		this.data = data;
		if(this.data > maxData){
			this.data = maxData;
		}
	}
	public void setMaxData(int maxData){
		this.maxData = maxData;
	}
	public ArrayList<AltarBlock> getAltarBlocks(){
		return AltarBlocks;
	}
	private void update(){
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
	        public void run() {
	        	setMaxData(1000);
	    		for(AltarBlock AB:AltarBlocks){
	    			Block above = AB.Block.getWorld().getBlockAt(AB.Block.getLocation().getBlockX(), AB.Block.getLocation().getBlockY()+1, AB.Block.getLocation().getBlockZ());
	    			setMaxData(getMaxData()+AltarValues.getValue(above.getType()));
	    		}
	    		// The rate is a base of 5 plus one for each Mandrake or Belladonna in the same
	    		// world and less than 16 blocks away, so two mandrakes and one belladonna give 8.
	    		rechargeRate = 5;
	    		for(Mandrake m:RegisterBlocks.Mandrakes){
	    			if(m.Block().getWorld() == Block.getWorld() && m.Block().getLocation().distance(Block.getLocation()) < 16){
	    				rechargeRate++;
	    			}
	    		}
	    		for(Belladonna b:RegisterBlocks.Belladonnas){
	    			if(b.Block().getWorld() == Block.getWorld() && b.Block().getLocation().distance(Block.getLocation()) < 16){
	    				rechargeRate++;
	    			}
	    		}
	    		if(getData() < getMaxData()){
	    			setData(getData()+rechargeRate);
	    		}else{
	    			setData(getMaxData());
	    		}
	        	if(registered){update();}
	        }
	    }, 40L);
	}
	
	public void disable(){
		this.registered = false;
		try {
			this.finalize();
		} catch (Throwable e) {}
	}
}
