/*
 * Runs a missile-defense mini game: incoming missiles fall toward a row of buildings, and the
 * player taps above the shot line to launch interceptors from the nearest building that still has
 * shots, until the level's survival timer runs out. onUpdate moves every missile, merges newly
 * spawned ones, updates buildings, spawns incoming missiles on a timer and checks for loss and
 * win. drawGame and onTouchEvent may run apart from it, so drawing copies mObjects under its lock
 * and new missiles are queued in mSpawners. Missiles call back into hitExplosion, hitBuilding and
 * onExplosion to test collisions and carve damage into buildings. reset drives the explain,
 * playing, win and fail states from the first dialog button.
 */
package com.ixvavik.boss.mini;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.ui.Interface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MiniDefense extends MiniGame {

    /**
     * Taps with a game y greater than this are ignored; interceptors launch from y 164, just above
     * it.
     */
    public static final int SHOT_MINIMUM_HEIGHT = 172;
    /**
     * Game y of the ground: buildings stand on it, missiles that pass it explode there, and
     * drawing is clipped to it.
     */
    public static final int GROUND = 196;

    /**
     * Each label pair lines up with mListeners: slot 0 always calls reset and slot 1 always calls
     * cancel, whatever label is shown.
     */
    private static final int[] BUTTON_RES_EXPLAIN = {R.string.ui_dialog_next, R.string.ui_dialog_cancel};
    private static final int[] BUTTON_RES_START = {R.string.ui_dialog_start, R.string.ui_dialog_cancel};
    private static final int[] BUTTON_RES_PLAYING = {R.string.ui_dialog_help, R.string.ui_dialog_cancel};
    private static final int[] BUTTON_RES_END = {R.string.ui_dialog_reset, R.string.ui_dialog_cancel};

    // Bitmaps.
    private static Bitmap[] BITMAP;
    public static final int BITMAP_BUILDING = 0;
    private static final int BITMAP_BG = 1;

    // Constants for tuning.
    private static final int[] SURVIVE_SECONDS = {45, 60, 90};
    /**
     * The tuning arrays are indexed by mLevel, so levels run 0 to 2; INCOMING_TIMER is the number
     * of milliseconds between incoming spawns.
     */
    private static final int[] INCOMING_TIMER = {1000, 800, 700};
    /**
     * Pixels kept clear at each side of the 430-wide field when picking an incoming missile's
     * start x.
     */
    private static final int[] INCOMING_PADDING = {96, 64, 32};
    private static final int[] BUILDING_PADDING = {96, 64, 32};

    // Game properties.
    private int mIncomingTimer;
    /**
     * Milliseconds left to survive; counts down from SURVIVE_SECONDS[mLevel] * 1000.
     */
    private int mSurvivalTimer;

    // Game objects.
    private boolean mInitialRun = true;
    private final Interface.ButtonListener[] mListeners;
    /**
     * Live missiles, updated by the game loop and copied for drawing; every walk over it holds its
     * lock.
     */
    private final List<MiniDefenseMissile> mObjects;
    /**
     * Missiles created since the last update, from taps and from the spawn timer; they are merged
     * into mObjects at the next update.
     */
    private final List<MiniDefenseMissile> mSpawners;
    /**
     * Draw-time snapshot of mObjects, so missiles are drawn without holding its lock.
     */
    private final List<MiniDefenseMissile> mDrawers;
    /**
     * Slots stay null until resetGame fills them, which is why getSubBarPercentage tests slot 0
     * first. Level 0 gives 3 buildings and level 2 gives 5.
     */
    private final MiniDefenseBuilding[] mBuildings;

    // Building creation constants.
    private static final int BUILDINGS_BASE = 3;
    private static final int BUILDINGS_PER_LEVEL = 1;

    private static final int[] RES = {R.drawable.mini_defense_building, R.drawable.mini_defense_bg};

    public MiniDefense(WorldContainer worldContainer, int level) {
        super(worldContainer, TYPE_DEFENSE, level);

        // Load bitmaps once, they are shared by all instances.
        if (BITMAP == null) {
            // Buildings copy BITMAP_BUILDING from this array, so it must be loaded before
            // resetGame creates any.
            BITMAP = BitmapManager.loadBitmaps(mWorldContainer.getScreen().getResources(), RES, null);
        }

        // Style the message correctly.
        setLineLength(32);
        Resources resources = mWorldContainer.getScreen().getResources();
        setMessage(resources.getString(R.string.mini_game_defense_explain, (mLevel + 1),
                SURVIVE_SECONDS[mLevel]));

        // Build button listeners.
        mListeners = new Interface.ButtonListener[]{
                new Interface.ButtonListener() {
                    @Override
                    public void onButtonHit(Object id) {
                        reset();
                        AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT);
                    }
                },
                new Interface.ButtonListener() {
                    @Override
                    public void onButtonHit(Object id) {
                        cancel();
                        AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT);
                    }
                }};

        // Create object lists and the building slots.
        mObjects = Collections.synchronizedList(new ArrayList<MiniDefenseMissile>());
        mSpawners = Collections.synchronizedList(new ArrayList<MiniDefenseMissile>());
        mDrawers = new ArrayList<>();
        mBuildings = new MiniDefenseBuilding[BUILDINGS_BASE + (mLevel * BUILDINGS_PER_LEVEL)];
    }

    /**
     * Create buildings to be added to the list.
     */
    private static void createBuildings(final MiniDefenseBuilding[] building, int level) {

        // The area to draw the buildings in. 430 is the pixel width in full size.
        int padding = BUILDING_PADDING[level];
        // Example: level 0 with 3 buildings has padding 96, spaceArea 238 and spacing 79, so the
        // centres fall at 135, 214 and 293 after truncation.
        int spaceArea = 430 - (padding * 2);
        int spacing = spaceArea / building.length;

        for (int i = 0; i < building.length; i++) {
            // The half offset puts each building in the middle of its slot rather than at the
            // slot's left edge.
            building[i] = new MiniDefenseBuilding((int) (spacing * (i + .5f) + padding));
        }
    }

    public WorldContainer getWorldContainer() {
        return mWorldContainer;
    }

    @Override
    public String getTimerString() {
        // Example: 61500 ms left gives 61 s, shown as 01:01.
        return String.format(Locale.getDefault(), "%02d:%02d",
                (mSurvivalTimer / 1000) / 60,
                (mSurvivalTimer / 1000) % 60);
    }

    @Override
    public String getPointsString() {
        return null;
    }

    @Override
    public float getMainBarPercentage() {
        // Fraction of time still to survive; for example, 30000 of 45000 ms gives 0.667.
        return (float) mSurvivalTimer / (float) (SURVIVE_SECONDS[mLevel] * 1000);
    }

    @Override
    public float getSubBarPercentage() {
        // No buildings exist before the first resetGame, so the bar reads 0 then.
        if (mBuildings[0] != null) {
            float percentage = 0;
            for (int i = 0; i < mBuildings.length; i++) {
                percentage += mBuildings[i].getHealth();
            }

            // Average of the building healths, each of which lies in 0 to 1.
            return percentage / (float) mBuildings.length;
        } else {
            return 0;
        }
    }

    @Override
    public void drawExplain(Canvas canvas) {
        PaintShop.TEXT_PAINT.setAntiAlias(false);
        PaintShop.TEXT_PAINT.setColor(Color.WHITE);
        PaintShop.TEXT_PAINT.setTextSize(8);
        PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.LEFT);

        int padding = 14;
        int x = 84;
        // Centres the message block vertically, allowing 14 px per populated line.
        int y = (canvas.getHeight() - (getPopulatedLineCount() * padding)) / 2;
        super.drawMessage(canvas, x, y, padding);
    }

    @Override
    public void drawGame(Canvas canvas) {

        // Draw the background.
        canvas.drawBitmap(BITMAP[BITMAP_BG], 0, 24, null);

        // Use a clip region so they don't draw out of ground.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        // Clipped at the ground so sinking buildings disappear below it.
        canvas.clipRect(0, 0, canvas.getWidth(), MiniDefense.GROUND);

        // Draw the buildings.
        for (int i = 0; i < mBuildings.length; i++) {
            mBuildings[i].draw(canvas);
        }

        // Grab the object list.
        int size;
        // Copying under the lock lets the update loop add or remove missiles while drawing goes
        // on; size is fixed here so the loop below reads only the snapshot.
        synchronized (mObjects) {
            size = mObjects.size();
            mDrawers.clear();
            for (int i = 0; i < size; i++) {
                mDrawers.add(mObjects.get(i));
            }
        }

        // Draw the missles.
        for (int i = 0; i < size; i++) {
            mDrawers.get(i).draw(canvas);
        }

        canvas.restore();
    }

    @Override
    public void onUpdate(int elapsedMillis) {

        // Actively playing the game.
        if (mStatus == STATUS_PLAYING) {

            // Update objects and remove the dead.
            synchronized (mObjects) {
                // Missile updates call hitExplosion, which reads mObjects; that happens on this
                // thread while it already holds the lock.
                Iterator<MiniDefenseMissile> iterator = mObjects.iterator();
                while (iterator.hasNext()) {
                    MiniDefenseMissile object = iterator.next();
                    if (!object.onUpdate(elapsedMillis)) {
                        // A missile's onUpdate returns false once its blast has finished or it has
                        // left the top of the field.
                        iterator.remove();
                    }
                }
            }

            // Locks are taken in the order mObjects, then mSpawners, so the merge cannot
            // interleave with a draw copy or with a tap queuing a shot.
            synchronized (mObjects) {

                // Handle missiles that have been spawned since last update in a thread-safe manner.
                synchronized (mSpawners) {
                    for (int i = 0, size = mSpawners.size(); i < size; i++) {
                        mObjects.add(mSpawners.get(i));
                    }
                    mSpawners.clear();
                }
            }

            // Update buildings and check for lose condition.
            boolean aliveFound = false;
            for (int i = 0; i < mBuildings.length; i++) {
                // A collapsing building still counts, so the loss waits until the last building
                // has sunk fully below the ground.
                if (mBuildings[i].isAlive() || mBuildings[i].isCollapsing()) aliveFound = true;
                mBuildings[i].onUpdate(elapsedMillis);
            }
            if (!aliveFound) {
                // Returning right away stops the timer from also declaring a win in the same
                // update.
                fail();
                return;
            }

            // Handle incoming missile spawn.
            mIncomingTimer -= elapsedMillis;
            if (mIncomingTimer < 0) {
                // The timer is reset rather than added to, so a long frame spawns at most one
                // missile.
                mIncomingTimer = INCOMING_TIMER[mLevel];
                // Starts at y 16 at a random x inside the padding; example at level 0: x = 96 +
                // random × 238. The angle is PI plus or minus up to PI/3, and under
                // MiniDefenseMissile's motion PI points straight down.
                mSpawners.add(new MiniDefenseIncoming(this,
                        INCOMING_PADDING[mLevel] + (float) (Math.random() * (430 - (INCOMING_PADDING[mLevel] * 2))),
                        16.0f, (float) (Math.PI + Util.randomPlusMinus((float) (Math.PI / 3))),
                        MiniDefenseIncoming.SPEEDS[mLevel]));
            }

            // Handle timer and win condition.
            mSurvivalTimer -= elapsedMillis;
            if (mSurvivalTimer < 0) {
                // Clamped so the timer text and the main bar never go negative.
                mSurvivalTimer = 0;
                win();
            }
        } else {
            // Outside play, including while the help text is shown, missiles, buildings and timers
            // stay frozen.
            super.onUpdate(elapsedMillis);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;

        // Determine if the super class should handle the touch event.
        if (super.onTouchEvent(event)) {
            result = true;

            // Handle touch event as necessary.
        } else if (mStatus == STATUS_PLAYING) {
            switch (event.getAction()) {

                // Shoot interceptor.
                case MotionEvent.ACTION_UP:

                    // Grab screen x and y.
                    int x = mWorldContainer.getScreen().reverseX(event.getX());
                    int y = mWorldContainer.getScreen().reverseY(event.getY());

                    // Check if input above shoot point.
                    if (y > SHOT_MINIMUM_HEIGHT) {

                        // The player shot below the shot line.

                    } else {

                        // Shoot from building based on screen click x.
                        MiniDefenseBuilding building = getClosest(x);

                        // Defensive null check.
                        if (building == null) {
                            // No building is alive with shots left; the tap is consumed without
                            // firing.
                            return true;
                        }

                        // Do the firing with physics.
                        float angle = Util.angle(building.getLaunchX(), building.getLaunchY(), x, y);
                        // Queued in mSpawners rather than mObjects because this may run while the
                        // update loop is walking mObjects.
                        mSpawners.add(new MiniDefenseIntercept(this, building.getLaunchX(), building.getLaunchY(),
                                x, y, angle));

                        // Play shoot sound.
                        mWorldContainer.getSoundManagerMini().playSound(SoundManager.MINI_MISSILE);

                        // Remove missile from building.
                        building.onShot();
                    }

                // ACTION_UP falls through to here, so every event is consumed while playing.
                default:
                    result = true;
                    break;
            }
        } else {
            result = false;
        }

        return result;
    }
    
    /**
     * Chooses by horizontal distance only, among buildings that are alive and have shots. On a tie
     * the earlier index wins because the test is strictly less. Returns null when no building
     * qualifies.
     */
    public MiniDefenseBuilding getClosest(int tapX) {
        MiniDefenseBuilding result = null;
        float dis = Float.MAX_VALUE;

        for (int i = 0; i < mBuildings.length; i++) {
            if (mBuildings[i].isAlive() && mBuildings[i].canFire()) {
                float newDis = Util.distanceX(tapX, mBuildings[i].getLocationX());
                if (newDis < dis) {
                    dis = newDis;
                    result = mBuildings[i];
                }
            }
        }

        return result;
    }

    public void cancel() {
        mWorldContainer.getWorld().getLevel().clearMiniGame();
    }

    /**
     * Forcing FAIL makes reset build a fresh game; EXPLAIN then shows the text again while the new
     * state waits.
     */
    public void hardReset() {
        mStatus = STATUS_FAIL;
        reset();
        mStatus = STATUS_EXPLAIN;
    }

    /**
     * Handler for button 0. WIN leaves the game, and PLAYING pauses into EXPLAIN (the help
     * button). In EXPLAIN the first press finishes the text scroll; after that, start begins a new
     * game on the first run or resumes the paused one later. FAIL starts a new game.
     */
    public void reset() {
        if (mStatus == STATUS_WIN) {
            cancel();
        } else if (mStatus == STATUS_PLAYING) {
            mStatus = STATUS_EXPLAIN;
        } else {
            if (mStatus == STATUS_EXPLAIN) {
                if (!isFinishedScrolling()) {
                    jumpToEnd();
                    return;
                } else if (!mInitialRun) {
                    mStatus = STATUS_PLAYING;
                    return;
                } else {
                    mInitialRun = false;
                }
            }

            // Failed or starting the first run.
            resetGame();
        }
    }

    /**
     * mAttempt counts runs; clearing both lists drops the last run's missiles, and every building
     * slot is replaced with a fresh, undamaged building.
     */
    private void resetGame() {

        // Create a new initial state.
        mAttempt++;
        mObjects.clear();
        mSpawners.clear();
        createBuildings(mBuildings, mLevel);
        mSurvivalTimer = SURVIVE_SECONDS[mLevel] * 1000;
        mStatus = STATUS_PLAYING;
    }

    public static Bitmap getBitmap(int index) {
        return BITMAP[index];
    }

    @Override
    public int[] getButtonRes() {
        // Labels follow the same state checks as reset, so each label matches what slot 0 will do.
        if (mStatus == STATUS_WIN || mStatus == STATUS_FAIL) {
            return BUTTON_RES_END;
        } else if (mStatus == STATUS_PLAYING) {
            return BUTTON_RES_PLAYING;
        } else {
            return isFinishedScrolling() ? BUTTON_RES_START : BUTTON_RES_EXPLAIN;
        }
    }

    @Override
    public Interface.ButtonListener[] getButtonListeners() {
        return mListeners;
    }

    /**
     * True when the missile overlaps the current blast circle of any exploding object. It is
     * called from missile updates inside onUpdate's locked loop.
     */
    public boolean hitExplosion(MiniDefenseMissile incoming) {
        for (int i = 0, size = mObjects.size(); i < size; i++) {
            if (mObjects.get(i).isExploding()) {
                float dis = Util.distance(incoming.mLocationX, incoming.mLocationY,
                        mObjects.get(i).mLocationX, mObjects.get(i).mLocationY);
                float currentRadius = incoming.getRadius();
                float explodingRadius = mObjects.get(i).getExplosionRadius();
                // Example: with a blast radius of 10 and a missile radius of 1, any distance under
                // 11 is a hit.
                if (dis < currentRadius + explodingRadius) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each building clears the blast circle from its own bitmap if it is close enough.
     */
    public void onExplosion(float x, float y, float radius) {
        for (int i = 0; i < mBuildings.length; i++) {
            mBuildings[i].onExplosion(x, y, radius);
        }
    }

    /**
     * True at the first building whose pixel under x, y is not fully transparent.
     */
    public boolean hitBuilding(int x, int y) {
        boolean result = false;

        for (int i = 0; i < mBuildings.length; i++) {
            if (mBuildings[i].hitBuilding(x, y)) {
                result = true;
                break;
            }
        }

        return result;
    }
}
