/*
 * When fired, makes the given mini game the current level's active mini game.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.mini.MiniGame;

public class LevelEventMiniGame extends LevelEvent
{
	private final MiniGame mMiniGame;
	
	public LevelEventMiniGame(MiniGame minigame)
	{
		mMiniGame = minigame;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fire(WorldContainer container)
	{
		container.getWorld().getLevel().setActiveMiniGame(mMiniGame);
	}
}
