/*
 * When fired, tells the world's current level that it has been won.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.WorldContainer;

public class LevelEventWin extends LevelEvent
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fire(WorldContainer container)
	{
		container.getWorld().getLevel().onWin();
	}
}
