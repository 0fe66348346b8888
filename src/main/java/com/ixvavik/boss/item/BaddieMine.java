/*
 * Stationary blinking mine that, when destroyed with health left, plays an explosion and grows a
 * fading orange circle. Before that, onUpdate cycles mFlashTimer, and getDestroyableBitmap shows
 * the lit bitmap while the timer is negative. destroy sets mExploding. From then on, onUpdate only
 * grows the radius and returns false once it reaches EXPLOSION_SIZE, and draw paints the circle
 * instead of the bitmap.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;

public class BaddieMine extends AttackingObject 
{
	private static final int HEALTH = 25;
	private static final int DAMAGE = 40;
	private static final int POINTS = 1;
	
	private static final int FLASH_TIMER_OFF = 1800;
	
	private static final int FLASH_TIMER_ON = 200;
	
	private static final float EXPLOSION_SIZE = 48f;
	private static final float EXPLOSION_SPEED = 0.25f;
	
	private int mFlashTimer = 0;
	
	private boolean mExploding = false;
	private float mExplosionRadius = 0;
	
	public BaddieMine(WorldContainer wc, float x, float y) 
	{
		super(wc, TYPE_BADDIE_MINE_EMP, x, y, HEALTH);
		// A random start phase keeps neighbouring mines from flashing in step.
		mFlashTimer = (int) (Math.random() * FLASH_TIMER_OFF);
		setDeathUp(true);
		setDestructable(false);
		setDestroySound(SoundManager.FX_EXPLODE_MEDIUM);
	}
	
	@Override
	public int getPoints() 
	{
		return POINTS;
	}

	@Override
	public boolean isHumanCollidable()
	{
		return false;
	}
	
	@Override
	public void drawCollision(Canvas canvas) 
	{
		if (!isActive())
		{
			return;
		}
		PaintShop.COLLISION_PAINT.setColor(0xFFFF0000 | mID);
		// The collision shape is a circle of radius 8, whatever the bitmap's size.
		canvas.drawCircle(((int)mLocationX) - mWorldContainer.getWorld().getLevel().getXScroll(), (int)mLocationY, 8, PaintShop.COLLISION_PAINT);
	}
	
	@Override
	public void draw(Screen screen, Canvas canvas) 
	{
		if (mExploding)
		{
			// Fade goes from 0 to 1 as the radius grows, blending towards full transparency. It is
			// clamped in case the last step overshoots.
			float fade = mExplosionRadius / EXPLOSION_SIZE;
			PaintShop.STANDARD_PAINT.setColor(Util.colorBlend(0xFFFF3300,0x00FF3300, fade > 1 ? 1 : fade));
			canvas.drawCircle(mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), mLocationY, mExplosionRadius, PaintShop.STANDARD_PAINT);
		}
		else
		{
			super.draw(screen, canvas);
		}
	}
	
	@Override
	public Bitmap getDestroyableBitmap() 
	{
		return mWorldContainer.getBitmapManager().get(mFlashTimer < 0 ? BitmapManager.ITEM_BADDIE_MINE_ON : BitmapManager.ITEM_BADDIE_MINE);
	}

	@Override
	protected void populateMatrix(Matrix m, Bitmap bmp, boolean applyScroll)
	{
		m.reset();
		// The extra -2 draws the bitmap 2 px above centre.
		m.setTranslate(bmp.getWidth() / -2, bmp.getHeight() / -2 - 2);
		m.postTranslate((int)mLocationX - (applyScroll ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int)mLocationY);
	}

	@Override
	public boolean onUpdate(int deltaTime) 
	{
		if (!isActive())
		{
			return super.onUpdate(deltaTime);
		}
		if (mExploding)
		{
			return doExplosion(deltaTime);
		}
		mFlashTimer-=deltaTime;
		// The lit window is from 0 down to -200, giving 200 ms lit, after which the timer resets
		// to 1800 ms unlit.
		if (mFlashTimer < -FLASH_TIMER_ON)
		{
			mFlashTimer = FLASH_TIMER_OFF;
		}
		return super.onUpdate(deltaTime);
	}
	
	private boolean doExplosion(int deltaTime)
	{
		// At 0.25 per ms, the radius reaches 48 after 192 ms.
		mExplosionRadius += deltaTime * EXPLOSION_SPEED;
		return mExplosionRadius < EXPLOSION_SIZE;
	}

	@Override
	public int getDamage()
	{
		return DAMAGE;
	}

	@Override
	public int getPlayerHitTimerMax()
	{
		return 0;
	}

	@Override
	public boolean destroyOnPlayerHit()
	{
		return true;
	}
	
	@Override
	public void destroy()
	{
		// With health left, the mine explodes and passes 0 to the base overload. At zero health it
		// takes the plain base destroy.
		if (mHealth != 0)
		{
			ProximitySoundManager.playSingle(this, SoundManager.FX_EXPLODE_MEDIUM);
			mExploding = true;
			super.destroy(0);
		}
		else
		{
			super.destroy();
		}
	}
}
