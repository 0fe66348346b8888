/*
 * Base for a mini game screen. It keeps a status that moves from explanation to playing to a win
 * or a fail, and for each status it draws the matching subclass view over a grey fill. It also
 * draws and hit-tests a row of slim buttons at the bottom right. Subclasses supply the button
 * labels and listeners in matching order, and the listener at index i answers a press on button i.
 * Subclasses end a run by calling win() or fail(). Touches are mapped from screen to game
 * coordinates before any hit test.
 */
package com.ixvavik.boss.mini;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.google.Achievements;
import com.ixvavik.boss.level.Level;
import com.ixvavik.boss.level.LevelEvent;
import com.ixvavik.boss.ui.Interface;
import com.ixvavik.boss.ui.ScrollingText;

public abstract class MiniGame extends ScrollingText {
	/**
	 * Status codes held in mStatus; draw, drawOverUI and onTouchEvent each branch on them.
	 */
	protected int STATUS_EXPLAIN = 0;
	protected int STATUS_PLAYING = 1;
	protected int STATUS_WIN = 2;
	protected int STATUS_FAIL = 3;
	
	public static final int TYPE_REACTOR = 0;
	public static final int TYPE_BLOCKS = 1;
	public static final int TYPE_DEFENSE = 2;
	public static final int TYPE_GEM = 3;
	
	public static final int LEVEL_1 = 0;
	public static final int LEVEL_2 = 1;
	public static final int LEVEL_3 = 2;
	public static final int LEVEL_ARCADE = 3;
	
	protected int mStatus = STATUS_EXPLAIN;
	
	private Rect[] mButtonBounds;
	/**
	 * Index of the button that got the last ACTION_DOWN, or -1 when no button press is being
	 * tracked.
	 */
	private int mButtonDownIndex = -1;
	
	/**
	 * Optional event fired on a win; it is set through setWinEvent and skipped when null.
	 */
	private LevelEvent mWinEvent;

	protected final WorldContainer mWorldContainer;
	private final int mType;
	protected final int mLevel;
	protected int mAttempt = 0;
	
	public MiniGame(WorldContainer container, int type, int level) {
		mWorldContainer = container;
		mType = type;
		mLevel = level;
		
		createButtonBounds();
	}
	
	/**
	 * Lays the buttons out so the row ends at x 430, all at y 212, each slot one slim button wide
	 * plus an 8-pixel gap; e.g. two 60-wide buttons give slots starting at 294 and 362. It runs
	 * from the constructor, before any subclass instance fields are initialised, and the count
	 * getButtonRes() returns then fixes the number of bounds.
	 */
	private void createButtonBounds() {
		int[] buttonRes = getButtonRes();
		mButtonBounds = new Rect[buttonRes.length];
		
		Bitmap b = mWorldContainer.getBitmapManager().get(BitmapManager.UI_BUTTON_SLIM);
		final int xInc = b.getWidth() + 8;
		final int totalWidth = xInc * buttonRes.length;
		final int xStart = 430 - totalWidth;
		
		for (int i = 0; i < buttonRes.length; i++) {
			final int x = xStart + xInc * i;
			final int y = 240 - 28;
			mButtonBounds[i] = new Rect(x, y, x + b.getWidth(), y + b.getHeight());
		}
	}
	
	public int getAttemptCount() {
		return mAttempt;
	}
	
	public abstract void drawExplain(Canvas canvas);
	public abstract void drawGame(Canvas canvas);
	public abstract float getMainBarPercentage();
	public abstract float getSubBarPercentage();
	public abstract String getTimerString();
	public abstract String getPointsString();
	
	public abstract int[] getButtonRes();
	public abstract Interface.ButtonListener[] getButtonListeners();
	
	public int getType() {
		return mType;
	}
	
	public int getLevel() {
		return mLevel;
	}
	
	public void onShow() {
		resetScrollingText();
	}
	
	/**
	 * Win and fail draw the game first and the message on top, so the final board stays visible.
	 */
	public void draw(Canvas canvas) {
		canvas.drawColor(0xff424242);
		if (mStatus == STATUS_EXPLAIN)
			drawExplain(canvas);
		else if (mStatus == STATUS_PLAYING)
			drawGame(canvas);
		else if (mStatus == STATUS_WIN) {
			drawGame(canvas);
			
			drawWin(canvas);
		} else if (mStatus == STATUS_FAIL) {
			drawGame(canvas);
			
			drawFail(canvas);
		}
	}
	
	/**
	 * The shared TEXT_PAINT is set up on every call because drawButton changes its size and
	 * alignment.
	 */
	public void drawWin(Canvas canvas) {
		PaintShop.TEXT_PAINT.setAntiAlias(false);
		PaintShop.TEXT_PAINT.setColor(0xffffffff);
		PaintShop.TEXT_PAINT.setTextSize(16);
		PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.CENTER);
		
