/*
 * Defines each witch's-hand spell as a five-click right/left pattern with a display name,
 * description and mana cost, and carries out its in-world effect in perform. WitchHand matches a
 * finished click sequence against the patterns, checks and deducts mana, and only then calls
 * perform, which itself neither checks nor spends mana. Effects that last beyond the call go
 * through WitchHand or the scheduler. WARD and VACUUM put a countdown into WitchHand's static maps
 * and start its repeating tasks. NECROMANCY records the summoned mobs there, and SLAM and VANISH
 * schedule later work on the server scheduler.
 */
package com.branovio.witcheryx.items.witchhand;

import com.branovio.witcheryx.main.Main;
import com.branovio.witcheryx.util.LocationUtils;
import com.branovio.witcheryx.util.SoundUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Every pattern starts with R, because WitchHand begins a sequence only on a right click and
 * ignores a left click when no sequence is in progress.
 */
public enum Spell {
  // Spell pattern, spell name, description, cost
  TELEPORT("RRRRR", "Teleportation",
      "Teleports the caster to wherever they are looking within a range of 10 blocks", 30),
  LIGHTNING("RRRRL", "Lightning",
      "Strikes lighting at the block wherever the player is looking within a range of 10 blocks", 10),
  WARD("RRRLR", "Ward",
      "Creates a ward around the player, making them invulnerable for 10 seconds", 50),
  IGNITE("RRRLL", "Ignite",
      "Ignites the closest entity in the player's line of sight with fire for 5 seconds", 20),
  NECROMANCY("RRLRR", "Necromancy",
      "Summons 1-4 random hostile mobs where the caster is looking, which don't target the caster",
      40),
  SLAM("RLRRR", "Slam", "Slams the ground in a 4x4 area, throwing all mobs nearby away", 40),
  VACUUM("RRLRL", "Vacuum", "Causes all nearby entities to be sucked towards the caster for 10 seconds", 50),
  VANISH("RRLLR", "Vanish",
      "Teleports you high into the sky to remain safe in an enclosed box for 10 seconds", 20),
  LEECH("RRLLL", "Leech", "Converts 20 mana into 1 heart of health", 20);

  /**
   * Length of every pattern below; WitchHand resolves a sequence as soon as it reaches this many
   * clicks, so a pattern of another length could not be matched.
   */
  public static final int SPELL_LENGTH = 5;

  /**
   * Pattern characters are R and L, one per right or left click, in click order.
   */
  private String pattern;
  private String name;
  private String description;
  private int cost;

  private Spell(String pattern, String name, String description, int cost) {
    this.pattern = pattern;
    this.name = name;
    this.description = description;
    this.cost = cost;
  }

