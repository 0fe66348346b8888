/*
 * When fired, adds a drop to the world's spawn list, first moving it to a source object's position
 * if one was given.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.Drop;
import com.ixvavik.boss.item.WorldObject;

public class LevelEventDrop extends LevelEvent
{
	private final WorldObject	mSource;
	private final Drop			mDrop;

	public LevelEventDrop(Drop drop, WorldObject source)
	{
		mDrop	= drop;
		mSource	= source;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fire(WorldContainer container)
	{
		// A null source leaves the drop where it was created.
		if(mSource != null)
		{
			mDrop.setLocationX(mSource.getLocationX());
			mDrop.setLocationY(mSource.getLocationY());
		}

		container.getWorld().getSpawnList().add(mDrop);
	}
}
