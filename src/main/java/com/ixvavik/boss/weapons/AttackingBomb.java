package com.ixvavik.boss.weapons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleFire;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.DestroyableObject;
import com.ixvavik.boss.item.WorldObject;

import java.util.List;

/** Bouncing bomb for a non-player entity */
public class AttackingBomb extends AttackingObject {
	/** Non-player bomb specific values */
	private static final float DECELERATION = 0.00003f;
	private static final float SPEED = 0.12f;
	private static final int HEALTH = 60;
	private static final int HIT_TIMER = 50;
	private static final int DAMAGE = 10;
	private static final float BOUNCE = 0.7f;
	/** How much x degen when going uphill */
	private static final float UPHILL_DEGEN = 0.9f;
	public static final int FIRE_FX_COUNT = 2;
	public static final int FIRE_FX_TIME = 100;
	/** How long the explosion lasts */
	public static final int EXPLOSION_DURATION = 320;
	public static final float EXPLOSION_SPEED = 0.09f;
	private static final float ROTATE_SPEED = 0.1f;
	/** Speed kept when bouncing off something in front */
	private static final float X_BOUNCE_DEGEN = 0.8f;
	
	/** travel direction */
	private int mDirection;
	/** Current velocity */
	private float mSpeedX;
	/** Current y velocity */
	private float mSpeedY;
	/** how long till explosion ends */
	private int mExplosionTimer;
	/** Pairs of x and y offsets to check for blocking */
	private static final float[] OFFSETS = {5f, -6f, 5f, -3f, 5f, -1f, 5f, 1f, 5f, 4f};
	
	/** How big explosion is */
	private float mExplosionRadius;
	
	/** angle of object to display */
	private float mDisplayAngle = 0f;
	/** fire particle effect timer */
	private int mFireFXTimer = 0;
	
	private boolean mExploding = false;
	
