package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' leaderboards (Games.Leaderboards), written for this
 * project. It keeps the local player's best score per leaderboard id in memory, higher being
 * better. With one player every time span and collection holds that same all-time best.
 */
public final class Leaderboards
{
	private final Map<String, Long> mBest = new HashMap<String, Long>();

	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score)
	{
		client.checkConnected();
		Long best = mBest.get(leaderboardId);
		if (best == null || score > best)
			mBest.put(leaderboardId, score);
	}

	public synchronized PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection)
	{
		client.checkConnected();
		Long best = mBest.get(leaderboardId);
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult(best == null ? null : new LeaderboardScore(best)));
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		client.checkConnected();
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		client.checkConnected();
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}

	public static final class LoadPlayerScoreResult
	{
		private final LeaderboardScore mScore;

		LoadPlayerScoreResult(LeaderboardScore score)
		{
			mScore = score;
		}

		public Status getStatus()
		{
			return new Status(0);
		}

		/** null when the player has no score on the leaderboard */
		public LeaderboardScore getScore()
		{
			return mScore;
		}
	}
}
