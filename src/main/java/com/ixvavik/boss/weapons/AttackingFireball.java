/*
 * Runs an enemy fireball that flies in a straight line at a fixed angle, with a speed scaled by
 * difficulty. Each onUpdate spends down its lifetime and moves it. It destroys the fireball when
 * time runs out, when limitedMove returns an object or when it reaches y 184; otherwise it emits
 * fire particles on a timer and defers to AttackingObject's update. Destroying it spawns four
 * colored particles and a burning patch on the level.
 */
package com.ixvavik.boss.weapons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleBasic;
import com.ixvavik.boss.gfx.ParticleFire;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.WorldObject;

import java.util.List;

/** Floating fire ball for a non-player entity */
public class AttackingFireball extends AttackingObject {
	/** Non-player fireball specific values */
	private static final float SPEED = 0.09f;
	private static final int HEALTH = 1;
	private static final int DAMAGE = 10;
	/** Total number of milliseconds */
	private static final int LIFE = 3600;
	/** Half the collision radius, to be used in least dimension checking */
	private static final int EXPLODE_HALF = 4;
	public static final int FIRE_FX_COUNT = 4;
	public static final int FIRE_FX_TIME = 200;
	
	/** fire particle effect timer */
	private int mFireFXTimer = 0;
	
	/** angle of travel */
	private final float mAngle;
	/** Current velocity */
	private final float mSpeed;
	/** lifetime timer */
	private int mLife;

	
	/** Travels at the given angle */
	public AttackingFireball(WorldContainer container, float x, float y, float angle) {
		super(container, MASK_ATTACKING, x, y, HEALTH);
		mAngle = angle;
		mSpeed = container.getDifficultySpeed(SPEED);
		mLife = LIFE;
		setDestructable(false);
		setDestroySound(SoundManager.FX_EXPLODE_FIRE);
		setConstantSound(SoundManager.FX_LOOP_FIRE);
	}
	@Override
	public boolean isCollidable() {
		return true;
	}
	@Override
	public void drawCollision(Canvas c) {
		PaintShop.COLLISION_PAINT.setColor(World.COLLISION_OBJECT | mID);
		// A radius 3 circle drawn in the collision color that carries this object's ID, shifted by
		// the level scroll like the sprite.
		c.drawCircle((int)mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), (int)mLocationY, 3, 
				PaintShop.COLLISION_PAINT);
	}
	
	@Override
	public boolean onUpdate(int delta) {
		boolean result = false;
		mLife -= delta;
		/* Lifetime expired */
		if(mLife < 0) {
			destroy();
		} else if((limitedMove(mAngle, delta*mSpeed, 2f, 0, 0))!=null || mLocationY >= 184) {
			// Any non-null result from limitedMove, or reaching y 184, ends the fireball in the
			// same way as an expired lifetime.
			destroy();
		} else {
			/* handle fire fx */
			mFireFXTimer -= delta;
			// The timer starts at 0, so the first update with a positive delta emits particles;
			// after that they come every 200 of accumulated delta.
			if(mFireFXTimer < 0) {
				doFire();
				mFireFXTimer = FIRE_FX_TIME;
			}
			result = super.onUpdate(delta);
		}
		
		return result;
	}
	
	private void doFire() {
		/* Spawn fire particles */
		List<WorldObject> l = mWorldContainer.getWorld().getSpawnList();
		for(int i = 0; i < FIRE_FX_COUNT; i++) {			
			// Angles from pi to 2 pi give negative sines, so the particles sit on the upper half
			// of a radius 3 circle, since canvas y grows downward.
			double angle = Math.PI + Math.random()*Math.PI;
			float offsetX = (float)Math.cos(angle) * (EXPLODE_HALF-1);
			float offsetY = (float)Math.sin(angle) * (EXPLODE_HALF-1);			
			l.add(new ParticleFire(mWorldContainer, mLocationX + offsetX, mLocationY + offsetY, 600, 0xffff3000, 0xffffff00));
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		mWorldContainer.getWorld().getSpawnList().add(new ParticleBasic(mWorldContainer, (int)mLocationX, (int)mLocationY, 0xffff0000));
		mWorldContainer.getWorld().getSpawnList().add(new ParticleBasic(mWorldContainer, (int)mLocationX, (int)mLocationY, 0xffffff00));
		mWorldContainer.getWorld().getSpawnList().add(new ParticleBasic(mWorldContainer, (int)mLocationX, (int)mLocationY, 0xffffff00));
		mWorldContainer.getWorld().getSpawnList().add(new ParticleBasic(mWorldContainer, (int)mLocationX, (int)mLocationY, 0xffffa000));
		// The fire patch is 8 wide and centered on the fireball, lasting 30000; for example, x 100
		// gives a patch from 96 to 104.
		mWorldContainer.getWorld().getLevel().createFire((int)mLocationX - EXPLODE_HALF, EXPLODE_HALF*2, (int)mLocationY, 30000);
	}
	@Override
	public int getDamage() {
		return DAMAGE;
	}
	@Override
	public int getPlayerHitTimerMax() {
		// Zero, where AttackingBomb returns 50 for the same value.
		return 0;
	}
	@Override
	public boolean destroyOnPlayerHit() {
		return true;
	}
	@Override
	public Bitmap getDestroyableBitmap() {
		return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_PROJECTILE_BALL_FIRE);
	}
	@Override
	protected void populateMatrix(Matrix matrix, Bitmap bmp, boolean doScroll) {
		/* Align to center and scroll */
		matrix.reset();
		// Halving the bitmap size with integer division centers the bitmap on the location before
		// the scroll offset is applied.
		matrix.setTranslate((bmp.getWidth()/-2), (bmp.getHeight()/-2));
		matrix.postTranslate((int)mLocationX - (doScroll ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int)mLocationY);
	}
}
