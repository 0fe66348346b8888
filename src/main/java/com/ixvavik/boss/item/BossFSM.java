/*
 * Runs a boss that drifts around its spawn point, loops a 25-frame animation and attacks in two
 * ways. The animation frame drives the bomb: frames 1 to 14 carry a held AttackingBomb along a
 * fixed path, frame 15 releases a new bomb into the world, and the held one stays hidden from
 * release until frame 1 comes round. Separately, a laser countdown hits the player each time it
 * passes zero and draws a beam while negative. While destroying, only the animation advances.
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
import com.ixvavik.boss.gfx.Animation;
import com.ixvavik.boss.gfx.ParticleDeath;
import com.ixvavik.boss.google.Achievements;
import com.ixvavik.boss.level.LevelCity;
import com.ixvavik.boss.weapons.AttackingBomb;

public class BossFSM extends AttackingObject
{
	public static final int HEALTH = 2000;
	public static final int DAMAGE = 80;

	public static final int PLAYER_HIT_TIMER = 600;

	private static final int LASER_TIMER = 5000;
	private static final int LASER_DURATION = 280;
	private static final int LASER_DAMAGE = 10;
	
	private static final int POINTS = 100;
	
	private boolean mFired = false;
	private boolean mFirstCycle = true;
	/**
	 * Counts down from LASER_TIMER; crossing below zero is the hit, the span down to
	 * -LASER_DURATION is the visible beam, and then it restarts.
	 */
	private int     mLaserTimer = LASER_TIMER; 
	
	private static final float MOVEMENT_SPEED = 0.3f;
	private static final int MOVEMENT_RANGE_X = 84;
	private static final int MOVEMENT_RANGE_Y = 16;
	
	/**
	 * Field initializers run after the superclass constructor, so these hold the location set
	 * then; movement targets are picked around it.
	 */
	private float mOriginX = mLocationX;
	private float mOriginY = mLocationY;
	
	private float mTargetX = mLocationX;
	private float mTargetY = mLocationY;

	private Animation mAnimation;
	private AttackingBomb mSpawnBomb;
	
	private static final int[] FRAMES = new int[] 
	{ 
		LevelCity.BOSS_FSM_0,
		LevelCity.BOSS_FSM_1,
		LevelCity.BOSS_FSM_2,
		LevelCity.BOSS_FSM_3,
		LevelCity.BOSS_FSM_4,
		LevelCity.BOSS_FSM_5,
		LevelCity.BOSS_FSM_6,
		LevelCity.BOSS_FSM_7,
		LevelCity.BOSS_FSM_8,
		LevelCity.BOSS_FSM_9,
		LevelCity.BOSS_FSM_10,
		LevelCity.BOSS_FSM_11,
		LevelCity.BOSS_FSM_12,
		LevelCity.BOSS_FSM_13,
		LevelCity.BOSS_FSM_14,
		LevelCity.BOSS_FSM_15,
		LevelCity.BOSS_FSM_16,
		LevelCity.BOSS_FSM_17,
		LevelCity.BOSS_FSM_18,
		LevelCity.BOSS_FSM_19,
		LevelCity.BOSS_FSM_20,
		LevelCity.BOSS_FSM_21,
		LevelCity.BOSS_FSM_22,
		LevelCity.BOSS_FSM_23,
		LevelCity.BOSS_FSM_24
	};

	public BossFSM(WorldContainer pWC, float pX, float pY)
	{
		super(pWC, WorldObject.TYPE_BOSS_FSM, pX, pY, HEALTH);

		mAnimation = new Animation(FRAMES, 110, true);
		// The held bomb is only moved and drawn by this boss and is never added to the spawn list;
		// released bombs are new objects.
		mSpawnBomb = new AttackingBomb(mWorldContainer, mLocationX, mLocationY, 0);
		mSpawnBomb.activate();

		setConstantSound(SoundManager.FX_FSM);
	}

	@Override
	public void destroy()
	{
		super.destroy();
		
	    mWorldContainer.getSoundManager().playSound(SoundManager.FX_EXPLODE_BIG);
	}
	
	@Override
	public int getPoints()
	{
		return POINTS;
	}

	@Override
	public int getDamage()
	{
		return DAMAGE;
	}

	@Override
	public int getPlayerHitTimerMax()
	{
		return PLAYER_HIT_TIMER;
	}

	@Override
	public boolean destroyOnPlayerHit()
	{
		return false;
	}

	@Override
	public Bitmap getDestroyableBitmap()
	{
		return mWorldContainer.getBitmapManager().getLevel(FRAMES[mAnimation.getCurrentFrameIndex()]);
	}

	@Override
	public void draw(Screen pS, Canvas pC)
	{
		if (isActive())
		{
			if (!mFired)
			{
				mSpawnBomb.draw(pS, pC);
			}
			
			// Two passes of one line, a wide translucent red one and a thin lighter one on top,
			// from a point left of and above the boss to the player.
			if (mLaserTimer < 0)
			{
				Player player = mWorldContainer.getWorld().getPlayer();
				
				PaintShop.STANDARD_PAINT.setColor(0xaaff0000);
				PaintShop.STANDARD_PAINT.setStrokeWidth(3);
				pC.drawLine(mLocationX - 20, mLocationY - 12, player.getTargetLocationX(), player.getTargetLocationY(), PaintShop.STANDARD_PAINT);
				
				PaintShop.STANDARD_PAINT.setColor(0xffff8888);
				PaintShop.STANDARD_PAINT.setStrokeWidth(1);
				pC.drawLine(mLocationX - 20, mLocationY - 12, player.getTargetLocationX(), player.getTargetLocationY(), PaintShop.STANDARD_PAINT);
			}
			
			super.draw(pS, pC);
		}
	}

	@Override
	protected void populateMatrix(Matrix pMatrix, Bitmap pBitmap, boolean pFollowScroll)
	{
		pMatrix.reset();
		pMatrix.setTranslate(-pBitmap.getWidth() / 2, -pBitmap.getHeight() / 2);
		pMatrix.postTranslate((int) mLocationX - (pFollowScroll ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int) mLocationY);
	}

	@Override
	public void drawCollision(Canvas pC)
	{
		if (isActive())
		{
			PaintShop.COLLISION_PAINT.setColorFilter(mCollisionFilter);
			PaintShop.SCRATCH_UPDATE_MATRIX.reset();

			Bitmap b = getDestroyableBitmap();

			populateMatrix(PaintShop.SCRATCH_UPDATE_MATRIX, b, true);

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
		if (!isActive())
		{
			return super.onUpdate(pTicks);
		}

		// The animation keeps running during destruction, so getDestroyableBitmap keeps changing
		// frames; movement, laser and bomb updates stop.
		mAnimation.onUpdate(pTicks);
		
		if (isDestroying())
		{
			return super.onUpdate(pTicks);
		}
		
		updateSpawnBomb();
		updateLaser(pTicks);
		updatePosition(pTicks);
		
		return super.onUpdate(pTicks);
	}
	
	private void updatePosition(int pTicks)
	{
		// Each update steps a fixed MOVEMENT_SPEED toward the target, not scaled by pTicks; within
		// 8 of it a new target is picked on an ellipse with half-axes 84 and 16 around the origin.
		// For a = 0 the target is mOriginX + 84, mOriginY.
		if (Util.distance(mLocationX, mLocationY, mTargetX, mTargetY) > 8)
		{
			float a = Util.angle(mLocationX, mLocationY, mTargetX, mTargetY);
			mLocationX = mLocationX + (float)Math.sin(-1f * a) * -MOVEMENT_SPEED;
			mLocationY = mLocationY + (float)Math.cos(-1f * a) * -MOVEMENT_SPEED;
		}
		else
		{
			float a = (float) (Math.random() * Math.PI*2);
			mTargetX = mOriginX + (float)Math.cos(a) * MOVEMENT_RANGE_X;
			mTargetY = mOriginY + (float)Math.sin(a) * MOVEMENT_RANGE_Y;
		}
	}
	
	private void updateLaser(int pTicks)
	{
		Player player = mWorldContainer.getWorld().getPlayer();
		
		// While the player is dead the countdown pauses, but only while still positive; a beam
		// already under way runs out and the timer resets.
		if (!player.isAlive() && mLaserTimer > 0)
		{
			return;
		}
		
		int oldTimer = mLaserTimer;
		mLaserTimer -= pTicks;
		
		// Comparing old and new values catches the single update that crosses zero, so each cycle
		// deals damage once. With 16-tick updates, 5 to -11 triggers; -11 to -27 does not.
		if (oldTimer >= 0 && mLaserTimer < 0)
		{
			player.damage(LASER_DAMAGE);
			Achievements.onPlayerHit(mWorldContainer, player, this);
			
			mWorldContainer.getWorld().getSpawnList().add(new ParticleDeath(mWorldContainer, player.getTargetLocationX(), player.getTargetLocationY(), 0xffff0000));
			mWorldContainer.getWorld().getSpawnList().add(new ParticleDeath(mWorldContainer, player.getTargetLocationX(), player.getTargetLocationY(), 0xffff0000));
			mWorldContainer.getWorld().getSpawnList().add(new ParticleDeath(mWorldContainer, player.getTargetLocationX(), player.getTargetLocationY(), 0xffff0000));
			
			ProximitySoundManager.playSingle(this, SoundManager.FX_LASER_1);
			mWorldContainer.getSoundManager().playSound(SoundManager.FX_LASER_HIT);
		}
		
		if (mLaserTimer < -LASER_DURATION)
		{
			mLaserTimer = LASER_TIMER;
		}
	}

	private void updateSpawnBomb()
	{
		int frameIndex = mAnimation.getCurrentFrameIndex();

		// Frame 0 and frames 16 to 24 leave the held bomb where it is; frame 1 snaps it back to
		// the boss and clears mFired, allowing the next release at frame 15.
		if (frameIndex == 1)
		{
			mFired = false;

			mSpawnBomb.setLocationX(mLocationX);
			mSpawnBomb.setLocationY(mLocationY + 26);
		}
		else if (frameIndex == 2)
		{
			mSpawnBomb.setLocationY(mLocationY + 28);
		}
		else if (frameIndex == 3)
		{
			mSpawnBomb.setLocationY(mLocationY + 30);
		}
		else if (frameIndex == 4)
		{
			mSpawnBomb.setLocationY(mLocationY + 32);
		}
		else if (frameIndex == 5)
		{
			mSpawnBomb.setLocationY(mLocationY + 34);
		}
		else if (frameIndex == 6)
		{
			mSpawnBomb.setLocationX(mLocationX + 2);
			mSpawnBomb.setLocationY(mLocationY + 36);
		}
		else if (frameIndex == 7)
		{
			mSpawnBomb.setLocationX(mLocationX + 5);
			mSpawnBomb.setLocationY(mLocationY + 38);
		}
		else if (frameIndex == 8)
		{
			mSpawnBomb.setLocationX(mLocationX + 8);
			mSpawnBomb.setLocationY(mLocationY + 41);
		}
		else if (frameIndex == 9)
		{
			mSpawnBomb.setLocationX(mLocationX + 10);
			mSpawnBomb.setLocationY(mLocationY + 44);
		}
		else if (frameIndex == 10)
		{
			mSpawnBomb.setLocationX(mLocationX + 11);
			mSpawnBomb.setLocationY(mLocationY + 45);
		}
		else if (frameIndex == 11)
		{
			mSpawnBomb.setLocationX(mLocationX + 10);
			mSpawnBomb.setLocationY(mLocationY + 45);
		}
		else if (frameIndex == 12)
		{
			mSpawnBomb.setLocationX(mLocationX + 6);
			mSpawnBomb.setLocationY(mLocationY + 47);
		}
		else if (frameIndex == 13)
		{
			mSpawnBomb.setLocationX(mLocationX - 8);
			mSpawnBomb.setLocationY(mLocationY + 48);
		}
		else if (frameIndex == 14)
		{
			mSpawnBomb.setLocationX(mLocationX - 22);
			mSpawnBomb.setLocationY(mLocationY + 50);
		}
		else if (frameIndex == 15)
		{
			createBomb();
		}
	}

	private void createBomb()
	{
		// The first cycle sets mFired without spawning, so no bomb is released in that loop even
		// if frame 15 lasts several updates.
		if (mFirstCycle)
		{
			mFirstCycle = false; // don't spawn a bomb the first time around.
			mFired = true;
			return;
		}

		// Frame 15 can last several updates; mFired keeps it to one bomb per loop.
		if (mFired)
		{
			return;
		}

		// Released 6 further left than the held bomb's frame-14 spot, at the same height.
		mWorldContainer.getWorld().getSpawnList().add(new AttackingBomb(mWorldContainer, mLocationX - 28, mLocationY + 50, -1));
		mFired = true;
	}
}
