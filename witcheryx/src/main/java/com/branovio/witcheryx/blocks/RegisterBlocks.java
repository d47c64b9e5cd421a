/*
 * Keeps the server-wide lists of placed special blocks and rebuilds them from Blocks.yml. setup
 * makes sure the file exists with every list key and starts the poppet effect loop. reload then
 * turns each saved location into a block object, skipping blocks already loaded. Entries that fail
 * are gathered in Unloaded, and a failed load is retried once a second later. poppetRefresh is a
 * 15-tick repeating task that applies each stand's poppet effects to nearby entities.
 */
package com.branovio.witcheryx.blocks;

import com.branovio.witcheryx.crops.Belladonna;
import com.branovio.witcheryx.crops.Mandrake;
import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.InventoryUtil;
import com.branovio.witcheryx.util.LocationUtils;
import com.branovio.witcheryx.util.dump.ReportError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class RegisterBlocks {

	/**
	 * Static lists shared across all instances; the block classes look up and remove themselves
	 * through them.
	 */
	public static ArrayList<BloodInfuser> BloodInfusers = new ArrayList<BloodInfuser>();
	public static ArrayList<ArcaneInfuser> ArcaneInfusers = new ArrayList<ArcaneInfuser>();
	public static ArrayList<DarkCircleEmitter> DarkCircleEmitters = new ArrayList<DarkCircleEmitter>();
	public static ArrayList<Kettle> Kettles = new ArrayList<Kettle>();
	public static ArrayList<Mandrake> Mandrakes = new ArrayList<Mandrake>();
	public static ArrayList<Belladonna> Belladonnas = new ArrayList<Belladonna>();
	public static ArrayList<ArcaneSmelter> ArcaneSmelters = new ArrayList<ArcaneSmelter>();
	public static ArrayList<Oven> Ovens = new ArrayList<Oven>();
	
	Main main;
	
	public void setup(Main plugin) {		
		this.main = plugin;
		
		// The relative path resolves from the server's working directory.
		File file = new File("plugins/WitcheryX/Blocks.yml");
		if(!file.exists()) {
			try {
				file.createNewFile();
			} catch(Exception e) {}
		}
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
		ArrayList<String> types = new ArrayList<String>();
		types.add("Blood Infusers");
		types.add("Arcane Infusers");
		types.add("Disabled Dark Circle Emitters");
		types.add("Dark Circle Emitters");
		types.add("Kettles");
		types.add("Poppet Stands");
		types.add("Mandrakes");
		types.add("Belladonnas");
		// Each listed type gets an empty-list default. copyDefaults only fills keys that are
		// missing, so saved entries are kept.
		for(String s : types) {
			ArrayList<String> blocks = new ArrayList<String>();
			yml.addDefault(s, blocks);
		}
		yml.options().copyDefaults(true);
		try {
			yml.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Starts the endless poppet effect loop; each call to setup starts another one.
		poppetRefresh();
	}
	
	/**
	 * Saved entries that failed to load, such as those in a world that is not loaded, as {key, entry};
	 * Main.disable writes them back into Blocks.yml.
	 */
	public static ArrayList<String[]> Unloaded = new ArrayList<String[]>();
	
	/**
	 * Limits reload to one scheduled retry per instance.
	 */
	boolean retried = false;
	
	/**
	 * Lists are not cleared first; a block already loaded, as on a retry, is not added again. An entry
	 * that fails is skipped, so the entries after it still load.
	 */
	public void reload() {
		// Lists are not cleared first, so a block already loaded (for example on a retry) is not
		// added a second time. An entry that fails is skipped, and the entries after it still
		// load.
		try {
		// Cleared at the start of every pass, so after a retry it holds only the entries that
		// failed again.
		Unloaded.clear();
		File file = new File("plugins/WitcheryX/Blocks.yml");
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
		
		// This cast sits outside the per-entry try, so a section that is not a list goes to the
		// outer catch and the retry.
		ArrayList<String> bloodinfusers = (ArrayList<String>) yml.get("Blood Infusers");
		if(bloodinfusers != null) {
			if(bloodinfusers.size() > 0) {
				for(String s : bloodinfusers) {
					try {
					Location loc = LocationUtils.deserializeFully(s);
					Block b = loc.getBlock();
					// The noneMatch check stops a block already in the list from getting a second
					// handler.
					if(BloodInfusers.stream().noneMatch(x -> x.Block().equals(b)))
						BloodInfusers.add(new BloodInfuser(b, true));
					} catch (Exception ex) {Unloaded.add(new String[] {"Blood Infusers", s});}
				}
			}
		}
		ArrayList<String> arcaneinfusers = (ArrayList<String>) yml.get("Arcane Infusers");
		if(arcaneinfusers != null) {
			if(arcaneinfusers.size() > 0) {
				for(String s : arcaneinfusers) {
					try {
					Location loc = LocationUtils.deserializeFully(s);
					Block b = loc.getBlock();
					if(ArcaneInfusers.stream().noneMatch(x -> x.Block().equals(b)))
						ArcaneInfusers.add(new ArcaneInfuser(main, b, this, true));
					} catch (Exception ex) {Unloaded.add(new String[] {"Arcane Infusers", s});}
				}
			}
		}
		// Disabled emitters load before enabled ones, so a block listed under both keeps its
		// disabled state.
		ArrayList<String> disableddarkcircleemitters = (ArrayList<String>) yml.get("Disabled Dark Circle Emitters");
		if(disableddarkcircleemitters != null) {
			if(disableddarkcircleemitters.size() > 0) {
				for(String s : disableddarkcircleemitters) {
					try {
					Location loc = LocationUtils.deserializeFully(s);
					Block b = loc.getBlock();
					if(DarkCircleEmitters.stream().noneMatch(x -> x.Block().equals(b)))
						DarkCircleEmitters.add(new DarkCircleEmitter(main, b, this, true, false));
					} catch (Exception ex) {Unloaded.add(new String[] {"Disabled Dark Circle Emitters", s});}
				}
			}
		}
		ArrayList<String> darkcircleemitters = (ArrayList<String>) yml.get("Dark Circle Emitters");
		if(darkcircleemitters != null) {
			if(darkcircleemitters.size() > 0) {
				for(String s : darkcircleemitters) {
					try {
					Location loc = LocationUtils.deserializeFully(s);
					Block b = loc.getBlock();
					if(DarkCircleEmitters.stream().noneMatch(x -> x.Block().equals(b)))
						DarkCircleEmitters.add(new DarkCircleEmitter(main, b, this, true, true));
					} catch (Exception ex) {Unloaded.add(new String[] {"Dark Circle Emitters", s});}
				}
			}
		}
		ArrayList<String> kettles = (ArrayList<String>) yml.get("Kettles");
		if(kettles != null) {
			if(kettles.size() > 0) {
				for(String s : kettles) {
					try {
					Location loc = LocationUtils.deserializeFully(s);
					Block b = loc.getBlock();
					if(Kettles.stream().noneMatch(x -> x.Block().equals(b)))
						Kettles.add(new Kettle(b, this, true));
					} catch (Exception ex) {Unloaded.add(new String[] {"Kettles", s});}
				}
			}
		}
		ArrayList<String> arcanesmelters = (ArrayList<String>) yml.get("Arcane Smelters");
		if(arcanesmelters != null) {
			if(arcanesmelters.size() > 0) {
				for(String s : arcanesmelters) {
					try {
					Location loc = LocationUtils.deserializeFully(s);
					Block b = loc.getBlock();
					if(ArcaneSmelters.stream().noneMatch(x -> x.Block().equals(b)))
						ArcaneSmelters.add(new ArcaneSmelter(b, this, true));
					} catch (Exception ex) {Unloaded.add(new String[] {"Arcane Smelters", s});}
				}
			}
		}
		ArrayList<String> mandrakes = (ArrayList<String>) yml.get("Mandrakes");
		if(mandrakes != null) {
			if(mandrakes.size() > 0) {
				for(String s : mandrakes) {
					try {
					Location loc = LocationUtils.deserializeFully(s);
					Block b = loc.getBlock();
					if(Mandrakes.stream().noneMatch(x -> x.Block().equals(b)))
						Mandrakes.add(new Mandrake(b, this, true));
					} catch (Exception ex) {Unloaded.add(new String[] {"Mandrakes", s});}
				}
			}
		}
		ArrayList<String> belladonnas = (ArrayList<String>) yml.get("Belladonnas");
		if(belladonnas != null) {
			if(belladonnas.size() > 0) {
				for(String s : belladonnas) {
					try {
					Location loc = LocationUtils.deserializeFully(s);
					Block b = loc.getBlock();
					if(Belladonnas.stream().noneMatch(x -> x.Block().equals(b)))
						Belladonnas.add(new Belladonna(b, this, true));
					} catch (Exception ex) {Unloaded.add(new String[] {"Belladonnas", s});}
				}
			}
		}
		// Poppet stands and ovens are stored as sections keyed by serialized location, with child
		// values under each key.
		if(yml.getConfigurationSection("Poppet Stands") != null) {
			for(String s : yml.getConfigurationSection("Poppet Stands").getKeys(false)) {
				try {
				Location loc = LocationUtils.deserializeFully(s);
				Block b = loc.getBlock();
				// A missing Poppets key yields null, which makes the PoppetStand constructor
				// throw; that entry is then recorded in Unloaded.
				ArrayList<String> poppets = (ArrayList<String>) yml.get("Poppet Stands." + s + ".Poppets");
				if(PoppetStands.stream().noneMatch(x -> x.Block().equals(b)))
					PoppetStands.add(new PoppetStand(b, this, true, poppets));
				} catch (Exception ex) {Unloaded.add(new String[] {"Poppet Stands", s});}
			}
		}
		if(yml.getConfigurationSection("Ovens") != null) {
			for(String s : yml.getConfigurationSection("Ovens").getKeys(false)) {
				try {
				Location loc = LocationUtils.deserializeFully(s);
				Block b = loc.getBlock();
				String data = yml.getString("Ovens." + s + ".Inventory");
				// A failed inventory decode is reported and skipped, but not recorded in Unloaded,
				// so it does not trigger a retry.
				try {
					if(Ovens.stream().noneMatch(x -> x.Block().equals(b)))
						Ovens.add(new Oven(b, this, true, yml.getInt("Ovens." + s + ".Fuel"), InventoryUtil.fromBase64(data, "Witch's Oven")));
				} catch (IOException ex) {
					new ReportError(ex);
				}
				} catch (Exception ex) {Unloaded.add(new String[] {"Ovens", s});}
			}	
		}
		// Throwing here sends a partial load into the retry path below.
		if(!Unloaded.isEmpty()) throw new IllegalStateException(Unloaded.size() + " saved blocks did not load");
		} catch (Exception ex) {
			// Worlds may not be loaded yet; retry once, a second later
			if(retried) return;
			// Only the first failure schedules a retry, 20 ticks later.
			retried = true;
			Bukkit.getServer().getScheduler().runTaskLater(Main.pl, new Runnable() {
				@Override
				public void run() {
					reload();
				}
	        }, 20);
		}
	}
	
	public static ArrayList<PoppetStand> PoppetStands = new ArrayList<PoppetStand>();
	
	/**
	 * Every 15 ticks, applies each poppet on each stand to entities in the stand's world, then
	 * schedules itself again with no stop condition.
	 */
	public void poppetRefresh() {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {
			@Override
			public void run() {
				for(PoppetStand ps : PoppetStands) {
					for(String s : ps.Poppets) {
						if(s.equals("GP - M")) {
							for(Entity e : ps.Block().getWorld().getEntities()) {
								// Range is measured from the block's corner, not its centre, out
								// to 7.5 blocks.
								if(e.getLocation().distance(ps.Block().getLocation()) < 7.5) {
									if(!(e instanceof Player)) {
										if(!(e instanceof Item) && e.getType() != EntityType.ARMOR_STAND) {
											// Pushes each entity straight away from the stand at
											// speed 1; players, dropped items and armor stands are
											// left alone.
											Vector direction = e.getLocation().toVector().subtract(ps.Block().getLocation().toVector()).normalize();
											e.setVelocity(direction);
										}
									}
								}
							}
						}
						else if(s.equals("AP - I")) {
							for(Entity e : ps.Block().getWorld().getEntities()) {
								if(e.getLocation().distance(ps.Block().getLocation()) < 7.5) {
									if(e instanceof Item) {
										// Pulls dropped items toward the stand at unit speed.
										Vector direction = ps.Block().getLocation().toVector().subtract(e.getLocation().toVector()).normalize();
										e.setVelocity(direction);
									}
								}
							}
						}
						else if(s.equals("AP - M")) {
							for(Entity e : ps.Block().getWorld().getEntities()) {
								if(e.getLocation().distance(ps.Block().getLocation()) < 7.5) {
									if(!(e instanceof Item)) {
										if(!(e instanceof Player)) {
											if(e.getType() != EntityType.ARMOR_STAND) {
												// Pulls mobs and other non-item, non-player entities
												// toward the stand, leaving armor stands out.
												Vector direction = ps.Block().getLocation().toVector().subtract(e.getLocation().toVector()).normalize();
												e.setVelocity(direction);
											}
										}
									}
								}
							}
						}
						else if(s.equals("HP - M")) {
							for(Entity e : ps.Block().getWorld().getEntities()) {
								// Hurts living non-player entities within 3 blocks by one health
								// point per run. Example: health 5 drops to 4. At health 2 the new
								// value would be 1, which is not above 1, so the entity is set to
								// 0 and shows the death effect instead.
								if(e.getLocation().distance(ps.Block().getLocation()) < 3) {
									if(!(e instanceof Player)) {
										if(!(e instanceof Item)) {
											if(e instanceof LivingEntity) {
												if(e.getType() != EntityType.ARMOR_STAND) {
													LivingEntity en = (LivingEntity) e;
													double health = en.getHealth() - 1;
													if(health > 1) {
														en.setHealth(en.getHealth() - 1);
														en.playEffect(EntityEffect.HURT);
													}
													else {
														en.playEffect(EntityEffect.DEATH);
														en.setHealth(0);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				
				// Reschedules the task so the effects repeat every 15 ticks.
				poppetRefresh();
			}
		}, 15);
	}
	
}
