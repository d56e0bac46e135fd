// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which is not served:
// a FrameLayout holding a left menu behind the activity's content; opening moves the content right
// at once, leaving the behind offset of it on screen.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_WINDOW = 0;

    /** Fired once the menu has opened. */
    public interface OnOpenedListener {
        void onOpened();
    }

    /** Fired once the content shows again. */
    public interface OnClosedListener {
        void onClosed();
    }

    private View mMenu;
    private View mContent;
    private boolean mMenuShowing;
    private int mMode = LEFT;
    private int mTouchMode = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private float mScrollScale = 1.0f;
    // The fade dims the menu while it slides; moves here are immediate, so it never shows.
    private boolean mFadeEnabled;
    private float mFadeDegree;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;
    private final int mTouchSlop;
    private float mDownX = -1;
    private boolean mTapOnContent;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchMode = touchMode;
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getContext().getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setBehindScrollScale(float scale) {
        mScrollScale = scale;
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        if (mMenu != null) {
            ((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
        }
        requestLayout();
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /** Moves the window's content (the decor view's child) into this view, which takes its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        // The content hides the menu while closed, so it needs the window's opaque background.
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        decor.addView(this);
        setContent(decorChild);
    }

    private void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu behind the content. */
    public void setMenu(int layoutRes) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.rightMargin = mBehindOffset;
        addView(mMenu, 0, lp);
        applyState();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        setMenuShowing(true);
    }

    public void showContent() {
        setMenuShowing(false);
    }

    public void toggle() {
        setMenuShowing(!mMenuShowing);
    }

    // Only a LEFT menu is used: the secondary-menu calls act on it.
    public boolean isSecondaryMenuShowing() {
        return isMenuShowing();
    }

    public void showSecondaryMenu() {
        showMenu();
    }

    private void setMenuShowing(boolean showing) {
        if (mMenuShowing == showing) {
            return;
        }
        mMenuShowing = showing;
        applyState();
        if (showing && mOpenedListener != null) {
            mOpenedListener.onOpened();
        } else if (!showing && mClosedListener != null) {
            mClosedListener.onClosed();
        }
    }

    /** Places the content and the menu for the current state: the move is immediate. */
    private void applyState() {
        int menuWidth = Math.max(getWidth() - mBehindOffset, 0);
        if (mContent != null) {
            mContent.setTranslationX(mMenuShowing ? menuWidth : 0);
        }
        if (mMenu != null) {
            mMenu.setTranslationX(mMenuShowing ? 0 : -menuWidth * mScrollScale);
            mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyState();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shadow lies along the content's left edge, over the menu.
        if (mShadowDrawable != null && mShadowWidth > 0 && mContent != null && mMenuShowing) {
            int edge = (int) mContent.getTranslationX();
            mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    private boolean onContent(MotionEvent ev) {
        return mContent != null && ev.getX() >= mContent.getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMenuShowing) {
            // While open, the content takes no touches: a tap on it closes the menu.
            return onContent(ev);
        }
        return edgeSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTapOnContent = mMenuShowing && onContent(ev);
        }
        if (mTapOnContent) {
            if (action == MotionEvent.ACTION_UP) {
                mTapOnContent = false;
                showContent();
            }
            return true;
        }
        edgeSwipe(ev);
        return mDownX >= 0 || super.onTouchEvent(ev);
    }

    /** Closed: a swipe to the right that starts at the left margin opens the menu. */
    private boolean edgeSwipe(MotionEvent ev) {
        if (mTouchMode != TOUCHMODE_MARGIN || mMode != LEFT) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The margin is the left half of the behind offset.
                mDownX = ev.getX() < mBehindOffset / 2f ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownX >= 0 && ev.getX() - mDownX > mTouchSlop) {
                    mDownX = -1;
                    showMenu();
                    return true;
                }
                break;
            default:
                mDownX = -1;
        }
        return false;
    }
}
