/*
 * Turns gamepad keys, joystick axes and calls from touch subclasses into player commands. Each
 * command is an action code in the low byte, with optional hold and double-tap flags in bits 8 and
 * 9. triggerAction splits these apart, offers the action to any active tutorial first, and only
 * then calls the player. triggerMovement applies the same tutorial check to horizontal movement,
 * and onUpdate must run every frame so a held right trigger keeps firing.
 */
package com.ixvavik.boss.ui;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.item.Player;

import java.util.HashMap;

/**
 * Base class for input handlers. Provides platform and button abstraction to shared
 * implementation TriggerAction events.
 */
@SuppressLint("NewApi")
public abstract class InputHandlerShared implements InputHandler {

    /**
     * Keeps the low byte; for example, ACTION_GUARD | ACTION_MASK_DOUBLE is 0x205 and strips to
     * 0x05.
     */
    private static final int ACTION_MASK_STRIP = 0xFF;
    protected static final int ACTION_MASK_HOLD = 1 << 8;
    protected static final int ACTION_MASK_DOUBLE = 1 << 9;
   
    /**
     * Action codes must stay below 0x100 so they never collide with the flag bits.
     */
    public static final int ACTION_FIRE = 0x01;
    public static final int ACTION_WEAPON_LEFT = 0x02;
    public static final int ACTION_WEAPON_RIGHT = 0x03;
    public static final int ACTION_JUMP = 0x04;
    public static final int ACTION_GUARD = 0x05;
    public static final int ACTION_MOVEMENT = 0x06;
    public static final int ACTION_ANY = 0x07;

    /**
     * Window in milliseconds within which a second press counts as a double.
     */
    protected static final int BUTTON_DOUBLE_TAP = 200;
    
    /**
     * Lower bound for the joystick dead zone, used when a device reports a smaller flat range or
     * none.
     */
    private static final float FLAT_MINIMUM = 0.02f;
    
    /**
     * Axes are listed in priority order, and the first one outside its dead zone wins, so the
     * stick overrides the hat and the right trigger overrides gas.
     */
    private static final int[] AXIS_X_INPUTS = { MotionEvent.AXIS_X, MotionEvent.AXIS_HAT_X };
    private static final int[] AXIS_RTRIGGER_INPUTS = { MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_GAS };
    
    private static final HashMap<Integer, Integer> KEYMAP = new HashMap<Integer, Integer>();
    static {
        // Y and R1 both map to cycling right, and doubles are tracked by action, so pressing Y and
        // then R1 within the window counts as a double.
        KEYMAP.put(KeyEvent.KEYCODE_BUTTON_A, ACTION_JUMP); // A
        KEYMAP.put(KeyEvent.KEYCODE_BUTTON_B, ACTION_GUARD); // B
        KEYMAP.put(KeyEvent.KEYCODE_BUTTON_X, ACTION_FIRE); // X
        KEYMAP.put(KeyEvent.KEYCODE_BUTTON_Y, ACTION_WEAPON_RIGHT); // Y
        KEYMAP.put(KeyEvent.KEYCODE_BUTTON_L1, ACTION_WEAPON_LEFT); // L1
        KEYMAP.put(KeyEvent.KEYCODE_BUTTON_R1, ACTION_WEAPON_RIGHT); // R1
    }
    
    protected final Screen mScreen;
    
    /**
     * Action code and time of the last mapped gamepad key, used for double detection.
     */
    private int mLastButtonCode;
    private long mLastButtonTime;
    
    /**
     * Set and cleared only by joystick motion events; while it is set, every onUpdate fires with
     * the hold flag.
     */
    private boolean mTriggerRDown = false;
    
    public InputHandlerShared(Screen screen) {
        mScreen = screen;
    }
    
