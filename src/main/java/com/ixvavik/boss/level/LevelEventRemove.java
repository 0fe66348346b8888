/*
 * When fired, removes an object from both the world's object list and its spawn list, whichever
 * one holds it.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.WorldObject;

public class LevelEventRemove extends LevelEvent
{
	private final WorldObject mObject; 
	
	public LevelEventRemove(WorldObject object)
	{
		mObject = object;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fire(WorldContainer container)
	{
		container.getWorld().getObjects().remove(mObject);
		container.getWorld().getSpawnList().remove(mObject);
	}
}
