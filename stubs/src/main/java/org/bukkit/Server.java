// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server: its worlds, online players, plug-ins, scheduler and recipes. The class of the running
 * server sits in a package named after the game version, which plug-ins read.
 */
public class Server {

	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Set<String> operators = new HashSet<>();
	private final List<Recipe> recipes = new ArrayList<>();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** The main world, where players join. */
	public World getWorld() {
		return world;
	}

	/** The world of that name, or null when none is loaded. */
	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<>(players.values());
	}

	/** The online player of that name, ignoring case, or null. */
	public Player getPlayer(String name) {
		for (Player p : players.values()) {
			if (p.getName().equalsIgnoreCase(name)) return p;
		}
		return null;
	}

	/** Makes the player for a joining name; the version's server makes its own kind. */
	protected Player createPlayer(String name) {
		return new Player(name, world.getSpawnLocation());
	}

	/** Makes the name a server operator, now and whenever it joins again. */
	public void op(String name) {
		operators.add(name);
		if (players.containsKey(name)) players.get(name).setOp(true);
	}

	/** A player joins: put in the world and announced to the plug-ins. */
	public Player join(String name) {
		Player p = createPlayer(name);
		p.setOp(operators.contains(name));
		players.put(name, p);
		world.addEntity(p);
		pluginManager.callEvent(new PlayerJoinEvent(p));
		return p;
	}

	public void quit(Player p) {
		pluginManager.callEvent(new PlayerQuitEvent(p));
		players.remove(p.getName());
		p.remove();
	}

	public boolean addRecipe(Recipe recipe) {
		recipes.add(recipe);
		return true;
	}

	/** The recipes in the order they were added. */
	public List<Recipe> getRecipes() {
		return new ArrayList<>(recipes);
	}

	/** Recipes whose result has the type and data of the given item; names and lore don't count. */
	public List<Recipe> getRecipesFor(ItemStack result) {
		List<Recipe> found = new ArrayList<>();
		for (Recipe r : recipes) {
			if (r.getResult().getType() == result.getType() && r.getResult().getDurability() == result.getDurability()) {
				found.add(r);
			}
		}
		return found;
	}

	public Inventory createInventory(Object holder, int size, String title) {
		return new Inventory(size, title);
	}

	/** One game tick: scheduled tasks that are due run. */
	public void tick() {
		scheduler.tick();
	}
}
