/*
 * The base for actions a level runs when fired; each action gets the world container to act on.
 */
package com.ixvavik.boss.level;

import com.ixvavik.boss.core.WorldContainer;

public abstract class LevelEvent
{
	public abstract void fire(WorldContainer container);
}
