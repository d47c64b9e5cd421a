/*
 * Runs a placed oven block: a shared 27-slot inventory whose working slots turn an input into an
 * output by burning fuel, can add a jar byproduct, checks permission on use and break, and logs
 * what players move in and out. The constructor builds or reuses the inventory and starts two
 * self-rescheduling server tasks: updateBlock every 5 ticks for cooking and display, and particles
 * every 10 ticks for effects. Both tasks keep going while Registered is true. Outside callers pass
 * Bukkit events in: rightClick opens the inventory and records the viewer in using,
 * clickInventoryEvent notes clicked stacks per player, and inventoryCloseEvent turns those notes
 * into log lines. onBlockBreak and disable clear Registered, which ends both loops on their next
 * run.
 */
package com.branovio.witcheryx.blocks;

import com.branovio.witcheryx.crafting.OvenRecipe;
import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;

@SuppressWarnings("deprecation")
public class Oven
{
    RegisterBlocks registerBlocks;
    /**
     * PreviousFuel and a non-null InventoryB restore an existing oven's state; when InventoryB is
     * null a new layout is built. Registered is set to true whatever the argument says, so both
     * loops start running right away.
     */
    public Oven(Block Block, RegisterBlocks registerBlocks, boolean Registered, int PreviousFuel, Inventory InventoryB)
    {
        this.Block = Block;
        this.registerBlocks = registerBlocks;
        this.Fuel = PreviousFuel;
        this.Inventory = InventoryB;
        this.Registered = true;
        this.MaxFuel = 100;
        // Starts the effect loop before the inventory exists; its first run is 10 ticks away, so
        // it never sees a missing inventory.
        particles();
        
        // A reused inventory keeps its panes as they are, so the layout below is only built for a
        // new oven.
        if(Inventory == null)
        {
        	Inventory = Bukkit.createInventory(null, 27, "Witch's Oven");      
        	
        	// Named panes fill every non-working slot. clickInventoryEvent cancels clicks on these
        	// exact display names, so a pane renamed here must also be renamed there.
        	ItemStack blank = new ItemStack(Material.STAINED_GLASS_PANE);
        	blank.setDurability((short) 15);
        	ItemMeta im = blank.getItemMeta();
        	im.setDisplayName(" ");
        	blank.setItemMeta(im);
        	
        	ItemStack input = new ItemStack(Material.STAINED_GLASS_PANE);
        	input.setDurability((short) 15);
        	ItemMeta imi = input.getItemMeta();
        	imi.setDisplayName(ChatColor.WHITE + "Input " + ChatColor.GRAY + "(Left)");
        	input.setItemMeta(imi);
        	
        	ItemStack output = new ItemStack(Material.STAINED_GLASS_PANE);
        	output.setDurability((short) 15);
        	ItemMeta imo = output.getItemMeta();
        	imo.setDisplayName(ChatColor.WHITE + "Output " + ChatColor.GRAY + "(Left)");
        	output.setItemMeta(imo);
        	
        	ItemStack jars = new ItemStack(Material.STAINED_GLASS_PANE);
        	jars.setDurability((short) 15);
        	ItemMeta imj = jars.getItemMeta();
        	imj.setDisplayName(ChatColor.WHITE + "Jars " + ChatColor.GRAY + "(Left)");
        	jars.setItemMeta(imj);
        	
        	ItemStack jaroutput = new ItemStack(Material.STAINED_GLASS_PANE);
        	jaroutput.setDurability((short) 15);
        	ItemMeta imjo = jaroutput.getItemMeta();
        	imjo.setDisplayName(ChatColor.WHITE + "Jars Output " + ChatColor.GRAY + "(Left)");
        	jaroutput.setItemMeta(imjo);
        	
        	ItemStack fuel = new ItemStack(Material.STAINED_GLASS_PANE);
        	fuel.setDurability((short) 15);
        	ItemMeta imf = fuel.getItemMeta();
        	imf.setDisplayName(ChatColor.WHITE + "Fuel " + ChatColor.GRAY + "(Left)");
        	fuel.setItemMeta(imf);
        	
        	// Progress bar panes start at durability 14; updateBlock switches each to 5 once
        	// Progress passes its threshold.
        	ItemStack percentage = new ItemStack(Material.STAINED_GLASS_PANE);
        	percentage.setDurability((short) 14);
        	ItemMeta imp = percentage.getItemMeta();
        	imp.setDisplayName(" ");
        	percentage.setItemMeta(imp);
        	
        	// Slots 0, 2, 4, 9 and 11 stay empty as the working slots; each label pane sits at the
        	// index one above its slot.
        	Inventory.setItem(1, input);
        	Inventory.setItem(3, jars);
        	Inventory.setItem(5, fuel);
        	Inventory.setItem(6, blank);
        	Inventory.setItem(7, blank);
        	Inventory.setItem(10, output);
        	Inventory.setItem(12, jaroutput);
        	Inventory.setItem(13, blank);
        	Inventory.setItem(14, blank);
        	Inventory.setItem(15, blank);
        	Inventory.setItem(16, blank);
        	Inventory.setItem(17, blank);
        	
        	// Slots 18 to 26 form the nine-pane progress bar that updateBlock recolours every
        	// tick.
        	for(int x = 18; x<27; x++)
        	{
        	Inventory.setItem(x, percentage);
        	}
        	
        	// The fuel readout in slot 8 is found later by the "/" in its name, both for
        	// cancelling clicks and for refreshing the text each tick.
        	ItemStack dataI = new ItemStack(Material.STAINED_GLASS_PANE);
        	dataI.setDurability((short) 5);
        	ItemMeta dataIM = dataI.getItemMeta();
        	dataIM.setDisplayName(ChatColor.GREEN.toString() + Fuel + "/" + MaxFuel);
        	dataI.setItemMeta(dataIM);
        	
        	Inventory.setItem(8, dataI);
        }
        
        // Starts the cooking loop; the first run is 5 ticks later.
        updateBlock();
    }
    
