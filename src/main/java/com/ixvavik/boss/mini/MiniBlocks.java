/*
 * A timed sliding-block puzzle whose board holds COLS×ROWS cells for the current level, with the
 * bottom-right cell as the one empty slot. Each block is coloured by its home row, and the puzzle
 * is solved once every coloured block sits in its home row. Each Block keeps its grid cell
 * (mLastX/mLastY) and its screen rectangle (mBounds) in step through positionTo; a drag moves only
 * the rectangle until release either swaps the block with the empty slot or snaps it back. The
 * button listeners drive the status through reset, which moves between the explain text and play,
 * while onUpdate counts down the timer and decides win or fail.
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

import java.util.Locale;
import java.util.Random;

public class MiniBlocks extends MiniGame
{
	/**
	 * Block side in pixels before the level's SCALE factor is applied.
	 */
	private final static int BASE_SIZE = 38;
	private final static int PADDING = 1;
	/**
	 * Each pair gives the labels for the two listeners in mListeners: the first button runs reset,
	 * the second cancel.
	 */
	private final static int[] BUTTON_RES_EXPLAIN = new int[] { R.string.ui_dialog_next,R.string.ui_dialog_cancel };
	private final static int[] BUTTON_RES_START = new int[] { R.string.ui_dialog_start,R.string.ui_dialog_cancel };
	private final static int[] BUTTON_RES_PLAYING = new int[] { R.string.ui_dialog_help,R.string.ui_dialog_cancel };
	private final static int[] BUTTON_RES_END = new int[] { R.string.ui_dialog_reset,R.string.ui_dialog_cancel };

    /**
     * COLS, ROWS, SCALE and this table are all indexed by mLevel, so the level must be 0, 1 or 2.
     */
    private final static int[] TIMER_SECONDS = new int[] { 25, 70, 120 };

    private final static int[] COLS = new int[] { 3, 4, 5 };
    private final static int[] ROWS = new int[] { 4, 5, 6 };
    private final static float[] SCALE = new float[] { 1.0f, 0.8f, 0.7f };

    /**
     * Only the first move from explain to play shuffles the board and starts the timer; later
     * returns from the help text resume the same board and remaining time.
     */
    private boolean mInitialRun = true;
    private int mBlockSize;
    private Block[] mBlocks;
    private Rect mBoardBounds;
    private int mTimer;
    private Random mRandom = new Random();
    private final Interface.ButtonListener[] mListeners;

    public MiniBlocks(WorldContainer worldContainer, int level)
    {
        super(worldContainer, TYPE_BLOCKS, level);

        // size must run before createBlocks, because Block.positionTo places each block relative
        // to mBoardBounds and uses mBlockSize.
        size();

        setLineLength(32);
        setMessage(mWorldContainer.getScreen().getResources().getString(R.string.mini_game_blocks_explain, mLevel+1));

        mListeners = new Interface.ButtonListener[] { new Interface.ButtonListener()
        {
            @Override
            public void onButtonHit(Object sender)
            {
                reset();
                AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT);
            }
        }, new Interface.ButtonListener()
        {
            @Override
            public void onButtonHit(Object sender)
            {
                cancel();
                AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT);
            }
        } };

        createBlocks();
    }

    private void size()
    {
        // Level 0 gives 38 px blocks, a 116×155 board (38*3+2 by 38*4+3), left (430-116)/2=157 and
        // top (240-155)/2-8=34; at level 2, 38*0.7 truncates to 26.
        float sf = SCALE[mLevel];
        mBlockSize = (int) (BASE_SIZE * sf);
        int width = mBlockSize * COLS[mLevel] + (PADDING * (COLS[mLevel] - 1));
        int height = mBlockSize * ROWS[mLevel] + (PADDING * (ROWS[mLevel] - 1));
        int left = (430 - width) / 2;
        int top = (240 - height) / 2 - 8;
        mBoardBounds = new Rect(left, top, left + width, top + height);
    }

    private void createBlocks()
    {
        // Blocks are stored row-major by home cell, and this order never changes; shuffling moves
        // only their positions.
        mBlocks = new Block[COLS[mLevel] * ROWS[mLevel]];
        for (int y = 0; y < ROWS[mLevel]; y++)
        {
            for (int x = 0; x < COLS[mLevel]; x++)
                mBlocks[y * COLS[mLevel] + x] = new Block(x, y, y == ROWS[mLevel] - 1 && x == COLS[mLevel] - 1);
        }
    }

    /**
     * Each index is swapped with a random one, possibly itself, which leaves that pair unchanged.
     */
    private void randomizeBlocks()
    {
        for (int i = 0; i < mBlocks.length; i++)
        {
            int swapi = mRandom.nextInt(mBlocks.length);
            swapBlocks(mBlocks[i], mBlocks[swapi]);
        }
    }

    /**
     * b2's cell is saved first because positionTo overwrites mLastX/mLastY.
     */
    private void swapBlocks(Block b1, Block b2)
    {
        int x = b2.mLastX;
        int y = b2.mLastY;
        b2.positionTo(b1.mLastX, b1.mLastY);
        b1.positionTo(x, y);
    }

    /**
     * Linear search by current grid cell; null means the cell is off the board, which onBlockDrag
     * treats as the board edge.
     */
    private Block getBlockAt(int x, int y)
    {
        for (int i = 0; i < mBlocks.length; i++)
        {
            if (mBlocks[i].mLastX == x && mBlocks[i].mLastY == y)
                return mBlocks[i];
        }
        return null;
    }

    /**
     * Hit test by current screen rectangle, skipping the block being dragged, whose rectangle
     * would otherwise contain its own centre.
     */
    private Block getBlockAtScreen(int x, int y, Block exclude)
    {
        for (int i = 0; i < mBlocks.length; i++)
        {
            if (mBlocks[i] != exclude && mBlocks[i].mBounds.contains(x, y))
                return mBlocks[i];
        }
        return null;
    }

    // Blocks are coloured per row, so only the row of each block has to match.
    private boolean isCorrect()
    {
        for (int i = 0; i < mBlocks.length; i++)
        {
            // The empty slot has no colour and no row to match, so it is skipped.
            if (!mBlocks[i].mEmpty && mBlocks[i].mLastY != mBlocks[i].mY) return false;
        }
        return true;
    }

    public String getTimerString()
    {
        // Milliseconds shown as minutes and seconds, truncated: 65500 gives "01:05".
        return String.format(Locale.getDefault(), "%02d:%02d", mTimer/1000/60, (mTimer/1000)%60);    
    }

    public String getPointsString()
    {
        return null;
    }

    public float getMainBarPercentage()
    {
        // Fraction of time left, 1.0 when a round starts; at level 1, 35000 ms left gives
        // 35000/70000 = 0.5.
        return mTimer / (TIMER_SECONDS[mLevel]*1000.0f);
    }

    public float getSubBarPercentage()
    {
        return 0.0f;
    }

    public void drawExplain(Canvas canvas)
    {
        PaintShop.TEXT_PAINT.setAntiAlias(false);
        PaintShop.TEXT_PAINT.setColor(0xFFFFFFFF);
        PaintShop.TEXT_PAINT.setTextSize(8);
        PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.LEFT);
        int lineHeight = 14;
        int left = 60;
        // Centres the text block vertically, with each populated line taking 14 px.
        int top = (canvas.getHeight() - (getPopulatedLineCount() * lineHeight)) / 2;
        super.drawMessage(canvas, left, top, lineHeight);

        drawGuide(canvas);
    }

    public void drawGame(Canvas canvas)
    {
        drawGuide(canvas);

        PaintShop.STANDARD_PAINT.setColor(0xFF2B2B2B);
        canvas.drawRect(mBoardBounds, PaintShop.STANDARD_PAINT);

        PaintShop.STANDARD_PAINT.setColor(0xFF606060);
        PaintShop.STANDARD_PAINT.setStrokeWidth(PADDING);
        // Lines step by block size plus padding and run from 0 to COLS inclusive, so both outer
        // edges get a line.
        for (int i = 0; i <= COLS[mLevel]; i++)
        {
            canvas.drawLine(mBoardBounds.left + (mBlockSize + PADDING)*i, mBoardBounds.top, mBoardBounds.left + (mBlockSize + PADDING)*i,
                mBoardBounds.bottom, PaintShop.STANDARD_PAINT);
        }
        for (int i = 0; i <= ROWS[mLevel]; i++)
        {
            canvas.drawLine(mBoardBounds.left, mBoardBounds.top + (mBlockSize + PADDING)*i, mBoardBounds.right,
                mBoardBounds.top + (mBlockSize + PADDING)*i, PaintShop.STANDARD_PAINT);
        }

        // Blocks are drawn after the grid so they cover the lines.
        for (int i = 0; i < mBlocks.length; i++)
            mBlocks[i].draw(canvas);
    }

    /**
     * Draws an 8 px column 32 px to the right of the board with one swatch per row in that row's
     * target colour, so the player can see where each colour belongs.
     */
    private void drawGuide(Canvas canvas)
    {
        int padding = 32;
        int width = 8;

        PaintShop.STANDARD_PAINT.setColor(0xFF2B2B2B);
        canvas.drawRect(mBoardBounds.left + mBoardBounds.width() + padding, mBoardBounds.top, mBoardBounds.left + mBoardBounds.width()
            + padding + width, mBoardBounds.bottom, PaintShop.STANDARD_PAINT);

        PaintShop.STANDARD_PAINT.setColor(0xFF606060);
        PaintShop.STANDARD_PAINT.setStrokeWidth(PADDING);
        canvas.drawLine(mBoardBounds.left + mBoardBounds.width() + padding, mBoardBounds.top, mBoardBounds.left + mBoardBounds.width() + padding,
            mBoardBounds.bottom, PaintShop.STANDARD_PAINT);
        canvas.drawLine(mBoardBounds.left + mBoardBounds.width() + padding + width, mBoardBounds.top, mBoardBounds.left + mBoardBounds.width()
            + padding + width, mBoardBounds.bottom, PaintShop.STANDARD_PAINT);

        for (int i = 0; i <= ROWS[mLevel]; i++)
        {
            canvas.drawLine(mBoardBounds.left + mBoardBounds.width() + padding,
                mBoardBounds.top + (mBlockSize + PADDING)*i, mBoardBounds.left + mBoardBounds.width() + padding + width,
                mBoardBounds.top + (mBlockSize + PADDING)*i, PaintShop.STANDARD_PAINT);
        }

        for (int i = 0; i < ROWS[mLevel]; i++)
        {
            PaintShop.STANDARD_PAINT.setColor(getBlockColor(i));

            int x = mBoardBounds.left + mBoardBounds.width() + padding + PADDING;
            int y = mBoardBounds.top + PADDING + ((mBlockSize + PADDING)*i);
            canvas.drawRect(x, y, x + width - PADDING, y + mBlockSize, PaintShop.STANDARD_PAINT);
            PaintShop.STANDARD_PAINT.setColor(0x22000000);
            // A translucent dark inset over each swatch, matching how Block.draw shades blocks.
            canvas.drawRect(x+1, y+1, x + width - PADDING - 1, y + mBlockSize - 1, PaintShop.STANDARD_PAINT);
        }
    }

    public void onUpdate(int delta)
    {
    	if (mStatus != STATUS_PLAYING)
    		super.onUpdate(delta);
    	else
    	{
    		// The solved check comes before the countdown, so a board solved on the last frame
    		// wins rather than fails.
    		if (isCorrect()) win();
    		else
    		{
    			mTimer -= delta;
    			// Clamped so the timer string and bar never show a negative value.
    			if (mTimer < 0) mTimer = 0;
    			if (mTimer <= 0) fail();
    		}    		
    	}
    }

    public void cancel()
    {
        mWorldContainer.getWorld().getLevel().clearMiniGame();
    }
    
    public void hardReset()
    {
    	// Forcing FAIL sends reset down the reshuffle path: new board, attempt count raised, full
    	// timer. The status then returns to the explain text, and mInitialRun is left as it was.
    	mStatus = STATUS_FAIL;
    	reset();
    	mStatus = STATUS_EXPLAIN;
    }

    public void reset()
    {
        // The first button acts by status: after a win it closes the game, during play it shows
        // the help text, and otherwise it leads on to play.
        if (mStatus == STATUS_WIN)
            cancel();
        else if (mStatus == STATUS_PLAYING)
            mStatus = STATUS_EXPLAIN;
        else
        {
            if (mStatus == STATUS_EXPLAIN)
            {
                // The first press while the text is still scrolling only jumps it to the end.
                if (!isFinishedScrolling())
                {
                    jumpToEnd();
                    return;
                }
                mStatus = STATUS_PLAYING;
                // Returning from the help text keeps the current board and timer.
                if (!mInitialRun) return;
                mInitialRun = false;
            }

            randomizeBlocks();
            mAttempt++;
            mTimer = TIMER_SECONDS[mLevel]*1000;
            mStatus = STATUS_PLAYING;
        }
    }
    
	public int[] getButtonRes()
	{
		if (mStatus == STATUS_WIN || mStatus == STATUS_FAIL)
			return BUTTON_RES_END;
		else if (mStatus == STATUS_PLAYING)
			return BUTTON_RES_PLAYING;
		// While explaining, the first button reads "next" until the text has finished scrolling,
		// then "start".
		return isFinishedScrolling() ? BUTTON_RES_START : BUTTON_RES_EXPLAIN;
	}

	public Interface.ButtonListener[] getButtonListeners()
	{
		return mListeners;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mStatus != STATUS_PLAYING)
		{
			// A drag left over from play is dropped back into its cell.
			for (int i = 0; i < mBlocks.length; i++)
			{
				if (mBlocks[i].mTouchTracking)
				{
					mBlocks[i].mTouchTracking = false;
					mBlocks[i].positionTo(mBlocks[i].mLastX, mBlocks[i].mLastY);
				}
			}
		}
		// The base class gets the event first; blocks see it only if it is not consumed and play
		// is running, and the first block that is tracking the touch stops the loop.
		if (super.onTouchEvent(event))
			return true;
		if (mStatus == STATUS_PLAYING)
		{
	        for (int i = 0; i < mBlocks.length; i++)
	        {
	            if (mBlocks[i].onTouchEvent(event))
	                return true;
	        }
		}

		return false;
	}

    // Neighbours that are the empty slot are skipped, so a block can slide into it.
    public void onBlockDrag(Block b, int x, int y)
    {
        Block leftBlock = getBlockAt(b.mLastX - 1, b.mLastY);
        if (leftBlock != null && leftBlock.mEmpty) leftBlock = getBlockAt(b.mLastX - 2, b.mLastY);
        Block rightBlock = getBlockAt(b.mLastX + 1, b.mLastY);
        if (rightBlock != null && rightBlock.mEmpty) rightBlock = getBlockAt(b.mLastX + 2, b.mLastY);
        Block aboveBlock = getBlockAt(b.mLastX, b.mLastY - 1);
        if (aboveBlock != null && aboveBlock.mEmpty) aboveBlock = getBlockAt(b.mLastX, b.mLastY - 2);
        Block belowBlock = getBlockAt(b.mLastX, b.mLastY + 1);
        if (belowBlock != null && belowBlock.mEmpty) belowBlock = getBlockAt(b.mLastX, b.mLastY + 2);

        // Each limit is the facing edge of the nearest non-empty neighbour, or the board edge. For
        // example, at level 0 a block in column 1 with the empty slot in column 2 finds no column
        // 3, so it may slide to the board's right edge.
        int minx = leftBlock == null ? mBoardBounds.left : leftBlock.mBounds.right;
        int maxx = rightBlock == null ? mBoardBounds.right : rightBlock.mBounds.left;
        int miny = aboveBlock == null ? mBoardBounds.top : aboveBlock.mBounds.bottom;
        int maxy = belowBlock == null ? mBoardBounds.bottom : belowBlock.mBounds.top;

        // The block is centred under the finger and then clamped on each axis separately.
        int left = x - (b.mBounds.width() / 2);
        if (left < minx) left = minx;
        if (left + b.mBounds.width() > maxx) left = maxx - b.mBounds.width();

        int top = y - (b.mBounds.height() / 2);
        if (top < miny) top = miny;
        if (top + b.mBounds.height() > maxy) top = maxy - b.mBounds.height();

        b.mBounds.offsetTo(left, top);
    }

    public void onBlockRelease(Block b)
    {
        // The swap happens only when the dragged block's centre ends over the empty slot;
        // otherwise positionTo restores the rectangle to its old cell.
        int x = b.mBounds.centerX();
        int y = b.mBounds.centerY();
        Block ob = getBlockAtScreen(x, y, b);
        if (ob != null && ob.mEmpty)
            swapBlocks(b, ob);
        else
            b.positionTo(b.mLastX, b.mLastY);
    }

    private final class Block
    {
        /**
         * Set only for the block created in the bottom-right cell; it is never drawn and never
         * tracks a touch that reaches it.
         */
        private final boolean mEmpty;
        private final Rect mBounds;

        private int mLastX;
        private int mLastY;
        /**
         * Home cell, fixed at creation; mY decides the colour and what isCorrect compares against.
         */
        private final int mX;
        private final int mY;
        private boolean mTouchTracking = false;

        public Block(int x, int y, boolean empty)
        {
            mX = x;
            mY = y;
            mEmpty = empty;
            mBounds = new Rect();
            positionTo(x, y);
        }

        public void positionTo(int x, int y)
        {
            mLastX = x;
            mLastY = y;
            int left = mBoardBounds.left + PADDING + ((mBlockSize + PADDING)*x);
            int top = mBoardBounds.top + PADDING + ((mBlockSize + PADDING)*y);
            mBounds.set(left, top, left + mBlockSize, top + mBlockSize);
        }

        public void draw(Canvas canvas)
        {
            if (!mEmpty)
            {
                PaintShop.STANDARD_PAINT.setColor(getBlockColor(mY));
                canvas.drawRect(mBounds, PaintShop.STANDARD_PAINT);
                PaintShop.STANDARD_PAINT.setColor(0x22000000);
                canvas.drawRect(mBounds.left+1, mBounds.top+1, mBounds.right-1, mBounds.bottom-1, PaintShop.STANDARD_PAINT);
            }
        }

        public boolean onTouchEvent(MotionEvent event)
        {
            // Saved before a release clears the flag, so the release still reaches onBlockRelease.
            boolean lastTracking = mTouchTracking;
            // Converted by the screen so the touch compares against mBounds in board coordinates.
            int eventX = mWorldContainer.getScreen().reverseX(event.getX());
            int eventY = mWorldContainer.getScreen().reverseY(event.getY());

            boolean released = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
            if (released)
                mTouchTracking = false;
            if (mBounds.contains(eventX, eventY) && event.getAction() == MotionEvent.ACTION_DOWN)
                mTouchTracking = true;
            if (released && lastTracking) onBlockRelease(this);
            if (mTouchTracking && event.getAction() == MotionEvent.ACTION_MOVE)
                onBlockDrag(this, eventX, eventY);
            // True only while this block is being dragged, so a release returns false even though
            // it was handled.
            return mTouchTracking;
        }
    }

    public static int getBlockColor(int row)
    {
        if (row == 0)
            return 0xFFFF0000;
        if (row == 1)
            return 0xFFFF8800;
        if (row == 2)
            return 0xFFFFFF00;
        if (row == 3)
            return 0xFF00FF00;
        if (row == 4)
            return 0xFF00FFFF;
        // Rows 5 and above are blue; with at most six rows, each row gets its own colour.
        return 0xFF0000FF;
    }
}