    @Override
    public void onUpdate(int milliseconds) {
        if(mTriggerRDown) triggerAction(ACTION_FIRE | ACTION_MASK_HOLD);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        
        // Only keys from a gamepad or joystick source are considered, and keys not in KEYMAP
        // return false so the caller can handle them.
        if( (event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
            (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            Integer action = KEYMAP.get( event.getKeyCode() );
            if(action != null) {
                int buttonCode = action;
                int actionCode = buttonCode;
                
                long thisTime = System.currentTimeMillis();
                // Only a fresh press of the same action within the window counts as a double.
                boolean doubleMask = event.getRepeatCount() == 0 && buttonCode == mLastButtonCode && thisTime - mLastButtonTime < BUTTON_DOUBLE_TAP;
                if(doubleMask) actionCode |= ACTION_MASK_DOUBLE;
                // Auto-repeated key events fire with the hold flag.
                if(event.getRepeatCount() > 0) actionCode |= ACTION_MASK_HOLD;
                
                triggerAction(actionCode);
                
                // Stored after every mapped key, repeats included, so a new press soon after the
                // last repeat of a held key can count as a double.
                mLastButtonCode = buttonCode;
                mLastButtonTime = thisTime;
                
                handled = true;
            }
        }
        
        return handled;
    }
    
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean handled = false;
        
        if(Util.masked(event.getSource(), InputDevice.SOURCE_JOYSTICK) &&
            event.getAction() == MotionEvent.ACTION_MOVE) {
            handled = true;
           
            // horizontal stick/dpad movement
            float xFloat = getJoystickValue(event, AXIS_X_INPUTS);
            // A reading of -0.5 becomes triggerMovement(-1, 0.5), and zero stops the player.
            if(xFloat == 0) triggerMovement(0, 0f);
            else triggerMovement((int)Math.signum(xFloat), Math.abs(xFloat));
            
            // right trigger
            float triggerRFloat = getJoystickValue(event, AXIS_RTRIGGER_INPUTS);
            // Fires once now and then every frame through onUpdate until a later motion event
            // reports the trigger released.
            if(triggerRFloat > 0) {
                triggerAction(ACTION_FIRE | ACTION_MASK_HOLD);
                mTriggerRDown = true;
            }
            else {
                mTriggerRDown = false;
            }
        }
        
        return handled;
    }
    
    private float getJoystickValue(MotionEvent event, int[] axes) {
        for(int i = 0; i < axes.length; i++) {
            float v = getJoystickValueNormalized(event, axes[i]);
            // Values inside the dead zone come back as exactly 0, so any nonzero value counts.
            if(Math.abs(v) > 0) return v;
        }
        return 0f;
    }
    
    private float getJoystickValueNormalized(MotionEvent event, int axis) {
         InputDevice.MotionRange range = event.getDevice().getMotionRange(axis);
         float axisValue = event.getAxisValue(axis);
         
         // values inside the flat region (at least FLAT_MINIMUM) count as zero
          float flatRegion = range == null ? 0 : range.getFlat();
          // Example: a device flat of 0.01 is raised to 0.02, so a reading of 0.015 becomes 0.
          if(flatRegion < FLAT_MINIMUM) flatRegion = FLAT_MINIMUM;
          
          if(Math.abs(axisValue) < flatRegion) axisValue = 0;
          
          // The raw axis value is returned, with no rescaling beyond the dead zone.
          return axisValue;
    }
    
    /**
     * @return true if player input was blocked and event was consumed
     */
    protected boolean tutorialConsumed(int actionCodeUnmasked, boolean doubleTap) {
        boolean handled = false;
        final Tutorial tutorial = mScreen.getActiveTutorial();
        // Any action the tutorial accepts dismisses it; only a blocking tutorial also stops the
        // player and swallows the input, while a non-blocking one lets the action go through.
        if(tutorial != null && tutorial.onAction(actionCodeUnmasked, doubleTap)) {
            mScreen.setActiveTutorial(null);
            
            if(tutorial.isBlocking()) {
                mScreen.getWorldContainer().getWorld().getPlayer().setMovement(0, 0f);
            }
            
            handled = tutorial.isBlocking();
        }
        return handled;
    }
    
    protected void triggerAction(int actionCode) {
        final Player player = mScreen.getWorldContainer().getWorld().getPlayer();
        
        int actionCodeUnmasked = actionCode & ACTION_MASK_STRIP;
        boolean hold = Util.masked(actionCode, ACTION_MASK_HOLD);
        boolean doubleTap = Util.masked(actionCode, ACTION_MASK_DOUBLE);
        Log.v("boss", "action [" + actionCodeUnmasked + "] (" + hold + "," + doubleTap +")");
        
        if(!tutorialConsumed(actionCodeUnmasked, doubleTap)) {
            // Codes with no case here, such as ACTION_MOVEMENT, do nothing beyond the tutorial
            // check.
            switch (actionCodeUnmasked) {
                case ACTION_FIRE:
                    player.fire(hold);
                    break;
                case ACTION_JUMP:
                    player.jump();
                    break;
                case ACTION_GUARD:
                    if(doubleTap) player.doubleGuard();
                    else player.guard();
                    break;
                case ACTION_WEAPON_LEFT:
                    player.cycleWeapon(-1);
                    break;
                case ACTION_WEAPON_RIGHT:
                    player.cycleWeapon(1);
                    break;
                default:
                    break;
            }
        }
    }
    
    public void triggerMovement(int targetVelocity, float speedScalar) {
        // Every movement change, stops included, is first offered to the tutorial as
        // ACTION_MOVEMENT without the double flag.
        if(!tutorialConsumed(ACTION_MOVEMENT, false)) {
            final Player player = mScreen.getWorldContainer().getWorld().getPlayer();
            player.setMovement(targetVelocity, speedScalar);
        }
    }
}
