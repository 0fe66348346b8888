/*
 * Abstract base for a side-scrolling level, holding the state shared by every concrete level:
 * scroll bounds, the timer, points, stats, triggers and interactive items. getLevel builds the
 * subclass for an ID. Each frame, onUpdate applies the pending scroll, advances the timer or
 * handles failure, and runs the triggers. Resets are deferred through a flag unless the world is
 * paused, and wipeObjects restores the fields to their start values and reseeds the random source.
 * Winning saves progress and may submit the total score (points plus health and time bonuses) to a
 * leaderboard, while the protected create helpers push scenery and hazards onto the world's spawn
 * list.
 */
package com.ixvavik.boss.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.ActivityGame;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.DatabaseAdapter;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleRain;
import com.ixvavik.boss.google.Achievements;
import com.ixvavik.boss.google.GoogleGames;
import com.ixvavik.boss.item.BaddieDropperPodFire;
import com.ixvavik.boss.item.Fire;
import com.ixvavik.boss.item.Gumball;
import com.ixvavik.boss.item.Human;
import com.ixvavik.boss.item.ItemBlockingBasic;
import com.ixvavik.boss.item.ItemInteractive;
import com.ixvavik.boss.item.Smoke;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.mini.MiniGame;
import com.ixvavik.boss.ui.Interface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public abstract class Level {
    /**
     * IDs run contiguously from 0 to 17, and getLeaderboardID uses the ID as an index into the
     * leaderboards string array, so both orders must match.
     */
    public static final int LEVEL_ID_PARK_0 = 0;
    public static final int LEVEL_ID_PARK_1 = 1;
    public static final int LEVEL_ID_PARK_2 = 2;

    public static final int LEVEL_ID_SUBURB_0 = 3;
    public static final int LEVEL_ID_SUBURB_1 = 4;
    public static final int LEVEL_ID_SUBURB_2 = 5;

    public static final int LEVEL_ID_WAREHOUSE_0 = 6;
    public static final int LEVEL_ID_WAREHOUSE_1 = 7;
    public static final int LEVEL_ID_WAREHOUSE_2 = 8;

    public static final int LEVEL_ID_SHIP_0 = 9;
    public static final int LEVEL_ID_SHIP_1 = 10;
    public static final int LEVEL_ID_SHIP_2 = 11;

    public static final int LEVEL_ID_CITY_0 = 12;
    public static final int LEVEL_ID_CITY_1 = 13;
    public static final int LEVEL_ID_CITY_2 = 14;
    public static final int LEVEL_ID_CITY_3 = 15;

    public static final int LEVEL_ID_EPILOGUE = 16;

    public static final int LEVEL_ID_ARCADE = 17;

    /**
     * Keys for incrementStat and getStat; every count is dropped when wipeObjects clears mStats.
     */
    public static final String STAT_KEY_SHOT_GATLING = "sk_shot_gatling";
    public static final String STAT_KEY_SHOT_MISSILE = "sk_shot_missile";
    public static final String STAT_KEY_SHOT_GRENADE = "sk_shot_grenade";
    public static final String STAT_KEY_SHOT_PLASMA = "sk_shot_plasma";
    public static final String STAT_KEY_SHOT_SMASH = "sk_shot_smash";

    public static final String STAT_KEY_COMPONENT_FUSION = "sk_component_fus";
    public static final String STAT_KEY_COMPONENT_BALLISTIC = "sk_component_bal";
    public static final String STAT_KEY_COMPONENT_ARMOR = "sk_component_arm";
    public static final String STAT_KEY_COMPONENT_ELECTRONIC = "sk_component_ele";

    public static final String STAT_KEY_KILL = "sk_kill";

    public static final float EDGE_SCROLL_FORWARD = 0.4f; //percent of the screen
    public static final float EDGE_SCROLL_BACKWARD = 0.3f;

    /**
     * Null whenever no mini game is showing; wipeObjects also clears it through clearMiniGame.
     */
    private MiniGame mActiveMiniGame = null;
    /**
     * Lower scroll bound that only moves forward during play: setXScroll keeps it 215 px behind
     * the furthest scroll reached, which limits how far the camera can backtrack.
     */
    protected int mMinXScroll = 0;
    /**
     * -1 means no explicit cap, so getMaximumScroll falls back to the level width minus 430.
     */
    protected int mScrollMax = -1;
    protected int mPoints = 0;
    protected int mTimer = 0;
    protected int mLeaderboardScore = -1;

    protected final WorldContainer mWorldContainer;
    protected final int mLevelID;
    protected final int mNextLevelID;
    protected final Random mRandom;
    /**
     * Triggers polled each update and dropped once their onUpdate returns true. mNewTriggers is a
     * staging list that onUpdate merges in after its loop, so triggers can be queued while
     * mTriggers is being iterated without a ConcurrentModificationException.
     */
    protected final ArrayList<Trigger> mTriggers;
    protected final ArrayList<Trigger> mNewTriggers;
    protected final HashMap<String,Integer> mStats;
    protected final ArrayList<ItemInteractive> mInteractives;

    /**
     * mXScroll is the value in use this frame; setXScroll only writes mNextXScroll, which onUpdate
     * copies over at the start of the next frame.
     */
    protected int mXScroll;
    protected int mNextXScroll;
    protected boolean mFinished;
    protected boolean mFailed;
    /**
     * Set by queueReset when the world is running; onUpdate then calls reset instead of its normal
     * frame work.
     */
    private boolean mResetQueued = false;

    public Level(WorldContainer wc, int levelID, int nextLevel){
        mWorldContainer = wc;
        mLevelID = levelID;
        mNextLevelID = nextLevel;

        // Seeded with the level ID so random placement, such as createRandomCars, repeats on every
        // play; wipeObjects reseeds it for the same reason.
        mRandom = new Random(levelID);

        mTriggers = new ArrayList<>();
        mNewTriggers = new ArrayList<>();
        mStats = new HashMap<>();
        mInteractives = new ArrayList<>();

        mXScroll = 0;
        mNextXScroll = 0;

        mFinished = false;
        mFailed = false;
    }

    /**
     * Maps an ID to its level subclass; any ID not matched, negative or above 17, falls back to
     * the first park level.
     */
    public static Level getLevel(WorldContainer wc, int level){
        if(level == LEVEL_ID_PARK_0){
            return new LevelPark_0(wc);
        }else if(level == LEVEL_ID_PARK_1){
            return new LevelPark_1(wc);
        }else if(level == LEVEL_ID_PARK_2){
            return new LevelPark_2(wc);
        }else if(level == LEVEL_ID_SUBURB_0){
            return new LevelSuburb_0(wc);
        }else if(level == LEVEL_ID_SUBURB_1){
            return new LevelSuburb_1(wc);
        }else if(level == LEVEL_ID_SUBURB_2){
            return new LevelSuburb_2(wc);
        }else if(level == LEVEL_ID_WAREHOUSE_0){
            return new LevelWarehouse_0(wc);
        }else if(level == LEVEL_ID_WAREHOUSE_1){
            return new LevelWarehouse_1(wc);
        }else if(level == LEVEL_ID_WAREHOUSE_2){
            return new LevelWarehouse_2(wc);
        }else if(level == LEVEL_ID_SHIP_0){
            return new LevelShip_0(wc);
        }else if(level == LEVEL_ID_SHIP_1){
            return new LevelShip_1(wc);
        }else if(level == LEVEL_ID_SHIP_2){
            return new LevelShip_2(wc);
        }else if(level == LEVEL_ID_CITY_0) {
            return new LevelCity_0(wc);
        }else if(level == LEVEL_ID_CITY_1){
            return new LevelCity_1(wc);
        }else if(level == LEVEL_ID_CITY_2){
            return new LevelCity_2(wc);
        }else if(level == LEVEL_ID_CITY_3){
            return new LevelCity_3(wc);
        }else if(level == LEVEL_ID_EPILOGUE){
            return new LevelEpilogue(wc);
        }else if(level == LEVEL_ID_ARCADE){
            return new LevelArcade(wc);
        }
        return new LevelPark_0(wc);
    }

    public int getID(){
        return mLevelID;
    }

    public int getNextLevel(){
        return mNextLevelID;
    }

    /**
     * Guarded by mFinished, so repeated calls save, play the sound and show the win dialog only
     * once until a reset clears the flag.
     */
    public void onWin(){
        if(!mFinished){
            saveProgress(true);

            AppBoss.getSoundManagerUI().playSound(SoundManager.UI_LEVEL_WIN);
            mWorldContainer.getScreen().getInterface().doWinDialog();
            mFinished = true;

            Achievements.onWin(mWorldContainer.getActivity(), this);
            AppBoss.onWin(mWorldContainer.getActivity(), this);
        }
    }

    /**
     * Only the first call per attempt reports the failure; reset clears mFailed again.
     */
    public void onFail(){
        if(!mFailed) {
            mFailed = true;

            AppBoss.onFail(mWorldContainer.getActivity(), this);
        }
    }

    public abstract int getLevelMusic();
    public abstract int getBackgroundWidth();
    public abstract int getWidth();
    public abstract int getHumanStartX();
    public abstract int getGumballStartX();
    public abstract int[] getLevelResources(); //get a list of resource ID's that the level will need

    /**
     * Mutates the shared TEXT_PAINT (white, size 16, centered), then draws the text at the canvas
     * center, 10 px below the middle, with a 2 px shadow.
     */
    public void drawGameOver(Screen screen, Canvas canvas){
        PaintShop.TEXT_PAINT.setColor(0xFFFFFFFF);
        PaintShop.TEXT_PAINT.setTextSize(16.0f);
        PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.CENTER);

        Interface.drawShadowText(canvas, screen.getResources().getString(R.string.game_over), canvas.getWidth() / 2, canvas.getHeight() / 2 + 10, 2, PaintShop.TEXT_PAINT);
    }

    protected abstract void createTriggers(boolean reset);
    protected abstract void createObjects(boolean reset);
    protected abstract void createInteractives(boolean reset);

    public abstract void create(boolean reset);
    public abstract void drawBackground(Screen s, Canvas c);
    public abstract void drawForeground(Screen s, Canvas c);

    /**
     * Records the win in the save before committing it to the database and only then queues the
     * upload, so the upload carries the updated save.
     */
    protected void saveProgress(boolean submitLeaderboard){
        ActivityGame activity = mWorldContainer.getActivity();
        DatabaseAdapter dbAdapter = activity.getDatabase();
        SaveGame save = mWorldContainer.getSave();

        save.onWin(this);
        save.commit(dbAdapter, true);
        GoogleGames.queueAction(activity, new GoogleGames.Action(GoogleGames.ACTION_SAVE_UPLOAD, save));

        if(submitLeaderboard) {
            submitLeaderboard();
        }
    }

    /**
     * The level counts as failed as soon as either the human or the gumball is dead.
     */
    public boolean isFail(){
        return !mWorldContainer.getWorld().getHuman().isAlive() || !mWorldContainer.getWorld().getGumball().isAlive();
    }

    private void submitLeaderboard(){
        // The submission is only queued when signed in and the client is connected; otherwise the
        // score is not queued at all.
        if(mWorldContainer.getActivity().isSignedIn() && mWorldContainer.getActivity().getApiClient().isConnected()) {
            GoogleGames.queueAction(mWorldContainer.getActivity(), new GoogleGames.Action(GoogleGames.ACTION_LEADERBOARD_SUBMIT, getLeaderboardID(), getTotalScore()));
        }
    }

    /**
     * Clears input and zeroes player movement so input held before the mini game does not keep
     * acting. mg must be non-null because onShow is called on it at once, and menu music replaces
     * the level music until clearMiniGame.
     */
    public void setActiveMiniGame(MiniGame mg) {
        System.gc();
        mWorldContainer.getScreen().getInputHandler().clear();
        mWorldContainer.getWorld().getPlayer().setMovement(0, 0);

        mActiveMiniGame = mg;
        mActiveMiniGame.onShow();
        AppBoss.setMusic(AppBoss.MUSIC_MENU);
    }

    /**
     * Restarts the activity's music; wipeObjects calls this too, so every reset also restores
     * music.
     */
    public void clearMiniGame(){
        mActiveMiniGame = null;
        mWorldContainer.getActivity().startMusic();
    }

    public MiniGame getActiveMiniGame(){
        return mActiveMiniGame;
    }

    public ArrayList<Trigger> getNewTriggers(){
        return mNewTriggers;
    }

    public ArrayList<ItemInteractive> getInteractives(){
        return mInteractives;
    }

    /**
     * When the world is paused the reset runs immediately; otherwise it waits for the next
     * onUpdate.
     */
    public void queueReset(){
        if(mWorldContainer.getWorld().isWorldPaused()){
            reset();
        }else {
            mResetQueued = true;
        }
    }

    /**
     * A restart is reported only if the attempt was still in progress, neither won nor failed. The
     * world is wiped before the player is recreated and create(true) rebuilds the level, and the
     * flags are cleared last.
     */
    private void reset(){
        if(!mFailed && !mFinished){
            AppBoss.onRestart(mWorldContainer.getActivity(), this);
        }

        mWorldContainer.getScreen().shake(0f, 1.0f);
        wipeObjects();
        mWorldContainer.getWorld().createPlayer();
        create(true);

        mResetQueued = false;
        mFailed = false;
        mFinished = false;
    }

    /**
     * Returns every per-attempt field to its constructor or declared value, including the scroll
     * bounds, points and timer, and clears all four collections.
     */
    protected void wipeObjects(){
        mWorldContainer.getWorld().resetObjects();

        mTriggers.clear(); //we reset the triggers, since they can keep track of stuff
        mNewTriggers.clear(); //in some unknown edge case this might have stuff in it, so clear it
        mStats.clear();
        mInteractives.clear();

        mXScroll = 0;
        mMinXScroll = 0;
        mNextXScroll = 0;
        mPoints = 0;
        mTimer = 0;

        clearMiniGame();
        mRandom.setSeed(mLevelID); //re-seed this for the new level
    }

    /**
     * Adds 64 rain particles at random spots in a 430 by 184 area; Math.random is used rather than
     * mRandom, so the layout differs on each call.
     */
    protected void createRain(){
        for(int a = 0; a < 64; a++){
            mWorldContainer.getWorld().getSpawnList().add(new ParticleRain(mWorldContainer, (float) (430.0 * Math.random()), (float) (184.0 * Math.random())));
        }
    }

    /**
     * skip = 940 / 2 / 4 = 117 with integer division, so the four posts stand at 58.5, 175.5,
     * 292.5 and 409.5.
     */
    protected void createLightPosts(Bitmap on, Bitmap off){
        int num = 4;
        int skip = 940 / 2 / num;

        for(int a = 0; a < num; a++) {
            mWorldContainer.getWorld().getSpawnList().add(new LightPost(mWorldContainer, (a + 0.5f) * skip, on, off));
        }
    }

    /**
     * Walks a cursor from a start between -31 and 32 toward the level width. Each step places a
     * car with probability density or skips 48 px, adds 128 px after the first step only, stops
     * once the cursor passes width minus 430, and otherwise adds a gap of 8 to 31 px. Example:
     * start 10 with a 60 px car places it centered at 40, then 70 + 128 + 20 gives 218 for the
     * next step.
     */
    protected void createRandomCars(Bitmap[] cars, float density){
        int minSpace = 8;
        int firstPadding = 128;
        int skipSpace = 48;

        int carCount = 0;
        int current = 32 - mRandom.nextInt(64);
        List<WorldObject> spawnList = mWorldContainer.getWorld().getSpawnList();

        while(current < getWidth()) {
            if (mRandom.nextFloat() > 1.0f - density) {
                int carIndex = mRandom.nextInt(cars.length);
                // The car is centered on the cursor and set at y 184, the same value as the
                // default start Y, before the cursor moves past its full width.
                spawnList.add(new ItemBlockingBasic(mWorldContainer, current + (cars[carIndex].getWidth() / 2), 184.0f, cars[carIndex]));
                current += cars[carIndex].getWidth();
            }else{
                current += skipSpace;
            }

            if(carCount == 0){ //don't spawn a car close to the start of the level
                current += firstPadding;
            }

            if(current > getWidth() - 430){
                break;
            }

            current += mRandom.nextInt(24) + minSpace;
            carCount++;
        }
    }

    /**
     * Builds one car from a randomly chosen resource ID but does not add it to the spawn list; the
     * caller must do that.
     */
    protected ItemBlockingBasic createRandomCar(int[] cars, int location){
        int res = cars[mRandom.nextInt(cars.length)];
        ItemBlockingBasic car = new ItemBlockingBasic(mWorldContainer, location, 184.0f, mWorldContainer.getBitmapManager().getLevel(res));

        return car;
    }

    /**
     * Cycles through the bitmaps in turn, so five clouds with two bitmaps use indices 0, 1, 0, 1,
     * 0.
     */
    protected void createClouds(Bitmap bitmaps[], int num){
        int current = 0;
        for(int a = 0; a < num; a++, current = (current + 1) % bitmaps.length) {
            mWorldContainer.getWorld().getSpawnList().add(new Cloud(mWorldContainer, 0, 0, bitmaps[current]).reset(true));
        }
    }

    public void createFire(int xPos, int width, int startY, int maxLife){
        createFireSmoke(xPos, width, startY, maxLife, false);
    }

    public void createSmoke(int xPos, int width, int startY, int maxLife){
        createFireSmoke(xPos, width, startY, maxLife, true);
    }

    /**
     * Places one particle every 4 px across width, so width 10 gives particles at xPos, xPos+4 and
     * xPos+8. A maxLife of zero or less keeps the particle's default life, and only the first fire
     * particle of a strip gets the looping fire sound, giving one sound per strip; smoke gets
     * none.
     */
    protected void createFireSmoke(int xPos, int width, int startY, int maxLife, boolean smoke){
        List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
        int sep = 4;

        for(int a = 0; a < width; a+=sep){
            Fire fire;

            if(smoke){
                fire = new Smoke(mWorldContainer, xPos + a, startY);
            }else{
                fire = new Fire(mWorldContainer, xPos + a, startY);
            }

            if(maxLife > 0){
                fire.setMaxLife(maxLife);
            }

            if(a == 0) {
                if(!smoke) {
                    ProximitySoundManager.addConstant(fire, SoundManager.FX_LOOP_FIRE);
                }
            }

            spawners.add(fire);
        }
    }

    /**
     * The fire is 3 px wide starting one pixel left of x, so with the 4 px spacing it is a single
     * particle 15 px above the barrel, with the default life.
     */
    protected void createBurningBarrel(int resID, int x, int y){
        mWorldContainer.getWorld().getSpawnList().add(new ItemBlockingBasic(mWorldContainer, x, y, mWorldContainer.getBitmapManager().getLevel(resID)));
        createFire(x - 1, 3, y - 15, -1);
    }

    /**
     * Spawns num pods at the same spot, 12 px above y, with auto-activation off. The returned
     * event activates them 800 apart (0, 800, 1600 for three), so the caller must register it for
     * the pods ever to fire.
     */
    protected LevelEventMultiple createBarrelPods(int x, int y, int num){
        LevelEventMultiple multi = new LevelEventMultiple();

        for(int a = 0; a < num; a++) {
            BaddieDropperPodFire baddie = new BaddieDropperPodFire(mWorldContainer, x, y - 12);
            baddie.setAutoActivate(false);
            baddie.setVerticalSpawn();
            mWorldContainer.getWorld().getSpawnList().add(baddie);
            multi.add(new LevelEventActivate(baddie), a * 800);
        }

        return multi;
    }

    /**
     * Base levels have no sprinkler zones; subclasses can override this.
     */
    public boolean isSprinklerZone(int location){
        return false;
    }

    /**
     * A missing key counts as 0, so the first increment stores num.
     */
    public void incrementStat(String key, int num){
        int stat = (mStats.get(key) == null)? 0 : mStats.get(key);
        stat += num;
        mStats.put(key, stat);
    }

    public int getStat(String key){
        Integer stat = mStats.get(key);
        return (stat == null)? 0 : stat;
    }

    public int getHumanStartY(){
        return 184;
    }

    public int getGumballStartY(){
        return 184;
    }

    /**
     * Clamps to the minimum first and the maximum second, so the maximum wins if they cross.
     * Example: min 0, max 1570, setXScroll(500) gives next 500 and raises min to 285; a later
     * setXScroll(200) is clamped to 285.
     */
    public void setXScroll(int xScroll){
        mNextXScroll = xScroll;

        if(mNextXScroll < mMinXScroll){
            mNextXScroll = mMinXScroll;
        }

        int scrollMax = getMaximumScroll();
        if(mNextXScroll > scrollMax){
            mNextXScroll = scrollMax;
        }

        int minimum = mNextXScroll - 215;
        if(minimum > mMinXScroll){
            mMinXScroll = minimum;
        }

        if(mMinXScroll < 0){
            mMinXScroll = 0;
        }
    }

    public int getXScroll(){
        return mXScroll;
    }

    public int getMinimumXScroll(){
        return mMinXScroll;
    }

    /**
     * The level width minus 430 unless setScrollMax stored a cap.
     */
    public int getMaximumScroll(){
        return (mScrollMax == -1)? getWidth() - 430 : mScrollMax;
    }

    public void setScrollMax(int max){
        mScrollMax = max;
    }

    public void clearScrollMax(){
        mScrollMax = -1;
    }

    /**
     * Keeps the focus between 129 and 258 px from the left edge of the view. Example: with
     * mXScroll 100, focus 400 gives xDist 300 and target 142, and focus 200 gives xDist 100 and
     * target 71.
     */
    public void onFocusMoved(float xFocusCurrent){
        Gumball gumball = mWorldContainer.getWorld().getGumball();
        Human human = mWorldContainer.getWorld().getHuman();

        int xScrollTarget = mXScroll;

        // When the human is on foot and the gumball alive, the camera stays put if the gumball
        // trails the human by more than 430 px.
        if(!(human.isMounted() || !gumball.isAlive())) {
            if (gumball.getLocationX() < human.getLocationX()) { //don't track past the human when the gumball is far behind
                if (Util.distanceX(gumball.getLocationX(), human.getLocationX()) > 430.0f) {
                    return;
                }
            }
        }

        float xDist = xFocusCurrent - mXScroll;

        if(xDist > 258.0f){
            xScrollTarget = (int)(xScrollTarget + (xDist - 258.0f));
        }

        if(xDist < 129.0f){
            xScrollTarget = (int)(xScrollTarget + (xDist - 129.0f));
        }

        setXScroll(xScrollTarget);
    }

    public abstract int getTargetTime();

    public int getTimer(){
        return mTimer;
    }

    public int getPoints(){
        return mPoints;
    }

    /**
     * The timer is in milliseconds and divided into whole seconds. Example: target 120 and 60000
     * ms gives ratio 2 and a bonus of 50; 150000 ms gives 0.8, which returns 0.
     */
    public int getTimeBonus(){
        float timeRatio = (float)getTargetTime() / (mTimer / 1000);

        if(timeRatio < 1){
            return 0;
        }

        timeRatio -= 1.0f;
        return (int)(50.0f * timeRatio);
    }

    /**
     * Worth up to 50: 10 for full human health and 40 for full gumball health, so a full human and
     * a half-health gumball give 30.
     */
    public int getHealthBonus(){
        float gumballRatio = (float)mWorldContainer.getWorld().getGumball().getHealth() / mWorldContainer.getWorld().getGumball().getHealthMax();
        float humanRatio = (float)mWorldContainer.getWorld().getHuman().getHealth() / mWorldContainer.getWorld().getHuman().getHealthMax();

        return (int)(10.0f * humanRatio + 40.0f * gumballRatio);
    }

    public int getTotalScore(){
        return getHealthBonus() + getPoints() + getTimeBonus();
    }

    /**
     * The timer stops once the level fails. On the first failed frame onFail runs and any survivor
     * is destroyed, except the human in the epilogue; triggers queued during the loop join
     * mTriggers only afterwards.
     */
    public void onUpdate(int timeElapsed){
        if(!mResetQueued) {
            mXScroll = mNextXScroll;

            if(!isFail()){
                mTimer += timeElapsed;
            }else if(!mFailed){
                onFail();
                if(mWorldContainer.getWorld().getHuman().isAlive() && mLevelID != LEVEL_ID_EPILOGUE){
                    mWorldContainer.getWorld().getHuman().destroy();
                }
                if(mWorldContainer.getWorld().getGumball().isAlive()){
                    mWorldContainer.getWorld().getGumball().destroy();
                }
            }

            Iterator<Trigger> it = mTriggers.iterator();
            while (it.hasNext()) {
                Trigger trigger = it.next();
                if (trigger.onUpdate(mWorldContainer, timeElapsed)) {
                    Log.v("boss","fire trigger");
                    it.remove();
                }
            }

            int triggerSize = mNewTriggers.size();
            for(int a= 0; a < triggerSize; a++){
                Log.v("boss","add sub trigger to list");
                mTriggers.add(mNewTriggers.get(a));
            }
            mNewTriggers.clear();
        }else{
            reset();
        }
    }

    public void addPoints(int points){
        mPoints += points;
    }

    /**
     * Compares distances to each item's interaction edge, its distance minus its interact width;
     * on a tie the forward item wins.
     */
    public ItemInteractive getClosestInteractive(int location){
        ItemInteractive nextForward = getNextInteractive(location, 1);
        ItemInteractive nextBackward = getNextInteractive(location, -1);

        ItemInteractive target = null;
        if(nextForward == null && nextBackward == null){
            return null;
        }else if(nextForward != null && nextBackward == null){
            target = nextForward;
        }else if(nextForward == null) {
            target = nextBackward;
        }else{
            float forwardDist = Util.distanceX(location, nextForward.getLocationX()) - nextForward.getInteractWidth();
            float backwardDist = Util.distanceX(location, nextBackward.getLocationX()) - nextBackward.getInteractWidth();

            if(forwardDist > backwardDist) {
                target = nextBackward;
            }else{
                target = nextForward;
            }
        }

        return target;
    }

    /**
     * Returns the nearest item in the given direction; an item exactly at location counts for both
     * directions, and null comes back when none qualifies.
     */
    public ItemInteractive getNextInteractive(int location, int dir /*-1 is left, 1 is right*/){
        int size = mInteractives.size();
        ItemInteractive closest = null;

        for(int a = 0; a < size; a++){
            ItemInteractive c = mInteractives.get(a);
            if((c.getLocationX() < location && dir == 1) || (c.getLocationX() > location && dir == -1)){
                continue;
            }

            if(closest == null || (closest.getLocationX() > c.getLocationX() && dir == 1)){
                closest = c;
            }else if(closest == null || (closest.getLocationX() < c.getLocationX() && dir == -1)){
                closest = c;
            }
        }

        return closest;
    }

    public void setLeaderboardScore(int score){
        mLeaderboardScore = score;
    }

    public int getLeaderboardScore(){
        return mLeaderboardScore;
    }

    /**
     * Indexes the leaderboards array by level ID, so the array needs an entry for each ID up to
     * this one.
     */
    public String getLeaderboardID(){
        String[] boards = mWorldContainer.getActivity().getResources().getStringArray(R.array.leaderboards);
        return boards[mLevelID];
    }

    /**
     * Wipes the level state first, then releases the level bitmaps held by the bitmap manager.
     */
    public void recycle(){
        wipeObjects();
        mWorldContainer.getBitmapManager().recycleLevel();
    }

    public boolean isFinished(){
        return mFinished;
    }
}
