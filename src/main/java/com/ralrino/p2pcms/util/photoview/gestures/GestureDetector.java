/*
 * Defines a touch-gesture recognizer that consumes motion events, reports whether a scale gesture
 * is in progress and forwards what it recognizes to a registered listener.
 */
package com.ralrino.p2pcms.util.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);

}
