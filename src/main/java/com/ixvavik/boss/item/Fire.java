/*
 * A burning patch that falls until blocked below or until y reaches 184, then burns in place as a
 * pool of ParticleFire. Particles are respawned at its base as they expire. Through
 * AttackingObject it hurts the player without being destroyed by the hit or by damage. Its life is
 * unlimited unless setMaxLife is called or it enters a sprinkler zone. A limited fire burns down
 * ten times faster in sprinklers and ends once its life is spent and every particle is out.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleFire;

public class Fire extends AttackingObject
{
	private static final int DAMAGE = 3;
	private static final int HIT_TIMER = 500;

	public static final int PARTICLE_COUNT_MULTI = 8;
	public static final int HALF_WIDTH = 2;
	
	private static final float BASE_COLOR_SHIFT_SPEED = 0.001f;
	
	private float mFallSpeed = 0f;
	private boolean mDoneFalling = false;
	
	private float mBaseColorShift = 0f;
	
	/**
	 * Integer.MIN_VALUE is the sentinel for no time limit, as checked by isTimeLimited.
	 */
	private int mLife = Integer.MIN_VALUE;
	
	private final ParticleFire[] mParticles;
	
	public Fire(WorldContainer worldContainer, int locationX, int locationY)
	{
		super(worldContainer, WorldObject.TYPE_ITEM_FIRE, locationX, locationY, 1);
		
		// Twice the multiplier, which gives 16 particles for Fire; subclasses can override
		// getParticleCountMulti.
		mParticles = new ParticleFire[getParticleCountMulti() * 2];
		
		createParticles(mParticles);
		
		setZIndex(Z_INDEX_REGULAR);
		setDestructable(false);
	}
	
	protected int getParticleCountMulti()
	{
		return PARTICLE_COUNT_MULTI;
	}
	
	public void setMaxLife(int maxLife)
	{
		mLife = maxLife;
	}
	
	@Override
	public int getDamage()
	{
		return DAMAGE;
	}
	
	@Override
	public int getPlayerHitTimerMax()
	{
		return HIT_TIMER;
	}
	
	@Override
	public boolean destroyOnPlayerHit()
	{
		return false;
	}
	
	@Override
	public boolean isCollidable()
	{
		// A spent fire stops colliding while its last particles die out.
		return !isTimeLimited() || mLife > 0;  
	}
	
	@Override
	public void damage(int damage)
	{
		
	}
	
	@Override
	public Bitmap getDestroyableBitmap()
	{
		return null;
	}
	
	@Override
	protected void populateMatrix(Matrix matrix, Bitmap bitmap, boolean view)
	{
	
	}
	
	public boolean isTimeLimited()
	{
		return mLife != Integer.MIN_VALUE;
	}
	
	@Override
	public void drawCollision(Canvas canvas)
	{
		// The rectangle's colour carries mID in its low bits over opaque red.
		PaintShop.COLLISION_PAINT.setColor(0xffff0000 | mID);
		
		// The rectangle is 2*HALF_WIDTH wide and 6 tall, ending at the fire's base, and shifted by
		// the level scroll into screen x.
		canvas.drawRect(mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() - HALF_WIDTH, mLocationY - 6, mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() + HALF_WIDTH, mLocationY, PaintShop.COLLISION_PAINT);
	}

	@Override
	public void draw(Screen screen, Canvas canvas)
	{
		for (int i = 0; i < mParticles.length; i++)
		{
			if (mParticles[i].isAlive())
			{
				mParticles[i].draw(screen, canvas);
			}			
		}
	}

	@Override
	public boolean onUpdate(int timeEllapsed)
	{
		if (isActive())
		{
			boolean sprinkler = mWorldContainer.getWorld().getLevel().isSprinklerZone((int) mLocationX);
			
			if (isTimeLimited())
			{
				// A sprinkler multiplies the drain: a 16-unit update removes 160 life instead of
				// 16.
				mLife -= (sprinkler ? 10 : 1) * timeEllapsed;
				if (mLife < 0 && !isParticleAlive())
				{
					return false;
				}
			}
			else if (sprinkler)
			{
				// An unlimited fire entering a sprinkler becomes limited with 30000 life, which
				// lasts 3000 time units at the tenfold drain.
				mLife = 30000;
			}
			
			if (!mDoneFalling)
			{
				updateFall(timeEllapsed);
			}
			
			mBaseColorShift += BASE_COLOR_SHIFT_SPEED * timeEllapsed;
			if (mBaseColorShift > 2f)
			{
				mBaseColorShift = 0f;
			}
			
			for (int i = 0; i < mParticles.length; i++)
			{
				boolean outside = mParticles[i].onUpdate(timeEllapsed);
				// A particle whose onUpdate returns false is respawned only while the fire still
				// has life. Once life is spent, particles die out and isParticleAlive can turn
				// false.
				if (!outside && (!isTimeLimited() || (mLife >= 0)))
				{
					resetParticle(mParticles[i]);
				}
			}
		}
		
		return super.onUpdate(timeEllapsed);
	}
	
	private void updateFall(int timeEllapsed)
	{
		// Fall speed grows by 0.0001 per time unit, and the fall continues until y reaches 184 or
		// the object is blocked below.
		if (mLocationY < 184 && !isBottomBlocked(1, 0))
		{
			mFallSpeed += 0.0004f * timeEllapsed / 4f;
			mLocationY += mFallSpeed * timeEllapsed;
		}
		else
		{
			int blockingHeight = 184;
			if (mLocationY < 184)
			{
				// The lookup starts from the position before this update's step, so the fire snaps
				// onto the surface it reached; at y 184 or below, 184 itself is the floor.
				blockingHeight = mWorldContainer.getWorld().getBlockingHeightDown((int) mLocationX, (int) (mLocationY - mFallSpeed * timeEllapsed));
			}
			if (mLocationY > blockingHeight)
			{
				mLocationY = blockingHeight;
			}
			mDoneFalling = true;
		}
	}
	
	private boolean isParticleAlive()
	{
		boolean isAlive = false;
		for (int i = 0; i < mParticles.length; i++)
		{
			if (mParticles[i].isAlive())
			{
				isAlive = true;
				break;
			}			
		}
		return isAlive;
	}
	
	private void createParticles(ParticleFire[] particles)
	{
		for (int i = 0; i < particles.length; i++)
		{
			particles[i] = new ParticleFire(
					mWorldContainer,
					0f,
					0f,
					(int) (Math.random() * 4000),
					0, 0);
		}
	}
	
	protected void resetParticle(ParticleFire particle)
	{
		// Each respawn picks one of two parameter sets with equal odds. The first argument ranges
		// over 400–799 for one and 800–1599 for the other.
		boolean base = Math.random() > 0.5 ? true : false;
		if (base)
		{
			particle.setParams((int) (Math.random() * 400) + 400, 0xffff8a00, 0xffffc000);
		}
		else
		{
			particle.setParams((int) (Math.random() * 800) + 800, 0xffff6600, 0xff888844);
		}
		// (0.5-r)*4 spreads x within ±HALF_WIDTH of the centre, and y starts just above the base.
		particle.setLocationX(mLocationX + (0.5f - (float) Math.random()) * HALF_WIDTH * 2);
		particle.setLocationY(mLocationY - 0.01f);
	}
}
