/*
 * Runs one game level: it owns the list of live objects, a list of objects waiting to join it, the
 * human and gumball characters, and an off-screen collision bitmap. Each onUpdate pass redraws
 * every collidable object into the collision map, updates and culls objects, moves waiting spawns
 * into the live list, re-sorts it and updates the level. The hit, blocking, height and
 * line-of-sight queries read that map, where a pixel value of COLLISION_OBJECT plus an object id
 * leads back to that object. The map can only be read after create has loaded a level, since
 * lookups use the level's scroll.
 */
package com.ixvavik.boss.core;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.google.Achievements;
import com.ixvavik.boss.google.GoogleGames;
import com.ixvavik.boss.item.AttackingObject;
import com.ixvavik.boss.item.DestroyableObject;
import com.ixvavik.boss.item.Gumball;
import com.ixvavik.boss.item.Human;
import com.ixvavik.boss.item.Player;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.level.Level;
import com.ixvavik.boss.mini.MiniGame;
import com.ixvavik.boss.weapons.Projectile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class World
{
    public static final int DISPLAY_HEIGHT = 240;
    public static final int DISPLAY_WIDTH = 430;
    public static final int MIN_BLOCKING = 84;
    public static final int WORLD_HEIGHT = 240;

    public static final int GROUND_HEIGHT = 184;

    public static final int SUPERCHARGE_DELTA_MOD = 4;
    public static final int DELTA_INTERPOLATION = 1;

    public static final float ACCELERATION_GRAVITY = .0004f;
    public static final float SPEED_GRAVITY_OBJECT = 0.036f;
    public static final float SPEED_GRAVITY_PARTICLE = 0.012f;

    /**
     * Pixel values in the collision map: empty space, the base value that an object id is added
     * to, and the value returned for points outside the map.
     */
    public static final int COLLISION_NONE = 0xFF000000;
    public static final int COLLISION_OBJECT = 0xFFFF0000;
    public static final int COLLISION_BOUNDS = 0xFF100000;

    private final WorldContainer mWorldContainer;
    /**
     * Source for getNextID; each call returns the current value and then increments it.
     */
    private int mNextID = 1;

    /**
     * Objects waiting to join mObjects; they are moved across at the end of the next unpaused
     * onUpdate, so adding here during an update never touches the list being iterated.
     */
    private final List<WorldObject> mSpawners;
    private final List<WorldObject> mObjects;
    private Human mHuman;
    private Gumball mGumball;
    private Level mLevel;

    private boolean mSoundPaused = false;
    /**
     * Set to true whenever spawns are merged or invalidateSort is called; while true, mObjects is
     * sorted on each unpaused update.
     */
    private boolean mSortInvalid = true;

    private Bitmap mCollisionMap;
    private Canvas mCollisionCanvas;

    public World(WorldContainer container)
    {
        mWorldContainer = container;
        mObjects = Collections.synchronizedList(new ArrayList<WorldObject>());
        mSpawners = Collections.synchronizedList(new ArrayList<WorldObject>());

        // NOTE: Due to scrolling and canvas translation, we need the full scroll range in the map
        mCollisionMap = Bitmap.createBitmap(DISPLAY_WIDTH * 2, DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
        mCollisionCanvas = new Canvas(mCollisionMap);
        // getCollisionValue adds the same DISPLAY_WIDTH / 2 (215) offset, so drawing and reading
        // map world x to the same pixel column.
        mCollisionCanvas.translate(DISPLAY_WIDTH / 2, 0);
    }

    public void create(int levelNum)
    {
        mWorldContainer.getScreen().setClip(true);

        // The level must exist first: createPlayer reads its start positions, and the bitmap load
        // uses its resource list.
        mLevel = Level.getLevel(mWorldContainer, levelNum);

        createPlayer();

        mWorldContainer.getBitmapManager().loadLevel(mWorldContainer.getScreen().getResources(),
                                                     mLevel.getLevelResources());

        mLevel.create(false);

        // Leaderboard loading, music and the full-version prompt are skipped only for level IDs 16
        // and 17.
        if (mLevel.getID() != 16 && mLevel.getID() != 17)
        {
            GoogleGames.queueAction(mWorldContainer.getActivity(),
                                    new GoogleGames.Action(GoogleGames.ACTION_LEADERBOARD_LOAD, mLevel));

            mWorldContainer.getActivity().startMusic();

            if (AppBoss.isFreeVersion() && getLevel().getID() >= 3)
            {
                // The store dialog is posted to the UI thread because Android views and dialogs
                // may only be touched there; clicking its button finishes the activity.
                mWorldContainer.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mWorldContainer.getActivity().launchFullVersionStore(true, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                mWorldContainer.getActivity().finish();
                            }
                        });
                    }
                });
            }
        }
    }

    public void resetObjects()
    {
        // Clears proximity sounds along with both lists, so no sound stays bound to a removed
        // object; IDs handed out after this start at 0.
        ProximitySoundManager.clear();

        mSpawners.clear();
        mObjects.clear();
        mNextID = 0;
    }

    public void createPlayer()
    {
        mGumball = new Gumball(mWorldContainer, mLevel.getGumballStartX(), mLevel.getGumballStartY());
        mHuman = new Human(mWorldContainer, mLevel.getHumanStartX(), mLevel.getHumanStartY());

        // Equal start x means the human starts mounted on the gumball; if the gumball starts to
        // the left of the human, it faces forward.
        if (mLevel.getGumballStartX() == mLevel.getHumanStartX())
        {
            mHuman.startMounted();
            mGumball.startMounted();
        }

        if (mLevel.getGumballStartX() < mLevel.getHumanStartX())
        {
            mGumball.setFacingForward(true);
        }

        // Both characters go to the spawn list, so they join mObjects only on the next unpaused
        // onUpdate.
        mSpawners.add(mGumball);
        mSpawners.add(mHuman);
    }

    public int getNextID()
    {
        return mNextID++;
    }

    public Player getPlayer()
    {
        // While the human is mounted, the gumball is the character being played.
        return mHuman.isMounted() ? mGumball : mHuman;
    }

    public Human getHuman()
    {
        return mHuman;
    }

    public Gumball getGumball()
    {
        return mGumball;
    }

    public Level getLevel()
    {
        return mLevel;
    }

    public void nextLevel()
    {
        // The next level number is read before recycle, because recycle releases the current
        // level.
        int nextLevel = mLevel.getNextLevel();

        mLevel.recycle();
        resetObjects();
        create(nextLevel);
    }

    public List<WorldObject> getObjects()
    {
        return mObjects;
    }

    public List<WorldObject> getSpawnList()
    {
        return mSpawners;
    }

    public WorldObject getObjectByID(int id)
    {
        // Linear scan while holding the list's lock, so no other thread can change the list
        // mid-scan; returns null when no object has the id.
        synchronized (mObjects)
        {
            int listSize = mObjects.size();
            WorldObject object;
            for (int i = 0; i < listSize; i++)
            {
                object = mObjects.get(i);
                if (object.getID() == id)
                {
                    return object;
                }
            }
        }
        return null;
    }

    public void onUpdate(int delta)
    {
        if (mWorldContainer.getScreen().isMeasured())
        {
            // The mini game is updated even though an active mini game makes isWorldPaused true;
            // it stops only while a dialog is visible.
            MiniGame miniGame = mLevel.getActiveMiniGame();
            if (miniGame != null && !mWorldContainer.getScreen().getInterface().isDialogVisible())
            {
                miniGame.onUpdate(delta);
            }

            if (isWorldPaused())
            {
                // mSoundPaused makes pause and resume each run once per change of state, not on
                // every frame.
                if (!mSoundPaused)
                {
                    mWorldContainer.getSoundManager().pauseAllSound();
                    mSoundPaused = true;
                }
            }
            else
            {
                if (mSoundPaused)
                {
                    mWorldContainer.getSoundManager().resumeAllSound();
                    mSoundPaused = false;
                }

                // The map is wiped and redrawn before any object updates, so collision queries
                // made during this frame's updates see every object's position from the start of
                // the frame.
                clearCollision();

                int objectListSize = mObjects.size();

                synchronized (mObjects)
                {
                    // Draw the collision map
                    for (int i = 0; i < objectListSize; i++)
                    {
                        WorldObject object = mObjects.get(i);

                        if (object.isCollidable())
                        {
                            object.drawCollision(mCollisionCanvas);
                        }
                    }

                    // Supercharge slows everything in this frame, including the level update: a
                    // delta of 17 becomes 17 / 4 = 4 after integer division.
                    if (mGumball.isSuperCharged())
                    {
                        delta /= SUPERCHARGE_DELTA_MOD;
                    }

                    Iterator<WorldObject> objectIterator = mObjects.iterator();
                    WorldObject object;
                    while (objectIterator.hasNext())
                    {
                        object = objectIterator.next();
                        // An object that returns false from onUpdate is removed through the
                        // iterator, and its constant proximity sound is dropped with it.
                        if (!object.onUpdate(delta))
                        {
                            ProximitySoundManager.removeConstant(object);
                            objectIterator.remove();
                        }
                    }
                }

                synchronized (mObjects)
                {
                    synchronized (mSpawners)
                    {
                        objectListSize = mSpawners.size();

                        // Any new spawn marks the list unsorted, because appended objects sit at
                        // the end regardless of order.
                        if (!mSortInvalid && objectListSize > 0)
                        {
                            mSortInvalid = true;
                        }

                        for (int i = 0; i < objectListSize; i++)
                        {
                            mObjects.add(mSpawners.get(i));
                        }
                        mSpawners.clear();
                    }

                    if (mSortInvalid)
                    {
                        // Needs WorldObject to be Comparable; draw order probably depends on this
                        // sort, but that is not shown here.
                        Collections.sort(mObjects);
                    }

                    mLevel.onUpdate(delta);
                }
                ProximitySoundManager.onUpdate();
            }
        }
    }

    public void invalidateSort()
    {
        mSortInvalid = true;
    }

    private void clearCollision()
    {
        mCollisionCanvas.drawColor(COLLISION_NONE);
    }

    /**
     * Converts a world x to a map column: x 500 with scroll 400 gives 500 - 400 + 215 = 315; a
     * column outside 0 to 859 or a row outside 0 to 239 returns COLLISION_BOUNDS. Synchronized on
     * this World.
     */
    public synchronized int getCollisionValue(int x, int y)
    {
        int iX = x - mLevel.getXScroll() + DISPLAY_WIDTH / 2;

        if (iX < 0 || iX > mCollisionMap.getWidth() - 1 || y < 0 || y > mCollisionMap.getHeight() - 1)
        {
            return COLLISION_BOUNDS;
        }

        return mCollisionMap.getPixel(iX, y);
    }

    public Bitmap getCollisionMap()
    {
        return mCollisionMap;
    }

    /**
     * Returns null when the id is unknown, the object's type lacks the destroyable mask, or the
     * object is already being destroyed.
     */
    public DestroyableObject getDestroyable(int objectID)
    {
        WorldObject hitObject = getObjectByID(objectID);
        if (hitObject == null)
        {
            return null;
        }

        if (!Util.masked(hitObject.getType(), WorldObject.MASK_DESTROYABLE))
        {
            return null;
        }

        DestroyableObject destroyableObject = (DestroyableObject)hitObject;
        if (destroyableObject.isDestroying())
        {
            return null;
        }

        return destroyableObject;
    }

    /**
     * Only objects of type TYPE_ITEM_LEVEL_INTERACTIVE block; map edges, empty pixels, unknown ids
     * and every other object type return null.
     */
    public WorldObject getBlocking(int x, int y)
    {
        int hitValue = mWorldContainer.getWorld().getCollisionValue(x, y);
        if (hitValue == COLLISION_BOUNDS)
        {
            return null;
        }

        if (hitValue == COLLISION_NONE)
        {
            return null;
        }

        WorldObject object = mWorldContainer.getWorld().getObjectByID(hitValue - COLLISION_OBJECT);
        if (object == null)
        {
            return null;
        }

        if (object.getTypeUnmasked() != WorldObject.TYPE_ITEM_LEVEL_INTERACTIVE)
        {
            return null;
        }

        return object;
    }

    /**
     * A blocker is ignored when the player can step onto it: with playerZ 150, blocker top 145 and
     * stairHeight 6, the gap of 5 is within the stair height, so null is returned.
     */
    public WorldObject getBlocking(int x, int y, int playerZ, int stairHeight)
    {
        WorldObject object = getBlocking(x, y);
        if (object != null)
        {
            int blockingHeight = getBlockingHeightUp(x, y);
            if (blockingHeight < playerZ)
            {
                if ((playerZ - blockingHeight) <= stairHeight)
                {
                    object = null;
                }
            }
        }
        return object;
    }

    /**
     * Walks up from y while the point is blocked and returns one row below the first free row,
     * which is the blocker's top edge. Example: rows 100 and 99 are blocked and 98 is free, so the
     * result is 99. The walk stops at MIN_BLOCKING (84), giving 85, and a start at or above 84
     * returns 84.
     */
    public int getBlockingHeightUp(int x, int y)
    {
        if (y > MIN_BLOCKING)
        {
            WorldObject object = getBlocking(x, y);
            while (object != null)
            {
                y--;
                object = getBlocking(x, y);
                if (y == MIN_BLOCKING)
                {
                    break;
                }
            }
            return y + 1;
        }
        return MIN_BLOCKING;
    }

    /**
     * Walks down from y while the point is free and returns the row just above the first blocked
     * row; the walk stops at GROUND_HEIGHT (184), giving 183, and a start at or below ground
     * returns 184.
     */
    public int getBlockingHeightDown(int x, int y)
    {
        if (y < GROUND_HEIGHT)
        {
            WorldObject object = getBlocking(x, y);
            while (object == null)
            {
                y++;
                object = getBlocking(x, y);
                if (y == GROUND_HEIGHT)
                {
                    break;
                }
            }
            return y - 1;
        }
        return GROUND_HEIGHT;
    }

    /**
     * Returns null when the id is unknown, the type lacks the attacking mask, or the attacker is
     * not currently collidable.
     */
    public AttackingObject getAttacking(int objectID)
    {
        WorldObject hitObject = getObjectByID(objectID);
        if (hitObject == null)
        {
            return null;
        }

        if (!Util.masked(hitObject.getType(), WorldObject.MASK_ATTACKING))
        {
            return null;
        }

        AttackingObject attackingObject = (AttackingObject)hitObject;
        if (!attackingObject.isCollidable())
        {
            return null;
        }

        return attackingObject;
    }

    /**
     * Without a projectile, the raw map value is returned; with one, a hit counts only if a live
     * destroyable object took damage, and otherwise COLLISION_NONE is returned in place of the
     * pixel value.
     */
    public int hitDestroyableAt(int x, int y, boolean isSplash, Projectile projectile)
    {
        int hitValue = mWorldContainer.getWorld().getCollisionValue(x, y);
        if (projectile != null)
        {
            if (hitValue != COLLISION_BOUNDS && hitValue != COLLISION_NONE)
            {
                DestroyableObject hitDestroyable = mWorldContainer.getWorld()
                        .getDestroyable(hitValue - COLLISION_OBJECT);
                if (hitDestroyable != null)
                {
                    if (!hitDestroyable(hitDestroyable, projectile, isSplash))
                    {
                        hitValue = COLLISION_NONE;
                    }
                }
                else
                {
                    hitValue = COLLISION_NONE;
                }
            }
        }
        return hitValue;
    }

    public boolean hitDestroyable(DestroyableObject destroyable, Projectile projectile, boolean isSplash)
    {
        // A splash hit damages even objects that report themselves as not destructable.
        if (destroyable.isDestructable() || isSplash)
        {
            destroyable.damage(projectile.getDamage());
            Achievements.onDestroyableHit(mWorldContainer, destroyable, projectile);
            return true;
        }
        return false;
    }

    /**
     * Looks among active, collidable, destructable attackers and measures to each one's target
     * location; because the test is "not greater", a tie goes to the later object in the list.
     */
    public AttackingObject findClosestAttacking(float x, float y)
    {
        AttackingObject closest = null;

        float distanceMin = Float.MAX_VALUE;
        float distance;

        WorldObject object;
        AttackingObject attacker;

        int listSize = mObjects.size();
        for (int i = 0; i < listSize; i++)
        {
            object = mObjects.get(i);
            if (Util.masked(object.getType(), WorldObject.MASK_ATTACKING) &&
                object.isCollidable() && object.isDestructable())
            {
                attacker = (AttackingObject)object;
                if (attacker.isActive())
                {
                    distance = Util.distance(x, y, attacker.getTargetLocationX(), attacker.getTargetLocationY());
                    if (!(distance > distanceMin))
                    {
                        closest = attacker;
                        distanceMin = distance;
                    }
                }
            }
        }
        return closest;
    }

    public boolean isWorldPaused()
    {
        // The world is paused while a blocking tutorial is shown, a mini game is active, the level
        // is finished, or a dialog is visible.
        return (mWorldContainer.getScreen().isActiveTutorial() &&
                mWorldContainer.getScreen().getActiveTutorial().isBlocking()) ||
                (mLevel.getActiveMiniGame() != null) ||
                mLevel.isFinished() ||
                mWorldContainer.getScreen().getInterface().isDialogVisible();
    }

    public boolean isClearShot(int x, int y, float targetX, float targetY)
    {
        return getClearShot(x, y, targetX, targetY) == null;
    }

    /**
     * Steps from (x, y) toward the target one unit per loop, making ceil(distance) steps, and
     * returns the first blocking object hit; the starting point itself is never tested.
     */
    public WorldObject getClearShot(int x, int y, float targetX, float targetY)
    {
        float angle = Util.angle(x, y, targetX, targetY);
        float distance = Util.distance(x, y, targetX, targetY);

        float ix = x;
        float iy = y;
        WorldObject object;
        for (float f = 0.0f; f < distance; f += 1.0f)
        {
            ix = (float)(ix - Math.sin(angle * -1));
            iy = (float)(iy - Math.cos(angle * -1));

            object = getBlocking((int)ix, (int)iy);
            if (object != null)
            {
                return object;
            }
        }
        return null;
    }

    /**
     * Removes every object whose unmasked type equals objectType exactly.
     */
    public void removeTypeUnmasked(int objectType)
    {
        Iterator<WorldObject> objectIterator = mObjects.iterator();
        while (objectIterator.hasNext())
        {
            WorldObject object = objectIterator.next();
            if (object.getTypeUnmasked() == objectType)
            {
                objectIterator.remove();
            }
        }
    }
}
