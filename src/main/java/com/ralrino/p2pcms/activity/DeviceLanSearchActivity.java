/*
 * Searches the local network for cameras through ShakeManager and lists the ones not already
 * known, returning a picked DID to the caller. If Wi-Fi is enabled, setUpView registers the
 * handler, sets a 5000 search time and starts a search. Replies arrive at the handler as JSON
 * carrying "ip" and "DID" and are filtered before being added to list, which backs the adapter.
 * After each search a timer posts message 9999 if nothing was found, which shows the empty-result
 * mask. onDestroy cancels the timer and stops ShakeManager.
 */
package com.ralrino.p2pcms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.FList;
import com.welteren.ushacam.R;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.LogManager;
import com.ralrino.p2pcms.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DeviceLanSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static final String TAG = "DeviceLanSearchActivity";
	
	private RelativeLayout scanResultMask;
	private SearchResultListAdapter resultListAdapter;
	/**
	 * Backs the adapter; only the handler appends to it, on the main thread.
	 */
	private List<SearchResult> list = new ArrayList<DeviceLanSearchActivity.SearchResult>();
	private ListView listView;
	private Timer timer;

	/**
	 * Keyed by IP, so a second reply from the same address is ignored even if it carries a
	 * different DID.
	 */
	private Map<String, String> resultMap = new HashMap<String, String>();
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The end of a search is only logged; the mask is driven by the timer message instead.
			case ShakeManager.HANDLE_ID_SEARCH_END:
				LogManager.i(TAG, "HANDLE_ID_SEARCH_END");
 				break;
			case ShakeManager.HANDLE_ID_RECEIVE_DEVICE_INFO:
				LogManager.i(TAG, "HANDLE_ID_RECEIVE_DEVICE_INFO");
				String msgCon = msg.obj.toString();
				if (!TextUtils.isEmpty(msgCon)) {
					try {
						JSONObject json = new JSONObject(msgCon);
						String ip = json.getString("ip");
						String did = json.getString("DID");
						// Accepted when DID and IP are non-empty, the DID is 20 characters long or
						// has characters 1–4 equal to "ZWYZ" or "GLSP" ignoring case, FList does
						// not report it as local, and the IP is new. A DID shorter than 5
						// characters that is not 20 long makes substring throw, and the catch
						// below logs it.
						if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(ip) &&
								(("ZWYZ".equalsIgnoreCase(did.substring(1, 5)) )
										|| did.length() == 20
										|| "GLSP".equalsIgnoreCase(did.substring(1, 5)))
								&&  !FList.getInstance().isLocalDevice(did) 
								&& !resultMap.containsKey(ip)) {
							LogManager.i(TAG, "Add lan search result DID->"
									+ did + ", ip->" + ip);
							// The first accepted result hides the mask.
							scanResultMask.setVisibility(View.GONE);
							resultMap.put(ip, did);
							list.add(new SearchResult(did, ip));
							resultListAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						LogManager.i(TAG, e.getMessage());

					}
				}
				break;
			case 9999:
				// Posted by the timer only while list is still empty, so the mask comes back when
				// a search finds nothing.
				if (scanResultMask.getVisibility() == View.GONE) {
					scanResultMask.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lan_search);
	}

	@Override
	public void setUpView() {
		listView = (ListView) findViewById(R.id.lan_search_listview);
		scanResultMask = (RelativeLayout) findViewById(R.id.rl_scan_result_mask);
		((TextView) findViewById(R.id.tv_top_title)).setText(R.string.device_add_lan);
		findViewById(R.id.iv_right_back).setBackgroundResource(R.drawable.device_search_selector);
		resultListAdapter = new SearchResultListAdapter(this);
		listView.setAdapter(resultListAdapter);
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The search starts by itself only with Wi-Fi enabled; otherwise only a toast is shown.
		if(manager.isWifiEnabled()){
			ShakeManager.getInstance().setHandler(handler);
			ShakeManager.getInstance().setSearchTime(5000);	
			startShaking();
		}else{
			Toast.makeShort(this, getString(R.string.tips_wifi_not_connected));
		}
		
	}
	 
	
	private void startShaking() {
		ShakeManager.getInstance().shaking();
		// One Timer is reused, and each call schedules another one-shot check 6000 ms later, so
		// repeated presses queue several checks.
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer thread, so it only posts a message and leaves the view change
				// to the handler.
				if (list != null && list.size() == 0) {
					Message msg = new Message();
					msg.what = 9999;
					handler.sendMessage(msg);
				}
			}
		}, 6000);
	}

	@Override
	public void setUpListeners() {
		findViewById(R.id.iv_left_back).setOnClickListener(this);
		findViewById(R.id.iv_right_back).setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.iv_left_back) {
			finish();
		} else if (id == R.id.iv_right_back) {
			startShaking();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A DID that FList already holds only shows a toast; any other is returned under "DID"
		// with RESULT_OK.
		String uid = list.get(position).getUID();
		if (!TextUtils.isEmpty(uid)) {
			if (FList.getInstance().findDeviceInfo(uid) != null) {
				ToastUtil.showToast(this, getString(R.string.dev_has_been_exist));
			}else{
				Intent intent = new Intent();
				intent.putExtra("DID", uid);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Holds one reply's DID and IP for a list row.
	 */
	private class SearchResult implements Serializable {
		private String UID,IP;
		public SearchResult(String UID,String IP){
			this.UID = UID;
			this.IP = IP;
		}
		
		public String getUID() {
			return UID;
		}
		public void setUID(String uID) {
			UID = uID;
		}
		public String getIP() {
			return IP;
		}
		public void setIP(String iP) {
			IP = iP;
		}
	}
	
	
	private class SearchResultListAdapter extends BaseAdapter {

		private Context context;
		
		public SearchResultListAdapter(Context context){
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchResult result = list.get(position);
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_search_device_result, null);
				holder = new ViewHolder();
				holder.uid = (TextView) convertView.findViewById(R.id.tv_uid);
				holder.ip  =  (TextView) convertView.findViewById(R.id.tv_ip);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the DID after "ID:" and the address after "IP:".
			holder.uid.setText("ID:"+result.getUID());
			holder.ip.setText("IP:"+result.getIP());
			return convertView;
		}
		
		private final class ViewHolder{
			public TextView uid;
			public TextView ip;
		}
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops queued checks from posting to the handler after the activity
		// is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		ShakeManager.getInstance().stopShaking();
	}
}
