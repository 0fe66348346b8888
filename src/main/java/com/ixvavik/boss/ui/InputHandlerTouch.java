/*
 * Turns multi-touch events into game movement and actions. A touch on the left edge claims the
 * movement bar and a touch on the right edge claims the action zone, each held by at most one
 * pointer id at a time. While the movement pointer is down, each event on it yields a direction
 * and speed ratio through triggerMovement. Lifting either pointer turns its travel and hold time
 * into a gesture bitmask and queues it. onUpdate drains both queues into triggerAction calls, and
 * draw renders the zones from the same mInputWidth geometry used for hit testing.
 */
package com.ixvavik.boss.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.Util;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class InputHandlerTouch extends InputHandlerShared {

	public static final float INPUT_ZONE = 0.4f;
	public static final float INPUT_INDICATOR = 0.1f;
	public static final float INPUT_AXIS_SAME = 0.15f; // Percent distance for
														// axis to be
														// considered the same
	public static final float INPUT_MOVEMENT_DEAD_ZONE = 0.3f; // The dead zone
																// in the middle
																// of the
																// movement bar,
																// as a percent
																// of its width

	public final static int GESTURE_DOWN = 32;
	/**
	 * Flags are distinct powers of two, so detectGesture adds them into one value: exactly one of
	 * TAP or HOLD plus at most one direction, e.g. a long swipe left gives HOLD + LEFT = 6.
	 */
	public final static int GESTURE_UP = 16;
	public final static int GESTURE_RIGHT = 8;
	public final static int GESTURE_LEFT = 4;
	public final static int GESTURE_HOLD = 2;
	public final static int GESTURE_TAP = 1;

	/**
	 * Fraction of mInputWidth split in half at each end of the movement bar; touches there clamp
	 * to the bar ends.
	 */
	private final static float INPUT_MOVEMENT_EDGE_BUFFER = 0.2f;
	/**
	 * Milliseconds separating a tap from a hold, and the running time after which the next input
	 * re-captures its down position.
	 */
	private final static int GESTURE_RESET_TIMER = 500;
	/**
	 * Two down swipes, one per side, less than this many milliseconds apart count as a double
	 * guard.
	 */
	private final static int GESTURE_SAME_TIME = 100;

	/**
	 * Pointer ids owning each side; -1 means the side is free.
	 */
	private int mMovementPointer;
	private int mActionPointer;

	private float mMovementDownX;
	private float mMovementDownY;
	private float mActionDownX;
	private float mActionDownY;

	private long mMovementDownTime;
	private long mActionDownTime;

	/**
	 * Times of the latest down swipe on each side, compared in onActionDown.
	 */
	private long mActionDownMark;
	private long mMovementDownMark;

	/**
	 * Last movement x scaled to a 430-unit width, used only for the drawn marker.
	 */
	private float mMovementLastX;

	/**
	 * Milliseconds accumulated in onUpdate since the side last captured its down position.
	 */
	private int mMovementTimer;
	private int mActionTimer;
	
	/**
	 * Width of each side's zone in the same units reverseX returns.
	 */
	private int mInputWidth;

	/**
	 * When true, the next input on that side records a fresh down position.
	 */
	private boolean mResetMovement;
	private boolean mResetAction;

	private ConcurrentLinkedQueue<Integer> mActionQueue;
	private ConcurrentLinkedQueue<Integer> mMovementQueue;

	public InputHandlerTouch(Screen _screen) {
		super(_screen);

		mMovementPointer = -1;
		mActionPointer = -1;

		mMovementDownX = 0;
		mMovementDownY = 0;
		mActionDownX = 0;
		mActionDownY = 0;

		mMovementDownTime = 0;
		mActionDownTime = 0;

		mMovementLastX = 0;
		
		mMovementTimer = 0;
		mActionTimer = 0;

		mResetMovement = false;
		mResetAction = false;
		
		mActionQueue = new ConcurrentLinkedQueue<Integer>();
		mMovementQueue = new ConcurrentLinkedQueue<Integer>();
		
		// View width divided by dots per inch, roughly the physical width in inches.
		float physicalWidth = (_screen.getViewWidth() / mScreen.getResources().getDisplayMetrics().densityDpi);
		
		// Zone width shrinks as the view gets wider, e.g. 645 / 4 gives 161, and is capped at 172,
		// so views under 3.75 inches all get 172. A zero width gives infinity, which the cap also
		// turns into 172.
		mInputWidth = (int)(645 / physicalWidth);
		
		if(mInputWidth > 172)
			mInputWidth = 172;
	}

	@Override
	public void draw(Screen _screen, Canvas _canvas) {
		// Same geometry as onMovementInput; at width 172 the bar ends at 172, its center is 86 and
		// the dead zone spans about 65.4 to 106.6.
		float bufferWidth = (mInputWidth * INPUT_MOVEMENT_EDGE_BUFFER);
		float zoneWidth = mInputWidth - bufferWidth;
		float movementZoneWidth = zoneWidth * INPUT_MOVEMENT_DEAD_ZONE;

		// Movement area
		PaintShop.STANDARD_PAINT.setColor(Color.rgb(73, 207, 0));
		// Alpha doubles while a pointer holds the side; the two live segments are drawn brighter
		// than the dead zone between them.
		PaintShop.STANDARD_PAINT.setAlpha(mMovementPointer == -1 ? 68 : 136);
		_canvas.drawRect(0, 200, (bufferWidth / 2) + (zoneWidth / 2)
				- (movementZoneWidth / 2), 200 + 8, PaintShop.STANDARD_PAINT);
		_canvas.drawRect((movementZoneWidth / 2) + ((bufferWidth / 2) + (zoneWidth / 2)), 200, bufferWidth
				+ zoneWidth, 200 + 8, PaintShop.STANDARD_PAINT);
		PaintShop.STANDARD_PAINT.setAlpha(mMovementPointer == -1 ? 34 : 68);
		_canvas.drawRect((bufferWidth / 2) + (zoneWidth / 2) - (movementZoneWidth / 2),
				200, (movementZoneWidth / 2) + ((bufferWidth / 2) + (zoneWidth / 2)), 200 + 8,
				PaintShop.STANDARD_PAINT);

		// Draw the movement bar location
		if (mMovementPointer != -1) {

			// Clamped so the marker never passes the right end of the bar.
			int markerX = ((int) (mMovementLastX > bufferWidth + zoneWidth - 1 ? bufferWidth
					+ zoneWidth - 1
					: mMovementLastX));

			PaintShop.STANDARD_PAINT.setColor(Color.rgb(73, 207, 0));
			PaintShop.STANDARD_PAINT.setAlpha(102);
			PaintShop.STANDARD_PAINT.setStrokeWidth(3);
			_canvas.drawLine(markerX, _canvas.getHeight() - 38, markerX,
					_canvas.getHeight() - 32, PaintShop.STANDARD_PAINT);
			PaintShop.STANDARD_PAINT.setColor(Color.WHITE);
			PaintShop.STANDARD_PAINT.setStrokeWidth(1);
			_canvas.drawLine(markerX, _canvas.getHeight() - 38, markerX,
					_canvas.getHeight() - 32, PaintShop.STANDARD_PAINT);
		}
		Bitmap icon = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_BOTTOM_BAR_MOVEMENT);
		_canvas.drawBitmap(icon, mInputWidth - icon.getWidth() + 8, 
				_canvas.getHeight() - 31 - icon.getHeight(), null);
		
		icon = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_BOTTOM_BAR_SEPARATOR);
		int separatorX = (int) ((bufferWidth / 2) + (zoneWidth / 2) - (movementZoneWidth / 2));
		_canvas.drawBitmap(icon, separatorX - icon.getWidth() / 2,
				_canvas.getHeight() - 31 - icon.getHeight(), null);
		separatorX = (int) ((bufferWidth / 2) + (zoneWidth / 2) + (movementZoneWidth / 2));
		_canvas.drawBitmap(icon, separatorX - icon.getWidth() / 2,
				_canvas.getHeight() - 31 - icon.getHeight(), null);

		// Action area
		PaintShop.STANDARD_PAINT.setColor(Color.rgb(207, 0, 0));
		PaintShop.STANDARD_PAINT.setAlpha(mActionPointer == -1 ? 68 : 136);
		// Action strip spans the last mInputWidth pixels of the canvas.
		_canvas.drawRect(_canvas.getWidth() - mInputWidth,
				200, _canvas.getWidth(), 200 + 8,
				PaintShop.STANDARD_PAINT);
		// Restores full alpha on the shared paint so later drawing is not left translucent.
		PaintShop.STANDARD_PAINT.setAlpha(255);
		
		icon = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_BOTTOM_BAR_ACTION);
		_canvas.drawBitmap(icon, _canvas.getWidth() - mInputWidth - 8, 
				_canvas.getHeight() - 31 - icon.getHeight(), null);
	}

	@Override
	public void onTouchEvent(MotionEvent _event) {
		if (_event.getActionMasked() == MotionEvent.ACTION_DOWN
				|| _event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			onNewPointer(_event);
		} else {
			for (int i = 0; i < _event.getPointerCount(); i++) {
				// On up events only the pointer at the action index is handled; on other events
				// every pointer owned by a side is handled.
				boolean ignoreOldPointers = _event.getActionMasked() == MotionEvent.ACTION_UP
						|| _event.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
				// On up actions only the pointer that went up is handled
				if (!ignoreOldPointers || _event.getActionIndex() == i) {
					if (_event.getPointerId(i) == mMovementPointer) {
						onMovementInput(_event);
					} else if (_event.getPointerId(i) == mActionPointer) {
						onActionInput(_event);
					}
				}
			}
		}
	}

	@Override
	public void clear() {
		// Releases both sides without queueing a gesture; reset flags and timers are left as they
		// are.
		mMovementPointer = -1;
		mActionPointer = -1;
	}

	private boolean onNewPointer(MotionEvent _event) {
		boolean consume = false;
		int current = _event.getActionIndex();
		// Touches between the two zones are ignored, e.g. x = 200 at width 172 falls between 172
		// and 258. The side is then chosen by raw x against half the view width, and a second
		// pointer on an occupied side is ignored.
		float reverseX = mScreen.reverseX(_event.getX(current));
		if(reverseX > mInputWidth && reverseX < (430 - mInputWidth))
			return false;
		if (_event.getX(current) < mScreen.getViewWidth() / 2.0f) {
			if (mMovementPointer == -1) {
				mMovementPointer = _event.getPointerId(current);
				mMovementDownTime = System.currentTimeMillis();
				mResetMovement = true;
				// Feeds the first position at once so movement and the down point start from this
				// touch.
				onMovementInput(_event);
				consume = true;
			}
		} else {
			if (mActionPointer == -1) {
				mActionPointer = _event.getPointerId(current);
				mActionDownTime = System.currentTimeMillis();
				mResetAction = true;
				onActionInput(_event);
				consume = true;
			}
		}
		return consume;
	}

	private void onMovementInput(MotionEvent _event) {
		int index = _event.findPointerIndex(mMovementPointer);

		mMovementLastX = ((_event.getX(index) / mScreen.getWidth()) * 430);

		// Because onUpdate sets the reset flag again after 500 ms, a long hold re-bases the down
		// point, so a swipe is measured only from the latest capture.
		if (mResetMovement) {
			mMovementDownX = mScreen.reverseX(_event.getX(index));
			mMovementDownY = mScreen.reverseY(_event.getY(index));
			mMovementTimer = 0;
			mResetMovement = false;
		}

		// After the gesture is queued the pointer is released, which forces direction to 0 below
		// and stops movement.
		if (_event.getActionMasked() == MotionEvent.ACTION_UP
				|| _event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			int gesture = detectGesture(_event, index, mMovementDownTime,
					mMovementDownX, mMovementDownY);
			mMovementQueue.add(gesture);
			mMovementPointer = -1;
		}

		int direction = 1;
		float bufferWidth = (mInputWidth * INPUT_MOVEMENT_EDGE_BUFFER);
		float zoneWidth = mInputWidth - bufferWidth;
		float movementZoneWidth = zoneWidth * INPUT_MOVEMENT_DEAD_ZONE;

		float midWidth = (bufferWidth / 2) + (zoneWidth / 2);

		// x is clamped to the bar, so ratio stays in 0..1: at width 172, x = 150 gives 64 / 68.8,
		// about 0.93, moving right, and x = 0 clamps to 17.2 for ratio 1, moving left.
		float x = mScreen.reverseX(_event.getX(index));
		if (x > (bufferWidth / 2) + zoneWidth) {
			x = zoneWidth + (bufferWidth / 2);
		}
		if (x < bufferWidth / 2) {
			x = bufferWidth / 2;
		}
		if (x < midWidth) {
			direction = -1;
		}

		float ratio = (Math.abs(x - midWidth) / (zoneWidth / 2));

		if (mMovementPointer == -1)
			direction = 0;

		// Inside the dead zone direction is 0, but the ratio is still passed on.
		if (x > midWidth - (movementZoneWidth / 2)
				&& x < midWidth + (movementZoneWidth / 2))
			direction = 0;

		triggerMovement(direction, ratio);
	}

	private void onActionInput(MotionEvent _event) {
		// Action side has no continuous output; it only records the down point and queues a
		// gesture on lift.
		int index = _event.findPointerIndex(mActionPointer);
		
		if (mResetAction) {
			mActionDownX = mScreen.reverseX(_event.getX(index));
			mActionDownY = mScreen.reverseY(_event.getY(index));
			mActionTimer = 0;
			mResetAction = false;
		}

		if (_event.getActionMasked() == MotionEvent.ACTION_UP
				|| _event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			int gesture = detectGesture(_event, index, mActionDownTime,
					mActionDownX, mActionDownY);
			mActionQueue.add(gesture);
			mActionPointer = -1;
		}
	}

	private int detectGesture(MotionEvent _event, int index,
			long _downTime, float _downX, float _downY) {
		// Threshold is 15% of mInputWidth, 25.8 at width 172. Only the longer axis is kept and a
		// tie keeps Y; a smaller y on lift means UP.
		float sameWidth = (mInputWidth * INPUT_AXIS_SAME);
		float upX = mScreen.reverseX(_event.getX(index));
		float upY = mScreen.reverseY(_event.getY(index));
		float distX = Util.distance(upX, 0, _downX, 0);
		float distY = Util.distance(0, upY, 0, _downY);
		if (distX > distY) {
			distY = 0;
		} else {
			distX = 0;
		}

		boolean swipedX = distX > sameWidth;
		boolean swipedY = distY > sameWidth;

		int gesture = 0;

		// Elapsed time counts from the original touch-down, not from any re-based down point.
		gesture += System.currentTimeMillis() - _downTime > GESTURE_RESET_TIMER ? GESTURE_HOLD
				: GESTURE_TAP;
		if (swipedX)
			gesture += upX < _downX ? GESTURE_LEFT : GESTURE_RIGHT;
		if (swipedY)
			gesture += upY < _downY ? GESTURE_UP : GESTURE_DOWN;

		return gesture;
	}

	/**
	 * Movement side reacts only to vertical swipes, down giving guard and up giving jump; taps,
	 * holds and horizontal swipes do nothing.
	 */
	private void handleMovementGesture(int _gesture) {
		if (Util.masked(_gesture, GESTURE_DOWN)) {
			onActionDown(false);
		} else if (Util.masked(_gesture, GESTURE_UP)) {
			onActionUp();
		}
	}

	/**
	 * A plain tap fires and a plain hold only logs. Otherwise the TAP and HOLD bits, as
	 * Util.masked reports them, are removed and the direction left picks the action, e.g. 1 + 8 =
	 * 9 becomes 8, weapon right.
	 */
	private void handleActionGesture(int _gesture) {
		if (_gesture == GESTURE_TAP) {
			onActionTap();
		} else if (_gesture == GESTURE_HOLD) {
			onActionHold();
		} else {
			
			int action = _gesture;

			if (Util.masked(action, GESTURE_TAP)) {
				action -= GESTURE_TAP;
			}
			if (Util.masked(action, GESTURE_HOLD)) {
				action -= GESTURE_HOLD;
			}

			if (action == GESTURE_DOWN) {
				onActionDown(true);
			} else if (action == GESTURE_UP) {
				onActionUp();
			} else if (action == GESTURE_LEFT) {
				onActionLeft();
			} else if (action == GESTURE_RIGHT) {
				onActionRight();
			}
		}
	}

	private void onActionHold() {
		Log.v("boss", "onActionHold");
	}

	private void onActionTap() {
		Log.v("boss", "onActionTap");
		triggerAction(ACTION_FIRE);
	}

	private void onActionUp() {
		Log.v("boss", "onActionUp");
		triggerAction(ACTION_JUMP);
	}

	/**
	 * Stamps the time for the swiping side and compares it with the other side's last stamp. For
	 * example, movement down at 1000 ms gives a plain guard, and action down at 1060 ms then gives
	 * a double guard.
	 */
	private void onActionDown(boolean _action) {
		Log.v("boss", "onActionDown");

		if (_action) {
			mActionDownMark = System.currentTimeMillis();
		} else {
			mMovementDownMark = System.currentTimeMillis();
		}

		// Both sides swiped down at nearly the same time
		if (Math.abs(mActionDownMark - mMovementDownMark) < GESTURE_SAME_TIME) {
			triggerAction(ACTION_GUARD | ACTION_MASK_DOUBLE);
		} else {
			triggerAction(ACTION_GUARD);
		}
	}

	private void onActionLeft() {
		Log.v("boss", "onActionLeft");
		triggerAction(ACTION_WEAPON_LEFT);
	}

	private void onActionRight() {
		Log.v("boss", "onActionRight");
		triggerAction(ACTION_WEAPON_RIGHT);
	}

	@Override
	public void onUpdate(int _deltaTime) {
		super.onUpdate(_deltaTime);

		// Once a side's timer passes 500 ms its reset flag is set, so its next input re-captures
		// the down position.
		mMovementTimer += _deltaTime;
		mActionTimer += _deltaTime;

		if (mMovementTimer > GESTURE_RESET_TIMER && !mResetMovement) {
			mResetMovement = true;
		}
		if (mActionTimer > GESTURE_RESET_TIMER && !mResetAction) {
			mResetAction = true;
		}

		// Movement gestures are handled before action gestures, and each one is removed as soon as
		// it is handled.
		handleQueue(mMovementQueue, true);
		handleQueue(mActionQueue, false);
	}

	private void handleQueue(ConcurrentLinkedQueue<Integer> _queue,
			boolean _movement) {
		Iterator<Integer> iterator = _queue.iterator();

		while (iterator.hasNext()) {
			int gesture = iterator.next();

			if (_movement) {
				handleMovementGesture(gesture);
			} else {
				handleActionGesture(gesture);
			}
			iterator.remove();
		}
	}
}
