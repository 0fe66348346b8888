/*
 * Loads and serves the game's sprite bitmaps from Android drawable resources. Integer constants
 * are handed out in declaration order and used as indexes into parallel resource-id tables: one
 * flat table for items and UI, and one row per playable character. The load methods decode those
 * tables into per-instance Bitmap arrays, and the getters index those arrays with the same
 * constants. Callers must load a group before reading from it. Level bitmaps come from
 * caller-supplied ids and can be freed with recycleLevel.
 */
package com.ixvavik.boss.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvavik.boss.R;

/**
 * The lookup tables and constants are static and shared by every instance, while the decoded
 * bitmaps belong to each instance and stay null until that instance's load methods run.
 */
public class BitmapManager {

    /**
     * Each I++ hands out the current value and then increments, so the constants run from 0 with
     * no gaps in declaration order: ITEM_GUMBALL is 0, ITEM_GUMBALL_STEP7 is 13,
     * ITEM_PROJECTILE_BULLET is 14 and UI_DIALOG_ICON_SIGNAL is 88. RES must list its 89 drawables
     * in exactly this order. A constant added without a drawable at the same position makes every
     * later lookup return the wrong bitmap.
     */
    private static int I = 0;

    /*
    ====================================
    STATIONARY ITEMS
    ====================================
    */

    /** Gumball frames */
    public static final int ITEM_GUMBALL                 = I++;
    /**
     * The step frames below are consecutive (6 to 13), and ANIMATION_GUMBALL_WALK cycles through
     * them.
     */
    public static final int ITEM_GUMBALL_JUMP            = I++;
    public static final int ITEM_GUMBALL_HOVER           = I++;
    public static final int ITEM_GUMBALL_GUARD           = I++;
    public static final int ITEM_GUMBALL_SMASH           = I++;
    public static final int ITEM_GUMBALL_OPEN            = I++;
    public static final int ITEM_GUMBALL_STEP0           = I++;
    public static final int ITEM_GUMBALL_STEP1           = I++;
    public static final int ITEM_GUMBALL_STEP2           = I++;
    public static final int ITEM_GUMBALL_STEP3           = I++;
    public static final int ITEM_GUMBALL_STEP4           = I++;
    public static final int ITEM_GUMBALL_STEP5           = I++;
    public static final int ITEM_GUMBALL_STEP6           = I++;
    public static final int ITEM_GUMBALL_STEP7           = I++;

    /** Projectiles */
    public static final int ITEM_PROJECTILE_BULLET       = I++;
    public static final int ITEM_PROJECTILE_GRENADE      = I++;
    public static final int ITEM_PROJECTILE_MISSILE      = I++;

    public static final int ITEM_PROJECTILE_BALL_RED     = I++;
    public static final int ITEM_PROJECTILE_BALL_FIRE    = I++;
    public static final int ITEM_PROJECTILE_BALL_BLUE    = I++;

    public static final int ITEM_PROJECTILE_LASER_RED    = I++;
    public static final int ITEM_PROJECTILE_LASER_ORANGE = I++;
    public static final int ITEM_PROJECTILE_LASER_BLUE   = I++;

    public static final int ITEM_PROJECTILE_BOMB         = I++;

    /** Baddies */
    public static final int ITEM_BADDIE_SAW              = I++;
    public static final int ITEM_BADDIE_SAW_TRACKING     = I++;

    public static final int ITEM_BADDIE_DRONE            = I++;
    public static final int ITEM_BADDIE_DRONE_HEAVY      = I++;
    public static final int ITEM_BADDIE_DRONE_BOMB       = I++;
    public static final int ITEM_BADDIE_SWARM_PARENT     = I++;
    public static final int ITEM_BADDIE_SWARM_SPAWN      = I++;

    public static final int ITEM_BADDIE_DROPPER          = I++;
    public static final int ITEM_BADDIE_DROPPER_POD      = I++;
    public static final int ITEM_BADDIE_DROPPER_POD_FIRE = I++;

