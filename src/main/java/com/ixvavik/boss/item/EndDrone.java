/*
 * A drone that homes in on a DropGem set through setTarget, latches onto it once inside the
 * TRANSPORT_TARGET box, and then carries it upward. While carrying the gem it can also pick up the
 * world's Human. onUpdate does nothing until a gem is set. After that, each update plays a hum,
 * advances the ascent once latched, pins the human and gem to the drone by their stored offsets,
 * and otherwise steers toward the gem. setTransports skips the approach by latching both at fixed
 * offsets. The shield's fade, from getShieldAmount, drives both its drawing and canHumanDrop.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropGem;

public class EndDrone extends WorldObject
{
	/**
	 * Half-extents of the capture box on x and y, shared by the gem latch in moveTowardsGem and
	 * the human grab in checkForHuman.
	 */
	public static final int TRANSPORT_TARGET_X = 6;
	public static final int TRANSPORT_TARGET_Y = 14;
	
	private static final float ENTER_SPEED = 0.03f;
	private static final int SPEED_DIVISOR = 160;
	private static final float SPEED_MIN = 0.01f;
	
	/**
	 * Cooldown, in timeEllapsed units, that clearHumanTransport starts so checkForHuman does not
	 * re-grab a human still inside the box.
	 */
	private static final int HUMAN_CLEAR_TIMER = 1000;
	
	// ascend parameters
	private static final int ASCEND_DELAY = 5000;
	private static final float ASCEND_ACCEL = 0.00002f;
	/**
	 * Default stopping height. getShieldAmount also compares against it: while mAscendLimit still
	 * equals it, the shield fades by height, and otherwise by x.
	 */
	private static final int ASCEND_LIMIT = -32;
	
	private final int mBitmapBase;
	private final int mBitmapBeam;
	private final int mBitmapShield;

	private DropGem mGem;
	private Human mHuman;
	private float mHumanOffsetX;
	private float mHumanOffsetY;
	private float mGemOffsetX;
	private float mGemOffsetY;
	private boolean mAscending = false;
	private boolean mTransporting = false;
	private int mAscendTimer = ASCEND_DELAY;
	private float mAscendSpeed = 0f;
	private float mAscendAccel = ASCEND_ACCEL;
	private int mAscendLimit = ASCEND_LIMIT;
	private int mHumanClearTimer = 0;
	
	public EndDrone(WorldContainer worldContainer, float locationX, float locationY, int bitmapBase, int bitmapBeam, int bitmapShield)
	{
		super(worldContainer, WorldObject.TYPE_BADDIE_DRONE, locationX, locationY);
		
		mBitmapBase = bitmapBase;
		mBitmapBeam = bitmapBeam;
		mBitmapShield = bitmapShield;
	}
	
	/**
	 * Overrides the delay, stopping height, starting speed and acceleration. Any target other than
	 * ASCEND_LIMIT switches the shield to its x-based fade.
	 */
	public void setAscend(int time, int target, float speed, float accel)
	{
		mAscendTimer = time;
		mAscendLimit = target;
		mAscendSpeed = speed;
		mAscendAccel = accel;
	}
	
	@Override
	public boolean isCollidable()
	{
		return false;
	}

	@Override
	public void draw(Screen screen, Canvas canvas)
	{
		Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel(mBitmapBase);
		canvas.drawBitmap(bitmap, mLocationX - (bitmap.getWidth() / 2), mLocationY - (bitmap.getHeight() / 2), null);
		
		if (mTransporting)
		{
			bitmap = mWorldContainer.getBitmapManager().getLevel(mBitmapBeam);
			// The beam hangs from one pixel below the drone's centre and is drawn only while
			// carrying.
			canvas.drawBitmap(bitmap, mLocationX - (bitmap.getWidth() / 2), mLocationY + 1, null);
		}
		
		drawShield(canvas);
	}
	
	private void drawShield(Canvas canvas)
	{
		float shieldAmount = getShieldAmount();
		if (shieldAmount != 0)
		{
			// The shared paint's alpha is scaled here and restored to 255 afterwards so later
			// draws with BITMAP_PAINT are not faded.
			PaintShop.BITMAP_PAINT.setAlpha(Util.alpha(192, shieldAmount));
			Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel(mBitmapShield);
			canvas.drawBitmap(bitmap, mLocationX - (bitmap.getWidth() / 2), mLocationY - (bitmap.getHeight() / 2) + 9, PaintShop.BITMAP_PAINT);
			PaintShop.BITMAP_PAINT.setAlpha(255);
		}
	}
	
	/**
	 * With the default limit, the value is 0 during the delay, then 1 above y=32, falling linearly
	 * to 0 at y=216 (y=124 gives 1-92/184=0.5). With a custom limit, it is 1 left of x=100 and 0
	 * at x=200.
	 */
	private float getShieldAmount()
	{
		float shieldAmount;
		if (mAscendLimit == ASCEND_LIMIT)
		{
			if (mAscendTimer > 0)
			{
				shieldAmount = 0f;
			}
			else
			{
				if (mLocationY < 32)
				{
					shieldAmount = 1f;
				}
				else
				{
					shieldAmount = 1f - ((mLocationY - 32) / 184f);
				}
			}
		}
		else
		{
			if (mLocationX < 100f)
			{
				shieldAmount = 1f;
			}
			else
			{
				shieldAmount = 1f - ((mLocationX - 100f) / 100f);
			}
		}
		
		return shieldAmount;
	}

	@Override
	public boolean onUpdate(int timeEllapsed)
	{
		if (mGem != null)
		{
			ProximitySoundManager.addConstant(this, SoundManager.FX_LOOP_HUM_QUIET);
			
			if (mAscending)
			{
				updateAscend(timeEllapsed);
			}
			
			if (mHuman == null)
			{
				checkForHuman(timeEllapsed);
			}
			else
			{
				updateHumanPosition();
			}
			
			if (mTransporting)
			{
				updateGemPosition();
			}
			else
			{
				moveTowardsGem(timeEllapsed);
			}
		}
		return true;
	}

	/**
	 * Counts the delay down first; after that, speeds up and moves upward (y decreases). For
	 * example, speed 0 with the default accel after a 16-unit update becomes 0.00032, is raised to
	 * the 0.01 floor, and y drops 0.16. The floor keeps the speed's sign.
	 */
	private void updateAscend(int timeEllapsed)
	{
		if (mAscendTimer >= 0)
		{
			mAscendTimer -= timeEllapsed;
		}
		else
		{
			// Within 32 of the limit (above y=0 for the default -32), the drone also drifts right,
			// capped at x=512.
			if (mLocationY < mAscendLimit + 32)
			{
				mLocationX += ENTER_SPEED * timeEllapsed;
				if (mLocationX > 512f)
				{
					mLocationX = 512f;
				}
				if (mLocationY <= mAscendLimit)
				{
					mLocationY = mAscendLimit;
					// Returning here skips the speed update, so the drone stays parked at the
					// limit.
					return;
				}
			}
			
			mAscendSpeed += mAscendAccel * timeEllapsed;
			if (Math.abs(mAscendSpeed) < SPEED_MIN)
			{
				mAscendSpeed = Math.signum(mAscendSpeed) * SPEED_MIN;
			}
			mLocationY -= mAscendSpeed * timeEllapsed; 
		}
	}

	private void updateHumanPosition()
	{
		mHuman.setLocationX(mLocationX - mHumanOffsetX);
		mHuman.setLocationY(mLocationY - mHumanOffsetY);
	}
	
	private void updateGemPosition()
	{
		mGem.setLocationX(mLocationX - mGemOffsetX);
		mGem.setLocationY(mLocationY - mGemOffsetY);
	}

	/**
	 * True once the fade drops under 0.2: y above about 179.2, or x past 180. It is also true
	 * during the delay, since the shield is then 0.
	 */
	public boolean canHumanDrop()
	{
		return getShieldAmount() < 0.2f;
	}

	/**
	 * Releases the human and starts the re-grab cooldown.
	 */
	public void clearHumanTransport()
	{
		mHuman = null;
		mHumanClearTimer = HUMAN_CLEAR_TIMER;
	}

	/**
	 * Grabs only while carrying the gem, after the cooldown, and when the living human's target
	 * location lies in the capture box. The offset is recorded so updateHumanPosition keeps the
	 * human's relative position.
	 */
	private void checkForHuman(int timeEllapsed)
	{
		if (mTransporting)
		{
			if (mHumanClearTimer > 0)
			{
				mHumanClearTimer -= timeEllapsed;
			}
			else
			{
				Human human = mWorldContainer.getWorld().getHuman();
				if (human.isAlive() && Util.distanceX(mLocationX, human.getTargetLocationX()) < TRANSPORT_TARGET_X && Util.distanceX(mLocationY, human.getTargetLocationY()) < TRANSPORT_TARGET_Y)
				{
					mHuman = human;
					mHuman.setTransport(this);
					mHumanOffsetX = mLocationX - human.getLocationX();
					mHumanOffsetY = mLocationY - human.getLocationY();
				}
			}
		}
	}

	/**
	 * Inside the capture box, latches the gem, records its offset and starts the ascent. Otherwise
	 * it steps along the angle by distance/160, at least 0.01, not scaled by timeEllapsed; for
	 * example, 80 away gives a 0.5 step per update.
	 */
	private void moveTowardsGem(int timeEllapsed)
	{
		if (Util.distanceX(mLocationX, mGem.getLocationX()) < TRANSPORT_TARGET_X && Util.distanceX(mLocationY, mGem.getLocationY()) < TRANSPORT_TARGET_Y)
		{
			mTransporting = true;
			mGem.setTransported(true);
			mGemOffsetX = mLocationX - mGem.getLocationX();
			mGemOffsetY = mLocationY - mGem.getLocationY();
			mAscending = true;
		}
		else
		{
			float distance = Util.distance(mLocationX, mLocationY, mGem.getLocationX(), mGem.getLocationY());
			float angle = Util.angle(mLocationX, mLocationY, mGem.getLocationX(), mGem.getLocationY());
			float speed = distance / SPEED_DIVISOR;
			if (speed < SPEED_MIN)
			{
				speed = SPEED_MIN;
			}
			mLocationX += -1 * speed * (float) Math.sin(angle * -1);
			mLocationY += -1 * speed * (float) Math.cos(angle * -1);
		}
	}

	public void setTarget(DropGem gem)
	{
		mGem = gem;
	}

	/**
	 * Starts already carrying both, at fixed offsets, with no approach. Both arguments must be
	 * non-null, since setTransport is called on the human.
	 */
	public void setTransports(DropGem gem, Human human)
	{
		mGem = gem;
		mHuman = human;
		mTransporting = true;
		mAscending = true;
		mHuman.setTransport(this);
		mGemOffsetX = -1;
		mGemOffsetY = -14;
		mHumanOffsetX = 6;
		mHumanOffsetY = -27;
	}
}
