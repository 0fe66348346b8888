/*
 * Holds everything a running game shares: the save, the screen, the World, a bitmap manager, two
 * sound managers, and two Looper threads for updating and drawing. create must run before the
 * screen, world or save getters are used. It loads sounds and bitmaps, links the screen back to
 * this container, and then builds the World at the save's current level. The container also scales
 * values by upgrade count and by the save's difficulty, so game objects can read tuned numbers
 * from one place.
 */
package com.ixvavik.boss.core;

import android.os.Handler;
import android.util.Log;

import com.ixvavik.boss.app.ActivityGame;

public class WorldContainer
{
    public static final int UPGRADE_INDEX_HEALTH = 0;
    public static final int UPGRADE_INDEX_GUARD = 1;
    public static final int UPGRADE_INDEX_SPEED = 2;
    public static final int UPGRADE_INDEX_HOVER = 3;
    public static final int UPGRADE_INDEX_PLASMA = 4;
    public static final int UPGRADE_INDEX_MISSILE = 5;
    public static final int UPGRADE_INDEX_GATLING = 6;
    public static final int UPGRADE_INDEX_GRENADE = 7;

    public static final float DAMAGE_MOD_NORMAL = 1.0f;
    public static final float DAMAGE_MOD_HARD = 1.4f;
    public static final float DAMAGE_MOD_LOL = 2.0f;

    public static final float HEALTH_MOD_NORMAL = 1.0f;
    public static final float HEALTH_MOD_HARD = 1.25f;
    public static final float HEALTH_MOD_LOL = 1.75f;

    public static final float SPEED_MOD_NORMAL = 1.0f;
    public static final float SPEED_MOD_HARD = 1.25f;
    public static final float SPEED_MOD_LOL = 1.75f;

    /**
     * Filled in create through the load listener; these managers exist from construction, before
     * any save or screen is set.
     */
    private final BitmapManager mBitmapManager;
    private final SoundManager mSoundManager;
    private final SoundManager mSoundManagerMini;

    private final ActivityGame mActivity;

    private Screen mScreen;
    private World mWorld;

    private SaveGame mSave;

    /**
     * Optional redraw path set through setRedrawRunnable; when it is null, redrawView falls back
     * to invalidating the screen.
     */
    private Handler mRedrawHandler = null;
    private Runnable mRedrawRunnable = null;

    /**
     * Separate threads for the update loop and the view loop, created and killed as a pair.
     */
    private Looper mLooperUpdate;
    private Looper mLooperView;

    public WorldContainer(ActivityGame activity)
    {
        Log.v("boss", "load: start");

        mActivity = activity;

        mBitmapManager = new BitmapManager();
        // Effects and mini-game sounds use separate managers built with different capacities.
        mSoundManager = new SoundManager(24);
        mSoundManagerMini = new SoundManager(8);
    }

    public ActivityGame getActivity()
    {
        return mActivity;
    }

    public SaveGame getSave()
    {
        return mSave;
    }

    public void commitSave()
    {
        mSave.commit(mActivity.getDatabase(), true);
    }

    public void create(SaveGame save, Screen screen, float xStart, LoadUpdateListener listener)
    {
        mSave = save;

        // Sounds and bitmaps are loaded before the World is built, and the character bitmaps
        // follow the save's player type.
        mSoundManager.loadSounds(mActivity, SoundManager.FX, listener);
        mSoundManagerMini.loadSounds(mActivity, SoundManager.MINI, listener);

        mBitmapManager.loadStandard(screen.getResources(), listener);
        mBitmapManager.loadCharacter(screen.getResources(), mSave.getPlayerType(), listener);

        mScreen = screen;
        // The screen must know its container before World.create runs, because World.create asks
        // the screen for its resources and clip setting.
        mScreen.setWorldContainer(this);

        mWorld = new World(this);
        mWorld.create(mSave.getCurrentLevel());
    }

    public void setRedrawRunnable(Handler redrawHandler, Runnable redrawRunnable)
    {
        mRedrawHandler = redrawHandler;
        mRedrawRunnable = redrawRunnable;
    }