    public static final int ITEM_BADDIE_MINE             = I++;
    public static final int ITEM_BADDIE_MINE_ON          = I++;
    public static final int ITEM_BADDIE_MINE_EMP         = I++;
    public static final int ITEM_BADDIE_MINE_EMP_ON      = I++;

    /**
     * The turret base and barrel are separate entries, so each is fetched with its own get call.
     */
    public static final int ITEM_BADDIE_TURRET1_BASE     = I++;
    public static final int ITEM_BADDIE_TURRET1_BARREL   = I++;
    public static final int ITEM_BADDIE_TURRET2_BASE     = I++;
    public static final int ITEM_BADDIE_TURRET3_BASE     = I++;

    /** Crates */
    public static final int ITEM_CRATE_SMALL             = I++;
    public static final int ITEM_CRATE_BIG               = I++;
    public static final int ITEM_CRATE_STEEL_SMALL       = I++;
    public static final int ITEM_CRATE_STEEL_BIG         = I++;

    /** Components */
    public static final int ITEM_COMPONENT_ARMOR         = I++;
    public static final int ITEM_COMPONENT_FUSION        = I++;
    public static final int ITEM_COMPONENT_BALLISTIC     = I++;
    public static final int ITEM_COMPONENT_ELECTRONIC    = I++;

    /** Drops */
    public static final int ITEM_DROP_POINTS             = I++;
    public static final int ITEM_DROP_MUSHROOM           = I++;
    public static final int ITEM_DROP_GEM                = I++;



    /*
    ====================================
    INTERACTIVE UI ELEMENTS (WIDGETS)
    ====================================
    */

    public static final int UI_TOP_BAR                   = I++;
    /**
     * UI ids continue the same counter instead of restarting, so UI_TOP_BAR is 53 and
     * UI_BOTTOM_BAR is 54. Because of this, get serves item and UI sprites from one array.
     */
    public static final int UI_BOTTOM_BAR                = I++;
    public static final int UI_BOTTOM_BAR_ACTION         = I++;
    public static final int UI_BOTTOM_BAR_MOVEMENT       = I++;
    public static final int UI_BOTTOM_BAR_SEPARATOR      = I++;

    public static final int UI_BUTTON                    = I++;
    public static final int UI_BUTTON_SLIM               = I++;
    public static final int UI_BUTTON_SLIM_RED           = I++;
    public static final int UI_BUTTON_SLIM_BLUE          = I++;
    public static final int UI_BUTTON_PAUSE              = I++;
    public static final int UI_BUTTON_PAUSED             = I++;
    public static final int UI_BLOCKED                   = I++;
    public static final int UI_CHECK_OFF                 = I++;
    public static final int UI_CHECK_ON                  = I++;
    public static final int UI_SOUND_OFF                 = I++;
    public static final int UI_SOUND_ON                  = I++;
    public static final int UI_MUSIC_OFF                 = I++;
    public static final int UI_MUSIC_ON                  = I++;
    public static final int UI_CONTROLLER_WHITE          = I++;
    public static final int UI_CONTROLLER_GREEN          = I++;

    public static final int UI_WEAPON_BOX                = I++;
    public static final int UI_WEAPON_SELECT             = I++;
    public static final int UI_WEAPON_MG                 = I++;
    public static final int UI_WEAPON_LASER              = I++;
    public static final int UI_WEAPON_GRENADE            = I++;
    public static final int UI_WEAPON_MISSILE            = I++;

