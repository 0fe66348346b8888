/*
 * Builds the arcade hub level, which is a single room with a tiled wall and floor, ceiling lights
 * and fans, decorations, vending machines, bathrooms, a difficulty selector and four arcade
 * cabinets. The create method builds one instance of each mini-game, fills the world's spawn list
 * and the level's interactive list through createObjects, and then prepares two repeating shaders
 * that drawBackground uses to paint the wall and floor bands. The selector's anonymous item holds
 * the chosen difficulty in mGameLevel. Each cabinet's LevelEvent reads that value when fired,
 * reusing or rebuilding its mini-game before making it the active one.
 */
package com.ixvavik.boss.level;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.ItemArcadeBathroom;
import com.ixvavik.boss.item.ItemArcadeClock;
import com.ixvavik.boss.item.ItemArcadeFan;
import com.ixvavik.boss.item.ItemArcadeGame;
import com.ixvavik.boss.item.ItemArcadeVending;
import com.ixvavik.boss.item.ItemInteractive;
import com.ixvavik.boss.item.ItemStatic;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.mini.MiniBlocks;
import com.ixvavik.boss.mini.MiniDefense;
import com.ixvavik.boss.mini.MiniGame;
import com.ixvavik.boss.mini.MiniGem;
import com.ixvavik.boss.mini.MiniReactor;

import java.util.List;

public class LevelArcade extends Level {
    /**
     * Y coordinate of the ceiling line, used as the top edge for the light strips and fans.
     */
    private static final int HEIGHT_CEILING = 104;

    //level resources
    private static int nextIndex = 0;
    public static final int BG_SKY = nextIndex++;
    public static final int BG_WALL = nextIndex++;
    public static final int BG_FLOOR = nextIndex++;
    public static final int ITEM_SELECT_CASE = nextIndex++;
    public static final int ITEM_SELECT_1 = nextIndex++;
    public static final int ITEM_SELECT_2 = nextIndex++;
    public static final int ITEM_SELECT_3 = nextIndex++;
    public static final int ITEM_GAME_REACTOR = nextIndex++;
    public static final int ITEM_GAME_BLOCKS = nextIndex++;
    public static final int ITEM_GAME_DEFENSE = nextIndex++;
    public static final int ITEM_GAME_GEMS = nextIndex++;
    public static final int ITEM_LIGHT = nextIndex++;
    public static final int ITEM_FAN_BASE = nextIndex++;
    public static final int ITEM_FAN_BLADES = nextIndex++;
    public static final int ITEM_TABLE_POOL = nextIndex++;
    public static final int ITEM_TABLE_FOOS = nextIndex++;
    public static final int ITEM_POSTER_WOLFF = nextIndex++;
    public static final int ITEM_POSTER_1941 = nextIndex++;
    public static final int ITEM_POSTER_DRISK = nextIndex++;
    public static final int ITEM_VENDING_SNACKS = nextIndex++;
    public static final int ITEM_VENDING_DRINKS = nextIndex++;
    public static final int ITEM_CLOCK = nextIndex++;
    public static final int ITEM_BATHROOM_MENS = nextIndex++;
    public static final int ITEM_BATHROOM_WOMENS = nextIndex++;
    /**
     * Drawable ids indexed by the constants above; BitmapManager.getLevel is called with those
     * constants to fetch the loaded bitmaps.
     */
    private static final int[] RES = new int[]{
            R.drawable.level_arcade_sky,
            R.drawable.level_arcade_wall,
            R.drawable.level_arcade_floor,
            R.drawable.level_arcade_select_case,
            R.drawable.level_arcade_select_1,
            R.drawable.level_arcade_select_2,
            R.drawable.level_arcade_select_3,
            R.drawable.level_arcade_reactor,
            R.drawable.level_arcade_blocks,
            R.drawable.level_arcade_defense,
            R.drawable.level_arcade_gems,
            R.drawable.level_arcade_light,
            R.drawable.level_arcade_fan_base,
            R.drawable.level_arcade_fan_blades,
            R.drawable.level_arcade_table_pool,
            R.drawable.level_arcade_table_foos,
            R.drawable.level_arcade_poster_wolff,
            R.drawable.level_arcade_poster_drisk,
            R.drawable.level_arcade_poster_1941,
            R.drawable.level_arcade_machine_snacks,
            R.drawable.level_arcade_machine_drinks,
            R.drawable.level_arcade_clock,
            R.drawable.level_arcade_bathroom_mens,
            R.drawable.level_arcade_bathroom_womens,
    };

