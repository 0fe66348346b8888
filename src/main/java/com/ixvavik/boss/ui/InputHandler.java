/*
 * Defines the contract for a touch-driven UI element that is drawn, receives touches, advances by
 * elapsed milliseconds and can be cleared.
 */
package com.ixvavik.boss.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.ixvavik.boss.core.Screen;

public interface InputHandler {

    void draw(Screen screen, Canvas canvas);

    void onTouchEvent(MotionEvent event);

    void onUpdate(int elapsedMs);

    void clear();

}
