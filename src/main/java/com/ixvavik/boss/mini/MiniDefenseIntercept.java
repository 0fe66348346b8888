/*
 * Player shot that flies from a building's launch point toward the tapped point at a fixed speed
 * and shows a dot on that target while flying. Once it crosses the target it snaps there and
 * explodes with a blue blast up to radius 18.
 */
package com.ixvavik.boss.mini;

import android.graphics.Canvas;
import android.graphics.Color;

import com.ixvavik.boss.core.PaintShop;

public class MiniDefenseIntercept extends MiniDefenseMissile {

    protected static final int EXPLOSION_RADIUS_MAX = 18;

    /**
     * Pixels per millisecond, about twice the fastest incoming speed.
     */
    public static final float SPEED = .07f;

    private final float mTargetX;
    private final float mTargetY;

    public MiniDefenseIntercept(MiniDefense miniDefense, float originX, float originY, float targetX, float targetY, float angle) {
        super(miniDefense, originX, originY, angle, SPEED);
        mTargetX = targetX;
        mTargetY = targetY;
    }

    @Override
    public int getPathColor() {
        return Color.GREEN;
    }

    @Override
    public int getExplosionColor() {
        return Color.BLUE;
    }

    @Override
    public int getBaseColor() {
        return Color.BLUE;
    }

    @Override
    public int getExplosionMaxRadius() {
        return EXPLOSION_RADIUS_MAX;
    }

    @Override
    public void draw(Canvas canvas) {

        // Draw target.
        if (!mExploding) {
            PaintShop.STANDARD_PAINT.setColor(getBaseColor());
            // Target marker, hidden once the blast starts.
            canvas.drawCircle(mTargetX, mTargetY, 1, PaintShop.STANDARD_PAINT);
        }

        super.draw(canvas);
    }

    @Override
    public boolean onUpdate(int elapsedMillis) {
        boolean result;

        // Test if we've hit the target.
        if (mLocationY < mTargetY) {
            mLocationX = mTargetX;
            mLocationY = mTargetY;
            explode();
            // After the snap, y equals the target y, so this branch does not run again and later
            // updates grow the blast through super.
            result = true;

            // Just update normal.
        } else {
            result = super.onUpdate(elapsedMillis);
        }

        return result;
    }
}
