/*
 * Runs the city boss stage and the scripted ending that follows the boss's death. On a first start
 * a boss is spawned, and its death triggers a gem drop and an achievement, then snapshots points,
 * timer and stats. On a reset after that, the snapshot is restored and only the gem is placed.
 * After the boss is gone, a chain of delayed dialogs and events runs: the player is stopped,
 * Gumball is spent, the drone is sent to the gem, the world morphs into the alien world, and
 * control is handed back. The stage ends when the drone ascends: it is a win if the human was
 * transported, otherwise a fail.
 */
package com.ixvavik.boss.level;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.drops.DropFungus;
import com.ixvavik.boss.drops.DropGem;
import com.ixvavik.boss.item.BossFSM;
import com.ixvavik.boss.item.EndDrone;
import com.ixvavik.boss.item.Gumball;
import com.ixvavik.boss.item.Player;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.ui.Dialog;
import com.ixvavik.boss.ui.Interface;

import java.util.HashMap;
import java.util.List;

public class LevelCity_3 extends LevelCity {
    /**
     * Rebuilt on every createObjects call, but spawned only by sendDrone; the finish trigger
     * watches its ID for the ascent.
     */
    private EndDrone mDrone;
    //Full world switch
    private float mWorldSwitch = -1;
    /**
     * Built once in create and kept across resets; both are set together, so checking the ground
     * shader alone is enough.
     */
    private BitmapShader mWallShader = null;
    private BitmapShader mGroundShader = null;
    //Die
    private boolean mFail = false;

    /**
     * Added per unit of delta, so the ramp from 0 to 1 takes 2000 units. For example, a delta of
     * 16 adds 0.008 per update, about 125 updates in all.
     */
    private static final float WORLD_SWITCH_SPEED = 0.0005f;

    private BossFSM mBoss;
    private DropGem mGem;

    //Bundle backups
    private int mTimerBack;
    private int mPointsBack;
    private final HashMap<String, Integer> mStatsBack = new HashMap<>();
    /**
     * Nothing here sets it back to false, so every later reset takes the restore path in
     * createObjects.
     */
    private boolean mBossCleared = false;

    private static final int TARGET_TIME = 180;

    public LevelCity_3(WorldContainer container) {
        super(container, LEVEL_ID_CITY_3, LEVEL_ID_EPILOGUE);
    }

    /**
     * mBoss is null before the first createObjects, and then the level's normal music is used.
     */
    @Override
    public int getLevelMusic() {
        //Check if the boss is alive.
        if (mBoss != null && mBoss.isAlive()) {
            return AppBoss.MUSIC_BOSS;
        }
        return super.getLevelMusic();
    }

