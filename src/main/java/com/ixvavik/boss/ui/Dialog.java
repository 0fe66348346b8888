/*
 * Runs a modal message box centred in a 430 by 240 layout, showing one or more pages of text, each
 * with its own icon. The show methods load the pages and icons, and ready() stops the player and
 * hands the current page to the ScrollingText base for scrolling. onTouchEvent sends a touch to
 * the OK button first and then to the alternate button, and each button converts screen
 * coordinates to layout coordinates before hit-testing. Pressing OK first completes the scrolling,
 * then moves to the next page, and after the last page calls done(). done() either notifies the OK
 * listener or dismisses the dialog.
 */
package com.ixvavik.boss.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;

import java.util.ArrayList;

public class Dialog extends ScrollingText {
    /**
     * Each tracking flag is set by an ACTION_DOWN inside its button, so that later move and up
     * events are checked against that button even though they are not a down. The flag is cleared
     * by an ACTION_UP inside the same rect.
     */
    private boolean mVisible = false, mOkTracking = false, mAlternateTracking = false;
    /**
     * mContent and mIcons are parallel lists indexed by mContentIndex; draw reads the icon for the
     * page currently shown.
     */
    private final ArrayList<String> mContent;
    private final ArrayList<Integer> mIcons;
    /**
     * A null mOkay means the OK button is neither drawn nor hit-tested. mNext is the label shown
     * on that button while the text is still scrolling.
     */
    private String mOkay, mAlternate, mNext;
    private int mContentIndex;
    private Rect mOkBounds, mAlternateBounds;
    private Interface.ButtonListener mOkListener = null, mAlternateListener = null;

    protected final Screen mScreen;

    public Dialog(Screen screen) {
        mScreen = screen;

        mContent = new ArrayList<>();
        mIcons = new ArrayList<>();

        // The pirate variant of the Next label is resolved once here, from the save state at
        // construction time.
        mNext = mScreen.getResources().getString(getPirateRes(R.string.ui_dialog_next));

        // dismiss() runs while mOkBounds is still null, so it resets the state without calling
        // startMusic. That is why initOkBounds comes after it.
        dismiss();

        initOkBounds();
    }

    /**
     * Both buttons are 72 by 32 rects on the same row, in layout coordinates. For example, a 300
     * by 140 window gives offsets (65, 50), so OK spans (321,146)-(393,178) and the alternate
     * spans (73,146)-(145,178).
     */
    private void initOkBounds() {
        Bitmap bitmap = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_DIALOG_WINDOW);
        int offsetLeft = (430 - bitmap.getWidth()) / 2;
        int offsetTop = (240 - bitmap.getHeight()) / 2;

        mOkBounds = new Rect(offsetLeft + 256, offsetTop + 96, offsetLeft + 256 + 72, offsetTop + 96 + 32);
        mAlternateBounds = new Rect(offsetLeft + 8, offsetTop + 96, offsetLeft + 8 + 72, offsetTop + 96 + 32);
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * The alternate button survives show() but is cleared by dismiss(), so it has to be set again
     * for each dialog that needs it.
     */
    public void setAlternate(int alternateRes, Interface.ButtonListener alternateListener) {
        mAlternate = mScreen.getResources().getString(getPirateRes(alternateRes));
        mAlternateListener = alternateListener;
    }

    public boolean hasAlternate() {
        return mAlternate != null;
    }

    /**
     * Looks for a resource of the same type and package whose entry name has "_pirate" appended,
     * for example ui_dialog_next_pirate. getIdentifier returns 0 when no such resource exists, and
     * then the original ID is kept.
     */
    private int getPirateRes(int resID) {
        boolean isPirate = mScreen.getWorldContainer().getSave().isPirate();

        if (isPirate) {
            Resources res = mScreen.getResources();
            int tempID = res.getIdentifier(res.getResourceEntryName(resID) + "_pirate", res.getResourceTypeName(resID), res.getResourcePackageName(resID));
            if (tempID != 0) {
                resID = tempID;
            }
        }

        return resID;
    }

    public void showInfo(int contentRes) {
        show(contentRes, R.drawable.ui_dialog_icon_info, R.string.ui_dialog_ok);
    }

