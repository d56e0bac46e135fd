/*
 * Shows no layout of its own; after 500 ms it finishes itself, opens MainActivity and fades
 * between the two screens.
 */
package com.ralrino.p2pcms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends BaseActivity {

	@Override
	public void setContentView(Bundle savedInstanceState) {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				startActivity(new Intent(SplashActivity.this,
						MainActivity.class));
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		}, 500);
	}

	@Override
	public void setUpView() {

	}

	@Override
	public void setUpListeners() {

	}

}
