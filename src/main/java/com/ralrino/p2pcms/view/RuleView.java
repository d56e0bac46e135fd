/*
 * Draws a horizontal timeline spanning five hours, centered on middleTime in milliseconds, with
 * hour ticks, a center marker and blue bars for recorded files. setMiddleTime supplies the center,
 * the playable range and the file list, then triggers a redraw. Dragging shifts middleTime by the
 * screen distance times secondsPerPx and reports each step through flingPlay. On release, after
 * 500 ms, the time is clamped into the range or snapped to a recording and reported through
 * updatePlay.
 */
package com.ralrino.p2pcms.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welteren.ushacam.R;
import com.ralrino.p2pcms.model.EntityConversionTime;
import com.ralrino.p2pcms.model.RemoteFile;
import com.ralrino.p2pcms.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 自定义下方的时间轴View
 * 
 */
public class RuleView extends View {
	private static final String COLOR_PLAY_RECT = "#03A9F4";
	private static final int NUM = 5;// 时间轴显示5小时

	/**
	 * A zero sTime or eTime means no range is known, so no recording bars are drawn and no
	 * updatePlay follows a release.
	 */
	private long sTime = 0;
	private long eTime = 0;
	// 手指起始位置和移动位置
	private float startX;
	private float endX;
	private long middleTime;
	private Canvas mCanvas;
	/**
	 * Both scale factors are set once, from the view's size at the first draw.
	 */
	private double pxPerSecond;
	private double secondsPerPx;
	private Paint mPaint;
	private int mViewHeight;
	private int mViewWidth;
	private List<RemoteFile> remoteFileList;
	private boolean isTouching = false;

	private OnTimeSeeklistener onTimeSeeklistener;

