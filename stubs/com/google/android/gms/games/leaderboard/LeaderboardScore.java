package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play services' LeaderboardScore, written for this project.
 */
public final class LeaderboardScore
{
	private final long mRawScore;

	LeaderboardScore(long rawScore)
	{
		mRawScore = rawScore;
	}

	public long getRawScore()
	{
		return mRawScore;
	}
}
