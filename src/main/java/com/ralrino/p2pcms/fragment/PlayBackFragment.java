/*
 * Plays back one device channel's recordings for a chosen day inside a fragment, keeping a
 * portrait and a landscape time ruler in step with the playing position. Picking a channel
 * triggers a day query; its reply sets the time range and starts playback from the first
 * recording, and frame callbacks then move the rulers. DIDs of 20 characters use a camera object
 * with IO control messages, whose replies reach msgHandler and mHandler through receiveIOCtrlData;
 * other DIDs use DevicesManage, answered by broadcasts to receiver. Shared fields hold the
 * playback state, which clearPlayback resets; a popup calendar filled by month queries picks other
 * days.
 */
package com.ralrino.p2pcms.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dvr.calendar.CalendarView;
import com.dvr.calendar.UpdateCalendarInterface;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.util.DateConvertUtils;
import com.welteren.gcd10000.widget.MonitorView;
import com.welteren.ushacam.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lingdian.common.tools.util.Tools;
import com.ralrino.p2pcms.MyApplication;
import com.ralrino.p2pcms.activity.AddSingleChannelActivity;
import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.model.ChannelInfo;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.ralrino.p2pcms.model.RemoteFile;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.LogManager;
import com.ralrino.p2pcms.util.MediaManager;
import com.ralrino.p2pcms.util.TimeUtils;
import com.ralrino.p2pcms.util.ToastUtil;
import com.ralrino.p2pcms.view.MonitorP2PView;
import com.ralrino.p2pcms.view.RuleView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for its own buttons and the calendar popup's, as the IAVListener
 * for frames and play times from DevicesManage, and as the IRegisterIOTCListener for frames and IO
 * control replies from the camera. Several callbacks hand their view work to msgHandler or
 * mHandler.
 */
