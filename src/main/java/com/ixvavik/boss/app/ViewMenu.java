/*
 * Implements a menu screen that draws into a fixed 430x240 offscreen bitmap and scales that bitmap
 * onto the view, so all layout and hit rectangles use that one coordinate space. On the first
 * draw, measure sizes the cache and calls the subclass's onMeasured, which must call setInputs.
 * Then each draw runs drawContent into the cache and copies it out. Touches are mapped back with
 * reverseX and reverseY and matched against mInputs. The first six inputs are shared header and
 * footer controls handled in onButtonHit, and the rest belong to the subclass. Text and bitmap
 * drawing share static paints and scratch rects from PaintShop, so each draw step sets colour,
 * size and bounds before using them.
 */
package com.ixvavik.boss.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.ui.Interface;

import java.text.DateFormat;

public abstract class ViewMenu extends View {

    /**
     * A press counts as long only when the time between down and up is strictly greater than this
     * many milliseconds.
     */
    private static final long LONG_PRESS_DURATION = 500;

    /**
     * One decoded bitmap per RES entry, indexed by the BITMAP_* constants. It can be sized here
     * because the static block has filled RES before any instance exists.
     */
    private final Bitmap[] BITMAP = new Bitmap[RES.length];

    /**
     * Count of shared inputs at the front of mInputs. Subclass rects start at this index.
     */
    protected static final int BASE_INPUTS = 6;

    /**
     * Index into mInputs of the rect hit by the last ACTION_DOWN, or -1 when no press is active.
     */
    protected int mButtonDownIndex;
    /**
     * True while the pointer is over the pressed rect. It drives the blue highlight colour.
     */
    protected boolean mButtonOver;
    protected long mButtonDownTime;

    protected static final int BITMAP_LOGO;
    protected static final int BITMAP_TAG_WOLFF;
    protected static final int BITMAP_TAG_VOID;
    protected static final int BITMAP_NAV_BAR;

    protected static final int BITMAP_CONTROLLER_WHITE;
    protected static final int BITMAP_CONTROLLER_GREEN;

    protected static final int BITMAP_BUTTON;
    protected static final int BITMAP_BUTTON_SLIM;

    protected static final int BITMAP_CHECK_OFF;
    protected static final int BITMAP_CHECK_ON;

    protected static final int BITMAP_SOUND_OFF;
    protected static final int BITMAP_SOUND_ON;
    protected static final int BITMAP_MUSIC_OFF;
    protected static final int BITMAP_MUSIC_ON;

    protected static final int BITMAP_DIFFICULTY_NORMAL;
    protected static final int BITMAP_DIFFICULTY_HARD;
    protected static final int BITMAP_DIFFICULTY_LOL;
    protected static final int BITMAP_DIFFICULTY_SMALL_NORMAL;
    protected static final int BITMAP_DIFFICULTY_SMALL_HARD;
    protected static final int BITMAP_DIFFICULTY_SMALL_LOL;

    protected static final int BITMAP_UPGRADE_OFF;
    protected static final int BITMAP_UPGRADE_ON;

    protected static final int BITMAP_UPGRADE_APPLIED;
    protected static final int BITMAP_UPGRADE_ARMOR;
    protected static final int BITMAP_UPGRADE_FUSION;
    protected static final int BITMAP_UPGRADE_ELECTRONIC;
    protected static final int BITMAP_UPGRADE_BALLISTIC;
    protected static final int BITMAP_UPGRADE_HELP;

    protected static final int BITMAP_PLAYER_0;
    protected static final int BITMAP_PLAYER_1;
    protected static final int BITMAP_PLAYER_2;

    private static final int[] RES;

    /**
     * Hands out consecutive indices while the static block runs.
     */
    private static int nextIndex = 0;

