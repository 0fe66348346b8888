/*
 * When fired, activates the attacking object it was given; the container argument is not used.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.AttackingObject;

public class LevelEventActivate extends LevelEvent
{
	private final AttackingObject	mActivate;
	
	public LevelEventActivate(AttackingObject activate)
	{
		mActivate = activate;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fire(WorldContainer container)
	{
		mActivate.activate();
	}
}
