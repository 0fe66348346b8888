/*
 * Player grenade that rolls and bounces along the level, then bursts into a growing ring of
 * damage. While rolling, each update moves it with step-up offsets and slows it both on a
 * deflected path and by steady deceleration. It also reverses it off blockers, bounces it off the
 * ground and adds gravity. Running out of horizontal speed, touching a destructable blocker, or a
 * matching hit colour starts the explosion. After that, onUpdate only runs doExplosion, which
 * grows the radius and hits points on the ring at intervals until the timer reaches zero.
 */
package com.ixvavik.boss.weapons;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.WorldObject;

public class ProjectileGrenade extends Projectile {
	
	// Projectile attributes
	private static final int DAMAGE = 1;
	private static final float SPEED = 0.09f;
	
	// Path
	private static final float[] OFFSETS = { 3.0f, -4.0f, 3.0f, -1.0f, 3.0f, 2.0f };
	private static final float BOUNCE = 0.6f;
	private static final float DECELERATION = 0.00004f;
	/**
	 * Share of horizontal speed kept after reversing off a blocker, so 0.1 becomes 0.084.
	 */
	private static final float X_BOUNCE_DEGEN = 0.84f;
	private static final float UPHILL_DEGEN = 0.9f;
	private static final float ROTATE_SPEED = 0.2f;
	
	// Rotation for display
	private float mDisplayAngle = 0.0f;

	// Non-statics
	private float mSpeedX;
	private float mSpeedY;
	private int mDirection;
	
	// Explosion
	public static final int EXPLOSION_DURATION = 180;
	public static final float EXPLOSION_SPEED = 0.11f;
	public static final int EXPLOSION_DAMAGE_TIMER = 25;
	private static final int EXPLOSION_POINTS = 24;
	private int mExplosionTimer;
	private boolean mExploding = false;
	private float mExplosionRadius;
	private int mExplosionDamageTimer;
	
	public ProjectileGrenade(final WorldContainer worldContainer, final float locationX, final float locationY,
			final int direction, final float speedBoost) {
		super(worldContainer, WorldObject.TYPE_PROJECTILE_GRENADE, locationX, locationY, ProjectileGrenade.DAMAGE);
		
		// Set things up!
		mDirection = direction;
		// With a speedBoost of 0, the speed starts at 0.09 and loses 0.00004 per delta unit. With
		// no bounces or uphill slowing, it reaches 0.001 and explodes after about 2225 units.
		mSpeedX = ProjectileGrenade.SPEED + speedBoost;
		mSpeedY = 0.0f;
		mExplosionTimer = ProjectileGrenade.EXPLOSION_DURATION;
		mExplosionRadius = 2.0f;
		mExplosionDamageTimer = 0;
	}

	@Override
	public boolean isCollidable() {
		return false;
	}
	
