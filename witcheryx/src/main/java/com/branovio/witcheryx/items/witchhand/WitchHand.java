/*
 * Turns clicks made while a rabbit's foot named Witch's Hand is held in the off hand into spell
 * casts, and runs the timers behind lasting spells. onRightClick appends R or L to the player's
 * entry in castingSpell and shows the sequence on the action bar. At five clicks, performSpell
 * looks up the pattern, checks and deducts mana, and calls Spell.perform. A self-rescheduling
 * one-second task counts down sequence timeouts and the WARD and VACUUM durations, while particle
 * and vacuum run their own short loops for as long as the player stays in those maps. State is
 * shared through public static maps keyed by Player.
 */
package com.branovio.witcheryx.items.witchhand;

import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.Dev;
import com.branovio.witcheryx.util.FileHandler;
import com.branovio.witcheryx.util.LocationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class WitchHand {

  private Main main;

  /**
   * Construction starts the recurring update loop; each further instance would start another.
   */
  public WitchHand(Main main) {
    this.main = main;
    update();
  }

  /**
   * Runs once after 20 ticks and reschedules itself at the end of each run, forming a one-second
   * loop.
   */
  public void update() {
    Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(
        JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {

          @Override
          public void run() {
            // Refreshes each casting player's action bar and counts down their timeout: a new
            // sequence gets 4, which reaches -1 on the fifth pass, so an unfinished sequence is
            // dropped after about five seconds. Removal goes through the iterator so the map can
            // shrink while it is walked.
            Iterator<Player> casting = castingSpell.keySet().iterator();
            while (casting.hasNext()) {
              Player p = casting.next();
              StringBuilder sb = new StringBuilder();
              for (char c : castingSpell.get(p).toCharArray()) {
                if (c == 'R') {
                  sb.append("RIGHT - ");
                } else if (c == 'L') {
                  sb.append("LEFT - ");
                }
              }
              // Trimming the last 3 characters drops the trailing " - ", so RRL shows as RIGHT -
              // RIGHT - LEFT, followed by the mana text.
              main.ActionBar.sendActionBar(p,
                  sb.toString().substring(0, sb.toString().length() - 3) + "    "
                      + FileHandler.getManaName() + ": "
                      + Main.connectedPlayers.get(p).convertMagicToText());
              if (castingResetTime.containsKey(p)) {
                castingResetTime.put(p, castingResetTime.get(p) - 1);
                if (castingResetTime.get(p).intValue() == -1) {
                  casting.remove();
                  castingResetTime.remove(p);
                }
              }
            }

            // Invulnerability is reapplied each pass; a count of 10 steps down to 0 over ten
            // passes, and the eleventh pass removes the entry and turns invulnerability off.
            Iterator<Player> wards = WARD.keySet().iterator();
            while (wards.hasNext()) {
              Player p = wards.next();
              p.setInvulnerable(true);
              if (WARD.get(p) > 0) {
                WARD.put(p, WARD.get(p) - 1);
              } else {
                wards.remove();
                p.setInvulnerable(false);
              }
            }
            // Vacuum uses the same countdown and also keeps the caster invulnerable while it
            // lasts.
            Iterator<Player> vacuums = VACUUM.keySet().iterator();
            while (vacuums.hasNext()) {
              Player p = vacuums.next();
              p.setInvulnerable(true);
              if (VACUUM.get(p) > 0) {
                VACUUM.put(p, VACUUM.get(p) - 1);
              } else {
                vacuums.remove();
                p.setInvulnerable(false);
              }
            }
            update();
          }

        }, 1 * 20);
  }

  public void particle(final Player p) { // Repeats particles while ward or vacuum is active
    Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(
        JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {

          @Override
          public void run() {
            // Check if the player has magic active for this repeating task
            if (WARD.containsKey(p) || VACUUM.containsKey(p)) {

              // At each point of the circle around the caster, ward spawns five water drops from 1
              // below the point to 0.2 above it in 0.3 steps, and plays a very quiet sound.
              if (WARD.containsKey(p)) {
                for (Location l : LocationUtils
                    .getCircle(new Location(p.getWorld(), p.getLocation().getX(),
                        p.getLocation().getY() + 1, p.getLocation().getZ()), 0.75, 20)) {
                  double YOffset = -1;
                  for (int i = 0; i < 5; i++) {
                    p.getWorld().spawnParticle(Particle.WATER_DROP, l.getX(), l.getY() + YOffset,
                        l.getZ(), 1, 0.12, 0.10, 0.12, 0);
                    YOffset += 0.3;
                  }
                  p.getWorld().playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.01F,
                      1.5F);
                }
              }
              // Vacuum uses three clouds per point instead, at offsets -1, -0.5 and 0.
              if (VACUUM.containsKey(p)) {

                for (Location l : LocationUtils
                    .getCircle(new Location(p.getWorld(), p.getLocation().getX(),
                        p.getLocation().getY() + 1, p.getLocation().getZ()), 0.75, 20)) {
                  double YOffset = -1;
                  for (int i = 0; i < 3; i++) {
                    p.getWorld().spawnParticle(Particle.CLOUD, l.getX(), l.getY() + YOffset,
                        l.getZ(), 1, 0.12, 0.10, 0.12, 0);
                    YOffset += 0.5;
                  }
                  p.getWorld().playSound(p.getLocation(), Sound.BLOCK_PISTON_CONTRACT, 0.01F,
                      1.5F);
                }
              }

              // Reschedules every 10 ticks only while a ward or vacuum entry remains, so the chain
              // ends once update has removed both.
              particle(p);
            }
          }
        }, 5 * 2);
  }

  /**
   * Pulls entities toward the caster once per tick while the VACUUM entry exists, and stops
   * rescheduling once update removes it.
   */
  public void vacuum(final Player p) {
    Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(
        JavaPlugin.getProvidingPlugin(Main.pl.getClass()), new Runnable() {

          @Override
          public void run() {
            if (VACUUM.containsKey(p)) {
              for (Entity e : p.getNearbyEntities(7, 7, 7)) {
                // Entities within 1 block are skipped; all others within 7 blocks on each axis
                // have their velocity replaced by 0.3 along the line from them to the caster.
                if (e.getLocation().distance(p.getLocation()) > 1) {
                  Vector direction = p.getLocation().toVector()
                      .subtract(e.getLocation().toVector()).normalize();
                  e.setVelocity(direction.multiply(0.3));
                }
              }
              vacuum(p);
            }
          }
        }, 1);
  }

  /**
   * Sequence in progress per player, made of R and L characters.
   */
  public static HashMap<Player, String> castingSpell = new HashMap<Player, String>();
  /**
   * Timeout countdown per player, set only when a sequence starts and decremented by update.
   */
  public static HashMap<Player, Integer> castingResetTime = new HashMap<Player, Integer>();

  public void onRightClick(PlayerInteractEvent e) { // Handles clicks while holding the witch's
                                                    // hand; called from another listener

    Player p = e.getPlayer();
    // Only left and right clicks on air or a block are handled; any other action returns at once.
    if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK
        && e.getAction() != Action.LEFT_CLICK_AIR && e.getAction() != Action.LEFT_CLICK_BLOCK) {
      return;
    }

    // Requires the off-hand item to be a rabbit's foot whose display name is Witch's Hand in
    // white, and ignores clicks while the main hand holds food or a bow.
    if (p.getInventory().getItemInOffHand().getType() != Material.RABBIT_FOOT
        || p.getInventory().getItemInMainHand().getType().isEdible()
        || p.getInventory().getItemInMainHand().getType() == Material.BOW
        || !(p.getInventory().getItemInOffHand().hasItemMeta()
            && p.getInventory().getItemInOffHand().getItemMeta().hasDisplayName() && p.getInventory()
                .getItemInOffHand().getItemMeta().getDisplayName()
                .equals(ChatColor.WHITE + "Witch's Hand"))) {
      return;
    }

    // A right click counts only from its off-hand event, so each right click adds exactly one R.
    if ((e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
        && e.getHand() == EquipmentSlot.OFF_HAND) {

      // A right click with no sequence in progress starts one with a fresh timeout of 4.
      if (!castingSpell.containsKey(p)) {
        castingSpell.put(p, "R");
        castingResetTime.put(p, 4);
      } else {
        String currentSpell = castingSpell.get(p);
        currentSpell += "R";
        castingSpell.put(p, currentSpell);

      }
      StringBuilder sb = new StringBuilder();
      for (char c : castingSpell.get(p).toCharArray()) {
        if (c == 'R') {
          sb.append("RIGHT - ");
        } else if (c == 'L') {
          sb.append("LEFT - ");
        }
      }
      main.ActionBar.sendActionBar(p,
          sb.toString().substring(0, sb.toString().length() - 3) + "    "
              + FileHandler.getManaName() + ": "
              + Main.connectedPlayers.get(p).convertMagicToText());
      // At five clicks the sequence is resolved, whether or not it matches a spell.
      if (castingSpell.get(p).length() == Spell.SPELL_LENGTH) {
        performSpell(p, castingSpell.get(p));
      }

    } else if ((e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK)
        && castingSpell.containsKey(p)) { // For left
      // A left click only extends a sequence already started by a right click; it never starts
      // one.
      String currentSpell = castingSpell.get(p);
      currentSpell += "L";
      castingSpell.put(p, currentSpell);
      StringBuilder sb = new StringBuilder();
      for (char c : castingSpell.get(p).toCharArray()) {
        if (c == 'R') {
          sb.append("RIGHT - ");
        } else if (c == 'L') {
          sb.append("LEFT - ");
        }
      }
      main.ActionBar.sendActionBar(p,
          sb.toString().substring(0, sb.toString().length() - 3) + "    "
              + FileHandler.getManaName() + ": "
              + Main.connectedPlayers.get(p).convertMagicToText());
      if (castingSpell.get(p).length() == Spell.SPELL_LENGTH) {
        performSpell(p, castingSpell.get(p));
      }

    }

  }

  /**
   * Clears the sequence first so the next click starts fresh, whether or not the spell succeeds.
   */
  public void performSpell(Player p, String spell) {
    castingSpell.remove(p);
    Spell s = convertToSpell(spell);
    if (s != null) {
      // Check if they have enough magic
      int cost = s.getCost();
      int magicLevel = Main.connectedPlayers.get(p).getMagicLevel();
      // A cast may use all remaining mana: with 30 mana, TELEPORT at cost 30 goes through and
      // leaves 0. Players for whom Dev.isDev returns true pay nothing.
      if ((magicLevel - cost) >= 0) {
        s.perform(p);
        if (!Dev.isDev(p)) {
          Main.connectedPlayers.get(p).removeMagicLevel(cost);
        }
        main.ActionBar.sendActionBar(p, "Performed " + s.getName() + "    "
            + FileHandler.getManaName() + ": " + Main.connectedPlayers.get(p).convertMagicToText());
      } else {
        p.sendMessage("You don't have enough " + FileHandler.getManaName()
            + " to perform this spell!");
      }
      castingSpell.remove(p);
      castingResetTime.remove(p);
    } else {
      p.sendMessage("Invalid spell pattern!");
      castingSpell.remove(p);
    }
  }

  /**
   * Linear search over all spells by exact pattern; returns null when nothing matches, which
   * performSpell reports as an invalid pattern.
   */
  public Spell convertToSpell(String spell) {
    for (Spell s : Spell.values()) {
      if (s.getPattern().equals(spell)) {
        return s;
      }
    }
    return null;
  }

  // Spells requiring later events
  public static HashMap<Player, Integer> WARD = new HashMap<Player, Integer>();
  /**
   * WARD and VACUUM hold each caster's remaining one-second steps; NECROMANCY holds each caster's
   * most recently summoned mobs.
   */
  public static HashMap<Player, Integer> VACUUM = new HashMap<Player, Integer>();
  public static HashMap<Player, ArrayList<Entity>> NECROMANCY =
      new HashMap<Player, ArrayList<Entity>>();

  public void onEntityTargetEvent(EntityTargetLivingEntityEvent e) { // For summoning
    // A summoner is not targeted by any of their own mobs.
    if (e.getTarget() instanceof Player) {
      Player p = (Player) e.getTarget();
      if (NECROMANCY.containsKey(p)) {
        for (Entity ent : NECROMANCY.get(p)) {
          if (ent == e.getEntity()) {
            e.setCancelled(true);
          }
        }
      }
    } else if (NECROMANCY.size() > 0) {
      for (Player p : NECROMANCY.keySet()) {
        if (NECROMANCY.get(p).contains(e.getEntity())
            || NECROMANCY.get(p).contains(e.getTarget())) {
          e.setCancelled(true);
        }
      }
    }

  }

}
