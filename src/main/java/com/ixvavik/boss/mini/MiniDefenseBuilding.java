/*
 * Keeps one building as its own mutable copy of the shared building bitmap, so explosions can
 * erase pixels from it with a clear-mode circle, and measures damage by counting the pixels left.
 * Once fewer than 60% of its starting pixels remain it stops being alive and sinks below the
 * ground with a sideways shake. It also holds a small stock of interceptor shots that recharges
 * over time and is drawn as a row of markers at its base.
 */
package com.ixvavik.boss.mini;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Util;

public class MiniDefenseBuilding {

    private static final PorterDuffXfermode CLEAR
            = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * The building dies once its remaining pixel count falls below this fraction of the starting
     * count.
     */
    private static final float PIXEL_DEATH_RATIO = .6f;

    /**
     * Pixels per millisecond the building sinks while collapsing; COLLAPSE_SHAKE scales a random x
     * jitter per millisecond.
     */
    private static final float COLLAPSE_SPEED = .01f;
    private static final float COLLAPSE_SHAKE = .05f;

    protected boolean mAlive = true;

    protected final int mPixelCountTotal;

    protected int mPixelCount;

    protected int mMissileCount;
    protected float mMissileTimer;
    /**
     * Shots start at 2, cap at 6 and come back one every 2400 ms.
     */
    private static final int MISSILE_START = 2;
    private static final int MISSILE_MAX = 6;
    private static final int MISSILE_TIMER = 2400;

    /**
     * Where the building is located on the screen.
     */
    protected float mLocationX;
    protected float mLocationY;

    /**
     * The bitmap of the building + the canvas to draw on it.
     */
    protected final Bitmap mBitmap;
    /**
     * Drawing on this canvas changes mBitmap, which is how blast damage persists.
     */
    protected final Canvas mCanvas;

    public MiniDefenseBuilding(int x) {

        // Grab the building image.
        Bitmap unmodified = MiniDefense.getBitmap(MiniDefense.BITMAP_BUILDING);

        // Create a new bitmap for this 'decal' image.
        mBitmap = unmodified.copy(Bitmap.Config.ARGB_8888, true);

        // Hook up the canvas.
        mCanvas = new Canvas(mBitmap);

        // Give it the coordinates.
        mLocationX = x;
        // mLocationX is the bitmap's centre and mLocationY its bottom edge.
        mLocationY = MiniDefense.GROUND;

        // Init the pixel count - do this last.
        mPixelCountTotal = countPixels();
        // Counting needs mBitmap, so it runs after the copy; health starts at 1.
        mPixelCount = mPixelCountTotal;

        // Initialize missle stats.
        mMissileCount = MISSILE_START;
    }

    public boolean isAlive() {
        return mAlive;
    }

    public float getLocationX() {
        return mLocationX;
    }

    public float getLaunchX() {
        return mLocationX;
    }

    public float getLaunchY() {
        // Fixed launch height just above the shot line; it does not follow the building as it
        // collapses.
        return 164;
    }

    public synchronized void draw(Canvas canvas) {

        // Draw the building.
        canvas.drawBitmap(mBitmap, mLocationX - (mBitmap.getWidth() / 2), mLocationY - mBitmap.getHeight(), null);

        // Figure out missile positioning.
        int segHeight = 2;
        int segWidth = 2;
        // Six markers spaced 4 px apart span 22 px; this offset centres that row under the
        // building.
        int x = ((int) mLocationX + ((mBitmap.getWidth() - 22) / 2)) - (mBitmap.getWidth() / 2);

        // Draw missles or signs of missles.
        for (int i = 0; i < MISSILE_MAX; i++) {
            int shiftedX = x + (i * 4);
            // Markers at or above the shot count show red for empty; the rest show blue.
            PaintShop.STANDARD_PAINT.setColor((mMissileCount <= i) ? Color.RED : Color.BLUE);
            canvas.drawRect(shiftedX, mLocationY - segHeight, shiftedX + segWidth, mLocationY - segHeight / 2, PaintShop.STANDARD_PAINT);
        }
    }

