/*
 * Runs a match-three gem mini-game on a 14 by 6 grid, stored as a flat row-major array of Gem
 * objects that each hold their cell, pixel bounds, fade and falling animation. Each playing update
 * ages the gems, drops them into gaps, refills columns from above the board, then marks and scores
 * every run of three or more. If the board has settled and no single swap can form a run, it
 * shuffles. Touches pick or drag a gem, and handleSwap keeps a swap only when it forms a run.
 * reset() moves the game between explanation, play, win and fail, and the game is won by reaching
 * the level's points before the timer runs out.
 */
package com.ixvavik.boss.mini;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.StringUp;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.ui.Interface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MiniGem extends MiniGame
{
	private static final int[]	BUTTON_RES_EXPLAIN	= { R.string.ui_dialog_next, R.string.ui_dialog_cancel };
	private static final int[]	BUTTON_RES_START	= { R.string.ui_dialog_start, R.string.ui_dialog_cancel };
	private static final int[]	BUTTON_RES_PLAYING	= { R.string.ui_dialog_help, R.string.ui_dialog_cancel };
	private static final int[]	BUTTON_RES_END		= { R.string.ui_dialog_reset, R.string.ui_dialog_cancel };

	/**
	 * Both tables are indexed by mLevel, so the level must be 0, 1 or 2.
	 */
	private static final int[]		TIMER_SECONDS	= { 60, 60, 45 };
	private static final int[]		WIN_POINTS		= { 400, 500, 500 };

	/**
	 * The order here must match the BITMAP_GEM indices below, because a gem's type 0 to 4 is used
	 * directly as its bitmap index.
	 */
	private static final int[]	RES					= {
			R.drawable.mini_gem_red,
			R.drawable.mini_gem_blue,
			R.drawable.mini_gem_green,
			R.drawable.mini_gem_yellow,
			R.drawable.mini_gem_purple,
			R.drawable.mini_gem_selected,
	};

	private static final int	ROWS				= 6;
	private static final int	COLS				= 14;

	/**
	 * Both speeds are per millisecond of delta: a falling gem moves 0.2 px/ms, and a full fade in
	 * or out takes 1 / 0.004 = 250 ms.
	 */
	private static final float	SPEED_MOVE			= 0.2f;
	private static final float	SPEED_FADE			= 0.004f;

	private static final int	BLOCK_SIZE			= 24;
	private static final int	PADDING 			= 2;

	/**
	 * The hint appears after 3000 ms with no touch or set. TIME_HINT_PULSE is 3000 - 1000 = 2000
	 * ms, the length of one outline fade from full to clear.
	 */
	private static final int	TIME_HINT			= 3000;
	private static final int	TIME_HINT_PULSE		= TIME_HINT - (TIME_HINT/3);

	private static final int	BITMAP_GEM0			= 0;
	private static final int	BITMAP_GEM1			= 1;
	private static final int	BITMAP_GEM2			= 2;
	private static final int	BITMAP_GEM3			= 3;
	private static final int	BITMAP_GEM4			= 4;
	private static final int	BITMAP_GEM_SELECTED	= 5;

	/**
	 * Shared by every instance and loaded only by the first constructor that finds it null.
	 */
	private static Bitmap[]		BITMAP;

	private static final int	SCORE_BASE			= 2;
	private static final int	SCORE_MULTI			= 2;
	private static final int	SCORE_EXP			= 2;

	/**
	 * A single cell's gem. A gem is locked while it fades in, falls or is destroyed, and locked
	 * gems cannot be swapped and do not join runs. compareTo orders by row and then column, and
	 * never returns 0.
	 */
	private final class Gem implements Comparable<Gem>
	{
		/**
		 * mSetStart points to the gem that stands for the matched set this gem joined, and only
		 * that gem's mSetCount is used to score the set's members.
		 */
		private Gem			mSetStart		= null;
		private int			mSetCount		= 0;

		private final Rect	mBounds;
		private final int	mType;
		private int mX;
		private int			mY;
		/**
		 * Float.MIN_VALUE means there is no animation on that axis. For Y, any other value is the
		 * pixel top the gem is drawn from while it falls.
		 */
		private float		mAnimateX		= Float.MIN_VALUE;
		private float		mAnimateY		= Float.MIN_VALUE;

		private boolean		mDestroying		= false;
		/**
		 * Starts at 0 so every new gem fades in and stays locked until it reaches 1.
		 */
		private float		mFade			= 0f;

		public Gem(int type, int x, int y)
		{
			mType = type;
			mX = x;
			mY = y;

			mBounds = new Rect();

			positionTo(x, y);
		}

		@Override
		public String toString()
		{
			return "Gem[type: " + mType + ", " + mX + ", " + mY + "]";
		}

		/**
		 * Converts the cell to pixels with a 26 px pitch. For example, x = 2 gives left = 34 + 52
		 * = 86 and right = 110.
		 */
		public void positionTo(int x, int y)
		{
			mX = x;
			mY = y;

			final int left = mBoardBounds.left + (x * ( BLOCK_SIZE + PADDING ));
			final int top = mBoardBounds.top + (y * ( BLOCK_SIZE + PADDING ));

			mBounds.set(left, top, (left + BLOCK_SIZE), (top + BLOCK_SIZE));
		}

		public void animateFrom( float x, float y )
		{
			mAnimateX = x;
			mAnimateY = y;
		}

		/**
		 * The gem is drawn ay pixels above its cell while falling. Its alpha is the lower of its
		 * fade and an entry factor that hides gems still above the board.
		 */
		public void draw( Canvas canvas )
		{
			float alpha = mFade;
			int ay = 0;

			float top = 1;

			if( mAnimateY != Float.MIN_VALUE )
			{
				ay = (int)( mBounds.top - mAnimateY );

				// More than one block above the board the gem is invisible. Within one block it
				// fades in linearly: with a board top of 35 and mAnimateY of 23, top = 1 - 12/24 =
				// 0.5.
				if( mAnimateY < ( mBoardBounds.top - (BLOCK_SIZE) ) )
				{
					top = 0;
				}
				else if( mAnimateY < ( mBoardBounds.top ) )
				{
					final float length = ( mBoardBounds.top - mAnimateY );
					top = 1 - ( length / BLOCK_SIZE );
				}
			}

			drawHint(canvas);

			if( top < alpha )
			{
				alpha = top;
			}

			// The selection bitmap is drawn first, with no paint, so it sits behind the gem and
			// ignores the fade.
			if( mSelected == this )
			{
				final Bitmap b = BITMAP[BITMAP_GEM_SELECTED];
				canvas.drawBitmap(b, (mBounds.centerX() - (b.getWidth()/2)), (mBounds.centerY() - (b.getHeight()/2)) - ay, null);
			}

			PaintShop.BITMAP_PAINT.setAlpha(Util.alpha(255, alpha));
			final Bitmap b = BITMAP[BITMAP_GEM0 + mType];
			canvas.drawBitmap(b, (mBounds.centerX() - (b.getWidth()/2)), (mBounds.centerY() - (b.getHeight()/2)) - ay, PaintShop.BITMAP_PAINT);
			PaintShop.BITMAP_PAINT.setAlpha(255);
		}

		/**
		 * Outlines both gems of the hinted swap, each in the other's colour, once mHintTimer has
		 * gone below zero.
		 */
		private void drawHint( Canvas canvas )
		{
			if( ( mHint == this || mHintTarget == this ) && mHintTimer <= 0  )
			{
				// The partner colour's alpha byte is stripped and replaced with a pulse alpha.
				// That alpha is 1 - |mHintTimer| / 2000, which falls from 1 near 0 ms to 0 at
				// -2000 ms, after which onUpdate resets the timer to -1.
				int col = ( mHint == this ? mHintTarget.getColor() : mHint.getColor() ) & 0x00FFFFFF;
				float percent = Math.abs(mHintTimer);
				float alpha = percent / TIME_HINT_PULSE;
				alpha = 1 - alpha;

				col |= Util.alpha(255, alpha) << 24;

				PaintShop.STANDARD_PAINT.setColor(col);
				PaintShop.STANDARD_PAINT.setStrokeWidth(1);
				PaintShop.STANDARD_PAINT.setStyle(Paint.Style.STROKE);
				canvas.drawRect(mBounds, PaintShop.STANDARD_PAINT);
				PaintShop.STANDARD_PAINT.setStyle(Paint.Style.FILL);
			}
		}

		/**
		 * bounds false skips the hit test, so checkForEdgeDrag can hand over a touch that lies
		 * outside this gem. The touch is converted to board pixels through the screen's reverse
		 * mapping first.
		 */
		public boolean onTouchEvent(MotionEvent event, boolean bounds)
		{
			boolean used = true;

			// A selected gem that has since been matched must not stay selected.
			if( mSelected != null && mSelected.mDestroying )
			{
				mSelected = null;
			}

			final int x = mWorldContainer.getScreen().reverseX(event.getX());
			final int y = mWorldContainer.getScreen().reverseY(event.getY());

			if( !bounds || mBounds.contains(x, y) )
			{
				// A press only records where the drag began. The swap happens on release, and only
				// if the gem where the press began is not locked.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mTracking = this;
				}
				if (event.getAction() == MotionEvent.ACTION_UP && mTracking != null && !mTracking.isLocked())
				{
					// Released on the same gem: the first tap selects it, and a second tap on
					// another gem tries a swap from the selected gem toward this one. On failure
					// this gem becomes the selection.
					if( mTracking == this )
					{
						if( mSelected == null )
						{
							mSelected = this;
						}
						else
						{
							if( !handleSwap(mSelected, this) )
							{
								mSelected = this;
								mWorldContainer.getSoundManagerMini().playSound(SoundManager.MINI_BAD);
							}
						}
					}
					else
					{
						// Released on a different gem, so this was a drag from mTracking toward
						// this gem.
						boolean match = handleSwap(mTracking, this);

						if( !match )
						{
							mSelected = mTracking;
							mWorldContainer.getSoundManagerMini().playSound(SoundManager.MINI_BAD);
						}
					}

					mTracking = null;
				}
			}
			else
			{
				used = false;
			}

			return used;
		}

		/**
		 * Returns false once a destroyed gem has faded out, and updateGems then empties its slot.
		 */
		public boolean onUpdate(int delta)
		{
			boolean alive = true;

			if( mDestroying )
			{
				mFade -= ( SPEED_FADE * delta );

				if( mFade <= 0 )
				{
					alive = false;
				}
			}
			else
			{
				if( mFade < 1 )
				{
					mFade += ( SPEED_FADE * delta );
				}

				if( mAnimateY != Float.MIN_VALUE )
				{
					mAnimateY += ( SPEED_MOVE * delta );

					// At 0.2 px/ms a 16 ms frame moves 3.2 px. The animation ends once the drawn
					// position passes the cell's own top.
					if( mAnimateY > mBounds.top )
					{
						mAnimateY = Float.MIN_VALUE;
					}
				}
			}

			return alive;
		}

		public void destroy()
		{
			mDestroying = true;
			mFade = 1f;
		}

		public boolean isLocked()
		{
			return mDestroying || mFade < 1 || mAnimateX != Float.MIN_VALUE || mAnimateY != Float.MIN_VALUE;
		}

		public boolean isJustDestroyed()
		{
			// Only true between marking and the next onUpdate, which lowers mFade. This lets
			// pointsLoop score each destroyed gem exactly once, and lets runs found earlier in the
			// same scan still link to new ones.
			return mDestroying && mFade == 1f;
		}

		@Override
		public int compareTo( Gem other )
		{
			int result = - 1;

			if( mY < other.mY )
			{
				result = - 1;
			}
			else if( mY > other.mY )
			{
				result = 1;
			}
			else
			{
				if( mX < other.mX )
				{
					result = - 1;
				}
				else if( mX >= other.mX )
				{
					result = 1;
				}
			}

			return result;
		}

		/**
		 * The type's colour, used for the hint outline and the floating score text. Unknown types
		 * give white.
		 */
		public int getColor()
		{
			int color = Color.WHITE;

			if( mType == BITMAP_GEM0 )
			{
				color = 0xFFCC0000;
			}
			else if( mType == BITMAP_GEM1 )
			{
				color = 0xFF2E8BD0;
			}
			else if( mType == BITMAP_GEM2 )
			{
				color = 0xFF2ED000;
			}
			else if( mType == BITMAP_GEM3 )
			{
				color = 0xFFFFD000;
			}
			else if( mType == BITMAP_GEM4 )
			{
				color = 0xFFA200B9;
			}

			return color;
		}

		public int index()
		{
			return MiniGem.index(mX, mY);
		}
	}

	private boolean					mInitialRun		= true;
	private int						mTimer;
	private int						mPoints;

	/**
	 * Index 0 goes with the first button of every getButtonRes array, and index 1 with the second.
	 */
	private final Interface.ButtonListener[]	mListeners;

	private final Rect		mBoardBounds	= new Rect();

	private final Random		mRandom;

	private final Gem[]			mGems;

	/**
	 * mTracking is the gem where the current press began, and mSelected is the gem picked by a
	 * tap. Both are read and changed by Gem.onTouchEvent.
	 */
	private Gem					mTracking		= null;
	private Gem					mSelected		= null;

	/**
	 * Score texts are queued in mSpawners while scoring and moved into mObjects by updateObjects.
	 * mDrawers is a copy used so drawing does not hold the mObjects lock.
	 */
	private final List<WorldObject> mObjects;
	private final List<WorldObject> mDrawers;
	private final List<WorldObject> mSpawners;

	/**
	 * Counts down in ms and is set back to TIME_HINT by any touch while playing or by any found
	 * set. mHint and mHintTarget are filled as a side effect of testPossibleSet.
	 */
	private int mHintTimer = TIME_HINT;
	private Gem mHint;
	private Gem mHintTarget;

	public MiniGem(WorldContainer worldContainer, int level)
	{
		super(worldContainer, TYPE_GEM, level);

		if( BITMAP == null )
		{
			BITMAP = BitmapManager.loadBitmaps(mWorldContainer.getScreen().getResources(), RES, null);
		}

		mRandom = new Random();

		// Must run before createGems, because the Gem constructor positions each gem from
		// mBoardBounds.
		size();

		setLineLength(32);

		setMessage(mWorldContainer.getScreen().getResources().getString(R.string.mini_game_gems_explain, mLevel+1, WIN_POINTS[mLevel], TIMER_SECONDS[mLevel]));

		mListeners = new Interface.ButtonListener[] {
				new Interface.ButtonListener()
				{
					@Override
					public void onButtonHit(Object object)
					{
						reset();
						AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT);
					}
				},
				new Interface.ButtonListener()
				{
					@Override
					public void onButtonHit(Object object)
					{
						cancel();
						AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT);
					}
				} };

		mGems = new Gem[ ( ROWS * COLS ) ];

		createGems();

		mObjects = Collections.synchronizedList(new ArrayList<WorldObject>());
		mSpawners = Collections.synchronizedList(new ArrayList<WorldObject>());
		mDrawers = new ArrayList<WorldObject>();

		mTimer = ( TIMER_SECONDS[mLevel] * 1000 );
	}

	/**
	 * 26 px per block minus the last gap gives 362 by 154 px. Placed at (34, 35), the board spans
	 * (34, 35) to (396, 189).
	 */
	private void size()
	{
		final int width = ( BLOCK_SIZE + PADDING ) * COLS - PADDING;
		final int height = ( BLOCK_SIZE + PADDING ) * ROWS - PADDING;

		final int x = 68 / 2;
		final int y = 43 - 8;

		mBoardBounds.set(x, y, x + width, y + height);
	}

	/**
	 * Random types may form runs straight away. Once the gems finish fading in, updateGems clears
	 * those runs and they count toward points.
	 */
	private void createGems()
	{
		for( int y = 0; y < ROWS; ++y )
		{
			for( int x = 0; x < COLS; ++x )
			{
				Gem g = new Gem(mRandom.nextInt(5), x, y);

				mGems[g.index()] = g;
			}
		}
	}

	/**
	 * Swaps each visited cell with a random cell. Setting mFade to 0 makes that gem fade in again,
	 * and it stays locked until it does.
	 */
	private void shuffleGems()
	{
		for( int y = 0; y < ROWS; ++y )
		{
			for( int x = 0; x < COLS; ++x )
			{
				Gem g = findGem(x, y);
				g.mFade = 0;

				int mx = mRandom.nextInt(COLS);
				int my = mRandom.nextInt(ROWS);

				final Gem g2 = findGem(mx, my);

				swap( g, g2 );
			}
		}
	}

	@Override
	public String getTimerString()
	{
		// mTimer is in ms, so 61500 gives "01:01" and 45000 gives "00:45".
		return String.format(Locale.getDefault(), "%02d:%02d", ((mTimer/1000)/60), ((mTimer/1000) % 60) );
	}

	@Override
	public String getPointsString()
	{
		return mPoints + "";
	}

	@Override
	public float getMainBarPercentage()
	{
		final float p = (float)mTimer / (float)(TIMER_SECONDS[mLevel]*1000);

		return p;
	}

	@Override
	public float getSubBarPercentage()
	{
		// Clamped to 1 because mPoints can overshoot the target in the update that wins.
		final float p = mPoints >= WIN_POINTS[mLevel] ? 1 : (float)mPoints / (float)WIN_POINTS[mLevel];

		return p;
	}

	@Override
	public void drawExplain(Canvas canvas)
	{
		PaintShop.TEXT_PAINT.setAntiAlias(false);
		PaintShop.TEXT_PAINT.setColor(Color.WHITE);
		PaintShop.TEXT_PAINT.setTextSize(8);
		PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.LEFT);

		final int lineHeight = 14;
		final int x = 60;
		// Centres the message block vertically, with 14 px per populated line.
		final int y = ( ( canvas.getHeight() - ( getPopulatedLineCount() * lineHeight ) ) / 2 );

		super.drawMessage(canvas, x, y, lineHeight);
	}

	@Override
	public void drawGame(Canvas canvas)
	{
		drawBoard(canvas);

		// Uses the same lock as updateGems' possible-move check, which swaps gems for a moment
		// while it tests them.
		synchronized ( mGems )
		{
			final int gl = mGems.length;

			for( int i = 0; i < gl; ++i  )
			{
				if( mGems[i] != null )
				{
					mGems[i].draw( canvas );
				}
			}
		}

		int rendering;

		// Copies the list under the lock so that drawing runs without holding it.
		synchronized ( mObjects )
		{
			mDrawers.clear();
			rendering = mObjects.size();

			for( int i = 0; i < rendering; ++i )
			{
				mDrawers.add(mObjects.get(i));
			}
		}

		for( int i = 0; i < rendering; ++i )
		{
			mDrawers.get(i).draw(mWorldContainer.getScreen(), canvas);
		}
	}

	private void drawBoard( Canvas canvas )
	{
		// Surround.
		PaintShop.STANDARD_PAINT.setColor(0xFF606060);
		canvas.drawRect(mBoardBounds, PaintShop.STANDARD_PAINT);

		// Lines.
		PaintShop.STANDARD_PAINT.setColor(0xFF717171);
		PaintShop.STANDARD_PAINT.setStrokeWidth(2);

		for( int i = 0; i <= COLS; ++i )
		{
			// Each 2 px line at left - 1 + 26 * i covers the padding gap between two columns. The
			// next loop does the same for rows.
			canvas.drawLine(mBoardBounds.left - 1 + ( ( BLOCK_SIZE + PADDING ) * i ), mBoardBounds.top, mBoardBounds.left - 1 + ( ( BLOCK_SIZE + PADDING ) * i ), mBoardBounds.bottom, PaintShop.STANDARD_PAINT);
		}
		for( int i = 0; i <= ROWS; ++i )
		{
			canvas.drawLine(mBoardBounds.left, mBoardBounds.top - 1 + ( ( BLOCK_SIZE + PADDING ) * i ), mBoardBounds.right, mBoardBounds.top - 1 + ( ( BLOCK_SIZE + PADDING ) * i ), PaintShop.STANDARD_PAINT);
		}
	}

	@Override
	public void onUpdate(int delta)
	{
		if( mStatus != STATUS_PLAYING )
		{
			super.onUpdate(delta);
		}
		else
		{
			updateGems(delta);
			updateObjects(delta);

			// The win is checked before time is taken off, so reaching the target on the last
			// frame still wins.
			if( mPoints >= WIN_POINTS[mLevel] )
			{
				win();
			}
			else
			{
				mHintTimer -= delta;

				// Keeps the timer cycling between -1 and -2000 ms so the hint outline keeps
				// pulsing.
				if( mHintTimer < -TIME_HINT_PULSE )
				{
					mHintTimer = -1;
				}

				mTimer -= delta;

				if( mTimer < 0 )
				{
					mTimer = 0;
				}

				if( mTimer <= 0 )
				{
					fail();
				}
			}
		}
	}

	private void updateGems( int delta )
	{
		int gl = mGems.length;
		int x;
		int y;

		// Removes gems that finished fading out, leaving gaps to be filled below.
		for( int i = 0; i < gl; ++i )
		{
			if( mGems[i] != null && !mGems[i].onUpdate(delta) )
			{
				mGems[i] = null;
			}
		}

		// Let gems fall into empty cells below them.
		for( int i = gl - 1; i > - 1; --i )
		{
			Gem g = mGems[i];

			if( g != null && !g.isLocked() )
			{
				int top = g.mBounds.top;

				while( g.mY < ROWS - 1 && findGem( g.mX, g.mY + 1 ) == null )
				{
					mGems[g.index()] = null;

					g.positionTo(g.mX, g.mY + 1);
					g.animateFrom(Float.MIN_VALUE, top);

					mGems[g.index()] = g;
				}
			}
		}

		// Refill empty cells at the top of each column from above the board.
		for( x = 0; x < COLS; ++x )
		{
			y = 0;
			int top = 0;


			// Finds top, the lowest row of the empty run that starts at row 0.
			while( y < ROWS && findGem( x, y ) == null )
			{
				top = y;
				++y;
			}

			y = 0;

			while( y < ROWS && findGem( x, y ) == null )
			{
				Gem g = new Gem(mRandom.nextInt(5), x, y);
				// Each new gem starts three rows above its cell when three rows are empty, so the
				// column falls as one stack. With top = 2, rows 0, 1 and 2 start at 35-78, 35-52
				// and 35-26, which is 78 px above each final cell.
				g.animateFrom(Float.MIN_VALUE, mBoardBounds.top - ( ( ( top - y ) + 1 ) * ( BLOCK_SIZE + PADDING ) ));
				mGems[g.index()] = g;

				++y;
			}
		}

		// Marks and scores every run. A hit restarts the hint delay.
		if( checkForSets(true) )
		{
			mHintTimer = TIME_HINT;
		}

		synchronized ( mGems )
		{
			// Only shuffles when no move exists, which checkForPossibleSet reports only once every
			// cell is filled and unlocked.
			if (!checkForPossibleSets())
			{
				shuffleGems();
			}
		}
	}

	private void updateObjects(int delta)
	{
		synchronized ( mObjects )
		{
			final Iterator<WorldObject> iterator = mObjects.iterator();

			while (iterator.hasNext())
			{
				final WorldObject object = iterator.next();

				if (!object.onUpdate(delta))
				{
					iterator.remove();
				}
			}
		}

		synchronized ( mObjects )
		{
			// Moves queued objects in after the removal pass. The objects queued by pointsLoop
			// during this update join in the same frame.
			synchronized ( mSpawners )
			{
				int sl = mSpawners.size();

				for( int i = 0; i < sl; ++i )
				{
					mObjects.add(mSpawners.get(i));
				}

				mSpawners.clear();
			}
		}
	}

	/**
	 * Scans row by row and stops at the first cell that reports a move, so the hint comes from the
	 * first swap found.
	 */
	private boolean checkForPossibleSets()
	{
		for( int y = 0; y < ROWS; ++y )
		{
			for( int x = 0; x < COLS; ++x )
			{
				if( checkForPossibleSet(x, y) )
				{
					return true;
				}
			}
		}

		return false;
	}

	private boolean checkForPossibleSet( int x, int y )
	{
		boolean possible = false;

		final Gem g1 = findGem( x, y );

		// An empty or locked cell counts as a possible move, so no shuffle happens while the board
		// is still settling.
		if( g1 == null || g1.isLocked() )
		{
			return true;
		}
		else
		{
			if( x > 0 && testPossibleSet(g1, x-1, y) )
			{
				possible = true;
			}
			else if( x < COLS - 1 && testPossibleSet(g1, x+1, y) )
			{
				possible = true;
			}
			else if( y > 0 && testPossibleSet(g1, x, y-1) )
			{
				possible = true;
			}
			else if( y < ROWS - 1 && testPossibleSet(g1, x, y+1) )
			{
				possible = true;
			}
		}

		return possible;
	}

	/**
	 * Swaps the two gems, checks the whole board without marking, then swaps them back. On success
	 * it records the pair as the hint.
	 */
	private boolean testPossibleSet( Gem g1, int x, int y )
	{
		final Gem g2 = findGem(x, y);
		swap( g1, g2 );
		final boolean possible = checkForSets(false);
		if( possible )
		{
			mHint = g1;
			mHintTarget = g2;
		}
		swap( g2, g1 );

		return possible;
	}

	public void cancel()
	{
		mWorldContainer.getWorld().getLevel().clearMiniGame();
	}

	/**
	 * Forces STATUS_FAIL so reset() takes the full restart branch, then returns to the
	 * explanation. A later start then reuses this fresh board, because mInitialRun is already
	 * false.
	 */
	public void hardReset()
	{
		mStatus = STATUS_FAIL;
		reset();
		mStatus = STATUS_EXPLAIN;
	}

	/**
	 * The first button's action. After a win it closes the game. During play it shows the help
	 * text and keeps the board and timer. While explaining it skips the scrolling text or starts
	 * play. After a fail it restarts.
	 */
	public void reset()
	{
		if( mStatus == STATUS_WIN )
		{
			cancel();
		}
		else if( mStatus == STATUS_PLAYING )
		{
			mStatus = STATUS_EXPLAIN;
		}
		else
		{
			if( mStatus == STATUS_EXPLAIN )
			{
				if( !isFinishedScrolling() )
				{
					jumpToEnd();
					return;
				}

				mStatus = STATUS_PLAYING;

				// Only the first start from the explanation falls through to build a new board.
				// Later ones resume the game that was paused for help.
				if( !mInitialRun )
				{
					return;
				}
				else
				{
					mInitialRun = false;
				}
			}

			++mAttempt;
			createGems();
			mTimer = ( TIMER_SECONDS[mLevel] * 1000 );
			mPoints = 0;
			mHintTimer = TIME_HINT;
			mStatus = STATUS_PLAYING;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean used = true;

		// The base class gets the touch first. Gems only see touches it does not consume.
		if( !super.onTouchEvent(event) )
		{
			if( mStatus == STATUS_PLAYING )
			{
				mHintTimer = TIME_HINT;

				for( int i = 0; i < mGems.length; ++i )
				{
					if( mGems[i] != null && mGems[i].onTouchEvent(event, true) )
					{
						return used;
					}
				}

				// No gem claimed the touch, but a drag is in progress, so a release outside the
				// board may still end it.
				if( mTracking != null )
				{
					used = checkForEdgeDrag( event );
				}
				else
				{
					used = false;
				}
			}
			else
			{
				used = false;
			}
		}

		return used;
	}

	/**
	 * Clamps a point outside the board to the nearest edge cell. For example, a point right of the
	 * board at y = 100 maps to column 13, row (100-35)/26 = 2, and the touch goes to that gem with
	 * no hit test.
	 */
	private boolean checkForEdgeDrag( MotionEvent event )
	{
		boolean used = false;
		final int x = mWorldContainer.getScreen().reverseX(event.getX());
		final int y = mWorldContainer.getScreen().reverseY(event.getY());

		if( !mBoardBounds.contains(x, y) )
		{
			int xx;
			int yy;

			if( x > mBoardBounds.right )
			{
				xx = COLS - 1;
			}
			else if( x < mBoardBounds.left )
			{
				xx = 0;
			}
			else
			{
				xx = ( x - mBoardBounds.left ) / ( BLOCK_SIZE + PADDING );
			}

			if( y > mBoardBounds.bottom )
			{
				yy = ROWS - 1;
			}
			else if( y < mBoardBounds.top )
			{
				yy = 0;
			}
			else
			{
				yy = ( y - mBoardBounds.top ) / ( BLOCK_SIZE + PADDING );
			}

			Gem g = findGem( xx, yy );

			if( g != null )
			{
				used = g.onTouchEvent(event, false);
			}
		}

		return used;
	}

	@Override
	public int[] getButtonRes()
	{
		int[] b;

		if( mStatus == STATUS_WIN || mStatus == STATUS_FAIL )
		{
			b = BUTTON_RES_END;
		}
		else if( mStatus == STATUS_PLAYING )
		{
			b = BUTTON_RES_PLAYING;
		}
		else
		{
			b = ( isFinishedScrolling() ? BUTTON_RES_START : BUTTON_RES_EXPLAIN );
		}

		return b;
	}

	@Override
	public Interface.ButtonListener[] getButtonListeners()
	{
		return mListeners;
	}

	/**
	 * Both directions are always checked, so marking covers horizontal and vertical runs. Scoring
	 * follows only when marking finds something.
	 */
	private boolean checkForSets( boolean mark )
	{
		boolean found = false;

		boolean foundHorizontal = checkForSets( true, mark );
		boolean foundVertical = checkForSets( false, mark );

		if( foundHorizontal || foundVertical )
		{
			found = true;
		}

		if( mark && found )
		{
			pointsLoop();
		}

		return found;
	}

	private boolean checkForSets( boolean horizontal, boolean mark )
	{
		boolean found = false;
		int len0 = horizontal ? ROWS : COLS;

		for( int i = 0; i < len0; ++i )
		{
			if( checkForSets(i, horizontal, mark) )
			{
				found = true;
			}
		}

		return found;
	}

	/**
	 * A run-length scan along row i, or column i when horizontal is false. prev stays on the first
	 * gem of a run, so the run's first two gems can be reached at the third match. A locked gem
	 * that was not just destroyed breaks the run, while a gem marked earlier in this scan can
	 * still link runs.
	 */
	private boolean checkForSets( int i, boolean horizontal, boolean mark )
	{
		boolean found = false;
		Gem prev = null;
		int set = 0;
		int len1 = horizontal ? COLS : ROWS;

		for( int z = 0; z < len1; ++ z )
		{
			int px  = ( horizontal ? z : i ) ;
			int py = ( horizontal ? i : z ) ;
			Gem g = findGem(px, py);

			if( g != null && g.isLocked() && !g.isJustDestroyed() )
			{
				prev = null;
				set = 1;
			}
			else
			{
				if (prev != null && g != null)
				{
					if (g.mType != prev.mType)
					{
						prev = g;
						set = 1;
					}
					else
					{
						if (g.mType == prev.mType)
						{
							++set;
						}

						// At the third match the two earlier gems are marked, and the set joins
						// any set one of the three already belongs to, such as an L or T crossing.
						if (set == 3)
						{
							found = true;

							if( mark )
							{
								Gem p1 = prev;
								Gem p2 = findGem( p1.mX + (horizontal?1:0), p1.mY +  (!horizontal?1:0) );

								prev = getSetStart( p1, p2, g );

								++prev.mSetCount;
								++prev.mSetCount;

								p1.mSetStart = prev;
								p2.mSetStart = prev;

								p1.destroy();
								p2.destroy();
							}
						}

						// The third gem and each later one add one to the count. A plain run of
						// four therefore gives its set start 2 + 1 + 1 = 4.
						if (set >= 3 && mark)
						{
							++prev.mSetCount;

							g.mSetStart = prev;

							g.destroy();
						}
					}
				}
				else
				{
					prev = g;
					set = 1;
				}
			}
		}

		return found;
	}

	private Gem getSetStart( Gem p1, Gem p2, Gem g3 )
	{
		if (p1.mSetStart != null)
		{
			return p1.mSetStart;
		}
		else if (p2.mSetStart != null)
		{
			return p2.mSetStart;
		}
		else if (g3.mSetStart != null)
		{
			return g3.mSetStart;
		}

		return p1;
	}

	/**
	 * Each just-destroyed gem scores 2 + (setCount - 3) * 2, so a run of 3 gives 2 per gem (6 in
	 * total) and a run of 4 gives 4 per gem (16). The chime plays once per set, on the gem that
	 * stands for it.
	 */
	private void pointsLoop()
	{
		for( int i = 0, gl = mGems.length; i < gl; ++i  )
		{
			if( mGems[i] != null && mGems[i].isLocked() && mGems[i].isJustDestroyed() )
			{
				if( mGems[i].mSetStart == mGems[i] )
				{
					mWorldContainer.getSoundManagerMini().playSound(SoundManager.MINI_CHIME);
				}

				int bonus = ( mGems[i].mSetStart.mSetCount - 3 ) * SCORE_MULTI;

				if( bonus == 1 )
				{
					bonus = 0;
				}

				final int score = SCORE_BASE + bonus;
				mPoints += score;

				int xx = mGems[i].mBounds.centerX();
				int yy = mGems[i].mBounds.centerY();

				mSpawners.add(new StringUp(mWorldContainer, "+" + score, mGems[i].getColor(), xx, yy).setUI(true));
			}
		}
	}

	/**
	 * x and y must be inside the grid. index does no range check, so an out-of-range x would land
	 * in a neighbouring row.
	 */
	private Gem findGem( int x, int y )
	{
		int index = index(x, y);

		return mGems[index];
	}

	/**
	 * Exchanges the two gems' cells and array slots without animation.
	 */
	public void swap( Gem g1, Gem g2 )
	{
		final int x = g1.mX;
		final int y = g1.mY;
		g1.positionTo(g2.mX, g2.mY);
		g2.positionTo(x, y);

		mGems[g1.index()] = g1;
		mGems[g2.index()] = g2;
	}

	/**
	 * Uses the dominant axis of the drag, and a tie goes vertical. For example, g1 (3,2) to g2
	 * (6,3) gives dx 3 > dy 1, so g1 is tried against (4,2) rather than g2 itself.
	 */
	public boolean handleSwap( Gem g1, Gem g2 )
	{
		boolean match;

		int diffX = g2.mX - g1.mX;
		int diffY = g2.mY - g1.mY;

		if( Math.abs( diffX ) > Math.abs( diffY ) )
		{
			match = handleSwap(g1, g2, diffX, true);
		}
		else
		{
			match = handleSwap(g1, g2, diffY, false);
		}

		return match;
	}

	private boolean handleSwap( Gem g1, Gem g2, int diff, boolean horizontal )
	{
		boolean match = false;

		int offX = horizontal ? Util.sign(diff) : 0;
		int offY = ! horizontal ? Util.sign(diff) : 0;

		Gem g3 = findGem(g1.mX + offX, g1.mY + offY);

		// A locked neighbour refuses the swap. A kept swap is only marked and scored by the next
		// updateGems.
		if( !g3.isLocked() )
		{
			swap(g1, g3)	;

			match = checkForSets(false);

			if( !match )
			{
				swap( g1, g3 );
			}
			else
			{
				mSelected = null;
			}
		}

		return match;
	}

	/**
	 * Row-major index: (13, 5) gives 5 * 14 + 13 = 83, the last slot.
	 */
	public static int index( int x, int y )
	{
		return  ( y * COLS + x );
	}
}
