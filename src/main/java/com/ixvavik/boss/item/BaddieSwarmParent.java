/*
 * A flying swarm leader that keeps a set distance from the player, bobs up and down, and owns a
 * group of BaddieSwarmSpawn children. It turns toward the player's target point with a limited
 * turn rate and moves only when outside a band around TARGET_DISTANCE, then clamps its height. The
 * mSpawn list is shared with the children: createSpawn adds to it and to the world's spawn list,
 * each child removes itself on destroy, and a timer refills it up to mSpawnCapacity. Activating
 * the parent also activates the listed children.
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

import java.util.ArrayList;
import java.util.Iterator;

public class BaddieSwarmParent extends AttackingObject {

    private static final int HEALTH = 180;
    private static final int DAMAGE = 10;

    private static final int POINTS = 12;

    private static final float MOVE_SPEED_MAX = 0.05f;

    private static final float TURN_SPEED = 0.05f;

    private static final float[] OFFSETS = {6, -11,
                                            10, -6,
                                            14, -1,
                                            10, 4,
                                            6, 9};

    private static final int TARGET_DISTANCE = 192;
    private static final int TARGET_DISTANCE_BUFFER = 48;

    private static final float BOB_SPEED = 0.03f;
    private static final int BOB_TIME = 1800;
    private static final int BOB_TIMER = 3200;

    private static final int GROUND_BUFFER = 24;
    private static final int SKY_BUFFER = 8;

    private static final int HIT_TIMER = 1200;

    private static final int SPAWN_TIMER = 3600;

    //

    private float mMoveAngle = 0;
    private float mMoveSpeed = 0;

    /**
     * Offsets the bobbing phase by mID: mID 3 gives 3200 / 4 = 800.
     */
    private int mBobTimer = BOB_TIMER / ((mID % 10) + 1);
    private int mBobDirection = 1;

    /**
     * Starts at 4; spawnSwarm(int) overwrites it, and onUpdate uses it only to cap the timed
     * refill.
     */
    private int mSpawnCapacity = 4;
    private int mSpawnTimer = SPAWN_TIMER;

    private final float mMoveSpeedMax;

    private ArrayList<BaddieSwarmSpawn> mSpawn = new ArrayList<BaddieSwarmSpawn>();


    public BaddieSwarmParent(final WorldContainer pWorldContainer, final float pLocationX, final float pLocationY) {
        super(pWorldContainer, TYPE_BADDIE_SWARM_PARENT, pLocationX, pLocationY, HEALTH);
        setDestroySound(SoundManager.FX_SWARM_DIE);

        setConstantSound(SoundManager.FX_SWARM);

        mMoveSpeedMax = pWorldContainer.getDifficultySpeed(MOVE_SPEED_MAX);
    }

    @Override
    public int getPoints() {
        return POINTS;
    }

    public BaddieSwarmParent spawnSwarm() {
        return spawnSwarm(mSpawnCapacity);
    }

    /**
     * Adds pNumber children on top of any already listed, each with a random heading and without
     * calling activate; returns this so it can be chained after construction.
     */
    public BaddieSwarmParent spawnSwarm(final int pNumber) {
        mSpawnCapacity = pNumber;
        for (int i = 0; i < pNumber; i++) {
            createSpawn().randomizeDirection();
        }
        return this;
    }

    public void removeSpawn(final BaddieSwarmSpawn pSpawn) {
        mSpawn.remove(pSpawn);
    }

    /**
     * The child's destroy calls removeSpawn, which takes it back out of mSpawn.
     */
    public BaddieSwarmSpawn createSpawn() {
        BaddieSwarmSpawn spawn = new BaddieSwarmSpawn(mWorldContainer, this);
        mSpawn.add(spawn);
        mWorldContainer.getWorld().getSpawnList().add(spawn);
        return spawn;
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
        return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_BADDIE_SWARM_PARENT);
    }

    @Override
    protected void populateMatrix(final Matrix pMatrix, final Bitmap pBitmap, final boolean pScroll) {

        pMatrix.reset();
        pMatrix.setTranslate(pBitmap.getWidth() / -2, pBitmap.getHeight() / -2);

        // Make the bitmap face the player
        Player player = mWorldContainer.getWorld().getPlayer();
        if (player.getLocationX() < mLocationX) {
            pMatrix.postScale(-1, 1);
        }

        pMatrix.postTranslate((int) mLocationX - (pScroll ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int) mLocationY);

    }

    @Override
    public void drawCollision(final Canvas pCanvas) {
        if (isActive()) {
            PaintShop.COLLISION_PAINT.setColor(0xffff0000 | mID);
            pCanvas.drawCircle((int) mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), (int) mLocationY, 12f, PaintShop.COLLISION_PAINT);
        }
    }

    @Override
    public boolean onUpdate(final int pUpdateTime) {

        if (!isActive()) {
            return super.onUpdate(pUpdateTime);
        }

        //

        Player player = mWorldContainer.getWorld().getPlayer();
        float newMoveAngle = Util.angle(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY());

        mMoveAngle = Util.maxAngle(mMoveAngle, newMoveAngle, TURN_SPEED);

        float distance = Util.distance(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY());

        float distanceOff = Math.abs(distance - TARGET_DISTANCE);
        // Inside 192 ± 48 the parent holds still. Outside that band, speed grows with the error:
        // at distance 300 the error is 108, giving 1.125 times the maximum, which is capped to the
        // maximum; at 100 the error is 92, giving about 0.96 of it while backing away.
        if (distanceOff > TARGET_DISTANCE_BUFFER) {
            mMoveSpeed = mMoveSpeedMax * (distanceOff / (TARGET_DISTANCE_BUFFER * 2));
            if (mMoveSpeed > mMoveSpeedMax) {
                mMoveSpeed = mMoveSpeedMax;
            }
            float moveDistance = pUpdateTime * mMoveSpeed;
            // Back away when too close, approach when too far
            float angle = ((distance < TARGET_DISTANCE ? (float) Math.PI : 0) + mMoveAngle) % (float) (Math.PI * 2);

            limitedMove(angle, moveDistance, OFFSETS, (angle < Math.PI ? 1 : -1), 0, 0f);
        }

        // Bobbing
        if (mBobTimer < BOB_TIME) {
            // The bob runs only while mBobTimer is under 1800 of each 3200 cycle; an update of 16
            // moves 0.48, and the step is undone if isBottomBlocked reports true.
            float locationY = mLocationY;
            mLocationY += BOB_SPEED * pUpdateTime * (float) mBobDirection;
            if (isBottomBlocked(10, 9)) {
                mLocationY = locationY;
            }
        }

        // Height is held between 80 and 160 after both the distance move and the bob.
        if (mLocationY > 160f) {
            mLocationY = 160f;
        }

        // Keep in viewport
        if (mLocationY < 80f) {
            mLocationY = 80f;
        }

        mBobTimer -= pUpdateTime;
        // Each wrap of the timer flips mBobDirection, so successive bobs alternate up and down.
        if (mBobTimer < 0) {
            mBobTimer = BOB_TIMER;
            mBobDirection = mBobDirection == 1 ? -1 : 1;
        }

        //

        if (mSpawn.size() < mSpawnCapacity && !isDestroying()) {
            // Refill pauses while the parent is destroying; each time 3600 units of update time
            // pass with the list short, one child is created and activated.
            mSpawnTimer -= pUpdateTime;
            if (mSpawnTimer < 0) {
                createSpawn().activate();
                mSpawnTimer = SPAWN_TIMER;
            }
        }

        return super.onUpdate(pUpdateTime);
    }


    @Override
    public void destroy() {
        super.destroy();
        // iterator.remove runs before spawn.destroy, so the child's own removeSpawn call finds
        // nothing to remove and the list is not changed behind the iterator. The loop stops at the
        // first child that isAlive reports false.
        for (Iterator<BaddieSwarmSpawn> iterator = mSpawn.iterator(); iterator.hasNext();) {
            BaddieSwarmSpawn spawn = iterator.next();
            if (!spawn.isAlive()) {
                break;
            }
            iterator.remove();
            spawn.destroy();
        }
    }

    @Override
    public AttackingObject activate() {
        // Children are activated before the parent itself.
        for (BaddieSwarmSpawn spawn : mSpawn) {
            spawn.activate();
        }

        return super.activate();
    }

}
