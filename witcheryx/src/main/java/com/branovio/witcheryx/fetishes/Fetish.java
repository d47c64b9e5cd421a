/*
 * Models a placed scarecrow fetish. The constructor finds or spawns an invulnerable armor stand at
 * the block's coordinates in Main.DEFAULT_WORLD. When the block is in the spirit world, it adds a
 * second stand at the same spot there, then starts a polling loop. onPlayerHit and
 * onPlayerInteract take damage and right-click events: hits by a permitted player destroy the
 * fetish, remove it from RegisterBlocks.Fetishes and drop an item, while right-clicks cycle its
 * mode, add known players from a tagkit, or print its state. The update loop checks around each
 * stand every 10 ticks and, by type and mode, shrieks or refreshes entries in
 * Main.SpiritWorld.GHOSTS, until disable clears the registered flag.
 */
package com.branovio.witcheryx.fetishes;

import com.branovio.witcheryx.blocks.RegisterBlocks;
import com.branovio.witcheryx.crafting.Items;
import com.branovio.witcheryx.main.Main;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.util.EulerAngle;

public class Fetish {
    /**
     * Mode decides who triggers the fetish; the description is what players see in chat when they
     * cycle or inspect it.
     */
    public static enum Mode {
        DISABLED( "Disabled" ),
        PLAYERS_UNKNOWN( "Activates when unknown players are nearby" ),
        PLAYERS_KNOWN( "Activates when known players are nearby" ),
        CREATURES( "Activates when creatures are nearby" );

        String description;

        private Mode( String description ) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /**
         * The loop stops before the last constant, so CREATURES is never matched and falls to the
         * final return; this gives the cycle DISABLED, PLAYERS_UNKNOWN, PLAYERS_KNOWN, CREATURES,
         * then back to DISABLED.
         */
        public Mode getNextMode() {
            for ( int i = 0; i < values().length - 1; i++ ) {
                if ( this == values()[ i ] ) {
                    if ( i == values().length )
                        return values()[ 0 ];
                    else
                        return values()[ i + 1 ];
                }
            }
            return DISABLED;
        }
    }

    /**
     * Cleared by disable; the update task reschedules itself only while this is true.
     */
    private boolean registered;
    private String UUIDOwner;
    private Mode mode;
    private FetishType type;

    public String getUUIDOwner() {
        return UUIDOwner;
    }

    public Mode getMode() {
        return mode;
    }

    public FetishType getType() {
        return type;
    }

    /**
     * Returns the live list, not a copy, so callers see tagkit additions and can change it.
     */
    public ArrayList < String > getKnownPlayers() {
        return KNOWN_PLAYERS;
    }

    /**
     * Replaced by the constructor with the caller's list itself; entries are compared with
     * Player.getName, so they hold player names, not UUIDs.
     */
    private ArrayList < String > KNOWN_PLAYERS = new ArrayList < String >();
    public Block Block;
    /**
     * stand always lives in Main.DEFAULT_WORLD. spirit_stand is set only when the block is in
     * spirit_world, and its presence makes the hit and interact handlers treat stand as a
     * read-only copy.
     */
    public ArmorStand stand;
    public ArmorStand spirit_stand;

