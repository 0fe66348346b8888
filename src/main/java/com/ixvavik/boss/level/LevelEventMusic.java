/*
 * When fired, switches the app's music to the given track.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.WorldContainer;

public class LevelEventMusic extends LevelEvent
{
	private final int mTrackID;
	
	public LevelEventMusic(int trackID)
	{
		mTrackID = trackID;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fire(WorldContainer container)
	{
		AppBoss.setMusic(mTrackID);
	}
}
