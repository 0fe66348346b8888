/*
 * Base for both kinds of missile: it moves in a straight line from its origin at mSpeed pixels per
 * millisecond along mAngle and explodes when it meets another blast or reaches the ground. Its
 * blast circle then grows and damages buildings until it reaches the subclass's maximum radius.
 * onUpdate's result tells MiniDefense whether to keep the object. Drawing shows a dashed path from
 * the origin plus either the head or the fading blast.
 */
package com.ixvavik.boss.mini;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;

public abstract class MiniDefenseMissile {

    protected final float mOriginX, mOriginY;

    protected float mLocationX, mLocationY;

    protected float mAngle;

    protected float mSpeed;

    protected boolean mExploding = false;

    /**
     * Grows from 1 at 0.025 px per ms, so an incoming blast lasts about 520 ms (up to 14) and an
     * interceptor blast about 680 ms (up to 18).
     */
    protected float mExplosionRadius = 1;

    protected static final float EXPLOSION_SPEED = .025f;

    protected final MiniDefense mMiniDefense;

    protected static final DashPathEffect DASH = new DashPathEffect(new float[]{1, 4}, 0);

    public MiniDefenseMissile(MiniDefense miniDefense, float originX, float originY, float angle, float speed) {
        mMiniDefense = miniDefense;
        mOriginX = originX;
        mOriginY = originY;
        mLocationX = originX;
        mLocationY = originY;
        mAngle = angle;
        mSpeed = speed;
    }

    public void draw(Canvas canvas) {
        
        // Grab alph.
        int alpha = Util.alpha(255, 1 - (mExplosionRadius / getExplosionMaxRadius()));

        PaintShop.STANDARD_PAINT.setColor(getPathColor());
        
        // Use dash effect for initial draw.
        PaintShop.STANDARD_PAINT.setPathEffect(DASH);

        // Possibly update the alpha.
        if (mExploding) {
            // The path fades with the blast; the alpha comes from the share of the maximum radius
            // not yet reached.
            PaintShop.STANDARD_PAINT.setAlpha(alpha);
        }

        // Draw current path.
        canvas.drawLine(mOriginX, mOriginY, mLocationX, mLocationY, PaintShop.STANDARD_PAINT);

        // Clean up effect.
        PaintShop.STANDARD_PAINT.setPathEffect(null);

        // If exploding draw explosion.
        if (mExploding) {
            drawExplosion(canvas, getExplosionColor(), alpha);

            // Not in explosion.
        } else {

            // Draw missile.
            PaintShop.STANDARD_PAINT.setColor(getBaseColor());
            canvas.drawCircle(mLocationX, mLocationY, getRadius(), PaintShop.STANDARD_PAINT);
        }
    }

    public void drawExplosion(Canvas canvas, int color, int alpha) {
        PaintShop.STANDARD_PAINT.setColor(color);
        PaintShop.STANDARD_PAINT.setAlpha(alpha);
        canvas.drawCircle(mLocationX, mLocationY, mExplosionRadius, PaintShop.STANDARD_PAINT);
    }

    public boolean onUpdate(int elapsedMillis) {
        boolean alive;
        if (mExploding) {
            alive = onUpdateExplosion(elapsedMillis);
        } else {

            // Update position.
            mLocationX += (float) Math.sin(-1 * mAngle) * -1 * elapsedMillis * mSpeed;
            mLocationY += (float) Math.cos(-1 * mAngle) * -1 * elapsedMillis * mSpeed;

            // Handle explosions.
            if (mMiniDefense.hitExplosion(this)) {
                // Exploding stops the missile; from the next update on, only its blast grows.
                explode();
            }

            // Check for dead state.
            if (mLocationY > MiniDefense.GROUND) {
                // Clamped so the blast is centred on the ground line.
                mLocationY = MiniDefense.GROUND;
                explode();
            }
            // A missile that leaves above the top is dropped without exploding.
            alive = !(mLocationY < -1);
        }

        return alive;
    }

    /**
     * Each frame passes the grown radius to the buildings, so a blast keeps carving as it expands.
     */
    private boolean onUpdateExplosion(int elapsedMillis) {
        mExplosionRadius += (elapsedMillis * EXPLOSION_SPEED);

        // Update.
        mMiniDefense.onExplosion(mLocationX, mLocationY, mExplosionRadius);

        // False once the radius reaches the maximum, so MiniDefense removes the missile.
        return (mExplosionRadius < getExplosionMaxRadius());
    }

    public boolean isExploding() {
        return mExploding;
    }

    public void explode() {
        mExploding = true;
        // Each call plays the sound.
        mMiniDefense.getWorldContainer().getSoundManagerMini().playSound(SoundManager.MINI_EXPLODE);
    }

    /**
     * Head radius, also used as the missile's collision size in hitExplosion.
     */
    public float getRadius() {
        return 1;
    }

    public float getExplosionRadius() {
        return mExplosionRadius;
    }

    public abstract int getPathColor();

    public abstract int getExplosionColor();

    public abstract int getBaseColor();

    public abstract int getExplosionMaxRadius();
}
