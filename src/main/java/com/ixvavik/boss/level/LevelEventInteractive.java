/*
 * When fired, passes itself to an interactive item's onInteract, so the item gets this event.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.ItemInteractive;

public class LevelEventInteractive extends LevelEvent
{
	private final ItemInteractive mInteractive;
	
	public LevelEventInteractive(ItemInteractive interactive)
	{
		mInteractive = interactive;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fire(WorldContainer container)
	{
		mInteractive.onInteract(this);
	}
}
