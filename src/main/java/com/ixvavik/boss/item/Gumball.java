/*
 * Drives a mountable walker whose behaviour depends on the bit-flag state mState, which jump,
 * guard, doubleGuard, fire and emp change, while onUpdate applies the physics for the current
 * state on each frame. The constructor sets health, hover fuel and walking speeds from upgrade
 * values and equips four weapons. Each onUpdate moves the walker along the vector from mMoveCache
 * and mYSpeed, probes OFFSETS for blocking, and then lands it or lets it fall. It then runs the
 * branch for its state, recharges hover, updates the weapons and clamps the position to the level.
 * Supercharge multiplies delta by four and cycles a random hue, and EMP freezes movement and
 * weapons. drawDestroyedBitmap uses that hue to recolour the bitmap.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.Animation;
import com.ixvavik.boss.gfx.ParticleBasic;
import com.ixvavik.boss.level.Level;
import com.ixvavik.boss.weapons.Weapon;
import com.ixvavik.boss.weapons.WeaponGrenadeLauncher;
import com.ixvavik.boss.weapons.WeaponMachineGun;
import com.ixvavik.boss.weapons.WeaponMissileLauncher;
import com.ixvavik.boss.weapons.WeaponPlasmaCannon;

public class Gumball extends Player implements Armed {

	public static final int UPGRADE_LIMIT = 18;
	
	/**
	 * Lower and upper bounds passed to getUpgradedValue with the health upgrade index to obtain
	 * the starting health.
	 */
	public static final int HEALTH_MIN = 100;
	public static final int HEALTH_MAX = 180;

	/**
	 * Hover fuel drains by 1 per delta unit while hovering and refills at 0.3 per unit otherwise.
	 * When the fuel runs out it is set to -HOVER_DELAY_EMPTY, so at 0.3 per unit about 1667 units
	 * pass before it is positive again.
	 */
	public static final int HOVER_MIN = 800;
	public static final int HOVER_MAX = 2400;
	public static final float HOVER_RECHARGE_RATE = 0.3F;
	public static final int HOVER_DELAY_EMPTY = 500;
	
	/**
	 * Factor applied to mMoveCache in both the walking branch and the hover branch while
	 * supercharged.
	 */
	public static final float SUPERCHARGER_MOVEMENT = 1.25F;
	public static final float SUPERCHARGER_WEAPON_DAMAGE = 1.5F;
	public static final float SUPERCHARGER_WEAPON_RATE = 1.5F;
	
	/**
	 * Upward speeds: ASCEND when a mid-air jump starts a hover, JUMP for a ground jump. Gravity
	 * removes 0.0004 per delta unit, so a jump peaks after 0.18 / 0.0004 = 450 units. SMASH is
	 * subtracted from mYSpeed per delta unit during a smash descent.
	 */
	private static final float SPEED_ASCEND = 0.04F;
	private static final float SPEED_JUMP = 0.18F;
	private static final float SPEED_SMASH = 0.06F;

	private static final float SPEED_MOVEMENT_MIN = 0.05F;
	private static final float SPEED_MOVEMENT_MAX = 0.1F;
	private static final float SPEED_MOVEMENT_HOVER_MIN = 0.1F;
	private static final float SPEED_MOVEMENT_HOVER_MAX = 0.2F;
	
	public static final int HEIGHT_HOVER = 72;
	/**
	 * A smash needs the walker at least 14 above the ground line at 184. The smash timer starts at
	 * 900 and the impact fires only while it still equals that value.
	 */
	public static final float HEIGHT_SMASH_MIN = 14F;
	public static final int TIMER_SMASH_WAIT = 900;
	
	/**
	 * Pivot offsets shift the sprite in populateMatrix, and PIVOT_OFFSET_Y is also the top of the
	 * foot probe. EDGE_PADDING_X keeps the location 14 inside the horizontal scroll limits.
	 */
	private static final int PIVOT_OFFSET_X = -1;
	private static final int PIVOT_OFFSET_Y = -24;
	private static final int EDGE_PADDING_X = 14;
	
	/**
	 * Spawn point for hover thrust particles, mirrored by facing, with one particle every 40 delta
	 * units.
	 */
	private static final int THRUST_OFFSET_X = -14;
	private static final int THRUST_OFFSET_Y = -32;	
	private static final int THRUST_PARTICLE_TIMER = 40;
	
	private static final int HUE_SWAP_TIMER = 200;
	
	/**
	 * Horizontal base of every OFFSETS probe, also used as the width for isBottomBlocked when
	 * checking for landing.
	 */
	private static final int BASE_WIDTH = 5;
	private static final int COLLISION_ACCURACY = 2;	
	private static final int PICKUP_DISTANCE = 9;

	/**
	 * MAX is smaller than MIN. Both are passed unchanged to getUpgradedValue by getGuardModifier.
	 */
	private static final float GUARD_DAMAGE_MOD_MIN = 0.6F;
	private static final float GUARD_DAMAGE_MOD_MAX = 0.15F;

	// bit flags: 1 airborne, 2 hovering, 4 guarding, 8 smashing
	private int mState = STATE_NORMAL;
	/**
	 * Positive means upward: the value is negated when it becomes a screen vector because screen y
	 * grows downward (ground 184, ceiling 112).
	 */
	private float mYSpeed = 0F;

	/**
	 * mSmashHeight is the fall distance when the smash starts, and mSmashMax is the y at which the
	 * descent stops.
	 */
	private int mSmashTimer = 0;
	private int mSmashHeight = 0;
	private int mSmashMax = 0;
	
	private int mParticleThrustTimer = 0;
	
	/**
	 * mHover may be negative during the empty-fuel lockout. getHover reports such values as 0.
	 */
	private int mHoverMax;
	private int mHover;

	/**
	 * -1 means never charged. It counts down by the already-quadrupled delta, so a 4000 charge
	 * lasts 1000 real delta units.
	 */
	private int mSuperchargedTimer = -1;
	/**
	 * One hue timer serves both EMP flicker and supercharge colour cycling.
	 */
	private int mHueTimer = 0;
	private int mHueCurrent = 0;
	
	private int mEmpTimer = 0;
	
	private boolean mDismountLocked = false; 
	private boolean mMovementLocked = false;

	/**
	 * Speed caps fixed at construction from the speed upgrade, so later upgrades do not affect an
	 * existing instance.
	 */
	private final float mXSpeedMax;
	private final float mXSpeedHoverMax;
	
	public Gumball(WorldContainer worldContainer, float locationX, float locationY) {
		super(worldContainer, WorldObject.TYPE_GUMBALL, locationX, locationY, worldContainer.getUpgradedValue(WorldContainer.UPGRADE_INDEX_HEALTH, HEALTH_MIN, HEALTH_MAX));
		
		mFacingForward = false;
		mMoveDirection = 0;
		mAnimationWalk = new Animation(BitmapManager.ANIMATION_GUMBALL_WALK, 100, true);
		
		mHoverMax = worldContainer.getUpgradedValue(WorldContainer.UPGRADE_INDEX_HOVER, HOVER_MIN, HOVER_MAX);
		mHover = mHoverMax;
		
		mXSpeedMax = mWorldContainer.getUpgradedValue(WorldContainer.UPGRADE_INDEX_SPEED, SPEED_MOVEMENT_MIN, SPEED_MOVEMENT_MAX);
		mXSpeedHoverMax = mWorldContainer.getUpgradedValue(WorldContainer.UPGRADE_INDEX_SPEED, SPEED_MOVEMENT_HOVER_MIN, SPEED_MOVEMENT_HOVER_MAX);
		
		// List order fixes the weapon indices 0 to 3, and index 0 (machine gun) is selected first.
		mWeapons.add(new WeaponMachineGun(mWorldContainer, this));
		mWeapons.add(new WeaponGrenadeLauncher(mWorldContainer, this));
		mWeapons.add(new WeaponPlasmaCannon(mWorldContainer, this));
		mWeapons.add(new WeaponMissileLauncher(mWorldContainer, this));
		
		mSelectedWeapon = 0;
	}
	
	@Override
	public void startMounted() {
		mFacingForward = true;
	}
	
	public void setDismountLocked(boolean value) {
		mDismountLocked = value;
	}
	
	/**
	 * Movement is stopped before the flag is set.
	 */
	public void setMovementLocked(boolean value) {
		if (value)
			setMovement(0, 0F);
		mMovementLocked = value;
	}
	
	public boolean isEmp() {
		return isAlive() && mEmpTimer > 0;
	}
	
	/**
	 * Ignored while supercharged, and repeated hits add their times together. setMovement must run
	 * before mEmpTimer grows, because setMovement does nothing once isEmp is true. An active hover
	 * is turned into a fall with zero vertical speed.
	 */
	public void emp(int time) {
		if (!isSuperCharged()) {
			if (mEmpTimer == 0)
				mWorldContainer.getSoundManager().playSound(SoundManager.FX_EMP);
			setMovement(0, 0F);
			mHover = 0;
			mEmpTimer += time;
			
			if (Util.masked(mState, STATE_HOVER)) {
				ProximitySoundManager.removeConstant(this);
				mState -= STATE_HOVER;
				mState |= STATE_JUMP;
				mYSpeed = 0F;
			}
		}
	}
	
	/**
	 * Charging cancels any EMP at once but only while alive.
	 */
	public void supercharge(int timer) {
		if (isAlive()) {
			mEmpTimer = 0;
			mSuperchargedTimer = timer;
		}
	}
	
	public boolean isSuperCharged() {
		return isAlive() && mSuperchargedTimer > 0;
	}
	
	public int getSuperChargedHue() {
		return mHueCurrent;
	}

	public int getHover() {
		return mHover < 0 ? 0 : mHover;
	}

	public int getHoverMax() {
		return mHoverMax;
	}
	
	/**
	 * Does not clamp mHover. The next frame's recharge step lowers it to the new maximum when not
	 * hovering.
	 */
	public void setHoverMax(int maximum) {
		mHoverMax = maximum;
	}
	
	public boolean isHovering() {
		return Util.masked(mState, STATE_HOVER);
	}

	/**
	 * Clears every state flag and keeps the direction, but zeroes the speed.
	 */
	public void onPlayerMounted() {
		mState = STATE_NORMAL;
		setMovement(mMoveDirection, 0F);
		mAnimationWalk.reset();
	}

	@Override
	public void setMovement(int moveDirection, float moveSpeed) {
		if (!isEmp()) {
			super.setMovement(moveDirection, moveSpeed);
			if (Util.masked(mState, STATE_GUARD))
				mState -= STATE_GUARD;
		}
	}

	@Override
	protected int getBitmapRes() {
		// Order sets priority: unmounted open sprite, then jump, hover, guard, smash, walk frame,
		// and the smash sprite reused for EMP. Idle comes last.
		return !mWorldContainer.getWorld().getHuman().isMounted() ? BitmapManager.ITEM_GUMBALL_OPEN :
			Util.masked(mState, STATE_JUMP) ? BitmapManager.ITEM_GUMBALL_JUMP : 
			Util.masked(mState, STATE_HOVER) ? BitmapManager.ITEM_GUMBALL_HOVER : 
			Util.masked(mState, STATE_GUARD) ? BitmapManager.ITEM_GUMBALL_GUARD : 
			Util.masked(mState, STATE_SMASH) ? BitmapManager.ITEM_GUMBALL_SMASH : 
			mMoveDirection != 0 ? mAnimationWalk.getCurrentFrame() :
			isEmp() ? BitmapManager.ITEM_GUMBALL_SMASH :
			BitmapManager.ITEM_GUMBALL;
	}
	
	@Override
	public boolean onUpdate(int delta) {
		if (!isAlive())
			return super.onUpdate(delta);

		// Every delta-based step below, including the supercharge timer and super.onUpdate, runs
		// four times faster.
		if (isSuperCharged())
			delta *= 4;
		
		final int direction = mFacingForward ? 1 : -1;
		
		// Probes point in the movement direction, or in the facing direction when standing still.
		final int facing = mMoveCache != 0F ? (int) Math.signum(mMoveCache) : direction;
		// Velocity vector turned into an angle and a distance scaled by delta, with y negated for
		// screen coordinates.
		float theta = Util.angle(0F, 0F, mMoveCache, -mYSpeed);
		float pythag = Util.distance(0F, 0F, mMoveCache, -mYSpeed) * delta;

		boolean block = false;
		// Each x offset is mirrored by facing and pushed one pixel further out. A single blocked
		// probe is enough.
		for (int i = 0; i < OFFSETS.length; i += 2) {
			if (mWorldContainer.getWorld().getBlocking((int) (mLocationX + (facing * (OFFSETS[i] + 1F))),
					(int) (mLocationY + OFFSETS[i + 1]), (int) mLocationY, 9) != null) {
				block = true;
				break;
			}
		}
		
		// blocked ahead: only vertical movement remains
		if (block) {
			theta = Util.angle(0F, 0F, 0F, -mYSpeed);
			pythag = Util.distance(0F, 0F, 0F, -mYSpeed) * delta;
		}
		
		final float lastY = mLocationY;
		final WorldObject blocking = limitedMove(theta, pythag, OFFSETS, facing, 0, 9);

		// Landing happens below the ground line, on a blocked base, or when blocked without any
		// vertical progress. Only the jump flag is cleared here.
		if (mLocationY > 184F || isBottomBlocked(BASE_WIDTH, 0) || blocking != null && lastY == mLocationY) {
			if (mLocationY > 184F)
				mLocationY = 184F;
			if (Util.masked(mState, STATE_JUMP)) {
				Log.v("boss", "landed " +  mLocationX + ", " + mLocationY);
				mState -= STATE_JUMP;
				mYSpeed = 0F;
				mAnimationWalk.reset();
				
				mWorldContainer.getSoundManager().playSound(SoundManager.FX_FOOTSTEP_SUIT);
			}
		}

		// Foot probe x range, mirrored for left or right facing.
		final int footForwardX = facing == 1 ? -6 : -12;
		final int footTopBackX = facing == 1 ? 12 : 6;
		
		// Only a walker in no state can start falling, and only when nothing is under either foot
		// and nothing blocked the move.
		if (mState == STATE_NORMAL && mLocationY < 184F && !isBottomBlocked(6, 1) &&
				!isBottomBlocked(footForwardX, footTopBackX, PIVOT_OFFSET_Y) && blocking == null) {
			Log.v("boss", "drop " +  mLocationX + ", " + mLocationY);
			mState |= STATE_JUMP;
		}
		
		if (Util.masked(mState, STATE_JUMP)) {
			mYSpeed -= 0.0004F * delta;
		} else if (Util.masked(mState, STATE_HOVER)) {
			final float speedBase = mMoveDirection * mMoveSpeed;
			float speed = speedBase * mXSpeedHoverMax;
			
			mMoveCache = speed * (isSuperCharged() ? SUPERCHARGER_MOVEMENT : 1F);
			
			mParticleThrustTimer -= delta;
			if (mParticleThrustTimer < 0) {
				ParticleBasic part = new ParticleBasic(mWorldContainer, 
						mLocationX + ((mFacingForward ? 1 : -1) * THRUST_OFFSET_X),
						mLocationY + THRUST_OFFSET_Y, 0xff36ffdc);
				mWorldContainer.getWorld().getSpawnList().add(part);
				mParticleThrustTimer = THRUST_PARTICLE_TIMER;
			}
			
			// If the fuel empties, guard() turns the hover into a fall. If guard is refused
			// because actions are locked, the hover continues and the reset to -500 repeats each
			// frame.
			mHover -= (isSuperCharged() ? 0.5F : 1F) * delta;

			if (mHover < 0) {
				mHover = -HOVER_DELAY_EMPTY;
				guard();
			}
		} else if (Util.masked(mState, STATE_GUARD)) {
			mMoveCache = 0F;
		} else if (Util.masked(mState, STATE_SMASH)) {
			mMoveCache = 0F;
			// mYSpeed grows more negative until the walker reaches mSmashMax. Stopping above 183
			// (on a platform) sets the timer to 250 before doSmash, so its impact branch does not
			// match and the smash ends after 250 units.
			if (mLocationY >= mSmashMax) { 
				mLocationY = mSmashMax;
				if (mLocationY < 183F && mSmashTimer == TIMER_SMASH_WAIT)
					mSmashTimer = TIMER_SMASH_WAIT - 650;
				mYSpeed = 0F;
				doSmash(delta);
				mAnimationWalk.reset();
			} else {
				mYSpeed -= SPEED_SMASH * delta;
			}
		} else if (mMoveDirection == 0) {
			mAnimationWalk.reset();
			mMoveCache = 0F;
		} else {
			
			// The walk animation advances in proportion to speed, and a footstep plays as the
			// frame leaves step 2 or step 6.
			int curr = mAnimationWalk.getCurrentFrame();
			mAnimationWalk.onUpdate((int) (delta * mMoveSpeed));
			
			final float speedBase = mMoveDirection * mMoveSpeed;
			final float speed = speedBase * mXSpeedMax;
			
			mMoveCache = speed * (isSuperCharged() ?  SUPERCHARGER_MOVEMENT : 1F);
			
			if (curr != mAnimationWalk.getCurrentFrame())
				if (curr == BitmapManager.ITEM_GUMBALL_STEP2 || curr == BitmapManager.ITEM_GUMBALL_STEP6)
					mWorldContainer.getSoundManager().playSound(SoundManager.FX_FOOTSTEP_SUIT);
		}

		// Refill resumes from the negative lockout value, so an empty tank waits before hover is
		// allowed again.
		if (!Util.masked(mState, STATE_HOVER) && !isEmp()) {
			mHover += delta * HOVER_RECHARGE_RATE;
			if (mHover > mHoverMax)
				mHover = mHoverMax;
		}
		
		// During EMP each weapon is held in reload instead of updating.
		for (Weapon weapon : mWeapons) {
			if (isEmp())
				weapon.reload();
			else
				weapon.onUpdate(delta);
		}
		
		if (mLocationY < 112F)
			mLocationY = 112F;
		
		Level level = mWorldContainer.getWorld().getLevel();
		
		if (mLocationX < level.getMinimumXScroll() + EDGE_PADDING_X)
			mLocationX = level.getMinimumXScroll() + EDGE_PADDING_X;
		// Right limit is the maximum scroll plus 430, less the padding.
		if (mLocationX > level.getMaximumScroll() + 430 - EDGE_PADDING_X)
			mLocationX = level.getMaximumScroll() + 430 - EDGE_PADDING_X;
		
		// The camera follows the walker only while the human rides it.
		if (mWorldContainer.getWorld().getHuman().isMounted())
			level.onFocusMoved(mLocationX);

		checkCollision();
		
		if (mSuperchargedTimer > 0) {
			updateSuperCharger(delta);
		}
		
		if (mEmpTimer > 0) {
			updateEmp(delta);
		}
		
		return super.onUpdate(delta);
	}

	/**
	 * Keeps the timer at zero at the lowest, and picks an EMP hue between 180 and 220 every 200
	 * units.
	 */
	private void updateEmp(int delta) {
		mEmpTimer -= delta;
		if (mEmpTimer < 0)
			mEmpTimer = 0;

		mHueTimer -= delta;
		if (mHueTimer < 0) {
			mHueCurrent = (int) ((Math.random() * 40D) + 180D);	
			mHueTimer = HUE_SWAP_TIMER;
		}
	}
	
	/**
	 * Picks any hue between 0 and 360 every 200 units. The timer may go negative, and
	 * isSuperCharged then reads false.
	 */
	private void updateSuperCharger(int delta) {
		mSuperchargedTimer -= delta;
		mHueTimer -= delta;
		if (mHueTimer < 0) {
			mHueCurrent = (int) (Math.random() * 360D);	
			mHueTimer = HUE_SWAP_TIMER;
		}
	}

	@Override
	protected int getCollisionAccuracy() {
		return COLLISION_ACCURACY;
	}
	
	public boolean isSmashed() {
		return Util.masked(mState, STATE_SMASH);
	}
	
	@Override
	public boolean isGuarded() {
		return Util.masked(mState, STATE_GUARD);
	}

	@Override
	public float getGuardModifier() {
		return mWorldContainer.getUpgradedValue(WorldContainer.UPGRADE_INDEX_GUARD, GUARD_DAMAGE_MOD_MIN, GUARD_DAMAGE_MOD_MAX);
	}

	/**
	 * The first call with a full timer spawns the Smash, shakes the screen by fall height / 8 (an
	 * 80 fall gives 10), counts a stat and plays a sound. The timer then drops, so these run once,
	 * and the flag clears when it goes negative.
	 */
	private void doSmash(int delta) {
		if (mSmashTimer == TIMER_SMASH_WAIT) {
			mWorldContainer.getWorld().getSpawnList().add(new Smash(mWorldContainer, mLocationX, mLocationY, mSmashHeight));
			mWorldContainer.getScreen().shake(mSmashHeight / 8, 0.9F);
			mWorldContainer.getWorld().getLevel().incrementStat(Level.STAT_KEY_SHOT_SMASH, 1);
			mWorldContainer.getSoundManager().playSound(SoundManager.FX_SMASH);
		}
		
		mSmashTimer -= delta;
		if (mSmashTimer < 0)
			mState -= STATE_SMASH;
	}
	
	@Override
	public void jump() {
		if (!mWorldContainer.getScreen().isActionLocked() && !isEmp()) {
			if (Util.masked(mState, STATE_HOVER)) {
				ProximitySoundManager.removeConstant(this);
				mState -= STATE_HOVER;
				mState |= STATE_JUMP;
				mYSpeed = 0F;
			} else if (!Util.masked(mState, STATE_SMASH)) {
					
				if (Util.masked(mState, STATE_GUARD))
					mState -= STATE_GUARD;
				
				if (!Util.masked(mState, STATE_JUMP)) {
					mState |= STATE_JUMP;
					mYSpeed = SPEED_JUMP;
				} else if (mHoverMax != 0 && (float)mHover / mHoverMax >= 0.2F) {
					mState -= STATE_JUMP;
					mState |= STATE_HOVER;
					mYSpeed = SPEED_ASCEND;
					
					ProximitySoundManager.addConstant(this, SoundManager.FX_LOOP_HOVER);
				}
			}
		}
	}

	@Override
	public void guard() {
		if (!mWorldContainer.getScreen().isActionLocked() && !isEmp() && !Util.masked(mState, STATE_SMASH)) {
			if (Util.masked(mState, STATE_JUMP)) {
				if (184F - mLocationY < HEIGHT_SMASH_MIN)
					return;

				mState -= STATE_JUMP;
				mState |= STATE_SMASH;
				mYSpeed = 0F;
				mSmashTimer = TIMER_SMASH_WAIT;
				mSmashHeight = (int) (184F - mLocationY);
				
				mSmashMax = 184;
				for (int i = -8; i < 9; i += 2) {
					int test = mWorldContainer.getWorld().getBlockingHeightDown((int) mLocationX + i,
							(int) mLocationY);
					if (test < mSmashMax)
						mSmashMax = test;
				}
				
				mSmashMax++;
				
				Log.v("boss", "smashMax from " + mLocationY + " = " + mSmashMax);
			} else if (Util.masked(mState, STATE_HOVER)) {
				ProximitySoundManager.removeConstant(this);
				mState -= STATE_HOVER;
				mState |= STATE_JUMP;
				mYSpeed = 0F;
			} else if (Util.masked(mState, STATE_GUARD)) {
				mState -= STATE_GUARD;
			} else {
				mState |= STATE_GUARD;
			}
		}
	}

	@Override
	public void doubleGuard() {
		if (!mWorldContainer.getScreen().isActionLocked() && !mDismountLocked && !isEmp()) {
			Log.v("boss", "doubleGuard state = " + mState);

			if (Util.masked(mState, STATE_GUARD) || mState == STATE_NORMAL) {
				if (mLocationX < mWorldContainer.getWorld().getLevel().getMinimumXScroll() + 42 && !mFacingForward) {
					showBlocked();
				} else if (mLocationX > mWorldContainer.getWorld().getLevel().getWidth() - 42 && mFacingForward) {
					showBlocked();
				} else if (!mWorldContainer.getWorld().isClearShot(getMountPointX(), getMountPointY(), mLocationX
						+ (mFacingForward ? 42 : -42), mLocationY
						+ mWorldContainer.getWorld().getHuman().getPivotOffsetY())) {
					showBlocked();
				} else {
					mState = STATE_NORMAL;
					mWorldContainer.getWorld().getHuman().dismount();
					mMoveSpeed = 0F;
					mMoveCache = 0F;
					clearBlocked();
					
					mWorldContainer.getSoundManager().playSound(SoundManager.FX_MOUNT);
				}
			}
		}
	}

	@Override
	public void fire(boolean isHeld) {
		if (!mWorldContainer.getScreen().isActionLocked() && !isEmp() && !Util.masked(mState, STATE_SMASH)) {
			if (Util.masked(mState, STATE_GUARD))
				mState -= STATE_GUARD;

			if (mWeapons.get(mSelectedWeapon).isReloading()) {
				if (!isHeld)
					mWorldContainer.getSoundManager().playSound(SoundManager.FX_RELOADING);
			} else {
				mWeapons.get(mSelectedWeapon).fire();
			}
		}
	}

	@Override
	public boolean isFacingForward() {
		return mFacingForward;
	}

	@Override
	public float getFireSpeedBoost() {
		return Math.abs(mMoveCache);
	}

	@Override
	public int getFireDirection() {
		return mFacingForward ? 1 : -1;
	}

	@Override
	public int getFirePointX() {
		return (int) (mLocationX + (mFacingForward ? 14 : -14));
	}

	@Override
	public int getFirePointY() {
		return (int) (mLocationY - 28);
	}

	@Override
	public int getFirePointTopX() {
		return (int) (mLocationX + (mFacingForward ? -4 : 4));
	}

	@Override
	public int getFirePointTopY() {
		return (int) (mLocationY) - 52;
	}

	@Override
	public float getTargetLocationX() {
		return mLocationX;
	}
	
	@Override
	public float getTargetLocationY() {
		return mLocationY - 30;
	}
	
	@Override
	public int getPivotOffsetX() {
		return PIVOT_OFFSET_X;
	}

	@Override
	public int getPivotOffsetY() {
		return PIVOT_OFFSET_Y;
	}

	public int getMountPointX() {
		return (int) (mLocationX + (mFacingForward ? 12 : -12));
	}

	public int getMountPointY() {
		return (int) (mLocationY - 34);
	}

	@Override
	public int getPickupDistance() {
		return PICKUP_DISTANCE;
	}

	@Override
	public int getBaseWidth() {
		return BASE_WIDTH;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		if (mWorldContainer.getWorld().getHuman().isMounted()) {
			mWorldContainer.getWorld().getHuman().destroy();
		} else {
			AppBoss.getSoundManagerUI().playSound(SoundManager.UI_PLAYER_DIE);
		}
	}

	/**
	 * Base destruction only, without affecting the human or playing a sound.
	 */
	public void destroyNotExist() {
		super.destroy();
	}

	@Override
	public void damage(int damage) {
		final float healthPercentageStart = (float) mHealth / mHealthMax;
		super.damage(damage);
		
		if (!isDestroying()) {
			final float healthPercentageNow = (float) mHealth / mHealthMax;
			if (healthPercentageStart >= LOW_PERCENTAGE && healthPercentageNow < LOW_PERCENTAGE)
				mWorldContainer.getSoundManager().playSound(SoundManager.FX_LOW_HEALTH);
		}
	}

	@Override
	public void drawDestroyedBitmap(Screen screen, Canvas canvas, Bitmap destroyed) {
		if (mSuperchargedTimer > 0)
			hueSwap(destroyed, false);
		else if (mEmpTimer > 0)
			hueSwap(destroyed, true);
		
		super.drawDestroyedBitmap(screen, canvas, destroyed);
	}

	/**
	 * Transparent pixels are skipped. Pixels with hue above 2 or saturation below 0.15 keep their
	 * colour, apart from random EMP sparks (about 8% and 4%) blended with blue. The remaining
	 * strongly red pixels take mHueCurrent as their hue.
	 */
	private void hueSwap(Bitmap destroyed, boolean isEmp) {
		int c;
		int width = destroyed.getWidth();
		int height = destroyed.getHeight();

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				c = destroyed.getPixel(x, y);
				
				if (c != 0) {
					Color.colorToHSV(c, PaintShop.SCRATCH_DRAW_FLOAT_HSV);
					if (PaintShop.SCRATCH_DRAW_FLOAT_HSV[0] > 2F || PaintShop.SCRATCH_DRAW_FLOAT_HSV[1] < 0.15F) {
						if (isEmp &&  Math.random() > 0.92F) 
							destroyed.setPixel(x, y, Util.colorBlend(c, 0xff00ccff, 0.5F));
						if (isEmp &&  Math.random() > 0.96F) 
							destroyed.setPixel(x, y, Util.colorBlend(c, 0xff0088ff, 0.5F));
						continue;
					}
					PaintShop.SCRATCH_DRAW_FLOAT_HSV[0] = mHueCurrent;
					destroyed.setPixel(x, y, Color.HSVToColor(PaintShop.SCRATCH_DRAW_FLOAT_HSV));
				}
			}
		}
	}
	
	@Override
	public Bitmap getDestroyableBitmap() {
		return mWorldContainer.getBitmapManager().get(getBitmapRes());
	}

	@Override
	protected void populateMatrix(Matrix matrix, Bitmap bitmap, boolean allowOffset) {
		matrix.setTranslate(-bitmap.getWidth() / 2 + PIVOT_OFFSET_X, -bitmap.getHeight() / 2 + PIVOT_OFFSET_Y);
		matrix.postScale(mFacingForward ? 1 : -1, 1);
		matrix.postTranslate((int) mLocationX - (allowOffset ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int) mLocationY);
	}	
	
	// collision probe points as x, y pairs relative to the location
	private static final float[] OFFSETS = new float[] {
		BASE_WIDTH, -1,
		BASE_WIDTH, -3,
		BASE_WIDTH, -6,
		BASE_WIDTH, -9,
		BASE_WIDTH, -12,
		BASE_WIDTH - 2, -15,
		BASE_WIDTH - 2, -18,
		BASE_WIDTH - 2, -21,
		BASE_WIDTH - 2, -24,
		BASE_WIDTH + 1, -26,
		BASE_WIDTH + 4, -26,
		BASE_WIDTH + 7, -26,
		BASE_WIDTH + 7, -28,
		BASE_WIDTH + 7, -32,
		BASE_WIDTH + 7, -36,
		BASE_WIDTH + 7, -40,
		BASE_WIDTH + 5, -44,
		BASE_WIDTH + 3, -48,
	};
}
