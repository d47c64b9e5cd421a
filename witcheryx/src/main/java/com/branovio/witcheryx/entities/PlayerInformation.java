/*
 * Holds one player's infusion flags. The constructor reads them from UserData.yml and schedules a
 * version and changelog message. infuse changes them in memory only, and save writes them back.
 */
package com.branovio.witcheryx.entities;

import com.branovio.witcheryx.infusions.Infusion;
import com.branovio.witcheryx.main.ChangeList;
import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.dump.ReportError;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PlayerInformation {

	private Player player;
	private HashMap<Infusion, Boolean> Infusions;
	private boolean notifyChanges;

	public PlayerInformation(Player p) {
		Infusions = new HashMap<Infusion, Boolean>();
		notifyChanges = false;
		player = p;
		// Set true right after false, so the notice below is always scheduled.
		notifyChanges = true;
		File file = new File("plugins/WitcheryX/UserData.yml");
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
		for (Infusion infusion : Infusion.values()) {
			// A missing key reads as false, and every Infusion value is seeded here, so isInfused
			// never unboxes null for a constant.
			Infusions.put(infusion, yml.getBoolean("Players." + p.getUniqueId() + ".Infuses." + infusion.toString()));
		}
		if (notifyChanges) {
			Bukkit.getServer().getScheduler().runTaskLater(Main.pl, new Runnable() {

				@Override
				public void run() {
					p.sendMessage(Main.PREFIX + "This server is running the Lite version of WitcheryX!");
					for (String s : ChangeList.CHANGE_LIST) {
						p.sendMessage(s);
					}
					notifyChanges = false;
				}
			}, 20L);
		}
	}

	public void save() {
		File file = new File("plugins/WitcheryX/UserData.yml");
		// The file is reloaded before writing so other players' entries stay intact.
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
		for (Infusion i : Infusions.keySet()) {
			yml.set("Players." + getPlayer().getUniqueId() + ".Infuses." + i.toString(), Infusions.get(i));
		}
		try {
			yml.save(file);
		} catch (IOException e) {
			new ReportError(e);
		}
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isInfused(Infusion i) {
		return Infusions.get(i);
	}

	/**
	 * Persisted only by a later save call.
	 */
	public void infuse(Infusion i) {
		this.Infusions.put(i, true);
	}
}