    public static final int UI_DIALOG_WINDOW             = I++;
    public static final int UI_DIALOG_ICON_INFO          = I++;
    public static final int UI_DIALOG_ICON_WARN          = I++;
    public static final int UI_DIALOG_ICON_WIN           = I++;
    public static final int UI_DIALOG_ICON_SETTINGS      = I++;
    public static final int UI_DIALOG_ICON_PLAYER1       = I++;
    public static final int UI_DIALOG_ICON_PLAYER2       = I++;
    public static final int UI_DIALOG_ICON_PLAYER3       = I++;
    public static final int UI_DIALOG_ICON_ALIEN1        = I++;
    public static final int UI_DIALOG_ICON_SIGNAL        = I++;



    // Indexed by the ITEM_ and UI_ constants above
    private static final int[] RES = {

        /** Items */
        R.drawable.gumball,
        R.drawable.gumball_jump,
        R.drawable.gumball_hover,
        R.drawable.gumball_guard,
        R.drawable.gumball_smash,
        R.drawable.gumball_open,
        R.drawable.gumball_step0,
        R.drawable.gumball_step1,
        R.drawable.gumball_step2,
        R.drawable.gumball_step3,
        R.drawable.gumball_step4,
        R.drawable.gumball_step5,
        R.drawable.gumball_step6,
        R.drawable.gumball_step7,

        R.drawable.projectile_bullet,
        R.drawable.projectile_grenade,
        R.drawable.projectile_missile,

        R.drawable.projectile_ball_red,
        R.drawable.projectile_ball_fire,
        R.drawable.projectile_ball_plasma,

        R.drawable.projectile_laser_red,
        R.drawable.projectile_laser_orange,
        R.drawable.projectile_laser_blue,
        R.drawable.projectile_bomb,

        R.drawable.baddie_saw,
        R.drawable.baddie_saw_tracking,

        R.drawable.baddie_drone,
        R.drawable.baddie_drone_heavy,
        R.drawable.baddie_drone_bomb,
        R.drawable.baddie_swarm_parent,
        R.drawable.baddie_swarm_spawn,

        R.drawable.baddie_dropper,
        R.drawable.baddie_dropper_pod,
        R.drawable.baddie_dropper_pod_fire,

        R.drawable.baddie_mine,
        R.drawable.baddie_mine_on,
        R.drawable.baddie_mine_emp,
        R.drawable.baddie_mine_emp_on,

        R.drawable.baddie_turret1_base,
        R.drawable.baddie_turret1_barrel,
        R.drawable.baddie_turret2_base,
        R.drawable.baddie_turret3_base,

        R.drawable.item_crate_small,
        R.drawable.item_crate_big,
        R.drawable.item_crate_steel_small,
        R.drawable.item_crate_steel_big,

        R.drawable.item_component_armor,
        R.drawable.item_component_fusion,
        R.drawable.item_component_ballistic,
        R.drawable.item_component_energy,

        R.drawable.item_drop_points,
        R.drawable.item_drop_mushroom,
        R.drawable.item_drop_gem,


        /** Actions and GUI */
        R.drawable.ui_top_bar,
        R.drawable.ui_bottom_bar,
        R.drawable.ui_bottom_bar_action,
        R.drawable.ui_bottom_bar_movement,
        R.drawable.ui_bottom_bar_separator,

        R.drawable.ui_button,
        R.drawable.ui_button_slim,
        R.drawable.ui_button_slim_red,
        R.drawable.ui_button_slim_blue,
        R.drawable.ui_button_pause,
        R.drawable.ui_button_paused,
        R.drawable.ui_blocked,
        R.drawable.ui_check_off,
        R.drawable.ui_check_on,
        R.drawable.ui_sound_off,
        R.drawable.ui_sound_on,
        R.drawable.ui_music_off,
        R.drawable.ui_music_on,
        R.drawable.ui_app_controller_white,
        R.drawable.ui_app_controller_green,

        R.drawable.ui_weapon_box,
        R.drawable.ui_weapon_select,
        R.drawable.ui_weapon_mg,
        R.drawable.ui_weapon_laser,
        R.drawable.ui_weapon_grenade,
        R.drawable.ui_weapon_missile,
        
        R.drawable.ui_dialog,
        R.drawable.ui_dialog_icon_info,
        R.drawable.ui_dialog_icon_warn,
        R.drawable.ui_dialog_icon_win,
        R.drawable.ui_dialog_icon_settings,
        R.drawable.ui_dialog_icon_player1,
        R.drawable.ui_dialog_icon_player2,
        R.drawable.ui_dialog_icon_player3,
        R.drawable.ui_dialog_icon_alien1,
        R.drawable.ui_dialog_icon_signal,
    };


