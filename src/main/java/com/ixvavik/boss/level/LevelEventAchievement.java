/*
 * Unlocks an achievement by resource ID, or increments it by a given amount.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.google.Achievements;

public class LevelEventAchievement extends LevelEvent
{
	private final int mResID;
	private final int mAmount;
	
	/**
	 * Passes an amount of 0, which fire treats as a plain unlock.
	 */
	public LevelEventAchievement(int resID)
	{
		this(resID, 0);
	}
	
	public LevelEventAchievement(int resID, int amount)
	{
		mResID	= resID;
		mAmount	= amount;
	}
	
	@Override
	public void fire(WorldContainer container)
	{
		// Zero selects an unlock; any other amount, including a negative one, is passed to
		// increment.
		if(mAmount == 0)
		{
			Achievements.unlock(container.getActivity(), mResID);
		}
		else
		{
			Achievements.increment(container.getActivity(), mResID, mAmount);
		}
	}
}