    public void showWarn(int contentRes) {
        show(contentRes, R.drawable.ui_dialog_icon_warn, R.string.ui_dialog_ok);
    }

    public void showMultiple(int contentArrayRes, int iconArrayRes) {
        showMultiple(contentArrayRes, iconArrayRes, R.string.ui_dialog_ok);
    }

    /**
     * Passing -1 as okRes hides the OK button. The content array gets the pirate lookup, but the
     * icon array does not.
     */
    public void showMultiple(int contentArrayRes, int iconArrayRes, int okRes) {
        mContent.clear();
        mIcons.clear();
        mContentIndex = 0;
        mOkay = okRes == -1 ? null : mScreen.getResources().getString(getPirateRes(okRes));

        String arr[] = mScreen.getResources().getStringArray(getPirateRes(contentArrayRes));
        TypedArray ta = mScreen.getResources().obtainTypedArray(iconArrayRes);

        for (String s : arr) {
            mContent.add(s);
        }

        for (int i = 0; i < ta.length(); i++) {
            // An entry that has no resource ID falls back to the info icon. The placeholder
            // player1 icon is replaced by the icon saved for the player.
            int id = ta.getResourceId(i, R.drawable.ui_dialog_icon_info);

            if (id == R.drawable.ui_dialog_icon_player1) {
                id = mScreen.getWorldContainer().getSave().getPlayerIconResource();
            }

            mIcons.add(id);
        }

        // The TypedArray is recycled only after its last read, once the loop has finished.
        ta.recycle();

        ready();
    }

    /**
     * Loads a single page. The text and the OK label get pirate variants; the icon is used as
     * given.
     */
    public void show(int contentRes, int iconDrawableRes, int okRes) {
        mContent.clear();
        mIcons.clear();
        mContentIndex = 0;
        mContent.add(mScreen.getResources().getString(getPirateRes(contentRes)));
        mOkay = okRes == -1 ? null : mScreen.getResources().getString(getPirateRes(okRes));

        mIcons.add(iconDrawableRes);

        ready();
    }

    /**
     * Once a listener is set, done() calls it instead of dismissing, so closing the dialog becomes
     * the listener's job.
     */
    public void setDialogListener(Interface.ButtonListener listener) {
        mOkListener = listener;
    }

    /**
     * Sets the player's movement to zero and shows the first page. Subclasses that override
     * setMessage, such as the win dialog, format the page here.
     */
    private void ready() {
        mScreen.getWorldContainer().getWorld().getPlayer().setMovement(0, 0);
        setMessage(mContent.get(mContentIndex));

        mVisible = true;

        System.gc();
    }

    /**
     * Returns false while hidden, or when neither button claims the touch, so the caller can route
     * the event elsewhere.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        if (mVisible) {
            handled = okButton(event);

            if (!handled) {
                handled = alternateButton(event);
            }
        }

        return handled;
    }

    private boolean okButton(MotionEvent event) {
        boolean handled = false;

        // Only a down event, or any event while a press is being tracked, is considered at all.
        if (mOkay != null && (event.getAction() == MotionEvent.ACTION_DOWN || mOkTracking)) {
            //You have to check reverse touch coordinates for multiple display resolutions
            int revX = mScreen.reverseX(event.getX());
            int revY = mScreen.reverseY(event.getY());

            if (mOkBounds.contains(revX, revY)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mOkTracking = true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mOkTracking = false;
                    onOkButton();
                }

                handled = true;
            }
        }

        return handled;
    }

    private boolean alternateButton(MotionEvent event) {
        boolean handled = false;

        if (mAlternate != null && (event.getAction() == MotionEvent.ACTION_DOWN || mAlternateTracking)) {
            //You have to check reverse touch coordinates for multiple display resolutions
            int revX = mScreen.reverseX(event.getX());
            int revY = mScreen.reverseY(event.getY());

            if (mAlternateBounds.contains(revX, revY)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mAlternateTracking = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mAlternateTracking = false;
                    onAlternateButton();
                }

                handled = true;
            }
        }

        return handled;
    }

    /**
     * With two pages, the first press during scrolling jumps page one to its end, the second press
     * shows page two, and further presses finish page two and then call done(). This method and
     * drawContentText synchronize on the same object, so a page change and the text drawing do not
     * overlap.
     */
    public final synchronized void onOkButton() {
        AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT);

