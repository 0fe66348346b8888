/*
 * Shared base for playable characters that tracks movement, facing, weapons and a damage flash.
 * checkCollision samples opaque sprite pixels against the world collision map, and
 * checkCollisionAt applies difficulty scaling, EMP handling, guarding and the hit callbacks.
 * damage restarts a flash countdown that onUpdate advances and drawDestroyedBitmap uses to dim the
 * sprite. Movement and weapon changes are ignored while the screen is action-locked.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.Animation;
import com.ixvavik.boss.google.Achievements;
import com.ixvavik.boss.weapons.Weapon;

import java.util.ArrayList;

public abstract class Player extends DestroyableObject {
	public static final float LOW_PERCENTAGE = 0.20f;
	/**
	 * Each state value is a distinct bit, so several states can be combined in one int mask.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_JUMP = 1 << 0;
	public static final int STATE_HOVER = 1 << 1;
	public static final int STATE_GUARD = 1 << 2;
	public static final int STATE_SMASH = 1 << 3;
	public static final int STATE_MOUNTING = 1 << 4;
	public static final int STATE_MOUNTED = 1 << 5;
	public static final int STATE_DISMOUNTING = 1 << 6;
	public static final int DAMAGE_FLASH_PERIOD = 200;
	public static final int DAMAGE_FLASH_COUNT = 3;
	private static final float EMP_HUMAN_DAMAGE_MOD = 0.005f;

	protected int mMoveDirection;
	protected float mMoveSpeed;
	protected float mMoveCache;
	protected int mSelectedWeapon;
	protected ArrayList<Weapon> mWeapons;
	protected boolean mFacingForward;
	protected Animation mAnimationWalk;
	/**
	 * Flash phase timer in ms. The sprite is dimmed while the timer is positive. Each time it
	 * drops below -DAMAGE_FLASH_PERIOD it is reset to +DAMAGE_FLASH_PERIOD and one flash is used
	 * up.
	 */
	private int mDamageFlashOnTimer;
	private int mDamageFlashCount;

	public Player(WorldContainer worldContainer, int type, float locationX, float locationY, int health) {
		super(worldContainer, type, locationX, locationY, health);
		mFacingForward = true;
		mMoveDirection = 0;
		mWeapons = new ArrayList<Weapon>();
	}

	public abstract void doubleGuard();

	public abstract void guard();

	public abstract float getGuardModifier();

	public abstract boolean isGuarded();

	public abstract int getBaseWidth();

	public abstract void jump();

	public abstract int getPivotOffsetX();

	public abstract int getPivotOffsetY();

	public abstract void startMounted();

	protected abstract int getBitmapRes();

	protected abstract int getCollisionAccuracy();

	public abstract int getPickupDistance();

	public abstract void fire(boolean isHeld);

	public void setFacingForward(boolean direction) {
		mFacingForward = direction;
	}

	@Override
	public boolean isCollidable() {
		return false;
	}

	protected void showBlocked() {
		mWorldContainer.getScreen().getInterface().showBlocked(1600);
	}

	protected void clearBlocked() {
		mWorldContainer.getScreen().getInterface().showBlocked(-1);
	}

	@Override
	public void damage(int damage) {
		super.damage(damage);
		// Every hit restarts the flash count but leaves the phase timer where it is.
		mDamageFlashCount = DAMAGE_FLASH_COUNT;
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public boolean onUpdate(int delta) {
		if (!isAlive()) {
			return super.onUpdate(delta);
		}

		if (mDamageFlashCount > 0) {
			mDamageFlashOnTimer -= delta;
			if (mDamageFlashOnTimer < -DAMAGE_FLASH_PERIOD) {
				mDamageFlashOnTimer = DAMAGE_FLASH_PERIOD;
				mDamageFlashCount--;
			}
		}

		return super.onUpdate(delta);
	}

	@Override
	public void drawDestroyedBitmap(Screen screen, Canvas canvas, Bitmap bitmap) {
		// BITMAP_PAINT is a shared static paint, so its alpha is changed only for this draw and
		// restored to 255 afterwards. An alpha of 153 dims the sprite to 60%.
		PaintShop.BITMAP_PAINT.setAlpha(mDamageFlashCount > 0 && mDamageFlashOnTimer > 0 && isAlive() ? 153 : 255);

		super.drawDestroyedBitmap(screen, canvas, bitmap);

		PaintShop.BITMAP_PAINT.setAlpha(255);
	}

	public float getMovement() {
		return mMoveDirection * mMoveSpeed;
	}

	public boolean isFacingForward() {
		return mFacingForward;
	}

	public void setMovement(int direction, float speed) {
		if (!mWorldContainer.getScreen().isActionLocked()) {
			mMoveDirection = direction;
			mMoveSpeed = speed;

			if (direction != 0) {
				mFacingForward = direction > 0;
			}
		}
	}

	public void setMovementCache(float speed) {
		mMoveCache = speed;
	}

	protected void checkCollision() {
		Bitmap bm = getDestroyableBitmap();
		// Converts bitmap coordinates to world coordinates by centring the sprite on the pivot
		// point, one pixel higher.
		int sx = (int) (mLocationX + getPivotOffsetX()) - bm.getWidth() / 2;
		int sy = (int) (mLocationY + getPivotOffsetY()) - bm.getHeight() / 2 - 1;

		// Samples only every getCollisionAccuracy() pixels in each direction, and only fully
		// opaque pixels. The scan stops at the first point that reports a hit, so at most one hit
		// is applied per call.
		for (int x = 0; x < bm.getWidth(); x += getCollisionAccuracy()) {
			for (int y = 0; y < bm.getHeight(); y += getCollisionAccuracy()) {
				if (Color.alpha(Util.getSafePixel(bm, x, y)) >= 255) {

					if (checkCollisionAt(sx + x, sy + y)) {
						return;
					}
				}
			}
		}
	}

	protected boolean checkCollisionAt(int x, int y) {
		int bitmapCollision = mWorldContainer.getWorld().getCollisionValue(x, y);
		// The map treats these two values as no hit.
		if (bitmapCollision == 0xFF100000 || bitmapCollision == 0xFF000000) {
			return false;
		} else {
			// Collision colors encode the attacking object's index above 0xFFFF0000
			AttackingObject ao = mWorldContainer.getWorld().getAttacking(bitmapCollision - 0xFFFF0000);
			// A human is hit only by objects that are also human-collidable; other player types
			// only need the object to be player-collidable.
			if (ao != null && ao.isPlayerCollidable() && !ao.isDestroying() && (getTypeUnmasked() == TYPE_HUMAN ? ao.isHumanCollidable() : true)) {
				float damage = ao.getDamage();
				if (damage == 0) {
					// A zero-damage object still counts as a hit and ends the scan, but it deals
					// no damage and skips the hit callbacks.
					return true;
				} else {
					damage = mWorldContainer.getDifficultyDamage(damage);

					if (ao.isEmp()) {
						if (getTypeUnmasked() == TYPE_HUMAN) {
							// A human takes 0.5% of EMP damage, so 1000 becomes 5. Other types
							// receive the full amount through emp.
							damage((int) (damage * EMP_HUMAN_DAMAGE_MOD));
						} else {
							((Gumball) this).emp((int) damage);
						}
					} else {
						// This is true when the attacker is to the right, so guarding reduces
						// damage only when the player faces the attacker.
						boolean direction = ao.getLocationX() > mLocationX;
						if (direction == mFacingForward && isGuarded()) {
							damage *= getGuardModifier();
						}

						damage((int) damage);
					}

					Achievements.onPlayerHit(mWorldContainer, this, ao);

					ao.onPlayerHit(this);

					return true;
				}
			} else {
				return false;
			}
		}
	}

	public void cycleWeapon(int direction) {
		if (!mWorldContainer.getScreen().isActionLocked() && mWeapons.size() != 0) {
			// Selection wraps both ways. With three weapons, 2 + 1 gives 0, and 0 - 1 gives -1,
			// which is reset to 2.
			mSelectedWeapon = (mSelectedWeapon + direction) % mWeapons.size();
			if (mSelectedWeapon < 0) {
				mSelectedWeapon = mWeapons.size() - 1;
			}

			mWorldContainer.getSoundManager().playSound(SoundManager.FX_WEAPON_SELECT);
		}
	}

	public int getSelectedWeaponIndex() {
		return mSelectedWeapon;
	}

	public Weapon getSelectedWeapon() {
		return mWeapons.size() == 0 ? null : mWeapons.get(mSelectedWeapon);
	}

	public ArrayList<Weapon> getWeapons() {
		return mWeapons;
	}
}
