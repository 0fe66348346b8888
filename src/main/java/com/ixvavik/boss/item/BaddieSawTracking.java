/*
 * A saw that chases the player along the ground. Each active update spins the blade, accelerates
 * its horizontal speed toward the player's side up to a difficulty-scaled limit, and chooses to
 * rise or sink from range and line of sight. The move is checked against blockers at the probe
 * points in OFFSETS before limitedMove applies it, and the height is then clamped. The sign of
 * mSpeedX is shared state: it picks the probe side, the bitmap mirroring and the side where ground
 * particles fall.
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
import com.ixvavik.boss.gfx.ParticleGround;

public class BaddieSawTracking extends AttackingObject {

    private static final int HEALTH = 60;

    private static final int DAMAGE = 20;
    private static final int HIT_TIMER = 800;
    private static final float ROTATE_SPEED = -0.2f;

    private static final int GROUND_PARTICLE_TIMER = 70;

    private static final float MOVE_SPEED_MAX = 0.05f;
    private static final float MOVE_SPEED_Y = 0.0006f;
    private static final float MOVE_SPEED_CHANGE = 0.00002f;

    private static final int POINTS = 3;

    private static final int ATTACK_RANGE = 128;

    /**
     * Pairs of x, y probe offsets from the blade centre; each x is mirrored by the direction of
     * travel before the blocking check.
     */
    private static final float[] OFFSETS = {14, -15,
                                            14, -1}; // rotating blade offset

    //

    private float mRotate = 0;

    private float mSpeedX = 0;

    private int mGroundParticleTimer = 0;

    /**
     * Computed once at construction; onUpdate clamps mSpeedX to plus or minus this value.
     */
    private final float mSpeedXMax;


    public BaddieSawTracking(final WorldContainer pWorldContainer, final float pLocationX, final float pLocationY) {
        super(pWorldContainer, TYPE_BADDIE_SAW_TRACKING, pLocationX, pLocationY, HEALTH);
        setDestroySound(SoundManager.FX_DESTROY_MEDIUM);

        setConstantSound(SoundManager.FX_LOOP_SAW);

        mSpeedXMax = mWorldContainer.getDifficultySpeed(MOVE_SPEED_MAX);

    }

    @Override
    public int getPoints() {
        return POINTS;
    }

    @Override
    public void drawCollision(final Canvas pCanvas) {
        if (isActive()) {
            PaintShop.COLLISION_PAINT.setColor(0xffff0000 | mID);
            pCanvas.drawCircle((int) mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), (int) mLocationY, 14f, PaintShop.COLLISION_PAINT);
        }
    }

    @Override
    public Bitmap getDestroyableBitmap() {
        return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_BADDIE_SAW_TRACKING);
    }

    @Override
    protected void populateMatrix(final Matrix pMatrix, final Bitmap pBitmap, final boolean pScroll) {
        pMatrix.reset();
        pMatrix.setTranslate(pBitmap.getWidth() / -2, pBitmap.getHeight() / -2);
        pMatrix.postRotate(mRotate);
        // Mirrors the image when mSpeedX is 0 or positive; because it comes after the rotation,
        // the visible spin direction flips with the facing.
        pMatrix.postScale(mSpeedX < 0 ? 1 : -1, 1);
        pMatrix.postTranslate((int) mLocationX - (pScroll ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int) mLocationY);
    }

    @Override
    public boolean onUpdate(final int pUpdateTime) {
        if (!isActive()) {
            return super.onUpdate(pUpdateTime);
        }

        //

        mRotate = (mRotate + (pUpdateTime * ROTATE_SPEED)) % 360;

        //

        Player player = mWorldContainer.getWorld().getPlayer();

        // Player to the left
        if (player.getLocationX() < mLocationX) {
            // Speed changes gradually, giving the saw momentum: with an update of 16 it shifts by
            // 0.00032, so if mSpeedXMax were 0.05, reversing from full speed one way to the other
            // would take about 312 such updates.
            mSpeedX -= MOVE_SPEED_CHANGE * pUpdateTime;
            if (mSpeedX < mSpeedXMax * -1) {
                mSpeedX = mSpeedXMax * -1;
            }
        } else {

            mSpeedX += MOVE_SPEED_CHANGE * pUpdateTime;
            if (mSpeedX > mSpeedXMax) {
                mSpeedX = mSpeedXMax;
            }
        }

        // signX is 0 while mSpeedX is exactly 0; then the probes sit at the saw's own x, and the
        // away test below also reads true if the player shares that x, so the saw sinks.
        int signX = (int) Math.signum(mSpeedX);

        // The x direction of our speed is in the same direction as the difference
        // between our location and the player
        final boolean moveAwayFromPlayer = Math.signum(mSpeedX) == Math.signum(mLocationX - player.getLocationX());

        // Only head for the player if the path to it is clear
        final boolean moveTowardsPlayer = !moveAwayFromPlayer && mWorldContainer.getWorld().isClearShot((int) mLocationX, (int) mLocationY, player.getTargetLocationX(), player.getTargetLocationY());

        // Rise when in range and heading for the player, otherwise sink
        final float speedY = (!(Util.distanceX(mLocationX, player.getLocationX()) > ATTACK_RANGE) && moveTowardsPlayer ? -1 : 1) * MOVE_SPEED_Y * pUpdateTime;

        // we might not use these values depending on blocking
        float moveAngle = Util.angle(0, 0, mSpeedX, speedY);
        // speedY is negative, so the saw rises, only when the player is within ATTACK_RANGE
        // horizontally and is being approached over a clear shot; with an update of 16 its size is
        // 0.0096. The angle and length combine it with mSpeedX.
        float moveDistance = Util.distance(0, 0, mSpeedX, speedY) * pUpdateTime;

        // Any probe point that hits a blocker drops the horizontal part, leaving only the vertical
        // move, so the saw stops advancing at a wall.
        for (int i = 0; i < OFFSETS.length; i += 2) {
            if (mWorldContainer.getWorld().getBlocking(
                    (int) (mLocationX + (signX * (OFFSETS[i] + 1))),
                    (int) (mLocationY + OFFSETS[i + 1]),
                    (int) mLocationY,
                    3) != null) {

                moveAngle = Util.angle(0, 0, 0, speedY);
                moveDistance = Util.distance(0, 0, 0, speedY) * pUpdateTime;
                break;
            }
        }

        limitedMove(moveAngle, moveDistance, OFFSETS, signX, 0, 3f);

        // These clamps keep the saw no lower than y 184 and never higher than the player's target
        // height.
        if (mLocationY > 184f) {
            mLocationY = 184f;
        }

        if (mLocationY < player.getTargetLocationY()) {
            mLocationY = player.getTargetLocationY();
        }

        //

        doGroundParticles(pUpdateTime);

        return super.onUpdate(pUpdateTime);

    }

    private void doGroundParticles(final int pUpdateTime) {
        mGroundParticleTimer -= pUpdateTime;
        if (mGroundParticleTimer <= 0) {
            mGroundParticleTimer = GROUND_PARTICLE_TIMER;

            int xOffset = 14 - (int) (184f - mLocationY);
            if (xOffset >= 2) { // don't bother drawing the particle in the middle of the sawblade
                // Particles land behind the blade relative to its travel: with mSpeedX positive
                // and xOffset 10, they appear 10 to the left at y 184.
                mWorldContainer.getWorld().getSpawnList().add(new ParticleGround(mWorldContainer, (mLocationX - (xOffset * Math.signum(mSpeedX))), 184f, 0.5f, 0));
            }
        }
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

}
