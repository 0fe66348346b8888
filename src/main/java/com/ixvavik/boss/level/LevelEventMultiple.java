/*
 * Groups events, each with its own delay.
 */
package com.ixvavik.boss.level;

import android.util.Log;

import com.ixvavik.boss.core.WorldContainer;

import java.util.ArrayList;

public class LevelEventMultiple extends LevelEvent
{
	private final ArrayList<LevelEvent> mEvents = new ArrayList<LevelEvent>();
	private final ArrayList<Integer> mDelays = new ArrayList<Integer>();
	
	public LevelEventMultiple()
	{
	}
	
	/**
	 * Returns this so calls can be chained, as in add(a, 0).add(b, 500).
	 */
	public LevelEventMultiple add(LevelEvent event, int delay)
	{
		mEvents.add(event);
		mDelays.add(delay);
		
		return this;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fire(WorldContainer container)
	{
		Log.v("boss", "multi fire");
		Level level = container.getWorld().getLevel();
		
		// Events with a delay of 0 fire at once, in the order they were added. Every other event
		// is wrapped in a time-delay trigger and added to the level's new-trigger list.
		for(int i = 0; i < mEvents.size(); i++)
		{
			int timer = mDelays.get(i);
			
			if(timer == 0)
			{
				mEvents.get(i).fire(container);
			}
			else
			{
				level.getNewTriggers().add(new LevelTrigger(LevelTrigger.TYPE_TIME_DELAY, timer, mEvents.get(i)));
			}
		}
	}
}