@SuppressLint("HandlerLeak")
public class PlayBackFragment extends BaseFragment implements
		View.OnClickListener, IAVListener, IRegisterIOTCListener {

	private static final String TAG = "PlayBackFragment";
	// 毫秒
	private long startTimeByMills = 0;
	/**
	 * Start of the first and end of the last recording of the loaded day, in local milliseconds.
	 * Zero means no day is loaded: controlPlay will not restart from the stopped state while
	 * either is zero. updatePlay sends a seek at or past the end back to the start.
	 */
	private long endTimeByMills = 0;
	// 头部
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private TextView mTitle;
	private ImageView addMonitor;
	private SlidingMenu mSlidingMenu;
	private RelativeLayout contentVideoLayout;
	// 底部控制按钮
	private ImageView mImgStop;
	private ImageView mImgPlay;
	private ImageView mImgCapture;
	private ImageView mImgSound;
	private ImageView mImgRecord;

	private TextView mPlaybackTime;
	private TextView mlandPlaybackTime;
	private TextView mDataContent;
	private ProgressBar progressBar;
	// 竖屏时 时间轴view
	private RuleView mRuleView;
	// 选择通道
	private TextView mChannelName;

	private LinearLayout bottomLayout;
	private LinearLayout llPlaybackTime;
	private RelativeLayout headerLayout;
	// 历史录像时间段
	private List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();
	/**
	 * Set by startRecordImage from the record button's drawable and stopped by stopRecordImage.
	 */
	AnimationDrawable animation;
	// 全屏时时间轴
	private RuleView mlandRuleview;

	/**
	 * Message codes for optHandler, sent from onHiddenChanged.
	 */
	private static final int PLAYBACK_HIDDEN = 1000;
	private static final int PLAYBACK_SHOW = 2000;
	/**
	 * Message codes for msgHandler. They share its what values with the IO control types that
	 * receiveIOCtrlData forwards, such as 795 and 8200.
	 */
	private static final int REMOTE_PLAYBACK_PREPARE = 100;
	private static final int REMOTE_PLAYBACK_START = 110;
	private static final int REMOTE_PLAYBACK_FINISHED = 120;
	private static final int REMOTE_PLAYBACK_BLUE_RECT_CHANGE = 130;
	/**
	 * Message codes for mHandler, which also handles the forwarded IO control types 929 and 8198.
	 */
	private static final int UPDATE_TOP_TIME_TEXT = 120;
	private static final int UPDATE_MONITOR_VIEW_PARAMS = 150;
	private static final int SEARCH_MONTH_START = 130;
	private static final int SEARCH_MONTH_FINISHED = 140;
	
	/**
	 * DID of the selected device. Its length picks the transport in every method: 20 characters
	 * use cameraTUTK, anything else uses DevicesManage. clearPlayback sets it to null.
	 */
	private String mDID;
	/**
	 * Looked up from FList by mDID when a channel is chosen or a day is queried.
	 */
	private DeviceInfo cameraTUTK;
	
	
	private int in_iMsec = 0;	//ddk获取偏移时会用，tutk通知时较准确
	private boolean isOpenSeek = false; //ddk开启定位会用
	
	//是否开启声音，默认是启动
	private boolean isOpenSound = true;
	
	/**
	 * Set once the device confirms that playback started; the record button does nothing until
	 * then.
	 */
	private boolean isStartPlayback = false;
	/**
	 * Only the DevicesManage path sets it; while it is true, incoming frames are not drawn.
	 */
	private boolean isPlaybackPause = false;
	/**
	 * One-shot flag: when set, the next clearPlayback keeps all state and only resets the flag.
	 * bt_next_play uses it so it can stop and replay another day on the same channel.
	 */
	private boolean isNoClear = false;
	private MonitorP2PView mSingleMonitor;
	/**
	 * Values for mediaCurState. controlPlay moves STOPPED to PLAYING through startPlayBack and
	 * switches between PLAYING and PAUSED; stopPlayBack returns to STOPPED through clearPlayback.
	 */
	private final int MEDIA_STATE_STOPPED = 0;
	private final int MEDIA_STATE_PLAYING = 1;
	private final int MEDIA_STATE_PAUSED  = 2;

	/**
	 * Current play position in local milliseconds, set from frame timestamps and drawn at the
	 * centre of both rulers. Pause and resume requests on the 20-character path are built from it.
	 */
	private long middleTimeLong;
	private int mediaCurState = MEDIA_STATE_STOPPED;
	/**
	 * Channel that is played and queried; clearPlayback sets it to -1. selectChannel holds the
	 * same value for the channel picker and is reset to -1 as well.
	 */
	private int ichannel = 0;
	private int selectChannel = -1;
	private String year, month, day;
	/*平台录像数据请求的超时*/
	private boolean isRecordQueryWaiting = false;
	/**
	 * Armed together with isRecordQueryWaiting when a DevicesManage day query is sent; remindTimer
	 * counts it down while the flag stays true.
	 */
	private int recordQueryTimeout = 7;
	private Timer remindTimer =null;
	/**
	 * Ten-second guard for the month-query dialog. SEARCH_MONTH_START creates it and
	 * SEARCH_MONTH_FINISHED cancels it.
	 */
	private Timer mTimer;
	/**
	 * Channel mask string for DevicesManage queries, built by makeNeedQueryChannel.
	 * searchRecordMonth falls back to RECORD_QUERY_ALL when it is empty.
	 */
	private String channel;
	/**
	 * Channel picked in AddSingleChannelActivity. The date button will not open the calendar until
	 * it is set, and clearPlayback leaves it untouched.
	 */
	private ChannelInfo channelInfo;
	/**
	 * Camera channel of the running playback, taken from the start reply when it lies in 0 to 31;
	 * -1 means none. The camera calls that use it check for 0 or above first.
	 */
	private int playResult = -1;

	/**
	 * Hour offset from the device's time-zone reply (929). Times sent to the device have it
	 * subtracted from the hour, and times read back have it added. With GMTDiff 8, local 03:00 is
	 * sent as 19:00 of the day before, because Calendar rolls the negative hour over. It stays 0
	 * until a month search has run.
	 */
	private int GMTDiff = 0;
	/**
	 * Frame size from the last receiveRGBData, used to prepare the recording file in
	 * receiveOriginalFrameData.
	 */
	private int mHeight;
	private int mWidth ;
	/**
	 * Stream index sent with each play request. Each seek increments it, so receiveRGBData drops
	 * frames still tagged with an older index.
	 */
	private int mStreamIndex = 0;
	/**
	 * Device-time start of the first recording, built from the 8200 reply. startPlayBack and the
	 * stop request both send it.
	 */
	private AVIOCTRLDEFs.STimeDay startSTimeDay;
	private AVIOCTRLDEFs.STimeDay pauseSTimeDay;
	/**
	 * Target of the last seek or fling, or 0 when none is pending. While it is non-zero,
	 * receiveRGBData skips three frames before it moves the ruler.
	 */
	private long seekTimeMills = 0;
	private static final String RECORD_QUERY_ALL = "all"; 
	/**
	 * Minimum gap between two record-button presses, in milliseconds.
	 */
	private int recordTimeout = 3000;	//3 秒
	private long lastClickTime = 0;	//上次点击录像的时间。
	/**
	 * Counts the frames that receiveRGBData skips after a seek; it is reset to 0 whenever the
	 * ruler is updated.
	 */
	private int waitfor = 0;
	/**
	 * Raw offset of the default time zone in milliseconds, read in initCurrentTime and used to
	 * turn DevicesManage timestamps into ruler times.
	 */
	private int rawOffset = 0;
	/**
	 * Seconds during which updateMoreDataAVInfoDate ignores play times after a seek or fling.
	 * remindTimer decrements it once a second, down to 0.
	 */
	private int seekTimeout = 3;
	/**
	 * True in landscape; only then do monitor touches reach gestureDetector.
	 */
	private boolean fullScreen = false;
	/**
	 * Guards unregisterReceiver in onDestroy against a receiver that was never registered or has
	 * already been removed.
	 */
	private boolean isRegFilter = false;
	
	/**
	 * Shared by both rulers. updatePlay turns a finished drag into a seek request; flingPlay only
	 * moves the shown time and the pending target.
	 */
	private RuleView.OnTimeSeeklistener onTimeSeeklistener = new RuleView.OnTimeSeeklistener() {

		@Override
		public void updatePlay(final long time) {
			// A drag while paused or stopped only clears the pending seek target; no request is sent.
			// A drag let go just before stop lands here with no device.
			if(mediaCurState != MEDIA_STATE_PLAYING){
				seekTimeMills = 0;
				return;
			}
			// isOpenSeek blocks play-time updates until the device acknowledges the seek.
			// seekTimeout keeps them blocked for about three more timer ticks, so the ruler does
			// not jump back to the old position.
			isOpenSeek = true;
			seekTimeout = 3;
			// The wait dialog is created on demand and then reused. stopPlayBack and the month
			// handler set it to null, so it is rebuilt here whenever needed.
			if ( progressDialog == null ){
				progressDialog = new Dialog(mActivity,R.style.CommonDialogStyle);
				progressDialog.setContentView(R.layout.dialog_layout);
				progressDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
				progressDialog.setCancelable(false);
			}
			if(!progressDialog.isShowing()){
				progressDialog.show();
			}
			// The dialog closes after five seconds even if no frame arrives; the time callbacks
			// dismiss it sooner once their updates resume.
			msgHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(progressDialog == null) return;
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			} ,  5000);
			
			
			LogManager.i(TAG, "Need seek to ->" + TimeUtils.long2String(seekTimeMills));
			
			long startTime = time;
			// A target at or past the last recording's end restarts from the first recording's
			// start.
			if(startTime >= endTimeByMills){
				startTime = startTimeByMills;
			}
			if(mDID.length() == 20){
				if(cameraTUTK != null && cameraTUTK.isSessionConnected()){
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(startTime);
					// Converts local time to device time by subtracting GMTDiff hours, then
					// encodes the seek command (6) with a newly incremented stream index.
					c.set(Calendar.HOUR_OF_DAY,  c.get(Calendar.HOUR_OF_DAY) - GMTDiff);
					cameraTUTK.sendIOCtrl(0, 794,
							AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(ichannel,
									6,
									++mStreamIndex % 255,
									AVIOCTRLDEFs.STimeDay.parseContent(
											c.get(Calendar.YEAR),
											(c.get(Calendar.MONTH) + 1),
											c.get(Calendar.DATE),
											0,
											c.get(Calendar.HOUR_OF_DAY),
											c.get(Calendar.MINUTE),
											c.get(Calendar.SECOND)),
									(byte) 0, (byte) 0, (byte) 0, (byte) 0));
					// Registers the new index for the playback channel; receiveRGBData drops
					// frames whose index differs from mStreamIndex.
					cameraTUTK.updateChannelStreamIndex(playResult, mStreamIndex);
				}
			}else{
				// Other DIDs seek by a formatted time string through DevicesManage; receiver
				// handles the RET_PLAYBACK_SEEK reply.
				String ppcsTime = TimeUtils.formatP6SToString(startTime);
				DevicesManage.getInstance().playbackSeek(mDID, ppcsTime);
			}
			
			// Once this is non-zero, receiveRGBData skips three frames before it moves the ruler.
			// A zero time skips the text update.
			seekTimeMills = startTime;
			LogManager.i(TAG, "updatePlay time=" + startTime);
			if(startTime == 0) return;
			mPlaybackTime.setText(TimeUtils.long2String(startTime));
			mlandPlaybackTime.setText(TimeUtils.long2String(startTime));

		}

		@Override
		public void flingPlay(final long time) {
			// Runs on msgHandler's thread so the text views are touched there. It also resets
			// seekTimeout, which holds back play-time updates for another three ticks.
			msgHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "flingPlay time=" + time);
					seekTimeout = 3;
					seekTimeMills = time;
					if(time == 0) return;
					mPlaybackTime.setText(TimeUtils.long2String(time));
					mlandPlaybackTime.setText(TimeUtils.long2String(time));
				}
			});
		}

	};
	

	private Dialog progressDialog;

	private static final int INTENT_REQUEST_ADD_CHANNEL = 160;

	@SuppressWarnings("HandlerLeak")
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the screen on while this fragment is built; onHiddenChanged clears the flag when
		// the fragment hides and sets it again when it shows.
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View view = inflater.inflate(R.layout.fragment_remote_play, container,
				false);
		mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
		mTitle = (TextView) view.findViewById(R.id.tv_top_title);
		progressBar = (ProgressBar) view.findViewById(R.id.window_progressbar);
		contentVideoLayout = (RelativeLayout) view.findViewById(R.id.rl_content_video);
		addMonitor = (ImageView) view.findViewById(R.id.iv_add_monitor);
		// 监视器下方控制按钮
		mImgStop = (ImageView) view
				.findViewById(R.id.remote_playback_controlbar_stop);
		mImgPlay = (ImageView) view
				.findViewById(R.id.remote_playback_controlbar_play);
		mImgCapture = (ImageView) view
				.findViewById(R.id.remote_playback_controlbar_capture);
		mImgSound = (ImageView) view
				.findViewById(R.id.remote_playback_controlbar_soundopen);
		mImgRecord = (ImageView) view
				.findViewById(R.id.remote_playback_controlbar_record);

		mPlaybackTime = (TextView) view.findViewById(R.id.tv_play_back_time);
		mlandPlaybackTime = (TextView) view.findViewById(R.id.tv_land_playback_time);
		mPlaybackTime.setText(DateConvertUtils.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		mlandPlaybackTime.setText(DateConvertUtils.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		llPlaybackTime = (LinearLayout) view.findViewById(R.id.ll_play_back_time);
		mRuleView = (RuleView) view.findViewById(R.id.remote_ruleview);
		mlandRuleview = (RuleView) view.findViewById(R.id.land_remote_ruleview);
		// 添加通道，选定通道
		bottomLayout = (LinearLayout) view
				.findViewById(R.id.base_toolbar_inner_layout);
		headerLayout = (RelativeLayout) view.findViewById(R.id.remote_header);
		mChannelName = (TextView) view.findViewById(R.id.tv_channel_name);
		mDataContent = (TextView) view.findViewById(R.id.tv_data_content);
		
		// The monitor is created in code and inserted at index 0, so the layout's other children
		// stay above it. It takes whatever DID and channel the fields hold at this point.
		mSingleMonitor = addMonitor(ichannel,mDID, ichannel, View.VISIBLE);
		contentVideoLayout.addView(mSingleMonitor, 0);
		
		return view;
	}

	/**
	 * View ids are offset from MonitorView.MONITOR_ID by location. The height matches the portrait
	 * size used in UPDATE_MONITOR_VIEW_PARAMS.
	 */
	private MonitorP2PView addMonitor(int location,final String did,int realChannel,int visible){
		MonitorP2PView monitor = new MonitorP2PView(mActivity, null );
		monitor.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,	(int) getResources().getDimension(R.dimen.device_img_h));
		monitor.setLayoutParams(params);
		monitor.setId(location + MonitorView.MONITOR_ID);
		monitor.setVisibility(visible);
		// Zoom is switched off here, and again on every touch in the monitor's touch listener.
		monitor.support_zoom = false;
		monitor.setDID(did);
		monitor.setMchannel(realChannel );
		return monitor;
	}
	
	
	
	
	/**
	 * Runs after initView. It wires listeners to the views found there, registers the broadcast
	 * receiver, and starts remindTimer, which drives seekTimeout and the day-query timeout once a
	 * second.
	 */
	@Override
	protected void initData() {
		mLeftBtn
				.setBackgroundResource(R.drawable.top_menu_left_selector);
		mRightBtn
				.setBackgroundResource(R.drawable.top_select_right_selector);
		mTitle.setText(R.string.remote_play);
		// Casts the host to MainActivity; this fragment depends on that activity's sliding menu.
		mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
		regFilter();
		
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		addMonitor.setOnClickListener(this);
		mImgStop.setOnClickListener(this);
		mImgPlay.setOnClickListener(this);
		mImgSound.setOnClickListener(this);
		mImgCapture.setOnClickListener(this);
		mPlaybackTime.setOnClickListener(this);
		mImgRecord.setOnClickListener(this);
		mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
		mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);

		initCurrentTime();
		
		gestureDetector = new GestureDetector(getActivity(),onGestureListener);
		// Touches always go to the monitor itself. The gesture detector sees them only in full
		// screen, where a tap toggles the landscape ruler.
		mSingleMonitor.setOnTouchListener(onMonitorTouch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (fullScreen) {
					gestureDetector.onTouchEvent(event);
				}
				mSingleMonitor.support_zoom = false;
				 return mSingleMonitor.onTouchEvent(event);
			}
		});

		// The sound button starts selected to match isOpenSound's initial true; clearPlayback and
		// each started playback later set the sound-off image.
		mImgSound.setSelected(true);
		
		
		// The timer first fires after two seconds and then every second, until onDestroy cancels
		// it.
		remindTimer = new Timer("remind_info");
		remindTimer.schedule( new TimerTask(){
			 public void run(){
				 // Counts down the post-seek quiet period on every tick, whether or not playback
				 // is running.
				 if(seekTimeout > 0){
					 seekTimeout --;
				 }
				 if(isRecordQueryWaiting){
					 // Counts down after a day query. t reaches 0 on the eighth tick, about 8
					 // seconds after the query, unless the reply clears isRecordQueryWaiting first. UI
					 // work is posted to msgHandler instead of running on the timer thread.
					 int t = recordQueryTimeout --;
					 if(t == 0){
						msgHandler.post(new Runnable() {
							@Override
							public void run() {
								 isRecordQueryWaiting = false;
								 ToastUtil.showToast(mActivity, getString(R.string.no_playback_data));
							}
						});
					 }
				 }
			 }
		}, 2000, 1000);
	}
	
	/**
	 * Registers receiver on the activity for the DevicesManage reply broadcasts; onDestroy
	 * unregisters it while isRegFilter is set.
	 */
	private void regFilter(){
		isRegFilter = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.RET_GET_DEVICETIME");
		filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
		filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_START");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_PAUSE");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
		filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_CLOSE");
		mActivity.registerReceiver(receiver, filter);
	}
	
	/**
	 * Handles the channel picker's result. Any current playback is stopped and fully cleared, the
	 * new DID and channel come from the singleInfo extra, and the calendar fields reset to today.
	 * The day's recordings are then queried, and playback starts when that query returns
	 * recordings.
	 */
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
          
        // 根据上面发送过去的请求吗来区别  
        switch (requestCode) {  
  
        case INTENT_REQUEST_ADD_CHANNEL: // 接收结果  
            if (resultCode == Activity.RESULT_OK) {   
                if(mDID != null){
                	stopPlayBack();
                }
                Bundle b = data.getExtras();
                channelInfo = (ChannelInfo) b.get("singleInfo");
                
                mDID = channelInfo.getDid();
                ichannel = channelInfo.getChannel();
                selectChannel = channelInfo.getChannel();
                
                cameraTUTK = FList.getInstance().getDeviceInfoById(mDID);
                // Builds the 16-position channel mask used by DevicesManage queries.
                channel = makeNeedQueryChannel(ichannel, cameraTUTK.getChannelSize());
                
                String deviceName = cameraTUTK.getNickName();
                mChannelName.setText(deviceName + " -> " + channelInfo.getName());
                
                // Zeroing the range stops controlPlay from restarting until the day query fills it
                // again.
                endTimeByMills = 0;
                startTimeByMills = 0;
                Calendar calendar = Calendar.getInstance();
    			calendar.setTimeInMillis(System.currentTimeMillis());
    			iMonthViewCurrentYear = calendar.get(Calendar.YEAR);
    			iMonthViewCurrentMonth = calendar.get(Calendar.MONTH) + 1;
    			iMonthViewCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);
    			year = String.valueOf(iMonthViewCurrentYear);
    			month =  String.valueOf(iMonthViewCurrentMonth);
    			day = String.valueOf(iMonthViewCurrentDay);
                getRecordData();
            }  
            break;  
        default:  
            break;  
        }  
    } 
	/**
	 * 查询选定日期的录像
	 */
	private void getRecordData(){
		// PREPARE is sent before the DID check, so the progress bar shows even when no query
		// follows; the five-second check in PREPARE then hides it again.
		msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
		if (TextUtils.isEmpty(mDID)) {
			return;
		}
		// Sends the day's 00:00:00 to 23:59:59 range, shifted into device time, as a list request.
		// msgHandler parses 8200 messages as the list response and starts playback from them.
		if(mDID.length() == 20){
			cameraTUTK = FList.getInstance().getDeviceInfoById(mDID);
			// Returns silently when the session is down; the PREPARE check then hides the progress
			// bar after five seconds.
			if(cameraTUTK == null || !cameraTUTK.isSessionConnected()){ return;}
			Calendar start = Calendar.getInstance();
			start.set(Integer.valueOf(year),
					Integer.valueOf(month) - 1,
					Integer.valueOf(day), 0, 0, 0);
			start.set(Calendar.HOUR_OF_DAY,  start.get(Calendar.HOUR_OF_DAY) - GMTDiff);
			byte[] byStime = AVIOCTRLDEFs.STimeDay.parseContent(
					start.get(Calendar.YEAR), start.get(Calendar.MONTH)+1, start.get(Calendar.DATE),
					0,
					start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND));
			Calendar end = Calendar.getInstance();
			end.set(Integer.valueOf(year),
					Integer.valueOf(month) - 1,
					Integer.valueOf(day), 23, 59, 59);
			end.set(Calendar.HOUR,  end.get(Calendar.HOUR) - GMTDiff);
			byte[] byEtime = AVIOCTRLDEFs.STimeDay.parseContent(
					end.get(Calendar.YEAR), end.get(Calendar.MONTH)+1, end.get(Calendar.DATE),
					0,
					end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND));
			// Registering here lets IO control replies reach receiveIOCtrlData; stopPlayBack
			// unregisters the listener.
			cameraTUTK.registerIOTCListener(this);
			cameraTUTK.sendIOCtrl(
					0,
					8199,
					AVIOCTRLDEFs.SMsgAVIoctrlListRecordReq
							.parseContent(ichannel, byStime, byEtime));
		}else{
			// receiver handles the RET_GET_RECORDINFO_BY_DAY reply. isRecordQueryWaiting arms the
			// remindTimer toast unless an ok reply clears it first.
			DevicesManage.getInstance().getRecordInfoByDay(
					mDID, channel, RECORD_QUERY_ALL, year, month, day);
			isRecordQueryWaiting = true;
			recordQueryTimeout = 7;
		}
	}
	
	/**
	 * Seeks the 20-character path back to the first recording's start with a fresh stream index,
	 * building the same request as updatePlay. receiveRGBData calls it when playback reaches
	 * endTimeByMills, and it needs cameraTUTK to be set.
	 */
	private void playbackTUTKSeek(){
		seekTimeMills = startTimeByMills;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTimeByMills);
		c.set(Calendar.HOUR_OF_DAY,  c.get(Calendar.HOUR_OF_DAY) - GMTDiff);
		cameraTUTK.sendIOCtrl(0, 794,
				AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(ichannel,
						6,
						++mStreamIndex % 255,
						AVIOCTRLDEFs.STimeDay.parseContent(
								c.get(Calendar.YEAR),
								(c.get(Calendar.MONTH) + 1),
								c.get(Calendar.DATE),
								0,
								c.get(Calendar.HOUR_OF_DAY),
								c.get(Calendar.MINUTE),
								c.get(Calendar.SECOND)),
						(byte) 0, (byte) 0, (byte) 0, (byte) 0));
		cameraTUTK.updateChannelStreamIndex(playResult, mStreamIndex);
	}
	
	/**
	 * Swaps between the portrait and landscape controls, then resizes the monitor through
	 * UPDATE_MONITOR_VIEW_PARAMS, which reads the orientation again when the message runs.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscapeScreen();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			portraitScreen();
		}
		msgHandler.sendEmptyMessage(UPDATE_MONITOR_VIEW_PARAMS);
	}

	/**
	 * Full-screen mode keeps only the landscape ruler and time text beside the video. An open
	 * calendar popup is closed and window is set back to null.
	 */
	private void landscapeScreen() {
		fullScreen = true;
		MyApplication.showOrHideFullScreen(getActivity(),true);
		//横屏时 ，底部按钮，竖屏时间轴 不显示
		llPlaybackTime.setVisibility(View.GONE);
		mlandRuleview.setVisibility(View.VISIBLE);
		mlandPlaybackTime.setVisibility(View.VISIBLE);
		mChannelName.setVisibility(View.GONE);
		mRuleView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		headerLayout.setVisibility(View.GONE);
		if (window != null) {
			window.dismiss();
			window = null;
		}
	}

	/**
	 * Restores the portrait controls and hides the landscape ones. The landscape ruler is hidden
	 * here even if a tap had toggled it.
	 */
	private void portraitScreen() {
		fullScreen = false;
		MyApplication.showOrHideFullScreen(getActivity(),false);
		llPlaybackTime.setVisibility(View.VISIBLE);
		mRuleView.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		headerLayout.setVisibility(View.VISIBLE);
		mChannelName.setVisibility(View.VISIBLE);
		mlandRuleview.setVisibility(View.GONE);
		mlandPlaybackTime.setVisibility(View.GONE);
		if (window != null) {
			window.dismiss();
			window = null;
		}
	}

	/**
	 * Sends the play request for the loaded range and marks the state PLAYING at once, before any
	 * reply arrives. On the 20-character path it needs startSTimeDay from the list reply and
	 * restarts the stream index at 0. The camera's playback channel arrives later in the 795
	 * reply, where the monitor is attached. With no DID set it changes nothing.
	 */
	private void startPlayBack() {
		if (TextUtils.isEmpty(mDID)) {
			return;
		}
		mSingleMonitor.setDID(mDID);
		mSingleMonitor.setMchannel(ichannel);
		
		if(mDID.length() == 20){
			LogManager.i(TAG, "TUTK playbackStart...");
			mStreamIndex = 0;
			cameraTUTK.registerIOTCListener(this);
			cameraTUTK.sendIOCtrl(
					0,
					794,
					AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
							ichannel, 16, mStreamIndex, startSTimeDay.toByteArray(), (byte)0,
							(byte)0, (byte)0, (byte)0));
		}else{
			LogManager.i(TAG, "PPCS playbackStart...");
			// Each range string falls back to the whole selected day. Year, month and day are
			// zero-padded to four, two and two digits with no separators, followed by a space and
			// the time.
			if (Tools.isEmpty(ppcsStartTime)) {
				ppcsStartTime = String.format("%04d%02d%02d 00:00:00", Integer.valueOf(year),Integer.valueOf(month), Integer.valueOf(day));
			}
			if (Tools.isEmpty(ppcsEndTime)) {
				ppcsEndTime = String.format("%04d%02d%02d 23:59:59", Integer.valueOf(year),Integer.valueOf(month), Integer.valueOf(day));
			}
			// stopPlayBack must unregister this listener with the same DID and value.
			DevicesManage.getInstance().regAVListener(mDID, 10000, this);
			DevicesManage.getInstance().playbackStart(mDID,
					channel, RECORD_QUERY_ALL, ppcsStartTime,
					ppcsEndTime, ichannel);
		}
		mediaCurState = MEDIA_STATE_PLAYING;
		isPlaybackPause = false;
		mImgPlay.setImageResource(R.drawable.local_playback_controlbar_pause);
	}
	
	/**
	 * Ends playback on either path, releases the listeners, closes the wait dialog and ends a
	 * running recording. It then resets all state through clearPlayback unless isNoClear is set.
	 * With no DID it does nothing at all, not even the recording stop.
	 */
	private void stopPlayBack() {
		if (TextUtils.isEmpty(mDID)) {
			return;
		}
		if(mDID.length() == 20){
			// Teardown happens only once a playback channel exists. The stop request is sent only
			// while that channel is still connected. The IO control listener, registered by the
			// queries too, is released even when no playback channel was opened.
			if(cameraTUTK != null && playResult >= 0){
				if(cameraTUTK.isChannelConnected(playResult)){
					cameraTUTK.sendIOCtrl(0, 794,
							AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
									ichannel,
									1,
									0,
									startSTimeDay.toByteArray(), (byte)0,
									(byte)0, (byte)0, (byte)0));
				}
				cameraTUTK.stopListening(playResult);
				cameraTUTK.stopShow(playResult);
				cameraTUTK.stop(playResult);
				playResult = -1;
				mSingleMonitor.detachCamera();
			}
			if(cameraTUTK != null){
				cameraTUTK.unregisterIOTCListener(this);
			}
		}else{
			// receiver only logs the RET_PLAYBACK_CLOSE reply.
			DevicesManage.getInstance().playbackClose(mDID, ichannel);
			DevicesManage.getInstance().unregAVListener(mDID, 10000, this);
			DevicesManage.getInstance().playAudioClose(true);
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// singleRecording switches recording off and calls MediaManager.saveRecordOver before the
		// state is cleared.
		if(isRecording){
			singleRecording();
		}
		clearPlayback();
	}
	/**
	 * 复位状态
	 */
	private void clearPlayback(){
		// isNoClear turns one call into a no-op. The flag is consumed here, so the next call
		// resets normally.
		if(isNoClear){
			isNoClear = false;
		}else{
			isStartPlayback = false;
			isPlaybackPause = false;
			in_iMsec = 0;
			mediaCurState = MEDIA_STATE_STOPPED;
			seekTimeMills = 0;
			middleTimeLong = 0;
			startTimeByMills = 0;
			endTimeByMills = 0;
			selectChannel = -1;
			// With mDID null, startPlayBack, stopPlayBack and getRecordData return early until a
			// channel is picked again.
			ichannel = -1;
			mDID = null;
			cameraTUTK = null;
			mChannelName.setText("");
			remoteFileList.clear();
			mSingleMonitor.clearDraw();
			addMonitor.setVisibility(View.VISIBLE);
			mDataContent.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
	
			mImgPlay.setImageResource(R.drawable.local_playback_controlbar_play);
			mImgSound.setImageResource(R.drawable.local_playback_controlbar_soundclose);
			// Sound is shown as off. startPlayBack does not change this, and the start replies
			// turn sound off on the device too.
			isOpenSound = false;
			mRuleView.setMiddleTime(System.currentTimeMillis(),0,0, null);
			mlandRuleview.setMiddleTime(System.currentTimeMillis(),0,0, null);
			mPlaybackTime.setText(TimeUtils.long2String(System.currentTimeMillis()));
			mlandPlaybackTime.setText(TimeUtils.long2String(System.currentTimeMillis()));
		}
	}

	/**
	 * Saves a snapshot only while playing or paused and only when external storage is mounted. It
	 * uses the given bitmap, or the monitor's last YUV frame when none is given, and reports the
	 * outcome by toast.
	 */
	private void screenShots(Context context, String mDID, int ichannel,
			Bitmap mBmp) {
		if (mediaCurState == MEDIA_STATE_STOPPED) {
			return;
		}
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) { // 先判断是否内置SD卡是否存在
			ToastUtil.showToast(mActivity, getText(R.string.tips_no_sdcard).toString());
			return;
		}
		if (MediaManager.saveScreenShot(context, mDID, ichannel, mBmp != null ? mBmp
				: mSingleMonitor.getLastBmpToYuv())) {
			ToastUtil.showToast(mActivity, getText(R.string.tips_snapshot_ok)
					.toString());
		} else {
			ToastUtil.showToast(mActivity,
					getText(R.string.tips_snapshot_failed).toString());
		}
	}

	/**
	 * Dispatches clicks from the fragment's own buttons and from the calendar popup. Every click
	 * is dropped when DoubleClickAble reports a fast double click. While recording, the channel,
	 * play and date buttons only show a toast.
	 */
	@Override
	public void onClick(View v) {
		if (!DoubleClickAble.isFastDoubleClick()) {
			int id = v.getId();
			if (id == R.id.iv_left_back) {
				if (mSlidingMenu.isSecondaryMenuShowing()) {
					mSlidingMenu.showContent();
				} else {
					mSlidingMenu.showSecondaryMenu();
				}
			} else if (id == R.id.iv_right_back) {
				if(isRecording){
					ToastUtil.showToast(mActivity, getText(R.string.record_ing).toString());
				}else{
					Intent intent = new Intent(mActivity,AddSingleChannelActivity.class );
					intent.putExtra("channel", selectChannel);
					intent.putExtra("did", mDID);
					startActivityForResult(intent, INTENT_REQUEST_ADD_CHANNEL); 
				}
			} else if (id == R.id.iv_add_monitor) {
				if(isRecording){
					ToastUtil.showToast(mActivity, getText(R.string.record_ing).toString());
				}else{
					Intent intent = new Intent(mActivity,AddSingleChannelActivity.class );
					intent.putExtra("channel", selectChannel);
					intent.putExtra("did", mDID);
					startActivityForResult(intent, INTENT_REQUEST_ADD_CHANNEL);
				}
			} else if (id == R.id.remote_playback_controlbar_play) {
				if(isRecording){
					ToastUtil.showToast(mActivity, getText(R.string.record_ing).toString());
				}else{
					controlPlay();
				}
			} else if (id == R.id.remote_playback_controlbar_record) {
				
				if(!isStartPlayback){
					return;
				}
				if(mediaCurState != MEDIA_STATE_PLAYING){
					ToastUtil.showToast(mActivity, getString(R.string.tips_play_record_pause));
					return;
				}
				
				// Presses closer together than recordTimeout are ignored. After a press at 10,000
				// ms, one at 12,500 ms is dropped, while one at 13,100 ms toggles recording.
				// lastClickTime starts at 0, so the first press always passes.
				long currentClickTime = System.currentTimeMillis();
				long temp = currentClickTime - lastClickTime;
				if(temp > 0 && temp < recordTimeout){
					return;
				}
				lastClickTime = currentClickTime;
				
				singleRecording();
			// 选择日期
			} else if (id == R.id.tv_play_back_time) {
				if(isRecording){
					ToastUtil.showToast(mActivity, getText(R.string.record_ing).toString());
				}else{
					if (this.channelInfo == null) {
						ToastUtil.showToast(mActivity, getText(R.string.ple_select_channel).toString());
						return;
					}
					// The popup sets window to null when it is dismissed, so at most one calendar
					// is open at a time.
					if (window == null ) {
						showPopCalendar();
					}
				}
			} else if (id == R.id.remote_playback_controlbar_stop) {
				stopPlayBack();
			} else if (id == R.id.remote_playback_controlbar_capture) {
				// A drawn bitmap is required; screenShots also refuses while stopped.
				if (TextUtils.isEmpty(mDID) || mSingleMonitor.getLastBitmap() == null) {
					return;
				}
				screenShots(mActivity, mDID, ichannel,
						mSingleMonitor.getLastBitmap());
			} else if (id == R.id.remote_playback_controlbar_soundopen) {
				controlSound();
			} else if (id == R.id.remote_playback_title_button_refresh) {
				// 重新查询
				if (TextUtils.isEmpty(mDID)) {
					return;
				}
				// Queries the month currently shown in the calendar.
				searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);
			} else if (id == R.id.bt_to_select) {
				Intent intent = new Intent(mActivity,AddSingleChannelActivity.class );
				intent.putExtra("channel", selectChannel);
				intent.putExtra("did", mDID);
				startActivityForResult(intent, INTENT_REQUEST_ADD_CHANNEL);
			// 播放选定日期的录像
			} else if (id == R.id.bt_next_play) {
				if (TextUtils.isEmpty(mDID) || channelInfo == null) {
					return;
				}
				// Plays the chosen day only when a day is chosen and the calendar's record info is
				// for the viewed month and marks that day. isNoClear keeps the DID and channel
				// through stopPlayBack; the range is then zeroed and the day queried again, and
				// the query reply starts playback.
				if (iMonthViewCurrentDay != 0
						&& calendarView.mRecordTimeInfo.nYear == iMonthViewCurrentYear 
						&& calendarView.mRecordTimeInfo.nMonth == iMonthViewCurrentMonth 
						&& calendarView.mRecordTimeInfo.nDayBits
								.contains(iMonthViewCurrentDay)) {
					isNoClear = true;
					stopPlayBack();
					endTimeByMills = 0;
					startTimeByMills = 0;
					year = String.valueOf(iMonthViewCurrentYear);
					month = String.valueOf(iMonthViewCurrentMonth);
					day = String.valueOf(iMonthViewCurrentDay);
					Calendar calendar = Calendar.getInstance();
					calendar.set(iMonthViewCurrentYear,
							iMonthViewCurrentMonth - 1, iMonthViewCurrentDay,
							0, 0, 0);
					// Holds local midnight of the chosen day until the list reply replaces it with
					// the first recording's start.
					seekTimeMills = calendar.getTimeInMillis();
					getRecordData();
					if (window != null) {
						window.dismiss();
						window = null;
					}
				} else {
					ToastUtil.showToast(mActivity, getString(R.string.plz_select_date));
				}
			} else if (id == R.id.iv_previous_year) {
				// Each navigation button moves the calendar and returns the new title text, which
				// mHandler then shows.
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
	
	/**
	 * Toggles recording. Starting only changes the button and sets isFirstRecord; the frame
	 * callbacks write the frames, waiting for the first frame flagged 1. Stopping calls
	 * MediaManager.saveRecordOver.
	 */
	private void singleRecording(){
		if(!isRecording){
			isRecording = true;
			isFirstRecord = true;
			startRecordImage();
		}else{
			isRecording = false;
			stopRecordImage();
			MediaManager.saveRecordOver();
		}
	}

	/**
	 * Main handler for playback progress. It runs the progress-bar cycle, the end-of-playback
	 * dialog, the redraw of both rulers and the monitor sizing. It also handles the 795 and 8200
	 * IO control replies from receiveIOCtrlData, whose payload sits under the "data" key.
	 */
	private Handler msgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 开始查询
			case REMOTE_PLAYBACK_PREPARE:
				// Shows the progress bar until the first frame arrives. The frame callbacks send
				// REMOTE_PLAYBACK_START, which hides it.
				progressBar.setVisibility(View.VISIBLE);
				addMonitor.setVisibility(View.GONE);
				mDataContent.setVisibility(View.GONE);
				//5秒后再检查一次
				msgHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(progressBar.getVisibility() == View.VISIBLE){
							msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_START);
						}
					}
				} , 5000);
				break;
			// Sent for every frame, but it only acts while the bar is visible.
			case REMOTE_PLAYBACK_START:
				if(progressBar.getVisibility() == View.VISIBLE){
					progressBar.setVisibility(View.GONE);
					mDataContent.setVisibility(View.GONE);
				}
				break;
			case REMOTE_PLAYBACK_FINISHED:
				// Tells the user that playback reached the end; the caller has already sought back
				// to the start.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mActivity);
				builder.setTitle(com.tutk.IOTC.R.string.app_name)
						.setIcon(R.mipmap.ic_launcher)
						.setMessage(getText(R.string.tips_play_record_end));
				builder.setNegativeButton(getText(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
				break;
			// Redraws both rulers with the loaded range and recordings, centred on middleTimeLong,
			// and shows that time.
			case REMOTE_PLAYBACK_BLUE_RECT_CHANGE:
				mRuleView.setMiddleTime(middleTimeLong,
						startTimeByMills,endTimeByMills, remoteFileList);
				mlandRuleview.setMiddleTime(middleTimeLong,
						startTimeByMills,endTimeByMills, remoteFileList);
				mPlaybackTime.setText(TimeUtils.long2String(middleTimeLong));
				mlandPlaybackTime.setText(TimeUtils.long2String(middleTimeLong));
				break;
			case 795:
				// The payload holds the command at byte 0 and its result at byte 4, both
				// little-endian ints. For the start command (16), the result is the camera channel
				// to show.
				byte[] data = msg.getData().getByteArray("data");
				int command = Packet.byteArrayToInt_Little(data, 0);
				int controlResult = Packet.byteArrayToInt_Little(data, 4);
				switch (command) {
				case 16:
					// A result from 0 to 31 becomes the playback channel. The monitor is attached,
					// the camera is started and shown on that channel, and the stream index is
					// registered so receiveRGBData's filter matches; sound starts off. Any other
					// result hides the progress bar and shows a failure toast.
					if (controlResult >= 0 && controlResult <= 31) {
						LogManager.i(TAG, "TUTK Start success!");
						playResult = controlResult;
						LogManager.i(TAG, "TUTK record play start result->" + controlResult);
						if(cameraTUTK != null && cameraTUTK.isSessionConnected()){
							mSingleMonitor.attachCamera(cameraTUTK, playResult);
							cameraTUTK.start(playResult, cameraTUTK.getUserName(),cameraTUTK.getPassWord());
							cameraTUTK.updateChannelStreamIndex(playResult, mStreamIndex);
							cameraTUTK.startShow2(playResult);
							isStartPlayback = true;
							isOpenSound = false;
							mImgSound.setImageResource(R.drawable.local_playback_controlbar_soundclose);
						}
					} else {
						msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_START);
						ToastUtil.showToast(mActivity, getString(R.string.tips_play_record_failed));
					}
					break;
				case 0:
					LogManager.i(TAG, "TUTK Pause success!");
					break;
				case 1:
					LogManager.i(TAG, "TUTK Stop success!");
					break;
				// Reply to the seek command (6). Clearing isOpenSeek lets the time updates move
				// the ruler again.
				case 6:
					LogManager.i(TAG, "TUTK Seek success!");
					isOpenSeek = false;
					break;
				}
				break;
			case 8200:
				// Parses the list response. Items start at byte 12 and take 24 bytes each, so item
				// 2 starts at byte 60. Each item's begin and end move from device time to local
				// time by adding GMTDiff hours.
				byte[] byMsgData = msg.getData().getByteArray("data");
				AVIOCTRLDEFs.SMsgAVIoctrlListRecordResp sMsgAVIoctrlListRecordResp 
						= new AVIOCTRLDEFs.SMsgAVIoctrlListRecordResp(byMsgData);
				remoteFileList.clear();
				int pos = 0;
				for (int i = 0; i < sMsgAVIoctrlListRecordResp.count; i++) {
					pos = 12 + 24 * i;
					AVIOCTRLDEFs.SMsgAVIoctrlRecordItem sMsgAVIoctrlRecordItem 
								= new AVIOCTRLDEFs.SMsgAVIoctrlRecordItem(byMsgData, pos);
					Calendar sCalendar = Calendar.getInstance();
					sCalendar.set(sMsgAVIoctrlRecordItem.begin_time.year, sMsgAVIoctrlRecordItem.begin_time.month - 1, 
							sMsgAVIoctrlRecordItem.begin_time.day, sMsgAVIoctrlRecordItem.begin_time.hour, 
							sMsgAVIoctrlRecordItem.begin_time.minute,sMsgAVIoctrlRecordItem.begin_time.second);
					sCalendar.set(Calendar.HOUR_OF_DAY, sCalendar.get(Calendar.HOUR_OF_DAY) + GMTDiff);
					Calendar eCalendar = Calendar.getInstance();
					eCalendar.set(sMsgAVIoctrlRecordItem.end_time.year, sMsgAVIoctrlRecordItem.end_time.month - 1, 
							sMsgAVIoctrlRecordItem.end_time.day, sMsgAVIoctrlRecordItem.end_time.hour, 
							sMsgAVIoctrlRecordItem.end_time.minute,sMsgAVIoctrlRecordItem.end_time.second);
					eCalendar.set(Calendar.HOUR_OF_DAY, eCalendar.get(Calendar.HOUR_OF_DAY) + GMTDiff);
					
					remoteFileList.add(new RemoteFile(sCalendar.getTimeInMillis(),eCalendar.getTimeInMillis(),sMsgAVIoctrlRecordItem.type));
					LogManager.i(TAG, "TUTK playback List startTime->" + TimeUtils.long2String(sCalendar.getTimeInMillis()) + ", endTime->" + TimeUtils.long2String(eCalendar.getTimeInMillis()));
				}
				// After sorting by start, the first recording gives the start time, seek target,
				// ruler centre and startSTimeDay, shifted back into device time; the last gives
				// endTimeByMills. With a single recording, both come from it. Playback then starts
				// at the first recording.
				if (remoteFileList != null && remoteFileList.size() > 0) {
					LogManager.i(TAG, "TUTK start playback");
					Collections.sort(remoteFileList, new SortComparator());
					for (int i = 0; i < remoteFileList.size(); i++) {
						if (i == 0) {
							RemoteFile remoteFile = remoteFileList.get(0);
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(remoteFile.getStartT());
							calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - GMTDiff);
							startSTimeDay = new AVIOCTRLDEFs.STimeDay(
									AVIOCTRLDEFs.STimeDay.parseContent(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 
											calendar.get(Calendar.DATE), 0, calendar.get(Calendar.HOUR_OF_DAY),
											calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
							seekTimeMills = middleTimeLong = startTimeByMills = remoteFile.getStartT();
						}
						if (i == remoteFileList.size() - 1) {
							RemoteFile remoteFile = remoteFileList.get(i);
							endTimeByMills = remoteFile.getEndT();
							break;
						}
					}
					startPlayBack();
				} else {
					// When the day has no recordings, a toast suggests another channel and the
					// PREPARE check is left to hide the progress bar.
					ToastUtil.showToast(mActivity, getString(R.string.retryanotherchannel));
				}
				break;
			case UPDATE_MONITOR_VIEW_PARAMS:
				// Landscape fills the parent, while portrait uses the same height as addMonitor.
				// The configuration is read when the message runs.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSingleMonitor.getLayoutParams();
				params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				 if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					 params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				 }else{
					 params.height =(int) getResources().getDimension(R.dimen.device_img_h);
				 }
				 mSingleMonitor.setLayoutParams(params);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles DevicesManage replies for DIDs that are not 20 characters long. Each reply carries a
	 * "result" extra, compared to "ok" ignoring case.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			switch (intent.getAction()) {
			case "com.welteren.gcd10000.RET_AUDIOSTOP":
				// 与按月查询结果共用后面的处理
			case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH":
				// queryResult has one character per day: "1" at index i marks day i + 1, so "0110"
				// marks days 2 and 3. These days are added to the calendar's record info for the
				// viewed month. Either way, the wait dialog closes through SEARCH_MONTH_FINISHED.
				if ("ok".equalsIgnoreCase(result)) {
					String queryResult = intent.getStringExtra("queryResult");
					for(int i = 0; i < queryResult.length(); i++){
						String recordInfo = queryResult.substring(i,(i + 1));
						if("1".equals(recordInfo)){
							calendarView.mRecordTimeInfo.nDayBits.add((i + 1));
							LogManager.i(TAG, "There is video of the time->" + String.format("%04d-%02d-%02d",iMonthViewCurrentYear, iMonthViewCurrentMonth, (i + 1)));
						}
					}
					calendarView.mRecordTimeInfo.nYear = iMonthViewCurrentYear;
					calendarView.mRecordTimeInfo.nMonth = iMonthViewCurrentMonth;
					calendarView.updateCalendar();
					mHandler.sendEmptyMessage(SEARCH_MONTH_FINISHED);
				} else {
					ToastUtil.showToast(mActivity,
							getString(R.string.no_record_history));
					mHandler.sendEmptyMessage(SEARCH_MONTH_FINISHED);
				}
				break;
			case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY":
				// An ok reply stops the remindTimer timeout. Recordings are used in the order
				// received: the first gives the start time and ppcsStartTime, the last gives the
				// end time and ppcsEndTime, and all of them go to the rulers.
				if ("ok".equalsIgnoreCase(result)) {
					isRecordQueryWaiting = false;
					List<RecordListVO> recordList = (List<RecordListVO>) intent
							.getSerializableExtra("recordList");
					remoteFileList.clear();
					for (int i = 0; i < recordList.size(); i++) {
						RecordListVO recordListVO = recordList.get(i);
						if (i == 0) {
							ppcsStartTime = recordListVO.getStart_time();
							seekTimeMills = middleTimeLong = startTimeByMills = TimeUtils.formatP6SToMills(recordListVO.getStart_time());					
						}
						if (i == recordList.size() - 1) {
							endTimeByMills = TimeUtils.formatP6SToMills(recordListVO.getEnd_time());
							ppcsEndTime = recordListVO.getEnd_time();
						}
						remoteFileList.add(new RemoteFile(TimeUtils.formatP6SToMills(recordListVO.getStart_time()),TimeUtils.formatP6SToMills(recordListVO.getEnd_time())));
						LogManager.i(TAG, "PPCS playback List " + i + " startTime->" + recordListVO.getStart_time() + ", endTime->" + recordListVO.getEnd_time());
					}
					// With recordings, the rulers are redrawn and playback starts over the
					// received range. With none, the no-data text replaces the progress bar.
					if (recordList != null && !recordList.isEmpty()) {
						//  重绘时间轴
						msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
						startPlayBack();
					}else{
						mDataContent.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					}
					LogManager.i(TAG, "PPCS playback firstStartTime->" + ppcsStartTime + ", lastEndTime->" + ppcsEndTime);
				} else {
					mDataContent.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					ToastUtil.showToast(mActivity, getString(R.string.no_playback_data));
				}
				break;
			case "com.welteren.gcd10000.RET_GET_DEVICETIME":
				LogManager.i(TAG, "PPCS playback deviceTime->");
				break;
			case "com.welteren.gcd10000.RET_AUDIOSTART":
				break;
			case "com.welteren.gcd10000.RET_PLAYBACK_START":
				// Once playback is confirmed, recording is allowed. Device audio is closed so
				// sound starts off, matching the button.
				if ("ok".equalsIgnoreCase(result)) {
					isStartPlayback = true;
			    	DevicesManage.getInstance().playAudioClose(true);
			    	isOpenSound = false;
			    	mImgSound.setImageResource(R.drawable.local_playback_controlbar_soundclose);
			    	mDataContent.setVisibility(View.GONE);
					LogManager.i(TAG, "PPCS Start playback.");
				} else {
					// A failed start shows the no-data text and asks the user to pick a date.
					mDataContent.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					ToastUtil.showToast(mActivity, getString(R.string.ple_select_date));
				}
				break;
			case "com.welteren.gcd10000.RET_PLAYBACK_CLOSE":
				if ("ok".equalsIgnoreCase(result)) {
					LogManager.i(TAG, "PPCS Stop playback.");
				}
				break;
			case "com.welteren.gcd10000.RET_PLAYBACK_SEEK":
				if ("ok".equalsIgnoreCase(result)) {
					LogManager.i(TAG, "PPCS Seek success!");
					isOpenSeek = false;
				}
				break;
			case "com.welteren.gcd10000.RET_PLAYBACK_PAUSE":
				// A pause reply also ends the seek block.
				if ("ok".equalsIgnoreCase(result)) {
					isOpenSeek = false;
				}
				break;
			}
		}
	};
	/**
	 * Orders recordings by start time, ascending. The difference is taken in whole seconds, so
	 * starts 5,000 ms apart compare as 5 and starts less than a second apart compare as equal.
	 */
	private class SortComparator implements Comparator<RemoteFile> {
		@Override
		public int compare(RemoteFile leftSide, RemoteFile rightSide) {
			return (int) ((leftSide.getStartT() - rightSide.getStartT()) / 1000);
		}
	}

	/**
	 * Play range strings for DevicesManage, in the form its day reply uses. startPlayBack falls
	 * back to the whole day when they are empty.
	 */
	private String ppcsStartTime;
	private String ppcsEndTime;

	
	/**
	 * 全屏时的手势监听
	 */
	private GestureDetector gestureDetector;
	/** The monitor's touch listener, set again on the monitor view made when the fragment shows. */
	private View.OnTouchListener onMonitorTouch;
	/**
	 * Used only in full screen. A single tap toggles the landscape ruler and time text together,
	 * based on the ruler's current visibility.
	 */
	private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
	    @Override
	    public boolean onSingleTapUp(MotionEvent e) {
	    	boolean hidden = mlandRuleview.getVisibility() == View.GONE;
	    	mlandPlaybackTime.setVisibility(hidden ? View.VISIBLE : View.GONE);
	    	mlandRuleview.setVisibility(hidden ? View.VISIBLE : View.GONE);
	        return super.onSingleTapUp(e);
	    }
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	    	return super.onSingleTapConfirmed(e);
	    }

	};

	    /**
	 * 开关声音
	 */
	private void controlSound() {
		// Acts only while playing. On the 20-character path, sound means the camera listening on
		// the playback channel, which needs playResult 0 or above. Otherwise playAudioClose(true)
		// closes device audio and false opens it. isOpenSound flips even when no camera call was
		// made.
		if (mediaCurState == MEDIA_STATE_PLAYING) {
			if (isOpenSound) {
				if(mDID.length() == 20){
					if(cameraTUTK != null && playResult >= 0){
						cameraTUTK.stopListening(playResult);
					}
				}else{
					DevicesManage.getInstance().playAudioClose(true);	
				}
				mImgSound.setImageResource(R.drawable.local_playback_controlbar_soundclose);
			} else {
				if(mDID.length() == 20){
					if(cameraTUTK != null && playResult >= 0){
						cameraTUTK.startListening(playResult);
					}
				}else{
					DevicesManage.getInstance().playAudioClose(false);
				}
				mImgSound.setImageResource(R.drawable.local_playback_controlbar_soundopen);
			}
			isOpenSound = !isOpenSound;
		}
	}
	/**
	 * 控制播放
	 */
	private void controlPlay() {
		// Going from playing to paused, the 20-character path sends command 0 at middleTimeLong
		// moved into device time, and the other path calls playbackPause with "true". The state
		// and button change at once, without waiting for a reply.
		if (mediaCurState == MEDIA_STATE_PLAYING) {
			if(mDID.length() == 20){
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(middleTimeLong);
				c.set(Calendar.HOUR_OF_DAY,  c.get(Calendar.HOUR_OF_DAY) - GMTDiff);
				pauseSTimeDay = new AVIOCTRLDEFs.STimeDay(
						AVIOCTRLDEFs.STimeDay.parseContent(
								c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), 
								0, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
				// Pause and resume are sent only for a playback channel (playResult 0 or above) with a
				// connected session. The local state changes either way.
				if(cameraTUTK != null && cameraTUTK.isSessionConnected()  
						&&  playResult >= 0
						&& cameraTUTK != null && cameraTUTK.isSessionConnected()) {
					cameraTUTK.sendIOCtrl(0,
							794,
							AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
									ichannel, 0, mStreamIndex,
									pauseSTimeDay.toByteArray(), (byte)0, (byte)0,
									(byte)0, (byte)0));
				}
			}else{
				isPlaybackPause = true;
				DevicesManage.getInstance().playbackPause(mDID, "true");
			}
			mediaCurState = MEDIA_STATE_PAUSED;
			mImgPlay.setImageResource(R.drawable.local_playback_controlbar_play);
			
		} else if (mediaCurState == MEDIA_STATE_STOPPED) {
			// Restarting from stopped needs a loaded range, and a stop through stopPlayBack
			// normally zeroes it.
			if (startTimeByMills == 0 || endTimeByMills == 0) {
				return;
			}
			msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
			startPlayBack();
		} else if (mediaCurState == MEDIA_STATE_PAUSED) {
			// Resuming sends the same command 0 request from the current position, this time with
			// stream index 0; the other path calls playbackPause with "false".
			if(mDID.length() == 20){
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(middleTimeLong);
				c.set(Calendar.HOUR_OF_DAY,  c.get(Calendar.HOUR_OF_DAY) - GMTDiff);
				pauseSTimeDay = new AVIOCTRLDEFs.STimeDay(
						AVIOCTRLDEFs.STimeDay.parseContent(
								c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), 
								0, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
				
				if(cameraTUTK != null && cameraTUTK.isSessionConnected()  
						&&  playResult >= 0
						&& cameraTUTK != null && cameraTUTK.isSessionConnected()) {
					cameraTUTK.sendIOCtrl(0,
							794,
							AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
									ichannel, 0, 0,
									pauseSTimeDay.toByteArray(), (byte)0, (byte)0,
									(byte)0, (byte)0));
				}
			}else{
				isPlaybackPause = false;
				//这个false 代表重开启。意思不一样
				DevicesManage.getInstance().playbackPause(mDID, "false");
			}
			mediaCurState = MEDIA_STATE_PLAYING;
			mImgPlay.setImageResource(R.drawable.local_playback_controlbar_pause);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding stops playback and removes the monitor view. Showing creates a fresh monitor view
		// for the current DID and channel, with the same touch listener.
		if(hidden){
			optHandler.sendEmptyMessage(PLAYBACK_HIDDEN);
			stopPlayBack();
			contentVideoLayout.removeView(mSingleMonitor);
			// Calling setFlags with value 0 and the keep-screen-on mask clears only that flag.
			mActivity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			optHandler.sendEmptyMessage(PLAYBACK_SHOW);
			mSingleMonitor = addMonitor(ichannel,mDID, ichannel, View.VISIBLE);
			mSingleMonitor.setOnTouchListener(onMonitorTouch);
			contentVideoLayout.addView(mSingleMonitor, 0);
			mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Stops playback and both timers, then ends a recording if one is still running. stopPlayBack
	 * already ends a recording whenever a DID is set, so that branch runs only when it returned
	 * early. The dialog and receiver cleanup run only in the other branch.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPlayBack();
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(remindTimer != null){
			remindTimer.cancel();
			remindTimer = null;
		}
		if(isRecording){
			singleRecording();
		}else{
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// stopPlayBack has normally set mDID to null by this point, so this runs only when
			// isNoClear kept it.
			if (!TextUtils.isEmpty(mDID) && mDID.length() == 20) {
				FList.getInstance().getDeviceInfoById(mDID).unregisterIOTCListener(this);
			}
			if (isRegFilter) {
				try {
					isRegFilter = false;
					mActivity.unregisterReceiver(receiver);
				} catch (Exception e) {
					LogManager.i(TAG, e.getMessage().toString());
				}
			}
		}
		
	}

	/**
	 * Bitmap frame from DevicesManage. Every frame hides the progress bar, and the frame is drawn
	 * unless playback is paused. It does not check the DID or channel.
	 */
	@Override
	public void updateMoreVFrame(final String did, int channel, Bitmap bitmap) {
		msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_START);
		if(!isPlaybackPause){
			mSingleMonitor.setLastBitmap(did, channel, bitmap);
		}
	}

	/**
	 * YUV frame. Only frames of the selected DID and channel are handled, and they are drawn
	 * unless playback is paused.
	 */
	@Override
	public void updateMoreYUVFrame(String did, int channel ,byte[] yuvDatas, int width, int height) {
		if(mDID.equalsIgnoreCase(did) && ichannel == channel && yuvDatas != null){
			msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_START);
			if(!isPlaybackPause){
				mSingleMonitor.operateYUVData(yuvDatas, width, height);
			}
		}
	}

	@Override
	public void updateMoreDataAVInfo(String did, int channel, byte[] data,
			int dataSize, int iAVflag, int bmpWidth, int bmpHeight, int videoFPS) {
		if(isRecording && cameraTUTK.getDid().equalsIgnoreCase(did) && ichannel == channel){
			int keyframe = iAVflag == 1? 1 : 0;
			// The first frame with flag 1 prepares the file, so a recording always opens on that
			// frame; every frame after it is written with its own flag.
			if(!isFirstRecord || iAVflag == 1 ){
				if(isFirstRecord){
					isFirstRecord = false;
					MediaManager.recordPrepare(did, channel, bmpWidth, bmpHeight);
				}
				MediaManager.saveRecord(data, dataSize, keyframe);
			}
		}
	}

	/**
	 * Moves the rulers from the play time that DevicesManage reports, in seconds. Updates are
	 * dropped while stopped or paused, while either ruler is touched, while a seek is
	 * unacknowledged, and, after in_iMsec is stored, while seekTimeout is still counting.
	 */
	@Override
	public void updateMoreDataAVInfoDate(String did, int channel,
			int in_iMsec, byte type, int rate) {
		if(mediaCurState != MEDIA_STATE_PLAYING){ return; }
		if(mRuleView.getIsTouching() || mlandRuleview.getIsTouching()){return ;}
		if(isOpenSeek){return;}
		
		this.in_iMsec = in_iMsec;
		
		Calendar calendar = Calendar.getInstance();
		// The seconds become local milliseconds by subtracting rawOffset, plus one more hour when
		// rawOffset is at most 3,600,000. With rawOffset 0, in_iMsec 7200 gives 7,200,000 - 0 -
		// 3,600,000 = 3,600,000 ms.
		int extraHourMills = 0;
		if(rawOffset <=  3600000){
			extraHourMills = 3600000;
		}
		calendar.setTimeInMillis(in_iMsec * 1000l - rawOffset - extraHourMills);
		if(seekTimeout > 0){ return; }
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		

		// Only an exact millisecond match with the range end counts as the end; playback then
		// seeks to the first recording's start and the end dialog shows. Any other time becomes
		// the ruler centre and clears the pending seek.
		if(calendar.getTimeInMillis() == endTimeByMills){
			seekTimeMills = startTimeByMills;
			String ppcsTime = TimeUtils.formatP6SToString(seekTimeMills);
			DevicesManage.getInstance().playbackSeek(mDID, ppcsTime);
			msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_FINISHED);
		}else{
			middleTimeLong = calendar.getTimeInMillis();
			msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
			seekTimeMills = 0;
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel,
			int resultCode) {
	}
	@Override
	public void updateAVInfo(String did, int channel, int framecount, int bitrate, String onLineNumber) {
		
	}

	/**
	 * A bitmap on the selected device's playback channel only hides the progress bar here.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if(!TextUtils.isEmpty(mDID) && mDID.equalsIgnoreCase(camera.getDid()) && playResult == avChannel){
			if(bmp != null){
				msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_START);
			}
		}
	}

	/**
	 * Forwards IO control replies from the selected device to both handlers with the same bundle,
	 * holding the channel under "channel" and the payload under "data". msgHandler acts on 795 and
	 * 8200, and mHandler on 929 and 8198; each ignores the rest.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		if (camera.getDid().equalsIgnoreCase(mDID)) {
			Bundle mBundle = new Bundle();
			mBundle.putInt("channel",
					avChannel);
			mBundle.putByteArray("data",
					data);
			Message msg = msgHandler.obtainMessage();
			msg.setData(mBundle);
			msg.what = avIOCtrlMsgType;
			msgHandler.sendMessage(msg);
			// A second Message is obtained because a Message already queued on one handler cannot
			// be sent again.
			msg = Message.obtain();
			msg.what = avIOCtrlMsgType;
			msg.setData(mBundle);
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Recording for the 20-character path. It follows the same key-frame rule as
	 * updateMoreDataAVInfo but reads the frame flag from framehead[2]. The file is sized from the
	 * last receiveRGBData dimensions, which are 0 if no frame has arrived yet.
	 */
	@Override
	public void receiveOriginalFrameData(Camera camera, int avChannel,
			byte[] framehead, int headlen, byte[] data, int dataLen) {
		if(isRecording && mDID.equalsIgnoreCase(camera.getDid()) && playResult == avChannel){
			int keyframe = framehead[2] == 1? 1 : 0;
			if(!isFirstRecord || framehead[2] == 1 ){
				if(isFirstRecord){
					isFirstRecord = false;
					MediaManager.recordPrepare(camera.getDid(), ichannel, mWidth, mHeight);
				}
				MediaManager.saveRecord(data, dataLen, keyframe);
			}
		}
	}

	/**
	 * Moves the rulers from the second count carried with each decoded frame. It stores the frame
	 * size first, then drops frames while not playing, repeated seconds, frames during a touch on
	 * either ruler, frames while a seek is open, frames with an older stream index, and frames
	 * from another device or channel.
	 */
	@Override
	public void receiveRGBData(Camera camera, int result, byte[] rgbData,
			int nWidth, int nHeight, int nStreamIndex, int nSeconds) {
		mWidth = nWidth;
		mHeight = nHeight;
		if(mediaCurState != MEDIA_STATE_PLAYING){ return; }
		if((in_iMsec != 0 && in_iMsec == nSeconds) || mlandRuleview.getIsTouching()){
			return;
		}
		if (mRuleView.getIsTouching() || isOpenSeek) {
			return;
		}
		
		if(nStreamIndex != mStreamIndex){
			return;
		}
		in_iMsec = nSeconds;
		if (!camera.getDid().equalsIgnoreCase(mDID) || result != playResult){
			return;
		}
		// Moves the device's seconds by GMTDiff hours, as the day list does, and splits them into a
		// time of day: 3725 gives 01:02:05 with GMTDiff 0. The end of playback is detected by
		// comparing this text with the time of day of endTimeByMills.
		nSeconds = (nSeconds + GMTDiff * 3600 + 86400) % 86400;
		int H =  (nSeconds / 3600);
		int M =  ((nSeconds - H * 3600) / 60);
		int S =  (nSeconds % 60);
		String playTime = String.format("%02d:%02d:%02d", H ,M ,S);
		
		// After a seek, the first three qualifying frames are skipped: waitfor values 0, 1 and 2
		// return, and the fourth frame updates.
		if(seekTimeMills != 0 && waitfor++ < 3){
			return;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(endTimeByMills);
		// The end is compared as time of day only, so it matches any frame whose converted seconds
		// equal the hour, minute and second of endTimeByMills.
		String eTime = String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	
		if(playTime.contentEquals(eTime)){
			playbackTUTKSeek();
			msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_FINISHED);
		}else{
			// The position is built on the selected day from H, M and S - 1. Calendar is lenient,
			// so S = 0 gives the last second of the previous minute: 01:02:00 becomes 01:01:59.
			c = Calendar.getInstance();
			c.set(Integer.valueOf(year),
					Integer.valueOf(month) - 1,
					Integer.valueOf(day), H,M,S-1);
			middleTimeLong = c.getTimeInMillis();
			msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
		}
		// Any update, end or not, ends the post-seek wait.
		waitfor = 0;
		seekTimeMills = 0;
	}

	/******************* view 以及数据*************标准分割线*************/
	private int iMonthViewCurrentYear;
	/**
	 * Date chosen in the calendar popup, with a 1-based month. iMonthViewCurrentDay 0 means no day
	 * is chosen, which bt_next_play rejects.
	 */
	private int iMonthViewCurrentMonth;
	private int iMonthViewCurrentDay;
	/**
	 * The open calendar popup, or null; every path that dismisses it also sets it back to null.
	 */
	@SuppressLint("InflateParams")
	private PopupWindow window;
	/**
	 * Title text set by the navigation buttons and shown by mHandler.
	 */
	private String currentTime;
	private TextView currentTimeText;
	/**
	 * Exists only once the popup has been shown; the month replies write into its mRecordTimeInfo.
	 */
	public CalendarView calendarView;
	
	
	/**
	 * Builds a new calendar popup each time, anchored at the bottom of the window with a y offset
	 * of 100. Its dismiss listener clears window, so the date button can open it again.
	 */
	@SuppressLint("InflateParams")
	private void showPopCalendar() {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View calendarLayout = inflater.inflate(
				R.layout.layout_remote_playback, null);

		/* 初始化日历界面 */
		initCalendarView(calendarLayout);

		window = new PopupWindow(calendarLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// 实例化一个ColorDrawable颜色为白色
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		// 设置弹出窗体的背景
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 显示窗口
		window.showAtLocation(mPlaybackTime, Gravity.BOTTOM, 0,
				100);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				window = null;
			}
		});
	}

	/**
	 * Finds the popup's title and calendar views, then sets the title and wires the listeners;
	 * setCalendarUpListeners relies on the calendarView found here.
	 */
	@SuppressLint("InflateParams")
	public void initCalendarView(View calendarLayout) {

		currentTimeText = (TextView) calendarLayout
				.findViewById(R.id.tv_current_time);

		calendarView = (CalendarView) calendarLayout
				.findViewById(R.id.calendarview);
		initCurrentTitle();
		setCalendarUpListeners(calendarLayout);
	}

	/**
	 * The popup's arrow and play buttons share onClick with the fragment. The calendar opens on
	 * the stored month, which may differ from the month of the loaded recordings.
	 */
	public void setCalendarUpListeners(View calendarLayout) {
		calendarLayout.findViewById(R.id.iv_previous_year)
				.setOnClickListener(this);
		calendarLayout.findViewById(R.id.iv_previous_month).setOnClickListener(
				this);
		calendarLayout.findViewById(R.id.iv_next_month).setOnClickListener(this);
		calendarLayout.findViewById(R.id.iv_next_year).setOnClickListener(this);
		calendarLayout.findViewById(R.id.bt_next_play).setOnClickListener(this);

		calendarView.setUpdateCalendarInterface(updateCalendarInterface);
		calendarView.setShowData(iMonthViewCurrentYear, iMonthViewCurrentMonth);

	}
	/**
	 * Callbacks from the calendar view. Changing month clears the chosen day and the marked days,
	 * then queries the new month when a device is selected. Picking a day only stores it.
	 */
	private UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {

		@Override
		public void updateCalendar(int year, int month) {
			LogManager.i(TAG, "updateCalendar nYear->>" + year + " , nMonth->>"
					+ month);
			iMonthViewCurrentYear = year;
			iMonthViewCurrentMonth = month;
			iMonthViewCurrentDay = 0;
			calendarView.mRecordTimeInfo.nDayBits.clear();
			calendarView.updateCalendar();
			if (!TextUtils.isEmpty(mDID)) {
				searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);
			}
		}

		@Override
		public void selectDay(int year, int month, int day, boolean hasRecord) {
			LogManager.i(TAG, "selectDay nYear->>" + year + " , nMonth->>"
					+ month + " , nDay->>" + day + " , bRecord->>" + hasRecord);
			iMonthViewCurrentYear = year;
			iMonthViewCurrentMonth = month;
			iMonthViewCurrentDay = day;
		}
	};
	
	/**
	 * Resets the calendar to the current month when it shows marks or shows another month, and in
	 * that case releases the camera listener for a 20-character DID. It then sets the channel
	 * title from singleInfo and queries the month, using mDID and ichannel rather than
	 * singleInfo's values.
	 */
	private void repeatLoadData(ChannelInfo singleInfo) {
		Calendar curCalendar = Calendar.getInstance();
		curCalendar.setTimeInMillis(System.currentTimeMillis());
		int curYear = curCalendar.get(Calendar.YEAR);
		int curMonth = curCalendar.get(Calendar.MONTH) + 1;
		if (calendarView.mRecordTimeInfo.nDayBits.size() > 0
				|| calendarView.getCurrentYear() != curYear
				|| calendarView.getCurrentMonth() != curMonth) {
			iMonthViewCurrentMonth = curMonth;
			iMonthViewCurrentYear = curYear;
			iMonthViewCurrentDay = 0;
			calendarView.mRecordTimeInfo.nDayBits.clear();
			calendarView.updateCalendar();
			if (!TextUtils.isEmpty(mDID) && mDID.length() == 20) {
				FList.getInstance().getDeviceInfoById(mDID).unregisterIOTCListener(this);
			}
		}
		DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(singleInfo.getDid());
		String deviceName = deviceInfo.getNickName();
		mChannelName.setText(deviceName + " -> " + singleInfo.getName());
		LogManager.i(TAG, "Select UID->" + mDID + ", avChannel->"+ ichannel);
		searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);
	}
	
	/**
	 * Handles the calendar popup: its title, the month-query wait dialog, and the 929 time-zone
	 * and 8198 month replies forwarded by receiveIOCtrlData.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_TOP_TIME_TEXT:
				currentTimeText.setText(currentTime);
				break;
			case SEARCH_MONTH_FINISHED: 
				// Ends the month query: closes the dialog and cancels its ten-second guard.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if(mTimer != null){
					mTimer.cancel();
					mTimer = null;
				}
				break;
			case SEARCH_MONTH_START:
				// Any earlier dialog, including the one from updatePlay, is replaced by a fresh
				// one.
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = new Dialog(mActivity,R.style.CommonDialogStyle);
				progressDialog.setContentView(R.layout.dialog_layout);
				progressDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
				progressDialog.setCancelable(false);
				progressDialog.show();
				if(mTimer != null){
					mTimer.cancel();
					mTimer = null;
				}
				mTimer = new Timer();
				// Closes the month query dialog after 10 seconds if no result has arrived. The dialog
				// is touched on the main thread only, as everywhere else.
				mTimer.schedule(new TimerTask() {
					public void run() {   
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(progressDialog != null && progressDialog.isShowing()){
									progressDialog.cancel();
									progressDialog = null;
								}
							}
						});
					}
				}, 10000);
				break;
			case 929:
				AVIOCTRLDEFs.SMsgAVIoctrlTimeZone timeZoneResp = new AVIOCTRLDEFs.SMsgAVIoctrlTimeZone(msg.getData().getByteArray("data"));
				// Every later time conversion on the 20-character path uses this offset; until
				// this reply arrives, GMTDiff is 0.
				GMTDiff = timeZoneResp.nGMTDiff;
				LogManager.i(TAG, "TUTK TimeZone GMTDiff->" + timeZoneResp.nGMTDiff);
				break;
			case 8198:
				AVIOCTRLDEFs.SMsgAVIoctrlGetMonthRecordResp resp = new AVIOCTRLDEFs.SMsgAVIoctrlGetMonthRecordResp(msg.getData().getByteArray("data"));
				// Walks each day of the viewed month. Bit iDay - 1 of month_record_info marks day
				// iDay, so a value of 5 (binary 101) marks days 1 and 3.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.YEAR, iMonthViewCurrentYear);
				calendar.set(Calendar.MONTH, iMonthViewCurrentMonth - 1);
				int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				calendarView.mRecordTimeInfo.nYear = iMonthViewCurrentYear;
				calendarView.mRecordTimeInfo.nMonth = iMonthViewCurrentMonth;
				for(int i = 1; i  < actualMaximum + 1; i++){
					final int iDay = calendar.get(Calendar.DAY_OF_MONTH);
					if(( resp.month_record_info & (1 << (iDay - 1))) > 0){
						calendarView.mRecordTimeInfo.nDayBits.add(iDay);
						LogManager.i(TAG, "TUTK has playback day->" + iDay);
					}
					calendar.add(Calendar.DAY_OF_MONTH,1);
				}
				calendarView.updateCalendar();
				mHandler.sendEmptyMessage(SEARCH_MONTH_FINISHED);
				break;
			}
		}
	};
	/*************************  record 录像开始     *************************/
	int recordMinTime = 3;
	/**
	 * isRecording gates writing in the frame callbacks, and isFirstRecord makes them wait for a
	 * flagged frame before they prepare the file.
	 */
	boolean isRecording = false;
	boolean isFirstRecord = false;
	
	/**
	 * Only the button animation and a toast; the frame callbacks do the writing.
	 */
	public void startRecordImage() {
		mImgRecord.setImageResource(R.anim.fg_video_recode);
		animation = (AnimationDrawable) mImgRecord.getDrawable();
		animation.start();
		ToastUtil.showToast(mActivity, getString(R.string.record_ing));
	}

	/**
	 * Stops the animation if it is running and restores the record icon; singleRecording calls
	 * saveRecordOver.
	 */
	public void stopRecordImage() {
		if (animation != null && animation.isRunning()) {
			animation.stop();
		}
		mImgRecord.setImageResource(R.drawable.liveview_recording);
		ToastUtil.showToast(mActivity, getString(R.string.record_cancel));
	}

	/*************************  record 录像结束       *************************/
	
	
	/******************* 辅助部分*************标准分割线*************/
	/**
	 * 搜索当月录像
	 * @param iYear
	 * @param iMonth
	 */
	private void searchRecordMonth(int iYear, int iMonth) {
		// The wait dialog shows before the branch, on either path. A 20-character DID with a
		// connected session asks the camera for its time zone (928), then for the month (8197,
		// with a 0-based month); mHandler handles 929 and 8198. Every other case, including a
		// 20-character DID without a session, goes to DevicesManage, whose
		// RET_GET_RECORDINFO_BY_MONTH reply receiver handles.
		mHandler.sendEmptyMessage(SEARCH_MONTH_START);
		if(mDID.length() == 20  &&  FList.getInstance().getDeviceInfoById(mDID).isSessionConnected()){
			LogManager.i(TAG, "Searching " + iYear + "年" + iMonth + "月 UID->" + mDID  + " ichannel->" + ichannel + " record list.");
			FList.getInstance().getDeviceInfoById(mDID).registerIOTCListener(this);
			FList.getInstance().getDeviceInfoById(mDID).sendIOCtrl(
					0,
					928,
					AVIOCTRLDEFs.SMsgAVIoctrlTimeZone
					.parseContent());
			FList.getInstance().getDeviceInfoById(mDID).sendIOCtrl(
					0,
					8197,
					AVIOCTRLDEFs.SMsgAVIoctrlGetMonthRecordReq.parseContent(
							ichannel, (short) iYear, (short) (iMonth - 1)));
		}else{
			if (TextUtils.isEmpty(channel)) {
				channel = RECORD_QUERY_ALL;
			}
			LogManager.i(TAG, "Searching " + iYear + "年" + iMonth + "月 DID->" + mDID  + " channel->" + channel + " record list.");
			DevicesManage.getInstance().getRecordinfoByMonth(mDID, channel, RECORD_QUERY_ALL, String.valueOf(iYear), String.valueOf(iMonth));
		}
	}
	/**
	 * Builds a 16-character string of "0" with "1" at index ichannel, so channel 2 gives
	 * 0010000000000000. A channel outside 0 to 15 gives all zeros.
	 */
	private String makeNeedQueryChannel(int ichannel, int channelSize) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < 16; i++) {
			if (i == ichannel) {
				stringBuffer.append("1");
			} else {
				stringBuffer.append("0");
			}
		}
		return stringBuffer.toString();
	}
	
	/**
	 * 初始化时间轴时间并进行初始化
	 */
	private void initCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		// rawOffset is read here for updateMoreDataAVInfoDate.
		rawOffset = calendar.getTimeZone().getRawOffset();
		
		iMonthViewCurrentYear = calendar.get(Calendar.YEAR);
		iMonthViewCurrentMonth = calendar.get(Calendar.MONTH) + 1;
		iMonthViewCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);
		mRuleView.setMiddleTime(System.currentTimeMillis(),0,0, null);
		mlandRuleview.setMiddleTime(System.currentTimeMillis(),0,0, null);
	}

	/**
	 * The title is the year and month without padding, so month 3 shows as "/3" after the year.
	 */
	private void initCurrentTitle() {
		currentTime = new StringBuilder().append(iMonthViewCurrentYear)
				.append("/").append(iMonthViewCurrentMonth).toString();
		currentTimeText.setText(currentTime);
	}
	
	/**
	 * Shows or hides the monitor after onHiddenChanged. onHiddenChanged replaces mSingleMonitor
	 * before PLAYBACK_SHOW runs, so that message acts on the new monitor, and it shows the monitor
	 * only when MainActivity's mLastPosition is 2.
	 */
	private Handler optHandler = new Handler(){
	    @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAYBACK_HIDDEN:
				if(mSingleMonitor != null){
					mSingleMonitor.setVisibility(View.GONE);
				}
				break;
			case PLAYBACK_SHOW:
				if(((MainActivity) mActivity).mLastPosition == 2){
					mSingleMonitor.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
}
