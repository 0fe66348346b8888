/*
 * When fired, tells the world's current level that it has failed.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.WorldContainer;

public class LevelEventFail extends LevelEvent
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fire(WorldContainer container)
	{
		container.getWorld().getLevel().onFail();
	}
}