    /**
     * registered and mode are set before update starts the loop, and the scheduled task
     * dereferences stand, so both stands must be resolved first.
     */
    public Fetish( Block Block, String UUIDOwner, FetishType type, ArrayList < String > players, Mode mode ) {
        this.Block = Block;
        this.UUIDOwner = UUIDOwner;
        this.type = type;
        KNOWN_PLAYERS = players;
        // Only a block in the world named spirit_world gets a second stand; the chunk is loaded
        // first so an existing stand there shows up in getEntities and is reused instead of
        // duplicated.
        if ( Block.getWorld().getName().equals( "spirit_world" ) ) {
            new Location( Block.getWorld(), Block.getX() + 0.5, Block.getY(), Block.getZ() + 0.5 ).getChunk().load();
            for ( Entity e : Block.getWorld().getEntities() ) {
                if ( e.getType() == EntityType.ARMOR_STAND ) {
                    // Unnamed stands are skipped before equals is called on the name.
                    if ( e.getCustomName() != null ) {
                        // The match is by type name and block, so only a stand already at this
                        // block is reused instead of spawning a new one.
                        if ( e.getCustomName().equals( type.toString() + " Scarecrow Fetish" ) && e.getLocation().getBlockX() == Block.getX() && e.getLocation().getBlockY() == Block.getY() && e.getLocation().getBlockZ() == Block.getZ() ) {
                            spirit_stand = ( ArmorStand ) e;
                            break;
                        }
                    }
                }
            }

            if ( spirit_stand == null ) {
                // Spawned at the block centre (+0.5 on X and Z). Arm poses of ±1.57 radians, about
                // a quarter turn around Z, hold the arms out sideways.
                ArmorStand armorStand = Block.getWorld().spawn( new Location( Block.getWorld(), Block.getX() + 0.5, Block.getY(), Block.getZ() + 0.5 ), ArmorStand.class );
                armorStand.setArms( true );
                armorStand.setLeftArmPose( new EulerAngle( 0.0D, 0.0D, -1.570000000000000D ) );
                armorStand.setRightArmPose( new EulerAngle( 0.0D, 0.0D, 1.570000000000000D ) );
                armorStand.setChestplate( new ItemStack( Material.LEATHER_CHESTPLATE ) );
                armorStand.setHelmet( new ItemStack( Material.LEATHER_HELMET ) );
                armorStand.setInvulnerable( true );
                armorStand.setVisible( true );
                armorStand.setGravity( false );
                // The name is the lookup key for the reuse search, e.g. SHRIEKING gives "SHRIEKING
                // Scarecrow Fetish"; changing its format stops stands already in a world from
                // being found.
                armorStand.setCustomName( type.toString() + " Scarecrow Fetish" );
                armorStand.setCustomNameVisible( false );
                spirit_stand = armorStand;
            }
        }
        // The main stand always goes in Main.DEFAULT_WORLD at the block's X, Y and Z, whichever
        // world the block itself is in.
        new Location( Main.DEFAULT_WORLD, Block.getX() + 0.5, Block.getY(), Block.getZ() + 0.5 ).getChunk().load();
        for ( Entity e : Main.DEFAULT_WORLD.getEntities() ) {
            if ( e.getType() == EntityType.ARMOR_STAND ) {
                if ( e.getCustomName() != null ) {
                    if ( e.getCustomName().equals( type.toString() + " Scarecrow Fetish" ) && e.getLocation().getBlockX() == Block.getX() && e.getLocation().getBlockY() == Block.getY() && e.getLocation().getBlockZ() == Block.getZ() ) {
                        stand = ( ArmorStand ) e;
                        break;
                    }
                }
            }
        }

        // Same setup as the spirit stand, so both look alike.
        if ( stand == null ) {
            ArmorStand armorStand = Main.DEFAULT_WORLD.spawn( new Location( Main.DEFAULT_WORLD, Block.getX() + 0.5, Block.getY(), Block.getZ() + 0.5 ), ArmorStand.class );
            armorStand.setArms( true );
            armorStand.setLeftArmPose( new EulerAngle( 0.0D, 0.0D, -1.570000000000000D ) );
            armorStand.setRightArmPose( new EulerAngle( 0.0D, 0.0D, 1.570000000000000D ) );
            armorStand.setChestplate( new ItemStack( Material.LEATHER_CHESTPLATE ) );
            armorStand.setHelmet( new ItemStack( Material.LEATHER_HELMET ) );
            armorStand.setInvulnerable( true );
            armorStand.setVisible( true );
            armorStand.setGravity( false );
            armorStand.setCustomName( type.toString() + " Scarecrow Fetish" );
            armorStand.setCustomNameVisible( false );
            stand = armorStand;
        }
        this.mode = mode;
        registered = true;
        update();
    }

