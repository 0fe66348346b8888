/*
 * Draws a non-colliding, decorative light post behind other objects, with its bottom at y 184. The
 * light stays on for a random stretch, then shows the off bitmap briefly. When the post leaves the
 * view, it moves 470 units sideways so a single post keeps reappearing on screen.
 */
package com.ixvavik.boss.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.WorldObject;

public class LightPost extends WorldObject {
	private static final int
	FLICKER_TIME = 100,
	FLICKER_TIMER_MAX = 20000,
	FLICKER_TIMER_MIN = FLICKER_TIMER_MAX - 8000;
	
	private final Bitmap mBitmap;
	private final Bitmap mBitmapOff;
	private int mFlickerTimer;
	
	public LightPost(WorldContainer aWorldContainer, float aX,
			Bitmap aBitmapOn, Bitmap aBitmapOff) {
		super(aWorldContainer, TYPE_ITEM_LEVEL, aX, 184);
		
		mBitmap = aBitmapOn;
		mBitmapOff = aBitmapOff;
		
		// A random start between 0 and 20000 keeps several posts from flickering in step.
		mFlickerTimer = (int) (Math.random() * FLICKER_TIMER_MAX);
		
		setZIndex(Z_INDEX_BEHIND);
	}
	
	@Override public boolean isCollidable() { return false; }
	
	@Override
    public void draw(Screen aScreen, Canvas aCanvas) {
			// A negative timer means the light is in its off phase.
			Bitmap lBitmap = mFlickerTimer < 0 ? mBitmapOff : mBitmap;
			aCanvas.drawBitmap(lBitmap,
					mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() - lBitmap.getWidth() / 2,
					mLocationY - lBitmap.getHeight(), null);
    }
	
	@Override public boolean onUpdate(int aElapsed) {
		mFlickerTimer -= aElapsed;
		// The off phase lasts until the timer drops below -100.
		if (mFlickerTimer < 0 && mFlickerTimer < -FLICKER_TIME)
			resetFlicker();
		
		// The post wraps by 470 when its screen x goes below -20 or above 450.
		if (mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() < -20) mLocationX += 470;
		if (mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() > 450) mLocationX -= 470;
		
		return true;
	}
	
	private void resetFlicker() {
		// 12000 times a random fraction, plus 12000 minus 4000, gives an on-time between 8000 and
		// 20000.
		mFlickerTimer = (int) (Math.random() * FLICKER_TIMER_MIN) + FLICKER_TIMER_MIN - 4000; }
}