    public void onUpdate(int elapsedMillis) {

        // Update shot timer or collapse.
        if (isAlive()) {
            rechargeMissiles(elapsedMillis);
        } else if (isCollapsing()) {
            // Only reached once the building is dead; each frame moves it down and jitters it
            // sideways until its top passes the ground.
            mLocationY += elapsedMillis * COLLAPSE_SPEED;
            mLocationX += Util.randomPlusMinus(COLLAPSE_SHAKE) * elapsedMillis;
        }
    }

    public boolean isCollapsing() {
        return (mLocationY - mBitmap.getHeight()) < MiniDefense.GROUND;
    }

    private void rechargeMissiles(int elapsedMillis) {

        // Don't recharge if full.
        if (mMissileCount == MISSILE_MAX) return;

        // Count down timers.
        mMissileTimer -= elapsedMillis;
        // The timer starts at 0, so the first update adds a shot at once. After that, each shot
        // takes 2400 ms, and a full stock stops the countdown.
        if (!(mMissileTimer > 0)) {
            mMissileCount++;
            mMissileTimer = MISSILE_TIMER;
        }
    }

    public void onExplosion(float x, float y, float radius) {
        // A building that has fully sunk takes no more damage; one still collapsing keeps losing
        // pixels.
        if (!isAlive() && !isCollapsing()) return;

        // Fast fail.
        if (Util.distance(x, y, mLocationX, mLocationY - mBitmap.getHeight() / 2)
                > mBitmap.getWidth() + radius) {
            // Skips blasts farther from the bitmap's centre than its width plus the radius.
            return;
        }

        // Grab relative position.
        float relativeX = (x - (mLocationX - (mBitmap.getWidth() / 2)));
        float relativeY = (y - (mLocationY - mBitmap.getHeight()));

        // Clear the circle.
        PaintShop.COLLISION_PAINT.setColor(Color.BLACK);
        // CLEAR mode zeroes the pixels inside the circle; the mode is removed afterwards because
        // the paint is shared.
        PaintShop.COLLISION_PAINT.setXfermode(CLEAR);
        mCanvas.drawCircle(relativeX, relativeY, radius, PaintShop.COLLISION_PAINT);
        PaintShop.COLLISION_PAINT.setXfermode(null);
        
        // Check for destruction.
        checkDestroyed();
    }

    private synchronized void checkDestroyed() {
        if (!mAlive) return;

        // Count our pixels.
        mPixelCount = countPixels();

        // It's dead.
        if (mPixelCount < (mPixelCountTotal * PIXEL_DEATH_RATIO)) {
            // Health reads 0 from here on, even though pixels remain.
            mAlive = false;
            mPixelCount = 0;
        }
    }

    public float getHealth() {
        return (float) mPixelCount / (float) mPixelCountTotal;
    }

    private int countPixels() {
        int count = 0;
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int pixel = mBitmap.getPixel(x, y);
                // A cleared pixel reads 0, so only pixels the blasts have not erased are counted.
                if (pixel != 0) {
                    count++;
                }
            }
        }

        return count;
    }

    public boolean hitBuilding(int x, int y) {
        boolean result = false;

        // Grab relative position.
        int relativeX = (int) (x - (mLocationX - (mBitmap.getWidth() / 2)));
        int relativeY = (int) (y - (mLocationY - mBitmap.getHeight()));

        // Bounds check.
        if (relativeX < 0
                || relativeX > mBitmap.getWidth() - 1
                || relativeY < 0
                || relativeY > mBitmap.getHeight() - 1) {
            // A point outside the bitmap counts as a miss.
            return false;
        }

        // Get the hit pixel color.
        int color = mBitmap.getPixel(relativeX, relativeY);

        // Success!
        if (Color.alpha(color) > 0) {
            result = true;
        }

        return result;
    }

    public boolean canFire() {
        return (mMissileCount > 0);
    }
    
    public void onShot() {
        // Callers check canFire first; MiniDefense does this through getClosest.
        mMissileCount--;
    }
}
