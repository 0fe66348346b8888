/*
 * Scanner enemy that sweeps the player with faint scan lines and, at close range, fires a beam
 * that deals repeated small damage. onUpdate measures the distance to the player's target point,
 * runs the damage cooldown and, within SCAN_DISTANCE, refreshes four random points on the player's
 * bitmap. draw reads those points and joins them to the scanner's four corners. mScanPixels is the
 * state shared between the two: onUpdate writes it and draw reads it, so both use the same
 * distance thresholds.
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
import com.ixvavik.boss.google.Achievements;
import com.ixvavik.boss.level.LevelEpilogue;

public class BaddieEndScanner extends AttackingObject {
	
	/**
	 * Milliseconds left before the next hit may land; a hit needs it below zero. Starting at 0
	 * means the first update with a positive delta already allows a hit.
	 */
	private int mDamageTimer;
	
	private static final int HEALTH = 100;

	private static final int DAMAGE = 8;
	private static final int DAMAGE_TIMER = 150;
	
	private static final int SCAN_TIME = 400;
	
	private static final float KILL_DISTANCE = 64;
	private static final float SCAN_DISTANCE = 96;
	
	/**
	 * Staggered countdowns of 0, 100, 200 and 300 ms. Each corner point is therefore re-picked 100
	 * ms after the previous one, not all four at once.
	 */
	private int[] mScanTimers = new int[]{0, (1 * SCAN_TIME) / 4, (2 * SCAN_TIME) / 4, (3 * SCAN_TIME) / 4};
	/**
	 * Per-corner offsets into the player's bitmap, filled by getRandomPixel. Until the first pick,
	 * each line aims one pixel up and left of the bitmap's top-left corner.
	 */
	private float[][] mScanPixels = new float[][]{{ -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }};
	
	public BaddieEndScanner(WorldContainer wc, float x, float y) {
		super(wc, TYPE_BADDIE_TURRET1, x, y, HEALTH);
		mDamageTimer = 0;
		setConstantSound(SoundManager.FX_LOOP_HUM_QUIET);
	}
	
	@Override
	public int getDamage()
	{
		// Fixed value reported through getDamage; the proximity hits in onUpdate apply DAMAGE
		// instead.
		return 500;
	}
	
	@Override
	public int getPlayerHitTimerMax()
	{
		return 50;
	}
	
	@Override
	public boolean destroyOnPlayerHit()
	{
		return false;
	}
	
	@Override
	public Bitmap getDestroyableBitmap()
	{
		return mWorldContainer.getBitmapManager().getLevel(LevelEpilogue.END_SCANNER);
	}

	@Override
	protected void populateMatrix(Matrix m, Bitmap bmp, boolean applyScroll)
	{
		m.reset();
		// Centres the bitmap on the location. Example: a 32x32 bitmap at (200,100) with scroll 50
		// is drawn from (134,84).
		m.setTranslate(bmp.getWidth() / -2, bmp.getHeight() / -2);
		m.postTranslate((int)mLocationX - (applyScroll ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int)mLocationY);
	}
	
	@Override
	public void draw(Screen screen, Canvas canvas) {

		super.draw(screen, canvas);
		
		Player player = mWorldContainer.getWorld().getPlayer();
		if (!player.isAlive())
		{
			return;
		}
		
		float playerDistance = Util.distance(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY());
		// The canvas is shifted by the scroll so world coordinates can be drawn directly. Every
		// exit after this point must call restore.
		canvas.save();
		canvas.translate(-mWorldContainer.getWorld().getLevel().getXScroll(), 0);
		
		if (playerDistance < KILL_DISTANCE)
		{
			PaintShop.STANDARD_PAINT.setColor(0x66FF00FF);
			PaintShop.STANDARD_PAINT.setStrokeWidth(3);
			canvas.drawLine(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY(), PaintShop.STANDARD_PAINT);
			PaintShop.STANDARD_PAINT.setColor(0xDDFF00FF);
			PaintShop.STANDARD_PAINT.setStrokeWidth(1);
			canvas.drawLine(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY(), PaintShop.STANDARD_PAINT);
		}
		
		if (playerDistance > SCAN_DISTANCE)
		{
			canvas.restore();
			return;
		}
		
		PaintShop.STANDARD_PAINT.setColor(0x3300FFFF);
		PaintShop.STANDARD_PAINT.setAntiAlias(true);
		
		Bitmap playerBitmap = player.getDestroyableBitmap();
		// Treats the player's location as the bottom-centre of its bitmap to find the top-left
		// corner that the scan offsets are added to.
		float playerX = player.getLocationX() - playerBitmap.getWidth() / 2;
		float playerY = player.getLocationY() - playerBitmap.getHeight();
		
		//top left
		canvas.drawLine(mLocationX - 3, mLocationY - 3, playerX + mScanPixels[0][0], playerY + mScanPixels[0][1], PaintShop.STANDARD_PAINT);
		//top right
		canvas.drawLine(mLocationX + 3, mLocationY - 3, playerX + mScanPixels[1][0], playerY + mScanPixels[1][1], PaintShop.STANDARD_PAINT);
		//bot right
		canvas.drawLine(mLocationX + 3, mLocationY + 3, playerX + mScanPixels[2][0], playerY + mScanPixels[2][1], PaintShop.STANDARD_PAINT);
		//bot left
		canvas.drawLine(mLocationX - 3, mLocationY + 3, playerX + mScanPixels[3][0], playerY + mScanPixels[3][1], PaintShop.STANDARD_PAINT);
		
		// STANDARD_PAINT is shared, so anti-aliasing is switched back off for later drawing.
		PaintShop.STANDARD_PAINT.setAntiAlias(false);
		canvas.restore();
	}

	@Override
	public boolean onUpdate(int deltaTime) {

		Player player = mWorldContainer.getWorld().getPlayer();
		if (!player.isAlive())
		{
			// While the player is dead, the damage and scan timers stay frozen.
			return super.onUpdate(deltaTime);
		}
		float playerDistance = Util.distance(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY());

		// Only counts down while non-negative, so the timer settles just below zero until the
		// player comes in range.
		if (mDamageTimer >= 0)
		{
			mDamageTimer -= deltaTime;
		}
		if (playerDistance < KILL_DISTANCE && mDamageTimer < 0)
		{
			player.damage(DAMAGE);
			Achievements.onPlayerHit(mWorldContainer, player, this);
			mDamageTimer = DAMAGE_TIMER;
			ProximitySoundManager.playSingle(this, SoundManager.FX_LASER_1);
		}
		
		// Out of scan range the scan timers pause, and draw draws no scan lines.
		if (playerDistance > SCAN_DISTANCE)
		{
			return super.onUpdate(deltaTime);
		}
		
		for (int si = 0; si < mScanPixels.length; si++)
		{
			mScanTimers[si] -= deltaTime;
			if (mScanTimers[si] < 0)
			{
				// Adds the period instead of resetting, which keeps the stagger. Example: 20 - 30
				// = -10, which becomes 390.
				mScanTimers[si] += SCAN_TIME;
				player.getRandomPixel(mScanPixels[si]);
			}
		}

		return super.onUpdate(deltaTime);
	}
}
