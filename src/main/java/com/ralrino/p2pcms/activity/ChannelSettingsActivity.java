/*
 * Drops clicks that DoubleClickAble reports as fast repeats, then compares the clicked view's id
 * against the back button's id.
 */
package com.ralrino.p2pcms.activity;

import android.app.Activity;
import android.view.View;

import com.welteren.ushacam.R;
import com.ralrino.p2pcms.util.DoubleClickAble;

public class ChannelSettingsActivity extends Activity implements View.OnClickListener{

	
	@Override
	public void onClick(View v) {
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.iv_left_back) {
		}
	}
}
