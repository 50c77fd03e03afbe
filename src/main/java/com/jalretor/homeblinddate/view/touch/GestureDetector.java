/*
 * Contract that feeds MotionEvents in and reports drag, fling and scale callbacks to a registered
 * OnGestureListener.
 */
package com.jalretor.homeblinddate.view.touch;

import android.view.MotionEvent;

public interface GestureDetector {
    public void setOnGestureListener(OnGestureListener listener);

    public boolean onTouchEvent(MotionEvent event);

    public boolean isScaling();
}