		Interface.drawShadowText(canvas, mWorldContainer.getScreen().getResources().getString(R.string.mini_game_win), canvas.getWidth() / 2, canvas.getHeight() / 2 + 10, 2, PaintShop.TEXT_PAINT);
	}
	
	public void drawFail(Canvas canvas) {
		PaintShop.TEXT_PAINT.setAntiAlias(false);
		PaintShop.TEXT_PAINT.setColor(0xffffffff);
		PaintShop.TEXT_PAINT.setTextSize(16);
		PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.CENTER);
		
		Interface.drawShadowText(canvas, mWorldContainer.getScreen().getResources().getString(R.string.mini_game_fail), canvas.getWidth() / 2, canvas.getHeight() / 2 + 10, 2, PaintShop.TEXT_PAINT);
	}
	
	/**
	 * Draws nothing while the restart overlay is shown. After a win only the last slot is drawn,
	 * labelled continue. Otherwise the last two labels from getButtonRes() fill the last two
	 * slots, and outside play the first of them turns blue once the scrolling text has finished.
	 */
	public void drawOverUI(Canvas canvas) {
		if (!mWorldContainer.getScreen().getInterface().isRestartVisible()) {
			int[] buttonRes = getButtonRes();
			if (mStatus == STATUS_WIN) {
				drawButton(canvas, BitmapManager.UI_BUTTON_SLIM_BLUE, R.string.ui_dialog_continue, buttonRes.length - 1, buttonRes.length);
			} else if (mStatus == STATUS_PLAYING) {
				drawButton(canvas, BitmapManager.UI_BUTTON_SLIM, buttonRes[buttonRes.length - 2], buttonRes.length - 2, buttonRes.length);
				drawButton(canvas, BitmapManager.UI_BUTTON_SLIM_RED, buttonRes[buttonRes.length - 1], buttonRes.length - 1, buttonRes.length);
			} else {
				drawButton(canvas, isFinishedScrolling() ? BitmapManager.UI_BUTTON_SLIM_BLUE : BitmapManager.UI_BUTTON_SLIM, buttonRes[buttonRes.length - 2], buttonRes.length - 2, buttonRes.length);
				drawButton(canvas, BitmapManager.UI_BUTTON_SLIM_RED, buttonRes[buttonRes.length - 1], buttonRes.length - 1, buttonRes.length);
			}
		}
	}

	private void drawButton(Canvas canvas, int resButton, int resString, int index, int totalCount) {
		Bitmap b = mWorldContainer.getBitmapManager().get(resButton);
		
		canvas.drawBitmap(b, mButtonBounds[index].left, mButtonBounds[index].top, null);
		
		PaintShop.TEXT_PAINT.setColor(0xffffffff);
		PaintShop.TEXT_PAINT.setTextSize(8);
		PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.CENTER);
		
		String str = mWorldContainer.getScreen().getResources().getString(resString);
		// The label is centred on the button with its baseline 17 pixels below the button top.
		Interface.drawShadowText(canvas, str, mButtonBounds[index].centerX(), mButtonBounds[index].top + 17, 1, PaintShop.TEXT_PAINT);
	}
	
	/**
	 * A button fires only when ACTION_UP lands inside the same button that got the ACTION_DOWN.
	 * oldIndex keeps that index because an up event clears mButtonDownIndex first.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		final int oldIndex = mButtonDownIndex;
		if (event.getAction() == MotionEvent.ACTION_UP)
			mButtonDownIndex = -1;
		
		int x = mWorldContainer.getScreen().reverseX(event.getX());
		int y = mWorldContainer.getScreen().reverseY(event.getY());
			
		for (int i = 0; i < mButtonBounds.length; i++) {
			// after a win only the last button is active
			if (mStatus == STATUS_WIN && i < mButtonBounds.length - 1)
				continue;
			
			if (mButtonBounds[i].contains(x, y)) {
				if (event.getAction() == MotionEvent.ACTION_UP && i == oldIndex)
					getButtonListeners()[i].onButtonHit(event);
				else if (event.getAction() == MotionEvent.ACTION_DOWN)
					mButtonDownIndex = i;
							
				return true;
			}
		}
		
		// A touch outside every button is still consumed while a press is tracked. An up event has
		// already cleared the index, so it returns false and passes on to the caller.
		return mButtonDownIndex != -1;
	}
	
	/**
	 * Returns this so the call can be chained onto construction.
	 */
	public MiniGame setWinEvent(LevelEvent event) {
		mWinEvent = event;
		
		return this;
	}
	
	/**
	 * The win event fires and achievements are told on every level. AppBoss.onMiniWin is called on
	 * every level except the arcade level.
	 */
	protected void win() {
		mStatus = STATUS_WIN;
		
		if (mWinEvent != null)
			mWinEvent.fire(mWorldContainer);
		
		Achievements.onMiniGameWin(mWorldContainer, this);
		mWorldContainer.getSoundManagerMini().playSound(SoundManager.MINI_SUCCESS);
		
		if (mWorldContainer.getWorld().getLevel().getID() != Level.LEVEL_ID_ARCADE)
			AppBoss.onMiniWin(mWorldContainer.getActivity(), this);
	}
	
	protected void fail() {
		mStatus = STATUS_FAIL;
		
		mWorldContainer.getSoundManagerMini().playSound(SoundManager.MINI_BUZZER);
	}
}
