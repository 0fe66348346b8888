/*
 * Enemy plasma ball that moves in a straight line like the laser shots but extends AttackingObject
 * directly. It carries a looping sound and a destroy sound, and sheds fire particles on a timer
 * while it flies. It ends on expiry, on a non-null limitedMove result, or on reaching y 184, and
 * destroy then queues four particles. When it hits a player whose unmasked type is not TYPE_HUMAN,
 * it also calls emp on that player, cast to Gumball.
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
import com.ixvavik.boss.item.Gumball;
import com.ixvavik.boss.item.Player;
import com.ixvavik.boss.item.WorldObject;

import java.util.List;

public class AttackingPlasmaball extends AttackingObject {
	
	// Basic attributes
	private static final int HEALTH = 1;
	private static final int DAMAGE = 20;
	/**
	 * Used only as the emp amount on a non-human player hit; getDamage always returns DAMAGE.
	 */
	private static final int DAMAGE_EMP = 1000;
	private static final float SPEED = 0.09f;
	private static final int LIFE = 3600;
	
	// Fire effects
	public static final int FIRE_FX_TIME = 200;
	public static final int FIRE_FX_COUNT = 4;
	/**
	 * This counts down by delta. Because it starts at 0, the first update with a positive delta
	 * that the ball survives already emits fire.
	 */
	private int mFireFXTimer;

	// These are all normal laser values
	private int mLife;
	private final float mAngle;
	private final float mSpeed;

	public AttackingPlasmaball(final WorldContainer worldContainer, final float locationX, final float locationY,
			final float angle) {
		super(worldContainer, MASK_ATTACKING, locationX, locationY, AttackingPlasmaball.HEALTH);
		
		// Set attributes
		mAngle = angle;
		mSpeed = worldContainer.getDifficultySpeed(AttackingPlasmaball.SPEED);
		mLife = AttackingPlasmaball.LIFE;
		mFireFXTimer = 0;
		
		// Set common stuff
		setDestructable(false);
		setDestroySound(SoundManager.FX_EXPLODE_EMP);
		setConstantSound(SoundManager.FX_LOOP_STEAM);
	}

	@Override
	public boolean isCollidable() {
		return true;
	}
	
	@Override
	public void drawCollision(final Canvas canvas) {
		PaintShop.COLLISION_PAINT.setColor(World.COLLISION_OBJECT | mID);
		canvas.drawCircle((int)mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), (int)mLocationY,
				3.0f, PaintShop.COLLISION_PAINT);
	}
	
	@Override
	public boolean onUpdate(final int delta) {
		
		// Get out of the level if we're old!
		mLife -= delta;
		// Same end rules as the laser shots, and an expired ball is not moved. The fire timer
		// below only runs for a ball that survives this check.
		if (mLife < 0 || limitedMove(mAngle, mSpeed * delta,
						2.0f, 0, 0.0f) != null || mLocationY >= 184.0f) {
			destroy();
			return false;
		}
		
		// Do fire effects if needed
		mFireFXTimer -= delta;
		if (mFireFXTimer < 0) {
			doFire();
			// The timer is reset to a flat 200 and the overshoot is dropped. With delta 16, the
			// first burst fires at 0 - 16. After that 200 counts down to -8 in 13 updates, so
			// bursts fall every 208 units.
			mFireFXTimer = AttackingPlasmaball.FIRE_FX_TIME;
		}
		return super.onUpdate(delta);
	}
	
	/**
	 * Does the fire effects
	 */
	private void doFire() {
		final List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		double angle;
		float x;
		float y;
		for (int i = 0; i < AttackingPlasmaball.FIRE_FX_COUNT; i++) {
			// The angle falls in [PI, 2PI), where sine is zero or negative. Each fire particle
			// therefore starts on the half of a 3-unit circle at or above the ball's centre,
			// because canvas y grows downward.
			angle = Math.random() * Math.PI + Math.PI;
			x = (float)Math.cos(angle) * 3.0f;
			y = (float)Math.sin(angle) * 3.0f;
			spawners.add(new ParticleFire(mWorldContainer, mLocationX + x, mLocationY + y, 600, 0xFF_00_FF_FF,
					0xFF_00_00_FF));
		}
	}
	
	@Override
	public void destroy() {
		
		// Spawn effect!
		super.destroy();
		final List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_00_00_FF));
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_00_00_FF));
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_00_00_FF));
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_00_00_FF));
	}

	@Override
	public int getDamage() {
		return AttackingPlasmaball.DAMAGE;
	}

	@Override
	public int getPlayerHitTimerMax() {
		return 0;
	}
	
	@Override
	public boolean destroyOnPlayerHit() {
		return true;
	}
	
	@Override
	public Bitmap getDestroyableBitmap() {
		return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_PROJECTILE_BALL_BLUE);
	}
	
	@Override
	protected void populateMatrix(final Matrix matrix, final Bitmap bitmap, final boolean forView) {
		
		// Translate by half the image's size
		matrix.reset();
		// Only centres the bitmap on the location. There is no rotation, so mAngle affects
		// movement alone. The scroll is subtracted only when forView is true.
		matrix.setTranslate(bitmap.getWidth() / -2, bitmap.getHeight() / -2);

		// Actually move it where it's supposed to be
		matrix.postTranslate(
				(int)mLocationX - (forView ? mWorldContainer.getWorld().getLevel().getXScroll() : 0),
				(int)mLocationY);
	}
	
	@Override
	public void onPlayerHit(final Player player) {
		// The base hit handling runs before the EMP call below.
		super.onPlayerHit(player);

		if (player.getTypeUnmasked() != WorldObject.TYPE_HUMAN) {
			((Gumball)player).emp(AttackingPlasmaball.DAMAGE_EMP);
		}
	}
}
