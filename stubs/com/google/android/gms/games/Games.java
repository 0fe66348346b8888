package com.google.android.gms.games;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' games API (Games), written for this project. There is one
 * local player, named "Player", on every connected client. Achievements and leaderboard scores
 * are kept in memory for the life of the process. The games screens are plain Intents with this
 * stand-in's own actions. No popups are shown, so the popup view and gravity are not used.
 */
public final class Games
{
	public static final com.google.android.gms.games.leaderboard.Leaderboards Leaderboards =
			new com.google.android.gms.games.leaderboard.Leaderboards();

	private Games()
	{
	}

	public static Intent getSettingsIntent(GoogleApiClient client)
	{
		client.checkConnected();
		return new Intent("com.google.android.gms.games.VIEW_SETTINGS");
	}

	public static void setViewForPopups(GoogleApiClient client, View view)
	{
	}

	public static void setGravityForPopups(GoogleApiClient client, int gravity)
	{
	}

	public static final class Players
	{
		private static final Player LOCAL_PLAYER = new Player("Player");

		public static Player getCurrentPlayer(GoogleApiClient client)
		{
			client.checkConnected();
			return LOCAL_PLAYER;
		}
	}

	/**
	 * Unlocked ids and the steps added per id. The stand-in knows no step totals, so increments
	 * only count steps.
	 */
	public static final class Achievements
	{
		private static final Set<String> sUnlocked = new HashSet<String>();
		private static final Map<String, Integer> sSteps = new HashMap<String, Integer>();

		public static synchronized void unlock(GoogleApiClient client, String id)
		{
			client.checkConnected();
			sUnlocked.add(id);
		}

		public static synchronized void increment(GoogleApiClient client, String id, int numSteps)
		{
			client.checkConnected();
			sSteps.put(id, getSteps(id) + numSteps);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client)
		{
			client.checkConnected();
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		/** Read-back: whether unlock was called for the id. */
		public static synchronized boolean isUnlocked(String id)
		{
			return sUnlocked.contains(id);
		}

		/** Read-back: the steps added so far for the id. */
		public static synchronized int getSteps(String id)
		{
			Integer steps = sSteps.get(id);
			return steps == null ? 0 : steps;
		}
	}
}
