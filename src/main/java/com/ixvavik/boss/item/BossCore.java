/*
 * Runs one boss core: a base bitmap with a core sprite that bobs up and down inside it, guarded by
 * a BossCoreShield that it spawns itself. Each onUpdate bobs the core while it is alive and lets
 * the big variant fire plasma balls at a nearby player. After the core is beaten it runs a
 * 500-tick countdown that ends in a particle burst and then endless sparks. The core counts as
 * beaten at half health, not zero, and that is when it destroys its shield; its own destroy does
 * nothing.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleBasicMover;
import com.ixvavik.boss.level.LevelShip;
import com.ixvavik.boss.weapons.AttackingPlasmaball;

import java.util.List;

public class BossCore extends AttackingObject
{
	/**
	 * Indexed by the type, CORE_SMALL or CORE_BIG, as are COLOR, CORE_OFFSET and SPARK_OFFSET_X;
	 * SPARK_OFFSET_Y holds two entries per type.
	 */
	private static final int[] HEALTH = new int[] { 500, 1500 };

	public static final int CORE_SMALL   = 0;
	public static final int CORE_BIG     = 1;
	
	/**
	 * mCoreY bobs around half of this, 24, which is also where it starts.
	 */
	private static final int CORE_TRAVEL_Y = 48;
	private static final float CORE_ACCELERATION = 0.000006f;
	private static final float CORE_SPEED_MAX = 0.01f;

	private static final int[] COLOR = new int[]
	{ 
		-3960,
		-8917249
	};
	
	private static final int[] CORE_OFFSET = new int[] { -26, -32 };
	
	private static final int SHOT_TIMER    = 4000;  
	private static final int SHOT_DISTANCE = 256;

	private static final int CORE_EXPLODE_PARTICLES = 32;
	
	private static final int[] SPARK_OFFSET_X = new int[] { 10, 14 };
	private static final int[] SPARK_OFFSET_Y = new int[] { -5, -47, -9, -55 };
	private static final int SPARKS_TIMER = 500;
	
	private boolean mExploding = false;
	/**
	 * Counts down only after onKilled sets mExploding, and is pinned at -1 after the burst, which
	 * both hides the core sprite and turns on the sparks.
	 */
	private int mExplodeTimer = 500;
	
	private final BossCoreShield mShield;
	
	/**
	 * Alternates 0 and 1 after each shot, so a big core switches between a single aimed shot and a
	 * three-ball spread.
	 */
	private int mShotMode = 0;
	/**
	 * Starts at zero, so a big core fires on its first update with the player in range.
	 */
	private int mShotTimer;
	
	
	private final int mType;
	private float mCoreY;
	private float mCoreSpeed;
	
	private int mSparksTimer;
	
	public BossCore(WorldContainer pWC, float pX, float pY, int pType)
	{
		super(pWC, WorldObject.TYPE_ITEM_LEVEL_INTERACTIVE, pX, pY, HEALTH[pType]);
		
		mType = pType;
		mCoreY = 24;
		mCoreSpeed = CORE_SPEED_MAX;

		// The shield starts at the same spot and goes into the world's spawn list; the core keeps
		// the reference so onKilled can destroy it.
		mShield = new BossCoreShield(pWC, pX, pY, pType);
		mWorldContainer.getWorld().getSpawnList().add(mShield);
		
		setActivateChainTarget(mShield);
	}

	@Override
	public Bitmap getDestroyableBitmap()
	{
		return mWorldContainer.getBitmapManager().getLevel(mType == CORE_SMALL ? LevelShip.BOSS_SMALL_BASE : LevelShip.BOSS_BIG_BASE);
	}

	// position this thing
	@Override
	protected void populateMatrix(Matrix pMatrix, Bitmap pBitmap, boolean pFollowScroll)
	{
		pMatrix.reset();
		// Centres the bitmap on mLocationX and lifts it by half its own height plus half the base
		// height, so the base bitmap's bottom edge sits on mLocationY.
		pMatrix.setTranslate(-pBitmap.getWidth() / 2, -pBitmap.getHeight() / 2 - getDestroyableBitmap().getHeight() / 2);
		pMatrix.postTranslate((int) mLocationX - (pFollowScroll ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int) mLocationY);
	}
	
	@Override
	public void draw(Screen pSC, Canvas pC)
	{
		if (isActive())
		{
			super.draw(pSC, pC);
			
			// The core sprite stays visible through the countdown after the kill and disappears
			// once the timer is pinned negative.
			if (isAlive() || mExplodeTimer >= 0)
			{
				Bitmap bit = mWorldContainer.getBitmapManager().getLevel(mType == CORE_SMALL ? LevelShip.BOSS_SMALL_CORE : LevelShip.BOSS_BIG_CORE);
				pC.drawBitmap(bit, (mLocationX - mWorldContainer.getWorld().getLevel().getXScroll()) - bit.getWidth()/2, mLocationY + mCoreY + CORE_OFFSET[mType] - 24 - bit.getHeight()/2, null);
			}
		}
	}
	
	// DO NOT CALL SUPERS FUNCTION!
	@Override
	public void drawCollision(Canvas pC)
	{
		if (isActive())
		{
			Bitmap b = getDestroyableBitmap();
			
		    populateMatrix(PaintShop.SCRATCH_UPDATE_MATRIX, b, true);

		    // COLLISION_PAINT and SCRATCH_UPDATE_MATRIX are shared, so the filter is cleared again
		    // after the draw.
		    PaintShop.COLLISION_PAINT.setColorFilter(mCollisionFilter);

		    synchronized (b) 
		    {
		    	pC.drawBitmap(b, PaintShop.SCRATCH_UPDATE_MATRIX, PaintShop.COLLISION_PAINT);
		    }
		    
		    PaintShop.COLLISION_PAINT.setColorFilter(null);
		}
	}

	@Override
	public boolean onUpdate(int pTicks)
	{
		if (isActive() && isAlive())
		{
			updateCore(pTicks);
		}
		
		if (mExploding && mExplodeTimer > 0)
		{
			mExplodeTimer -= pTicks;
			
			if (mExplodeTimer <= 0)
			{
				// keep the timer negative so the core stops drawing and sparks start
				mExplodeTimer = -1;
				explodeCore();
			}
		}
		
		// Once negative the timer never changes again, so sparks keep coming for as long as the
		// object updates.
		if (mExplodeTimer < 0)
		{
			createSparks(pTicks);
		}
		
		if (mType == CORE_BIG && isAlive())
		{
			updateShot(pTicks);
		}
		
		return super.onUpdate(pTicks);
	}
	
	private void updateShot(int pTicks)
	{
		mShotTimer -= pTicks;
		
		// Out of range, the timer is left at zero, so the range check repeats every update and the
		// shot fires as soon as the player is within SHOT_DISTANCE; only a real shot restarts the
		// 4000-tick wait.
		if (mShotTimer <= 0)
		{
			mShotTimer = 0;
			
			float originY = mLocationY + mCoreY + CORE_OFFSET[mType] - 24;
			Player p = mWorldContainer.getWorld().getPlayer();
			
			if (Util.distance(mLocationX, originY, p.getTargetLocationX(), p.getTargetLocationY()) > SHOT_DISTANCE)
			{
				return;
			}
			
			mShotTimer = SHOT_TIMER;

			float a = Util.angle(mLocationX, originY, p.getTargetLocationX(), p.getTargetLocationY());
			fire(mShotMode, originY, a);
			
			mShotMode = (mShotMode + 1) % 2;
		}
	}
	
	private void fire(int pMode, float pOriginY, float pAngle)
	{
		// Mode 0 aims one ball at the player; mode 1 ignores pAngle and fans three balls at 1.5π
		// and a quarter π either side. Each ball gets one 80-tick update before it is spawned.
		if (pMode == 0)
		{
			AttackingPlasmaball fire = new AttackingPlasmaball(mWorldContainer, mLocationX - SPARK_OFFSET_X[mType], pOriginY, pAngle);
			fire.onUpdate(80);
			mWorldContainer.getWorld().getSpawnList().add(fire);
			ProximitySoundManager.playSingle(this, SoundManager.FX_LASER_1);
		}
		else if (pMode == 1)
		{
			float a = (float) (Math.PI * 1.5f);
			AttackingPlasmaball fire = new AttackingPlasmaball(mWorldContainer, mLocationX - SPARK_OFFSET_X[mType], pOriginY, a);
			fire.onUpdate(80);
			mWorldContainer.getWorld().getSpawnList().add(fire);
			
			fire = new AttackingPlasmaball(mWorldContainer, mLocationX - SPARK_OFFSET_X[mType], pOriginY, a-0.7853982f);
			fire.onUpdate(80);
			mWorldContainer.getWorld().getSpawnList().add(fire);
			
			fire = new AttackingPlasmaball(mWorldContainer, mLocationX - SPARK_OFFSET_X[mType], pOriginY, a+0.7853982f);
			fire.onUpdate(80);
			mWorldContainer.getWorld().getSpawnList().add(fire);
			
			ProximitySoundManager.playSingle(this, SoundManager.FX_LASER_1);
			ProximitySoundManager.playSingle(this, SoundManager.FX_LASER_1);
		}
	}
	
	private void createSparks(int pTicks)
	{
		mSparksTimer -= pTicks;
		
		if (mSparksTimer <= 0)
		{
			mSparksTimer = SPARKS_TIMER; 
			
			// Rounding gives 0 to 4, with 0 and 4 half as likely. Even values put the spark right
			// of mLocationX, odd values left; 3 and 4 take the type's first Y offset with a
			// negative Y speed, 0 to 2 the second with a positive one at 0.6 the size. Big core,
			// 3: x = mLocationX - 14, y = mLocationY - 9.
			int whichSpark = (int) Math.round(Math.random() * 4);
			
			float pX = mLocationX + SPARK_OFFSET_X[mType] * (whichSpark%2 == 0 ? 1 : -1);
			float pY = mLocationY + SPARK_OFFSET_Y[mType*2 + (whichSpark > 2 ? 0 : 1) ];
			int pColor = COLOR[mType];
			float pXSpeed = Util.randomPlusMinus(0.01f);
			float pYSpeed = (0.06f * (float)Math.random()) * (whichSpark > 2 ? -1f : 0.6f);
			
			ParticleBasicMover part = new ParticleBasicMover(mWorldContainer, pX, pY, 1200, pColor, pXSpeed, pYSpeed);
			mWorldContainer.getWorld().getSpawnList().add(part);
		}
	}
	
	private void explodeCore()
	{
		List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();
		
		// All 32 particles start at the core's drawn centre, live 2400 ticks and get random
		// speeds.
		for (int i = 0; i < CORE_EXPLODE_PARTICLES; i++)
		{
			float pXSpeed = Util.randomPlusMinus(0.08f);
			float pYSpeed = Util.randomPlusMinus(0.04f);

			ParticleBasicMover part = new ParticleBasicMover(mWorldContainer,
					mLocationX, mLocationY + mCoreY + CORE_OFFSET[mType] - 24, 2400, COLOR[mType], pXSpeed, pYSpeed);
			spawnList.add(part);
		}
	}
	
	private void updateCore(int pTicks)
	{
		// Speed always accelerates toward mCoreY = 24 and is capped only in the direction of
		// acceleration. From 24 at 0.01, slowing by 0.000006 per tick takes about 1667 ticks and
		// carries the core roughly 8 past 24 before it turns back.
		mCoreY += mCoreSpeed * pTicks;
		
		int dir = mCoreY > CORE_TRAVEL_Y/2 ? -1 : 1;
		mCoreSpeed += dir * (CORE_ACCELERATION * pTicks);

		if (dir == 1 && mCoreSpeed > CORE_SPEED_MAX)
		{
			mCoreSpeed = CORE_SPEED_MAX;
		}
		
		if (dir == -1 && mCoreSpeed < -CORE_SPEED_MAX)
		{
			mCoreSpeed = -CORE_SPEED_MAX;
		}
	}
		
	@Override
	public int getDamage()
	{
		return 0;
	}

	@Override
	public int getPlayerHitTimerMax()
	{
		return 5000;
	}

	@Override
	public boolean destroyOnPlayerHit()
	{
		return false;
	}

	@Override
	public boolean isAlive()
	{
		// Beaten once mHealth drops to half of mHealthMax or below; with a max of 500, at 250.
		return mHealth > mHealthMax/2;
	}

	@Override
	public void damage(int pDamage)
	{
		// Hits after the core is beaten are ignored, so onKilled runs once, on the hit that
		// crosses the half-health line.
		if (isAlive())
		{
			super.damage(pDamage);
			
			if (!isAlive())
			{
				onKilled();
			}
		}
	}
	
	@Override
	public float getTargetLocationY()
	{
		return mLocationY + CORE_OFFSET[mType] + mCoreY;
	}

	@Override
	public void destroy()
	{
		// do nothing
	}

	private void onKilled()
	{
		// Starts the countdown that onUpdate runs; the shield goes at once while the core stays in
		// the world.
		mExploding = true;
		
		mShield.destroy();
		mWorldContainer.getSoundManager().playSound(SoundManager.FX_EXPLODE_FIRE);
	}
}
