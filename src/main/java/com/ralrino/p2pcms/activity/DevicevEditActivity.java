/*
 * Edits one device taken from the shared FList by the "position" extra. setUpListeners fills the
 * UID, user, password and nickname fields. It shows model and version either from the DeviceInfo
 * or, for DIDs matching two prefixes, from a RET_DEVICEINFO broadcast requested through
 * DevicesManage. The back key, the back icon and the save icon all end in quit, which branches on
 * whether saving was asked for and on the reconnect flag set by the advanced-settings result.
 * Saving writes changes to the device, to FList and to the database, restarts the session when
 * isTUTKDevice() is true, and returns the DID to the caller.
 */
package com.ralrino.p2pcms.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.ushacam.R;
import com.ralrino.p2pcms.database.DatabaseManager;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.ToastUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;

public class DevicevEditActivity extends BaseActivity
implements View.OnClickListener{

	private ImageView backBtn, keepBtn;
	private TextView mTitle;
	private DeviceInfo device;
	/**
	 * Set from the "need_reconnect" extra of the advanced-settings result. When true, even leaving
	 * without saving restarts the device session and returns RESULT_OK instead of RESULT_CANCELED.
	 */
	private boolean mIsModifyAdvancedSettingAndNeedReconnect = false;
	private EditText edtUID, edtUserName, edtSecurityCode, edtNickName;
	private Button btnAdvanced;
	
	/**
	 * Request code that onActivityResult matches to recognize the AdvancedSettingActivity result.
	 */
	private static final int REQUEST_CODE_ADVANCED = 0x0320;
	
	/**
	 * Result code returned when the user saves with no advanced-settings reconnect pending, so the
	 * caller can tell it apart from RESULT_OK.
	 */
	private static final int RESULT_OK_BY_EDIT = 10008;
	/**
	 * Records whether receiver is registered, so onDestroy unregisters it only after regFilter
	 * ran; unregistering a receiver that was never registered throws.
	 */
	private boolean isRegFilter=false;

	/**
	 * Registers receiver for the device-info broadcast and sets the flag that onDestroy checks;
	 * called only from setUpListeners.
	 */
	public void regFilter()
	{
		isRegFilter=true;
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.welteren.gcd10000.RET_DEVICEINFO");
		registerReceiver(receiver, mFilter);
	}
	/**
	 * Fills the model and version labels from a RET_DEVICEINFO broadcast and skips broadcasts
	 * whose "DID" extra names a device other than the one being edited.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("com.welteren.gcd10000.RET_DEVICEINFO"))
			{
				String did=intent.getStringExtra("DID");
				if((device!=null)&&!did.equals(device.getDid()))
				{
					return;
				}
				tvModel.setText(intent.getStringExtra("model"));
				tvVersion.setText(intent.getStringExtra("version"));
			}
		}
	};
	private TextView tvVersion,tvModel;
	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_device);
	}

	@Override
	public void setUpView() {
		backBtn = (ImageView) findViewById(R.id.iv_left_back);
		keepBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		
		edtUID = (EditText) findViewById(R.id.edtUID);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
		edtNickName = (EditText) findViewById(R.id.edtNickName);
		btnAdvanced = (Button) findViewById(R.id.btnAdvanced);
		
		tvVersion=(TextView)findViewById(R.id.tv_device_version);
		tvModel=(TextView)findViewById(R.id.tv_device_model);
	}
	
	@Override
	public void setUpListeners() {
		mTitle.setText(getString(R.string.dialog_EditCamera));
		backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		keepBtn.setBackgroundResource(R.drawable.device_storage_selector);
		Bundle extras = getIntent().getExtras();
		// The cast requires the launching intent to carry an Integer "position" extra, which
		// indexes the shared device list.
		int position = (Integer) extras.get("position");
		device = FList.getInstance().get(position);
		String did;
        if(device != null){
			btnAdvanced.setEnabled(false);
        	edtUID.setText(device.getDid());
        	edtUID.setEnabled(false);
        	
        	edtUserName.setText(device.getUserName());
        	// Each setSelection places the cursor after the last character of the prefilled text.
        	edtUserName.setSelection(device.getUserName().length());
        	
        	edtSecurityCode.setText(device.getPassWord());
        	edtSecurityCode.setSelection(device.getPassWord().length());
        	
        	edtNickName.setText(device.getNickName());
        	edtNickName.setSelection(device.getNickName().length());
					did=device.getDid();
			// these device families report model and version asynchronously via broadcast
			if(did!=null&&(did.length()==17||did.length()==19)&&
					(did.substring(1,5).equalsIgnoreCase("ZWYZ")
							||(did.substring(1,5).equalsIgnoreCase("GLSP")))) {
				regFilter();
				DevicesManage.getInstance().getDeviceInfo(device.getDid());
			}else
			{
				tvModel.setText(device.getModel());
				tvVersion.setText(device.getVersion());

			}
        }
        
        backBtn.setOnClickListener(this);
        keepBtn.setOnClickListener(this);
        btnAdvanced.setOnClickListener(this);
        // Keeps the soft keyboard hidden when the screen opens with prefilled fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			quit(false);
			break;

		default:
			break;
		}
		
		// quit has already called finish or shown a toast; the key event still passes on to the
		// superclass handler.
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onClick(View v) {
		// Ignores taps that arrive in quick succession, so quit or the advanced screen is not
		// triggered twice.
		if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
		int id = v.getId();
		if(id == R.id.iv_left_back) {
			quit(false);
		} else if(id == R.id.iv_right_back) {
			quit(true);
		} else if(id == R.id.btnAdvanced) {
			Intent intent = new Intent();
			intent.setClass(this, AdvancedSettingActivity.class);
			Bundle bundle = new Bundle();
			
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_ADVANCED);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the advanced-settings result is handled. On RESULT_OK it records whether a
		// reconnect is needed, and when "change_password" is set it copies "new_password" into the
		// password field so a later save uses it.
		if(REQUEST_CODE_ADVANCED == requestCode) {
			Bundle bundle = data.getExtras();
			switch (resultCode) {
			case RESULT_OK:
				mIsModifyAdvancedSettingAndNeedReconnect = bundle.getBoolean("need_reconnect");
				boolean isModifyPassword = bundle.getBoolean("change_password");
				String newPassword = bundle.getString("new_password");
				if(isModifyPassword){
					edtSecurityCode.setText(newPassword);
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * @param isPressOK true to save the edited device info before leaving, false to leave without saving.
	 */
	private void quit(boolean isPressOK) {
		// Four branches on (isPressOK, reconnect flag). (false, false) leaves with
		// RESULT_CANCELED. (false, true) restarts the session with the stored credentials and
		// returns RESULT_OK. (true, true) saves, restarts and returns RESULT_OK. (true, false)
		// saves, restarts and returns RESULT_OK_BY_EDIT.
		if(!isPressOK && !mIsModifyAdvancedSettingAndNeedReconnect){
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		} else if(!isPressOK && mIsModifyAdvancedSettingAndNeedReconnect){
			//Start reconnect
			if(device != null && device.isTUTKDevice()){
				// Session restart in this order: stop, disconnect, connect by DID, start with the
				// user name and password, then three sendIOCtrl calls whose payloads come from
				// AVIOCTRLDEFs request structures.
				device.setPassWord(device.getPassWord());
				device.stop(0);
				device.disconnect();
				device.connect(device.getDid());
				device.start(0, device.getUserName(), device.getPassWord());
				device.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				device.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				device.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
			}
			
			Intent intent = new Intent();
			intent.putExtra("DID", device.getDid());
			setResult(Activity.RESULT_OK, intent);
			finish();
			
		} else if(isPressOK && mIsModifyAdvancedSettingAndNeedReconnect){
			//Start reconnect
			String view_name = edtNickName.getText().toString().trim();
			// In this branch the user name comes from the device, not from edtUserName; only the
			// nickname and password are read from the fields.
			String view_acc = device.getUserName();
			String view_pwd = edtSecurityCode.getText().toString().trim();
			// An empty trimmed nickname shows tips_camera_name and stays on the screen. A nickname
			// over 20 characters shows tips_name_length and returns. For example, a 21-character
			// name is refused and a 20-character one is accepted.
			if(view_name!=null&&view_name.length()!=0){
				if(view_name.length()>20){
					ToastUtil.showToast(DevicevEditActivity.this, getString(R.string.tips_name_length));
					return;
				}
				
				// Storage is updated only when at least one value differs from the device. FList
				// and the database both receive the new values. The database call also passes the
				// device's DBID, EventNotification and channel index, plus empty strings for two
				// fields.
				if(!view_name.equals(device.getNickName())
						||!view_acc.equals(device.getUserName())
						||!view_pwd.equals(device.getPassWord())){
					device.setNickName(view_name);
					device.setUserName(view_acc);
					device.setPassWord(view_pwd);
					FList.getInstance().setDevNewInfo(device.getDid(), device.getNickName(), device.getUserName(), device.getPassWord());
					DatabaseManager dbManager = new DatabaseManager(this);
					dbManager.updateDeviceInfoByDBID(device.DBID, device.getDid(), view_name, "", "", view_acc, view_pwd, device.EventNotification, device.getChannelIndex());
				}
				// The restart runs even when nothing changed, and it uses the values just read so
				// a new password takes effect.
				if(device != null && device.isTUTKDevice()){
					device.setPassWord(view_pwd);
					device.stop(0);
					device.disconnect();
					device.connect(device.getDid());
					device.start(0, view_acc, view_pwd);
					device.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
					device.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
					device.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
				}
				ToastUtil.showToast(DevicevEditActivity.this, getText(R.string.tips_edit_camera_ok).toString());
				Intent intent = new Intent();
				intent.putExtra("DID", device.getDid());
				setResult(Activity.RESULT_OK, intent);
				finish();
				
			}else {
				Toast.makeText(this, this.getText(R.string.tips_camera_name), Toast.LENGTH_SHORT).show();
			}
			
			
		} else if(isPressOK && !mIsModifyAdvancedSettingAndNeedReconnect){
			// Same steps as the reconnect branch, except the user name is read from its field and
			// the result code is RESULT_OK_BY_EDIT.
			String view_name = edtNickName.getText().toString().trim();
			String view_acc = edtUserName.getText().toString().trim();
			String view_pwd = edtSecurityCode.getText().toString().trim();
			if(view_name!=null&&view_name.length()!=0){
				if(view_name.length()>20){
					ToastUtil.showToast(DevicevEditActivity.this, getString(R.string.tips_name_length));
					return;
				}
				
				if(!view_name.equals(device.getNickName())
						||!view_acc.equals(device.getUserName())
						||!view_pwd.equals(device.getPassWord())){
					device.setNickName(view_name);
					device.setUserName(view_acc);
					device.setPassWord(view_pwd);
					FList.getInstance().setDevNewInfo(device.getDid(), device.getNickName(), device.getUserName(), device.getPassWord());
					DatabaseManager dbManager = new DatabaseManager(this);
					dbManager.updateDeviceInfoByDBID(device.DBID, device.getDid(), view_name, "", "", view_acc, view_pwd, device.EventNotification, device.getChannelIndex());
				}
				if(device != null && device.isTUTKDevice()){
					device.setPassWord(view_pwd);
					device.stop(0);
					device.disconnect();
					device.connect(device.getDid());
					device.start(0, view_acc, view_pwd);
					device.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
					device.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
					device.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
				}
				ToastUtil.showToast(DevicevEditActivity.this, getText(R.string.tips_edit_camera_ok).toString());
				Intent intent = new Intent();
				intent.putExtra("DID", device.getDid());
				setResult(RESULT_OK_BY_EDIT, intent);
				finish();
				
			} else {
				Toast.makeText(this, this.getText(R.string.tips_camera_name), Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered only for the two DID prefixes; clearing the flag first
		// prevents a second unregister.
		if(isRegFilter) {
			isRegFilter = false;
			unregisterReceiver(receiver);
		}
	}
	
}