    //Universal
    private Block Block;
    /**
     * Guards every event method and both scheduled loops; once false, nothing here reacts and
     * neither loop reschedules itself.
     */
    private boolean Registered;
    /**
     * Players who opened this oven with rightClick; inventoryCloseEvent only writes log lines for
     * players in this list.
     */
    private ArrayList<Player> using = new ArrayList<Player>();
    /**
     * One inventory object is shared by every viewer, so all players see and change the same
     * slots.
     */
    public Inventory Inventory;
    
    /**
     * Fuel units, kept between 0 and MaxFuel: coal adds 10, a log adds 5, and each cooked item
     * costs 2.
     */
    public int Fuel;
    public int MaxFuel;
    
    /**
     * Cooking progress from 0 to 100 in steps of 2; it reaches exactly 100, which completes one
     * item.
     */
    int Progress;
    
    /**
     * Gives callers the block this oven sits on, for example to match events to the right
     * instance.
     */
    public Block Block(){return Block;}
    
    //Recipes
    
    public static void SetupRecipes()
    {
    	//Coal Recipes
    	OvenRecipes.add(new OvenRecipe(0, Material.LOG, null, 0, ChatColor.WHITE + "Foul Fume", Material.COAL, ChatColor.WHITE + "Coal"));
    	// Entries are added in order, and the cooking tick stops at the first entry that matches,
    	// so an earlier entry takes priority over a later one for the same input.
    	OvenRecipes.add(new OvenRecipe(1, Material.LOG, null, 1, ChatColor.WHITE + "Foul Fume", Material.COAL, ChatColor.WHITE + "Coal"));
    	OvenRecipes.add(new OvenRecipe(2, Material.LOG, null, 2, ChatColor.WHITE + "Foul Fume", Material.COAL, ChatColor.WHITE + "Coal"));
    	OvenRecipes.add(new OvenRecipe(3, Material.LOG, null, 3, ChatColor.WHITE + "Foul Fume", Material.COAL, ChatColor.WHITE + "Coal"));
    	OvenRecipes.add(new OvenRecipe(4, Material.LOG_2, null, 0, ChatColor.WHITE + "Foul Fume", Material.COAL, ChatColor.WHITE + "Coal"));
    	OvenRecipes.add(new OvenRecipe(5, Material.LOG_2, null, 1, ChatColor.WHITE + "Foul Fume", Material.COAL, ChatColor.WHITE + "Coal"));
    	
    	//Cooking Recipes 6-9
    	OvenRecipes.add(new OvenRecipe(6, Material.RAW_BEEF, null, 0, ChatColor.WHITE + "Foul Fume", Material.COOKED_BEEF, ChatColor.WHITE + "Steak"));
    	OvenRecipes.add(new OvenRecipe(7, Material.RAW_CHICKEN, null, 0, ChatColor.WHITE + "Foul Fume", Material.COOKED_CHICKEN, ChatColor.WHITE + "Roast Chicken"));
    	OvenRecipes.add(new OvenRecipe(8, Material.RAW_FISH, null, 0, ChatColor.WHITE + "Foul Fume", Material.COOKED_FISH, ChatColor.WHITE + "Cooked Cod"));
    	OvenRecipes.add(new OvenRecipe(9, Material.MUTTON, null, 0, ChatColor.WHITE + "Foul Fume", Material.COOKED_MUTTON, ChatColor.WHITE + "Cooked Mutton"));
    	
    	//Sulphur
    	OvenRecipes.add(new OvenRecipe(10, Material.SAPLING, null, 0, ChatColor.WHITE + "Exhale of the Horned One", Material.SULPHUR, ChatColor.WHITE + "Wood Ash"));
    	OvenRecipes.add(new OvenRecipe(11, Material.SAPLING, null, 1, ChatColor.WHITE + "Hint of Rebirth", Material.SULPHUR, ChatColor.WHITE + "Wood Ash"));
    	OvenRecipes.add(new OvenRecipe(12, Material.SAPLING, null, 2, ChatColor.WHITE + "Breath of the Goddess", Material.SULPHUR, ChatColor.WHITE + "Wood Ash"));
    	OvenRecipes.add(new OvenRecipe(13, Material.SAPLING, null, 3, ChatColor.WHITE + "Foul Fume", Material.SULPHUR, ChatColor.WHITE + "Wood Ash"));
    	OvenRecipes.add(new OvenRecipe(14, Material.SAPLING, null, 4, ChatColor.WHITE + "Reek of Misfortune", Material.SULPHUR, ChatColor.WHITE + "Wood Ash"));
    	
    	OvenRecipes.add(new OvenRecipe(15, Material.YELLOW_FLOWER, null, 0, ChatColor.WHITE + "Whiff of Magic", Material.SULPHUR, ChatColor.WHITE + "Wood Ash"));
    	OvenRecipes.add(new OvenRecipe(15, Material.RED_ROSE, null, 0, ChatColor.WHITE + "Odour of Purity", Material.SULPHUR, ChatColor.WHITE + "Wood Ash"));
    }
    
