/*
 * Starts a tutorial only when its mark is above the saved one. It stores the new mark, commits the
 * save, and then shows the tutorial.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.ui.Tutorial;

public class LevelEventTutorial extends LevelEvent
{
	private final Tutorial mTutorial;
	
	public LevelEventTutorial(Tutorial tutorial)
	{
		mTutorial = tutorial;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fire(WorldContainer container)
	{
		// If the saved mark is 2, a tutorial with mark 3 is shown and mark 2 does nothing. The
		// mark is saved as a byte.
		if(container.getSave().getMarkTutorial() < mTutorial.getMark())
		{
			container.getSave().setMarkTutorial((byte) mTutorial.getMark());
			
			container.commitSave();
			
			container.getScreen().setActiveTutorial(mTutorial);
		}
	}
}
