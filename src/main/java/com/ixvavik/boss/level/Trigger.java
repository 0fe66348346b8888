package com.ixvavik.boss.level;

import com.ixvavik.boss.core.WorldContainer;

/**
 * Pairs a condition with one event.
 */
public abstract class Trigger {
	private final LevelEvent mEvent;

	public Trigger(LevelEvent aEvent) {
		mEvent = aEvent;
	}
	
	/**
	 * @return True if the event was fired.
	 */
	public boolean onUpdate(WorldContainer aWorldContainer, int aElapsed) {
		// The event fires on every update where the condition holds. Running it only once is up to
		// the caller, via the return value.
		if (!checkTriggered(aWorldContainer, aElapsed))
			return false;
		
		mEvent.fire(aWorldContainer);
		return true;
	}
	
	/**
	 * Can use world container to access any information in level or world.
	 * @return True if the trigger condition was met, false otherwise.
	 */ 
	protected abstract boolean checkTriggered(WorldContainer aWorldContainer, int aElapsed);
}
