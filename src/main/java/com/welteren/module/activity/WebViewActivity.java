/*
 * Activity that shows one web page full screen in an HTML5WebView, taking the URL and options from
 * the launching Intent. It reads either a "data" bundle (url, productId, videoPath, column types)
 * or plain extras (url, title). It builds the web view with a callback that wires up the return
 * control. It then restores saved state or loads the URL, and uses the view's own layout as the
 * content. Lifecycle callbacks forward pause, resume, stop and destroy to the web view, and back
 * navigation first leaves a shown custom view.
 */
package com.welteren.module.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.module.R;
import com.welteren.module.customview.HTML5WebView;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebViewActivity extends Activity {
	
	HTML5WebView mWebView;
	WebSettings webSettings;
	private String url;
	private SharedPreferences sp;
	
	private int columnsType;
	private int subColumnType;
	private String strTitle;
	private ViewGroup composerButtonsWrapper;
	private RelativeLayout rl_collection;
	private TextView tv_page_title;
	private View composerButtonsShowHideButtonIcon,composerButtonsShowHideButton;
	private Animation rotateStoryAddButtonIn, rotateStoryAddButtonOut;
	private boolean areButtonsShowing;
	
	private Handler handler_js;
	private String productId;
	List<NameValuePair> parameters;
	private String typeId;
	private String videoPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default for the bundle path; it is overwritten by "subColumnType" from the bundle, or by
		// -1 when no bundle is present.
		subColumnType=0;
		//取消 标题
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		sp=PreferenceManager.getDefaultSharedPreferences(this);
		
		Bundle bundle=getIntent().getBundleExtra("data");
		if(bundle!=null){
			url=bundle.getString("url");
			// Bundle.getInt returns 0 for a missing key, so productId becomes "0" in that case
			// rather than null.
			productId=bundle.getInt("productId")+"";
			videoPath=bundle.getString("videoPath");
			columnsType=bundle.getInt("columnsType");
			subColumnType=bundle.getInt("subColumnType");
		}else{
			// -1 marks a launch through plain extras, and this value is passed on to HTML5WebView.
			subColumnType=-1;
			url = getIntent().getExtras().getString("url");
			strTitle=getIntent().getExtras().getString("title");
		}
		
		// HTML5WebView hands its return control back through this callback so the activity can
		// attach ReturnClickListener to it.
		mWebView = new HTML5WebView(this,videoPath,columnsType,new HTML5WebView.IreturnClick() {
			@Override
			public void setReturnClick(View fl_reture) {
				fl_reture.setOnClickListener(new ReturnClickListener());
			}
		},subColumnType,strTitle);
		webSettings = mWebView.getSettings();
		
		// Saved state takes priority over a fresh load, so a recreated activity keeps its page and
		// history. A null or empty URL loads nothing.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else {
			if(url!=null&&!"".equals(url)){
				mWebView.loadUrl(url);
			}
		}
		
		setContentView(mWebView.getLayout());
		initView();
	}
	
	/**初始化界面控件*/
	public void  initView () {
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    mWebView.stopLoading();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a custom view is shown, Back closes it and consumes the key. Otherwise the default
		// handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.inCustomView()) {
			mWebView.hideCustomView();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	class ReturnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
				// When isFullOrHalf() returns 1 the custom view is hidden instead of leaving the
				// page.
				if(mWebView.isFullOrHalf()==1){
					mWebView.hideCustomView();
				}else{
					finish();
				}
		}
	}
	
	public void doClick(View v){
		int id=v.getId();
		if(id==R.id.fl_reture){
			Intent intent=new Intent();
			// Result code 200 with an empty Intent tells the caller the page was left through the
			// return control.
			setResult(200,intent);
			finish();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		// Any exception from these calls is caught and only printed, so the pause still completes.
		try{
			mWebView.getClass().getMethod("onPause").invoke(mWebView,(Object[]) null);
			mWebView.onPause();
			mWebView.stopLoading();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		try{
			mWebView.getClass().getMethod("onResume").invoke(mWebView,(Object[]) null);
			mWebView.onResume();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing true to clearCache also removes disk-cached files. destroy() comes last because
		// the view must not be used after it.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.destroy();
	}
}