    /**
     * Selected difficulty, cycled through 0, 1 and 2 by the selector. It is drawn as an offset
     * from ITEM_SELECT_1 and is passed to the mini-game constructors when a cabinet is fired.
     */
    private int mGameLevel = 0;

    private BitmapShader mWallShader;
    private BitmapShader mFloorShader;

    //concrete instances for game select
    private MiniReactor mReactor;
    private MiniBlocks mBlocks;
    private MiniDefense mDefense;
    private MiniGem mGems;

    public LevelArcade(WorldContainer cont) {
        super(cont, LEVEL_ID_ARCADE, LEVEL_ID_ARCADE);
    }

    @Override
    public int[] getLevelResources() {
        return RES;
    }

    @Override
    public int getLevelMusic() {
        return AppBoss.MUSIC_MENU;
    }

    @Override
    public void create(boolean reset) {
        // The mini-games are built before createObjects because the cabinet events dereference
        // these fields when fired, so they must not be null by then.
        mReactor = new MiniReactor(mWorldContainer, MiniGame.LEVEL_1);
        mBlocks = new MiniBlocks(mWorldContainer, MiniGame.LEVEL_1);
        mDefense = new MiniDefense(mWorldContainer, MiniGame.LEVEL_1);
        mGems = new MiniGem(mWorldContainer, MiniGame.LEVEL_1);

        createInteractives(reset);
        createObjects(reset);
        createTriggers(reset);

        // Both shaders are built after the level bitmaps are available, because they wrap the wall
        // and floor bitmaps and tile them in both directions.
        mWallShader = new BitmapShader(
                mWorldContainer.getBitmapManager().getLevel(BG_WALL),
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mFloorShader = new BitmapShader(
                mWorldContainer.getBitmapManager().getLevel(BG_FLOOR),
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        PaintShop.SCRATCH_DRAW_MATRIX.reset();
        // Shifting the wall shader by 88 makes its tiles start at the top of the wall rectangle (y
        // 88) in drawBackground, instead of wrapping from the canvas origin. The floor shader gets
        // the same treatment at y 184.
        PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(0, 88);
        mWallShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
        PaintShop.SCRATCH_DRAW_MATRIX.reset();
        PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(0, 184);
        mFloorShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
    }

    @Override
    protected void createInteractives(boolean reset) {


    }

    @Override
    protected void createObjects(boolean reset) {
        List<WorldObject> list = mWorldContainer.getWorld().getSpawnList();
        BitmapManager b = mWorldContainer.getBitmapManager();

        // Called on the gumball before anything is spawned.
        mWorldContainer.getWorld().getGumball().destroyNotExist();

        setScrollMax(0);

        //ceiling light strips
        list.add(new ItemStatic(mWorldContainer, 20, HEIGHT_CEILING, b.getLevel(ITEM_LIGHT)).positionCenterTop());
        list.add(new ItemStatic(mWorldContainer, 130, HEIGHT_CEILING, b.getLevel(ITEM_LIGHT)).positionCenterTop());
        list.add(new ItemStatic(mWorldContainer, 240, HEIGHT_CEILING, b.getLevel(ITEM_LIGHT)).positionCenterTop());
        list.add(new ItemStatic(mWorldContainer, 350, HEIGHT_CEILING, b.getLevel(ITEM_LIGHT)).positionCenterTop());

        //ceiling fans
        list.add(new ItemArcadeFan(mWorldContainer, 76, HEIGHT_CEILING, b.getLevel(ITEM_FAN_BASE), b.getLevel(ITEM_FAN_BLADES)).positionCenterTop());
        list.add(new ItemArcadeFan(mWorldContainer, 186, HEIGHT_CEILING, b.getLevel(ITEM_FAN_BASE), b.getLevel(ITEM_FAN_BLADES)).positionCenterTop());
        list.add(new ItemArcadeFan(mWorldContainer, 296, HEIGHT_CEILING, b.getLevel(ITEM_FAN_BASE), b.getLevel(ITEM_FAN_BLADES)).positionCenterTop());
        list.add(new ItemArcadeFan(mWorldContainer, 416, HEIGHT_CEILING, b.getLevel(ITEM_FAN_BASE), b.getLevel(ITEM_FAN_BLADES)).positionCenterTop());

        //flat back objects
        list.add(new ItemStatic(mWorldContainer, 60, 184, b.getLevel(ITEM_TABLE_FOOS)).positionCenterBottom());
        list.add(new ItemStatic(mWorldContainer, 110, 184, b.getLevel(ITEM_TABLE_POOL)).positionCenterBottom());

        list.add(new ItemStatic(mWorldContainer, 32, 160, b.getLevel(ITEM_POSTER_WOLFF)).positionCenterBottom());
        list.add(new ItemStatic(mWorldContainer, 64, 160, b.getLevel(ITEM_POSTER_1941)).positionCenterBottom());
        list.add(new ItemStatic(mWorldContainer, 96, 160, b.getLevel(ITEM_POSTER_DRISK)).positionCenterBottom());

        // Items added to both the spawn list and mInteractives are drawn and also take part in
        // interaction; the lights, fans, tables, posters and clock only go into the spawn list.
        ItemArcadeVending v = new ItemArcadeVending(mWorldContainer, 162, 184, b.getLevel(ITEM_VENDING_SNACKS), new int[]{
                0xFFFFD23C, 0xFFC3FF1E, 0xFFD24B96, 0xFF1E4B5A, 0xFFA5783C, 0xFF69D2FF, 0xFF960000, 0xFF5A00E1
        });
        list.add(v);
        mInteractives.add(v);
        v = new ItemArcadeVending(mWorldContainer, 182, 184, b.getLevel(ITEM_VENDING_DRINKS), new int[]{
                0xFFA20000, 0xFF175CA2, 0xFF45A217, 0xFFFFB900
        });
        list.add(v);
        mInteractives.add(v);

        //clock
        list.add(new ItemArcadeClock(mWorldContainer, 215, 128, b.getLevel(ITEM_CLOCK)));

        //game select (interactive - does cycle stuff)
        final ItemInteractive select = new ItemInteractive(mWorldContainer, 220, 164) {
            @Override
            public boolean onUpdate(int stepMs) {
                // Returning true every step; the item has no per-frame behaviour of its own.
                return true;
            }

            @Override
            public boolean isCollidable() {
                return false;
            }

            @Override
            public int getInteractWidth() {
                // Narrow 5 px interaction area around the selector's location.
                return 5;
            }

            @Override
            public void draw(Screen screen, Canvas canvas) {
                // Forces the selector behind other objects, setting the z-index lazily on the
                // first draw and skipping the call afterwards.
                if (getZIndex() != Z_INDEX_BEHIND) {
                    setZIndex(Z_INDEX_BEHIND);
                }

                // The case is drawn first and the indicator for the current difficulty on top at
                // the same position. For example, mGameLevel 2 selects ITEM_SELECT_3.
                Bitmap b = mWorldContainer.getBitmapManager().getLevel(ITEM_SELECT_CASE);
                canvas.drawBitmap(b, mLocationX, mLocationY, null);
                b = mWorldContainer.getBitmapManager().getLevel(ITEM_SELECT_1 + mGameLevel);
                canvas.drawBitmap(b, mLocationX, mLocationY, null);
            }

            @Override
            public void onInteract(LevelEventInteractive event) {

            }

            @Override
            public void onInteract() {
                // Wraps after the third setting: 0 becomes 1, 1 becomes 2, and 2 returns to 0.
                mGameLevel = (mGameLevel + 1) % 3;
                mWorldContainer.getSoundManager().playSound(SoundManager.FX_RELOADING);
            }
        };
        list.add(select);
        mInteractives.add(select);

        //arcade game level events + select instance
        final LevelEvent toReactor = new LevelEvent() {
            @Override
            public void fire(WorldContainer worldContainer) {
                if (mReactor.getLevel() == mGameLevel) {
                    mReactor.hardReset();
                } else {
                    mReactor = new MiniReactor(mWorldContainer, mGameLevel);
                }

                // The active mini-game is set through the level obtained from the world rather
                // than through this object directly.
                worldContainer.getWorld().getLevel().setActiveMiniGame(mReactor);
            }
        };
        // Cabinets are spaced 24 px apart along the floor line, at x 252, 276, 300 and 324.
        ItemArcadeGame g = new ItemArcadeGame(mWorldContainer, 252, 184, b.getLevel(ITEM_GAME_REACTOR), toReactor);
        list.add(g);
        mInteractives.add(g);

        final LevelEvent toBlocks = new LevelEvent() {
            @Override
            public void fire(WorldContainer worldContainer) {
                if (mBlocks.getLevel() == mGameLevel) {
                    mBlocks.hardReset();
                } else {
                    mBlocks = new MiniBlocks(mWorldContainer, mGameLevel);
                }

                worldContainer.getWorld().getLevel().setActiveMiniGame(mBlocks);
            }
        };
        g = new ItemArcadeGame(mWorldContainer, 276, 184, b.getLevel(ITEM_GAME_BLOCKS), toBlocks);
        list.add(g);
        mInteractives.add(g);

        final LevelEvent toDefense = new LevelEvent() {
            @Override
            public void fire(WorldContainer worldContainer) {
                if (mDefense.getLevel() == mGameLevel) {
                    mDefense.hardReset();
                } else {
                    mDefense = new MiniDefense(mWorldContainer, mGameLevel);
                }

                worldContainer.getWorld().getLevel().setActiveMiniGame(mDefense);
            }
        };
        g = new ItemArcadeGame(mWorldContainer, 300, 184, b.getLevel(ITEM_GAME_DEFENSE), toDefense);
        list.add(g);
        mInteractives.add(g);

        final LevelEvent toGem = new LevelEvent() {
            @Override
            public void fire(WorldContainer worldContainer) {
                if (mGems.getLevel() == mGameLevel) {
                    mGems.hardReset();
                } else {
                    mGems = new MiniGem(mWorldContainer, mGameLevel);
                }

                worldContainer.getWorld().getLevel().setActiveMiniGame(mGems);
            }
        };
        g = new ItemArcadeGame(mWorldContainer, 324, 184, b.getLevel(ITEM_GAME_GEMS), toGem);
        list.add(g);
        mInteractives.add(g);

        //bathrooms
        int[] bathroomColors = new int[]{
                0xFF0B2E7F
        };
        // Reusing v compiles because ItemArcadeBathroom is assignable to ItemArcadeVending.
        v = new ItemArcadeBathroom(mWorldContainer, 370, 184, b.getLevel(ITEM_BATHROOM_MENS), bathroomColors, true);
        list.add(v);
        mInteractives.add(v);
        v = new ItemArcadeBathroom(mWorldContainer, 400, 184, b.getLevel(ITEM_BATHROOM_WOMENS), bathroomColors, false);
        list.add(v);
        mInteractives.add(v);
    }

    @Override
    protected void createTriggers(boolean reset) {

    }

    @Override
    public void drawBackground(Screen screen, Canvas canvas) {
        Bitmap b = mWorldContainer.getBitmapManager().getLevel(BG_SKY);
        // Painted in three layers: the sky bitmap at the origin, a wall band from y 88 to 184
        // across the full canvas width, and a floor band from y 184 to the bottom, the last two
        // filled through the offset shaders.
        canvas.drawBitmap(b, 0, 0, null);

        PaintShop.STANDARD_PAINT.setShader(mWallShader);
        canvas.drawRect(0, 88, canvas.getWidth(), 184, PaintShop.STANDARD_PAINT);
        PaintShop.STANDARD_PAINT.setShader(mFloorShader);
        canvas.drawRect(0, 184, canvas.getWidth(), canvas.getHeight(), PaintShop.STANDARD_PAINT);

        // STANDARD_PAINT is shared through PaintShop, so its shader is cleared here to keep later
        // draws that use it from picking up the floor texture.
        PaintShop.STANDARD_PAINT.setShader(null);
    }

    @Override
    public void drawForeground(Screen screen, Canvas canvas) {

    }

    @Override
    public int getWidth() {
        return 1024;
    }

    @Override
    public int getBackgroundWidth() {
        // Narrower than getWidth, which returns 1024. The room art and spawned objects stay within
        // roughly the first 430 px.
        return 430;
    }

    @Override
    public int getHumanStartX() {
        return 24;
    }

    @Override
    public int getGumballStartX() {
        // The gumball starts at x 800, past the 430 px background width, while the human starts at
        // x 24 near the left wall.
        return 800;
    }

    @Override
    public int getTargetTime() {
        // A target time of 0 is returned for this level.
        return 0;
    }

    @Override
    public boolean isFail() {
        // The level counts as failed only when the human is no longer alive; nothing else here
        // ends it.
        return !mWorldContainer.getWorld().getHuman().isAlive();
    }
}
