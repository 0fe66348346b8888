/*
 * Base for objects that have health, lose random pixels as they take damage and dissolve row by
 * row once destroyed. Each hit picks fresh random pixel coordinates, records them and spawns a
 * ParticleDeath for each opaque one into the spawn list. draw copies the bitmap into a shared
 * static cache and clears the recorded pixels and clipped rows. It then lets the subclass's
 * populateMatrix place the result. After destroy, onUpdate clips two more rows every
 * CLIP_ROW_TIMER until the whole height is gone, then returns false. The cache bitmaps and canvas
 * are static and are shared by every instance.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleDeath;
import com.ixvavik.boss.level.Level;

import java.util.List;

public abstract class DestroyableObject extends WorldObject
{
	private static final int CLIP_ROW_TIMER = 25;

	private final static int CACHE_SIZE_SMALL = 48;
	private final static int CACHE_SIZE_BIG = 128;
	private final static Bitmap cacheBitmapSmall = Bitmap.createBitmap(DestroyableObject.CACHE_SIZE_SMALL, DestroyableObject.CACHE_SIZE_SMALL, Bitmap.Config.ARGB_8888);
	private final static Bitmap cacheBitmapBig = Bitmap.createBitmap(DestroyableObject.CACHE_SIZE_BIG, DestroyableObject.CACHE_SIZE_BIG, Bitmap.Config.ARGB_8888);
	/**
	 * Only created by createCacheFull, which must run before drawing any bitmap wider than 128.
	 */
	private static Bitmap cacheBitmapFull;
	private final static Canvas cacheCanvas = new Canvas(DestroyableObject.cacheBitmapSmall);

	/**
	 * Holds the pixel coordinates already removed, packed as x<<16|y. A coordinate counts only
	 * when add accepts it.
	 */
	private final ExpandingList mDestroyedPixels;
	private List<WorldObject> mSpawnTarget;
	private boolean mDestroying = false;
	private boolean mDeathUp = false;
	/**
	 * Number of rows hidden from the top during the dissolve.
	 */
	private int mClipY = 0;
	private int mClipRowTimer = 0;
	protected int mHealth;
	protected int mHealthMax;
	private float mDestroyedPixelTarget = 0;
	private float mDestroyedPixelCount = 0;
	private int mDestroySound = -1;

	public DestroyableObject(WorldContainer worldContainer, int type, float locationX, float locationY, int health)
	{
		super(worldContainer, MASK_DESTROYABLE | type, locationX, locationY);
		mHealth = health;
		mHealthMax = health;
		mDestroyedPixels = new ExpandingList();
		mSpawnTarget = mWorldContainer.getWorld().getSpawnList();
		setDestructable(true);
	}

	public void setDestroySound(int sound)
	{
		mDestroySound = sound;
	}

	public static void createCacheFull()
	{
		cacheBitmapFull = Bitmap.createBitmap(430, 240, Bitmap.Config.ARGB_8888);
	}

	public void setSpawnTarget(List<WorldObject> spawnTarget)
	{
		mSpawnTarget = spawnTarget;
	}

	public void setDeathUp(boolean deathUp)
	{
		mDeathUp = deathUp;
	}

	public float getTargetLocationX()
	{
		return mLocationX;
	}

	public float getTargetLocationY()
	{
		return mLocationY;
	}

	@Override
	public boolean isCollidable()
	{
		return !mDestroying;
	}

	public abstract Bitmap getDestroyableBitmap();

	protected abstract void populateMatrix(Matrix m, Bitmap b, boolean view);

	public void addHealth(int amount)
	{
		mHealth += amount;
		if (mHealth > mHealthMax) mHealth = mHealthMax;
	}

	public void damage(int damage)
	{
		// A dead object ignores further hits, so destroy is not reached twice from here. Health is
		// clamped at 0; 100 health hit for 150 becomes 0 and is destroyed.
		if (mHealth == 0) return;

		mHealth -= damage;
		if (mHealth < 0) mHealth = 0;

		Bitmap bitmap = getDestroyableBitmap();
		if (bitmap != null) destroyPixels(bitmap, damage);

		if (mHealth == 0) destroy();
	}

	private void destroyPixels(Bitmap bitmap, int damage)
	{
		if (damage > mHealthMax) damage = mHealthMax;

		// Removes a share of one sixth of the area equal to the damage's share of max health. A
		// 32×32 bitmap with 3000 max hit for 300 adds 0.1 × 1024 / 6 ≈ 17 pixels. Damage above max
		// is capped, so one hit never exceeds area/6.
		mDestroyedPixelTarget += (damage / (float) mHealthMax) * bitmap.getWidth() * bitmap.getHeight() / 6f;
		while (mDestroyedPixelTarget > mDestroyedPixelCount)
		{
			int x = (int) (bitmap.getWidth() * Math.random());
			int y = (int) (bitmap.getHeight() * Math.random());
			int p = Util.getSafePixel(bitmap, x, y);

			if (mDestroyedPixels.add(x << 16 | y))
			{
				mDestroyedPixelCount++;

				// Transparent picks still count toward the target but spawn no particle.
				if (Color.alpha(p) >= 0xFF)
				{
					destroyPixel(x, y);
				}
			}
		}
	}

	public void getRandomPixel(float[] point)
	{
		point[0] = -1;
		point[1] = -1;

		final Bitmap bitmap = getDestroyableBitmap();
		// Gives up after 100 tries and leaves (-1, -1). Coordinates are in bitmap space.
		for (int i = 0; i < 100; i++)
		{
			int x = (int) (bitmap.getWidth() * Math.random());
			int y = (int) (bitmap.getHeight() * Math.random());
			int p = Util.getSafePixel(bitmap, x, y);

			if (Color.alpha(p) >= 0xFF)
			{
				point[0] = x;
				point[1] = y;
				break;
			}
		}
	}

	public void destroy()
	{
		destroy(getPoints());
	}

	public void destroy(int points)
	{
		if (!mDestroying)
		{
			mHealth = 0;
			mDestroying = true;
			mClipY = 0;

			// Points, the kill stat and the floating label are skipped when points is zero or the
			// level has failed; the sound still plays.
			if (points > 0 && !mWorldContainer.getWorld().getLevel().isFail())
			{
				mWorldContainer.getWorld().getLevel().addPoints(points);
				mWorldContainer.getWorld().getLevel().incrementStat(Level.STAT_KEY_KILL, 1);

				if (showDeathPoints()) mSpawnTarget.add(new StringUp(this, "+" + points, 0xAAFFFFFF, -4f));
			}

			if (mDestroySound != -1) ProximitySoundManager.playSingle(this, mDestroySound);
		}
	}

	public boolean isDestroying()
	{
		return mDestroying;
	}

	protected void destroyRow(int clip)
	{
		Bitmap bitmap = getDestroyableBitmap();
		populateMatrix(PaintShop.SCRATCH_UPDATE_MATRIX, bitmap, false);

		// Samples every fourth pixel of the row. Pixels with alpha of at least 127 become
		// particles, mapped to world space because view is false.
		for (int x = 0; x < bitmap.getWidth(); x += 4)
		{
			int p = Util.getSafePixel(bitmap, x, clip);
			if (Color.alpha(p) >= 127)
			{
				PaintShop.SCRATCH_UPDATE_FLOAT_POINT[0] = x;
				PaintShop.SCRATCH_UPDATE_FLOAT_POINT[1] = clip;
				PaintShop.SCRATCH_UPDATE_MATRIX.mapPoints(PaintShop.SCRATCH_UPDATE_FLOAT_POINT);

				ParticleDeath pixel = new ParticleDeath(mWorldContainer, PaintShop.SCRATCH_UPDATE_FLOAT_POINT[0], PaintShop.SCRATCH_UPDATE_FLOAT_POINT[1], p);
				pixel.setUpwards(mDeathUp);
				mSpawnTarget.add(pixel);
			}
		}
	}

	protected void destroyPixel(int x, int y)
	{
		Bitmap bitmap = getDestroyableBitmap();
		populateMatrix(PaintShop.SCRATCH_UPDATE_MATRIX, bitmap, false);

		PaintShop.SCRATCH_UPDATE_FLOAT_POINT[0] = x;
		PaintShop.SCRATCH_UPDATE_FLOAT_POINT[1] = y;
		PaintShop.SCRATCH_UPDATE_MATRIX.mapPoints(PaintShop.SCRATCH_UPDATE_FLOAT_POINT);

		ParticleDeath pixel = new ParticleDeath(mWorldContainer, PaintShop.SCRATCH_UPDATE_FLOAT_POINT[0], PaintShop.SCRATCH_UPDATE_FLOAT_POINT[1], Util.getSafePixel(bitmap, x, y));
		pixel.setUpwards(mDeathUp);
		mSpawnTarget.add(pixel);
	}

	public void drawDestroyedBitmap(Screen screen, Canvas c, Bitmap d)
	{
		populateMatrix(PaintShop.SCRATCH_DRAW_MATRIX, d, true);
		c.drawBitmap(d, PaintShop.SCRATCH_DRAW_MATRIX, PaintShop.BITMAP_PAINT);
	}

	@Override
	public void draw(Screen screen, Canvas c)
	{
		Bitmap sourceBitmap = getDestroyableBitmap();

		Bitmap dest = DestroyableObject.cacheBitmapSmall;
		// Picks the 48 cache for small bitmaps, the 128 cache when either side exceeds 48, and the
		// full cache when the width exceeds 128.
		if (sourceBitmap.getWidth() > DestroyableObject.CACHE_SIZE_SMALL || sourceBitmap.getHeight() > DestroyableObject.CACHE_SIZE_SMALL) dest = DestroyableObject.cacheBitmapBig;
		if (sourceBitmap.getWidth() > DestroyableObject.CACHE_SIZE_BIG) dest = DestroyableObject.cacheBitmapFull;
		DestroyableObject.cacheCanvas.setBitmap(dest);
		DestroyableObject.cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		DestroyableObject.cacheCanvas.save(Canvas.CLIP_SAVE_FLAG);

		int left = 0, top = 0;
		synchronized (sourceBitmap)
		{
			left = (DestroyableObject.cacheCanvas.getWidth() - sourceBitmap.getWidth()) / 2;
			top = (DestroyableObject.cacheCanvas.getHeight() - sourceBitmap.getHeight()) / 2;
			// The source is centred in the cache, and the clip starts mClipY rows down so
			// dissolved rows vanish.
			DestroyableObject.cacheCanvas.clipRect(left, top + mClipY, left + sourceBitmap.getWidth(), top + sourceBitmap.getHeight());
			DestroyableObject.cacheCanvas.drawBitmap(sourceBitmap, left, top, null);
		}

		int s = mDestroyedPixels.count();
		for (int i = 0; i < s; i++)
		{
			int v = mDestroyedPixels.get(i);
			int x = v >> 16;
			int y = v & 0xFF;

			// Recorded pixels are cleared on the cache copy, never on the shared source bitmap.
			dest.setPixel(x + left, y + top, Color.TRANSPARENT);
		}

		DestroyableObject.cacheCanvas.restore();
		drawDestroyedBitmap(screen, c, dest);
	}

	@Override
	public boolean onUpdate(int delta)
	{
		boolean stillAlive = true;

		if (mDestroying)
		{
			mClipRowTimer -= delta;
			// With a delta of 16, the first frame takes the timer below zero and advances to row
			// 2, resetting it to 25. The next frame leaves 9 and the one after goes to -7,
			// advancing to row 4. A 32-high bitmap takes 16 steps.
			if (mClipRowTimer < 0)
			{
				mClipY += 2;
				mClipRowTimer = DestroyableObject.CLIP_ROW_TIMER;
				if (mClipY < getDestroyableBitmap().getHeight()) destroyRow(mClipY);
			}
			if (mClipY >= getDestroyableBitmap().getHeight()) stillAlive = false;
		}

		return stillAlive;
	}

	public boolean isAlive()
	{
		return mHealth > 0;
	}

	public int getHealth()
	{
		return mHealth;
	}

	public int getHealthMax()
	{
		return mHealthMax;
	}

	public int getPoints()
	{
		return 0;
	}

	public boolean showDeathPoints()
	{
		return true;
	}
}
