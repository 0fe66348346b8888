/*
 * Draws six on-screen buttons and turns multi-touch on them into player movement and actions. The
 * constructor sizes the buttons from the view's physical width, then initBounds lays out their hit
 * rectangles, which both draw and findButtonAt use. onTouchEvent routes each pointer through
 * onNewPointer or onPointerUpdate; these keep mPointerMap (pointer ID to button index) current and
 * call onButtonDown and onButtonUp, which call the shared triggerMovement and triggerAction.
 * onUpdate must run every frame so held action buttons repeat, and it is synchronized with
 * onTouchEvent because both use the pointer map and the repeat timers.
 */
package com.ixvavik.boss.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;

import java.util.HashMap;

/**
 * Input for touch screen devices. Processes all pointers and relays their button state.
 * Pointers tracked with ID to support multi-touch. 
 */
@SuppressLint("UseSparseArrays")
public class InputHandlerController extends InputHandlerShared {
    
    /**
     * Repeat intervals in milliseconds for held action buttons; the slow one is also the delay
     * before the first repeat of green, blue and yellow.
     */
    private static final int BUTTON_REPEAT_SLOW = 250;
    private static final int BUTTON_REPEAT_FAST = 90;

    /**
     * Button indices are assigned 0 to 5 in declaration order and index RES, mBitmaps and mBounds,
     * so RES must list its drawables in the same order.
     */
    private static int nextConstant = 0;
    private static final int CONTROLLER_RED = nextConstant++;
    private static final int CONTROLLER_YELLOW = nextConstant++;
    private static final int CONTROLLER_GREEN = nextConstant++;
    private static final int CONTROLLER_BLUE = nextConstant++;
    private static final int CONTROLLER_LEFT = nextConstant++;
    private static final int CONTROLLER_RIGHT = nextConstant++;
    private static final int[] RES = new int[] {
        R.drawable.ui_controller_red,
        R.drawable.ui_controller_yellow,
        R.drawable.ui_controller_green,
        R.drawable.ui_controller_blue,
        R.drawable.ui_controller_left,
        R.drawable.ui_controller_right
    };
   
    /**
     * Size multiplier for every button bitmap and for the spacing between buttons, set once in the
     * constructor.
     */
    float mScale;
   
    private Bitmap[] mBitmaps;
    private Rect[] mBounds;
   
    /**
     * A button counts as held while any pointer maps to it, and several pointers may map to the
     * same button.
     */
    private HashMap<Integer, Integer> mPointerMap = new HashMap<Integer, Integer>(); // map touch pointer ID to button TAG 
    /**
     * Read and written only by the double-tap check in onButtonDown.
     */
    private HashMap<Integer, Long> mTimeMap = new HashMap<Integer, Long>(); // map button TAG to last press timestamp
    /**
     * Countdown per action button in milliseconds; the four slots cover indices 0 to 3 (red,
     * yellow, green, blue), and the movement buttons never use it.
     */
    private int[] mButtonRepeatTimer = new int[4];
    
	public InputHandlerController(Screen screen) {
        super(screen);

        // View width divided by dots per inch gives the physical width in inches.
        float physicalWidth = screen.getViewWidth() / mScreen.getResources().getDisplayMetrics().densityDpi;
        // A view 4 inches wide gives a scale of 1 and a 2-inch view gives 2, so narrower views get
        // larger buttons.
        mScale = 4f / physicalWidth;
        Log.v("boss", "input size = " + physicalWidth);
       
        // init bitmaps
        loadBitmaps(mScreen.getResources());
        // Must follow loadBitmaps, because every bound is sized from a bitmap's width and height.
        initBounds();
    }
   
