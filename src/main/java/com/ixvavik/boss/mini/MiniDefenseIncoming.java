/*
 * Enemy missile with a red path, a yellow head and a yellow blast up to radius 14; before each
 * move it explodes if it touches a solid building pixel.
 */
package com.ixvavik.boss.mini;

import android.graphics.Color;

public class MiniDefenseIncoming extends MiniDefenseMissile {

    protected static final int EXPLOSION_RADIUS_MAX = 14;
    
    /**
     * Pixels per millisecond, indexed by level.
     */
    public static final float[] SPEEDS = {.03f, .035f, .037f};
        
    public MiniDefenseIncoming(MiniDefense miniDefense, float locationX, float locationY, float angle, float speed) {
        super(miniDefense, locationX, locationY, angle, speed);
    }

    @Override
    public int getPathColor() {
        return Color.RED;
    }

    @Override
    public int getExplosionColor() {
        return Color.YELLOW;
    }

    @Override
    public int getBaseColor() {
        return Color.YELLOW;
    }

    @Override
    public int getExplosionMaxRadius() {
        return EXPLOSION_RADIUS_MAX;
    }

    @Override
    public boolean onUpdate(int elapsedMillis) {

        // Handle building destruction.
        if (!mExploding && mMiniDefense.hitBuilding((int) mLocationX, (int) mLocationY)) {
            explode();
        }

        return super.onUpdate(elapsedMillis);
    }
}