  public String getPattern() {
    return pattern;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public int getCost() {
    return cost;
  }

  /**
   * Runs only the effect for this constant; the caller has already compared mana to cost and
   * deducts it afterwards.
   */
  public void perform(final Player p) { // Performs the spell's effect

    if (this == TELEPORT) {
      // Aims at the block the caster looks at within 10 blocks; the trail below starts 1.5 blocks
      // above the feet.
      final Block b = LocationUtils.getTargetBlock(p, 10);
      final Location loc = b.getLocation();

      Location fromLoc = new Location(p.getWorld(), p.getLocation().getX(),
          p.getLocation().getY() + 1.5, p.getLocation().getZ());
      Vector from = fromLoc.toVector();
      Vector to = loc.toVector();
      // The trail is drawn only when start and target differ, since a zero offset has no direction
      // to normalize.
      if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
        // Steps of 0.1 blocks: a target 5 blocks away gives about 50 steps, each spawning one crit
        // and one portal particle.
        Vector direction = to.subtract(from).normalize();
        direction = direction.multiply(0.1);
        double distance = fromLoc.distance(loc);
        while (from.distanceSquared(to) > 1) {
          // Ends the walk once the point is as far from the start as the target was, so the trail
          // does not run past the block.
          if (fromLoc.distance(from.toLocation(p.getWorld())) >= distance) {
            break;
          }
          p.getWorld().spawnParticle(Particle.CRIT_MAGIC, from.toLocation(p.getWorld()), 1, 0.12,
              0.10, 0.12, 0);
          p.getWorld().spawnParticle(Particle.PORTAL, from.toLocation(p.getWorld()), 1, 0.12, 0.10,
              0.12, 0);
          from.add(direction);
        }
      }
      p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1, 1);
      loc.getWorld().playSound(loc, Sound.ENTITY_ENDERMEN_TELEPORT, 1, 1);
      // An air result is used as the destination itself; a solid block sends the caster one block
      // higher so they land on top of it, with their facing kept.
      if (b.getType() == Material.AIR) {
        p.teleport(new Location(loc.getWorld(), loc.getX(), loc.getY(), loc.getZ(),
            p.getLocation().getYaw(), p.getLocation().getPitch()));
      } else {
        p.teleport(new Location(loc.getWorld(), loc.getX(), loc.getY() + 1, loc.getZ(),
            p.getLocation().getYaw(), p.getLocation().getPitch()));
      }

    } else if (this == LIGHTNING) {
      // Strikes lightning at the position of the block the caster looks at within 10 blocks.
      final Location loc = LocationUtils.getTargetBlock(p, 10).getLocation();
      p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1, 1);
      loc.getWorld().strikeLightning(loc);

    } else if (this == WARD) {
      p.getWorld().playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 2, 1);
      p.getWorld().playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 2, 1);
      // WitchHand.update counts this 10 down once per second and keeps the caster invulnerable
      // meanwhile; the particle loop started next runs while the entry exists.
      WitchHand.WARD.put(p, 10);
      Main.WitchHand.particle(p);

    } else if (this == IGNITE) {
      p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITCH_AMBIENT, 1, 1);
      // Only the first entity in the list that is not the caster is ignited; 100 ticks is 5
      // seconds of fire. Nothing is ignited if the list is empty or holds only the caster.
      ArrayList<Entity> entities = LocationUtils.getTargetEntities(p, 10);
      for (Entity e : entities) {
        if (p == e) {
          continue; // If its the player, go to the next iteration
        }
        e.getWorld().playSound(e.getLocation(), Sound.BLOCK_LAVA_POP, 1, 1);
        e.setFireTicks(100);
        break; // Only burn one
      }

    } else if (this == NECROMANCY) {
      final Location loc = LocationUtils.getTargetBlock(p, 10).getLocation();
      // Mobs appear one block above the looked-at block so they stand on it rather than inside it.
      final Location l = new Location(loc.getWorld(), loc.getX(), loc.getY() + 1, loc.getZ());
      Random rnd = new Random();
      ArrayList<EntityType> possible = new ArrayList<EntityType>(
          Arrays.asList(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.WITCH,
              EntityType.PIG_ZOMBIE, EntityType.CAVE_SPIDER, EntityType.SPIDER, EntityType.BLAZE,
              EntityType.CREEPER, EntityType.ENDERMAN, EntityType.ENDERMITE, EntityType.SILVERFISH,
              EntityType.MAGMA_CUBE, EntityType.SLIME));
      // nextInt(4) gives 0 to 3, so 1 to 4 mobs are spawned.
      int amount = rnd.nextInt(4) + 1;
      ArrayList<Entity> entities = new ArrayList<Entity>();
      for (int i = 0; i < amount; i++) {
        // The index expression reduces to nextInt(13), covering every entry 0 to 12 of the list
        // with equal chance.
        entities.add(l.getWorld().spawnEntity(l,
            possible.get(rnd.nextInt(possible.size() - 1 - 0 + 1) + 0)));
      }

      l.getWorld().playSound(l, Sound.ENTITY_WITCH_AMBIENT, 1, 1);
      l.getWorld().playSound(l, Sound.ENTITY_ZOMBIE_PIG_ANGRY, 1, 1);
      // Replaces any earlier list for this caster; WitchHand.onEntityTargetEvent reads it to
      // cancel targeting between the caster and these mobs.
      WitchHand.NECROMANCY.put(p, entities);

    } else if (this == SLAM) {
      final int range = 4;
      // Block-break visuals run on the next server tick, while the knockback below is applied at
      // once.
      Bukkit.getServer().getScheduler().runTask(Main.pl, new Runnable() {
        @Override
        public void run() {
          // Scans a 9 by 3 by 9 box: x and z from 4 below to 4 above the caster's block, y from
          // one below to one above.
          for (int x = p.getLocation().getBlockX() - range; x <= p.getLocation().getBlockX()
              + range; x++) {
            for (int y = p.getLocation().getBlockY() - 1; y <= p.getLocation().getBlockY()
                + 1; y++) {
              for (int z = p.getLocation().getBlockZ() - range; z <= p.getLocation().getBlockZ()
                  + range; z++) {

                Block b = p.getWorld().getBlockAt(x, y, z);
                if (b.getType() != Material.AIR) { // If the block isn't air
                  int count = 7;
                  for (int i = 0; i < count; i++) {
                    // Seven break effects of the block's own type are played just above each solid
                    // block.
                    b.getWorld().playEffect(new Location(b.getWorld(), b.getLocation().getBlockX(),
                        (b.getLocation().getBlockY() + 1), b.getLocation().getBlockZ()),
                        Effect.TILE_BREAK, b.getTypeId());
                  }
                  b.getWorld().playSound(b.getLocation(), SoundUtil.getBreakSound(b), 1, 1);
                }
              }
            }
          }
        }
      });

      // Every entity within 4 blocks on each axis is launched at speed 2 along the line from the
      // caster to it, that is, away from the caster.
      for (Entity e : p.getNearbyEntities(4, 4, 4)) {
        Vector direction = e.getLocation().toVector().subtract(p.getLocation().toVector())
            .normalize();
        e.setVelocity(direction.multiply(2));
      }
      p.getWorld().playSound(p.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1, 1);

    } else if (this == VACUUM) {
      p.getWorld().playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 2, 1);
      p.getWorld().playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 2, 1);
      // Same ten-second countdown as WARD, plus the per-tick pull loop started by vacuum.
      WitchHand.VACUUM.put(p, 10);
      Main.WitchHand.particle(p);
      Main.WitchHand.vacuum(p);

    } else if (this == VANISH) {
      p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 2, 1);
      final Location origin = p.getLocation();
      // The destination is the centre of the caster's column at height 200, with yaw and pitch
      // kept.
      final Location teleportto = new Location(origin.getWorld(), origin.getBlockX() + 0.5, 200,
          origin.getBlockZ() + 0.5, origin.getYaw(), origin.getPitch());
      // Turns the air blocks of the 3 by 3 by 3 box around the destination into barriers and
      // leaves non-air blocks as they are.
      for (int x = teleportto.getBlockX() - 1; x <= teleportto.getBlockX() + 1; x++) {
        for (int y = teleportto.getBlockY() - 1; y <= teleportto.getBlockY() + 1; y++) {
          for (int z = teleportto.getBlockZ() - 1; z <= teleportto.getBlockZ() + 1; z++) {
            if (teleportto.getWorld().getBlockAt(x, y, z).getType() == Material.AIR) {
              teleportto.getWorld().getBlockAt(x, y, z).setType(Material.BARRIER);
            }
          }
        }
      }
      // After teleporting, feet are at y 200 and head at y 201; clearing those two barriers leaves
      // the caster standing on the barrier at y 199, enclosed on all sides and above.
      p.teleport(teleportto);
      p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 2, 1);
      p.getLocation().getBlock().setType(Material.AIR); // Clear the barrier at the player's own position
      p.getLocation().add(0, 1, 0).getBlock().setType(Material.AIR); // and the one at head height
      // 200 ticks (ten seconds) later the caster returns to origin, and every barrier in the box
      // turns back to air, whether or not this cast placed it.
      Bukkit.getServer().getScheduler().runTaskLater(Main.pl, new Runnable() {

        @Override
        public void run() {
          p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 2, 1);
          p.teleport(origin);
          p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMEN_TELEPORT, 2, 1);
          for (int x = teleportto.getBlockX() - 1; x <= teleportto.getBlockX() + 1; x++) {
            for (int y = teleportto.getBlockY() - 1; y <= teleportto.getBlockY() + 1; y++) {
              for (int z = teleportto.getBlockZ() - 1; z <= teleportto.getBlockZ() + 1; z++) {
                if (teleportto.getWorld().getBlockAt(x, y, z).getType() == Material.BARRIER) {
                  teleportto.getWorld().getBlockAt(x, y, z).setType(Material.AIR);
                }
              }
            }
          }
        }
      }, 20 * 10);

    } else if (this == LEECH) {
      // Adds 2 health, one heart, capped at the maximum: at 19 of 20 the caster ends at 20.
      if ((p.getHealth() + 2) <= p.getMaxHealth()) {
        p.setHealth(p.getHealth() + 2);
      } else {
        p.setHealth(p.getMaxHealth());
      }
      p.getWorld().playSound(p.getLocation(), Sound.BLOCK_LAVA_EXTINGUISH, 1, 1);
      p.getWorld().spawnParticle(Particle.HEART,
          new Location(p.getWorld(), p.getLocation().getX(), p.getLocation().getY() + 2,
              p.getLocation().getZ()),
          10, 0.12, 0.10, 0.12, 0);
    }

  }

}
