/*
 * Plays the closing scene: a planet rises behind the ship, is worn down until it breaks, and then
 * a tiled starfield fades in and scrolls until the level finishes and shows a closing caption.
 * Nothing updates or draws until createObjects sets mReady. After that, onUpdate counts down a
 * chain of millisecond timers: the rise delay, the climb, the destroy delay, per-update damage
 * until the planet's own update reports it gone, then the hyper delay and the game-over delay.
 * Objects the planet spawns land in mSpaceSpawners and are moved into mSpaceObjects on each
 * update, with both lists changed only under their locks. Using the console in the ship starts the
 * credits fade.
 */
package com.ixvavik.boss.level;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropGem;
import com.ixvavik.boss.google.Achievements;
import com.ixvavik.boss.google.GoogleGames;
import com.ixvavik.boss.item.BaddieEndScanner;
import com.ixvavik.boss.item.DestroyableBasic;
import com.ixvavik.boss.item.DestroyableObject;
import com.ixvavik.boss.item.EndDrone;
import com.ixvavik.boss.item.ItemBlockingInvisible;
import com.ixvavik.boss.item.ItemInteractive;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.ui.Interface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LevelEpilogue extends Level
{
	/**
	 * Timers are in milliseconds and are counted down by the msec passed to onUpdate. The rise and
	 * destroy delays run before the planet is hit; the hyper and game-over delays run after it is
	 * gone.
	 */
	private final static int PLANET_DESTROY_DELAY		= 4000;
	private final static int HYPER_DELAY		= 6000;
	private final static int PLANET_RISE_DELAY	= 12000;
	private final static int GAME_OVER_DELAY		= 10000;
	/**
	 * HYPER_FADE_IN is the last stretch of the hyper delay, during which the starfield fades in
	 * and scrolls. CREDITS_FADE is how long the credits take to fade in.
	 */
	private final static int HYPER_FADE_IN		= 2000;
	private final static int CREDITS_FADE		= 4000;
	/**
	 * PLANET_DAMAGE is applied once per update after the destroy delay runs out.
	 */
	private final static int PLANET_HEALTH		= 4000;
	private final static int PLANET_DAMAGE		= 6;
	/**
	 * Speeds are per millisecond. At 0.01, a 16 ms update lifts the planet 0.16, so the climb from
	 * y 240 to 216 takes about 2400 ms. The negative hyper speed moves the starfield toward
	 * negative x.
	 */
	private final static float PLANET_RISE_SPEED	= 0.01f;
	private final static float HYPER_SPEED		= -0.1f;
	
	/**
	 * Each constant below takes the next value of resIndex, 0 through 10, which must match its
	 * position in RES; this works only because resIndex is declared before them.
	 */
	private static int resIndex 				= 0;
	
	public final static int BG_SHIP				= resIndex ++;
	public final static int BG_FIELD			= resIndex ++;
	public final static int BG_SPACE			= resIndex ++;
	public final static int BG_SPACE_HYPER		= resIndex ++;
	public final static int BG_PLANET			= resIndex ++;
	
	public final static int END_DRONE_BASE		= resIndex ++;
	public final static int END_DRONE_BEAM		= resIndex ++;
	public final static int END_DRONE_SHIELD	= resIndex ++;
	public final static int END_SCANNER			= resIndex ++;
	public final static int END_CONSOLE			= resIndex ++;
	public final static int END_CREDITS			= resIndex ++;
	
	/**
	 * Drawable IDs in the same order as the index constants above; those indices are what the code
	 * passes to getLevel.
	 */
	private final static int[]	RES	= 
	{
		R.drawable.level_end_ship,
		R.drawable.level_end_field,
		R.drawable.level_ship_background,
		R.drawable.level_ship_background_hyper,
		R.drawable.level_ship_background_planet_destroy,
		
		R.drawable.item_end_drone,
		R.drawable.item_end_drone_beam,
		R.drawable.item_end_drone_shield,
		R.drawable.item_end_scanner,
		R.drawable.level_end_console,
		R.drawable.level_end_credits
	};
	
	private DestroyableBasic 		mPlanet;
	private BitmapShader			mHyperShader;

	private EndDrone				mDrone;

	/**
	 * Background objects that are updated and drawn behind the ship.
	 */
	private final List<WorldObject> mSpaceObjects;
	/**
	 * Receives what the planet spawns and is emptied into mSpaceObjects at the end of each
	 * updateSpaceObjects call.
	 */
	private final List<WorldObject> mSpaceSpawners;
	/**
	 * Scratch copy used only by drawSpaceObjects so it can draw outside the lock.
	 */
	private final List<WorldObject> mSpaceDrawers;
	
	private int						mPlanetRiseDelay;
	private int						mPlanetDestroyDelay;
	private float					mHyperOffset;
	private int						mHyperDelay;
	private int						mCreditsFade			= CREDITS_FADE;
	private int						mGameOverDelay			= GAME_OVER_DELAY;
	
	private boolean					mPlanetDestroyed		= false;
	/**
	 * Stays false until createObjects has built the planet and drone; drawBackground and onUpdate
	 * check it so they never touch those fields before then.
	 */
	private boolean					mReady					= false;
	
	/**
	 * Set once by onCredits, which keeps a repeated interaction from saving, unlocking or playing
	 * the sound again.
	 */
	private boolean					mCreditsDraw			= false;

	public LevelEpilogue(WorldContainer container)
	{
		super(container, LEVEL_ID_EPILOGUE, LEVEL_ID_ARCADE);
		
		DestroyableObject.createCacheFull();
		
		mSpaceObjects	= Collections.synchronizedList(new ArrayList<WorldObject>());
		mSpaceSpawners	= Collections.synchronizedList(new ArrayList<WorldObject>());
		mSpaceDrawers 	= new ArrayList<WorldObject>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int[] getLevelResources()
	{
		return RES;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getLevelMusic()
	{
		return AppBoss.MUSIC_CREDIT;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void create(boolean reset)
	{
		createInteractives(reset);
		createObjects(reset);
		createTriggers(reset);
		
		// REPEAT on both axes lets the bitmap tile the whole canvas at any mHyperOffset.
		mHyperShader = new BitmapShader
		(
			mWorldContainer.getBitmapManager().getLevel(BG_SPACE_HYPER),
			Shader.TileMode.REPEAT,
			Shader.TileMode.REPEAT
		);
		
		if(reset)
		{
			synchronized (mSpaceObjects)
			{
				mSpaceObjects.clear();
			}
			
			synchronized (mSpaceSpawners)
			{
				mSpaceSpawners.clear();
			}
		}

		mCreditsDraw	= false;
		mCreditsFade	= CREDITS_FADE;
		mGameOverDelay	= GAME_OVER_DELAY;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createInteractives(boolean reset)
	{
		// The console is added both to the world's spawn list and to mInteractives.
		List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		
		ItemInteractive console = new ItemInteractive(mWorldContainer, 204, 184)
		{
			/**
			 * {@inheritDoc}
			 */
			@Override
			public boolean onUpdate(int msec)
			{
				// Returning true keeps the console in play, in the same way that
				// updateSpaceObjects drops an object whose update returns false.
				setZIndex(Z_INDEX_BEHIND);

				return true;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public boolean isCollidable()
			{
				return false;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void draw(Screen screen, Canvas canvas)
			{
				Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel(END_CONSOLE);

				// Centres the bitmap on mLocationX and puts its bottom edge at mLocationY.
				canvas.drawBitmap(bitmap, mLocationX - bitmap.getWidth()/2, mLocationY - bitmap.getHeight(), null);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public int getInteractWidth()
			{
				Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel(END_CONSOLE);
				
				return bitmap.getWidth();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onInteract()
			{
				// Starts the credits; the event-based overload below does nothing.
				onCredits();
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onInteract(LevelEventInteractive event)
			{
			}
		};

		spawners.add(console);
		mInteractives.add(console);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createObjects(boolean reset)
	{
		List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		
		mWorldContainer.getScreen().setClip(false);
		
		mWorldContainer.getWorld().getGumball().destroyNotExist();
		
		setScrollMax(0);

		//----------------------------------------- Planet ---------------------------------------------
		Bitmap planet = mWorldContainer.getBitmapManager().getLevel(BG_PLANET);
		
		{
			// The planet starts at y 240, below the 216 threshold in updatePlanet, so it must
			// climb 24 units before the destroy countdown begins.
			mPlanet = new DestroyableBasic
			(
				mWorldContainer,
				215,
				240,
				PLANET_HEALTH,
				planet
			);

			// The planet's spawns go into mSpaceSpawners instead of the world spawn list, so they
			// are updated and drawn as part of the background behind the ship.
			mPlanet.setSpawnTarget(mSpaceSpawners);
			mPlanet.setDeathUp(true);
		}

		// These timers are reset here on every create, reset or not.
		mPlanetDestroyed		= false;
		mPlanetRiseDelay		= PLANET_RISE_DELAY;
		mPlanetDestroyDelay		= PLANET_DESTROY_DELAY;
		
		mHyperDelay				= HYPER_DELAY;
		
		//----------------------------------------- Drone ---------------------------------------------		
		{
			mDrone = new EndDrone
			(
				mWorldContainer,
				32,
				240,
				END_DRONE_BASE,
				END_DRONE_BEAM,
				END_DRONE_SHIELD
			);

			mDrone.setAscend(0, 108, 0.25f, -0.00025f);
		}
		
		//-------------------------------------- Drop -------------------------------------------------
		{
			// The gem starts 14 units below the drone.
			DropGem gem = new DropGem(mWorldContainer, mDrone.getLocationX(), mDrone.getLocationY() + 14);
			
			mDrone.setTransports(gem, mWorldContainer.getWorld().getHuman());
			
			spawners.add(mDrone);
			spawners.add(gem);
		}
		
		//-------------------------------------- Scanner ----------------------------------------------
		{
			// There are two scanners at x 396, one at y 80 and one at y 168.
			WorldObject baddie = new BaddieEndScanner(mWorldContainer, 396, 80).activate();
			
			spawners.add(baddie);
		}
		
		//-------------------------------------- Scanner ----------------------------------------------
		{
			WorldObject baddie = new BaddieEndScanner(mWorldContainer, 396, 168).activate();
			
			spawners.add(baddie);
		}
		
		//-------------------------------------- Shield ----------------------------------------------
		{
			ItemBlockingInvisible shield = new ItemBlockingInvisible(mWorldContainer, 88, 184, 34, 40);
			
			spawners.add(shield);
		}
		
		// This is set last so that update and draw only ever see a fully built planet and drone.
		mReady = true;
	}

	/**
	 * Only the first call does anything: it saves progress, unlocks the achievement and plays the
	 * success sound. The credits then fade in while onUpdate counts mCreditsFade down.
	 */
	protected void onCredits()
	{
		if(!mCreditsDraw)
		{
			mCreditsDraw = true;
			
			saveProgress(false);
			
			Achievements.unlock(mWorldContainer.getActivity(), R.string.achievement_arcade);
			
			mWorldContainer.getSoundManagerMini().playSound(SoundManager.MINI_SUCCESS);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createTriggers(boolean reset)
	{
		// No triggers
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void drawBackground(Screen screen, Canvas canvas)
	{
		// Layers from back to front: the still space image while mHyperDelay > 0, the scrolling
		// starfield once it is under HYPER_FADE_IN (both show during the fade), the planet until
		// it is destroyed, the space objects, and then the ship.
		if(mReady)
		{
			if(mHyperDelay > 0)
			{
				Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel(BG_SPACE);
				
				canvas.drawBitmap(bitmap, 0, 0, null);
			}
			
			if(mHyperDelay < HYPER_FADE_IN)
			{
				PaintShop.SCRATCH_DRAW_MATRIX.reset();
				PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(mHyperOffset, 0);
		
				mHyperShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
	
				PaintShop.STANDARD_PAINT.setShader(mHyperShader);
				// The fade factor is 1 − delay/2000: 0 at 2000, 0.5 at 1000, and 1 at 0.
				PaintShop.STANDARD_PAINT.setAlpha(Util.alpha(255, 1.0f - ((float)mHyperDelay / HYPER_FADE_IN)));
	
				canvas.drawPaint(PaintShop.STANDARD_PAINT);
				
				// STANDARD_PAINT is a shared static, so its alpha and shader are put back after
				// use.
				PaintShop.STANDARD_PAINT.setAlpha(255);
				PaintShop.STANDARD_PAINT.setShader(null);
			}
			
			if(!mPlanetDestroyed)
			{
				mPlanet.draw(screen, canvas);
			}
			
			drawSpaceObjects(screen, canvas);
			
			drawShip(canvas);
		}
	}

	private void drawShip(Canvas canvas)
	{
		Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel(BG_SHIP);
		
		canvas.drawBitmap(bitmap, 0, 0, null);

		if(mCreditsDraw)
		{
			// The fade factor is 1 − mCreditsFade/4000: 0 at the start, 0.5 at 2000, and 1 once
			// the countdown reaches 0.
			PaintShop.BITMAP_PAINT.setAlpha(Util.alpha(255, 1.0f - ((float)mCreditsFade / CREDITS_FADE)));
			bitmap = mWorldContainer.getBitmapManager().getLevel(END_CREDITS);
			
			canvas.drawBitmap(bitmap, 150, 92, PaintShop.BITMAP_PAINT);
		}
		
		// The field image is hidden only while the drone is within 48 units of (86, 116).
		if(!(Util.distance(86, 116, mDrone.getLocationX(), mDrone.getLocationY()) < 48))
		{
			bitmap = mWorldContainer.getBitmapManager().getLevel(BG_FIELD);
			canvas.drawBitmap(bitmap, 77, 88, null);
		}
	}

	/**
	 * Copies the references while holding the lock, then draws after releasing it, so draw calls
	 * never hold mSpaceObjects.
	 */
	private void drawSpaceObjects(Screen screen, Canvas canvas)
	{
		int size;
		
		synchronized (mSpaceObjects)
		{
			size = mSpaceObjects.size();
			mSpaceDrawers.clear();
			
			for (int i = 0; i < size; i++)
			{
				mSpaceDrawers.add(mSpaceObjects.get(i));
			}
		}

		for (int i = 0; i < size; i++)
		{
			mSpaceDrawers.get(i).draw(screen, canvas);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void drawForeground(Screen screen, Canvas canvas)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUpdate(final int msec)
	{
		super.onUpdate(msec);
		
		if(mReady)
		{
			updatePlanet(msec);
			updateSpaceObjects(msec);
			
			if(mCreditsDraw)
			{
				if(mCreditsFade > 0)
				{
					// The fade and hyper counters stop once they reach zero or below, and they can
					// overshoot into negative values.
					mCreditsFade -= msec;
				}
			}
			
			if(mPlanetDestroyed)
			{
				//Wait for hyper jump
				if(mHyperDelay > 0)
				{
					mHyperDelay -= msec;
				}
				
				// Once 2000 ms of the hyper delay are left (4000 ms after the planet breaks), the
				// starfield starts scrolling and the 10000 ms game-over countdown begins. The
				// level therefore finishes about 14000 ms after the planet is destroyed.
				if(mHyperDelay <= HYPER_FADE_IN)
				{
					mHyperOffset += msec * HYPER_SPEED;
				
					//Wait for game over...
					if(mGameOverDelay > 0)
					{
						mGameOverDelay -= msec;
					}
					else
					{
						// mFinished is set on every update after the delay. The setting check
						// means the unlock and the queued achievement happen only once.
						mFinished = true;
						
						if(!SettingsBoss.isDifficultyLolAvailable())
						{
							SettingsBoss.setDifficultyLolAvailable(true);
							
							GoogleGames.queueAction(mWorldContainer.getActivity(), new GoogleGames.Action(GoogleGames.ACTION_ACHIEVEMENT_UNLOCK, R.string.achievement_lol));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs one phase per call. With the default timers the planet waits 12000 ms, climbs 24 units,
	 * waits 4000 ms, and then takes damage and shakes the screen on every call until it breaks.
	 */
	private void updatePlanet(final int msec)
	{
		if(!mPlanetDestroyed)
		{
			//Wait to fly up 
			if(mPlanetRiseDelay > 0)
			{
				mPlanetRiseDelay -= msec;
			}
			else if(mPlanet.getLocationY() > 216)
			{
				mPlanet.setLocationY(mPlanet.getLocationY() - msec * PLANET_RISE_SPEED);
			}
			else if(mPlanetDestroyDelay > 0)
			{
				mPlanetDestroyDelay -= msec;
			}
			else
			{
				mPlanet.damage(PLANET_DAMAGE);

				// The planet's own update runs only in this final phase. A false result marks it
				// destroyed, which stops it being drawn and starts the hyper countdown.
				mPlanetDestroyed = !mPlanet.onUpdate(msec);
				
				mWorldContainer.getScreen().shake(4, 0.96f);
			}
		}
	}
	
	/**
	 * The first pass removes objects whose update returns false. The second moves the new spawns
	 * in; those spawns are not updated until the next call. The locks are always taken in the
	 * order mSpaceObjects then mSpaceSpawners.
	 */
	private void updateSpaceObjects(final int msec)
	{
		synchronized (mSpaceObjects)
		{
			Iterator<WorldObject> iterator = mSpaceObjects.iterator();
			
			while (iterator.hasNext())
			{
				WorldObject object = iterator.next();
	
				if (!object.onUpdate(msec))
				{
					iterator.remove();
				}
			}
		}
		
		synchronized (mSpaceObjects)
		{
			synchronized (mSpaceSpawners)
			{
				int size = mSpaceSpawners.size();
				
				for (int i = 0; i < size; i++)
				{
					mSpaceObjects.add(mSpaceSpawners.get(i));
				}
	
				mSpaceSpawners.clear();
			}
		}
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getWidth()
	{
		return 1024;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getBackgroundWidth()
	{
		return 430;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getHumanStartX()
	{
		return 32;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getHumanStartY()
	{
		return -512;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getGumballStartX()
	{
		return 800;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getTargetTime()
	{
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void drawGameOver(Screen screen, Canvas canvas)
	{
		// Until the game-over delay runs out, the normal game-over drawing is used; after that, a
		// centred caption is drawn near the top.
		if(mGameOverDelay > 0)
		{
			super.drawGameOver(screen, canvas);
		}
		else
		{
			PaintShop.TEXT_PAINT.setColor(0xFFFFFFFF);
			PaintShop.TEXT_PAINT.setTextSize(16);
			PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.CENTER);

			Interface.drawShadowText
			(
				canvas,
				screen.getResources().getString(R.string.the_end),

				canvas.getWidth()/2,
				44,
				2,

				PaintShop.TEXT_PAINT
			);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isFail()
	{
		// Reports failure once the game-over delay has run out, which is the same moment
		// drawGameOver switches to the caption, or whenever the human is dead.
		return mGameOverDelay <= 0 || !mWorldContainer.getWorld().getHuman().isAlive();
	}
}
