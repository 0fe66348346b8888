/*
 * A spinning saw hazard that stays where it is placed. Each active update turns its rotation angle
 * and, on a fixed timer, spawns ground particles, while populateMatrix draws the bitmap turned by
 * that angle about its centre. It reports that touching the player does not destroy it.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleGround;

public class BaddieSawStationary extends AttackingObject {

    private static final int HEALTH = 100;

    private static final int DAMAGE = 35;
    private static final int HIT_TIMER = 800;
    private static final float ROTATE_SPEED = -0.2f;

    private static final int GROUND_PARTICLE_TIMER = 70;

    private static final int POINTS = 1;

    //

    private float mRotate = 0;

    /**
     * Counts down by update time; starting at 0 makes the first active update emit a particle at
     * once.
     */
    private int mGroundParticleTimer = 0;


    public BaddieSawStationary(final WorldContainer pWorldContainer, final float pLocationX, final float pLocationY) {
        super(pWorldContainer, TYPE_BADDIE_SAW, pLocationX, pLocationY, HEALTH);
        setDestroySound(SoundManager.FX_DESTROY_MEDIUM);

        setConstantSound(SoundManager.FX_LOOP_SAW);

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
        return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_BADDIE_SAW);
    }

    @Override
    protected void populateMatrix(final Matrix pMatrix, final Bitmap pBitmap, final boolean pScroll) {
        pMatrix.reset();
        // Moving the bitmap's centre to the origin first makes the rotation spin the blade about
        // its middle rather than its top-left corner.
        pMatrix.setTranslate(pBitmap.getWidth() / -2, pBitmap.getHeight() / -2);
        pMatrix.postRotate(mRotate);
        pMatrix.postTranslate((int) mLocationX - (pScroll ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int) mLocationY);
    }

    @Override
    public boolean onUpdate(final int pUpdateTime) {
        if (!isActive()) {
            return super.onUpdate(pUpdateTime);
        }

        // ROTATE_SPEED is negative and Java's % keeps the sign, so mRotate stays in (-360, 0]; an
        // update of 16 turns it by -3.2 degrees.
        mRotate = (mRotate + (pUpdateTime * ROTATE_SPEED)) % 360;

        doGroundParticles(pUpdateTime);

        return super.onUpdate(pUpdateTime);

    }

    private void doGroundParticles(final int pUpdateTime) {
        mGroundParticleTimer -= pUpdateTime;
        if (mGroundParticleTimer <= 0) {
            mGroundParticleTimer = GROUND_PARTICLE_TIMER;

            // 14, the collision radius, minus the blade centre's height above y 184: at y 180 this
            // gives 10, so a particle appears 10 to the right; at y 171 it gives 1 and nothing
            // spawns.
            int xOffset = 14 - (int) (184f - mLocationY);
            if (xOffset >= 2) { // don't bother drawing the particle in the middle of the sawblade
                mWorldContainer.getWorld().getSpawnList().add(new ParticleGround(mWorldContainer, mLocationX + xOffset, 184f, 0.5f, 0));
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