        if (!isFinishedScrolling()) {
            jumpToEnd();
        } else if (mContentIndex < mContent.size() - 1) {
            mContentIndex++;
            setMessage(mContent.get(mContentIndex));
        } else {
            done();
        }
    }

    /**
     * The click sound plays even when no alternate listener is set. The dialog is not dismissed
     * here.
     */
    public final synchronized void onAlternateButton() {
        AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT);

        if (mAlternateListener != null) {
            mAlternateListener.onButtonHit(this);
        }
    }

    public void done() {
        if (mOkListener != null) {
            mOkListener.onButtonHit(this);
        } else {
            dismiss();
        }
    }

    /**
     * Everything is placed relative to the window, which is centred in the 430 by 240 layout. The
     * icon is centred at (292, 44) inside the window, and both button labels sit on a baseline 116
     * below its top. TEXT_PAINT is shared, so each block sets colour, size and alignment again
     * before it draws.
     */
    public void draw(Canvas canvas) {
        if (mVisible) {
            Bitmap bitmap = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_DIALOG_WINDOW);
            int layerOffsetLeft = (430 - bitmap.getWidth()) / 2;
            int layerOffsetTop = (240 - bitmap.getHeight()) / 2;
            canvas.drawBitmap(bitmap, layerOffsetLeft, layerOffsetTop, null);

            //Icon
            bitmap = mScreen.getWorldContainer().getBitmapManager().getFromResource(mIcons.get(mContentIndex));
            canvas.drawBitmap(bitmap, layerOffsetLeft + 292 - (bitmap.getWidth() / 2), layerOffsetTop + 44 - (bitmap.getHeight() / 2), null);

            if (mOkay != null) {
                bitmap = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_BUTTON);
                canvas.drawBitmap(bitmap, mOkBounds.left, mOkBounds.top, null);

                // -1 is the ARGB value 0xFFFFFFFF, which is opaque white.
                PaintShop.TEXT_PAINT.setColor(-1);
                PaintShop.TEXT_PAINT.setTextSize(8f);
                PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.CENTER);

                // While text is still scrolling the OK button reads Next, and once scrolling is
                // finished it shows the OK label.
                Interface.drawShadowText(canvas, isFinishedScrolling() ? mOkay : mNext, mOkBounds.centerX(), layerOffsetTop + 116, 1, PaintShop.TEXT_PAINT);
            }

            if (mAlternate != null) {
                bitmap = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_BUTTON);
                canvas.drawBitmap(bitmap, mAlternateBounds.left, mAlternateBounds.top, null);

                PaintShop.TEXT_PAINT.setColor(-1);
                PaintShop.TEXT_PAINT.setTextSize(8f);
                PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.CENTER);

                Interface.drawShadowText(canvas, mAlternate, mAlternateBounds.centerX(), layerOffsetTop + 116, 1, PaintShop.TEXT_PAINT);
            }

            drawContentText(canvas, layerOffsetLeft + 8, layerOffsetTop + 8);
        }
    }

    /**
     * The extra 9 on the top moves the first baseline below the window's top padding, and each
     * further line sits 14 lower.
     */
    private synchronized void drawContentText(Canvas canvas, int startLeft, int startTop) {
        PaintShop.TEXT_PAINT.setColor(-1);
        PaintShop.TEXT_PAINT.setTextSize(8f);
        PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.LEFT);

        int lineHeight = 14;

        drawMessage(canvas, startLeft, startTop + 9, lineHeight);
    }

    /**
     * Scrolling advances only while the dialog is visible.
     */
    @Override
    public void onUpdate(int elapsedMs) {
        if (mVisible) {
            super.onUpdate(elapsedMs);
        }
    }

    /**
     * mOkay and mNext are kept here; mOkay is replaced by the next show call.
     */
    public void dismiss() {
        mVisible = false;

        mContent.clear();
        mIcons.clear();

        mContentIndex = 0;

        mOkListener = null;
        mAlternate = null;
        mAlternateListener = null;

        // mOkBounds is null only during the constructor's call, so music restarts on every later
        // dismissal.
        if (mOkBounds != null) {
            mScreen.getWorldContainer().getActivity().startMusic();
        }
    }
}