    private void initBounds() {
        mBounds = new Rect[RES.length];
       
        // Shared bottom edge for the lowest buttons: with mScale 1 it is 232, which is 8 units
        // above 240.
        int offset = 240 - (int)(8 * mScale); // vertical screen offset
       
        // Each rectangle starts at the origin with the bitmap's scaled size and is then shifted up
        // by its own height, so its bottom edge lands on offset rather than its top edge.
        mBounds[CONTROLLER_LEFT] = new Rect(0, 0, (int)(mBitmaps[CONTROLLER_LEFT].getWidth() * mScale), (int)(mBitmaps[CONTROLLER_LEFT].getHeight() * mScale));
        // The left button sits 8 scaled units in from the left edge.
        mBounds[CONTROLLER_LEFT].offset((int)(8 * mScale), (int)(-mBitmaps[CONTROLLER_LEFT].getHeight() * mScale));
        mBounds[CONTROLLER_LEFT].offset(0, offset);

        mBounds[CONTROLLER_RIGHT] = new Rect(0, 0, (int)(mBitmaps[CONTROLLER_RIGHT].getWidth() * mScale), (int)(mBitmaps[CONTROLLER_RIGHT].getHeight() * mScale));
        // The right button starts after the left button's width plus a 16-unit gap, both scaled.
        mBounds[CONTROLLER_RIGHT].offset((int)((mBitmaps[CONTROLLER_LEFT].getWidth() + 16) * mScale), (int)(-mBitmaps[CONTROLLER_RIGHT].getHeight() * mScale));
        mBounds[CONTROLLER_RIGHT].offset(0, offset);

        mBounds[CONTROLLER_YELLOW] = new Rect(0, 0, (int)(mBitmaps[CONTROLLER_YELLOW].getWidth() * mScale), (int)(mBitmaps[CONTROLLER_YELLOW].getHeight() * mScale));
        // Face buttons start from a fixed x of 430 plus a scaled shift; yellow is raised 64 scaled
        // units above the green row, and red and blue are raised 32.
        mBounds[CONTROLLER_YELLOW].offset((int)((mBitmaps[CONTROLLER_YELLOW].getWidth() - 120) * mScale), (int)(-mBitmaps[CONTROLLER_YELLOW].getHeight() * mScale));
        mBounds[CONTROLLER_YELLOW].offset(430, (int)(offset - 64 * mScale));

        mBounds[CONTROLLER_GREEN] = new Rect(0, 0, (int)(mBitmaps[CONTROLLER_GREEN].getWidth() * mScale), (int)(mBitmaps[CONTROLLER_GREEN].getHeight() * mScale));
        mBounds[CONTROLLER_GREEN].offset((int)((mBitmaps[CONTROLLER_GREEN].getWidth() - 120) * mScale), (int)(-mBitmaps[CONTROLLER_GREEN].getHeight() * mScale));
        mBounds[CONTROLLER_GREEN].offset(430, offset);
           
        mBounds[CONTROLLER_BLUE] = new Rect(0, 0, (int)(mBitmaps[CONTROLLER_BLUE].getWidth() * mScale), (int)(mBitmaps[CONTROLLER_BLUE].getHeight() * mScale));
        // With equal bitmap widths, blue lands 32 scaled units left of the green and yellow
        // column, and red lands 32 to its right.
        mBounds[CONTROLLER_BLUE].offset((int)((mBitmaps[CONTROLLER_BLUE].getWidth() - 152) * mScale), (int)(-mBitmaps[CONTROLLER_BLUE].getHeight() * mScale));
        mBounds[CONTROLLER_BLUE].offset(430, (int)(offset - 32 * mScale));

        mBounds[CONTROLLER_RED] = new Rect(0, 0, (int)(mBitmaps[CONTROLLER_RED].getWidth() * mScale), (int)(mBitmaps[CONTROLLER_RED].getHeight() * mScale));
        mBounds[CONTROLLER_RED].offset((int)((mBitmaps[CONTROLLER_RED].getWidth() - 88) * mScale), (int)(-mBitmaps[CONTROLLER_RED].getHeight() * mScale));
        mBounds[CONTROLLER_RED].offset(430, (int)(offset - 32 * mScale));
    }
   
    private void loadBitmaps(Resources res) {
        mBitmaps = BitmapManager.loadBitmaps(res, RES, null);
    }
   
    @Override
    public void draw(Screen screen, Canvas canvas) {
        // Draw order decides only how buttons overlap; each call reads mPointerMap to choose that
        // button's alpha.
        drawButton(canvas, CONTROLLER_LEFT);
        drawButton(canvas, CONTROLLER_RIGHT);
        drawButton(canvas, CONTROLLER_YELLOW);
        drawButton(canvas, CONTROLLER_BLUE);
        drawButton(canvas, CONTROLLER_RED);
        drawButton(canvas, CONTROLLER_GREEN);
    }
   