	/**
	 * 清理画板
	 * 
	 * @param canvas
	 */
	private void clearView(Canvas canvas) {
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST));
		canvas.drawPaint(p);
	}

	public RuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initData() {
		if (mPaint == null) {
			mPaint = new Paint();
			// 初始化参数
			mViewHeight = getHeight();
			mViewWidth = getWidth();
			// E.g. width 1080 gives 1080 / 18000 = 0.06 px per second, and secondsPerPx gives 16.67
			// seconds per px.
			pxPerSecond = mViewWidth / (NUM * 60 * 60.0);// 每秒占多少长度
			secondsPerPx = (NUM * 60 * 60.0) / mViewWidth;
		}
	}

	private void drawView(Canvas canvas) {
		this.mCanvas = canvas;
		// 长度中间辅助线
		drawMiddleLine();
		// 绘制刻度
		drawRuleDeg();
	}

	/**
	 * 传递实际的中间时间
	 * 
	 * @param middleTime
	 */
	public void setMiddleTime(long middleTime, long sTime, long eTime,
			List<RemoteFile> remoteFileList) {
		// The list is kept by reference and read on every draw and on release.
		this.middleTime = middleTime;
		this.sTime = sTime;
		this.eTime = eTime;
		this.remoteFileList = remoteFileList;
		this.invalidate();
	}

	public long getMiddleTimeByLong() {
		return this.middleTime;
	}

	/**
	 * 画时间轴
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		clearView(canvas);
		initData();
		drawView(canvas);
		super.onDraw(canvas);
	}

	/**
	 * 画刻度
	 */
	private void drawRuleDeg() {
		mPaint.setColor(getResources().getColor(R.color.timeline_almost_white));
		mPaint.setTextSize(mViewHeight / 8);
		EntityConversionTime middleTimeEntity = TimeUtils
				.getCurrentTimeEntity(middleTime);

		// leftDis is the number of seconds since the top of the hour, and rightDis is the number
		// of seconds to the next hour; the two always add up to 3600. For example, 14:25:30 gives
		// leftDis 1530 and rightDis 2070.
		int rightDis = (60 - middleTimeEntity.getMinute() - 1) * 60
				+ (60 - middleTimeEntity.getSecond());
		int leftDis = middleTimeEntity.getMinute() * 60
				+ middleTimeEntity.getSecond();
		/** 两个刻度间隔60分钟 **/

		int currentHour = middleTimeEntity.getHourOfDay();
		// Ticks are placed for hours from current-2 to current+2 relative to the center; at 1080
		// px and 14:25:30, the 14:00 tick lands at 540 - 1530 * 0.06 = 448.2 px.
		drawLineText((float) (mViewWidth / 2 - (leftDis + 60 * 60 * 2)
				* pxPerSecond), currentHour - 2);
		drawLineText((float) (mViewWidth / 2 - (leftDis + 60 * 60) * pxPerSecond),
				currentHour - 1);
		drawLineText((float) (mViewWidth / 2 - leftDis * pxPerSecond),
				currentHour);
		drawLineText((float) (mViewWidth / 2 + rightDis * pxPerSecond),
				currentHour + 1);
		drawLineText((float) (mViewWidth / 2 + ((rightDis + 60 * 60) * pxPerSecond)),
				currentHour + 2);

		mCanvas.drawLine(0, mViewHeight * 2 / 3, mViewWidth, mViewHeight * 2 / 3,
				mPaint);

		if (sTime == 0 || eTime == 0) {
			return;
		}
		// The half-width times secondsPerPx times 1000 gives the time at each edge; 540 px times
		// 16.67 s/px is about 2.5 hours in milliseconds.
		long leftPoint = (long) (middleTime - (mViewWidth / 2 * secondsPerPx) * 1000); // 左边时间
		long rightPoint = (long) (middleTime + (mViewWidth / 2 * secondsPerPx) * 1000);// 右边时间
		if (remoteFileList != null && remoteFileList.size() > 0) {
			for (RemoteFile info : remoteFileList) {
				long startTime = info.getStartT();
				long endTime = info.getEndT();
				drawByStartAndEnd(leftPoint, rightPoint, startTime, endTime);
			}
		}
	}

	/**
	 * Draws a bar from 0 when the file starts before the left edge and ends at or after it. When
	 * the file starts inside the view, the bar runs from its start. Files starting at or past the
	 * right edge are skipped. Offsets are truncated to whole seconds by long division before
	 * scaling.
	 */
	private void drawByStartAndEnd(long leftPoint, long rightPoint, long startTime,
			long endTime) {

		if (startTime >= (leftPoint - (endTime - startTime))
				&& startTime < leftPoint && endTime >= leftPoint) {
			mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
			mCanvas.drawRect(new RectF(0, mViewHeight * 2 / 3,
					(float) (((endTime - leftPoint) / 1000) * pxPerSecond),
					mViewHeight), mPaint);
		} else if (startTime >= leftPoint && startTime < rightPoint) {
			mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
			mCanvas.drawRect(
					new RectF((float) (((startTime - leftPoint) / 1000) * pxPerSecond),
							mViewHeight * 2 / 3,
							(float) (((endTime - leftPoint) / 1000) * pxPerSecond),
							mViewHeight), mPaint);
		}
	}

	/**
	 * 画刻度文本
	 * 
	 * @param distance
	 * @param i
	 */
	private void drawLineText(float distance, int i) {
		
		// Label box is 40 px wide, centered on the tick, between 1/3 and 1/2 of the height; the
		// tick rises 10 px from the 2/3 baseline.
		RectF rectOfTime = new RectF(distance - 20, mViewHeight / 3,
				distance + 20, mViewHeight / 2);
		// Wraps labels across midnight: 24 becomes 0, 25 becomes 1, -1 becomes 23, -2 becomes 22.
		if(i>23)i=i-24;
		if(i < 0)i=i+24;
		// Hours 0 to 9 are zero-padded so labels read like 09:00.
		if (i > 9) {
			// 画出时间
			drawCenterView(rectOfTime, mCanvas, mPaint, i + ":00");
		} else {
			// 画出时间
			drawCenterView(rectOfTime, mCanvas, mPaint, "0" + i + ":00");
		}

		mCanvas.drawLine(distance, mViewHeight * 2 / 3 - 10,
				distance, mViewHeight * 2 / 3, mPaint);
	}

	/**
	 * 画时间轴中间辅助线
	 */
	private void drawMiddleLine() {
		mPaint.setColor(getResources().getColor(R.color.window_frame_selected_color));
		mPaint.setStrokeWidth(2);
		mCanvas.drawLine(mViewWidth / 2, 4, mViewWidth / 2, mViewHeight - 4, mPaint);
	}

	/**
	 * 让文字居中
	 * 
	 * @param rect
	 * @param tvString
	 */
	private void drawCenterView(RectF rect, Canvas canvas, Paint mPaint, String tvString) {
		Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		// fmi.top is negative, so this centers the text's ascent-to-descent box vertically in
		// rect.
		int baseline = (int) (rect.top + (rect.bottom - rect.top - fmi.bottom + fmi.top)
				/ 2f - fmi.top); // 计算baseline
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setAntiAlias(true);
		canvas.drawText(tvString, rect.centerX(), baseline, mPaint);
	}

	/**
	 * 画顶部的时间
	 * 
	 * @param time
	 */
	private void drawTextTopMiddle(long time) {
		middleTime = time;
		mPaint.setColor(Color.BLACK);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mViewHeight / 6);
		RectF mRectF = new RectF(0, 0, mViewWidth, mViewHeight / 3);
		String curtime = TimeUtils.long2String(time);
		drawCenterView(mRectF, mCanvas, mPaint, curtime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The action is not masked, so secondary-pointer events fall to default and are ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			startX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			endX = event.getX();

			/** 控制滑动距离 **/
			float disXY = startX - endX;
			// Dragging left gives a positive distance and moves time forward; 30 px at 16.67 s/px
			// adds about 500000 ms.
			if (disXY != 0) {
				middleTime = (long) (middleTime + secondsPerPx * disXY * 1000);
				if (onTimeSeeklistener != null && isTouching) {
					onTimeSeeklistener.flingPlay(middleTime);
				}
				Log.i("RuleView", "moving time=" + middleTime + ",disXY=" + disXY);
			}
			this.invalidate();
			// The start resets after each move, so every step applies only the distance moved
			// since the previous event.
			startX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			startX = 0;
			endX = 0;
			// The Handler is created on the thread handling touches, and the Runnable reads
			// middleTime as it stands 500 ms after release.
			if (sTime != 0 && eTime != 0) {
				// 停止500毫秒 通信
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						if (onTimeSeeklistener != null) {
							// A time before the range reports sTime, and a time at or after eTime
							// reports eTime.
							if (middleTime >= sTime && middleTime < eTime) {
								onTimeSeeklistener.updatePlay(nearestRecordingTime(middleTime));
							} else if (middleTime < sTime) {
								onTimeSeeklistener.updatePlay(sTime);
							} else if (middleTime >= eTime) {
								onTimeSeeklistener.updatePlay(eTime);
							}
						}
					}
				}, 500);
			}

			isTouching = false;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 当前时间不在任何录像内时,跳到起始时间最近的录像
	 * 
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	private long nearestRecordingTime(long curTime) {
		// Returns curTime unchanged if any file covers it or the list is empty. Otherwise it
		// returns the start time closest to curTime in either direction. For example, curTime 1000
		// with starts 400 and 1500 gives offsets -600 and 500, and the result is 1500.
		boolean flag = false;
		final List<Long> vals = new ArrayList<Long>();

		long tmp = 0;
		for (RemoteFile remote : remoteFileList) {
			long startT = remote.getStartT();
			long endT = remote.getEndT();
			if (startT <= curTime && endT >= curTime) {
				flag = true;
			}

			tmp = startT - curTime;
			vals.add(tmp);
		}
		if (!flag && !vals.isEmpty()) {
			Collections.sort(vals, new Comparator<Long>() {
				@Override
				public int compare(Long p1, Long p2) {

					long s = Math.abs(p1);
					long e = Math.abs(p2);
					if (s > e)
						return 1;
					else if (s < e)
						return -1;
					else
						return 0;
				}
			});
			// After sorting by absolute offset, the first entry is the nearest start, and adding
			// it turns curTime into that start time.
			curTime += vals.get(0);
		}

		return curTime;
	}

	public void setOnTimeSeeklistener(OnTimeSeeklistener onTimeSeeklistener) {
		this.onTimeSeeklistener = onTimeSeeklistener;
	}

	public boolean getIsTouching() {
		return isTouching;
	}

	public interface OnTimeSeeklistener {

		void updatePlay(long curTime);// 播放回调

		void flingPlay(long curTime);// 拖动播放
	}
}