    /**
     * Every player hit on one of this fetish's stands is cancelled, so the stands never take
     * damage; only a player with witcheryx.fetish can destroy it. Damage from non-players is left
     * alone.
     */
    public void onPlayerHit( EntityDamageByEntityEvent e ) {
        if ( e.getDamager() instanceof Player ) {
            boolean destroyed = false;
            // Without a spirit stand the main stand is the one to hit; with one, the main stand
            // refuses and only spirit_stand destroys.
            if ( spirit_stand == null ) {
                if ( e.getEntity().equals( stand ) ) {
                    if ( e.getDamager().hasPermission( new Permission( "witcheryx.fetish" ) ) ) {
                        // Removal from the shared list comes before disable, which stops the
                        // update loop and clears the blocks under the stands.
                        RegisterBlocks.Fetishes.remove( this );
                        e.setCancelled( true );
                        destroyed = true;
                        disable();
                    } else {
                        e.getDamager().sendMessage( "You don't have permission to use fetishes!" );
                        e.setCancelled( true );
                    }
                }
            } else {
                if ( e.getEntity().equals( stand ) ) {
                    if ( e.getDamager().hasPermission( new Permission( "witcheryx.fetish" ) ) ) {
                        e.getDamager().sendMessage( "This fetish is in ethereal form! Only the original fetish can be destroyed in the spirit world!" );
                        e.setCancelled( true );
                    } else {
                        e.getDamager().sendMessage( "You don't have permission to use fetishes!" );
                        e.setCancelled( true );
                    }
                } else if ( e.getEntity().equals( spirit_stand ) ) {
                    if ( e.getDamager().hasPermission( new Permission( "witcheryx.fetish" ) ) ) {
                        RegisterBlocks.Fetishes.remove( this );
                        e.setCancelled( true );
                        destroyed = true;
                        disable();
                    } else {
                        e.getDamager().sendMessage( "You don't have permission to use fetishes!" );
                        e.setCancelled( true );
                    }
                }
            }

            // The drop is an armor stand item named with toViewString, e.g. GHOST gives a white
            // "Ghost Scarecrow Fetish", dropped at the stand that was hit.
            if ( destroyed ) {
                ItemStack newItem = new ItemStack( Material.ARMOR_STAND );
                ItemMeta newItemMeta = newItem.getItemMeta();
                newItemMeta.setDisplayName( ChatColor.WHITE + type.toViewString() + " Scarecrow Fetish" );
                newItem.setItemMeta( newItemMeta );
                e.getEntity().getWorld().dropItemNaturally( e.getEntity().getLocation(), newItem );
            }
        }
    }

    /**
     * Only right-clicks on this fetish's stands are handled. Checks run in order: Boline shears,
     * then tagkit, then a status printout. Every handled path cancels the event.
     */
    public void onPlayerInteract( PlayerInteractEntityEvent e ) {
        Player p = e.getPlayer();
        if ( e.getRightClicked().equals( stand ) || e.getRightClicked().equals( spirit_stand ) ) {
            if ( !p.hasPermission( new Permission( "witcheryx.fetish" ) ) ) {
                p.sendMessage( "You don't have permission to use fetishes!" );
                e.setCancelled( true );
                return;
            }
            ItemStack i = e.getPlayer().getInventory().getItemInMainHand();
            // Shears with any other name skip the mode change and fall through to the status
            // printout.
            if ( i.getType() == Material.SHEARS ) {
                if ( i.hasItemMeta() && i.getItemMeta().hasDisplayName() && i.getItemMeta().getDisplayName().equals( ChatColor.WHITE + "Boline" ) ) {
                    // When a spirit stand exists, the mode can be changed only on spirit_stand.
                    if ( spirit_stand != null && e.getRightClicked().equals( stand ) ) {
                        p.sendMessage( "This fetish is in ethereal form! Only the original fetish can be interacted with in the spirit world!" );
                        e.setCancelled( true );
                        return;
                    }
                    mode = mode.getNextMode();
                    p.sendMessage( "Mode: " + mode.getDescription() );
                    e.setCancelled( true );
                    return;
                }
            } else if ( i.getType() == Items.TAGKIT.getType() ) {
                if ( i.hasItemMeta() && i.getItemMeta().hasDisplayName() ) {
                    if ( i.getItemMeta().getDisplayName().equals( ChatColor.WHITE + "Tagkit - Empty" ) ) {
                        p.sendMessage( "This Tagkit is empty!" );
                        e.setCancelled( true );
                        return;
                    } else if ( i.getItemMeta().getDisplayName().contains( ChatColor.WHITE + "Tagkit - " ) ) {
                        // Strips the prefix to leave the name, e.g. a white "Tagkit - PlayerOne"
                        // adds PlayerOne; replaceAll reads the prefix as a regex, and it holds no
                        // special characters.
                        String name = i.getItemMeta().getDisplayName().replaceAll( ChatColor.WHITE + "Tagkit - ", "" );
                        // ArrayList.add keeps duplicates, so tagging the same player twice lists
                        // them twice.
                        KNOWN_PLAYERS.add( name );
                        ItemMeta meta = i.getItemMeta();
                        // The kit is reset to the empty name and loses its durability enchantment.
                        meta.setDisplayName( ChatColor.WHITE + "Tagkit - Empty" );
                        i.setItemMeta( meta );
                        i.removeEnchantment( Enchantment.DURABILITY );
                        p.sendMessage( "Added " + name + " to the known players!" );
                        p.sendMessage( ChatColor.GRAY + "" + ChatColor.ITALIC + "Known players can only be removed by destroying the Fetish and placing it again - clearing the list." );
                        e.setCancelled( true );
                        return;
                    }
                }
            }
            // Reached by unnamed shears, other items, or a tagkit without a display name; the main
            // stand is again read-only when a spirit stand exists.
            if ( spirit_stand != null && e.getRightClicked().equals( stand ) ) {
                p.sendMessage( "This fetish is in ethereal form! Only the original fetish can be interacted with in the spirit world!" );
                e.setCancelled( true );
                return;
            }
            p.sendMessage( type.toViewString() + " Scarecrow Fetish:" );
            p.sendMessage( " Mode: " + mode.getDescription() );
            if ( KNOWN_PLAYERS.size() > 0 ) {
                p.sendMessage( " Known Players: " );
                for ( String s : KNOWN_PLAYERS )
                    p.sendMessage( "  " + s );
            } else {
                p.sendMessage( " Currently no known players" );
            }
            e.setCancelled( true );
        }
    }

