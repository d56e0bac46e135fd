package com.welteren.module.customview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welteren.module.R;

/**
 * A WebView placed in the custom_screen layout: a title bar with the return button and the page
 * title, the frame holding this view, and a frame where the chrome client shows a full-screen
 * custom view (a playing video).
 */
public class HTML5WebView extends WebView {

    /**
     * Hands the return button to the page's owner, which gives it its click listener.
     */
    public interface IreturnClick {
        void setReturnClick(View fl_reture);
    }

    private View mLayout;
    private FrameLayout mContentView;
    private FrameLayout mCustomViewContainer;
    private TextView mTitleView;
    private String mTitle;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private MyWebChromeClient mWebChromeClient;

    /**
     * videoPath, columnsType and subColumnType come from WebViewActivity's data bundle; this view
     * has no use for them.
     */
    public HTML5WebView(Context context, String videoPath, int columnsType, IreturnClick returnClick,
                        int subColumnType, String title) {
        super(context);
        mTitle = title;
        mLayout = LayoutInflater.from(context).inflate(R.layout.custom_screen, null);
        mContentView = (FrameLayout) mLayout.findViewById(R.id.main_content);
        mCustomViewContainer = (FrameLayout) mLayout.findViewById(R.id.fullscreen_custom_content);
        mTitleView = (TextView) mLayout.findViewById(R.id.tv_page_title);
        mTitleView.setText(title);
        returnClick.setReturnClick(mLayout.findViewById(R.id.fl_reture));
        mContentView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebChromeClient = new MyWebChromeClient();
        setWebChromeClient(mWebChromeClient);
        // Links open in this view instead of an outside browser.
        setWebViewClient(new WebViewClient());
    }

    public View getLayout() {
        return mLayout;
    }

    public boolean inCustomView() {
        return mCustomView != null;
    }

    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    /**
     * 1 while a full-screen custom view shows, otherwise 0.
     */
    public int isFullOrHalf() {
        return mCustomView != null ? 1 : 0;
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view at a time: a second one is refused at once.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mContentView.setVisibility(View.GONE);
            mCustomViewContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            if (mCustomView == null) {
                return;
            }
            mCustomViewContainer.removeView(mCustomView);
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomView = null;
            mCustomViewCallback.onCustomViewHidden();
            mContentView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A title given by the caller wins over the page's own.
            if (TextUtils.isEmpty(mTitle)) {
                mTitleView.setText(title);
            }
        }
    }
}
