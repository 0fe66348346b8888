/*
 * Shared base for the suburb levels. It numbers every bitmap these levels use, supplies the
 * matching drawable list and music, and paints a layered, scrolling backdrop. create() builds
 * repeating tile shaders, the clouds and a randomized row of houses, then calls the subclass hooks
 * createInteractives, createObjects and createTriggers in that order. drawBackground() then draws,
 * back to front, the sky, hills, dirt, sidewalk, grass and houses, each shifted by the level's
 * horizontal scroll at its own rate. Subclasses supply the level width, the start positions and
 * the placed objects.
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

import java.util.ArrayList;
import java.util.Collections;

public abstract class LevelSuburb extends Level {

    /**
     * Each id below gets its value from sNextId in the order the static block assigns them,
     * counting up from 0. TILE_SIDEWALK is 0, BG_SKY is 4, ITEM_CAR1 is 25 and TENTACLE_END is 37.
     */
    public final static int TILE_SIDEWALK;
    public final static int TILE_DIRT;
    public final static int TILE_GRASS;
    public final static int TILE_HILLS;

    public final static int BG_SKY;
    public final static int BG_CLOUD1;
    public final static int BG_CLOUD2;
    public final static int BG_CLOUD3;
    public final static int BG_CLOUD4;
    public final static int BG_CLOUD5;

    public final static int ITEM_HOUSE1;
    public final static int ITEM_HOUSE2;
    public final static int ITEM_HOUSE3;
    public final static int ITEM_HOUSE4;
    public final static int ITEM_HOUSE5;

    public final static int ITEM_GARAGE1;
    public final static int ITEM_GARAGE2;

    public final static int ITEM_TREE1;
    public final static int ITEM_TREE2;

    public final static int ITEM_HEDGE;
    public final static int ITEM_HEDGE_WIDE;

    public final static int ITEM_FENCE_WHITE;
    public final static int ITEM_FENCE_WHITE_WIDE;
    public final static int ITEM_FENCE_BLACK;
    public final static int ITEM_FENCE_BLACK_WIDE;

    public final static int ITEM_CAR1;
    public final static int ITEM_CAR2;
    public final static int ITEM_CAR3;
    public final static int ITEM_CAR4;
    public final static int ITEM_CAR5;
    public final static int ITEM_CAR6;
    public final static int ITEM_CAR7;
    public final static int ITEM_CAR8;
    public final static int ITEM_CAR9;
    public final static int ITEM_CAR10;

    public final static int TENTACLE;
    public final static int TENTACLE_BASE;
    public final static int TENTACLE_END;

    /**
     * Holds one drawable per id, at the position equal to that id (38 entries). A new id must be
     * inserted in the static block and in this array at the same spot, or every id after it pairs
     * with the wrong drawable.
     */
    private final static int[] RES;
    /**
     * The ten car ids, handed by subclasses to createRandomCar so that each placed car picks from
     * this set.
     */
    protected final static int[] CARS;

    /**
     * Only used while the static block runs, to hand out consecutive ids.
     */
    private static int sNextId = 0;

    static {
        TILE_SIDEWALK       = sNextId++;
        TILE_DIRT           = sNextId++;
        TILE_GRASS          = sNextId++;
        TILE_HILLS          = sNextId++;

        BG_SKY              = sNextId++;
        BG_CLOUD1           = sNextId++;
        BG_CLOUD2           = sNextId++;
        BG_CLOUD3           = sNextId++;
        BG_CLOUD4           = sNextId++;
        BG_CLOUD5           = sNextId++;

        ITEM_HOUSE1         = sNextId++;
        ITEM_HOUSE2         = sNextId++;
        ITEM_HOUSE3         = sNextId++;
        ITEM_HOUSE4         = sNextId++;
        ITEM_HOUSE5         = sNextId++;

        ITEM_GARAGE1        = sNextId++;
        ITEM_GARAGE2        = sNextId++;

        ITEM_TREE1          = sNextId++;
        ITEM_TREE2          = sNextId++;

        ITEM_HEDGE          = sNextId++;
        ITEM_HEDGE_WIDE     = sNextId++;

        ITEM_FENCE_WHITE           = sNextId++;
        ITEM_FENCE_WHITE_WIDE      = sNextId++;
        ITEM_FENCE_BLACK           = sNextId++;
        ITEM_FENCE_BLACK_WIDE      = sNextId++;

        ITEM_CAR1           = sNextId++;
        ITEM_CAR2           = sNextId++;
        ITEM_CAR3           = sNextId++;
        ITEM_CAR4           = sNextId++;
        ITEM_CAR5           = sNextId++;
        ITEM_CAR6           = sNextId++;
        ITEM_CAR7           = sNextId++;
        ITEM_CAR8           = sNextId++;
        ITEM_CAR9           = sNextId++;
        ITEM_CAR10          = sNextId++;

        TENTACLE            = sNextId++;
        TENTACLE_BASE       = sNextId++;
        TENTACLE_END        = sNextId++;

        RES = new int[] {
                R.drawable.level_tile_sidewalk,
                R.drawable.level_tile_suburb_under,
                R.drawable.level_tile_suburb_grass,
                R.drawable.level_tile_hills,
                R.drawable.level_bg_suburb,
                R.drawable.level_cloud1,
                R.drawable.level_cloud2,
                R.drawable.level_cloud3,
                R.drawable.level_cloud4,
                R.drawable.level_cloud5,
                R.drawable.level_suburb_house1,
                R.drawable.level_suburb_house2,
                R.drawable.level_suburb_house3,
                R.drawable.level_suburb_house4,
                R.drawable.level_suburb_house5,
                R.drawable.level_suburb_garage1,
                R.drawable.level_suburb_garage2,
                R.drawable.level_suburb_tree1,
                R.drawable.level_suburb_tree2,
                R.drawable.level_suburb_hedge,
                R.drawable.level_suburb_hedge_wide,
                R.drawable.level_suburb_fence_white,
                R.drawable.level_suburb_fence_white_wide,
                R.drawable.level_suburb_fence_black,
                R.drawable.level_suburb_fence_black_wide,
                R.drawable.level_car1,
                R.drawable.level_car2,
                R.drawable.level_car3,
                R.drawable.level_car4,
                R.drawable.level_car5,
                R.drawable.level_car6,
                R.drawable.level_car7,
                R.drawable.level_car8,
                R.drawable.level_car9,
                R.drawable.level_car10,
                R.drawable.boss_tentacle,
                R.drawable.boss_tentacle_dark,
                R.drawable.boss_tentacle_end
        };

        CARS = new int[]{
                ITEM_CAR1,
                ITEM_CAR2,
                ITEM_CAR3,
                ITEM_CAR4,
                ITEM_CAR5,
                ITEM_CAR6,
                ITEM_CAR7,
                ITEM_CAR8,
                ITEM_CAR9,
                ITEM_CAR10
        };
    }

    /**
     * These stay null until create() runs, so drawBackground() must not be called before create().
     */
    private BitmapShader mSideWalkShader;
    private BitmapShader mDirtShader;
    private BitmapShader mGrassShader;
    private BitmapShader mHillShader;

    /**
     * Parallel lists: mBuildingOffsets.get(i) is the level x at which mBuildings.get(i) starts.
     */
    private final ArrayList<House> mBuildings = new ArrayList<House>();
    private final ArrayList<Integer> mBuildingOffsets = new ArrayList<Integer>();

    public LevelSuburb(WorldContainer worldContainer, int levelID, int nextId) {
        super(worldContainer, levelID, nextId);
    }

    @Override
    public int[] getLevelResources() {
        return RES;
    }

    @Override
    public int getLevelMusic() {
        return AppBoss.MUSIC_LEVEL_A;
    }

    @Override
    public void drawBackground(Screen screen, Canvas canvas) {
        Bitmap bg = mWorldContainer.getBitmapManager().getLevel(BG_SKY);
        // Maps scroll 0..getWidth()-430 linearly onto a sky shift of 0..bitmapWidth-430, so the
        // sky moves slower than the level. With a 640-wide bitmap and a 2048-wide level, scroll
        // 809 gives 809*210/1618 = 105, and full scroll 1618 gives 210, putting the sky's right
        // edge at x 430.
        float cpx = (float) (mXScroll*(bg.getWidth()-430)) / (getWidth()-430);
        canvas.drawBitmap(bg, -cpx, 0.0f, null);

        PaintShop.SCRATCH_DRAW_MATRIX.reset();
        // Hills scroll at 0.8 of the level rate for parallax. The y translation of 111 aligns the
        // tile's top with the top of the 111..184 band drawn below.
        PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(-mXScroll*0.8f, 111.0f);
        mHillShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
        PaintShop.LEVEL_PAINT.setShader(mHillShader);
        canvas.drawRect(0.0f, 111.0f, canvas.getWidth(), 184.0f, PaintShop.LEVEL_PAINT);

        // Sidewalk and dirt share one matrix that scrolls at the full level rate, with the tile
        // origin at y 184.
        PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(-mXScroll, 184.0f);
        mSideWalkShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
        mDirtShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
        PaintShop.LEVEL_PAINT.setShader(mDirtShader);
        // The dirt fills from y 188 to the bottom, and the sidewalk then takes the 4-pixel strip
        // from 184 to 188.
        canvas.drawRect(0.0f, 188.0f, canvas.getWidth(), canvas.getHeight(), PaintShop.LEVEL_PAINT);
        PaintShop.LEVEL_PAINT.setShader(mSideWalkShader);
        canvas.drawRect(0.0f, 184.0f, canvas.getWidth(), 188.0f, PaintShop.LEVEL_PAINT);
        // Shifting the same matrix up by 33 puts the grass tile's origin at y 151, the top of its
        // 151..184 band. That band is drawn after the hills and covers their lower part.
        PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(0.0f, -33.0f);
        mGrassShader.setLocalMatrix(PaintShop.SCRATCH_DRAW_MATRIX);
        PaintShop.LEVEL_PAINT.setShader(mGrassShader);
        canvas.drawRect(0.0f, 151.0f, canvas.getWidth(), 184.0f, PaintShop.LEVEL_PAINT);
        // LEVEL_PAINT is shared through PaintShop, so its shader is cleared to keep later draws
        // with that paint from using the grass tile.
        PaintShop.LEVEL_PAINT.setShader(null);

        // Houses are drawn last so that they sit over the grass and ground layers.
        drawBuildings(canvas, mBuildings, mBuildingOffsets, mWorldContainer.getWorld().getLevel().getXScroll());
    }

    private void drawBuildings(Canvas canvas, ArrayList<House> houses, ArrayList<Integer> offsets, int scroll) {
        int total = houses.size();
        for (int i=0; i < total; i++) {
            // Each house is drawn at its level offset minus the scroll, so houses move at the same
            // rate as the sidewalk.
            houses.get(i).draw(canvas, mWorldContainer.getBitmapManager(), offsets.get(i) - scroll);
        }
    }

    @Override
    public void drawForeground(Screen screen, Canvas canvas) {
    }

    @Override
    public void create(boolean reset) {
        // All four tiles repeat on both axes, which lets drawRect fill bands of any width from one
        // small bitmap.
        mSideWalkShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(TILE_SIDEWALK), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mDirtShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(TILE_DIRT), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mGrassShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(TILE_GRASS), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mHillShader = new BitmapShader(mWorldContainer.getBitmapManager().getLevel(TILE_HILLS), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        createClouds(new Bitmap[] {
                mWorldContainer.getBitmapManager().getLevel(BG_CLOUD1),
                mWorldContainer.getBitmapManager().getLevel(BG_CLOUD2),
                mWorldContainer.getBitmapManager().getLevel(BG_CLOUD3),
                mWorldContainer.getBitmapManager().getLevel(BG_CLOUD4),
                mWorldContainer.getBitmapManager().getLevel(BG_CLOUD5)
        }, 16);
        // The house row is laid out across the full level width at scale 1.0, once for each call
        // to create().
        createBuildingsList(mBuildings, mBuildingOffsets, getWidth(), 1.0f);
        // The hooks run after the shaders, clouds and houses are built.
        createInteractives(reset);
        createObjects(reset);
        createTriggers(reset);
    }

    private void createBuildingsList(ArrayList<House> buildings, ArrayList<Integer> buildingOffsets, int width, float totalScaling) {
        final ArrayList<Integer> bTypes = new ArrayList<Integer>();
        for (int i=0; i < House.TYPE_LIST.length; i++) {
            bTypes.add(i);
        }

        // Holds the type placed last, so that a new shuffle never starts with the same house type
        // twice in a row. It starts at -1, which matches no type.
        int lastIndex = -1;
        // The first house starts 0 to 95 units left of the level edge, so the row does not always
        // begin flush at x 0.
        int xPos = mRandom.nextInt(96) * -1;
        // Starting at the end of the bag forces a shuffle before the first house is placed.
        int index = bTypes.size();
        // Houses are added until the next start x reaches the scaled width. The last house may
        // extend past the level's right edge.
        while (xPos < width*totalScaling) {
            // Shuffle-bag order: every type is used once per round before any repeats. With 5
            // types and 8 houses needed, the first 5 come from one shuffle and the next 3 come
            // from a new one.
            if (index == bTypes.size()) {
                Collections.shuffle(bTypes, mRandom);
                index = 0;
                // If the new round would start with the type just placed, that slot is skipped.
                // That type is then left out of this round rather than placed next to itself.
                if (bTypes.get(0) == lastIndex) {
                    index++;
                }
            }
            int typeNext = bTypes.get(index);
            House build = new House(typeNext, mRandom, totalScaling);
            buildings.add(build);
            index++;
            buildingOffsets.add(xPos);
            // The compound assignment truncates the scaled width back to int, so with scaling 1.0
            // the houses butt edge to edge.
            xPos += build.getWidth(mWorldContainer.getBitmapManager()) * totalScaling;
            lastIndex = typeNext;
        }
    }

    public static int getHouseBitmapIndex(House house) {
        // Maps a house type to its bitmap id. Any type not listed falls back to ITEM_HOUSE1.
        return  house.getType() == House.TYPE_REG_1 ? ITEM_HOUSE1 :
                house.getType() == House.TYPE_REG_2 ? ITEM_HOUSE2 :
                house.getType() == House.TYPE_WINGED ? ITEM_HOUSE3 :
                house.getType() == House.TYPE_COLONIAL ? ITEM_HOUSE4 :
                house.getType() == House.TYPE_ATTACHED ? ITEM_HOUSE5 :
                ITEM_HOUSE1;
    }

    public static int getGarageBitmapIndex(House house) {
        // Only TYPE_REG_2 gets the second garage bitmap. Every other type, including the unlisted
        // ones, uses ITEM_GARAGE1.
        return  house.getType() == House.TYPE_REG_1 ? ITEM_GARAGE1 :
                house.getType() == House.TYPE_REG_2 ? ITEM_GARAGE2 :
                ITEM_GARAGE1;
    }
}