    private void drawButton(Canvas canvas, int button) {
        int activeAlpha = 96;
        int inactiveAlpha = 48;
        int inactiveMovementOffset = 32;
        // Held buttons draw at alpha 96 and idle ones at 48, and left and right get 32 more, so
        // movement buttons draw at 128 held and 80 idle.
        PaintShop.BITMAP_PAINT.setAlpha(((mPointerMap.containsValue(button)) ? activeAlpha : inactiveAlpha) +
                ((button == CONTROLLER_LEFT || button == CONTROLLER_RIGHT) ? inactiveMovementOffset : 0));
        Bitmap bitmap = mBitmaps[button];
        // The scratch source rect is reused for each button and covers the whole bitmap, so the
        // bitmap is stretched into its scaled bounds.
        PaintShop.SCRATCH_DRAW_RECT_SRC.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, PaintShop.SCRATCH_DRAW_RECT_SRC, mBounds[button], PaintShop.BITMAP_PAINT);
        // BITMAP_PAINT is shared, so its alpha is put back to opaque for whatever draws next.
        PaintShop.BITMAP_PAINT.setAlpha(255);
    }
   
    @Override
    public synchronized void onTouchEvent(MotionEvent event) {
        // A first or added finger registers only the pointer that went down, found at the action
        // index.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            onNewPointer(event); // set new pointer by default
        }
        else { // default old pointer
            // Move and cancel update every pointer in the event; an up event handles only the
            // pointer at the action index and leaves the others held. Other actions reach
            // onPointerUpdate but change nothing there.
            for (int i = 0; i < event.getPointerCount(); i++) {
            	boolean ignoreOldPointers = false;
            	if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) ignoreOldPointers = true;
            	if(!ignoreOldPointers || event.getActionIndex() == i) onPointerUpdate(event, event.getPointerId(i));
            }
        }
    }

    // find the button at a touch location
    private int findButtonAt(MotionEvent event) {
        // Uses the pointer that caused the event, as given by the action index.
        return findButtonAt(event, event.getActionIndex());
    }

    private int findButtonAt(MotionEvent event, int pointerIndex) {
        // Touch coordinates are mapped back through the screen before hit-testing, so mBounds are
        // in that reversed coordinate space.
        int x = mScreen.reverseX(event.getX(pointerIndex));
        int y = mScreen.reverseY(event.getY(pointerIndex));
       
        // Returns the first index in constant order whose bounds contain the point, so overlapping
        // buttons resolve to the lower index; -1 means no button was hit.
        for (int j = 0; j < mBounds.length; j++) {
            if (mBounds[j] != null && mBounds[j].contains(x, y)) {
                return j;
            }
        }
        return -1;
    }

    private void onPointerUpdate(MotionEvent event, int pointerID) {
        // hande removal from control scheme
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // The pointer is dropped first so onButtonUp sees only the buttons still held; a
            // pointer that never hit a button removes null and triggers nothing.
            Integer button = mPointerMap.remove(pointerID);
            Log.v("boss", "remove pointer " + pointerID + " (button = " + button + ")");
            if (button != null) onButtonUp(button);
        }
        // handle update of pre-registered pointer
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            Integer button = mPointerMap.get(pointerID);
            // -1 stands for a pointer on no button, matching findButtonAt's miss value.
            if (button == null) button = -1;
            final int newButton = findButtonAt(event, event.findPointerIndex(pointerID));
            // Sliding from left to right: LEFT is removed and released, which stops movement
            // because no pointer holds RIGHT yet; then RIGHT is stored and pressed, which starts
            // movement to the right. Releasing -1 does nothing because onButtonUp matches no
            // button.
            if (button != newButton) { // correct destination out of move
                mPointerMap.remove(pointerID);
                onButtonUp(button);
                // A pointer that slides off every button leaves the map, and sliding onto a button
                // later registers it again as a fresh press.
                if (newButton != -1) { // if moving to a new button, this is a new pointer
                    mPointerMap.put(pointerID, newButton);
                    onButtonDown(newButton);
                }
            }
        }
    }

    private void onNewPointer(MotionEvent event) {
        Log.v("boss", "onNewPointer");
        final int newPointerDestination = findButtonAt(event);
        // create new pointer
        if (newPointerDestination != -1) {
            // The map is keyed by pointer ID, which stays fixed for the whole gesture, unlike the
            // pointer index.
            mPointerMap.put(event.getPointerId(event.getActionIndex()), newPointerDestination);
            Log.v("boss", "put pointer " + event.getPointerId(event.getActionIndex()) + " (button = " + newPointerDestination + ")");
               
            onButtonDown(newPointerDestination);
        }
    }
   
    private void onButtonDown(int button) {
        // check for double-tap
        Long lastPressTime = mTimeMap.get(button);
        if (lastPressTime == null) lastPressTime = 0L;
        long newPressTime = System.currentTimeMillis();
        // The first press finds 0 and so never counts as a double; a second press of the same
        // button within 200 ms does. Only red uses the result.
        boolean doubleTap = newPressTime - lastPressTime < BUTTON_DOUBLE_TAP;
        mTimeMap.put(button, newPressTime);
               
        if (button == CONTROLLER_LEFT) {
            onMovementLeft();
        }
        else if (button == CONTROLLER_RIGHT) {
            onMovementRight();
        }
        else if (button == CONTROLLER_GREEN) {
            // This is the delay before the first repeat. Afterwards repeatHandler reloads the
            // timer with the rate passed in onUpdate.
            mButtonRepeatTimer[CONTROLLER_GREEN] = BUTTON_REPEAT_SLOW; // reset timer for repeat
            onActionUp();
        }
        else if (button == CONTROLLER_BLUE) {
            mButtonRepeatTimer[CONTROLLER_BLUE] = BUTTON_REPEAT_SLOW; // reset timer for repeat
            onActionPrimary(false);
        }
        else if (button == CONTROLLER_RED) {
            // Red begins repeating after only 90 ms, and its repeats never carry the double flag.
            mButtonRepeatTimer[CONTROLLER_RED] = BUTTON_REPEAT_FAST; // reset timer for repeat
            onActionDown(doubleTap);
        }
        else if (button == CONTROLLER_YELLOW) {
            mButtonRepeatTimer[CONTROLLER_YELLOW] = BUTTON_REPEAT_SLOW; // reset timer for repeat
            onActionSecondary();
        }
    }
   
    private void onButtonUp(int button) {
        // These read the map after the released pointer was removed, so they reflect other fingers
        // only.
        boolean movingLeft = mPointerMap.containsValue(CONTROLLER_LEFT);
        boolean movingRight = mPointerMap.containsValue(CONTROLLER_RIGHT);
       
        // Movement stops only if no finger holds the opposite direction; with both held, releasing
        // one leaves the player's current movement unchanged.
        if (button == CONTROLLER_LEFT && !movingRight) {
            onMovementStop();
        }
        else if (button == CONTROLLER_RIGHT && !movingLeft) {
            onMovementStop();
        }
    }
   
    @Override
    public void clear() {
        // Only pointers are forgotten; press times and repeat timers keep their values, and a
        // timer runs again only once a pointer holds its button.
        mPointerMap.clear();
    }
   
    @Override
    public synchronized void onUpdate(int milliseconds) {
        // Runs the shared held-trigger check before the touch repeats.
        super.onUpdate(milliseconds);
       
        // check repeat timers for each button
        if (repeatHandler(milliseconds, CONTROLLER_GREEN, BUTTON_REPEAT_SLOW)) onActionUp();
        // Blue repeats fire with the hold flag, unlike its first press.
        if (repeatHandler(milliseconds, CONTROLLER_BLUE, BUTTON_REPEAT_SLOW)) onActionPrimary(true);
        if (repeatHandler(milliseconds, CONTROLLER_RED, BUTTON_REPEAT_FAST)) onActionDown(false);
        if (repeatHandler(milliseconds, CONTROLLER_YELLOW, BUTTON_REPEAT_SLOW)) onActionSecondary();
    }
   
    private boolean repeatHandler(int milliseconds, int controllerInputSelector, int repeatRate) {
        // apply active input, apply for each repeat interval
        if (mPointerMap.containsValue(controllerInputSelector)) {
            // Example: blue is pressed and frames take 16 ms; 250 drops to -6 on the 16th update,
            // which fires and reloads 250. Any overshoot is discarded rather than carried over.
            mButtonRepeatTimer[controllerInputSelector] -= milliseconds;
            if (mButtonRepeatTimer[controllerInputSelector] <= 0) {
                mButtonRepeatTimer[controllerInputSelector] = repeatRate;
                return true;
            }
        }
        // A released button keeps its partial countdown, and the next press overwrites it.
        return false;
    }

    private void onMovementStop() {
        // Zero velocity and zero speed stop the player.
        triggerMovement(0, 0f);
    }
   
    private void onMovementLeft() {
        // Touch always gives full speed in one direction; only joystick input uses fractional
        // speeds.
        triggerMovement(-1, 1f);
    }
   
    private void onMovementRight() {
        triggerMovement(1, 1f);
    }
   
    private void onActionUp() {
        Log.v("boss", "onActionUp");
        triggerAction(ACTION_JUMP);
    }
   
    private void onActionDown(boolean doubleTap) {
        Log.v("boss", "onActionDown");
        if (doubleTap) {
            // The double flag travels in bit 9 and is split back out in triggerAction.
            triggerAction(ACTION_GUARD | ACTION_MASK_DOUBLE);
        }
        else {
            triggerAction(ACTION_GUARD);
        }
    }
   
    private void onActionSecondary() {
        Log.v("boss", "onActionSecondary");
        triggerAction(ACTION_WEAPON_RIGHT);
    }
   
    private void onActionPrimary(boolean hold) {
        Log.v("boss", "onActionPrimary");
        // Hold is set only by repeats from onUpdate, so a fresh tap fires without it.
        triggerAction(ACTION_FIRE | (hold ? ACTION_MASK_HOLD : 0));
    }

}