    /*
    ====================================
    MOVING ANIMATION FRAMES
    ====================================
    */

    private static int C = 0;

    /** Playable character frames, one row per character in CHARACTER_RES. */

    public static final int CHARACTER_STAND              = C++;
    /**
     * C is a separate counter starting at 0, so these ids index a single character's row in
     * CHARACTER_RES, not RES: CHARACTER_STAND is 0, CHARACTER_ROLL is 1 and CHARACTER_STEP7 is 9.
     */
    public static final int CHARACTER_ROLL               = C++;
    public static final int CHARACTER_STEP0              = C++;
    public static final int CHARACTER_STEP1              = C++;
    public static final int CHARACTER_STEP2              = C++;
    public static final int CHARACTER_STEP3              = C++;
    public static final int CHARACTER_STEP4              = C++;
    public static final int CHARACTER_STEP5              = C++;
    public static final int CHARACTER_STEP6              = C++;
    public static final int CHARACTER_STEP7              = C++;

    /**
     * Each row is one character's 10 frames in the order of the C constants. The row number is the
     * characterIndex passed to loadCharacter, so valid indexes are 0 to 2. getLoadCount reads only
     * row 0's length, so every row must keep the same frame count for the progress total to match.
     */
    private static final int[][] CHARACTER_RES = {

        { R.drawable.guy,
          R.drawable.guy_roll,

          R.drawable.guy_step0,
          R.drawable.guy_step1,
          R.drawable.guy_step2,
          R.drawable.guy_step3,
          R.drawable.guy_step4,
          R.drawable.guy_step5,
          R.drawable.guy_step6,
          R.drawable.guy_step7, },

        { R.drawable.girl,
          R.drawable.girl_roll,

          R.drawable.girl_step0,
          R.drawable.girl_step1,
          R.drawable.girl_step2,
          R.drawable.girl_step3,
          R.drawable.girl_step4,
          R.drawable.girl_step5,
          R.drawable.girl_step6,
          R.drawable.girl_step7, },

        { R.drawable.pirate,
          R.drawable.pirate_roll,

          R.drawable.pirate_step0,
          R.drawable.pirate_step1,
          R.drawable.pirate_step2,
          R.drawable.pirate_step3,
          R.drawable.pirate_step4,
          R.drawable.pirate_step5,
          R.drawable.pirate_step6,
          R.drawable.pirate_step7, },

    };



    /**
     * These arrays hold frame ids, not bitmaps. Gumball entries must be resolved through get, and
     * character entries through getCharacter. Both have 8 frames, so a caller can step through
     * them with one index taken modulo the length.
     */
    public static final int[]
        ANIMATION_GUMBALL_WALK = new int[] { 
    	ITEM_GUMBALL_STEP0,
        ITEM_GUMBALL_STEP1,
        ITEM_GUMBALL_STEP2,
        ITEM_GUMBALL_STEP3,
        ITEM_GUMBALL_STEP4,
        ITEM_GUMBALL_STEP5,
        ITEM_GUMBALL_STEP6,
        ITEM_GUMBALL_STEP7,
    },
        ANIMATION_CHARACTER_WALK = new int[] {
    	CHARACTER_STEP0,
        CHARACTER_STEP1,
        CHARACTER_STEP2,
        CHARACTER_STEP3,
        CHARACTER_STEP4,
        CHARACTER_STEP5,
        CHARACTER_STEP6,
        CHARACTER_STEP7,
    };


