/*
 * Reaction game on a grid of grey blocks. After a random pause one block lights blue, and it must
 * be pressed before its active window runs out. A correct hit turns that block green briefly and
 * starts the next pause. Pressing any other block, pressing during a pause, or letting the window
 * expire fails the run. All tuning arrays are indexed by mLevel, and CORRECT_TO_WIN hits win the
 * run. The first button drives reset() through the explain, play and end states, and the second
 * button leaves the mini game.
 */
package com.ixvavik.boss.mini;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.ui.Interface;

public class MiniReactor extends MiniGame {
	/**
	 * Labels for the two buttons in each status. The listeners never change, so the first label
	 * always stands for reset() and the second for cancel().
	 */
	private static final int[] BUTTON_RES_EXPLAIN = new int[] {R.string.ui_dialog_next, R.string.ui_dialog_cancel};
	private static final int[] BUTTON_RES_START = new int[] {R.string.ui_dialog_start, R.string.ui_dialog_cancel};
	private static final int[] BUTTON_RES_PLAYING = new int[] {R.string.ui_dialog_help, R.string.ui_dialog_cancel};
	private static final int[] BUTTON_RES_END = new int[] {R.string.ui_dialog_reset, R.string.ui_dialog_cancel};
	
	/**
	 * Per-level tuning indexed by mLevel 0 to 2: grid size, block scale, hits to win, pause range
	 * and active window, the last three in the units onUpdate receives as delta.
	 */
	private static final int[] COLS = new int[] {5, 6, 7};
	private static final int[] ROWS = new int[] {2, 3, 3};
	private static final float[] SCALE = new float[] {1f, 0.8f, 0.7f};
	private static final int[] CORRECT_TO_WIN = new int[] {6, 10, 16};
	private static final int[] PAUSE_TIMER_MIN = new int[] {600, 500, 300};
	private static final int[] PAUSE_TIMER_MAX = new int[] {1200, 1000, 600};
	private static final int[] ACTIVE_TIMER = new int[] {1000, 800, 650};
	
	private Block[] mBlocks;
	
	/**
	 * Counts down the current phase: the pause before a block lights while mHasActive is false,
	 * and the active window while it is true.
	 */
	private int mTimer;
	private boolean mHasActive;
	private int mCorrectCount = 0;
	
	/**
	 * Block last hit correctly; it stays green until mClearTimer runs out and is then switched
	 * off.
	 */
	private Block mLastBlock;
	private int mClearTimer;
	
	/**
	 * Stays true until the first start. Later starts from the explanation resume the paused run
	 * instead of setting up a new one.
	 */
	private boolean mInitialRun = true;
	
	public MiniReactor(WorldContainer container, int level) {
		super(container, TYPE_REACTOR, level);
		
		createBlocks();
		
		setLineLength(32);
		// The message shows the 1-based level and the hits needed; e.g. level 0 gives 1 and 6.
		setMessage(mWorldContainer.getScreen().getResources().getString(R.string.mini_game_reactor_explain, mLevel + 1, CORRECT_TO_WIN[mLevel]));
	}
	
	private void createBlocks() {
		// Blocks are stored row by row, at index COLS * row + col.
		mBlocks = new Block[COLS[mLevel] * ROWS[mLevel]];
		
		for (int j = 0; j < ROWS[mLevel]; j++) 
			for (int i = 0; i < COLS[mLevel]; i++)
				mBlocks[COLS[mLevel] * j + i] = new Block(i, j);
	}

	@Override
	public String getTimerString() {
		return null;
	}

	@Override
	public String getPointsString() {
		return "" + mCorrectCount + "/" + CORRECT_TO_WIN[mLevel];
	}
	
	@Override
	public float getMainBarPercentage() {
		// Fraction of the active window left; e.g. 400 of 1000 gives 0.4. The bar shows full while
		// waiting for the next block.
		return mHasActive ? (float) mTimer / ACTIVE_TIMER[mLevel]  : 1f;
	}
	
	@Override
	public float getSubBarPercentage() {
		return -1;
	}

	@Override
	public void drawGame(Canvas canvas) {
		for (int i = 0; i < mBlocks.length; i++)
			mBlocks[i].draw(canvas);
	}

	@Override
	public void drawExplain(Canvas canvas) {
		PaintShop.TEXT_PAINT.setAntiAlias(false);
		PaintShop.TEXT_PAINT.setColor(0xffffffff);
		PaintShop.TEXT_PAINT.setTextSize(8f);
		PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.LEFT);
		
