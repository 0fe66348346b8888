/*
 * Drives a five-stage suit tutorial as a small state machine in mStep, and stores progress in the
 * save's tutorial mark, offset by 16. start picks the entry stage from the saved mark. Each
 * onUpdate then runs the handler for the current stage; when its condition holds, nextTutorial
 * queues the next on-screen Tutorial through a timed LevelTrigger and advances mStep. Stage 5
 * saves the final mark, and onComplete queues the closing dialog and movement unlock and sets
 * mStep back to -1. Movement stays locked from start until that delayed trigger fires.
 */
package com.ixvavik.boss.ui;

import android.util.Log;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.level.Level;
import com.ixvavik.boss.level.LevelEvent;
import com.ixvavik.boss.level.LevelEventDialog;
import com.ixvavik.boss.level.LevelEventMultiple;
import com.ixvavik.boss.level.LevelEventTutorial;
import com.ixvavik.boss.level.LevelPark;
import com.ixvavik.boss.level.LevelTrigger;

/** Handle instructions for the suit */
public class SuitInstructions {
	/**
	 * -1 both before start and after onComplete, so isComplete is true in both states; 0 to 5
	 * select the handler in onUpdate.
	 */
	private int mStep = -1;
	private final WorldContainer mWorldContainer;
	private final Level mLevel;
	
	/** Pass world container */
	public SuitInstructions(WorldContainer worldContainer, Level level) {
		mWorldContainer = worldContainer;
		mLevel = level;
	}
	
	public void start() {
		if(alreadyDone(5)) {
			onComplete();
		} else {
			mWorldContainer.getWorld().getGumball().setMovementLocked(true);
			// A saved mark of 17 or more resumes part-way: mark 18 gives mStep 2, saves mark 17
			// and queues TUTORIAL_8 at once, leaving mStep at 3.
			if(mWorldContainer.getSave().getMarkTutorial() >= 17) {
				mStep = mWorldContainer.getSave().getMarkTutorial() - 16;
				mWorldContainer.getSave().setMarkTutorial((byte)(mStep + 16 - 1));
				mWorldContainer.commitSave();
				nextTutorial(mStep);
			} else {
				mStep = 0;
			}
		}
	}
	
	/** Game tick update */
	public void onUpdate(int delta) {
		switch(mStep) {
		case 0:
			handleShot();
			break;
		case 1:
			handleSwitch();
			break;
		case 2:
			handleGuard();
			break;
		case 3:
			handleSmash();
			break;
		case 4:
			handleDismount();
			break;
		case 5:
			handleComplete();
			break;
		default:
		}
	}
	
	/**
	 * Stage 0 has no condition, so the first update queues the fire tutorial straight away.
	 */
	private void handleShot() {
		nextTutorial(mStep);
	}
	
	private void handleSwitch() {
		if(alreadyDone(mStep) || mWorldContainer.getWorld().getGumball().getSelectedWeapon().isReloading()) {
			nextTutorial(mStep);
		}
	}
	
	private void handleGuard() {
		if(alreadyDone(mStep) || mWorldContainer.getWorld().getGumball().getSelectedWeaponIndex() != 0) {
			nextTutorial(mStep);
		}
	}
	
	private void handleSmash() {
		if(alreadyDone(mStep) || mWorldContainer.getWorld().getGumball().isGuarded()) {
			nextTutorial(mStep);
		}
	}
	
	private void handleDismount() {
		if(alreadyDone(mStep) || mWorldContainer.getWorld().getGumball().isSmashed()) {
			nextTutorial(mStep);
		}
	}
	
	private void handleComplete() {
		mWorldContainer.getWorld().getGumball().setDismountLocked(false);
		Log.v("boss", "suit.handleComplete");
		if(alreadyDone(mStep) || !mWorldContainer.getWorld().getHuman().isMounted()) {
			// The final mark is 21, which makes alreadyDone(5) true, so later start calls go
			// straight to onComplete.
			mWorldContainer.getSave().setMarkTutorial((byte)(mStep + 16));
			mWorldContainer.commitSave();
			onComplete();
		}
	}
	
	public boolean isComplete() {
		return mStep == -1;
	}

	private void onComplete() {
		LevelEventMultiple trigger = new LevelEventMultiple();
		// The dialog ID puts the level ID above four low bits and adds 2; for example, level 3
		// gives 48 + 2 = 50.
		trigger.add(new LevelEventDialog((mLevel.getID()<<4)+2, 
				LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_park_1_msg_1, R.array.ui_dialog_level_park_1_ico_1, R.string.ui_dialog_ok, null), 0);
		trigger.add(new LevelEvent() {
			@Override
			public void fire(WorldContainer container) {
				container.getWorld().getGumball().setMovementLocked(false);
			}
		}, 0);
		
		// The dialog and the movement unlock are bundled in one trigger, so both fire together
		// after the 250 delay.
		LevelTrigger levelTrigger = new LevelTrigger(LevelTrigger.TYPE_TIME_DELAY, 250, trigger);
		mLevel.getNewTriggers().add(levelTrigger);
		mStep = -1;
	}
	
	/** Spawn next tutorial */
	private void nextTutorial(int step) {
		switch(step) {
		case 0:
			nextTutorial(LevelPark.TUTORIAL_6, Tutorial.TYPE_ACTION, 1, new int[]{ InputHandlerShared.ACTION_FIRE });
			break;
		case 1:
			nextTutorial(LevelPark.TUTORIAL_7, Tutorial.TYPE_ACTION, 350, new int[]{ InputHandlerShared.ACTION_WEAPON_RIGHT });
			break;
		case 2:
			nextTutorial(LevelPark.TUTORIAL_8, Tutorial.TYPE_ACTION, 350, new int[]{ InputHandlerShared.ACTION_GUARD });
			break;
		case 3:
			nextTutorial(LevelPark.TUTORIAL_9, Tutorial.TYPE_ACTION, 500, new int[]{ InputHandlerShared.ACTION_JUMP, InputHandlerShared.ACTION_GUARD });
			break;
		case 4:
			nextTutorial(LevelPark.TUTORIAL_10, Tutorial.TYPE_FULL, 350, new int[]{ InputHandlerShared.ACTION_GUARD, InputHandlerShared.ACTION_GUARD });
			break;
		default:
		}
	}
	
	/** Spawn arbitrary tutorial */
	private void nextTutorial(int res, int type, int delay, int[] sequence) {
		// The Tutorial mark is taken before mStep is incremented, so it equals 16 plus the step
		// whose handler queued it.
		Tutorial tutorial = new Tutorial(mStep + 16, res, type, sequence);
		LevelEventTutorial event = new LevelEventTutorial(tutorial);
		LevelTrigger trigger = new LevelTrigger(LevelTrigger.TYPE_TIME_DELAY, delay, event);
		
		mLevel.getNewTriggers().add(trigger);
		mStep++;
	}
	
	/** Check if this segment was completed already */
	public boolean alreadyDone(int step) {
		// Stage n counts as done once the saved mark reaches n + 16, so stage 2 needs a mark of 18
		// or more.
		return mWorldContainer.getSave().getMarkTutorial() >= step + 16;
	}
}
