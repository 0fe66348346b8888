package com.ixvavik.boss.item;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;

import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.weapons.Projectile;

/**
 * WorldObject represents any object with existence in the game world. Objects that have state outside
 * what is represented here may do so via their own members.
 * 
 * WorldObject provides a universal interface to existence objects in a regular environment, but also
 * a few utility functions for use in building individual instances.
 * 
 * Objects may be destructable, which means they can be targeted by projectiles and blown up. Moving
 * objects can use limitedMove, which takes care of collision detection against blocking objects.
 */
public abstract class WorldObject implements Comparable<WorldObject> {
	protected final WorldContainer mWorldContainer;

	// All actual objects get a type. This is an int, but in practice
	// may be made up of several different positions. The low 16 bits hold
	// the plain type, the higher bits hold masks.
	protected final int mType;

	// All the object types in the game will be enumerated here to provide a single
	// canonical source. As the use of bits and masks changes these should remain
	// constant and be applied up front.
	private static int nextType = 0;
	/**
	 * Values follow declaration order, so inserting or reordering a line renumbers every later
	 * type. All of them must stay below 0x10000 so they never reach the mask bits.
	 */
	public static final int TYPE_HUMAN = nextType++;
	public static final int TYPE_GUMBALL = nextType++;
	public static final int TYPE_PARTICLE = nextType++;
	public static final int TYPE_PARTICLE_RAIN = nextType++;

	public static final int TYPE_PROJECTILE_BULLET = nextType++;
	public static final int TYPE_PROJECTILE_GRENADE = nextType++;
	public static final int TYPE_PROJECTILE_PLASMA = nextType++;
	public static final int TYPE_PROJECTILE_MISSILE = nextType++;
	public static final int TYPE_PROJECTILE_SMASH = nextType++;
	public static final int TYPE_BADDIE_SAW = nextType++;
	public static final int TYPE_BADDIE_SAW_TRACKING = nextType++;
	public static final int TYPE_BADDIE_DRONE = nextType++;
	public static final int TYPE_BADDIE_DRONE_HEAVY = nextType++;
	public static final int TYPE_BADDIE_DRONE_BOMB = nextType++;
	public static final int TYPE_BADDIE_SWARM_PARENT = nextType++;
	public static final int TYPE_BADDIE_SWARM_SPAWN = nextType++;
	public static final int TYPE_BADDIE_DROPPER = nextType++;
	public static final int TYPE_BADDIE_DROPPER_POD = nextType++;
	public static final int TYPE_BADDIE_FIXED_LASER = nextType++;
	public static final int TYPE_BADDIE_MINE_EMP = nextType++;
	public static final int TYPE_BADDIE_TURRET1 = nextType++;

	public static final int TYPE_BOSS_SAW = nextType++;
	public static final int TYPE_BOSS_TENTACLES = nextType++;
	public static final int TYPE_BOSS_FIREBALL = nextType++;
	public static final int TYPE_BOSS_CORE = nextType++;
	public static final int TYPE_BOSS_FSM = nextType++;

	public static final int TYPE_ITEM_CRATE = nextType++;

	public static final int TYPE_DROP_COMPONENT = nextType++;
	public static final int TYPE_DROP_POINTS = nextType++;
	public static final int TYPE_DROP_FUNGUS = nextType++;
	public static final int TYPE_DROP_GEM = nextType++;

	public static final int TYPE_ITEM_UI = nextType++;
	public static final int TYPE_ITEM_LEVEL = nextType++;
	public static final int TYPE_ITEM_LEVEL_DISTANCE_SCALED = nextType++;
	public static final int TYPE_ITEM_LEVEL_INTERACTIVE = nextType++;
	public static final int TYPE_ITEM_FIRE = nextType++;

	/**
	 * Masks sit above the low 16 bits and are ORed onto a plain type. getTypeUnmasked strips them
	 * off again.
	 */
	public static final int MASK_DESTROYABLE = 0x00010000;
	public static final int MASK_ATTACKING = 0x00020000;
	public static final int MASK_PROJECTILE = 0x00040000;

	// Sorting layers
	public static final int Z_INDEX_BEHIND = -1;
	public static final int Z_INDEX_REGULAR = 0;
	public static final int Z_INDEX_BLOCKING = 1;
	private int mZindex = Z_INDEX_REGULAR;

	// Each object has an ID for things like collision detection and draw ordering.
	protected final int mID;

	// All objects have a position. This is the true location in the world.
	protected float mLocationX;
	protected float mLocationY;

