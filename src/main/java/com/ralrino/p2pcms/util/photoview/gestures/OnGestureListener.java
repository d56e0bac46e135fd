/*
 * Receives recognized gestures: drag deltas, fling start point and velocity, and scale factor with
 * focus point.
 */
package com.ralrino.p2pcms.util.photoview.gestures;

public interface OnGestureListener {
	public void onDrag(float dx, float dy);

	public void onFling(float startX, float startY, float velocityX,
			float velocityY);

	public void onScale(float scaleFactor, float focusX, float focusY);
}
