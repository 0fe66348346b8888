/*
 * Contract for a fire speed boost, two fire points and a firing direction.
 */
package com.ixvavik.boss.item;

public interface Armed {
	public float getFireSpeedBoost();
	public int getFirePointX();
	public int getFirePointY();
	public int getFirePointTopX();
	public int getFirePointTopY();
	public int getFireDirection();
}
