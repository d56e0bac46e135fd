/*
 * Form for adding a camera by DID, user name, security code and nickname. setUpView prefills the
 * DID field from a "DID" extra when one is present. The save button runs goBack, which validates
 * the fields, stores the device through DatabaseManager, adds it to FList and returns the
 * upper-cased DID with RESULT_OK. The back button finishes without setting a result.
 */
package com.ralrino.p2pcms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.welteren.ushacam.R;
import com.ralrino.p2pcms.database.DatabaseManager;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.ToastUtil;

import java.util.List;

public class DeviceAddActivity extends BaseActivity implements View.OnClickListener  {
	
	private ImageView backBtn;
	private ImageView keepBtn;
	private EditText edtUID;
	private EditText edtUserName;
	private EditText edtSecurityCode;
	private EditText edtName;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_device);
	}

	@Override
	public void setUpView() {
		backBtn = (ImageView) findViewById(R.id.iv_left_back);
		keepBtn = (ImageView) findViewById(R.id.iv_right_back);
		TextView mTitle = (TextView) findViewById(R.id.tv_top_title);
		edtUID = (EditText) findViewById(R.id.edtUID);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
		edtName = (EditText) findViewById(R.id.edtNickName);
		backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		keepBtn.setBackgroundResource(R.drawable.device_storage_selector);
		mTitle.setText(getString(R.string.dialog_AddCamera));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("DID")) {
				String uid = (String) extras.get("DID");
				edtUID.setText(uid);
			}
		}
	}

	@Override
	public void setUpListeners() {
		backBtn.setOnClickListener(this);
		keepBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(!DoubleClickAble.isFastDoubleClick()){
			int id = v.getId();
			if (id == R.id.iv_left_back) {
				finish();
			} else if (id == R.id.iv_right_back) {
				goBack();
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@SuppressLint("DefaultLocale")
	private void goBack() {

		// The nickname is not trimmed, so spaces count toward its 20-character limit and toward
		// the empty check.
		String dev_nickname = edtName.getText().toString();
		String dev_uid = edtUID.getText().toString().trim();
		String view_acc = edtUserName.getText().toString().trim();
		String view_pwd = edtSecurityCode.getText().toString().trim();
		// These fixed values are written both to the database row and to the in-memory DeviceInfo
		// for every new device.
		int event_notification = 3;
		int camera_channel = 0;
		if (TextUtils.isEmpty(dev_uid)) {
			ToastUtil.showToast(this, getString(R.string.tips_dev_uid));
		} else if (TextUtils.isEmpty(dev_nickname)) {
			ToastUtil.showToast(this, getString(R.string.tips_camera_name));
		}else if (!(dev_nickname.length()<=20)) {
			ToastUtil.showToast(this, getString(R.string.tips_name_length));
		} else if (dev_uid.length() != 20 && dev_uid.length() != 17
				&& dev_uid.length() != 19) {
			ToastUtil.showToast(this, getString(R.string.tips_dev_uid_character));
		}else if (!TextUtils.isEmpty(view_acc)) {
			boolean duplicated =false;
			List<DeviceInfo> list = FList.getInstance().list();
			// The match ignores case and runs before upper-casing, so a typed lower-case DID still
			// matches an upper-case one already in FList.
			for(DeviceInfo camera: list){
				if (dev_uid.equalsIgnoreCase(camera.getDid())) {
					duplicated = true;
					break;
				} 
			}					
			if(duplicated){
				ToastUtil.showToast(this, getString(R.string.tips_add_camera_duplicated));
				return;
			}
			
			// The upper-cased DID is the one stored in the database, in FList and in the result
			// intent.
			dev_uid = dev_uid.toUpperCase();
			DatabaseManager databaseManager = new DatabaseManager(this);
			// The row id returned by addDevice becomes the id of the DeviceInfo added to FList.
			long db_id = databaseManager.addDevice(dev_nickname, dev_uid, "", "", view_acc, view_pwd, event_notification, camera_channel);
			ToastUtil.showToast(this, getString(R.string.tips_add_camera_ok));
			DeviceInfo dev = new DeviceInfo(db_id, dev_nickname, dev_uid, view_acc, view_pwd, 0,event_notification, camera_channel);
			// Adding to FList lets later duplicate checks see this device without reloading from
			// the database.
			FList.getInstance().add(dev);
			Intent intent = new Intent();
			intent.putExtra("DID", dev_uid);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			ToastUtil.showToast(this, getString(R.string.tips_dev_acc));
		}

	}
}
