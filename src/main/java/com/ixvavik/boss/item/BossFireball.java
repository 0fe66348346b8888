/*
 * A boss-launched fire enemy that grows in from a small size, then hovers near a fixed distance
 * from the player's target point and fires an AttackingFireball along its heading from time to
 * time. Each active update turns the heading a limited step toward the player and emits fire
 * particles on a timer. While spawning it only drifts forward; once full size it steers toward a
 * ring around the player, bobs, clamps its height and steps the shot animation. In a sprinkler
 * zone it takes triple damage and switches frames, particle colours and loop sound.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.Animation;
import com.ixvavik.boss.gfx.ParticleFire;
import com.ixvavik.boss.level.LevelWarehouse;
import com.ixvavik.boss.weapons.AttackingFireball;

import java.util.List;

public class BossFireball extends AttackingObject {

	// fireball class that responds to game updates
	// used by Boss enemy

	public static final int HEALTH = 2000;
	public static final int DAMAGE = 50;
	public static final int PLAYER_HIT_TIMER = 2000;

	private static final int POINTS = 25;
	
	/**
	 * Cap on movement per unit of update time before difficulty scaling; the constructor turns it
	 * into mMoveSpeedMax.
	 */
	private static final float MOVE_SPEED_MAX = 0.08F;
	/**
	 * Step limit handed to Util.maxAngle on each update when turning toward the player.
	 */
	private static final float TURN_SPEED = 0.01F;
	private static final float BOB_SPEED = 0.05F;

	/**
	 * The fireball steers to keep its distance within TARGET_DISTANCE plus or minus
	 * TARGET_DISTANCE_BUFFER, from 132 to 164, which ends just at the shot range.
	 */
	private static final int SHOT_DISTANCE = 164;
	private static final int TARGET_DISTANCE = 148;
	private static final int TARGET_DISTANCE_BUFFER = 16;
	/**
	 * Countdown before each shot animation begins; it restarts only when the animation reports its
	 * run is over.
	 */
	private static final int SHOT_TIMER = 1200;
	private static final int GROUND_BUFFER = 24;
	
	/**
	 * Growth of mSpawnScale per time unit: from 0.1 to 1.0 takes 0.9 / 0.0004 = 2250 units.
	 */
	private static final float SPAWN_SCALE_SPEED = 0.0004F;
	
	/**
	 * The fireball bobs only while mBobTimer is below BOB_TIME, so of each 2200 unit cycle the
	 * last 1400 are spent moving.
	 */
	private static final int BOB_TIME = 1400;
	private static final int BOB_TIMER = 2200;
	
	public static final int FIRE_FX_COUNT = 10;
	public static final int FIRE_FX_TIME = 200;
	
	/**
	 * Indexed by the shot animation's current frame; the shot is released on the step from index 3
	 * to index 4.
	 */
	private static final int[] FRAMES_REGULAR = {
		LevelWarehouse.BOSS_FIREBALL_BASE0,
		LevelWarehouse.BOSS_FIREBALL_BASE1,
		LevelWarehouse.BOSS_FIREBALL_BASE2,
		LevelWarehouse.BOSS_FIREBALL_BASE3,
		LevelWarehouse.BOSS_FIREBALL_BASE3,
		LevelWarehouse.BOSS_FIREBALL_BASE3,
		LevelWarehouse.BOSS_FIREBALL_BASE3,
		LevelWarehouse.BOSS_FIREBALL_BASE2,
		LevelWarehouse.BOSS_FIREBALL_BASE1,
	};
	
	/**
	 * Same length and order as FRAMES_REGULAR, so one frame index is valid in either array when
	 * the zone changes.
	 */
	private static final int[] FRAMES_SPRINKLER = {
		LevelWarehouse.BOSS_FIREBALL_BASE0_WATER,
		LevelWarehouse.BOSS_FIREBALL_BASE1_WATER,
		LevelWarehouse.BOSS_FIREBALL_BASE2_WATER,
		LevelWarehouse.BOSS_FIREBALL_BASE3_WATER,
		LevelWarehouse.BOSS_FIREBALL_BASE3_WATER,
		LevelWarehouse.BOSS_FIREBALL_BASE3_WATER,
		LevelWarehouse.BOSS_FIREBALL_BASE3_WATER,
		LevelWarehouse.BOSS_FIREBALL_BASE2_WATER,
		LevelWarehouse.BOSS_FIREBALL_BASE1_WATER,
	};
	
	private static final float[] OFFSETS = {6, -13, 8, -9, 10, -5, 12, -1, 10, 3, 8, 7, 6, 11};
	
	/**
	 * Starting at 0 lets the first active update go negative and emit particles at once.
	 */
	private int mFireFXTimer = 0;
	
	private float mMoveAngle = 0;
	/**
	 * Speed for the spawn drift; replaced by the distance-based speed once the fireball is full
	 * size.
	 */
	private float mMoveSpeed = MOVE_SPEED_MAX * 0.75F;

	// increases to the normal size over time
	private float mSpawnScale = 0.1F;
	
	private int mShotTimer = SHOT_TIMER;
	
	/**
	 * Divided in the constructor by a value taken from mID so fireballs start their bob at
	 * different times; direction 1 increases y.
	 */
	private int mBobTimer = BOB_TIMER;
	private int mBobDirection = 1;
	
	private final float mMoveSpeedMax;
	private final Animation mAnimation;

	@Override
	public int getDamage() {
		return DAMAGE;
	}

	@Override
	public int getPlayerHitTimerMax() {
		return PLAYER_HIT_TIMER;
	}

	@Override
	public int getPoints() {
		return POINTS;
	}

	@Override
	public boolean destroyOnPlayerHit() {
		return false;
	}

	@Override
	public void damage(int amount) {
		// The zone is looked up by the current x on every hit; inside it a hit of 50 counts as
		// 150.
		if (mWorldContainer.getWorld().getLevel().isSprinklerZone((int)mLocationX))
			amount *= 3;
		
		super.damage(amount);
	}
	
	/**
	 * constructor
	 * @param worldContainer
	 * @param locationX - center x value of item
	 * @param locationY - center y value of item
	 */
	public BossFireball(WorldContainer worldContainer, float locationX, float locationY) {
		super(worldContainer, TYPE_BOSS_FIREBALL, locationX, locationY, HEALTH);
		
		mMoveSpeedMax = worldContainer.getDifficultySpeed(MOVE_SPEED_MAX);
		// For a non-negative id, mID % 10 is 0 to 9, so the first bob countdown ranges from 2200
		// down to 220.
		mBobTimer /= (mID % 10) + 1;
		
		// The animation is advanced only from shoot, so it rests on frame 0 until the first shot
		// timer runs out.
		mAnimation = new Animation(FRAMES_REGULAR, 20 * 8, false);
		
		setDestroySound(SoundManager.FX_EXPLODE_FIRE);
	}

	@Override
	public Bitmap getDestroyableBitmap() {
		// Chosen per call from the current x, so the sprite switches as soon as the fireball
		// crosses a zone edge.
		boolean sprinkler = mWorldContainer.getWorld().getLevel().isSprinklerZone((int)mLocationX);
		int[] frames = sprinkler ? FRAMES_SPRINKLER : FRAMES_REGULAR;
		return mWorldContainer.getBitmapManager().getLevel(frames[mAnimation.getCurrentFrameIndex()]);
	}
	
	@Override
	protected void populateMatrix(Matrix matrix, Bitmap bitmap, boolean scroll) {
		matrix.reset();
		// Transforms apply in order: centre on the origin, tilt by PI/8, mirror vertically for
		// headings below PI, shrink while spawning, rotate to heading plus 90 degrees, then move
		// to the scrolled position.
		matrix.setTranslate(bitmap.getWidth() / -2, bitmap.getHeight() / -2);
		matrix.postRotate((float) Math.toDegrees(Math.PI / 8));
		
		if (mMoveAngle < Math.PI)
			matrix.postScale(1.00F, -1.00F);
		
		if (mSpawnScale < 1.00F)
			matrix.postScale(mSpawnScale, mSpawnScale);
		
		matrix.postRotate((float) Math.toDegrees(mMoveAngle + Math.PI / 2));
		matrix.postTranslate((int) mLocationX - (scroll ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int) mLocationY);
	}
	
	@Override
	public void drawCollision(Canvas canvas) {
		if (isActive()) {
			// The paint and scratch matrix are shared statics, so the colour filter is cleared
			// after drawing for their next user.
			PaintShop.COLLISION_PAINT.setColorFilter(mCollisionFilter);
			PaintShop.SCRATCH_UPDATE_MATRIX.reset();
			
			Bitmap bitmap = getDestroyableBitmap();
			
			populateMatrix(PaintShop.SCRATCH_UPDATE_MATRIX, bitmap, true);
			
			// Holding the bitmap's monitor makes this draw wait for other code synchronized on the
			// same bitmap.
			synchronized (bitmap) {
				canvas.drawBitmap(bitmap, PaintShop.SCRATCH_UPDATE_MATRIX, PaintShop.COLLISION_PAINT);
			}
			
			PaintShop.COLLISION_PAINT.setColorFilter(null);
		}		
	}
	
	@Override
	public boolean onUpdate(int time) {
		if (!isActive())
			return super.onUpdate(time);
		
		ProximitySoundManager.addConstant(this, mWorldContainer.getWorld().getLevel().isSprinklerZone((int)mLocationX) ? SoundManager.FX_LOOP_STEAM : SoundManager.FX_LOOP_FIRE);
		
		mFireFXTimer -= time;
		
		if (mFireFXTimer < 0) {
			doFire();
			
			mFireFXTimer = FIRE_FX_TIME;
		}
		
		// get player target
		Player player = mWorldContainer.getWorld().getPlayer();
		
		// rotate slightly to face player
		float newAngle = Util.angle(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY());
		
		mMoveAngle = Util.maxAngle(mMoveAngle, newAngle, TURN_SPEED);
		
		// During the spawn phase it returns early, so no steering, bobbing or shooting happens
		// until scale reaches 1.
		if (mSpawnScale < 1.00F) {
			mSpawnScale += SPAWN_SCALE_SPEED * time;
			
			if (mSpawnScale > 1.00F)
				mSpawnScale = 1.00F;
			
			// slowly approach area, do nothing else
			mLocationX += -1.00F * mMoveSpeed * time * Math.sin(mMoveAngle * -1.00F);
			mLocationY += -1.00F * mMoveSpeed * time * Math.cos(mMoveAngle * -1.00F);
			
			return true;
		}

		// approach ideal target zone
		float d = Util.distance(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY());
		// For example d = 200 gives dd = 52, above 16, so it moves; any d from 132 to 164 leaves
		// it in place.
		float dd = Math.abs(d - TARGET_DISTANCE);

		if (dd > TARGET_DISTANCE_BUFFER) {
			// approach slowly to keep dignity...
			
			// get movement speed
			mMoveSpeed = mMoveSpeedMax * (dd / 96.0F);

			if (mMoveSpeed > mMoveSpeedMax)
				mMoveSpeed = mMoveSpeedMax;

			float moveDistance = time * mMoveSpeed;
			
			// move at angle but realign for banking effect
			float moveAngle = (d < TARGET_DISTANCE ? (float) Math.PI : 0) + mMoveAngle;
			moveAngle %= (float) (Math.PI * 2);
			
			limitedMove(moveAngle, moveDistance, OFFSETS, moveAngle < Math.PI ? 1 : -1, 0, 0.00F);
		}

		// bob
		if (mBobTimer < BOB_TIME) {
			float originalY = mLocationY;
			
			mLocationY += BOB_SPEED * time * mBobDirection;
			
			if (mBobDirection == 1 && isBottomBlocked(11, 11))
				mLocationY = originalY;
			
			if (mBobDirection == -1 && isBottomBlocked(11, -11))
				mLocationY = originalY;
		}
		
		// don't crash into ceiling or floor
		if (mLocationY > 160.0F)
			mLocationY = 160.0F;

		if (mLocationY < 72.0F)
			mLocationY = 72.0F;

		// calculate if can shoot
		boolean canShoot = d < SHOT_DISTANCE;

		// then check for obstacles
		if (canShoot)
			canShoot = mWorldContainer.getWorld().isClearShot((int) mLocationX, (int) mLocationY, (int) player.getTargetLocationX(),
					(int) player.getTargetLocationY());
		
		// animate shooting
		mShotTimer -= time;

		// The countdown runs even out of range; once below zero shoot is called on each update
		// until the animation resets it.
		if (mShotTimer < 0 && !isDestroying())
			shoot(time, canShoot);

		// bob logic
		mBobTimer -= time;

		// Each expiry flips the direction, so successive bobs alternate.
		if (mBobTimer < 0) {
			mBobTimer = BOB_TIMER;
			mBobDirection = mBobDirection == 1 ? -1 : 1;
		}
		
		return super.onUpdate(time);
	}

	private void shoot(int time, boolean canShoot) {
		// Without a clear shot the animation holds on frame 3 until one opens.
		if (!canShoot && mAnimation.getCurrentFrameIndex() == 3)
			return;
			
		int lastFrameIndex = mAnimation.getCurrentFrameIndex();
		
		// Any update where Animation.onUpdate returns false restarts the shot countdown.
		if (!mAnimation.onUpdate(time))
			mShotTimer = SHOT_TIMER;
		
		if (lastFrameIndex == 3 && mAnimation.getCurrentFrameIndex() == 4) {
			AttackingFireball fireball = new AttackingFireball(mWorldContainer, mLocationX, mLocationY, mMoveAngle);
			
			fireball.onUpdate(100);
			mWorldContainer.getWorld().getSpawnList().add(fireball);
		}
	}
	
	private void doFire() {
		List<WorldObject> list = mWorldContainer.getWorld().getSpawnList();
		float radius = 12 * mSpawnScale;
		// Count and radius scale with mSpawnScale; at 0.5 that is 5 particles within 6 px. Angles
		// from PI to 2PI give negative sine, placing them above the centre.
		int count = (int)(FIRE_FX_COUNT * mSpawnScale);
		boolean sprinkler = mWorldContainer.getWorld().getLevel().isSprinklerZone((int)mLocationX);
		int color1 = sprinkler ? 0xffdddddd : 0xffff3000;
		int color2 = sprinkler ? 0xff555555 : 0xffff0000;
		
		for (int i = 0; i < count; i++) {
			double angleRadians = Math.random() * Math.PI + Math.PI;
			float offX = radius * (float) Math.cos(angleRadians);
			float offY = radius * (float) Math.sin(angleRadians);
			
			list.add(new ParticleFire(mWorldContainer, mLocationX + offX, mLocationY + offY, 1200, color1, color2));
		}
	}
}
