/*
 * Base for warehouse levels: the `index` counter numbers the resource slot constants 0 to 24 in
 * the same order as the RES entries, and getLevelResources hands RES out. create builds two
 * repeating tile shaders from the ground and wall slots, then runs the subclass hooks in order.
 * drawBackground scrolls a sky bitmap in parallax, then fills a wall band and the dirt below it
 * with those shaders, offset by mXScroll. Music and a 640 background width are fixed for every
 * subclass.
 */
package com.ixvavik.boss.level;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;

public abstract class LevelWarehouse extends Level
{

    /**
     * Static initializers run top to bottom, so each constant takes the next value. A new constant
     * must go in the same position in RES, or every later slot will point at the wrong drawable.
     */
    private static int index = 0;
    public static final int TILE_GROUND = index++;
    public static final int TILE_WAREHOUSE = index++;
    public static final int ITEM_BARREL = index++;
    public static final int ITEM_SEA_CAN_END_0 = index++;
    public static final int ITEM_SEA_CAN_END_1 = index++;
    public static final int ITEM_SEA_CAN_END_2 = index++;
    public static final int ITEM_SEA_CAN_SIDE_0 = index++;
    public static final int ITEM_SEA_CAN_SIDE_1 = index++;
    public static final int ITEM_SEA_CAN_SIDE_2 = index++;
    public static final int ITEM_FORKLIFT_0 = index++;
    public static final int ITEM_DOOR_PIECE = index++;
    public static final int ITEM_KEYPAD_LOCKED = index++;
    public static final int ITEM_KEYPAD_OPEN = index++;
    public static final int ITEM_FIRE_ALARM = index++;
    public static final int ITEM_FIRE_ALARM_ON = index++;
    public static final int ITEM_TRANSPORTER = index++;
    public static final int BG_SKY = index++;
    public static final int BOSS_FIREBALL_BASE0 = index++;
    public static final int BOSS_FIREBALL_BASE1 = index++;
    public static final int BOSS_FIREBALL_BASE2 = index++;
    public static final int BOSS_FIREBALL_BASE3 = index++;
    public static final int BOSS_FIREBALL_BASE0_WATER = index++;
    public static final int BOSS_FIREBALL_BASE1_WATER = index++;
    public static final int BOSS_FIREBALL_BASE2_WATER = index++;
    public static final int BOSS_FIREBALL_BASE3_WATER = index++;


    private static final int[] RES = {
            R.drawable.level_tile_warehouse_ground,
            R.drawable.level_tile_warehouse,
            R.drawable.level_item_barrel,
            R.drawable.level_sea_can_end1,
            R.drawable.level_sea_can_end2,
            R.drawable.level_sea_can_end3,
            R.drawable.level_sea_can_side1,
            R.drawable.level_sea_can_side2,
            R.drawable.level_sea_can_side3,
            R.drawable.level_forklift,
            R.drawable.level_warehouse_door_piece,
            R.drawable.level_keypad_locked,
            R.drawable.level_keypad_open,
            R.drawable.level_warhouse_fire_alarm,
            R.drawable.level_warhouse_fire_alarm_on,
            R.drawable.level_warehouse_beam,
            R.drawable.level_bg_warehouse,
            R.drawable.boss_fireball_base0,
            R.drawable.boss_fireball_base1,
            R.drawable.boss_fireball_base2,
            R.drawable.boss_fireball_base3,
            R.drawable.boss_fireball_base0_water,
            R.drawable.boss_fireball_base1_water,
            R.drawable.boss_fireball_base2_water,
            R.drawable.boss_fireball_base3_water
    };

    /**
     * Both are rebuilt on every create, and drawBackground uses them, so create must run before
     * any draw.
     */
    private BitmapShader mDirtShader;
    private BitmapShader mWarehouseShader;

    public LevelWarehouse(WorldContainer worldContainer, int levelID, int nextLevelID)
    {
        super(worldContainer, levelID, nextLevelID);
    }

    @Override
    public int[] getLevelResources()
    {
        return RES;
    }

    @Override
    public int getLevelMusic()
    {
        return AppBoss.MUSIC_LEVEL_F;
    }

    @Override
    public int getBackgroundWidth()
    {
        return 640;
    }

    @Override
    public void create(boolean reset)
    {
        // REPEAT on both axes lets one tile fill a rectangle of any size.
        mDirtShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(TILE_GROUND), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mWarehouseShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(TILE_WAREHOUSE), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // The shaders are set up first, then the interactives, objects and triggers are created in
        // that order by the subclass.
        createInteractives(reset);
        createObjects(reset);
        createTriggers(reset);
    }

    @Override
    public void drawBackground(Screen screen, Canvas canvas)
    {
        Bitmap bmp = mWorldContainer.getBitmapManager().getLevel(BG_SKY);
        // Parallax offset: mXScroll * (bitmapWidth - 430) / (levelWidth - 430), computed in float.
        // With a 1030-wide sky, a 1630-wide level and a scroll of 600, the sky shifts by 600 * 600
        // / 1200 = 300.
        float sky = mXScroll * (bmp.getWidth() - 430);
        sky /= (getWidth() - 430);
        canvas.drawBitmap(bmp, -sky, 0, null);

        PaintShop.SCRATCH_DRAW_MATRIX.reset();
        PaintShop.SCRATCH_DRAW_MATRIX.reset();
        // Translating by -mXScroll makes the tiles move with the world, and the 184 shift aligns
        // the tile pattern with the ground line at y 184.
        PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(-mXScroll, 184);
        mWarehouseShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
        PaintShop.LEVEL_PAINT.setShader(mWarehouseShader);
        // The wall band runs the full canvas width, from y 30 down to the ground line at 184.
        canvas.drawRect(0, 30, canvas.getWidth(), 184, PaintShop.LEVEL_PAINT);

        // The shared scratch matrix is reset and rebuilt before the dirt shader takes it.
        PaintShop.SCRATCH_DRAW_MATRIX.reset();
        PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(-mXScroll, 184);
        mDirtShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
        PaintShop.LEVEL_PAINT.setShader(mDirtShader);
        // The dirt fills everything from the ground line to the bottom of the canvas.
        canvas.drawRect(0, 184, canvas.getWidth(), canvas.getHeight(), PaintShop.LEVEL_PAINT);
    }

    @Override
    public void drawForeground(Screen screen, Canvas canvas)
    {
    }

}