	@Override
	public void draw(final Screen screen, final Canvas canvas) {
		if (mExploding) {
			this.drawExplosion(screen, canvas);
		} else {
			
			// Get the image
			final Bitmap bitmap = mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_PROJECTILE_GRENADE);
			
			// Draw it at the new location
			PaintShop.SCRATCH_DRAW_MATRIX.reset();
			// The shared scratch matrix is reset and fully rebuilt before each draw, so leftover
			// state from other code cannot leak into it.
			PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(bitmap.getWidth() / -2, bitmap.getHeight() / -2);
			PaintShop.SCRATCH_DRAW_MATRIX.postRotate((float)Math.toDegrees(mDisplayAngle));
			PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(
					mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), mLocationY);
			canvas.drawBitmap(bitmap, PaintShop.SCRATCH_DRAW_MATRIX, null);
		}
	}
	
	/**
	 * Draws the explosion, fading to the edge
	 */
	private void drawExplosion(final Screen screen, final Canvas canvas) {
		// This value rises from 0 when the explosion starts to 1 when the timer reaches zero, and
		// it drives the blend between the two colours.
		final float colorAdjust = 1.0f - mExplosionTimer / (float)ProjectileGrenade.EXPLOSION_DURATION;
		PaintShop.STANDARD_PAINT.setColor(Util.colorBlend(0xFF_FF_00_00, 0x00_FF_FF_00, colorAdjust));
		canvas.drawCircle(mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), mLocationY,
				mExplosionRadius, PaintShop.STANDARD_PAINT);
	}
	
	@Override
	public boolean onUpdate(int delta) {
		if (mWorldContainer.getWorld().getGumball().isSuperCharged()) {
			// Supercharge quadruples delta, which speeds up rolling, deceleration and the
			// explosion alike.
			delta *= 4;
		}
		if (mExploding) {
			return this.doExplosion(delta);
		}
		
		// Remember where we started
		final float x = mLocationX;
		final float y = mLocationY;
		
		final float moveAngle = Util.angle(0.0f, 0.0f, mSpeedX * mDirection, mSpeedY);
		limitedMove(moveAngle, delta * Util.distance(0.0f, 0.0f, mSpeedX, mSpeedY), ProjectileGrenade.OFFSETS,
				mDirection, 3, 2.0f);
		// Comparing the requested angle with the actual angle shows whether limitedMove bent the
		// path.
		final float actualAngle = Util.angle(x, y, mLocationX, mLocationY);

		// If the path was altered going uphill, slow it down
		if (Math.abs(moveAngle - actualAngle) > 0.01f && actualAngle < moveAngle) {
			mSpeedX *= ProjectileGrenade.UPHILL_DEGEN;
		}
		
		// Slow down and spin
		mSpeedX -= ProjectileGrenade.DECELERATION * delta;
		mDisplayAngle += mSpeedX * delta * mDirection * ProjectileGrenade.ROTATE_SPEED;
		if (mSpeedX <= 0.001f) {
			// explode returns true so the object stays alive for the explosion phase.
			explode();
			return true;
		}
		
		// Check for bounces
		WorldObject blocker;
		// Checks each probe pair one step ahead in the travel direction. The loop breaks on the
		// first blocker, so the grenade reverses at most once per update.
		for (int i = 0; i < ProjectileGrenade.OFFSETS.length; i += 2) {
			
			// bounce!
			blocker = mWorldContainer.getWorld().getBlocking(
					(int) (mLocationX + mDirection * (ProjectileGrenade.OFFSETS[i] + 1.0f)),
					(int) (mLocationY + ProjectileGrenade.OFFSETS[i + 1]),
					(int) mLocationY + 3, 2);
			if (blocker != null) {
				// A destructable blocker whose type passes MASK_DESTROYABLE sets the grenade off
				// instead of bouncing it.
				if (Util.masked(blocker.getType(), MASK_DESTROYABLE) && blocker.isDestructable()) {
					explode();
					return true;
				}
				mDirection *= -1;
				mSpeedX *= ProjectileGrenade.X_BOUNCE_DEGEN;
				// The impact sound plays only while enough speed remains, so slow final bumps are
				// silent.
				if (Math.abs(mSpeedX) > 0.02f) {
					ProximitySoundManager.playSingle(this, SoundManager.FX_EXPLODE_IMPACT);
				}
				break;
			}
		}
		
		// Bounce off the ground
		if (isBottomBlocked(3, 3) && mSpeedY > 0.0f) {
			// Downward speed is reversed at 60%, so 0.1 downward becomes 0.06 upward.
			mSpeedY = -1.0f * mSpeedY * ProjectileGrenade.BOUNCE;
		}
		// If an upward move left y unchanged, the upward speed is dropped.
		if (y == mLocationY && mSpeedY < 0.0f) {
			mSpeedY = 0.0f;
		}
		
		// y is capped at 181, and the grenade bounces there the same way it does off the ground.
		if (mLocationY >= 181) {
			mLocationY = 181;
			mSpeedY = -1.0f * mSpeedY * ProjectileGrenade.BOUNCE;
			if (Math.abs(mSpeedY) > 0.02f) {
				ProximitySoundManager.playSingle(this, SoundManager.FX_EXPLODE_IMPACT);
			}
		}
		
		// Add gravity
		mSpeedY += delta * World.ACCELERATION_GRAVITY;
		
		// COLLISION_BOUNDS removes the grenade silently. Any colour that passes the mask after the
		// opaque alpha is subtracted starts the explosion.
		final int color = mWorldContainer.getWorld().hitDestroyableAt((int)mLocationX, (int)mLocationY, false, this);
		if (color == World.COLLISION_BOUNDS) {
			return false;
		} else if (Util.masked(color - 0xFF_00_00_00, 0xFF_FF_00_00)) {
			explode();
		}
		return true;
	}
	
	/**
	 * Starts the explosion
	 */
	private void explode() {
		ProximitySoundManager.playSingle(this, SoundManager.FX_EXPLODE_MEDIUM);
		// Setting mExploding here makes onUpdate switch to doExplosion on the next update, after
		// the four diagonal hits below.
		mExploding = true;
		
		// Hit the diagonal pixels around us
		mWorldContainer.getWorld().hitDestroyableAt((int) (mLocationX - 1.0f), (int) (mLocationY - 1.0f),
				false, this);
		mWorldContainer.getWorld().hitDestroyableAt((int) (mLocationX - 1.0f), (int) (mLocationY + 1.0f),
				false, this);
		mWorldContainer.getWorld().hitDestroyableAt((int) (mLocationX + 1.0f), (int) (mLocationY - 1.0f),
				false, this);
		mWorldContainer.getWorld().hitDestroyableAt((int) (mLocationX + 1.0f), (int) (mLocationY + 1.0f),
				false, this);
	}
	
	/**
	 * Does the whole kaboing explosion thing 
	 * @param delta
	 * @return false if we're done exploding
	 */
	private boolean doExplosion(final int delta) {
		mExplosionTimer -= delta;
		// Clamped at zero so that colorAdjust in drawExplosion never goes above 1.
		if (mExplosionTimer < 0) {
			mExplosionTimer = 0;
		}
		
		// Expand
		mExplosionRadius += delta * ProjectileGrenade.EXPLOSION_SPEED;
		
		// Damage?
		mExplosionDamageTimer -= delta;
		// This timer starts at 0, so damage lands on the first explosion update and then once 25
		// units have passed. With delta 16, that is every second update, since 25 - 16 - 16 = -7.
		if (mExplosionDamageTimer < 0) {
			doDamage();
			mExplosionDamageTimer = ProjectileGrenade.EXPLOSION_DAMAGE_TIMER;
		}
		// With delta 16, the 180-unit timer runs out on the 12th update. By then the radius has
		// grown from 2 to 2 + 12 × 16 × 0.11 ≈ 23.
		return mExplosionTimer > 0 ? true : false;
	}
	
	/**
	 * Do some damage!!!
	 */
	private void doDamage() {
		// Spreads 24 points 15 degrees apart around the current radius. Each point is truncated to
		// a pixel and passed to the world's hit test, so on a small ring two points may land on
		// the same pixel.
		final float anglePer = (float)(Math.PI * 2.0d / ProjectileGrenade.EXPLOSION_POINTS);
		float x, y;
		for (int i = 0; i < ProjectileGrenade.EXPLOSION_POINTS; i++) {
			x = (float)Math.cos(i * anglePer) * mExplosionRadius;
			y = (float)Math.sin(i * anglePer) * mExplosionRadius;
			mWorldContainer.getWorld().hitDestroyableAt((int)(mLocationX + x), (int)(mLocationY + y), false,
					this);
		}
	}
}
