/*
 * Base OpenGL surface view that turns raw touches into one-finger drags and two-finger pinch zooms
 * for a device's video picture. A touch-down enters DRAG mode and records the raw screen point,
 * and a second pointer switches to ZOOM mode and records the finger distance. Each later move
 * reports only the change since the previous move, through the subclass hooks movePicture and
 * scaleAction. Lifting any finger returns to NONE, so a pinch does not fall back into a drag. The
 * view also holds the device ID string that subclasses use to match incoming data.
 */
package com.ralrino.p2pcms.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.opengl.GLSurfaceView;

public abstract class BaseP2PView extends GLSurfaceView {
	protected String DID;//实际的值
	//缩放的开始距离
	private float startDistance = 0;
	//开始移动的坐标点
	private PointF startPointF = new PointF();
	
	/**
	 * Set to 1 by any finger lift and cleared by the first zero-offset drag move that follows,
	 * which then reports the move as not handled.
	 */
	private int iTouchUp = 0;
	public enum MODE {
		NONE, DRAG, ZOOM
	}

	public BaseP2PView(Context context) {
		super(context);
	}
	public BaseP2PView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MODE mode = MODE.NONE;//移动和缩放的模式

	public String getDID() {
		return DID;
	}

	public void setDID(String DID) {
		this.DID = DID;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// The action is masked so that pointer-down and pointer-up events for a second finger
			// are recognized along with the primary actions.
			switch (event.getAction()&MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// Only move events can return true, and only through onTouchMove; every other
				// action, and any exception, reaches the final return false.
				return onTouchMove(event);
			case MotionEvent.ACTION_UP:
				mode = MODE.NONE;
				iTouchUp = 1;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mode = MODE.NONE;
				iTouchUp = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				onPointerDown(event);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void onTouchDown(MotionEvent event) {
		mode = MODE.DRAG;
		startPointF.set(event.getRawX(), event.getRawY());
	}

	private boolean onTouchMove(MotionEvent event) {
		if (mode == MODE.DRAG) {
			PointF currentPointF = new PointF();
			currentPointF.set(event.getRawX(), event.getRawY());
			// 拖动图片,移动图片
			int offsetX = (int) currentPointF.x - (int) startPointF.x;
			int offsetY = (int) currentPointF.y - (int) startPointF.y;
			// The baseline advances on every move, so each movePicture call gets the change since
			// the last event; for example, raw x going 100, 104, 110 yields offsets 4 and 6.
			startPointF = currentPointF;
			// A zero move right after a lift is reported as unhandled once; other zero moves fall
			// through and return true.
			if (offsetX == 0 && offsetY == 0) {
				if(iTouchUp == 1){
					iTouchUp =0;
					return false;
				}
			}else{
				return movePicture(offsetX, offsetY);
			}
		} else if (mode == MODE.ZOOM){
		// 计算两指间距
			float newDistance = getPointerDistance(event);
			float xxDistance = newDistance - startDistance;
			// Distance changes of 5 px or less are ignored and the baseline is kept, so small
			// jitter accumulates until it crosses the threshold.
			if (Math.abs(xxDistance)>5.0F) {
				// The scale is relative to the previous applied distance; for example, 200 px
				// growing to 210 px gives 1.05, and 210 becomes the new baseline.
				float scale = newDistance / startDistance;
				startDistance = newDistance;
				scaleAction(getCenterX(event), getCenterY(event), scale);
			}
		   }
		return true;
	}

	/**
	 * 缩放动作
	 * @param x
	 * @param y
	 * @param scale
	 */
	protected abstract void scaleAction(int x, int y, float scale);
	
	/**
	 * 移动
	 * 
	 * @param offsetX
	 * @param offsetY
	 */
	protected abstract boolean movePicture(int offsetX, int offsetY);

	/**
	 * 手指点下屏幕和手机点击下屏幕
	 * 
	 * @param event
	 */
	private void onPointerDown(MotionEvent event) {
		// Only a second finger (exactly two pointers) starts a zoom; a third finger leaves the
		// mode unchanged.
		if (event.getPointerCount() == 2) {
			mode = MODE.ZOOM;
			startDistance = getPointerDistance(event);
		}
	}

	private int getCenterX(MotionEvent event) {
		return (int) ((event.getX(0) + event.getX(1)) / 2);
	}

	private int getCenterY(MotionEvent event) {
		return (int) ((event.getY(0) + event.getY(1)) / 2);
	}

	/**
	 * Returns 0 unless exactly two pointers are down, and the center helpers read pointer indexes
	 * 0 and 1.
	 */
	private float getPointerDistance(MotionEvent event) {
		if (event.getPointerCount() == 2) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
		return 0f;
	}
}
