/*
 * Lets the user pick a channel and then a calendar day that has recordings, and returns that
 * choice to the caller. Picking a channel (through AddSingleChannelActivity), changing month in
 * the calendar, or pressing refresh calls searchRecordMonth. That method shows a blocking dialog
 * and queries the device either over its IOTC session or through DevicesManage. Replies come back
 * as IOCtrl callbacks passed into mHandler, or as a broadcast caught by receiver. Both paths mark
 * recorded days in calendarView.mRecordTimeInfo.nDayBits and close the dialog. The next button
 * sends the date, ids, channel and GMTDiff back with RESULT_OK.
 */
package com.ralrino.p2pcms.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dvr.calendar.CalendarView;
import com.dvr.calendar.UpdateCalendarInterface;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.ushacam.R;
import com.ralrino.p2pcms.model.ChannelInfo;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.LogManager;
import com.ralrino.p2pcms.util.ToastUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class RemotePlaybackActivity extends BaseActivity implements
		View.OnClickListener, IRegisterIOTCListener {

	private static final String TAG = "RemotePlaybackActivity";
	private TextView currentTimeText;
	private TextView currentChannelText;
	/**
	 * Year and month shown by the calendar, month counted from 1; both are set by
	 * initCurrentTitle, by the calendar callback and after a channel pick.
	 */
	private int iMonthViewCurrentYear;
	private int iMonthViewCurrentMonth;
	/**
	 * Day the user tapped; 0 means no day is chosen, and the next button then refuses to continue.
	 */
	private int iMonthViewCurrentDay = 0;
	/**
	 * Holds the "year/month" title text, e.g. "2024/3", which UPDATE_TOP_TIME_TEXT copies into
	 * currentTimeText.
	 */
	private String currentTime;
	private CalendarView calendarView;
	private Dialog progressDialog;
	private Timer mTimer;
	/**
	 * Device id of the chosen channel; a 20-character id selects the IOTC path in
	 * searchRecordMonth, any other length selects DevicesManage.
	 */
	private String did;
	/**
	 * Either a 16-character mask from makeNeedQueryChannel or "all" when empty at search time.
	 */
	private String channel;
	private int ichannel = 0;
	/**
	 * Taken from the time-zone reply and passed back to the caller unchanged.
	 */
	private int GMTDiff = 0;

	private static final int INTENT_REQUEST_SELECT_CAMERA = 110;
	private static final int UPDATE_TOP_TIME_TEXT = 120;
	private static final int SEARCH_MONTH_START = 130;
	private static final int SEARCH_MONTH_FINISHED = 140;
	private static final String RECORD_QUERY_ALL = "all";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_MONTH_START: {
				// Any dialog left from an earlier search is closed first, so only one is ever
				// referenced by progressDialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = new Dialog(RemotePlaybackActivity.this,
						R.style.CommonDialogStyle);
				progressDialog.setContentView(R.layout.dialog_layout);
				progressDialog.getWindow().setBackgroundDrawableResource(
						R.color.cache);

				progressDialog.setCancelable(false);
				progressDialog.show();

				// A new search cancels any earlier timer so only one is pending. The timer closes
				// the dialog after 10 seconds if no month result arrives, on the main thread, where
				// the dialog is made and closed.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// The search may already have ended and cleared progressDialog, so
								// the late timer does nothing in that case.
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.cancel();
									progressDialog = null;
								}
							}
						});
					}
				}, 10000);
			}
				break;

			case SEARCH_MONTH_FINISHED: {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
			}
				break;

			case UPDATE_TOP_TIME_TEXT:
				currentTimeText.setText(currentTime);
				break;

			case 929:// time zone response
			{
				Bundle data = msg.getData();
				AVIOCTRLDEFs.SMsgAVIoctrlTimeZone resp = new AVIOCTRLDEFs.SMsgAVIoctrlTimeZone(
						data.getByteArray("data"));
				GMTDiff = resp.nGMTDiff;

				LogManager.i(TAG, "TUTK TimeZone GMTDiff->"
						+ resp.nGMTDiff);
			}
				break;

			case 8198:// month record response
			{
				Bundle data = msg.getData();
				AVIOCTRLDEFs.SMsgAVIoctrlGetMonthRecordResp resp = new AVIOCTRLDEFs.SMsgAVIoctrlGetMonthRecordResp(
						data.getByteArray("data"));
				// Walks every day of the shown month, from day 1 to the month's actual maximum.
				// For each day it tests the bit at position day−1; e.g. a mask of 5 (binary 101)
				// marks days 1 and 3. Marks are added to the set, which the calendar callback
				// empties when the month changes.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.YEAR, iMonthViewCurrentYear);
				calendar.set(Calendar.MONTH, iMonthViewCurrentMonth - 1);
				int maxDay = calendar
						.getActualMaximum(Calendar.DAY_OF_MONTH);
				calendarView.mRecordTimeInfo.nYear = iMonthViewCurrentYear;
				calendarView.mRecordTimeInfo.nMonth = iMonthViewCurrentMonth;
				for (int i = 1; i < maxDay + 1; i++) {
					int iDay = calendar.get(Calendar.DATE);
					if ((resp.month_record_info & (1 << (iDay - 1))) > 0) {
						calendarView.mRecordTimeInfo.nDayBits.add(iDay);
						LogManager.i(TAG, "TUTK has playback day->" + iDay);
					}
					calendar.add(Calendar.DATE, 1);
				}
				// Redraws the marks and then ends the search, which closes the dialog and cancels
				// the timer.
				calendarView.updateCalendar();
				mHandler.sendEmptyMessage(SEARCH_MONTH_FINISHED);
			}
				break;

			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			switch (intent.getAction()) {
			case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH":

				// queryResult holds one character per day, starting with day 1. A "1" at index i
				// marks day i+1; e.g. "0010" marks only day 3. Any result other than "ok" shows a
				// toast and still ends the search, so the dialog never waits for the timer.
				if ("ok".equalsIgnoreCase(result)) {
					String queryResult = intent.getStringExtra("queryResult");
					for (int i = 0; i < queryResult.length(); i++) {
						String day = queryResult.substring(i, i + 1);
						if ("1".equals(day)) {
							calendarView.mRecordTimeInfo.nDayBits.add(i + 1);
							LogManager
									.i(TAG,
											"There is video of the time->"
													+ String.format(
															"%04d-%02d-%02d",
															iMonthViewCurrentYear,
															iMonthViewCurrentMonth,
															i + 1));
						}

					}

					calendarView.mRecordTimeInfo.nYear = iMonthViewCurrentYear;
					calendarView.mRecordTimeInfo.nMonth = iMonthViewCurrentMonth;
					calendarView.updateCalendar();
					mHandler.sendEmptyMessage(SEARCH_MONTH_FINISHED);

				} else {
					ToastUtil.showToast(RemotePlaybackActivity.this,
							getString(R.string.no_record_history));
					mHandler.sendEmptyMessage(SEARCH_MONTH_FINISHED);
				}
				break;
			}

		}
	};

	private UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {

		@Override
		public void updateCalendar(int nYear, int nMonth) {
			LogManager.i(TAG, "updateCalendar nYear->>" + nYear
					+ " , nMonth->>" + nMonth);
			iMonthViewCurrentYear = nYear;
			iMonthViewCurrentMonth = nMonth;
			iMonthViewCurrentDay = 0;
			calendarView.mRecordTimeInfo.nDayBits.clear();
			calendarView.updateCalendar();
			if (!TextUtils.isEmpty(did)) {
				searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);
			}

		}

		@Override
		public void selectDay(int nYear, int nMonth, int nDay, boolean bRecord) {
			LogManager.i(TAG, "selectDay nYear->>" + nYear + " , nMonth->>"
					+ nMonth + " , nDay->>" + nDay + " , bRecord->>" + bRecord);
			iMonthViewCurrentDay = nDay;

		}

	};

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_remote_playback);
	}

	@Override
	public void setUpView() {
		currentTimeText = (TextView) findViewById(R.id.tv_current_time);
		currentChannelText = (TextView) findViewById(R.id.tv_select_channel);

		calendarView = (CalendarView) findViewById(R.id.calendarview);
		// The receiver is registered here and unregistered in onDestroy. initCurrentTitle needs
		// the two text views found above.
		regFilter();
		initCurrentTitle();
	}

	@Override
	public void setUpListeners() {
		calendarView.setUpdateCalendarInterface(updateCalendarInterface);
		findViewById(R.id.remote_playback_title_cancel).setOnClickListener(
				this);
		findViewById(R.id.remote_playback_title_button_refresh)
				.setOnClickListener(this);
		findViewById(R.id.bt_to_select).setOnClickListener(this);
		findViewById(R.id.iv_previous_year).setOnClickListener(this);
		findViewById(R.id.iv_previous_month).setOnClickListener(this);
		findViewById(R.id.iv_next_month).setOnClickListener(this);
		findViewById(R.id.iv_next_year).setOnClickListener(this);
		findViewById(R.id.bt_next_play).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Taps that DoubleClickAble reports as too fast are ignored entirely.
		if (!DoubleClickAble.isFastDoubleClick()) {
			int id = v.getId();
			if (id == R.id.remote_playback_title_cancel) {
				finish();
			} else if (id == R.id.remote_playback_title_button_refresh) {
				if (!TextUtils.isEmpty(did)) {
					searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);
				}
			} else if (id == R.id.bt_to_select) {
				startActivityForResult(new Intent(this,
						AddSingleChannelActivity.class),
						INTENT_REQUEST_SELECT_CAMERA);
			} else if (id == R.id.bt_next_play) {
				if (!TextUtils.isEmpty(did)) {
					// The day must be both chosen and marked as recorded. Otherwise a toast asks
					// for a date and nothing is returned.
					if (iMonthViewCurrentDay == 0
							|| !calendarView.mRecordTimeInfo.nDayBits
									.contains(iMonthViewCurrentDay)) {
						ToastUtil.showToast(this,
								getString(R.string.plz_select_date));
					} else {
						Intent intent = new Intent();
						// Year, month and day go out as strings, e.g. "2024", "3", "15". ichannel
						// and GMTDiff go out as ints.
						intent.putExtra("year",
								String.valueOf(iMonthViewCurrentYear));
						intent.putExtra("month",
								String.valueOf(iMonthViewCurrentMonth));
						intent.putExtra("day",
								String.valueOf(iMonthViewCurrentDay));
						intent.putExtra("did", did);
						intent.putExtra("channel", channel);
						intent.putExtra("ichannel", ichannel);
						intent.putExtra("GMTDiff", GMTDiff);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			} else if (id == R.id.iv_previous_year) {
				// Each arrow moves the calendar and takes its new title text, which the handler
				// then copies into the title view.
				currentTime = calendarView.setPrevViewYearItem();
				mHandler.sendEmptyMessage(UPDATE_TOP_TIME_TEXT);
			} else if (id == R.id.iv_previous_month) {
				currentTime = calendarView.setPrevViewMonthItem();
				mHandler.sendEmptyMessage(UPDATE_TOP_TIME_TEXT);
			} else if (id == R.id.iv_next_month) {
				currentTime = calendarView.setNextViewMonthItem();
				mHandler.sendEmptyMessage(UPDATE_TOP_TIME_TEXT);
			} else if (id == R.id.iv_next_year) {
				currentTime = calendarView.setNextViewYearItem();
				mHandler.sendEmptyMessage(UPDATE_TOP_TIME_TEXT);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_REQUEST_SELECT_CAMERA
				&& resultCode == RESULT_OK) {
			Calendar curCalendar = Calendar.getInstance();
			curCalendar.setTimeInMillis(System.currentTimeMillis());
			int curYear = curCalendar.get(Calendar.YEAR);
			int curMonth = curCalendar.get(Calendar.MONTH) + 1;
			// After a new channel is chosen, the view and its title go back to the current month if
			// it shows marks or another month. The interface is off while the view moves, as it
			// would search the month for the old id. The old UID's listener is removed here, while
			// did still holds the old id, whether or not the view moved.
			if ((calendarView.mRecordTimeInfo.nDayBits.size() > 0)
					|| (calendarView.getCurrentYear() != curYear)
					|| (calendarView.getCurrentMonth() != curMonth)) {
				iMonthViewCurrentMonth = curMonth;
				iMonthViewCurrentYear = curYear;
				iMonthViewCurrentDay = 0;
				calendarView.mRecordTimeInfo.nDayBits.clear();
				calendarView.setUpdateCalendarInterface(null);
				calendarView.setShowData(curYear, curMonth);
				calendarView.setUpdateCalendarInterface(updateCalendarInterface);
				currentTime = curYear + "/" + curMonth;
				currentTimeText.setText(currentTime);
			}
			if (!TextUtils.isEmpty(did)
					&& did.length() == 20) {
				FList.getInstance().getDeviceInfoById(did)
						.unregisterIOTCListener(this);
			}
			// The result must carry a ChannelInfo under "singleInfo". Its device must be known to
			// FList, because its channel count is read from there.
			ChannelInfo singleInfo = (ChannelInfo) data.getExtras().get(
					"singleInfo");
			currentChannelText.setText(singleInfo.getName());
			did = singleInfo.getDid();
			channel = makeNeedQueryChannel(
					singleInfo.getChannel(),
					FList.getInstance()
							.getDeviceInfoById(singleInfo.getDid())
							.getChannelSize());
			ichannel = singleInfo.getChannel();
			LogManager.i(TAG, "Select UID->" + did + ", avChannel->"
					+ ichannel);
			// Searches whichever month is shown after the reset above, so a new channel always
			// starts with a fresh query.
			searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled first so its pending runnable cannot touch the dialog after
		// teardown. The IOTC listener is removed only for 20-character ids, matching where
		// searchRecordMonth registers it.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (!TextUtils.isEmpty(did)
				&& did.length() == 20) {
			FList.getInstance().getDeviceInfoById(did)
					.unregisterIOTCListener(this);
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void searchRecordMonth(int year, int month) {
		// Sends the start message before any request, so the dialog and its 10-second timer exist
		// before replies arrive. did must be non-null here.
		mHandler.sendEmptyMessage(SEARCH_MONTH_START);
		// 20-character ids are TUTK UIDs
		if (did.length() == 20
				&& FList.getInstance().getDeviceInfoById(did)
						.isSessionConnected()) {
			LogManager.i(TAG, "Searching " + year + "\u5e74" + month + "\u6708 UID->" + did
					+ " ichannel->" + ichannel + " record list.");
			// The listener is registered on every search, and receiveIOCtrlData then forwards the
			// replies to the handler's 929 and 8198 cases. The request passes the month counted
			// from 0, while the bit walk in case 8198 uses the 1-based month fields.
			FList.getInstance().getDeviceInfoById(did).registerIOTCListener(this);
			FList.getInstance()
					.getDeviceInfoById(did)
					.sendIOCtrl(ichannel,
							928,
							AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());

			FList.getInstance()
					.getDeviceInfoById(did)
					.sendIOCtrl(
							ichannel,
							8197,
							AVIOCTRLDEFs.SMsgAVIoctrlGetMonthRecordReq
									.parseContent(ichannel, (short) year,
											(short) (month - 1)));

		} else {

			// DevicesManage is expected to answer with the RET_GET_RECORDINFO_BY_MONTH broadcast
			// that receiver handles.
			if (TextUtils.isEmpty(channel)) {
				channel = RECORD_QUERY_ALL;
			}
			LogManager.i(TAG, "Searching " + year + "\u5e74" + month + "\u6708 DID->" + did
					+ " channel->" + channel + " record list.");
			DevicesManage.getInstance().getRecordinfoByMonth(did, channel,
					RECORD_QUERY_ALL, String.valueOf(year),
					String.valueOf(month));
		}
	}

	/**
	 * Builds a 16-character string of "0"s with a single "1" at index channel. For example,
	 * channel 2 gives "0010000000000000". A channel outside 0–15 yields all zeros.
	 */
	private String makeNeedQueryChannel(int channel, int size) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < 16; i++) {
			if (i == channel) {
				stringBuffer.append("1");
			} else {
				stringBuffer.append("0");
			}
		}
		return stringBuffer.toString();
	}

	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
		registerReceiver(receiver, filter);
	}

	/**
	 * Starts the view at the current month, e.g. March 2024 gives the title "2024/3", and prompts
	 * for a channel until one is picked.
	 */
	private void initCurrentTitle() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		iMonthViewCurrentYear = calendar.get(Calendar.YEAR);
		iMonthViewCurrentMonth = calendar.get(Calendar.MONTH) + 1;
		currentTime = new StringBuilder(String.valueOf(iMonthViewCurrentYear))
				.append("/").append(iMonthViewCurrentMonth).toString();
		currentTimeText.setText(currentTime);
		currentChannelText.setText(getString(R.string.ple_select_channel));
	}

	@Override
	public void receiveOriginalFrameData(Camera camera, int avChannel,
			byte[] framehead, int headlen, byte[] data, int dataLen) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		LogManager.i(TAG, "TUTK  IOCtrlData UID->" + camera.getDid()
				+ " avChannel->" + avChannel);
		if (camera.getDid().equalsIgnoreCase(this.did)
				&& avChannel == ichannel) {
			Bundle bundle = new Bundle();
			bundle.putInt("channel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = Message.obtain();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveRGBData(Camera camera, int avChannel, byte[] RGBData, int nWidth,
			int nHeight, int nStreamIndex, int nSeconds) {

	}

}
