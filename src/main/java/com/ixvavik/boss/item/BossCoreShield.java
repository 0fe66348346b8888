/*
 * Shield tied to a BossCore: it has one hit point but ignores all damage, so it stays until its
 * core calls destroy() on it, and it hurts the player on contact. Its collision shape is a plain
 * rectangle sized by core type, not the bitmap.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.level.LevelShip;

/**
 * The shield protecting a BossCore.
 */
public class BossCoreShield extends AttackingObject
{
	private final int mType;
	
	public BossCoreShield(WorldContainer pWC, float pX, float pY, int pType)
	{
		super(pWC, WorldObject.TYPE_ITEM_LEVEL_INTERACTIVE, pX, pY, 1);

		setDeathUp(true);
		mType = pType;
		
		setDestroySound(SoundManager.FX_EXPLODE_EMP);
		setConstantSound(SoundManager.FX_LOOP_HUM);
	}
	
	@Override
	public int getDamage()
	{
		// Contact damage, paired with a player hit timer of 10, far shorter than the core's 5000.
		return 1000;
	}

	@Override
	public int getPlayerHitTimerMax()
	{
		return 10;
	}

	@Override
	public boolean destroyOnPlayerHit()
	{
		return false;
	}

	@Override
	public void damage(int pDamage)
	{
		// do nothing
	}

	@Override
	public Bitmap getDestroyableBitmap()
	{
		return mWorldContainer.getBitmapManager().getLevel(mType == BossCore.CORE_SMALL ? LevelShip.BOSS_SMALL_SHIELD : LevelShip.BOSS_BIG_SHIELD);
	}

	@Override
	protected void populateMatrix(Matrix pMatrix, Bitmap pBitmap, boolean pFollowScroll)
	{
		pMatrix.reset();
		pMatrix.setTranslate(-pBitmap.getWidth() / 2, -pBitmap.getHeight() / 2 -  getDestroyableBitmap().getHeight() / 2);
		pMatrix.postTranslate((int) mLocationX - (pFollowScroll ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int) mLocationY);
	}
	
	@Override
	public void drawCollision(Canvas pC)
	{
		if (isActive())
		{
			// The object's mID is ORed into the low bits of an opaque red, so the collision colour
			// carries the id.
			PaintShop.COLLISION_PAINT.setColor(0xffff0000 | mID);
			
			float locX = mLocationX - mWorldContainer.getWorld().getLevel().getXScroll();
			// The rectangle spans 10 either side and 4 to 48 above mLocationY for the small core,
			// 14 either side and 8 to 56 above for the big one.
			if (mType == BossCore.CORE_SMALL)
			{
				pC.drawRect(locX - 10, mLocationY - 4, locX + 10, mLocationY - 48, PaintShop.COLLISION_PAINT);
			}
			else
			{
				pC.drawRect(locX - 14, mLocationY - 8, locX + 14, mLocationY - 56, PaintShop.COLLISION_PAINT);
			}
		}
	}
	
	@Override
	public boolean onUpdate(int pTicks)
	{
		if (!isActive())
		{
			return super.onUpdate(pTicks);
		}
		
		return super.onUpdate(pTicks);
	}
}