    /**
     * Schedules one check 10 ticks ahead on Main.pl. The task reschedules itself at its end while
     * registered is true, so a single call keeps the loop running until disable. Another call
     * would start a second, parallel loop.
     */
    public void update() {
        Bukkit.getServer().getScheduler().runTaskLater( Main.pl, ( ) -> {

            // Only SHRIEKING sets this. GHOST and SENTINEL leave it false, so their stand blocks
            // are cleared every cycle.
            boolean shrieked = false;
            if ( type == FetishType.SHRIEKING ) {
                // Each matching entity within 7 blocks on every axis triggers its own shriek, so
                // three strangers nearby give three screams in one cycle.
                for ( Entity e : stand.getNearbyEntities( 7, 7, 7 ) ) {
                    if ( mode == Mode.PLAYERS_UNKNOWN ) {
                        if ( e instanceof Player ) {
                            if ( !KNOWN_PLAYERS.contains( ( ( Player ) e ).getName().toString() ) ) {
                                shriek( stand );
                                shrieked = true;
                            }
                        }
                    } else if ( mode == Mode.PLAYERS_KNOWN ) {
                        if ( e instanceof Player ) {
                            if ( KNOWN_PLAYERS.contains( ( ( Player ) e ).getName().toString() ) ) {
                                shriek( stand );
                                shrieked = true;
                            }
                        }
                    } else if ( mode == Mode.CREATURES ) {
                        // CREATURES counts every entity that is not an armor stand, players and
                        // dropped items included.
                        if ( e.getType() != EntityType.ARMOR_STAND ) {
                            shriek( stand );
                            shrieked = true;
                        }
                    }
                }
                // The spirit stand is checked the same way and shrieks at its own location, in its
                // own world.
                if ( spirit_stand != null ) {
                    for ( Entity e : spirit_stand.getNearbyEntities( 7, 7, 7 ) ) {
                        if ( mode == Mode.PLAYERS_UNKNOWN ) {
                            if ( e instanceof Player ) {
                                if ( !KNOWN_PLAYERS.contains( ( ( Player ) e ).getName().toString() ) ) {
                                    shriek( spirit_stand );
                                    shrieked = true;
                                }
                            }
                        } else if ( mode == Mode.PLAYERS_KNOWN ) {
                            if ( e instanceof Player ) {
                                if ( KNOWN_PLAYERS.contains( ( ( Player ) e ).getName().toString() ) ) {
                                    shriek( spirit_stand );
                                    shrieked = true;
                                }
                            }
                        } else if ( mode == Mode.CREATURES ) {
                            if ( e.getType() != EntityType.ARMOR_STAND ) {
                                shriek( spirit_stand );
                                shrieked = true;
                            }
                        }
                    }
                }
            } else if ( type == FetishType.GHOST ) {
                // GHOST acts only in the two player modes and does nothing in CREATURES; the
                // nearby player is passed to ghost, not the stand.
                for ( Entity e : stand.getNearbyEntities( 7, 7, 7 ) ) {
                    if ( mode == Mode.PLAYERS_UNKNOWN ) {
                        if ( e instanceof Player ) {
                            if ( !KNOWN_PLAYERS.contains( ( ( Player ) e ).getName().toString() ) ) {
                                ghost( ( Player ) e );
                            }
                        }
                    } else if ( mode == Mode.PLAYERS_KNOWN ) {
                        if ( e instanceof Player ) {
                            if ( KNOWN_PLAYERS.contains( ( ( Player ) e ).getName().toString() ) ) {
                                ghost( ( Player ) e );
                            }
                        }
                    }
                }

                if ( spirit_stand != null ) {
                    for ( Entity e : spirit_stand.getNearbyEntities( 7, 7, 7 ) ) {
                        if ( mode == Mode.PLAYERS_UNKNOWN ) {
                            if ( e instanceof Player ) {
                                if ( !KNOWN_PLAYERS.contains( ( ( Player ) e ).getName().toString() ) ) {
                                    ghost( ( Player ) e );
                                }
                            }
                        } else if ( mode == Mode.PLAYERS_KNOWN ) {
                            if ( e instanceof Player ) {
                                if ( KNOWN_PLAYERS.contains( ( ( Player ) e ).getName().toString() ) ) {
                                    ghost( ( Player ) e );
                                }
                            }
                        }
                    }
                }
            }
            // Nothing triggered: remove the torch a previous shriek left at the stand
            if ( !shrieked ) {
                // The blocks of both stands are cleared, the spirit stand's included.
                Block block = stand.getWorld().getBlockAt( stand.getLocation().getBlockX(), stand.getLocation().getBlockY(), stand.getLocation().getBlockZ() );
                // Any non-air block at the stand's position is replaced, not only a torch.
                if ( block.getType() != Material.AIR )
                    block.setType( Material.AIR );
                if ( spirit_stand != null && spirit_stand.getLocation().getBlock().getType() != Material.AIR )
                    spirit_stand.getLocation().getBlock().setType( Material.AIR );
            }
            // Checked after the work, so a disable during this cycle lets this pass finish but
            // schedules no more.
            if ( registered )
                update();

        }, 10L );
    }