    @Override
    public void create(boolean reset) {
        super.create(reset);
        // Clears the fail flag and the world switch so a retried attempt starts in the city
        // without a leftover fail.
        mFail = false;
        mWorldSwitch = -1;
        if (mGroundShader == null) {
            mGroundShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(TILE_DIRT_ALIEN), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mWallShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(BG_ALIEN_TILE), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    @Override
    protected void createInteractives(boolean reset) {
        //None
    }

    @Override
    protected void createObjects(boolean reset) {
        //Prepare the drone.
        mDrone = new EndDrone(mWorldContainer, 0, 1, END_DRONE_BASE, END_DRONE_BEAM, END_DRONE_SHIELD);
        //Get a place to put our stuff.
        List<WorldObject> spawns = mWorldContainer.getWorld().getSpawnList();
        // Restore path. The boss is not respawned, and the saved points, timer and stats replace
        // the current values.
        if (reset && mBossCleared) {
            mPoints = mPointsBack;
            mTimer = mTimerBack;
            mStats.clear();
            mStats.putAll(mStatsBack);
            mGem = new DropGem(mWorldContainer, 300, 152);
            spawns.add(mGem);
            LevelEvent transport = new LevelEvent() {
                @Override
                public void fire(WorldContainer container) {
                    //Trigger the transport.
                    onBossDestroyed();
                }
            };
            // The backups already exist here, so this event skips onBossCleared and goes straight
            // to the transport sequence.
            LevelTrigger hit = new LevelTrigger(LevelTrigger.TYPE_TIME_ELAPSED, 250, transport);
            mTriggers.add(hit);
        } else {
            //Spawn the boss.
            mBoss = new BossFSM(mWorldContainer, 300, 104);
            spawns.add(mBoss.activate());
            //Boss actions.
            LevelEventMultiple bossDeath = new LevelEventMultiple();
            // The gem is created at zero coordinates and handed to LevelEventDrop together with
            // the boss.
            mGem = new DropGem(mWorldContainer, 0, 0);
            bossDeath.add(new LevelEventDrop(mGem, mBoss), 0);
            bossDeath.add(new LevelEventAchievement(R.string.achievement_defeat_boss_pacthulhu), 0);
            LevelEvent transport = new LevelEvent() {
                @Override
                public void fire(WorldContainer container) {
                    //Store the bundle backups.
                    onBossCleared();
                    //Trigger the transport.
                    onBossDestroyed();
                }
            };
            // The drop and the achievement fire at delay 0, and the transport follows at 1000.
            bossDeath.add(transport, 1000);
            //Boss trigger.
            LevelTrigger kill = new LevelTrigger(LevelTrigger.TYPE_DESTROYABLE_NOT_ALIVE, mBoss.getID(), bossDeath);
            mTriggers.add(kill);
            //Drop fungus.
            DropFungus fungus = new DropFungus(mWorldContainer, 192, 182);
            spawns.add(fungus);
        }
    }

    /**
     * Must run before onBossDestroyed so the snapshot holds the values at the moment of the kill.
     * The stats map is copied entry by entry into mStatsBack.
     */
    private void onBossCleared() {
        mBossCleared = true;
        //Store bundle
        mPointsBack = mPoints;
        mTimerBack = mTimer;
        mStatsBack.clear();
        mStatsBack.putAll(mStats);
    }

    @Override
    protected void createTriggers(boolean reset) {
        // The intro dialog is only scheduled on a fresh start, not on a reset.
        if (!reset) {
            // Dialog IDs combine the level ID shifted left by four bits with a low step number
            // from 1 to 4. For example, a level ID of 3 gives 49 here.
            LevelEvent dialog = new LevelEventDialog((mLevelID << 4) + 0x01, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_city_3_msg_0, R.array.ui_dialog_level_city_3_ico_0, R.string.ui_dialog_ok, null);
            LevelTrigger start = new LevelTrigger(LevelTrigger.TYPE_TIME_ELAPSED, 500, dialog);
            mTriggers.add(start);
        }
        //Trigger the drone when it reaches the end.
        LevelEvent fail = new LevelEvent() {
            @Override
            public void fire(WorldContainer container) {
                if (container.getWorld().getHuman().isTransported()) {
                    onWin();
                } else {
                    mFail = true;
                }
            }
        };
        LevelTrigger finish = new LevelTrigger(LevelTrigger.TYPE_ITEM_ASCEND, mDrone.getID(), fail);
        mTriggers.add(finish);
    }

    private void onBossDestroyed() {
        // The parent's music is used directly, bypassing the boss check in getLevelMusic.
        AppBoss.setMusic(super.getLevelMusic());
        Player player = mWorldContainer.getWorld().getPlayer();
        //Force player stop.
        player.setMovement(0, 0);
        player.setFacingForward(true);
        //Make sure Gumball is adjusted.
        Gumball gumball = mWorldContainer.getWorld().getGumball();
        if (gumball.isHovering()) {
            gumball.guard();
        }
        // Locks manual actions for the whole ending sequence; droneLeave is the only place that
        // unlocks it.
        mWorldContainer.getScreen().setManualActionLock(true);
        Interface.ButtonListener listener = new Interface.ButtonListener() {
            @Override
            public void onButtonHit(Object source) {
                ((Dialog)source).dismiss();
                suitGo();
            }
        };
        // Pressing OK on this dialog calls suitGo, which continues the chain.
        LevelEvent dialog = new LevelEventDialog((mLevelID << 4) + 0x02, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_city_3_msg_1, R.array.ui_dialog_level_city_3_ico_1, R.string.ui_dialog_ok, listener);
        LevelTrigger dialogTrigger = new LevelTrigger(LevelTrigger.TYPE_TIME_DELAY, 2000, dialog);
        mNewTriggers.add(dialogTrigger);
    }

    /**
     * Schedules three delayed triggers together, with delays of 2000, 4000 and 6000. Gumball
     * double-guards first, then is destroyed and the drone is sent, and the dialog that leads to
     * switchWorld comes last.
     */
    private void suitGo() {
        Interface.ButtonListener listener = new Interface.ButtonListener() {
            @Override
            public void onButtonHit(Object source) {
                ((Dialog)source).dismiss();
                switchWorld();
            }
        };
        LevelEvent dialog = new LevelEventDialog((mLevelID << 4) + 0x03, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_city_3_msg_2, R.array.ui_dialog_level_city_3_ico_2, R.string.ui_dialog_ok, listener);
        LevelTrigger dialogTrigger = new LevelTrigger(LevelTrigger.TYPE_TIME_DELAY, 6000, dialog);
        mNewTriggers.add(dialogTrigger);

        //Wait before activate Gumball
        LevelEvent restore = new LevelEvent() {
            @Override
            public void fire(WorldContainer container) {
                Gumball gumball = container.getWorld().getGumball();
                // The lock is lifted only for the doubleGuard call and set again straight after,
                // so the player still has no control.
                container.getScreen().setManualActionLock(false);
                gumball.doubleGuard();
                container.getScreen().setManualActionLock(true);
            }
        };
        LevelTrigger launch1 = new LevelTrigger(LevelTrigger.TYPE_TIME_DELAY, 2000, restore);
        mNewTriggers.add(launch1);

        //Empty Gumball HP and Send in Drone!
        LevelEvent empty = new LevelEvent() {
            @Override
            public void fire(WorldContainer container) {
                Gumball gumball = container.getWorld().getGumball();
                // setDeathUp is set before destroy.
                gumball.setDeathUp(true);
                gumball.destroy();
                mWorldContainer.getSoundManager().playSound(SoundManager.FX_WEAPON_SELECT);
                sendDrone();
            }
        };
        LevelTrigger launch2 = new LevelTrigger(LevelTrigger.TYPE_TIME_DELAY, 4000, empty);
        mNewTriggers.add(launch2);
    }

    /**
     * Lines the drone up with the gem's x position and targets the gem, then spawns it.
     */
    protected void sendDrone() {
        mDrone.setLocationX(mGem.getLocationX());
        mDrone.setTarget(mGem);
        mWorldContainer.getWorld().getSpawnList().add(mDrone);
    }

    private void switchWorld() {
        Interface.ButtonListener listener = new Interface.ButtonListener() {
            @Override
            public void onButtonHit(Object source) {
                ((Dialog)source).dismiss();
                droneLeave();
            }
        };
        LevelEvent dialog = new LevelEventDialog((mLevelID << 4) + 0x04, LevelEventDialog.MODE_MULTIPLE, R.array.ui_dialog_level_city_3_msg_3, R.array.ui_dialog_level_city_3_ico_3, R.string.ui_dialog_ok, listener);
        LevelTrigger dialogTrigger = new LevelTrigger(LevelTrigger.TYPE_TIME_DELAY, 4000, dialog);
        mNewTriggers.add(dialogTrigger);

        // Starts the ramp that onUpdate advances from 0 to 1. Until now the value was -1.
        mWorldSwitch = 0.0f;
        //Cool World change effect with EMP
        mWorldContainer.getSoundManager().playSound(SoundManager.FX_EMP);
    }

    /**
     * Ends the lock set in onBossDestroyed.
     */
    private void droneLeave() {
        //Return control
        mWorldContainer.getScreen().setManualActionLock(false);
    }

    @Override
    protected void drawGround(Canvas canvas) {
        // Each frame this rolls a new random number, so while mWorldSwitch is between 0 and 1 the
        // ground flickers between the city and the alien tile.
        if (Math.random() > mWorldSwitch) {
            super.drawGround(canvas);
        } else {
            PaintShop.SCRATCH_DRAW_MATRIX.reset();
            // Translating by -mXScroll makes the repeating tile scroll with the level, anchored at
            // y 184, the top of the ground band.
            PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(-mXScroll, 184);
            mGroundShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
            PaintShop.LEVEL_PAINT.setShader(mGroundShader);
            canvas.drawRect(0, 184, canvas.getWidth(), canvas.getHeight(), PaintShop.LEVEL_PAINT);
            PaintShop.LEVEL_PAINT.setShader(null);
        }
    }

    @Override
    protected void drawSky(Canvas canvas, int background) {
        if (Math.random() > mWorldSwitch) {
            super.drawSky(canvas, background);
        } else {
            super.drawSky(canvas, BG_ALIEN_SKY);
        }
    }

    @Override
    protected void drawFarBuildings(Canvas canvas, float scroll) {
        if (Math.random() > mWorldSwitch) {
            super.drawFarBuildings(canvas, scroll);
        } else {
            canvas.drawBitmap(mWorldContainer.getBitmapManager().getLevel(BG_ALIEN_HILLS), -scroll, 0, null);
        }
    }

    @Override
    protected void drawLightning(Canvas canvas, float scroll) {
        // There is no alien replacement, so the lightning fades out as the switch grows.
        if (Math.random() > mWorldSwitch) {
            super.drawLightning(canvas, scroll);
        }
    }

    @Override
    protected void drawTrain(Canvas canvas) {
        // Like the lightning, the train simply vanishes in the alien world.
        if (Math.random() > mWorldSwitch) {
            super.drawTrain(canvas);
        }
    }

    @Override
    protected void drawBuildings(Canvas canvas) {
        if (Math.random() > mWorldSwitch) {
            super.drawBuildings(canvas);
        } else {
            PaintShop.SCRATCH_DRAW_MATRIX.reset();
            // Uses the same translation as the ground so the wall tile lines up with it, and it
            // fills the band from y 132 to 184.
            PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(-mXScroll, 184);
            mWallShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
            PaintShop.LEVEL_PAINT.setShader(mWallShader);
            canvas.drawRect(0, 132, canvas.getWidth(), 184, PaintShop.LEVEL_PAINT);
            PaintShop.LEVEL_PAINT.setShader(null);
        }
    }

    @Override
    public void onUpdate(int delta) {
        super.onUpdate(delta);
        // Only advances while the switch is active and not yet complete.
        if (mWorldSwitch > -1 && mWorldSwitch < 1) {
            float previousSwitch = mWorldSwitch;
            mWorldSwitch += (WORLD_SWITCH_SPEED * delta);
            // Compares the values before and after the step, so each cleanup runs once when its
            // threshold is crossed. For example, 0.29 plus 0.016 gives 0.306, which removes the
            // rain.
            if (previousSwitch < 0.3f && mWorldSwitch > 0.3f) {
                //Remove all rain particles.
                mWorldContainer.getWorld().removeTypeUnmasked(WorldObject.TYPE_PARTICLE_RAIN);
            }
            if (previousSwitch < 0.6f && mWorldSwitch > 0.6f) {
                //Remove all level items.
                mWorldContainer.getWorld().removeTypeUnmasked(WorldObject.TYPE_ITEM_LEVEL);
            }
            // Clamping to exactly 1 ends the updates and leaves every layer on its alien form.
            if (mWorldSwitch > 1.0f) {
                mWorldSwitch = 1.0f;
            }
        }
    }

    @Override
    public boolean isFail() {
        // A fail is reported either by the drone-ascent event or by the human's death.
        return mFail || !mWorldContainer.getWorld().getHuman().isAlive();
    }

    @Override
    public int getWidth() {
        return 430;
    }

    @Override
    public int getHumanStartX() {
        return 64;
    }

    @Override
    public int getGumballStartX() {
        return 64;
    }

    @Override
    public int getTargetTime() {
        return TARGET_TIME;
    }
}