	private boolean mDestructable = false;

	protected final PorterDuffColorFilter mCollisionFilter;

	public WorldObject(WorldContainer worldContainer, int type, float locationX, float locationY) {
		mWorldContainer = worldContainer;
		// The ID comes from the world at construction time, so the container must already hold a
		// world.
		mID = mWorldContainer.getWorld().getNextID();
		mType = type;
		mLocationX = locationX;
		mLocationY = locationY;

		// isCollidable is called from this constructor, before subclass fields are initialised, so
		// overrides must not depend on their own fields.
		if (isCollidable()) {
			// The ID goes into the low bits of an opaque red colour. For example, ID 0x0123 gives
			// 0xffff0123. Bits 16 and up are already set, so ID 0x10123 yields the same colour as
			// 0x0123.
			mCollisionFilter = new PorterDuffColorFilter(0xffff0000 | mID, PorterDuff.Mode.SRC_IN);
		} else {
			mCollisionFilter = null;
		}
	}

	public WorldContainer getWorldContainer() {
		return mWorldContainer;
	}

	public void setZIndex(int z) {
		mZindex = z;
	}

	public void setDestructable(boolean d) {
		mDestructable = d;
	}

	public int getID() {
		return mID;
	}

	public float getLocationX() {
		return mLocationX;
	}

	public float getLocationY() {
		return mLocationY;
	}

	public void setLocationX(float locationX) {
		mLocationX = locationX;
	}

	public void setLocationY(float locationY) {
		mLocationY = locationY;
	}

	public float getCollisionRadius() {
		return 0;
	}

	public abstract boolean isCollidable();

	/**
	 * Whether the human collides with this object; defaults to isCollidable()
	 */
	public boolean isHumanCollidable() {
		return isCollidable();
	}

	// A flag to determine if something is destructable.
	public boolean isDestructable() {
		return mDestructable;
	}

	public int getType() {
		return mType;
	}

	public int getTypeUnmasked() {
		return mType & 0x0000ffff;
	}

	public abstract boolean onUpdate(int delta);

	public abstract void draw(Screen screen, Canvas canvas);

	// Draw collision items - only applies to objects that require them
	public void drawCollision(Canvas canvas) {
	}

	/**
	 * This buffer is shared and rewritten on every call of the radius form. Its contents hold only
	 * until the next call.
	 */
	private static final float[] SCRATCH_OFFSETS = new float[2];

	// Move with limitation. If something collides, set location to exactly
	// where it collides and return whatever collided that we hit (may be null)
	protected WorldObject limitedMove(float direction, float distance, float radius, int yOffset,
			float maxStep) {
		// This sets one sample point at radius along the direction of travel. Direction 0 gives
		// (0, -radius), straight up; PI/2 gives (radius, 0).
		SCRATCH_OFFSETS[0] = radius * -1 * (float)Math.sin(direction * -1);
		SCRATCH_OFFSETS[1] = radius * -1 * (float)Math.cos(direction * -1);

		return limitedMove(direction, distance, SCRATCH_OFFSETS, 1, yOffset, maxStep);
	}

	protected WorldObject limitedMove(float direction, float distance, float[] offsets, int offsetSign,
			int yOffset, float maxStep) {
		WorldObject collide = moveAndGetBlocking(direction, distance, offsets, offsetSign, yOffset,
				maxStep);

		if (collide != null) {
			// The masks stand in for class checks. A MASK_PROJECTILE object must be a Projectile
			// and a MASK_DESTROYABLE one a DestroyableObject, or these casts throw.
			if (Util.masked(getType(), MASK_PROJECTILE) && Util.masked(collide.getType(), MASK_DESTROYABLE)) {
				DestroyableObject destroyable = (DestroyableObject)collide;
				mWorldContainer.getWorld().hitDestroyable(destroyable, (Projectile)this, false);
			}
		}

		return collide;
	}

