/*
 * When fired, sets the current level's scroll maximum to a fixed value.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.WorldContainer;

public class LevelEventScrollMax extends LevelEvent
{
	private final int mMax;
	
	public LevelEventScrollMax(int max)
	{
		mMax = max;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fire(WorldContainer container)
	{
		container.getWorld().getLevel().setScrollMax(mMax);
	}
}