		final int INC = 14;
		final int OFFSET_X = 84;
		// Centres the message vertically; e.g. 6 lines at 14 pixels on a 240-high canvas start at
		// y 78.
		int start = (canvas.getHeight() - (super.getPopulatedLineCount() * INC)) / 2;
		
		super.drawMessage(canvas, OFFSET_X, start, INC);
	}

	@Override
	public void onUpdate(int delta) {
		// Outside play only the scrolling text advances, so the game timers stand still during the
		// explanation and after a run ends.
		if (mStatus != STATUS_PLAYING) {
			super.onUpdate(delta);
			
			return;
		}
		
		// The green flash lasts ACTIVE_TIMER / 4, e.g. 250 on the first level.
		if (mLastBlock != null) {
			mClearTimer -= delta;
			if (mClearTimer < 0) {
				mLastBlock.state = Block.OFF;
				
				mLastBlock = null;
			}
		}
		
		mTimer -= delta;
		// At zero, a lit block means a miss and the run fails. Otherwise the pause ends and a
		// random block lights for the full active window.
		if (mTimer <= 0) {
			mTimer = 0;
			
			if (mHasActive)
				fail();
			else {
				mHasActive = true;
				mTimer = ACTIVE_TIMER[mLevel];
				
				mBlocks[(int) (Math.random() * mBlocks.length)].state = Block.ACTIVE;
			}
		}
	}

	@Override
	public int[] getButtonRes() {
		if (mStatus == STATUS_WIN || mStatus == STATUS_FAIL)
			return BUTTON_RES_END;
		else if (mStatus == STATUS_PLAYING)
			return BUTTON_RES_PLAYING;
		else 
			return isFinishedScrolling() ? BUTTON_RES_START : BUTTON_RES_EXPLAIN;
	}
	
	/**
	 * Index 0 resets or advances and index 1 leaves. The order matches the label arrays and the
	 * base class button bounds.
	 */
	private final Interface.ButtonListener[] mListeners = new Interface.ButtonListener[] {
		new Interface.ButtonListener() { public void onButtonHit(Object source) { reset(); AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT); } },
		new Interface.ButtonListener() { public void onButtonHit(Object source) { cancel(); AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT); } }		
	};

	@Override
	public Interface.ButtonListener[] getButtonListeners() {
		return mListeners;
	}
	
	public void cancel() {
		mWorldContainer.getWorld().getLevel().clearMiniGame();
	}
	
	/**
	 * Poses as failed so reset() takes the full restart path, then returns to the explanation.
	 * mInitialRun stays false, so the next start resumes this fresh run.
	 */
	public void hardReset() {
		mStatus = STATUS_FAIL;
		reset();
		mStatus = STATUS_EXPLAIN;
	}
	
	/**
	 * Handles the first button. A win leaves the game, and a press during play pauses back to the
	 * explanation. While explaining, the first press finishes the scroll, and the next one starts
	 * play; only the very first start falls through to set up a run, while later ones resume the
	 * paused run. After a fail, a new run begins with a fresh pause, cleared blocks and count, and
	 * one more attempt.
	 */
	public void reset() {
		if (mStatus == STATUS_WIN) {
			cancel();
			return;
		}
		
		if (mStatus == STATUS_PLAYING) {
			mStatus = STATUS_EXPLAIN;
			
			return;
		}
		
		if (mStatus == STATUS_EXPLAIN) {
			if (!isFinishedScrolling()) {
				jumpToEnd();
				return;
			}
			
			mStatus = STATUS_PLAYING;
			if (!mInitialRun)
				return;
			
			mInitialRun = false;
		}
		
		startNext();
		for (int i = 0; i < mBlocks.length; i++) {
			mBlocks[i].state = Block.OFF;
			// a press that failed the last run never got its release
			mBlocks[i].mTouchTracking = false;
		}
		
		mCorrectCount = 0;
		mStatus = STATUS_PLAYING;
		mLastBlock = null;
		
		mAttempt++;
	}
	
	private void startNext() {
		mHasActive = false;
		// The pause is drawn uniformly from min up to below max; e.g. the first level gives 600 to
		// 1199.
		mTimer = PAUSE_TIMER_MIN[mLevel] + (int) (Math.random() * (PAUSE_TIMER_MAX[mLevel] - PAUSE_TIMER_MIN[mLevel]));
	}
	
	@Override
	protected void fail() {
		super.fail();
		
		// The lit block keeps its blue so the block that was due stays visible. Every other block
		// turns red, including one that is still green.
		for (int i = 0; i < mBlocks.length; i++) {
			if (mBlocks[i].state != Block.ACTIVE)
				mBlocks[i].state = Block.FAIL;
		}
	}
	
	private void correct(Block block) {
		block.state = Block.GOOD;
		mLastBlock = block;
		mClearTimer = ACTIVE_TIMER[mLevel] / 4;
		mCorrectCount++;
		
		// Compares for equality; the win ends play, so the count cannot pass the target.
		if (mCorrectCount == CORRECT_TO_WIN[mLevel])
			win();
		else {
			startNext();
			
			mWorldContainer.getSoundManagerMini().playSound(SoundManager.MINI_CHIME);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The buttons take the touch first, and blocks only see touches during play.
		if (super.onTouchEvent(event))
			return true;
		
		if (mStatus == STATUS_PLAYING) {
			for (int i = 0; i < mBlocks.length; i++) {
				if (mBlocks[i].onTouchEvent(event))
					return true;
			}
			
			return false;
		}
		
		return false;
	}
	
	public void onBlockHit(Block block) {
		if (block.state != Block.ACTIVE)
			fail();
		else
			correct(block);
	}
	
	/**
	 * One square of the grid; its state picks its colour, and a press on it is judged by
	 * onBlockHit.
	 */
	private final class Block {		
		private final Rect mBounds;
		
		private static final int OFF = 0;
		private static final int ACTIVE = 1;
		private static final int FAIL = 2;
		private static final int GOOD = 3;
		
		private int state = OFF;
		
		/**
		 * Set by a press inside this block and cleared on ACTION_UP, so the block consumes the
		 * rest of that gesture.
		 */
		private boolean mTouchTracking = false;
		
		/**
		 * Cells are one scaled 64-pixel step apart, each holding a scaled 48-pixel square, and the
		 * grid is centred in a 430 by 240 area and raised 8 pixels. E.g. on the first level
		 * gridWidth is 5 * 64 - 16 = 304, giving left 63; gridHeight is 112, giving top 56.
		 */
		public Block(int col, int row) {
			final float w = SCALE[mLevel], h = SCALE[mLevel];
			final int width = 64;
			final int height = 64;
			final int size = 48;
			
			final int px = (int) (width * w);
			final int py = (int) (height * h);
			
			final int gridWidth = (COLS[mLevel] * px) - (width - size);
			final int gridHeight = (ROWS[mLevel] * py) - (height - size);
			
			final int left = (430 - gridWidth) / 2;
			final int top = (240 - gridHeight) / 2 - 8;
			
			int x = left + px * col;
			int y = top + py * row;
			
			mBounds = new Rect(x, y, x + (int) (size * w), y + (int) (size * h));
		}
		
		public void draw(Canvas canvas) {
			PaintShop.STANDARD_PAINT.setColor(MiniReactor.getBlockColor(state));
			
			canvas.drawRect(mBounds, PaintShop.STANDARD_PAINT);
			
			PaintShop.STANDARD_PAINT.setColor(0x22000000);
			
			// The darker inner rectangle leaves a 1-pixel border in the full state colour.
			canvas.drawRect(mBounds.left + 1, mBounds.top + 1, mBounds.right - 1, mBounds.bottom - 1, PaintShop.STANDARD_PAINT);
		}
		
		/**
		 * Only ACTION_DOWN counts as a press, so sliding onto a block does not judge it.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			
			int x = mWorldContainer.getScreen().reverseX(event.getX());
			int y = mWorldContainer.getScreen().reverseY(event.getY());
			
			if (event.getAction() == MotionEvent.ACTION_UP)
				mTouchTracking = false;
			
			if (mBounds.contains(x, y) && event.getAction() == MotionEvent.ACTION_DOWN) {
				onBlockHit(this);
				
				mTouchTracking = true;
			}
			
			return mTouchTracking;
		}
	}
	
	/**
	 * Any state outside the four known ones falls back to the OFF grey.
	 */
	public static int getBlockColor(int state) {
		if (state == Block.OFF) {
			return 0xff606060;
		} else if (state == Block.ACTIVE) {
			return PaintShop.STANDARD_COLOR_BLUE;
		} else if (state == Block.FAIL) {
			return PaintShop.STANDARD_COLOR_RED;
		} else if (state == Block.GOOD) {
			return PaintShop.STANDARD_COLOR_GREEN;
		}
		return 0xff606060;
	}
}
