/*
 * Runs a timed loop on its own thread, either stepping the world and screen or redrawing the view,
 * depending on the type index. Each pass measures the time since the last step. The loop sleeps
 * until at least the type's minimum has passed, clamps the value to the type's maximum, and passes
 * it on as the step delta. kill ends the loop after the current pass.
 */
package com.ixvavik.boss.core;

import android.util.Log;
import android.view.animation.AnimationUtils;

public class Looper extends Thread {

	public static final int TYPE_UPDATE = 0;
	public static final int TYPE_VIEW = 1;

	/**
	 * Indexed by type, so update steps get 10 to 50 ms and view redraws get 20 to 100 ms.
	 */
	private static final int[] MIN_DELTAS = { 10, 20 };
	private static final int[] MAX_DELTAS = { 50, 100 };

	/**
	 * It is volatile so that a kill from another thread is seen by the running loop.
	 */
	private volatile boolean mAlive;

	private final WorldContainer mWorldContainer;
	private int mType;
	private int mLastDelta;

	public Looper(WorldContainer worldContainer, int type) {
		mAlive = true;
		mLastDelta = 0;
		mWorldContainer = worldContainer;
		mType = type;
	}

	@Override
	public void run() {
		Log.v("boss", "looper (" + mType + ") start");
		long newTime;
		long lastTime = 0;
		int delta;
		while (mAlive) {
			if (mType == TYPE_VIEW && mWorldContainer.getScreen().isDrawing()) {
				// wait while the screen is still drawing
				try {
					Thread.sleep(5);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				continue;
			}
			newTime = AnimationUtils.currentAnimationTimeMillis();
			// On the first pass lastTime is 0, so delta is 0. That is below every minimum, so the
			// clock starts and the thread sleeps one full minimum.
			delta = (int) ((lastTime) == 0 ? 0 : newTime - lastTime);
			if (delta < MIN_DELTAS[mType]) {
				if (lastTime == 0) {
					// first pass: start timing from now
					lastTime = newTime;
				}
				// sleep the time needed to get to min
				try {
					// lastTime is not reset here, so the sleep counts toward the next delta. For
					// example, an update pass after 7 ms sleeps 3 ms and then steps with about 10
					// ms.
					Thread.sleep(MIN_DELTAS[mType] - delta);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				continue;
			}
			if (delta > MAX_DELTAS[mType]) {
				// A long stall is clamped. For example, 180 ms in the update loop becomes a 50 ms
				// step.
				delta = MAX_DELTAS[mType];
			}
			mLastDelta = delta;
			// reset time
			lastTime = newTime;
			if (mType == TYPE_VIEW) {
				updateView(delta);
				continue;
			}
			mWorldContainer.getWorld().onUpdate(delta);
			mWorldContainer.getScreen().onUpdate(delta);
		}
		Log.v("boss", "looper (" + mType + ") complete");
	}

	/**
	 * The delta is not used. The view is simply redrawn.
	 */
	private void updateView(int delta) {
		mWorldContainer.redrawView();
	}

	public void kill() {
		Log.v("boss", "looper (" + mType + ") kill");
		mAlive = false;
	}

	public boolean isKilled() {
		return !mAlive;
	}

	public int getLastDelta() {
		return mLastDelta;
	}

}
