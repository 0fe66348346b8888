/*
 * Receives loading progress: first the total number of steps, then increments as each step
 * finishes.
 */
package com.ixvavik.boss.core;

public interface LoadUpdateListener {
	
	public void setLoadStepTotal(int steps);
	
	public void updateLoadStep(int step);
	
}
