// Stand-in for the game server's API, not the real server: only what the plug-in calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.projectiles.ProjectileSource;

/**
 * A connected player. What the player is sent is printed as "[to NAME] text", colour codes left
 * out. An operator has every permission, others none.
 */
public class Player extends LivingEntity implements ProjectileSource {

	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	private Inventory openInventory;
	private ItemStack cursor;
	private boolean op, sneaking;
	private int foodLevel = 20;
	private WeatherType playerWeather;
	private long playerTime;
	private boolean playerTimeRelative = true;

	public Player(String name, Location location) {
		super(location, EntityType.PLAYER, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** A player who has left receives nothing. */
	public void sendMessage(String message) {
		if (Bukkit.getServer().getPlayer(name) != this) return;
		System.out.println("[to " + name + "] " + message.replaceAll("\u00a7.", ""));
	}

	/** Says the text; a text starting with / is a command and goes to the plug-ins first. */
	public void chat(String message) {
		if (message.startsWith("/")) {
			PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(this, message);
			Bukkit.getPluginManager().callEvent(e);
			if (!e.isCancelled()) sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		for (Player p : Bukkit.getOnlinePlayers()) p.sendMessage("<" + name + "> " + message);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean hasPermission(String permission) {
		return op;
	}

	public boolean hasPermission(Permission permission) {
		return hasPermission(permission.getName());
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	/** Food from 0 to 20; a full player starts at 20. */
	public int getFoodLevel() {
		return foodLevel;
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public void updateInventory() {
	}

	/** The inventory the player has open; the player's own when none is. */
	public Inventory getOpenInventory() {
		return openInventory == null ? inventory : openInventory;
	}

	public void openInventory(Inventory inventory) {
		closeInventory();
		openInventory = inventory;
	}

	/** Closes the open inventory, telling the plug-ins first; what the cursor held goes back. */
	public void closeInventory() {
		if (openInventory == null) return;
		Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, openInventory));
		openInventory = null;
		if (cursor != null) {
			for (ItemStack left : inventory.addItem(cursor).values()) getWorld().dropItemNaturally(getLocation(), left);
			cursor = null;
		}
	}

	/** The stack the player moves with the mouse in an open inventory, or null. */
	public ItemStack getItemOnCursor() {
		return cursor;
	}

	public void setItemOnCursor(ItemStack item) {
		this.cursor = item;
	}

	public WeatherType getPlayerWeather() {
		return playerWeather;
	}

	public void setPlayerWeather(WeatherType type) {
		this.playerWeather = type;
	}

	public void resetPlayerWeather() {
		playerWeather = null;
	}

	/** The time the player sees: the world's, or the player's own when set. */
	public long getPlayerTime() {
		return playerTimeRelative ? getWorld().getTime() + playerTime : playerTime;
	}

	public void setPlayerTime(long time, boolean relative) {
		this.playerTime = time;
		this.playerTimeRelative = relative;
	}

	public void resetPlayerTime() {
		setPlayerTime(0, true);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
	}

	/** A player who dies stays in the world. */
	@Override
	protected void die() {
	}
}
