package com.google.android.gms.games;

/**
 * Stand-in for Google Play services' Player, written for this project.
 */
public final class Player
{
	private final String mDisplayName;

	Player(String displayName)
	{
		mDisplayName = displayName;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}
}
