package com.ixvavik.boss.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.level.LevelPark;

/** Covers part of the screen, and gives a gumball instructions */
public class Tutorial {
	/** Bitmap drawn at the left edge */
	public static final int TYPE_MOVEMENT = 0;
	/** Use right side for bitmap */
	public static final int TYPE_ACTION = 1;
	/** Bitmap drawn from the top left, like the movement type */
	public static final int TYPE_FULL = 2;

	private final int mMark;
	private final int mBitmapRes;
	private final int mType;
	private final int[] mClearSequence;
	private int mClearIndex = 0;
	
	/** Pass in the input sequence that clears the tutorial */
	public Tutorial(int mark, int controlRes, int type, int[] controlSequence) {
		mMark = mark;
		mBitmapRes = controlRes;
		mType = type;
		mClearSequence = controlSequence;
	}
	public int getMark() {
		return mMark;
	}
	/** Whether entire sequence is blocking */
	public boolean isBlocking() {
		// ACTION_ANY matches any input except ACTION_MOVEMENT. A sequence holding only that is treated as
		// blocking.
		return getSequenceCount() == 1 && mClearSequence[0] == InputHandlerShared.ACTION_ANY;
	}
	/** Helper method for actual sequence count */
	public int getSequenceCount() {
		return mClearSequence.length;
	}
	/** Whether the sequence ends with the any-input step */
	public boolean wasAnyTriggered() {
		return mClearSequence[mClearSequence.length-1] == InputHandlerShared.ACTION_ANY;
	}
	public void draw(Screen screen, Canvas c) {
		int startX = 0;
		int startY = 0;
		boolean controllerPlugged = screen.getWorldContainer().getActivity().hasConnectedController();
		/* Draw based on type or position */
		Bitmap b = screen.getWorldContainer().getBitmapManager().getLevel(
				LevelPark.getTutorialRes(mBitmapRes, controllerPlugged));
		if(mType == TYPE_ACTION) {
			// The action type is right-aligned. Movement and full types draw from the top-left
			// corner.
			startX = c.getWidth() - b.getWidth();
		}
		c.drawBitmap(b, startX, startY, PaintShop.BITMAP_PAINT);
	}
	/** Check to see if tutorial can finish */
	public boolean onAction(int inputMode, boolean wasUp) {
		boolean result = false;
		// A mismatch restarts the sequence without retrying this input against the first entry.
		if(inputMode == mClearSequence[mClearIndex] || (mClearSequence[mClearIndex] == InputHandlerShared.ACTION_ANY && inputMode != InputHandlerShared.ACTION_MOVEMENT)) {
			mClearIndex++;
			if(mClearIndex == mClearSequence.length) {
				// The index is not reset, so no further calls should follow a true result.
				result = true;
			}
			/* Try double tap */
			else {
				// One input with wasUp may clear two entries, so a single event clears { 5, 5 }.
				if(wasUp) {
					result = onAction(inputMode, false);
				}
			}
		} else {
			mClearIndex = 0;
		}
		return result;
	}
}