	// Handles just the movement part of limitedMove. Takes an array of points to test for collision (the "corners"),
	// and moves the item along until a collision occurs. If a step up of at most maxStep clears the obstacle,
	// the object is lifted onto it instead.
	private WorldObject moveAndGetBlocking(float direction, float distance, float[] offsets,
			int offsetSign, int yOffset, float maxStep) {
		WorldObject collide;

		World world = mWorldContainer.getWorld();

		float pixelsMoved = 0;
		// Movement goes in 1-pixel steps, and the last step is the remainder plus 0.01 so the loop
		// passes distance and ends. Distance 2.5 moves 1, 1, then 0.51. Distance 0 or less moves
		// nothing and returns null.
		float moving = pixelsMoved + 1 < distance ? 1 : (0.01f + distance - pixelsMoved);
		for (; pixelsMoved < distance; pixelsMoved += moving) {
			// Every sample point is tested before the step is taken, so on a hit the object stays
			// at its last free position.
			for (int i = 0; i < offsets.length; i += 2) {
				float targetX = mLocationX + (offsetSign * offsets[i])
						- (1 * moving * (float)Math.sin(-1 * direction));
				float targetY = mLocationY + offsets[i + 1] - (1 * moving * (float)Math.cos(-1 * direction));

				// TODO: Can do this faster if I do the move before hand and then test once
				collide = world.getBlocking((int)targetX, (int)targetY);

				// If we hit something, process it appropriately. For most objects, limitedMove will return and
				// the caller will handle the response.
				if (collide != null) {
					// maxStep 0 turns stepping up off. Y grows downward, so an obstacle is
					// climbable when its top is at or above the foot (mLocationY + yOffset) by at
					// most maxStep. Foot 100, top 96 and maxStep 5 lift the object to 96 -
					// yOffset.
					if (maxStep != 0) {
						int newTop = world.getBlockingHeightUp((int)targetX, (int)targetY);
						if (newTop <= (int)(mLocationY + yOffset)) {
							if (((int)mLocationY + yOffset) - newTop <= maxStep) {
								mLocationY = (float)(newTop - yOffset);
								collide = null;
							}
						}
					}

					// After a step-up this returns null at once, and the remaining distance is not
					// moved in this call.
					return collide;
				}
			}

			// Didn't collide - keep moving
			moving = pixelsMoved + 1 < distance ? 1 : (0.01f + distance - pixelsMoved);
			mLocationX += -1 * moving * Math.sin(-1 * direction);
			mLocationY += -1 * moving * Math.cos(-1 * direction);
		}

		return null;
	}

	// Backtrack against the direction of movement one pixel at a time until none of the sample
	// points (offsets, with x scaled by offsetSign) hits a blocking object any more.
	protected void backTrack(WorldObject collide, float direction, float[] offsets, float offsetSign) {
		World world = mWorldContainer.getWorld();

		// With a null collide the position is left unchanged. Otherwise at least one pixel is
		// stepped before testing, and the loop has no step limit.
		while (collide != null) {
			mLocationX += -1 * Math.sin((direction + Math.PI) * -1);
			mLocationY += -1 * Math.cos((direction + Math.PI) * -1);

			Log.v("boss", "backTrack (" + mLocationX + ", " + mLocationY + ")");

			for (int i = 0; i < offsets.length; i += 2) {
				float targetX = mLocationX + (offsetSign * offsets[i]);
				float targetY = mLocationY + offsets[i + 1];

				collide = world.getBlocking((int)targetX, (int)targetY);
				if (collide != null) {
					// One blocked point is enough to take another step back.
					break;
				}
			}
		}
	}

	// Is the ground blocked around the "center" x point, extending width in each direction? Ie, if you
	// create a rectangle with those dimensions, is any part of the bottom area blocked.
	protected boolean isBottomBlocked(int width, int yOffset) {
		// This tests 2 * width + 1 columns, so width 3 covers -3 to 3.
		int startX = -1 * width;
		int endX = width;
		return isBottomBlocked(startX, endX, yOffset);
	}

	// If you do not have a centered or simple width to test, use this
	protected boolean isBottomBlocked(int startOffset, int endOffset, int yOffset) {
		// Both ends are inclusive. If startOffset exceeds endOffset, nothing is tested and false
		// is returned.
		for (int i = startOffset; i <= endOffset; i++) {
			if (mWorldContainer.getWorld().getBlocking((int)(mLocationX + i), (int)(mLocationY + yOffset)) != null) {
				// have something blocked
				return true;
			}
		}

		// everything unblocked
		return false;
	}

	public int getZIndex() {
		return mZindex;
	}

	@Override
	public int compareTo(WorldObject other) {
		if (mZindex == other.mZindex) {
			// This never returns 0. Equal z indexes fall back to ID order, lower ID first.
			return mID <= other.mID ? -1 : 1;
		}

		// A lower z index sorts first, so Z_INDEX_BEHIND precedes regular and blocking objects.
		return mZindex <= other.mZindex ? -1 : 1;
	}
}