    static {
        // Each constant takes the next index, so this order must match the RES array entry for
        // entry. For example, BITMAP_LOGO is 0 and selects ui_app_bg, and BITMAP_PLAYER_2 is 30,
        // the last entry.
        BITMAP_LOGO = nextIndex++;
        BITMAP_TAG_WOLFF = nextIndex++;
        BITMAP_TAG_VOID = nextIndex++;
        BITMAP_NAV_BAR = nextIndex++;
        BITMAP_CONTROLLER_WHITE = nextIndex++;
        BITMAP_CONTROLLER_GREEN = nextIndex++;
        BITMAP_BUTTON = nextIndex++;
        BITMAP_BUTTON_SLIM = nextIndex++;
        BITMAP_CHECK_OFF = nextIndex++;
        BITMAP_CHECK_ON = nextIndex++;
        BITMAP_SOUND_OFF = nextIndex++;
        BITMAP_SOUND_ON = nextIndex++;
        BITMAP_MUSIC_OFF = nextIndex++;
        BITMAP_MUSIC_ON = nextIndex++;
        BITMAP_DIFFICULTY_NORMAL = nextIndex++;
        BITMAP_DIFFICULTY_HARD = nextIndex++;
        BITMAP_DIFFICULTY_LOL = nextIndex++;
        BITMAP_DIFFICULTY_SMALL_NORMAL = nextIndex++;
        BITMAP_DIFFICULTY_SMALL_HARD = nextIndex++;
        BITMAP_DIFFICULTY_SMALL_LOL = nextIndex++;
        BITMAP_UPGRADE_OFF = nextIndex++;
        BITMAP_UPGRADE_ON = nextIndex++;
        BITMAP_UPGRADE_APPLIED = nextIndex++;
        BITMAP_UPGRADE_ARMOR = nextIndex++;
        BITMAP_UPGRADE_FUSION = nextIndex++;
        BITMAP_UPGRADE_ELECTRONIC = nextIndex++;
        BITMAP_UPGRADE_BALLISTIC = nextIndex++;
        BITMAP_UPGRADE_HELP = nextIndex++;
        BITMAP_PLAYER_0 = nextIndex++;
        BITMAP_PLAYER_1 = nextIndex++;
        BITMAP_PLAYER_2 = nextIndex++;

        // Entries are in the same order as the index constants. The 31 resources match the 31
        // indices handed out above.
        RES = new int[]{
                R.drawable.ui_app_bg,
                R.drawable.ui_app_tag_wolff,
                R.drawable.ui_app_tag_void,
                R.drawable.ui_app_nav_bar,
                R.drawable.ui_app_controller_white,
                R.drawable.ui_app_controller_green,
                R.drawable.ui_button,
                R.drawable.ui_button_slim,
                R.drawable.ui_check_off,
                R.drawable.ui_check_on,
                R.drawable.ui_sound_off,
                R.drawable.ui_sound_on,
                R.drawable.ui_music_off,
                R.drawable.ui_music_on,
                R.drawable.ui_app_difficulty_normal,
                R.drawable.ui_app_difficulty_hard,
                R.drawable.ui_app_difficulty_lol,
                R.drawable.ui_app_difficulty_small_normal,
                R.drawable.ui_app_difficulty_small_hard,
                R.drawable.ui_app_difficulty_small_lol,
                R.drawable.ui_app_upgrade_off,
                R.drawable.ui_app_upgrade_on,
                R.drawable.ui_app_upgrade_applied,
                R.drawable.ui_app_upgrade_armor,
                R.drawable.ui_app_upgrade_fusion,
                R.drawable.ui_app_upgrade_electronic,
                R.drawable.ui_app_upgrade_ballistic,
                R.drawable.ui_tutorial_upgrades,
                R.drawable.ui_dialog_icon_player1,
                R.drawable.ui_dialog_icon_player2,
                R.drawable.ui_dialog_icon_player3,
        };
    }

    /**
     * Stays false until the first draw, because the view size is only known then.
     */
    private boolean mMeasured;
    private int mViewWidth;
    private int mViewHeight;

    /**
     * Offscreen canvas over mCache. drawContent draws into it before the cache is scaled from
     * mCacheSrc to mCacheDst.
     */
    private Canvas mCacheCanvas;
    private Bitmap mCache;
    private Rect mCacheSrc;
    private Rect mCacheDst;

    protected DateFormat mDateFormat;

    /**
     * Hit rects in cache coordinates. They stay null until onMeasured calls setInputs, and touches
     * are ignored until then.
     */
    protected Rect[] mInputs;

    protected ActivityBoss mActivityBoss;

    public ViewMenu(Context context) {
        super(context);
        mMeasured = false;
        mButtonDownIndex = -1;
        mButtonOver = false;
        // Every constructor resets the press state and then decodes all bitmaps through init.
        init();
    }

