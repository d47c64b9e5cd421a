/*
 * Picks random entity types from a fixed hostile list of 13 or a passive list of 14. randomMob
 * first chooses a list and then delegates to the matching method. Each call builds a new Random
 * and a new list.
 */
package com.branovio.witcheryx.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.bukkit.entity.EntityType;

public class MobUtil {
	
	
	public static EntityType randomHostileMob(){
            Random rnd = new Random();
            ArrayList<EntityType> possibleEntities = new ArrayList<>(Arrays.asList(
                EntityType.ZOMBIE,
                EntityType.SKELETON,
                EntityType.WITCH,
                EntityType.PIG_ZOMBIE,
                EntityType.CAVE_SPIDER,
                EntityType.SPIDER,
                EntityType.BLAZE,
                EntityType.CREEPER,
                EntityType.ENDERMAN,
                EntityType.ENDERMITE,
                EntityType.SILVERFISH,
                EntityType.MAGMA_CUBE,
                EntityType.SLIME
            ));
		
		// (size - 1) - 0 + 1 reduces to size, and the trailing + 0 does nothing, so this is
		// nextInt(13). That gives an index from 0 to 12, each with equal odds.
		return possibleEntities.get(rnd.nextInt((possibleEntities.size() - 1) - 0 + 1) + 0);
	}
	
	public static EntityType randomPassiveMob(){
		Random rnd = new Random();
		ArrayList<EntityType> possibleEntities = new ArrayList<EntityType>(Arrays.asList(
			EntityType.BAT,
			EntityType.CHICKEN,
			EntityType.COW,
			EntityType.HORSE,
			EntityType.IRON_GOLEM,
			EntityType.MUSHROOM_COW,
			EntityType.OCELOT,
			EntityType.PIG,
			EntityType.RABBIT,
			EntityType.SHEEP,
			EntityType.SNOWMAN,
			EntityType.SQUID,
			EntityType.VILLAGER,
			EntityType.WOLF
		));
		
		// This reduces to nextInt(14), an index from 0 to 13.
		return possibleEntities.get(rnd.nextInt((possibleEntities.size() - 1) - 0 + 1) + 0);
	}
	
	public static EntityType randomMob(){
		Random rnd = new Random();
		// nextInt(2) gives 0 or 1 with equal odds, so each list is chosen half the time. A single
		// hostile type therefore comes up with odds of 1/26 and a single passive type with odds of
		// 1/28.
		if((rnd.nextInt(2) + 0) == 0){
			return randomHostileMob();
		}
		else{
			return randomPassiveMob();
		}
	}
}
