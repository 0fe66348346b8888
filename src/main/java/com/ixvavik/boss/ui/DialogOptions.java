/*
 * Shows an options dialog with three toggle rows, for sound, music and controller, laid over the
 * base dialog window. Each row's image reflects the current SettingsBoss value, and a completed
 * tap on a row flips that value. Touches are checked against the rows first and reach the base OK
 * handling only when they fall outside all rows.
 */
package com.ixvavik.boss.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SettingsBoss;
import com.ixvavik.boss.core.SoundManager;

public class DialogOptions extends Dialog {

    /**
     * Holds the index of the row pressed with ACTION_DOWN, or -1 when no row is pressed.
     */
    private int mButtonTracking = -1;
    private final Rect[] mToggleBounds;

    public DialogOptions(Screen screen) {
        super(screen);

        Bitmap bitmap = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_DIALOG_WINDOW);
        int offsetLeft = (430 - bitmap.getWidth()) / 2;
        int offsetTop = (240 - bitmap.getHeight()) / 2;

        mToggleBounds = new Rect[3];
        // Rows are 184 by 14 and stacked 28 apart. For example, with a window top offset of 50,
        // the rows cover y 98-112, 126-140 and 154-168.
        mToggleBounds[0] = new Rect(offsetLeft + 8, offsetTop + 48, offsetLeft + 8 + 184, offsetTop + 48 + 14);
        mToggleBounds[1] = new Rect(mToggleBounds[0].left, mToggleBounds[0].top + 28, mToggleBounds[0].right, mToggleBounds[0].bottom + 28);
        mToggleBounds[2] = new Rect(mToggleBounds[1].left, mToggleBounds[1].top + 28, mToggleBounds[1].right, mToggleBounds[1].bottom + 28);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The isVisible guard stops a repeated call from resetting the page and its scroll.
     */
    public void show() {
        if (!isVisible()) {
            super.show(R.string.game_options, R.drawable.ui_dialog_icon_settings, R.string.ui_dialog_ok);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (isVisible()) {
            super.draw(canvas);

            PaintShop.STANDARD_PAINT.setColor(0x880000FF);

            for (int i = 0; i < mToggleBounds.length; i++) {
                // The image is inset by 4 and 3 pixels inside its row and is chosen from the live
                // setting, so a toggle shows on the next frame.
                canvas.drawBitmap(mScreen.getWorldContainer().getBitmapManager().get(getBitmapRes(i, getToggle(i))), mToggleBounds[i].left + 4, mToggleBounds[i].top + 3, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        if (isVisible()) {
            //You have to check reverse touch coordinates for multiple display resolutions
            int revX = mScreen.reverseX(event.getX());
            int revY = mScreen.reverseY(event.getY());

            for (int i = 0; i < mToggleBounds.length; i++) {
                if (mToggleBounds[i].contains(revX, revY)) {
                    // A row acts only on a down, or on events while that same row is tracked.
                    // Pressing row 0 and releasing over row 1 reaches the else branch and returns
                    // false, so nothing is toggled.
                    if (event.getAction() == MotionEvent.ACTION_DOWN || mButtonTracking == i) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mButtonTracking = i;
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mButtonTracking = -1;
                            toggle(i);
                        }
                        handled = true;
                        break;
                    } else {
                        return handled;
                    }
                }
            }

            // Reached only when the touch lies outside every row, which lets OK work as it does in
            // the base dialog.
            if (!handled) {
                handled = super.onTouchEvent(event);
            }
        }

        return handled;
    }

    /**
     * Flips the stored setting. For music the activity is also notified, so playback follows the
     * new value.
     */
    private void toggle(int index) {
        AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT);

        boolean oldValue = getToggle(index);

        if (index == 0) {
            SettingsBoss.setOptionSound(!oldValue);
        }
        if (index == 1) {
            SettingsBoss.setOptionMusic(!oldValue);
            mScreen.getWorldContainer().getActivity().onMusicToggle();
        }
        if (index == 2) {
            SettingsBoss.setOptionController(!oldValue);
        }

    }

    /**
     * An index outside 0-2 returns true, and getBitmapRes falls back to the check-box images; the
     * loops here only use 0-2.
     */
    private boolean getToggle(int index) {
        if (index == 0) {
            return SettingsBoss.isOptionSound();
        }
        if (index == 1) {
            return SettingsBoss.isOptionMusic();
        }
        if (index == 2) {
            return SettingsBoss.isOptionController();
        }

        return true;
    }

    private int getBitmapRes(int index, boolean on) {
        if (index == 0) {
            return on ? BitmapManager.UI_SOUND_ON : BitmapManager.UI_SOUND_OFF;
        }
        if (index == 1) {
            return on ? BitmapManager.UI_MUSIC_ON : BitmapManager.UI_MUSIC_OFF;
        }
        if (index == 2) {
            return on ? BitmapManager.UI_CONTROLLER_GREEN : BitmapManager.UI_CONTROLLER_WHITE;
        }

        return on ? BitmapManager.UI_CHECK_ON : BitmapManager.UI_CHECK_OFF;
    }
}
