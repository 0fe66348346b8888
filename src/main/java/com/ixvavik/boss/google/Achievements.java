/*
 * Turns gameplay events into Play Games achievement actions. Event hooks such as onWin, onDie,
 * onPlayerHit, onDestroyableHit and onMiniGameWin inspect object types, level stats or mini-game
 * state. They then call unlock or increment, which wrap the achievement's string resource ID in a
 * GoogleGames.Action and pass it to GoogleGames.queueAction. Nothing is sent to the service from
 * here; whether and when an action reaches it depends on the queue's sign-in and connection
 * checks.
 */
package com.ixvavik.boss.google;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityBoss;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.DestroyableObject;
import com.ixvavik.boss.item.Player;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.level.Level;
import com.ixvavik.boss.level.LevelWarehouse_2;
import com.ixvavik.boss.mini.MiniDefense;
import com.ixvavik.boss.mini.MiniGame;
import com.ixvavik.boss.weapons.Projectile;

public class Achievements
{
	/**
	 * The resource ID travels as the action's target, and the string it names is looked up only
	 * when the action runs.
	 */
	public static void unlock(ActivityBoss activity, int achievementID)
	{
		GoogleGames.queueAction(activity, new GoogleGames.Action(GoogleGames.ACTION_ACHIEVEMENT_UNLOCK, achievementID));
	}
	
	public static void increment(ActivityBoss activity, int achievementID, int arg)
	{
		// A zero step is dropped before queueing, so a win with no kills queues nothing for the
		// kill-count achievements.
		if (arg != 0)
			GoogleGames.queueAction(activity, new GoogleGames.Action(GoogleGames.ACTION_ACHIEVEMENT_INCREMENT, achievementID, arg));
	}
	
	public static void onWin(ActivityBoss activity, Level level)
	{
		// Both kill-based achievements advance by the same level kill count, so 12 kills adds 12
		// to each.
		increment(activity, R.string.achievement_weapons_mastery, level.getStat(Level.STAT_KEY_KILL));
		increment(activity, R.string.achievement_weapons_proficiency, level.getStat(Level.STAT_KEY_KILL));
		checkWeapons(activity, level);
	}
	
	public static void onDie(ActivityBoss activity)
	{
		increment(activity, R.string.achievement_perseverance, 1);
	}
	
	public static void onMiniGameWin(WorldContainer world, MiniGame game)
	{
		if (game.getType() == MiniGame.TYPE_DEFENSE)
			checkAegis(world, (MiniDefense)game);
	}

	public static void onPlayerHit(WorldContainer world, Player player, AttackingObject hit)
	{
		if (hit.getTypeUnmasked() == WorldObject.TYPE_ITEM_FIRE)
			unlock(world.getActivity(), R.string.achievement_stand_in_the_fire);
		if (hit.getTypeUnmasked() == WorldObject.TYPE_BOSS_TENTACLES)
			unlock(world.getActivity(), R.string.achievement_probed);
	}
	
	public static void onDestroyableHit(WorldContainer world, DestroyableObject hit, Projectile proj)
	{
		// A hit that left the object dead counts as a destruction. Only a surviving object is
		// checked for a drone taking a smash projectile.
		if (!hit.isAlive())
			onDestroyed(world, hit, proj);
		else
		{
			checkTypeHit(world, hit, proj, WorldObject.TYPE_BADDIE_DRONE, WorldObject.TYPE_PROJECTILE_SMASH, R.string.achievement_air_smash);
		}
	}
	
	public static void onDestroyed(WorldContainer world, DestroyableObject hit, Projectile proj)
	{
		if (hit.getTypeUnmasked() == WorldObject.TYPE_BOSS_FIREBALL)
		{
			unlock(world.getActivity(), R.string.achievement_defeat_boss_fireball);
			// checkSprinklers casts the level to LevelWarehouse_2, so this branch assumes the
			// fireball boss is only destroyed in that level type; any other level throws
			// ClassCastException.
			checkSprinklers(world, hit, proj);
		}
		else if (hit.getTypeUnmasked() == WorldObject.TYPE_BOSS_CORE)
			unlock(world.getActivity(), R.string.achievement_defeat_boss_power_core);
		else if (hit.getTypeUnmasked() == WorldObject.TYPE_BOSS_FSM)
			unlock(world.getActivity(), R.string.achievement_defeat_boss_pacthulhu);
		else
			checkTypeHit(world, hit, proj, WorldObject.TYPE_BADDIE_DROPPER, -1, R.string.achievement_preemption);
	}
	
	// a projectile type of -1 matches any projectile
	private static void checkTypeHit(WorldContainer world, DestroyableObject hit, Projectile proj, int type_baddie, int type_proj, int achievement)
	{
		if (hit.getTypeUnmasked() == type_baddie)
		{
			// With -1 the short-circuit skips reading proj entirely.
			if (type_proj == -1 || (proj.getTypeUnmasked() == type_proj))
			{
				unlock(world.getActivity(), achievement);
			}
		}
	}
	
	
	private static void checkSprinklers(WorldContainer world, DestroyableObject hit, Projectile proj)
	{
		LevelWarehouse_2 level = (LevelWarehouse_2)world.getWorld().getLevel();
		if (!level.getFireAlarm().isActive())
			unlock(world.getActivity(), R.string.achievement_fireproof);
	}
	
	/**
	 * Counts how many of the five weapon stats are above zero. Zero weapons unlocks pacifist only
	 * when the gumball start X is below 512. Exactly one picks that weapon's achievement, e.g.
	 * only grenade shots gives a count of 1 and unlocks demolitions. Two or more unlocks nothing.
	 */
	private static void checkWeapons(ActivityBoss activity, Level level)
	{
		int weaponsCount = 0;
		if (level.getStat(Level.STAT_KEY_SHOT_GATLING) > 0)
			weaponsCount++;
		if (level.getStat(Level.STAT_KEY_SHOT_GRENADE) > 0)
			weaponsCount++;
		if (level.getStat(Level.STAT_KEY_SHOT_MISSILE) > 0)
			weaponsCount++;
		if (level.getStat(Level.STAT_KEY_SHOT_PLASMA) > 0)
			weaponsCount++;
		if (level.getStat(Level.STAT_KEY_SHOT_SMASH) > 0)
			weaponsCount++;
		
		if (weaponsCount == 0)
		{
			if (level.getGumballStartX() < 512)
				unlock(activity, R.string.achievement_pacifist);
		}
		if (weaponsCount == 1)
		{
			if (level.getStat(Level.STAT_KEY_SHOT_GATLING) > 0)
				unlock(activity, R.string.achievement_rambo);
			else if (level.getStat(Level.STAT_KEY_SHOT_GRENADE) > 0)
				unlock(activity, R.string.achievement_demolitions);
			else if (level.getStat(Level.STAT_KEY_SHOT_MISSILE) > 0)
				unlock(activity, R.string.achievement_aiming_is_hard);
			else if (level.getStat(Level.STAT_KEY_SHOT_PLASMA) > 0)
				unlock(activity, R.string.achievement_surgical);
			else if (level.getStat(Level.STAT_KEY_SHOT_SMASH) > 0)
				unlock(activity, R.string.achievement_hulk);
		}
	}
	
	private static void checkAegis(WorldContainer world, MiniDefense game)
	{
		// Written as a negated less-than, so a sub-bar at 1 or more unlocks aegis.
		if (!(game.getSubBarPercentage() < 1))
			unlock(world.getActivity(), R.string.achievement_aegis);
	}
}
