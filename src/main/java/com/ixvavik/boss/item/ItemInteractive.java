/*
 * Base class for level objects the player can interact with. It registers as an interactive level
 * item at the blocking z-index, and subclasses must supply both onInteract variants.
 */
package com.ixvavik.boss.item;

import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.level.LevelEventInteractive;

public abstract class ItemInteractive extends WorldObject {
	public ItemInteractive(WorldContainer worldContainer, float locationX, float locationY) {
		super(worldContainer, WorldObject.TYPE_ITEM_LEVEL_INTERACTIVE, locationX, locationY);
		setZIndex(Z_INDEX_BLOCKING);
	}

	public int getInteractWidth() {
		return 0;
	}

	public abstract void onInteract();

	public abstract void onInteract(LevelEventInteractive levelEvent);
}