    /**
     * These stay null until loadStandard, loadCharacter and loadLevel run. Any getter called
     * before its load throws a NullPointerException.
     */
    private Bitmap[]
            BITMAP,     // Standard
            CHARACTER,  // Character
            LEVEL;      // Level



    /**
     * Gives the number of progress steps for one standard load plus one character load: 89 + 10 =
     * 99. loadLevel reports no progress, so it is not counted.
     */
    public static int getLoadCount() {
        return RES.length + CHARACTER_RES[0].length;
    }

    /**
     * Decodes all 89 RES entries into BITMAP and reports one step per bitmap to the listener.
     */
    public void loadStandard(Resources res, LoadUpdateListener listener) {
        BITMAP = loadBitmaps(res, RES, listener);
    }

    /**
     * Replaces CHARACTER with the chosen row's 10 frames. An index outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException before anything is decoded.
     */
    public void loadCharacter(Resources res, int characterIndex, LoadUpdateListener listener) {
        CHARACTER = loadBitmaps(res, CHARACTER_RES[characterIndex], listener);
    }

    /**
     * The ids here are raw resource ids chosen by the caller. getLevel then takes positions in
     * this array, not resource ids. A null listener means no progress is reported.
     */
    public void loadLevel(Resources res, int[] resIndex) {
        LEVEL = loadBitmaps(res, resIndex, null);
    }

    /**
     * Decodes the resources one at a time, synchronously, into a new array the same length as
     * resIndex. An empty resIndex gives an empty array and no listener calls.
     */
    public static Bitmap[] loadBitmaps(Resources res, int[] resIndex, LoadUpdateListener listener) {
        Bitmap[] target = new Bitmap[resIndex.length];
        for (int i = 0; i < resIndex.length; i++) {
            // If BitmapFactory cannot decode a resource, this slot holds null rather than a
            // bitmap.
            target[i] = BitmapFactory.decodeResource(res, resIndex[i]);
            // Each bitmap adds exactly one step, which is why getLoadCount can sum table lengths.
            if (listener != null) {
                listener.updateLoadStep(1);
            }
        }
        return target;
    }



    /**
     * id is an ITEM_ or UI_ constant. CHARACTER_ constants and animation frame ids from
     * ANIMATION_CHARACTER_WALK belong to getCharacter instead.
     */
    public Bitmap get(int id) {
        return BITMAP[id];
    }

    /**
     * id is a CHARACTER_ constant and applies to whichever character was last loaded.
     */
    public Bitmap getCharacter(int id) {
        return CHARACTER[id];
    }

    /**
     * id is a position in the array last passed to loadLevel, so loadLevel(res, new int[]{a, b})
     * makes getLevel(1) return the bitmap decoded from b.
     */
    public Bitmap getLevel(int id) {
        return LEVEL[id];
    }

    /**
     * Maps a raw drawable id back to its loaded bitmap by linear search, so R.drawable.gumball
     * finds position 0 and returns get(0). Level and character ids are not searched.
     */
    public Bitmap getFromResource(int res) {
        // The first match wins. Each call scans up to 89 entries.
        for (int i = 0; i < RES.length; i++) if (RES[i] == res) return get(i);
        // This covers any id that does not appear in RES.
        return null;
    }

    /**
     * Frees every level bitmap's pixel memory. LEVEL must have been loaded first, and getLevel
     * fails until loadLevel is called again.
     */
    public void recycleLevel() {
        for (int i = 0; i < LEVEL.length; i++) {
            // After recycle, a bitmap can no longer be drawn, so any reference a caller still
            // holds to it becomes unusable.
            LEVEL[i].recycle();
            LEVEL[i] = null;
        }
        // The array itself is dropped, so a second recycleLevel without a new loadLevel throws a
        // NullPointerException at the loop.
        LEVEL = null;
    }
}
