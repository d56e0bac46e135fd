/*
 * Tracks one drag at a time by raw screen Y. A downward move while the first row is showing opens
 * the header by the move divided by 1.8. On release the header snaps to its full height if a
 * refresh is running, or to 0 otherwise. The header's height lives only in the layout params of
 * its first child, which getVisibleHeight and setVisibleHeight read and write. mPullRefreshing
 * holds from the release that calls onRefresh until stopRefresh, and no second refresh starts
 * meanwhile; mState only picks the hint text.
 */
package com.ralrino.p2pcms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.ushacam.R;

/**
 * A ListView with a pull-to-refresh header at position 0: pulled down past the header's height and
 * let go, it calls the listener's onRefresh and stays open until stopRefresh. Loading more is not
 * offered; its setters only keep the flags.
 */
public class XListView extends ListView {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;
    // 下拉阻尼
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;
    private View mHeaderView;
    // 头部内容: 它的高度即拉出的高度 (ListView 不会把高度为 0 的行收起)
    private View mHeaderContent;
    private TextView mHintView;
    private TextView mTimeView;
    private int mHeaderHeight;
    private int mState = STATE_NORMAL;
    /**
     * -1 means no reference Y, so onTouchEvent takes the current event's Y. A move that arrives
     * without a preceding down therefore gets a delta of 0.
     */
    private float mLastY = -1;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    public XListView(Context context) {
        super(context);
        initHeader(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
    }

    private void initHeader(Context context) {
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
        mHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        mHeaderContent = ((ViewGroup) mHeaderView).getChildAt(0);
        // 头部默认收起
        setVisibleHeight(0);
        // Added as not selectable, so the header row takes no focus or item clicks.
        addHeaderView(mHeaderView, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE keeps the header's row in the list and only hides its content.
        mHeaderView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
    }

    public void setAutoLoadEnable(boolean enable) {
    }

    public void setRefreshTime(String time) {
        mTimeView.setText(time);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        // Only closes a refresh that a pull started; otherwise the header is left as it is.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setState(STATE_NORMAL);
            setVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The pull applies while the header is open or the finger moves down. Once the
                // header is open, moving up shrinks it through the same path.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    // For example, a 90 px finger move opens the header by 50 px.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    // 下拉中: 列表取消这次按下, 松手不再当作点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    // The event is consumed, so the list does not scroll while the header moves.
                    return true;
                }
                break;
            // Reached by up, cancel and every other action except down and move.
            default:
                // 松手: 超过头部高度则刷新
                mLastY = -1;
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && getVisibleHeight() > 0) {
                    // Going past the header height starts one refresh. At or below it, or with a
                    // refresh already running, the header only snaps back.
                    if (!mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        setState(STATE_REFRESHING);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    // A running refresh leaves exactly the header height showing; otherwise the
                    // header closes.
                    setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void updateHeaderHeight(float delta) {
        setVisibleHeight((int) delta + getVisibleHeight());
        if (!mPullRefreshing) {
            // While refreshing, the loading hint stays whatever the height.
            setState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps row 0 at the top while its height changes.
        setSelection(0);
    }

    private int getVisibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Negative sums from an upward move stop at 0.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
    }

    private void setState(int state) {
        // A repeated state skips rewriting the hint.
        if (state == mState) {
            return;
        }
        if (state == STATE_READY) {
            mHintView.setText(R.string.xlistview_header_hint_ready);
        } else if (state == STATE_REFRESHING) {
            mHintView.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHintView.setText(R.string.xlistview_header_hint_normal);
        }
        mState = state;
    }

    /**
     * Receives the pull-to-refresh and load-more events.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