    public ViewMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMeasured = false;
        mButtonDownIndex = -1;
        mButtonOver = false;
        init();
    }

    public ViewMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMeasured = false;
        mButtonDownIndex = -1;
        mButtonOver = false;
        init();
    }

    public void setActivity(ActivityBoss activityBoss) {
        mActivityBoss = activityBoss;
    }

    protected void init() {
        // Short date and time format, used for save-game timestamps in drawGameEntry.
        mDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        PaintShop.init(getContext().getAssets());
        Resources res = getResources();
        // Decodes every drawable listed in RES for each new view instance.
        for (int i = 0; i < RES.length; ++i) {
            BITMAP[i] = BitmapFactory.decodeResource(res, RES[i]);
        }
    }

    protected Bitmap getBitmap(int index) {
        return BITMAP[index];
    }

    protected void setInputs(Rect[] selectionRects) {
        // The array holds the six shared rects followed by the subclass rects. For example, 7
        // selection rects give 13 entries, with the subclass rects at 6 to 12.
        mInputs = new Rect[selectionRects.length + BASE_INPUTS];
        // Index 0 is the account row, 1 is sound, 2 is music, 3 is the top-left strip, and 4 and 5
        // are the footer tags. onButtonHit and drawContent depend on these positions.
        mInputs[0] = new Rect(0, 16, 160, 38);
        mInputs[1] = new Rect(56, 190, 80, 214);
        mInputs[2] = new Rect(108, 190, 132, 214);
        mInputs[3] = new Rect(0, 0, 130, 16);
        mInputs[4] = new Rect(0, 222, 164, 240);
        mInputs[5] = new Rect(222, 222, 430, 240);

        for (int i = 0; i < selectionRects.length; ++i) {
            // Stores the caller's Rect objects themselves, so later changes to them move the hit
            // areas.
            mInputs[i + BASE_INPUTS] = selectionRects[i];
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No hit areas exist before the first draw, so the event is not consumed.
        if (mInputs == null) return false;

        // Saved before the reset below, so an ACTION_UP can still be compared with the rect that
        // was pressed.
        int lastButtonDownIndex = mButtonDownIndex;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mButtonDownIndex = -1;
        }

        // Converts the touch point into the 430x240 cache space that the rects use.
        int x = reverseX(event.getX());
        int y = reverseY(event.getY());

        mButtonOver = false;
        for (int i = 0; i < mInputs.length; ++i) {
            if (mInputs[i].contains(x, y)) {
                // A hit fires only when the finger lifts inside the same rect it went down in.
                // Lifting elsewhere just clears the press.
                if (event.getAction() == MotionEvent.ACTION_UP && i == lastButtonDownIndex) {
                    boolean longPress = System.currentTimeMillis() - mButtonDownTime > LONG_PRESS_DURATION;
                    onButtonHit(i, longPress);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonDownIndex = i;
                    mButtonDownTime = System.currentTimeMillis();
                    mButtonOver = true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // While dragging, the highlight shows only when the finger is back over the
                    // originally pressed rect.
                    mButtonOver = mButtonDownIndex == i;
                }
                postInvalidate();
                // Any touch inside a rect is consumed and triggers a redraw so the highlight
                // updates.
                return true;
            }
        }

        postInvalidate();
        // Outside every rect, the event is still consumed while a press is in progress. This keeps
        // the move and up events coming.
        return mButtonDownIndex != -1;
    }

    // Returns -1 for the shared base inputs, otherwise the index relative to the subclass inputs.
    protected int onButtonHit(int index, boolean longPress) {
        // The select sound plays for every hit, including those that subclasses go on to handle.
        AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT);

        int result = -1;
        if (index == 0) {
            mActivityBoss.launchAccount();
        } else if (index == 1) {
            SettingsBoss.setOptionSound(!SettingsBoss.isOptionSound());
        } else if (index == 2) {
            SettingsBoss.setOptionMusic(!SettingsBoss.isOptionMusic());
            mActivityBoss.onMusicToggle();
        } else if (index == 3) {
            // The top-left strip only acts in the free version.
            if (AppBoss.isFreeVersion()) {
                mActivityBoss.launchFullVersionStore(false, null);
            }
        } else if (index == 4) {
            mActivityBoss.launchIxvaVik();
        } else if (index == 5) {
            mActivityBoss.launchVoidHaven();
        } else {
            // Subclass rects are renumbered from zero. For example, mInputs index 8 returns 2.
            result = index - BASE_INPUTS;
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas) {

        if (!mMeasured) {
            // Sizes the cache and lets the subclass set its inputs before the first drawContent,
            // which reads mInputs.
            measure(canvas);
        }

        // Clears the whole cache to dark grey each frame before content is redrawn.
        mCacheCanvas.drawColor(0xFF333333);
        drawContent(mCacheCanvas);
        // Scales the 430x240 cache to the full view size through mCacheSrc and mCacheDst.
        canvas.drawBitmap(mCache, mCacheSrc, mCacheDst, PaintShop.BITMAP_PAINT);
    }

    protected void drawContent(Canvas canvas) {
        PaintShop.TEXT_PAINT.setTextSize(8);
        PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.LEFT);
        // The demo text turns blue only while input 3 is pressed and the pointer is still over it.
        PaintShop.TEXT_PAINT.setColor(((mButtonDownIndex == 3) && mButtonOver) ? 0xFF004ECF : 0xFFFFFFFF);
        if (AppBoss.isFreeVersion()) {
            Interface.drawShadowText(canvas, getResources().getString(R.string.demo), 4, 12, 1,
                    PaintShop.TEXT_PAINT);
        }

        Bitmap b = getBitmap(BITMAP_NAV_BAR);
        PaintShop.SCRATCH_DRAW_RECT_SRC.set(0, 0, b.getWidth(), b.getHeight());
        // Stretches the nav bar across the full canvas width between y 16 and 32. It is then moved
        // to sit 2 pixels above the bottom edge for a second copy.
        PaintShop.SCRATCH_DRAW_RECT_DST.set(0, 16, canvas.getWidth(), 32);
        canvas.drawBitmap(b, PaintShop.SCRATCH_DRAW_RECT_SRC, PaintShop.SCRATCH_DRAW_RECT_DST, null);
        PaintShop.SCRATCH_DRAW_RECT_DST.offsetTo(0, canvas.getHeight() - b.getHeight() - 2);
        canvas.drawBitmap(b, PaintShop.SCRATCH_DRAW_RECT_SRC, PaintShop.SCRATCH_DRAW_RECT_DST, null);

        b = getBitmap(BITMAP_LOGO);
        // The logo is centred vertically at x 24.
        canvas.drawBitmap(b, 24, (canvas.getHeight() - b.getHeight()) / 2, null);

        b = getBitmap(BITMAP_TAG_WOLFF);
        canvas.drawBitmap(b, 4, canvas.getHeight() - b.getHeight() - 4, null);
        b = getBitmap(BITMAP_TAG_VOID);
        canvas.drawBitmap(b, canvas.getWidth() - b.getWidth() - 4, canvas.getHeight() - b.getHeight() - 5, null);

        // The controller icon is green when signed in. The username beside it turns blue while
        // input 0 is pressed and held over.
        b = getBitmap(mActivityBoss.isSignedIn() ? BITMAP_CONTROLLER_GREEN : BITMAP_CONTROLLER_WHITE);
        PaintShop.TEXT_PAINT.setColor((mButtonDownIndex == 0 && mButtonOver) ? 0xFF004ECF : 0xFFFFFFFF);
        canvas.drawBitmap(b, 12, 20, null);
        Interface.drawShadowText(canvas, mActivityBoss.getUsername(), 28, 28, 1,
                PaintShop.TEXT_PAINT);

        b = getBitmap(SettingsBoss.isOptionSound() ? BITMAP_SOUND_ON : BITMAP_SOUND_OFF);
        // Centres the icon on its hit rect. For example, mInputs[1] spans 56 to 80, so a
        // 16-pixel-wide icon lands at 68 - 8 = 60.
        canvas.drawBitmap(
                b,
                mInputs[1].centerX() - b.getWidth() / 2,
                mInputs[1].centerY() - b.getHeight() / 2,
                null
        );
        b = getBitmap(SettingsBoss.isOptionMusic() ? BITMAP_MUSIC_ON : BITMAP_MUSIC_OFF);
        canvas.drawBitmap(
                b,
                mInputs[2].centerX() - b.getWidth() / 2,
                mInputs[2].centerY() - b.getHeight() / 2,
                null
        );
    }

    protected void drawGameEntry(Canvas canvas, SaveGame g, int x, int y, int color) {
        PaintShop.TEXT_PAINT.setColor(color);
        // Fills a 37-pixel square in the given colour behind the player portrait.
        canvas.drawRect(x, y, x + 37, y + 37, PaintShop.TEXT_PAINT);

        PaintShop.SCRATCH_DRAW_MATRIX.reset();
        // The portrait is drawn at half size, inset by one pixel inside the square.
        PaintShop.SCRATCH_DRAW_MATRIX.setScale(0.5f, 0.5f);
        PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(x + 1, y + 1);
        canvas.drawBitmap(getBitmap(getPlayerTypeImage(g.getPlayerType())), PaintShop.SCRATCH_DRAW_MATRIX, null);

        // Relies on the three small difficulty bitmaps being consecutive. For example, difficulty
        // 1 selects BITMAP_DIFFICULTY_SMALL_HARD.
        Bitmap b = getBitmap(BITMAP_DIFFICULTY_SMALL_NORMAL + g.getDifficulty());
        // The difficulty badge is aligned to the bottom-right corner of the square.
        canvas.drawBitmap(b, x + 37 - b.getWidth(), y + 37 - b.getHeight(), null);

        int offset = 0;
        Interface.drawShadowText(canvas, getResources().getStringArray(R.array.level_names)[g.getCurrentLevel()],
                x + 44 + offset, y + 16, 1, PaintShop.TEXT_PAINT);

        // A cloud-synced save gets a green controller icon and pushes the date 16 pixels to the
        // right.
        if (g.isCloudSynced()) {
            canvas.drawBitmap(getBitmap(BITMAP_CONTROLLER_GREEN), x + 44 + offset, y + 24, null);
            offset += 16;
        }

        Interface.drawShadowText(canvas, mDateFormat.format(g.getDate()),
                x + 44 + offset, y + 32, 1, PaintShop.TEXT_PAINT);
    }

    private static int getPlayerTypeImage(int playerType) {
        int image;
        switch (playerType) {
            case SaveGame.PLAYER_TYPE_GUY:
                image = BITMAP_PLAYER_0;
                break;
            case SaveGame.PLAYER_TYPE_GIRL:
                image = BITMAP_PLAYER_1;
                break;
            case SaveGame.PLAYER_TYPE_PIRATE:
                image = BITMAP_PLAYER_2;
                break;
            // An unknown player type falls back to the first portrait.
            default:
                image = BITMAP_PLAYER_0;
                break;
        }
        return image;
    }

    protected abstract void onMeasured();

    private void measure(Canvas canvas) {
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        // Swaps the sides so the longer one is treated as width. This keeps the landscape layout
        // even if the view reports a portrait size.
        if (mViewHeight > mViewWidth) {
            mViewWidth = getHeight();
            mViewHeight = getWidth();
        }

        mCacheSrc = new Rect(0, 0, 430, 240);
        mCacheDst = new Rect(0, 0, mViewWidth, mViewHeight);

        // The cache always has the fixed 430x240 layout size, whatever the screen resolution.
        mCache = Bitmap.createBitmap(mCacheSrc.width(), mCacheSrc.height(), Bitmap.Config.ARGB_8888);
        mCacheCanvas = new Canvas(mCache);

        // Runs after the cache exists and before mMeasured is set. Inputs must be in place when
        // this returns, because draw calls drawContent next.
        onMeasured();

        mMeasured = true;
    }

    public boolean isMeasured() {
        return mMeasured;
    }

    public float getViewWidth() {
        return mViewWidth;
    }

    public float getViewHeight() {
        return mViewHeight;
    }

    // Maps a screen coordinate onto the 430x240 cache canvas.
    public int reverseX(float x) {
        // For example, on an 860-pixel-wide view, x 430 maps to 430 / 860 * 430 = 215.
        x = x / mViewWidth * 430;
        return (int) x;
    }

    public int reverseY(float y) {
        // Same scaling against the 240-pixel cache height.
        y = y / mViewHeight * 240;
        return (int) y;
    }

}
