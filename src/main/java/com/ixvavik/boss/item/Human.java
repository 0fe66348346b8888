/*
 * The player's on-foot character. It walks, jumps, falls under gravity, rides a transport drone,
 * climbs into and out of the gumball vehicle, and triggers nearby interactive items. onUpdate
 * picks one path per update from the state: while carried by a drone it runs only the base update,
 * while mounting or dismounting it animates a rolling move to or from the gumball's mount point,
 * while mounted it does nothing, and otherwise it runs walking physics, landing and falling checks
 * and position clamping. mState is a bit set: AIRBORNE is ORed in and cleared on its own, but
 * mounting, mounted and dismounting assign the whole state. jump either starts mounting through
 * suitUp or starts a jump.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.Animation;
import com.ixvavik.boss.google.Achievements;
import com.ixvavik.boss.level.Level;

public class Human extends Player {
    private static final int PICKUP_DISTANCE = 6;
    private static final int BASE_WIDTH = 2;

    private static final int PIVOT_OFFSET_X = 0;
    private static final int PIVOT_OFFSET_Y = -12;

    /**
     * Pairs of (x, y) probe offsets from the feet, x always BASE_WIDTH and y from -1 up to -24. y
     * grows downward, so these sample points up the body's leading edge; onUpdate uses them for
     * wall checks and passes them to limitedMove.
     */
    private static final float OFFSETS[] = {+BASE_WIDTH, -1, +BASE_WIDTH, -3, +BASE_WIDTH, -6, +BASE_WIDTH, -9, +BASE_WIDTH, -12, +BASE_WIDTH, -15, +BASE_WIDTH, -18, +BASE_WIDTH, -21, +BASE_WIDTH, -24};

    private static final int COLLISION_ACCURACY = 2;

    private static final float DISTANCE_MOUNTED = 4.0f;

    private static final float SPEED_MOVEMENT = 0.08f;
    private static final float SPEED_JUMP = 0.12f;
    private static final float MOUNT_SPEED = 0.16f;
    private static final float ROTATE_SPEED = 0.6f;
    private static final int HEALTH = 40;

    private static final int EDGE_PADDING_X = 5;

    /**
     * Mounting needs a horizontal distance to the gumball between 12 and 48, both ends included.
     */
    private static final float DISTANCE_SUIT_UP_MAX = 48;
    private static final float DISTANCE_SUIT_UP_MIN = 12;

    // state bit flags
    private static final int STATE_AIRBORNE = 1;
    /**
     * These three states are set by plain assignment, so entering any of them also clears
     * AIRBORNE.
     */
    private static final int STATE_MOUNTING = 16;
    private static final int STATE_MOUNTED = 32;
    private static final int STATE_DISMOUNTING = 64;

    // ground level
    private static final float MIN_ACCEPTABLE_HEIGHT = 184;

    /**
     * Subtracted from mYSpeed, multiplied by period, on every airborne update.
     */
    private static final float GRAVITY = 0.0004f;

    // dismount direction angles in radians
    private static final double FORWARD_ANGLE = 2.356194490192345;
    private static final double BACKWARD_ANGLE = 3.9269908169872414;

    // extra horizontal reach when interacting
    private static final float BLOCKED_OFFSET = 8.0f;

    private static final int VIEW_WIDTH = 430;
    private static final int GUMBALL_LENGTH = 172;

    private int mState = STATE_NORMAL;

    /**
     * Positive means upward, because movement uses -mYSpeed as the y component; a jump sets it to
     * SPEED_JUMP.
     */
    private float mYSpeed = 0;
    /**
     * Roll angle in degrees, wrapped at 360 and applied only while mounting or dismounting.
     */
    private float mRotate = 0;

    /**
     * Non-null while a drone carries the human; cleared by doubleGuard or destroy.
     */
    private EndDrone mTransportDrone = null;

    public Human(WorldContainer container, float x, float y) {
        super(container, TYPE_HUMAN, x, y, HEALTH);
        mAnimationWalk = new Animation(BitmapManager.ANIMATION_CHARACTER_WALK, 40, true);
    }

    @Override
    public void startMounted() {
        mState = STATE_MOUNTED;
    }

    public void setTransport(EndDrone endDrone) {
        mTransportDrone = endDrone;
        // Sets AIRBORNE so that after release the human falls instead of standing in mid-air.
        mState |= STATE_AIRBORNE;
    }

    public boolean isTransported() {
        return mTransportDrone != null;
    }

    public boolean isMounted() {
        return Util.masked(mState, STATE_MOUNTED) && !isMounting() && !isDismounting();
    }

    public boolean isMounting() {
        return Util.masked(mState, STATE_MOUNTING);
    }

    public boolean isDismounting() {
        return Util.masked(mState, STATE_DISMOUNTING);
    }

    public void dismount() {
        // Replaces the whole state and snaps to the mount point, so the dismount path always
        // starts at the vehicle.
        mState = STATE_DISMOUNTING;
        Gumball gumball = mWorldContainer.getWorld().getGumball();
        mLocationX = gumball.getMountPointX();
        mLocationY = gumball.getMountPointY();
    }

    @Override
    public void destroy() {
        super.destroy();
        AppBoss.getSoundManagerUI().playSound(SoundManager.UI_PLAYER_DIE);
        mTransportDrone = null;
        Achievements.onDie(mWorldContainer.getActivity());
    }

    @Override
    public void draw(Screen screen, Canvas canvas) {
        // While mounted the human is inside the gumball and is not drawn.
        if (!isMounted()) {
            super.draw(screen, canvas);
        }
    }

    @Override
    public boolean onUpdate(int period) {
        // While carried, own movement, collision and clamping are skipped; only the base update
        // runs.
        if (mTransportDrone != null) {
            super.onUpdate(period);
            return true;

        } else if (isMounting()) {
            doMounting(period);

        } else if (isDismounting()) {
            doDismounting(period);

        } else if (isMounted()) {
            return true;

        } else {
            // A locked screen freezes input movement and gravity but still runs the base update.
            if (mWorldContainer.getScreen().isActionLocked()) {
                super.onUpdate(period);
                return true;
            }

            int direction = mFacingForward ? +1 : -1;
            if (mMoveCache != 0) {
                direction = (int) Math.signum(mMoveCache);

            }

            // Movement vector is (mMoveCache, -mYSpeed). For example mMoveCache 0.08 and mYSpeed 0
            // with period 16 gives a move of 1.28 along angle 0.
            float movementAngle = Util.angle(0, 0, mMoveCache, -mYSpeed);
            float totalMove = Util.distance(0, 0, mMoveCache, -mYSpeed) * period;

            // Probes one pixel past BASE_WIDTH in the travel direction at each height. With
            // direction +1 this tests x = mLocationX + 3 for y from mLocationY - 1 to mLocationY -
            // 24. Any hit drops the horizontal part and keeps only the vertical speed.
            for (int i = 0; i < OFFSETS.length; i += 2) {
                WorldObject blocking = mWorldContainer.getWorld()
                        .getBlocking((int) (mLocationX + direction * (OFFSETS[i] + 1)),
                                (int) (mLocationY + OFFSETS[i + 1]), (int) mLocationY, 3);
                if (blocking != null) {
                    movementAngle = Util.angle(0, 0, 0, -mYSpeed);
                    totalMove = Util.distance(0, 0, 0, -mYSpeed) * period;
                    break;
                }
            }

            limitedMove(movementAngle, totalMove, OFFSETS, direction, 0, 3.0f);

            // Lands when below the ground line, which is clamped to 184, or when something is
            // under the feet. The landing reset and footstep happen only on the update that clears
            // AIRBORNE.
            if (mLocationY > MIN_ACCEPTABLE_HEIGHT || isBottomBlocked(Human.BASE_WIDTH, 0)) {
                if (mLocationY > MIN_ACCEPTABLE_HEIGHT) {
                    mLocationY = MIN_ACCEPTABLE_HEIGHT;
                }
                if (Util.masked(mState, STATE_AIRBORNE)) {
                    Log.v("boss", "landed " + mLocationX + ", " + mLocationY);
                    // Subtracting clears the bit only because the check above proved it is set.
                    mState -= STATE_AIRBORNE;
                    mYSpeed = 0;
                    mAnimationWalk.reset();

                    mWorldContainer.getSoundManager().playSound(SoundManager.FX_FOOTSTEP_MAN);
                }
            }

            // Walking off an edge: grounded, above the ground line and nothing one pixel below, so
            // falling starts from the mYSpeed of 0 set at landing.
            if (!Util.masked(mState, STATE_AIRBORNE) && mLocationY < MIN_ACCEPTABLE_HEIGHT && !isBottomBlocked(Human.BASE_WIDTH, 1)) {
                Log.v("boss", "drop " + mLocationX + ", " + mLocationY);
                mState |= STATE_AIRBORNE;
            }

            if (Util.masked(mState, STATE_AIRBORNE)) {
                // mMoveCache is not touched while airborne, so horizontal speed is kept through a
                // jump or fall.
                mYSpeed -= GRAVITY * period;
            } else {

                if (mMoveDirection == 0) {
                    mAnimationWalk.reset();
                    mMoveCache = 0;

                } else {
                    final int lastFrame = mAnimationWalk.getCurrentFrame();
                    // The walk animation advances faster with mMoveSpeed. mMoveCache is rebuilt
                    // here and used by the movement vector on the next update. A footstep plays as
                    // the frame leaves STEP2 or STEP6.
                    mAnimationWalk.onUpdate((int) (period * mMoveSpeed));
                    mMoveCache = mMoveDirection * mMoveSpeed * SPEED_MOVEMENT;
                    if (lastFrame != mAnimationWalk.getCurrentFrame() && (lastFrame == BitmapManager.CHARACTER_STEP2 || lastFrame == BitmapManager.CHARACTER_STEP6)) {
                        mWorldContainer.getSoundManager().playSound(SoundManager.FX_FOOTSTEP_MAN);
                    }
                }
            }

            Level level = mWorldContainer.getWorld().getLevel();
            Gumball gumball = mWorldContainer.getWorld().getGumball();
            // Keeps the human from getting too far right of a living gumball. With the gumball at
            // 1000 the edge is 1000 + 430 + 172 - 5 = 1597.
            int squeezeEdge = (int) (gumball.getLocationX() + VIEW_WIDTH + GUMBALL_LENGTH - EDGE_PADDING_X);

            if (!isMounted() && gumball.isAlive() && gumball.getLocationX() < mLocationX && mLocationX > squeezeEdge) {
                mLocationX = squeezeEdge;
            }
            // Clamps to the level's scroll range with a 5 pixel margin on each side.
            if (mLocationX < level.getMinimumXScroll() + EDGE_PADDING_X) {
                mLocationX = level.getMinimumXScroll() + EDGE_PADDING_X;
            }
            if (mLocationX > level.getMaximumScroll() + VIEW_WIDTH - EDGE_PADDING_X) {
                mLocationX = level.getMaximumScroll() + VIEW_WIDTH - EDGE_PADDING_X;
            }

            // Lets the level follow the human's new x.
            level.onFocusMoved(mLocationX);

            checkCollision();

            return super.onUpdate(period);
        }

        return true;
    }

    private void doMounting(int period) {
        Gumball gumball = mWorldContainer.getWorld().getGumball();
        // Moves MOUNT_SPEED * period toward the mount point each update; with period 16 that is
        // 2.56. It snaps and hands over to the gumball once inside DISTANCE_MOUNTED.
        float angle = Util.angle(mLocationX, mLocationY, gumball.getMountPointX(), gumball.getMountPointY());
        float totalMove = MOUNT_SPEED * period;
        mLocationX += -1 * totalMove * Math.sin(angle * -1);
        mLocationY += -1 * totalMove * Math.cos(angle * -1);
        if (Util.distance(mLocationX, mLocationY, gumball.getMountPointX(), gumball.getMountPointY()) < DISTANCE_MOUNTED) {
            mLocationX = gumball.getMountPointX();
            mLocationY = gumball.getMountPointY();
            mState = STATE_MOUNTED;
            gumball.onPlayerMounted();
        }
        // The roll spins while travelling; populateMatrix reads this value.
        mRotate = (mRotate + ROTATE_SPEED * period) % 360;
        mWorldContainer.getWorld().getLevel().onFocusMoved(mLocationX);
    }

    private void doDismounting(int period) {
        Gumball gumball = mWorldContainer.getWorld().getGumball();
        // Leaves along a fixed angle chosen by which way the gumball faces.
        float angle = (float) (gumball.isFacingForward() ? FORWARD_ANGLE : BACKWARD_ANGLE);
        float totalMove = MOUNT_SPEED * period;
        mLocationX += -1 * totalMove * Math.sin(angle * -1);
        mLocationY += -1 * totalMove * Math.cos(angle * -1);

        if (mLocationY > MIN_ACCEPTABLE_HEIGHT + getPivotOffsetY() || isBottomBlocked(4, -getPivotOffsetY())) {
            mState = STATE_NORMAL;
            mLocationY -= getPivotOffsetY();
            mAnimationWalk.reset();
            // The human comes out facing the way the gumball faces.
            mFacingForward = gumball.isFacingForward();
            setMovement(0, 0);
        }
        mRotate = (mRotate + ROTATE_SPEED * period) % 360;
        mWorldContainer.getWorld().getLevel().onFocusMoved(mLocationX);
    }

    @Override
    protected int getCollisionAccuracy() {
        return COLLISION_ACCURACY;
    }

    @Override
    public boolean isGuarded() {
        return false;
    }

    @Override
    public float getGuardModifier() {
        return 1;
    }

    @Override
    public void jump() {
        if (isMounting() || isDismounting()) {
            return;
        }
        if (mWorldContainer.getScreen().isActionLocked()) {
            return;
        }

        // No jumping again while already in the air.
        if (Util.masked(mState, STATE_AIRBORNE)) {
            return;
        }

        // When next to the gumball, jumping climbs in instead.
        if (suitUp()) {
            return;
        }

        mState |= STATE_AIRBORNE;
        mYSpeed = SPEED_JUMP;
    }

    private boolean suitUp() {
        boolean suitedUp = false;
        Gumball gumball = mWorldContainer.getWorld().getGumball();
        if (gumball.isAlive()) {
            float distanceFrom = Util.distanceX(mLocationX, gumball.getLocationX());
            // facingGumball means the human is on the side the gumball faces. facingSameDirection
            // means the human faces away from it. Example: gumball at 100 facing forward, human at
            // 130 facing backward, distance 30, gives a mount.
            boolean facingGumball = mLocationX > gumball.getLocationX() == gumball.isFacingForward();
            boolean facingSameDirection = mLocationX > gumball.getLocationX() == mFacingForward;
            if (facingSameDirection) {
                facingGumball = false;
            }
            if (!(distanceFrom < DISTANCE_SUIT_UP_MIN) && !(distanceFrom > DISTANCE_SUIT_UP_MAX) && facingGumball) {
                mState = STATE_MOUNTING;
                mLocationX += PIVOT_OFFSET_X;
                // Raises the location to the body's pivot so the rolling move and rotation turn
                // about the body centre; doDismounting undoes it on landing.
                mLocationY += PIVOT_OFFSET_Y;
                mWorldContainer.getSoundManager().playSound(SoundManager.FX_MOUNT);
                suitedUp = true;
            }
        }
        return suitedUp;
    }

    @Override
    public void guard() {

    }

    @Override
    public void doubleGuard() {
        // Double guard drops the human from the drone when the drone allows it; otherwise it shows
        // the blocked cue.
        if (mTransportDrone != null) {
            if (!mTransportDrone.canHumanDrop()) {
                showBlocked();
            } else {
                mTransportDrone.clearHumanTransport();
                mTransportDrone = null;
            }
        }
    }

    @Override
    public void fire(boolean isHeld) {
        ItemInteractive closest = getInteracted();
        if (closest != null) {
            Log.v("boss", "fire [" + mLocationX + "] " + closest);
            closest.onInteract();
        }
    }

    private ItemInteractive getInteracted() {
        // The level supplies the nearest interactive by x; this then checks it is in reach.
        ItemInteractive closest = mWorldContainer.getWorld().getLevel().getClosestInteractive((int) mLocationX);
        if (closest == null) {
            return null;
        }

        Log.v("boss", "interact [" + mLocationX + "] vs " + (closest.getLocationX() - closest.getInteractWidth() - BLOCKED_OFFSET));
        // Reach is the item's interact width plus 8 on either side. An item at 200 with width 20
        // is reachable for x strictly between 172 and 228.
        final boolean onLeft = mLocationX < closest.getLocationX();
        if ((onLeft && mLocationX > closest.getLocationX() - closest.getInteractWidth() - BLOCKED_OFFSET) ||
                (!onLeft && mLocationX < closest.getLocationX() + closest.getInteractWidth() + BLOCKED_OFFSET)) {
            return closest;
        }

        return null;
    }

    @Override
    public float getTargetLocationX() {
        return mLocationX;
    }

    @Override
    public float getTargetLocationY() {
        // Aim point 16 pixels above the feet.
        return mLocationY - 16;
    }

    @Override
    public int getPivotOffsetX() {
        return PIVOT_OFFSET_X;
    }

    @Override
    public int getPivotOffsetY() {
        return PIVOT_OFFSET_Y;
    }

    @Override
    public Bitmap getDestroyableBitmap() {
        return mWorldContainer.getBitmapManager().getCharacter(getBitmapRes());
    }

    @Override
    protected int getBitmapRes() {
        // The rolling frame is used for the whole mount cycle, and STEP2 for any jump or fall.
        if (isMounting() || isDismounting() || isMounted()) {
            return BitmapManager.CHARACTER_ROLL;
        } else if (Util.masked(mState, STATE_AIRBORNE)) {
            return BitmapManager.CHARACTER_STEP2;
        }

        return mMoveDirection != 0 ? mAnimationWalk.getCurrentFrame() : BitmapManager.CHARACTER_STAND;
    }

    @Override
    protected void populateMatrix(Matrix drawMatrix, Bitmap bitmapToDraw, boolean view) {
        // Centres the bitmap on the origin. It then rolls it during mounting or dismounting,
        // otherwise shifts it by the pivot, mirrors it when facing backward and moves it to the
        // location, minus scroll when view is set.
        drawMatrix.setTranslate(-bitmapToDraw.getWidth() / 2, -bitmapToDraw.getHeight() / 2);

        if (isMounting() || isDismounting()) {
            drawMatrix.postRotate(mRotate);
        } else {
            drawMatrix.postTranslate(PIVOT_OFFSET_X, PIVOT_OFFSET_Y);
        }

        drawMatrix.postScale(mFacingForward ? +1 : -1, +1);

        drawMatrix.postTranslate((int) mLocationX - (view ? mWorldContainer.getWorld().getLevel().getXScroll() : 0),
                (int) mLocationY);
    }

    @Override
    public int getPickupDistance() {
        return PICKUP_DISTANCE;
    }

    @Override
    public int getBaseWidth() {
        return Human.BASE_WIDTH;
    }
}