    //Inventory Related
    private HashMap<Player, ArrayList<String>> ITEMS_TAKEN = new HashMap<Player, ArrayList<String>>();
    /**
     * Both maps hold "TYPE,amount" strings, such as "COAL,16", per player since they last opened
     * this oven; they are cleared when the player closes it.
     */
    private HashMap<Player, ArrayList<String>> ITEMS_PLACED = new HashMap<Player, ArrayList<String>>();
    
    /**
     * Only records clicks and blocks the layout panes; what was really taken or placed is worked
     * out on close by comparing inventories.
     */
    public void clickInventoryEvent(InventoryClickEvent e)
    {	
    	// Clicks outside any inventory window have no clicked inventory and are ignored.
    	if(e.getClickedInventory() == null) return;
    	// The title identifies an oven inventory, so clicks in any oven's window reach every
    	// instance that receives this event.
    	if(e.getClickedInventory().getTitle().equals("Witch's Oven"))
    	{
    		// Cancels clicks on label, blank and bar panes and on the fuel readout, whose name is
    		// matched by "/" plus MaxFuel, for example "/100".
    		if(e.getCurrentItem().getType() == Material.STAINED_GLASS_PANE && e.getCurrentItem().hasItemMeta() && (e.getCurrentItem().getItemMeta().getDisplayName().equals(" ") || 
    				e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Input " + ChatColor.GRAY + "(Left)") || e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Output " + ChatColor.GRAY + "(Left)") ||
    				e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Jars " + ChatColor.GRAY + "(Left)") ||
    				e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Jars Output " + ChatColor.GRAY + "(Left)") ||
    				e.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.WHITE + "Fuel " + ChatColor.GRAY + "(Left)") || e.getCurrentItem().getItemMeta().getDisplayName().contains("/" + MaxFuel)))
    		{
    			e.setCancelled(true);
    		}
    		
