/*
 * A small swarm member that steers toward the player's target point with a limited turn rate,
 * drawn toward its BaddieSwarmParent while a random protect timer runs. Each update picks a
 * target, adjusts heading and speed, and probes OFFSETS for blockers ahead; a blocked move becomes
 * a short vertical one, and the height is then clamped. Hitting the player freezes its steering
 * for a while, and destroying it removes it from the parent's list.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;

public class BaddieSwarmSpawn extends AttackingObject {

    private static final int HEALTH = 30;
    private static final int DAMAGE = 15;

    private static final int POINTS = 0;

    private static final float MOVE_SPEED = 0.04f;

    private static final float TURN_SPEED = 0.03f;

    private static final float[] OFFSETS = {3, -7,
                                            6, -1,
                                            3, 5};

    private static final int PROTECT_TIMER = 6000;
    private static final int HIT_THROUGH_TIMER = 800;

    private static final int GROUND_LIMIT = 8;

    private static final int GROUND_BUFFER = 16;

    private static final int HIT_TIMER = 600;

    //

    private int mHitThroughTimer = 0;
    private int mProtectTimer = 0;

    private float mMoveAngle = 0;
    private float mMoveSpeed = 0;

    private final float mMoveSpeedMax;
    private final BaddieSwarmParent mParent;

    public BaddieSwarmSpawn(final WorldContainer pWorldContainer, final BaddieSwarmParent pParent) {
        // Starts at the parent's position, and the protect timer begins anywhere from 0 to just
        // under 6000, so siblings leave the parent at different times.
        super(pWorldContainer, TYPE_BADDIE_SWARM_SPAWN, pParent.getLocationX(), pParent.getLocationY(), HEALTH);

        mMoveSpeedMax = pWorldContainer.getDifficultySpeed(MOVE_SPEED);
        mParent = pParent;
        mProtectTimer = (int) (Math.random() * PROTECT_TIMER);

        // The parent calls activate on it in its own activate and in its timed refill.
        setAutoActivate(false);

        setDestroySound(SoundManager.FX_SWARM_DIE);

        setConstantSound(SoundManager.FX_SWARM);
    }

    @Override
    public int getPoints() {
        return POINTS;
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
        return false;
    }

    @Override
    public Bitmap getDestroyableBitmap() {
        return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_BADDIE_SWARM_SPAWN);
    }

    @Override
    protected void populateMatrix(final Matrix pMatrix, final Bitmap pBitmap, final boolean pScroll) {

        pMatrix.reset();
        pMatrix.setTranslate(pBitmap.getWidth() / -2, pBitmap.getHeight() / -2);

        if (mMoveAngle > Math.PI) {
            pMatrix.postScale(1, -1);
        }

        pMatrix.postRotate((float) Math.toDegrees(mMoveAngle - Math.PI / 2));

        pMatrix.postTranslate((int) mLocationX - (pScroll ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int) mLocationY);

    }

    @Override
    public void drawCollision(final Canvas pCanvas) {
        if (isActive()) {
            PaintShop.COLLISION_PAINT.setColor(0xffff0000 | mID);
            pCanvas.drawCircle((int) mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), (int) mLocationY, 6f, PaintShop.COLLISION_PAINT);
        }
    }

    @Override
    public boolean onUpdate(final int pUpdateTime) {
        if (!isActive()) {
            return super.onUpdate(pUpdateTime);
        }

        //

        mProtectTimer -= pUpdateTime;

        mHitThroughTimer -= pUpdateTime;

        //

        float targetX = mWorldContainer.getWorld().getPlayer().getTargetLocationX();
        float targetY = mWorldContainer.getWorld().getPlayer().getTargetLocationY();

        // our target is hidden by a blocking object - go for that object
        WorldObject blocking = mWorldContainer.getWorld().getClearShot((int) mLocationX, (int) mLocationY, targetX, targetY);
        // A blocker between this spawn and the player becomes the x target only when the protect
        // timer is nearly out. resetProtect then makes the timer positive, so in this same update
        // the blocker's x is blended toward the parent below.
        if (blocking != null && mProtectTimer < 250) {
            targetX = blocking.getLocationX();
            resetProtect();
        }

        // Stay close to the parent while protecting it
        if (mProtectTimer > 0) {
            // Weights the target 30 to 70 toward the parent: a target x of 400 and a parent x of
            // 200 give 0.3 * 400 + 0.7 * 200 = 260.
            targetX = 0.3f * targetX + 0.7f * mParent.getLocationX();
            targetY = 0.3f * targetY + 0.7f * mParent.getLocationY();
        }

        // Add a small random offset
        targetX += ((0.5 - Math.random()) * 8);
        targetY += ((0.5 - Math.random()) * 8);

        // While mHitThroughTimer is 0 or above, heading and speed stay as they were, carrying the
        // spawn on past the player after a hit.
        if (mHitThroughTimer < 0) {
            float newMoveAngle = Util.angle(mLocationX, mLocationY, targetX, targetY);
            // Speed falls as the needed turn grows: a difference of PI gives 1 - PI / 2PI, which
            // is half of mMoveSpeedMax.
            mMoveSpeed = (float) (1 - Util.angleDifference(mMoveAngle, newMoveAngle) / (Math.PI * 2)) * mMoveSpeedMax;
            float maxTurn = TURN_SPEED;
            // The turn rate doubles once mLocationY exceeds 168.
            if (mLocationY > 168f) {
                maxTurn *= 2;
            }
            mMoveAngle = Util.maxAngle(mMoveAngle, newMoveAngle, maxTurn);
        }

        float distance = mMoveSpeed * pUpdateTime;

        // Angles under PI count as direction 1 for the probes and for limitedMove.
        int signX = mMoveAngle < Math.PI ? 1 : -1;

        float angle = mMoveAngle;

        boolean blocked = false;
        for (int i = 0; i < OFFSETS.length; i += 2) {
            if (mWorldContainer.getWorld().getBlocking(
                    (int) (mLocationX + (signX * (OFFSETS[i] + 1))),
                    (int) (mLocationY + OFFSETS[i + 1]),
                    (int) mLocationY,
                    0) != null) {
                blocked = true;
                break;
            }
        }

        // Block in front of us - go upwards
        if (blocked) {
            // The blocked move is vertical only, its sign set by -cos of the heading, and covers a
            // third of the distance: 0.6 becomes 0.2.
            angle = Util.angle(0, 0, 0, -1 * distance * (float) Math.cos(mMoveAngle * -1));
            distance /= 3;
        }

        limitedMove(angle, distance, OFFSETS, signX, 0, 0f);

        // Keep in viewport
        if (mLocationY > 176f) {
            mLocationY = 176f;
        }

        return super.onUpdate(pUpdateTime);
    }

    public void randomizeDirection() {
        mMoveAngle = (float) (Math.random() * Math.PI * 2);
    }

    @Override
    public void onPlayerHit(final Player pPlayer) {
        super.onPlayerHit(pPlayer);

        resetProtect();

        // Freezes steering for 800 units of update time; the protect reset then draws it back
        // toward the parent.
        mHitThroughTimer = HIT_THROUGH_TIMER;
    }

    private void resetProtect() {
        // Sets the timer to 70 to 100 percent of PROTECT_TIMER, which is 4200 up to 6000.
        mProtectTimer = (int) (PROTECT_TIMER * (Math.random() * (0.3f) + 0.7f));
    }

    @Override
    public void destroy() {
        super.destroy();
        // Keeps the parent's mSpawn count in step, so the parent's refill timer can replace this
        // spawn.
        mParent.removeSpawn(this);
    }

}
