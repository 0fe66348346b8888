/*
 * Implements a small rolling pod that accelerates horizontally toward the player up to a
 * difficulty-scaled cap, falls under gravity, and hops on a timer. Its sprite rotates with its
 * horizontal speed as it rolls. Each tick it probes sideways at the OFFSETS points; if blocked it
 * keeps only its vertical motion, and a long block makes it push away from the player's side.
 * Destroying it with health left switches it to an expanding, fading circle. After that, onUpdate
 * just grows the circle and returns false once it reaches full size.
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

public class BaddieDropperPod extends AttackingObject {
	private static final int BLOCKED_TIMER = 6000;
	private static final int DAMAGE = 20;
	private static final int HEALTH = 14;
	private static final int POINTS = 1;
	public static final int HOP_TIMER = 3000;

	private static final float SPEED_CHANGE = 3e-5f;
	private static final float SPEED_MAX = 0.03f;
	private static final float SPEED_BLOCKED = SPEED_MAX;

	private static final float ROLL_SPEED = 105f;
	private static final float SPEED_HOP = -0.12f;

	private static final float EXPLOSION_SPEED = 0.25f;
	private static final float EXPLOSION_SIZE = 36f;

	private static final float[] OFFSETS = {3f,-4f, 3f,-1f, 3f,2f, 0f,2f};
	
	private float mSpeedX = 0f;
	private float mSpeedY = 0f;
	private float mAngle = 0f;
	private float mMoveSpeedMax = SPEED_MAX;

	protected int mHopTimer = 0;
	protected int mBlockedTimer = 0;
	protected boolean mExploding = false;
	private float mExplosionRadius = 0f;	
	
	public BaddieDropperPod(WorldContainer worldContainer, float x, float y) {
		super(worldContainer,WorldObject.TYPE_BADDIE_DROPPER_POD,x,y,HEALTH);
		
		mMoveSpeedMax = mWorldContainer.getDifficultySpeed(SPEED_MAX);
		
		// A random start of 0–2999 ms keeps sibling pods from hopping together.
		mHopTimer = (int)(Math.random()*(double)HOP_TIMER);
	}	
	
	@Override
	public int getDamage() {return DAMAGE;}

	@Override
	public int getPoints() {return POINTS;}

	@Override
	public int getPlayerHitTimerMax() {return 0;}

	@Override
	public boolean destroyOnPlayerHit() {return true;}
	
	@Override
	public void destroy() {
		// Only a destroy with health remaining starts the explosion; the pod is then drawn as the
		// circle instead of the sprite.
		if (mHealth != 0) {
			mExploding = true;
			ProximitySoundManager.playSingle(this, SoundManager.FX_EXPLODE_SMALL);
		}
		
		super.destroy();
	}

	@Override
	public Bitmap getDestroyableBitmap() {return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_BADDIE_DROPPER_POD);}

	@Override
	protected void populateMatrix(Matrix matrix, Bitmap bmp, boolean scroll) {
		matrix.reset();
		matrix.setTranslate(bmp.getWidth()/-2,bmp.getHeight()/-2);
		matrix.postRotate(mAngle);

		matrix.postTranslate(
			((int)mLocationX-(scroll?mWorldContainer.getWorld().getLevel().getXScroll():0)),
			((int)mLocationY)
		);
	}

	@Override
	public void drawCollision(Canvas canvas) {
		if (isActive()) {
			PaintShop.COLLISION_PAINT.setColor(0xffff0000|mID);
			canvas.drawCircle(
				(int)mLocationX-mWorldContainer.getWorld().getLevel().getXScroll(),
				(int)mLocationY,
				3f,
				PaintShop.COLLISION_PAINT
			);
		}
	}
	
	@Override
	public void draw(Screen screen, Canvas canvas) {
		if (mExploding) {
			// Alpha fades as the radius grows toward 36, e.g. half blended at radius 18.
			int color = Util.colorBlend(0xffff3300, 0x00ff3300, mExplosionRadius/EXPLOSION_SIZE);
			PaintShop.STANDARD_PAINT.setColor(color);
			
			canvas.drawCircle(
				mLocationX-(float)mWorldContainer.getWorld().getLevel().getXScroll(),
				mLocationY,
				mExplosionRadius,
				PaintShop.STANDARD_PAINT
			);
		}
		else {
			super.draw(screen,canvas);
		}
	}

	@Override
	public boolean onUpdate(int msTick) {
		if (!isActive()) return super.onUpdate(msTick);
		
		if (mExploding) return doExplosion(msTick);

		boolean left = (mWorldContainer.getWorld().getPlayer().getLocationX() < mLocationX);
		
		// Zero horizontal speed counts as facing left.
		int dir = (mSpeedX > 0) ? 1 : -1;
		
		float moveAngle = Util.angle(0, 0, mSpeedX, mSpeedY);
		float moveAmount = Util.distance(0, 0, mSpeedX, mSpeedY) * msTick;
		
		boolean blocked = false;
		float y;
		for (int i = 0;i < OFFSETS.length;i+=2) {
			y = mLocationY+OFFSETS[i+1];
			// Each probe point is tested one unit beyond its offset in the facing direction; the
			// first hit stops the loop.
			blocked = (mWorldContainer.getWorld().getBlocking((int)(mLocationX+(dir*(OFFSETS[i]+1f))), (int)y,(int)mLocationY+3,2) != null);
			if (blocked) break;
		}

		if (blocked) {
			// only fall while blocked sideways; turn around once stuck long enough
			moveAngle = Util.angle(0, 0, 0, mSpeedY);
			moveAmount = Util.distance(0, 0, 0, mSpeedY) * msTick;
			mBlockedTimer -= msTick;
			if (mBlockedTimer < 0) {
				// Pushes away from the player's side at 0.03 and schedules a hop in 1300–1699 ms.
				// The next unstick can come after 6000–7999 ms.
				mSpeedX = ((left ? 1:-1)*SPEED_BLOCKED);
				mHopTimer = (int)(Math.random()*400.0)+1300;
				mBlockedTimer = (int)(Math.random()*2000.0)+BLOCKED_TIMER;
			}
		}
		else {
			// Roll rotation follows speed, e.g. 0.03 gives 3.15 degrees per update.
			mAngle += (mSpeedX*ROLL_SPEED);
			mBlockedTimer = BLOCKED_TIMER;
		}

		limitedMove(moveAngle, moveAmount, OFFSETS, dir, 3, 2f);
		
		// 181 is a hard floor that also cancels vertical speed.
		if (mLocationY >= 181f) {
			mLocationY = 181f;
			mSpeedY = 0f;
		}
		else if (isBottomBlocked(3, 3)) {
			mSpeedY = 0;
		}
		// Horizontal acceleration toward the player is 3e-5 per ms, and gravity adds 4e-4 per ms.
		mSpeedX += (left ? -1:1)*(SPEED_CHANGE*msTick);
		mSpeedY += ((4e-4f)*msTick);
		
		// The clamp keeps the sign, so the pod keeps its direction at the capped speed.
		if (Math.abs(mSpeedX) > mMoveSpeedMax) mSpeedX = mMoveSpeedMax*Math.signum(mSpeedX);
		
		mHopTimer -= msTick;
		if (mHopTimer < 0) {
			// A hop sets an upward speed of 0.12 regardless of ground contact.
			mSpeedY = SPEED_HOP;
			mHopTimer = HOP_TIMER;
		}
		
		return super.onUpdate(msTick);
	}	
	
	protected boolean doExplosion(int msTick) {
		// Grows 0.25 per ms, so reaching 36 takes 144 ms.
		mExplosionRadius += (msTick*EXPLOSION_SPEED);
		
		return (mExplosionRadius < EXPLOSION_SIZE);
	}
}