    		// Any non-empty clicked stack in the oven counts as possibly taken, the decorative
    		// panes included.
    		if(e.getCurrentItem().getType() != Material.AIR)
        	{
        		Player p = (Player) e.getWhoClicked();
        		
        		// Appends to the player's existing list or starts a new one, so repeated clicks
        		// build up one record per click.
        		if(ITEMS_TAKEN.get(p) != null)
        		{
        			ArrayList<String> item = ITEMS_TAKEN.get(p);
        			item.add(e.getCurrentItem().getType().toString() + "," + e.getCurrentItem().getAmount());
        			
        			ITEMS_TAKEN.put(p, item);
        		}else
        		{
        			ArrayList<String> item = new ArrayList<String>();
        			item.add(e.getCurrentItem().getType().toString() + "," + e.getCurrentItem().getAmount());
        			
        			ITEMS_TAKEN.put(p, item);
        		}
        	}
    	}else if(e.getClickedInventory().getTitle().equals("container.inventory"))
    	{
    		// Stacks clicked in the player's own inventory count as possibly placed into the oven.
    		if(e.getCurrentItem().getType() != Material.AIR)
        	{
        		Player p = (Player) e.getWhoClicked();
        		
        		if(ITEMS_PLACED.get(p) != null)
        		{
        			ArrayList<String> item = ITEMS_PLACED.get(p);
        			item.add(e.getCurrentItem().getType().toString() + "," + e.getCurrentItem().getAmount());
        			
        			ITEMS_PLACED.put(p, item);
        		}else
        		{
        			ArrayList<String> item = new ArrayList<String>();
        			item.add(e.getCurrentItem().getType().toString() + "," + e.getCurrentItem().getAmount());
        			
        			ITEMS_PLACED.put(p, item);
        		}
        	}
    	}
    }
    
    /**
     * Turns the click records into at most two log lines, one for placed items and one for taken
     * items, and then forgets the player.
     */
    public void inventoryCloseEvent(InventoryCloseEvent e)
    {
    	// Players who never opened this oven through rightClick are skipped, so no log is written
    	// for them.
    	if(Registered && using.contains(e.getPlayer()))
    	{
    		if(e.getInventory() == null) return;
    		Player p = (Player) e.getPlayer();
    		
    		ArrayList<ItemStack> taken = new ArrayList<>();
    		ArrayList<ItemStack> placed = new ArrayList<>();
    		
    		if(ITEMS_TAKEN.containsKey(p))
    		{
    			for(String i : ITEMS_TAKEN.get(p))
    			{
    				// Rebuilds a plain stack of that type and amount from the "TYPE,amount"
    				// record; the contains checks compare against this bare stack.
    				ItemStack is = new ItemStack(Material.valueOf(i.split(",")[0]));
    				is.setAmount(Integer.valueOf(i.split(",")[1]));
    				
    				// Taken if the player now holds a matching stack or the oven no longer holds
    				// one.
    				if(p.getInventory().contains(is) || !e.getInventory().contains(is)) 
    				{
    					taken.add(is);   					 				
    				}
    			}
    		}
    		
    		if(ITEMS_PLACED.containsKey(p))
    		{
    			for(String i : ITEMS_PLACED.get(p))
    			{
    				ItemStack is = new ItemStack(Material.valueOf(i.split(",")[0]));
    				is.setAmount(Integer.valueOf(i.split(",")[1]));
    				
    				// Placed if the player no longer holds a matching stack or the oven now holds
    				// one.
    				if(!p.getInventory().contains(is) || e.getInventory().contains(is)) 
    				{
    					// A stack in both lists cancels out: it is dropped from taken and not
    					// added to placed, so moving a stack out and back logs nothing.
    					if(!taken.contains(is))
    					placed.add(is);   
    					else
    					{
    						taken.remove(is);
    					}
    				}
    			}
    		}
    		
    		// Builds a line such as "05/03/2024 14:02:11 -> Steve placed 16 COAL, 4 LOG into an
    		// Oven at the location [10,64,-3]".
    		if(placed.size() > 0)
    		{
    			DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            	String date = df.format(new Date());
        		
            	String logData = date + " -> " + p.getName() + " placed ";
            	
            	for(ItemStack i : placed)
            	{
            		logData = logData + i.getAmount() + " " + i.getType().toString() + ", ";
            	}
            	
            	// Removes the trailing ", " left after the last item.
            	logData = logData.substring(0, logData.length()-2);
            	logData = logData + " into an Oven at the location [" + Block.getLocation().getBlockX() + "," + Block.getLocation().getBlockY() + "," + Block.getLocation().getBlockZ() + "]";
            	Log.LOG.add(logData);
    		}
    		
    		// Same format as the placed line, with "took" and "from".
    		if(taken.size() > 0)
    		{
    			DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            	String date = df.format(new Date());
        		
            	String logData = date + " -> " + p.getName() + " took ";
            	
            	for(ItemStack i : taken)
            	{
            		logData = logData + i.getAmount() + " " + i.getType().toString() + ", ";
            	}
            	
            	logData = logData.substring(0, logData.length()-2);
            	logData = logData + " from an Oven at the location [" + Block.getLocation().getBlockX() + "," + Block.getLocation().getBlockY() + "," + Block.getLocation().getBlockZ() + "]";
            	Log.LOG.add(logData);
    		}
    		
            // Clears the records so the next opening starts fresh.
            ITEMS_TAKEN.remove(e.getPlayer());
            ITEMS_PLACED.remove(e.getPlayer());
            
            using.remove(e.getPlayer());
    	}
    }
    
    //Block Related Event
    public void onBlockBreak(BlockBreakEvent e)
    {
    	// Only reacts to the block this instance owns, and only while registered.
    	if(Registered && e.getBlock().equals(Block))
    	{
    		if(e.getPlayer().hasPermission(new Permission("witcheryx.oven")))
    		{	
    			// Unregistering stops both scheduled loops on their next run, so nothing keeps
    			// ticking on a removed block.
    			RegisterBlocks.Ovens.remove(this);
    			Registered = false;
    			
    			// Drops an enchanted dropper named "Witch's Oven" as the oven item in place of the
    			// plain block drop.
    			ItemStack bi = new ItemStack(Material.DROPPER);
        		
    			ItemMeta bim = bi.getItemMeta();
        		bim.setDisplayName(ChatColor.WHITE + "Witch's Oven");
        		bim.addEnchant(Enchantment.DURABILITY, 5, true);
        		bi.setItemMeta(bim);
        		
        		e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), bi);
    			// What the working slots hold (input, jars, fuel, output, jar output) drops with it and
    			// leaves the oven.
    			for(int slot : new int[] {0, 2, 4, 9, 11})
    			{
    				// Empties each working slot after dropping it, so the shared inventory holds
    				// nothing from the broken oven.
    				if(Inventory.getItem(slot) != null)
    				{
    					e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), Inventory.getItem(slot));
    					Inventory.setItem(slot, null);
    				}
    			}
        		// The event is cancelled below, so the break effect is played by hand and the
        		// block is removed by setting it to air; cancelling keeps the normal dropper drop
        		// from happening.
        		e.getBlock().getWorld().playEffect(e.getBlock().getLocation(), Effect.STEP_SOUND, Material.DROPPER);
        		e.getBlock().setType(Material.AIR);
        		e.setCancelled(true);
    		}else
    		{
    			// Without permission the break is cancelled and the block stays.
    			e.getPlayer().sendMessage("You don't have permission to use the witch's oven!");
    			e.setCancelled(true);
    		}
    	}
    }
    
    /**
     * Opens this oven's shared inventory on a right-click of its block and records the player for
     * close-time logging.
     */
    public void rightClick(PlayerInteractEvent e)
    {
    	Player p = e.getPlayer();
    	if(e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock().equals(Block) && Registered)
    	{
    		if(p.hasPermission(new Permission("witcheryx.oven")))
    		{
    			// Cancelling stops the block's own interaction from running, so only the oven
    			// inventory opens.
    			e.setCancelled(true);
            	p.openInventory(Inventory);
            	using.add(p);
    		}else
    		{
    			e.getPlayer().sendMessage("You don't have permission to use the witch's oven!");
    			e.setCancelled(true);
    		}
    	}
    }
    
    //Functions
    
    public static ArrayList<OvenRecipe> OvenRecipes = new ArrayList<OvenRecipe>();
    
    //Slots: 0 input, 2 jars, 4 fuel, 9 output, 11 jar output, 18-26 progress bar
    public void updateBlock()
    {
    	// One cooking tick 5 server ticks after the call; it schedules the next tick at the end,
    	// forming a loop of about four runs a second at 20 ticks per second.
    	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() 
    	{	
            public void run() 
            {
            	// A tick that runs after the oven was unregistered does nothing and does not
            	// reschedule, which ends the loop.
            	if(Registered)
	    		{
	            	// Goes up once for every slot, empty or not, so it always equals the current
	            	// slot index.
	            	int position = 0;
	            	
	    			for(ItemStack slotItem : Inventory.getContents())
	    			{
	    				if(slotItem != null)
	    				{
		    				// Slot 0 is the input. Cooking only moves forward with fuel above 0;
		    				// without fuel, Progress is held and then reset by the Fuel == 0 check
		    				// below.
		    				if(position == 0)
							{
		    					if(Fuel > 0)
		    					{
		    						// Stays null unless a recipe matches; a null result resets
		    						// Progress to 0, for example when slot 9 holds a different
		    						// item or a full stack.
		    						OvenRecipe Recipe = null;
									
		    						// Scans recipes in order and stops at the first one whose
		    						// input type, output slot and name or data checks all pass.
		    						for(OvenRecipe OR : OvenRecipes)
		    						{
		    							if(OR.Input == slotItem.getType())
		    							{
		    								// If slot 9 is occupied, the recipe's output must be
		    								// the same type and the stack must have room below its
		    								// maximum size.
		    								if(Inventory.getItem(9) != null)
		    								{
		    									if(OR.Output == Inventory.getItem(9).getType() && Inventory.getItem(9).getAmount() < Inventory.getItem(9).getMaxStackSize())
		    									{
		    										// With an InputName set, the item must carry exactly
		    										// that display name and the recipe's data value.
		    										if(OR.InputName != null)
				    								{
				    									if(slotItem.hasItemMeta() && slotItem.getItemMeta().hasDisplayName() && slotItem.getItemMeta().getDisplayName().equals(OR.InputName) && slotItem.getDurability() == OR.Data)
				    									{
				    										Progress = Progress + 2;
				    										
				    										if(Progress % 50 == 0)
				    										{
				    											Fuel = Fuel - 1;
				    										}
				    										Recipe = OR;
				    										break;
				    									}
				    								}else if(slotItem.hasItemMeta())
				    								{
				    									// With no InputName, an item that has meta must have
				    									// no display name, so renamed items do not match
				    									// unnamed recipes.
				    									if(!slotItem.getItemMeta().hasDisplayName() && slotItem.getDurability() == OR.Data)
				    									{
				    										Progress = Progress + 2;
				    										
				    										if(Progress % 50 == 0)
				    										{
				    											Fuel = Fuel - 1;
				    										}
				    										Recipe = OR;
				    										break;
				    									}
				    								}else if(slotItem.getDurability() == OR.Data)
				    								{
				    									// Every match adds 2 to Progress and costs one fuel
				    									// at 50 and one at 100. One item takes 50 ticks of 5
				    									// server ticks, 250 in all, and 2 fuel, so a full
				    									// 100 fuel cooks 50 items.
				    									Progress = Progress + 2;
				    									
				    									if(Progress % 50 == 0)
														{
															Fuel = Fuel - 1;
														}
				    									Recipe = OR;
				    									break;
				    								}
		    									}
		    								}else
		    								{
		    									// The same checks as above for an empty slot 9,
		    									// where any output type is accepted.
		    									if(OR.InputName != null)
			    								{
			    									if(slotItem.hasItemMeta() && slotItem.getItemMeta().hasDisplayName() && slotItem.getItemMeta().getDisplayName().equals(OR.InputName) && slotItem.getDurability() == OR.Data)
			    									{
			    										Progress = Progress + 2;
			    										
			    										if(Progress % 50 == 0)
			    										{
			    											Fuel = Fuel - 1;
			    										}
			    										Recipe = OR;
			    										break;
			    									}
			    								}else if(slotItem.hasItemMeta())
			    								{
			    									if(!slotItem.getItemMeta().hasDisplayName() && slotItem.getDurability() == OR.Data)
			    									{
			    										Progress = Progress + 2;
			    										
			    										if(Progress % 50 == 0)
			    										{
			    											Fuel = Fuel - 1;
			    										}
			    										Recipe = OR;
			    										break;
			    									}
			    								}else
			    								{
			    									if(slotItem.getDurability() == OR.Data)
			    									{
			    										Progress = Progress + 2;
			    										
			    										if(Progress % 50 == 0)
			    										{
			    											Fuel = Fuel - 1;
			    										}
			    										Recipe = OR;
			    										break;
			    									}
			    								}
		    								}
		    							}
		    						}
		    						
		    						// Completion only happens on the tick Progress reaches exactly
		    						// 100; every completing branch sets it back to 0.
		    						if(Recipe != null)
		    						{
		    							if(Progress == 100)
		    							{
		    								// One input is used up; the last one clears slot 0.
		    								if(slotItem.getAmount() > 1)
		    								{
		    									slotItem.setAmount(slotItem.getAmount() - 1);
		    								}else
		    								{
		    									Inventory.setItem(0, new ItemStack(Material.AIR));
		    								}
		    																			
		    								// Adds one to an existing output stack or places a new
		    								// single output, naming it OutputName when the recipe
		    								// has one.
		    								if(Inventory.getItem(9) != null)
		    								{
		    									if(Inventory.getItem(9).getType() == Recipe.Output)
		    									{
		    										Inventory.getItem(9).setAmount(Inventory.getItem(9).getAmount()+1);
			    									
			    									ItemMeta im = Inventory.getItem(9).getItemMeta();
			    									if(Recipe.OutputName != null)
			    										im.setDisplayName(Recipe.OutputName);
			    									Inventory.getItem(9).setItemMeta(im);
			    									
			    									Progress = 0;
			    									Block.getWorld().playSound(Block.getLocation(), Sound.BLOCK_FURNACE_FIRE_CRACKLE, 0.75F, 0.1F);
		    									}else
		    									{	
		    										ItemStack Output = new ItemStack(Recipe.Output);
		    										Output.setAmount(1);
		    										
		    										ItemMeta im = Output.getItemMeta();
			    									if(Recipe.OutputName != null)
			    										im.setDisplayName(Recipe.OutputName);
			    									Output.setItemMeta(im);
			    									
			    									Inventory.setItem(9, Output);
			    									Progress = 0;
			    									Block.getWorld().playSound(Block.getLocation(), Sound.BLOCK_FURNACE_FIRE_CRACKLE, 0.75F, 0.1F);
		    									}
		    								}else
		    								{
		    									ItemStack Output = new ItemStack(Recipe.Output);
		    									Output.setAmount(1);
		    									
		    									ItemMeta im = Output.getItemMeta();
		    									if(Recipe.OutputName != null)
		    										im.setDisplayName(Recipe.OutputName);
		    									Output.setItemMeta(im);
		    										
		    									Inventory.setItem(9, Output);
		    									Progress = 0;
		    									Block.getWorld().playSound(Block.getLocation(), Sound.BLOCK_FURNACE_FIRE_CRACKLE, 0.75F, 0.1F);
		    								}
		    								
		    								// A byproduct needs a jar in slot 2 and a recipe with
		    								// JarOutput. If slot 11 holds something else or a full
		    								// stack, no jar is used and no byproduct appears, but
		    								// the main output is still produced.
		    								if(Recipe.JarOutput != null)
		    								{
		    									if(Inventory.getItem(2) != null)
		    									{
		    										if(Inventory.getItem(11) != null)
		    										{
		    											// Stacks only onto a slot 11 item whose display name
		    											// equals JarOutput, using up one jar from slot 2 for
		    											// each byproduct.
		    											if(Inventory.getItem(11).hasItemMeta() && Inventory.getItem(11).getItemMeta().hasDisplayName() && Inventory.getItem(11).getItemMeta().getDisplayName().equals(Recipe.JarOutput) && Inventory.getItem(11).getAmount() < Inventory.getItem(11).getMaxStackSize())
		    											{
		    												if(Inventory.getItem(2).getAmount() == 1)
			    		    								{
			    		    									Inventory.setItem(2, null);
			    		    								}else
			    		    								{
			    		    									ItemStack is = Inventory.getItem(2);
			    		    									is.setAmount(is.getAmount()-1);
			    		    									
			    		    									Inventory.setItem(2, is);
			    		    								}
			    		    								
			    		    								ItemStack jar = Inventory.getItem(11);
		    		    									jar.setAmount(jar.getAmount()+1);
		    		    									Inventory.setItem(11, jar);
		    											}
		    										}else
		    										{
		    											// An empty slot 11 takes a fresh byproduct, also
		    											// paid for with one jar.
		    											if(Inventory.getItem(2).getAmount() == 1)
		    		    								{
		    		    									Inventory.setItem(2, null);
		    		    								}else
		    		    								{
		    		    									ItemStack is = Inventory.getItem(2);
		    		    									is.setAmount(is.getAmount()-1);
		    		    									
		    		    									Inventory.setItem(2, is);
		    		    								}
		    		    								
		    											// A new byproduct is a water potion carrying the
		    											// JarOutput name. The slot 11 check above matches by
		    											// that name when later jars are stacked.
		    											ItemStack jar = new ItemStack(Material.POTION);
		    											PotionMeta jarmeta = (PotionMeta) jar.getItemMeta();
		    											jarmeta.setBasePotionData(new PotionData(PotionType.WATER, false, false));
		    											jarmeta.setDisplayName(Recipe.JarOutput);
		    											jar.setItemMeta(jarmeta);
		    										
		    											Inventory.setItem(11, jar);
		    										}
		    									}
		    								}
		    							}
		    						}else
		    						{
		    							Progress = 0;
		    						}
		    					}
							}else if(position == 4)
							{	
								// Slot 4 is fuel. It is used only when Fuel is below MaxFuel, one
								// item per tick: coal gives 10 and a log gives 5, and other
								// materials stay in the slot unused.
								if(Fuel < MaxFuel)
		    					{
		    						if (slotItem.getType() == Material.COAL)
		    						{
		    							if(slotItem.getAmount() == 1)
			    						{
			    							Inventory.setItem(4, null);
			    						}else
			    						{
			    							slotItem.setAmount(slotItem.getAmount()-1);
			    						}
		    							
		    							Fuel = Fuel + 10;
		    						}else if(slotItem.getType() == Material.LOG)
		    						{
		    							if(slotItem.getAmount() == 1)
			    						{
			    							Inventory.setItem(4, null);
			    						}else
			    						{
			    							slotItem.setAmount(slotItem.getAmount()-1);
			    						}
		    							
		    							Fuel = Fuel + 5;
		    						}
		    						
		    						// Caps at MaxFuel; with Fuel at 95, one coal makes 105, which
		    						// becomes 100 and wastes 5.
		    						if(Fuel > MaxFuel)
		    						{
		    							Fuel = MaxFuel;
		    						}
		    					}
							}
							
		    				// Checked after every filled slot, so an oven out of fuel loses its
		    				// partial progress instead of pausing.
		    				if(Fuel == 0)
							{
								Progress = 0;
							}
		    					
		    				// Bar slots 18 to 26 switch on at 11, 22 and so on up to 99. With
		    				// Progress at 50, slots 18 to 21 show durability 5 and slots 22 to 26
		    				// show 14.
		    				if(position == 18)
		    				{
		    					if(Progress >= 11)
		    					{
		    						slotItem.setDurability((short) 5);
		    					}else
		    					{
		    						slotItem.setDurability((short) 14);
		    					}
		    				}
		    				
		    				if(position == 19)
		    				{
		    					if(Progress >= 22)
		    					{
		    						slotItem.setDurability((short) 5);
		    					}else
		    					{
		    						slotItem.setDurability((short) 14);
		    					}
		    				}
		    				
		    				if(position == 20)
		    				{
		    					if(Progress >= 33)
		    					{
		    						slotItem.setDurability((short) 5);
		    					}else
		    					{
		    						slotItem.setDurability((short) 14);
		    					}
		    				}
		    				
		    				if(position == 21)
		    				{
		    					if(Progress >= 44)
		    					{
		    						slotItem.setDurability((short) 5);
		    					}else
		    					{
		    						slotItem.setDurability((short) 14);
		    					}
		    				}
		    				
		    				if(position == 22)
		    				{
		    					if(Progress >= 55)
		    					{
		    						slotItem.setDurability((short) 5);
		    					}else
		    					{
		    						slotItem.setDurability((short) 14);
		    					}
		    				}
		    				
		    				if(position == 23)
		    				{
		    					if(Progress >= 66)
		    					{
		    						slotItem.setDurability((short) 5);
		    					}else
		    					{
		    						slotItem.setDurability((short) 14);
		    					}
		    				}
		    				
		    				if(position == 24)
		    				{
		    					if(Progress >= 77)
		    					{
		    						slotItem.setDurability((short) 5);
		    					}else
		    					{
		    						slotItem.setDurability((short) 14);
		    					}
		    				}
		    				
		    				if(position == 25)
		    				{
		    					if(Progress >= 88)
		    					{
		    						slotItem.setDurability((short) 5);
		    					}else
		    					{
		    						slotItem.setDurability((short) 14);
		    					}
		    				}
		    				
		    				if(position == 26)
		    				{
		    					if(Progress >= 99)
		    					{
		    						slotItem.setDurability((short) 5);
		    					}else
		    					{
		    						slotItem.setDurability((short) 14);
		    					}
		    				}
		    				
		    				// Refreshes the fuel readout in slot 8, or any pane whose name holds
		    				// "/", to text such as "40/100".
		    				if(slotItem.getType() == Material.STAINED_GLASS_PANE && slotItem.getItemMeta().hasDisplayName() && slotItem.getItemMeta().getDisplayName().contains("/"))
		    				{
		    					ItemMeta im = slotItem.getItemMeta();
		    					im.setDisplayName(ChatColor.GREEN.toString() + Fuel + "/" + MaxFuel);
		    					slotItem.setItemMeta(im);
		    				}
		    				
		    				position = position + 1;
	    				}else
	    				{
	    					// An empty input slot resets Progress, so taking the input out
	    					// mid-cook loses the progress.
	    					if(position == 0)
	    					{
	    						Progress = 0;
	    					}
	    					
	    					position = position + 1;
	    				}
	    			}
	    			
	    			// Plays a crackle each tick while cooking, at a higher pitch than the one
	    			// played on completion.
	    			if(Progress > 0)
	    			{
	    				Block.getWorld().playSound(Block.getLocation(), Sound.BLOCK_FURNACE_FIRE_CRACKLE, 0.75F, 1.5F);
	    			}
	    			
	    			// Resends inventory contents to every player viewing any oven window, since
	    			// slot items were changed in place.
	    			for(Player p : Bukkit.getOnlinePlayers())
	    			{    				
	    				if(p.getOpenInventory().getTitle().contains("Witch's Oven"))
	    				{
	    					p.updateInventory();
	    				}
	    			}
	    			
	    			// Schedules the next tick only while still registered.
	    			if(Registered)
	    			{
	    				updateBlock();
	    			}
	    		}
            }
    	}, 5L);
    }
    
    /**
     * Effect loop every 10 ticks: smoke always, plus witch and portal particles while Progress is
     * above 0.
     */
    public void particles()
    {
    	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() 
    	{	
            public void run() 
            {
            	// Centers on the block's top face, 1.1 above its base.
            	Location loc = new Location(Block.getWorld(), (Block.getLocation().getX() + 0.5), (Block.getLocation().getY()+1.1), (Block.getLocation().getZ() + 0.5));
                
                Random rnd = new Random();
                
                // Shifts X and Z by a random offset in [-0.3, 0.3); for a center of 10.5, X lands
                // in [10.2, 10.8).
                loc.setX((loc.getX()-.3) + ((((loc.getX()+.3) - (loc.getX()-.3)) * rnd.nextDouble())));
                loc.setZ((loc.getZ()-.3) + ((((loc.getZ()+.3) - (loc.getZ()-.3)) * rnd.nextDouble())));
                
                Block.getWorld().spawnParticle(Particle.SMOKE_NORMAL, loc, 3, 0.12, 0.1, 0.12, 0);
                if(Progress > 0)
                {
                	Block.getWorld().spawnParticle(Particle.SPELL_WITCH, loc, 3, 0.12, 0.1, 0.12, 0);
                	Block.getWorld().spawnParticle(Particle.PORTAL, loc, 3, 0.12, 0.1, 0.12, 0);
                }
                    
                // Like updateBlock, it keeps itself going only while registered; the run that
                // first sees Registered false still spawns its particles.
                if(Registered)
                {
                	particles();
                }
            }
    	}, 10L);
    }
    
    /**
     * Stops this oven without touching the block or its items; both loops end on their next run.
     */
    public void disable()
    {
    	Registered = false;
    	try {
			finalize();
		} catch (Throwable e) {
		}
    }

}