    public void startLoopers()
    {
        // can be called redundantly
        if (mLooperUpdate == null || mLooperUpdate.isKilled())
        {
            mLooperUpdate = new Looper(this, Looper.TYPE_UPDATE);
            mLooperUpdate.start();

            mLooperView = new Looper(this, Looper.TYPE_VIEW);
            mLooperView.start();
        }
    }

    public void killLoopers()
    {
        if (mLooperUpdate != null)
        {
            // mLooperView is created together with mLooperUpdate in startLoopers, so it is
            // non-null whenever mLooperUpdate is.
            mLooperUpdate.kill();
            mLooperView.kill();
        }
    }

    public Screen getScreen()
    {
        return mScreen;
    }

    public World getWorld()
    {
        return mWorld;
    }

    public BitmapManager getBitmapManager()
    {
        return mBitmapManager;
    }

    public SoundManager getSoundManager()
    {
        return mSoundManager;
    }

    public SoundManager getSoundManagerMini()
    {
        return mSoundManagerMini;
    }

    /**
     * Valid only after startLoopers has run; before that, the looper field is null.
     */
    public int getUpdateDelta()
    {
        return mLooperUpdate.getLastDelta();
    }

    public int getDrawDelta()
    {
        return mLooperView.getLastDelta();
    }

    public void redrawView()
    {
        if (mRedrawRunnable == null)
        {
            mScreen.postInvalidate();
        }
        else
        {
            mRedrawHandler.post(mRedrawRunnable);
        }
    }

    /**
     * Scales linearly between minimum and maximum by upgrade count out of 18. With 9 upgrades,
     * minimum 10 and maximum 30, the result is 10 + 20 * 0.5 = 20. The cast truncates, so 1
     * upgrade from 0 to 10 gives 0.55, which becomes 0. A count above 18 yields more than maximum.
     */
    public int getUpgradedValue(int upgradeIndex, int minimum, int maximum)
    {
        final float MAX_UPGRADE_COUNT = 18.0f;

        float percentage = ((float)mSave.getUpgradeCounts()[upgradeIndex] / MAX_UPGRADE_COUNT);
        float upgradedValue = ((maximum - minimum) * percentage) + minimum;
        return (int)upgradedValue;
    }

    public float getUpgradedValue(int upgradeIndex, float minimum, float maximum)
    {
        final float MAX_UPGRADE_COUNT = 18.0f;

        float percentage = ((float)mSave.getUpgradeCounts()[upgradeIndex] / MAX_UPGRADE_COUNT);
        float upgradedValue = ((maximum - minimum) * percentage) + minimum;
        return upgradedValue;
    }

    /**
     * Normal keeps the damage, hard multiplies it by 1.4 and LOL by 2.0, so 10 damage on hard
     * becomes 14; any other difficulty value uses the normal factor.
     */
    public float getDifficultyDamage(float damage)
    {
        float difficultyMod = DAMAGE_MOD_NORMAL;
        if (mSave.getDifficulty() == SaveGame.DIFFICULTY_HARD)
        {
            difficultyMod = DAMAGE_MOD_HARD;
        }
        else if (mSave.getDifficulty() == SaveGame.DIFFICULTY_LOL)
        {
            difficultyMod = DAMAGE_MOD_LOL;
        }
        return damage * difficultyMod;
    }

    public float getDifficultySpeed(float speed)
    {
        float difficultyMod = SPEED_MOD_NORMAL;
        if (mSave.getDifficulty() == SaveGame.DIFFICULTY_HARD)
        {
            difficultyMod = SPEED_MOD_HARD;
        }
        else if (mSave.getDifficulty() == SaveGame.DIFFICULTY_LOL)
        {
            difficultyMod = SPEED_MOD_LOL;
        }
        return speed * difficultyMod;
    }

    /**
     * The product is truncated, so health 10 on hard becomes 12.5, which is cast to 12.
     */
    public int getDifficultyHealth(int health)
    {
        float difficultyMod = HEALTH_MOD_NORMAL;
        if (mSave.getDifficulty() == SaveGame.DIFFICULTY_HARD)
        {
            difficultyMod = HEALTH_MOD_HARD;
        }
        else if (mSave.getDifficulty() == SaveGame.DIFFICULTY_LOL)
        {
            difficultyMod = HEALTH_MOD_LOL;
        }
        return (int)(health * difficultyMod);
    }
}