    /**
     * Takes the stand to shriek at as a parameter that shadows the field, so it serves both
     * stands.
     */
    private void shriek( Entity stand ) {
        stand.getWorld().playSound( stand.getLocation(), Sound.ENTITY_GHAST_SCREAM, 2.0f, 1.0f );
        // A fresh copy of the stand's position; its chunk is loaded before the block is set.
        Location l = new Location( stand.getWorld(), stand.getLocation().getX(), stand.getLocation().getY(), stand.getLocation().getZ() );
        l.getChunk().load();
        Block b = l.getBlock();
        // Place a redstone torch as a signal, but show air to the players in its place
        b.setType( Material.REDSTONE_TORCH_ON );
        // Each online player at this moment is sent a fake air block at that spot, so the torch
        // stays in the world unseen; players who join later get no such packet.
        for ( Player plr : Bukkit.getOnlinePlayers() ) {
            plr.sendBlockChange( stand.getLocation(), Material.AIR, ( byte ) 0 );
        }
    }

    /**
     * Acts only on players already in Main.SpiritWorld.GHOSTS and ignores others. Their value is
     * set back to 121 each cycle they stay in range, with a quiet fire-extinguish sound played for
     * that player alone.
     */
    private void ghost( Player plr ) {
        if ( Main.SpiritWorld.GHOSTS.containsKey( plr ) ) {
            Main.SpiritWorld.GHOSTS.put( plr, 121 );
            plr.playSound( plr.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.5f, 1.0f );
        }
    }

    /**
     * Stops the update loop at its next run and sets the blocks under both stands to air, loading
     * their chunks first so the change applies.
     */
    public void disable() {
        registered = false;
        stand.getLocation().getChunk().load();
        stand.getLocation().getBlock().setType( Material.AIR );
        if ( spirit_stand != null ) {
            spirit_stand.getLocation().getChunk().load();
            spirit_stand.getLocation().getBlock().setType( Material.AIR );
        }
        try {
            finalize();
        } catch ( Throwable e ) {
        }
    }
}