	/** Use direction == 1 for right, -1 for left */
	public AttackingBomb(WorldContainer container, float x, float y, int direction) {
		super(container, MASK_ATTACKING, x, y, HEALTH);
		mDirection = direction;
		mSpeedX = container.getDifficultySpeed(SPEED);
		mSpeedY = 0f;
		mExplosionTimer = EXPLOSION_DURATION;
		mExplosionRadius = 5f;
		setDestructable(true);
	}
	@Override
	public boolean isCollidable() {
		return true;
	}
	@Override
	public void drawCollision(Canvas c) {
		// The collision colour carries this object's ID in its low bits. onUpdate recovers IDs by
		// subtracting 0xffff0000.
		PaintShop.COLLISION_PAINT.setColor(World.COLLISION_OBJECT | mID);
		float radius;
		if(mExploding) radius = mExplosionRadius; else radius = 5f;
		c.drawCircle((int)mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), (int)mLocationY, radius, 
				PaintShop.COLLISION_PAINT);
	}
	@Override
	public void draw(Screen screen, Canvas c) {
		if(mExploding) {
			drawExplosion(screen, c);
		} else {
			super.draw(screen, c);
		}
	}
	/** Render explosion */
	private void drawExplosion(Screen screen, Canvas c) {		
		// The blend factor runs from 0 at the start to 1 when the timer is spent, fading from red
		// toward transparent yellow.
		int color = Util.colorBlend(0xffff0000, 0x00ffff00, (1-(mExplosionTimer/(float)EXPLOSION_DURATION)));
		PaintShop.STANDARD_PAINT.setColor(color);
		c.drawCircle(mLocationX-mWorldContainer.getWorld().getLevel().getXScroll(), mLocationY, mExplosionRadius, PaintShop.STANDARD_PAINT);
	}
	
	@Override
	public boolean onUpdate(int delta) {
		boolean result = false;
		/* Explode for a bit until we get destroyed */
		if(mExploding) {
			super.onUpdate(delta);
			// True while the explosion is still running, and false once its 320 ms run out.
			if(doExplosion(delta)) {
				result = true;
			}
		} else {
			float oldX = mLocationX;
			float oldY = mLocationY;
			
			/* Handle x axis */
			float expectedAngle = Util.angle(0, 0, mSpeedX*mDirection, mSpeedY);
			limitedMove(expectedAngle, 
					delta*Util.distance(0,0,mSpeedX, mSpeedY), OFFSETS, mDirection, 5, 3);
			// If the actual movement angle falls more than 0.01 short of the intended one, the
			// path was deflected, and x speed loses 10%.
			if(expectedAngle - Util.angle(oldX, oldY, mLocationX, mLocationY) > 0.01f) {
				if(Util.angle(oldX, oldY, mLocationX, mLocationY) < expectedAngle) {
					mSpeedX *= UPHILL_DEGEN;
				}
			}
			
			/* Handle x decel */
			mSpeedX = mSpeedX - DECELERATION*delta;			
			// Spin is proportional to the distance covered and follows the travel direction.
			mDisplayAngle += mSpeedX*delta*mDirection*ROTATE_SPEED;
			
			if(mSpeedX <= 0.001f) {
				explode();
				// Returns true, as the exploding branch does, so the bomb stays for its explosion.
				result = true;
			} else {
				/* Check front for collision */
				for(int i = 0; i < OFFSETS.length; i+=2) {					
					// Probes sit one unit past each OFFSETS x, on the travel side, at five
					// heights.
					WorldObject w = mWorldContainer.getWorld().getBlocking((int)(mLocationX+(OFFSETS[i] + 1)*mDirection), 
							(int)(mLocationY + OFFSETS[i+1]), (int)(mLocationY) + 5, 3);
					/* Somethings in the way */
					if(w != null) {
						/* Explode on hit */
						if(Util.masked(w.getType(), MASK_DESTROYABLE)) {
							explode();
							return true;
						} else {
							mDirection *= -1;
							mSpeedX *= X_BOUNCE_DEGEN;
							/* Play sound so player can avoid */
							if(Math.abs(mSpeedX) > 0.02f) {
								ProximitySoundManager.playSingle(this, SoundManager.FX_EXPLODE_IMPACT);
							}
							// Only the first blocking probe counts, so the bomb reverses at most
							// once per tick.
							break;
						}
					}
				}
				
				/* Bounce off the ground */
				if(isBottomBlocked(5, 5) && mSpeedY > 0) {
					mSpeedY = -mSpeedY * BOUNCE;
				}		
				/* Stop rising when blocked */
				if(oldY == mLocationY && mSpeedY < 0) {
					mSpeedY = 0;
				}
				
				// 179 acts as a floor whether or not terrain blocks. The bomb is clamped there and
				// bounced.
				if(mLocationY >= 179) {
					mLocationY = 179;
					mSpeedY = -mSpeedY * BOUNCE;
					if(Math.abs(mSpeedY) > 0.02f) {
						ProximitySoundManager.playSingle(this, SoundManager.FX_EXPLODE_IMPACT);
					}
				}
				
				/* Handle y decel */
				mSpeedY+=World.ACCELERATION_GRAVITY*delta;			
				
				int hit = mWorldContainer.getWorld().hitDestroyableAt((int)mLocationX, (int)mLocationY, false, null);
				/* Player was hit */
				if(hit == World.COLLISION_BOUNDS) {
					explode();
					return true;
				}
				/* Another destroyable was hit */
				DestroyableObject d = mWorldContainer.getWorld().getDestroyable(hit - World.COLLISION_OBJECT);
				if(d != null && d.getID() != mID) {
					explode();
					return true;
				}
				
				/* handle fire fx */
				mFireFXTimer -= delta;
				if(mFireFXTimer < 0) {
					doFire();
					mFireFXTimer = FIRE_FX_TIME;
				}
				
				result = super.onUpdate(delta);
			}
		}
		
		return result;
	}
	
	/** call to explode (for instance if it hits player) */
	private void explode() {
		// Keeps the sound to one play when destroy() and a hit both call this.
		if(!mExploding) {
			mExploding = true;
			ProximitySoundManager.playSingle(this, SoundManager.FX_EXPLODE_MEDIUM);
		}
	}
	
	/** return if explosion is still running */
	private boolean doExplosion(int delta) {
		boolean result = false;
		mExplosionTimer -= delta;
		if(mExplosionTimer < 0) {
			mExplosionTimer = 0;
		}
		// The radius grows linearly: 5 + 0.09 × 320 ≈ 33.8 by the end of a full explosion.
		mExplosionRadius += EXPLOSION_SPEED*delta;
		if(mExplosionTimer > 0) {
			result = true;
		}
		return result;
	}
	
	private void doFire() {
		/* Spawn fire particles */
		List<WorldObject> l = mWorldContainer.getWorld().getSpawnList();
		for(int i = 0; i < FIRE_FX_COUNT; i++) {			
			// The two particles sit at radii 7 and 8 along the display angle minus a quarter turn,
			// so they spin with the bitmap.
			float offsetX = (float)Math.cos(mDisplayAngle - Math.PI/2) * (i+7);
			float offsetY = (float)Math.sin(mDisplayAngle - Math.PI/2) * (i+7);			
			l.add(new ParticleFire(mWorldContainer, mLocationX + offsetX, mLocationY + offsetY, 600, i % 2 == 0 ? 0xffff3000 : 0xffff8600, 0xffffff00));
		}
	}

	@Override
	public void destroy() {
		// Destruction starts the explosion instead of removing the bomb at once.
		explode();
	}
	@Override
	public int getDamage() {
		return DAMAGE;
	}
	@Override
	public int getPlayerHitTimerMax() {
		return HIT_TIMER;
	}
	@Override
	public boolean destroyOnPlayerHit() {
		return true;
	}
	@Override
	public Bitmap getDestroyableBitmap() {
		return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_PROJECTILE_BOMB);
	}
	@Override
	protected void populateMatrix(Matrix matrix, Bitmap bmp, boolean doScroll) {
		/* Align to center and scroll */
		matrix.reset();
		matrix.setTranslate((bmp.getWidth()/-2), (bmp.getHeight()/-2) - 1);
		matrix.postRotate((float)Math.toDegrees(mDisplayAngle));
		matrix.postTranslate((int)mLocationX - (doScroll ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int)mLocationY);
	}
}
