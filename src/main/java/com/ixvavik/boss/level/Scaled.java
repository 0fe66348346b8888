package com.ixvavik.boss.level;

/**
 * Any class which can be scaled 
 */
public interface Scaled {
	/**
	 * Scale factor the implementer currently uses.
	 */
	public float getScale();
}
