package com.jalretor.homeblinddate.view.touch;

/**
 * The listener interface for receiving drag, fling and scale gestures.
 */
public interface OnGestureListener {
    /**
     * This is a callback method
     * 
     * @param dx
     *            Float type: the X delta value
     * @param dy
     *            Float type: the Y delta value
     */
    public void onDrag(float dx, float dy);

    /**
     * This is a callback method
     * 
     * @param startX
     *            Float type: the X start position
     * @param startY
     *            Float type: the Y start position
     * @param velocityX
     *            Float type: the velocity on X-axis
     * @param velocityY
     *            Float type: the velocity on Y-axis
     */
    public void onFling(float startX, float startY, float velocityX,
            float velocityY);

    /**
     * This is a callback method
     * 
     * @param scaleFactor
     *            the scale factor value
     * @param focusX
     *            the X focus point
     * @param focusY
     *            the Y focus point
     */
    public void onScale(float scaleFactor, float focusX, float focusY);
}
