/*
 * Runs the multi-channel live view. It turns FList's live view list into one MonitorInfo per
 * channel, lays out pages of screenType cells through MonitorView, and starts each channel on the
 * back end its DID selects. Gestures move the selection, switch between a single cell and its
 * page, and turn pages; the toolbar captures or records the selected cell. Frames arrive on the
 * listener callbacks and are matched to a playing MonitorInfo by DID and channel. From there they
 * feed the cell, the last-frame cache and, through saveRecord under recordLock, the recorder.
 * Hiding the fragment, a stop broadcast, a new channel selection or destruction stops the
 * channels, and showing the fragment again rebuilds everything from FList.
 */
package com.ralrino.p2pcms.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.Constants;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.welteren.ushacam.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ralrino.p2pcms.MyApplication;
import com.ralrino.p2pcms.activity.AddMoreChannelActivity;
import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.model.ChannelInfo;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.ralrino.p2pcms.model.MonitorInfo;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.LogManager;
import com.ralrino.p2pcms.util.MediaManager;
import com.ralrino.p2pcms.util.ToastUtil;
import com.ralrino.p2pcms.view.MonitorP2PView;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live view of the channels in FList's live view list: pages of four MonitorView cells, one channel
 * a cell. A 20-character DID plays through the TUTK Camera (frames drawn by the attached cell), any
 * other DID through DevicesManage (frames reach this IAVListener and are drawn on their cell).
 */
public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener, IRegisterIOTCListener {

    private static final String TAG = "LiveViewFragment";
    /**
     * Request code for the channel picker; onActivityResult acts only when the picker answers with
     * RESULT_ADD_CHANNEL, so a plain RESULT_OK is ignored.
     */
    private static final int INTENT_REQUEST_ADD_CHANNEL = 170;
    // AddMoreChannelActivity 返回的结果码
    private static final int RESULT_ADD_CHANNEL = 200;

    // 头部
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    private View mHeaderLayout;
    private LinearLayout mMonitorLayout;
    // 底部工具栏
    private LinearLayout mToolbarLayout;
    private ImageView mImgCapture;
    private ImageView mImgRecord;
    private AnimationDrawable animation;
    private SlidingMenu mSlidingMenu;

    private MonitorView mMonitorView;
    /**
     * One MonitorInfo a channel, its position being its cell. Frames arrive on the devices' threads,
     * so the list is only ever replaced, never changed while they read it.
     */
    private List<MonitorInfo> monitorInfos = new CopyOnWriteArrayList<>();
    /**
     * Cells per page; the page arithmetic in initMonitors and turnPage, and the header id range in
     * onClick, all multiply or divide by it.
     */
    private int screenType = Constants.ScreenType.FOUR;
    // 画面总数,每页四个
    private int channelTotal = Constants.ScreenType.FOUR;
    /**
     * Index of the selected cell across all pages. Example with four cells a page: 5 is the second
     * cell of the second page.
     */
    private int mCurSelected = 0;
    /**
     * True while one cell fills the monitor area; flings are ignored then and that cell may zoom.
     */
    private boolean isSingle = false;
    /**
     * Set on orientation changes and reapplied by initMonitors, so cells rebuilt in landscape stay
     * full screen.
     */
    private boolean fullScreen = false;
    /**
     * Lets onDestroy unregister the receiver only if regFilter actually ran.
     */
    private boolean isRegFilter = false;

    /*************************  record 录像       *************************/
    private final Object recordLock = new Object();
    private boolean isRecording = false;
    // 等待第一个关键帧来创建文件
    private boolean isFirstRecord = false;
    /**
     * The cell being recorded; saveRecord drops frames from any other DID or channel.
     */
    private MonitorInfo mRecordInfo;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_view, container, false);
        mHeaderLayout = view.findViewById(R.id.live_header);
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        mMonitorLayout = (LinearLayout) view.findViewById(R.id.ll_live_monitor);
        mToolbarLayout = (LinearLayout) view.findViewById(R.id.ll_live_toolbar);
        mImgCapture = (ImageView) view.findViewById(R.id.iv_live_capture);
        mImgRecord = (ImageView) view.findViewById(R.id.iv_live_record);
        return view;
    }

    @Override
    protected void initData() {
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.top_select_right_selector);
        mTitle.setText(R.string.live_view);
        // initData runs once the activity exists, so this cast assumes MainActivity hosts the
        // fragment.
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
        mMonitorView = new MonitorView(mActivity);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mImgCapture.setOnClickListener(this);
        mImgRecord.setOnClickListener(this);
        regFilter();

        initMonitors();
    }

    private void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("stop_view_by_dev");
        filter.addAction("com.p2pviewcam.stopallrealplay");
        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * Builds the cells for FList's live view list (a page of four for each four channels, at least
     * one page) and starts every channel.
     */
    private void initMonitors() {
        List<ChannelInfo> lists = FList.getInstance().getLiveViewLists();
        int size = lists.size();
        List<MonitorInfo> infos = new CopyOnWriteArrayList<>();
        for (int i = 0; i < size; i++) {
            ChannelInfo channelInfo = lists.get(i);
            // The list index is stored as the info's position, and that position is also its cell
            // index in MonitorView.
            infos.add(new MonitorInfo(channelInfo.getDid(), channelInfo.getChannel(), channelInfo.getName(), i));
        }
        // Rounds up to whole pages and keeps at least one: 0 channels give 1 page and channelTotal
        // 4, 5 channels give 2 pages and channelTotal 8.
        int pages = Math.max(1, (size + screenType - 1) / screenType);
        channelTotal = pages * screenType;
        // Every rebuild starts again on the first cell in paged view, whatever was selected
        // before.
        mCurSelected = 0;
        isSingle = false;

        // Old cells are discarded before createMonitors adds channelTotal new ones.
        mMonitorLayout.removeAllViews();
        List<MonitorP2PView> monitors = mMonitorView.createMonitors(mMonitorLayout, infos, mCurSelected, channelTotal, screenType);
        // Cells past the last channel still get gestures and a clickable header but no
        // MonitorInfo, so they stay empty.
        for (int j = 0; j < monitors.size(); j++) {
            setMonitorListener(monitors.get(j), j);
            mMonitorView.findView(MonitorView.HEADER_ID, j).setOnClickListener(this);
            if (j < size) {
                infos.get(j).setMonitor(monitors.get(j));
            }
        }
        // 有设备的画面不显示添加图标
        mMonitorView.viewMore(mCurSelected, channelTotal, screenType, false);
        if (fullScreen) {
            mMonitorView.fullScreenView(channelTotal, screenType, true);
        }
        // Published before any channel starts, so findInfo can already match the first frames that
        // startPlay triggers.
        monitorInfos = infos;
        for (MonitorInfo info : monitorInfos) {
            startPlay(info);
        }
    }

    /**
     * A tap selects the cell, a double tap switches between it alone and its page, a fling turns
     * the page; the cell itself then handles drag and pinch.
     */
    private void setMonitorListener(final MonitorP2PView monitor, final int location) {
        final GestureDetector gestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mCurSelected = location;
                mMonitorView.selectChannel(location, screenType);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                switchSingleView(location);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 单画面时滑动用来移动放大的图像
                if (!isSingle && Math.abs(velocityX) > Math.abs(velocityY)) {
                    // A swipe to the left (negative velocity) moves to the next page, a swipe to
                    // the right to the previous one.
                    turnPage(velocityX < 0 ? 1 : -1);
                }
                return true;
            }
        });
        monitor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both the detector and the cell see every event, and returning true keeps the
                // rest of the gesture coming to this listener.
                gestureDetector.onTouchEvent(event);
                monitor.onTouchEvent(event);
                return true;
            }
        });
    }

    private void switchSingleView(int location) {
        mCurSelected = location;
        mMonitorView.selectChannel(location, screenType);
        MonitorP2PView monitor = (MonitorP2PView) mMonitorView.findView(MonitorView.MONITOR_ID, location);
        // Zoom is enabled only while the cell is shown alone, and turned off again on the way back
        // to its page.
        if (isSingle) {
            mMonitorView.viewMore(location, channelTotal, screenType, false);
            monitor.support_zoom = false;
        } else {
            mMonitorView.viewSingle(location, channelTotal, screenType, false);
            monitor.support_zoom = true;
        }
        isSingle = !isSingle;
    }

    private void turnPage(int step) {
        int page = mCurSelected / screenType + step;
        // Stops at either end. With channelTotal 8 and four cells a page only pages 0 and 1 exist,
        // so a step from page 1 to page 2 is ignored.
        if (page < 0 || page >= channelTotal / screenType) {
            return;
        }
        // The first cell of the new page becomes the selected one.
        mCurSelected = page * screenType;
        mMonitorView.viewMore(mCurSelected, channelTotal, screenType, false);
        mMonitorView.selectChannel(mCurSelected, screenType);
    }

    private MonitorInfo getSelectedInfo() {
        // Empty cells beyond the channel list have no MonitorInfo, so with one selected, capture
        // shows its failure toast and recording does not start.
        return mCurSelected < monitorInfos.size() ? monitorInfos.get(mCurSelected) : null;
    }

    private MonitorInfo findInfo(String did, int channel) {
        for (MonitorInfo info : monitorInfos) {
            // Only playing infos match, so frames that arrive after stopPlay are dropped; the DID
            // comparison ignores case.
            if (info.isPlaying() && info.getChannel() == channel && !TextUtils.isEmpty(did)
                    && did.equalsIgnoreCase(info.getDid())) {
                return info;
            }
        }
        return null;
    }

    private void startPlay(MonitorInfo info) {
        String did = info.getDid();
        int channel = info.getChannel();
        DeviceInfo camera = FList.getInstance().getDeviceInfoById(did);
        // Skips empty cells, channels already playing and DIDs that FList no longer knows, so
        // calling this twice for one info starts one stream.
        if (TextUtils.isEmpty(did) || info.isPlaying() || camera == null) {
            return;
        }
        LogManager.i(TAG, "start live view DID->" + did + ", channel->" + channel);
        View progressBar = mMonitorView.findView(MonitorView.PROGRESSBAR_ID, info.getPosition());
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Marked as playing before the stream starts, so frames that arrive at once already pass
        // findInfo.
        info.setPlaying(true);
        if (info.isTUTKDevice()) {
            // Removing the registration first avoids adding this fragment again when another
            // channel of the same camera has already registered it.
            camera.unregisterIOTCListener(this);
            camera.registerIOTCListener(this);
            // An open channel connection is reused; a new one is made only when needed, using the
            // camera's stored user name and password.
            if (!camera.isChannelConnected(channel)) {
                camera.start(channel, camera.getUserName(), camera.getPassWord());
            }
            camera.startShow(channel);
            info.getMonitor().attachCamera(camera, channel);
        } else {
            DevicesManage.getInstance().regAVListener(did, channel, this);
            DevicesManage.getInstance().realplayStart(did, channel);
        }
        FList.getInstance().setChannelIsUsed(did, channel, true);
    }

    private void stopPlay(MonitorInfo info) {
        String did = info.getDid();
        int channel = info.getChannel();
        if (TextUtils.isEmpty(did) || !info.isPlaying()) {
            return;
        }
        LogManager.i(TAG, "stop live view DID->" + did + ", channel->" + channel);
        // An active recording of this cell is ended first, so its file is finished before the
        // stream stops.
        if (isRecording && info == mRecordInfo) {
            singleRecording();
        }
        // Cleared before the scan below, so this info no longer counts as playing for its own
        // camera.
        info.setPlaying(false);
        if (info.isTUTKDevice()) {
            // 删除的设备已不在列表中
            DeviceInfo camera = FList.getInstance().getDeviceInfoById(did);
            if (camera != null) {
                camera.stopShow(channel);
                // The camera listener stays while any other cell of the same DID still plays.
                // Example: channel 0 stopping while channel 1 runs keeps channel 1's frames
                // flowing.
                boolean devicePlaying = false;
                for (MonitorInfo other : monitorInfos) {
                    devicePlaying |= other.isPlaying() && did.equalsIgnoreCase(other.getDid());
                }
                if (!devicePlaying) {
                    camera.unregisterIOTCListener(this);
                }
            }
            info.getMonitor().detachCamera();
        } else {
            DevicesManage.getInstance().realplayClose(did, channel);
            DevicesManage.getInstance().unregAVListener(did, channel, this);
        }
        FList.getInstance().setChannelIsUsed(did, channel, false);
        mMonitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, info.getPosition());
    }

    private void stopAll() {
        for (MonitorInfo info : monitorInfos) {
            stopPlay(info);
        }
    }

    /**
     * 停止并清空该设备的画面
     */
    private void stopViewByDev(String did) {
        for (MonitorInfo info : monitorInfos) {
            if (!TextUtils.isEmpty(did) && did.equalsIgnoreCase(info.getDid())) {
                stopPlay(info);
                info.clear();
                info.getMonitor().clearDraw();
                // The header is shown again, so the emptied cell offers the channel picker like
                // any free cell.
                mMonitorView.setViewVisibility(MonitorView.HEADER_ID, View.VISIBLE, info.getPosition());
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("stop_view_by_dev".equals(intent.getAction())) {
                stopViewByDev(intent.getStringExtra("DID"));
            } else if ("com.p2pviewcam.stopallrealplay".equals(intent.getAction())) {
                stopAll();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as too fast are ignored, so one quick double tap
        // cannot open the picker twice or toggle recording twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_left_back) {
            if (mSlidingMenu.isSecondaryMenuShowing()) {
                mSlidingMenu.showContent();
            } else {
                mSlidingMenu.showSecondaryMenu();
            }
        } else if (id == R.id.iv_right_back
                || (id >= MonitorView.HEADER_ID && id < MonitorView.HEADER_ID + channelTotal)) {
            startActivityForResult(new Intent(mActivity, AddMoreChannelActivity.class), INTENT_REQUEST_ADD_CHANNEL);
        } else if (id == R.id.iv_live_capture) {
            screenShots();
        } else if (id == R.id.iv_live_record) {
            singleRecording();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_REQUEST_ADD_CHANNEL && resultCode == RESULT_ADD_CHANNEL && data != null) {
            @SuppressWarnings("unchecked")
            List<ChannelInfo> channelInfos = (List<ChannelInfo>) data.getSerializableExtra("channelInfos");
            // Every current channel is stopped before FList's live list is replaced, then
            // initMonitors rebuilds the cells from the new list.
            stopAll();
            FList.getInstance().clearLiveViews();
            for (ChannelInfo channelInfo : channelInfos) {
                FList.getInstance().addLiveViewData(channelInfo);
            }
            initMonitors();
        }
    }

    private void screenShots() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 先判断是否内置SD卡是否存在
            ToastUtil.showToast(mActivity, getText(R.string.tips_no_sdcard).toString());
            return;
        }
        MonitorInfo info = getSelectedInfo();
        // Saves the selected cell's last drawn bitmap; no selection and a failed save both lead to
        // the failure toast.
        if (info != null && MediaManager.saveScreenShot(mActivity, info.getDid(), info.getChannel(),
                info.getMonitor().getLastBitmap())) {
            ToastUtil.showToast(mActivity, getText(R.string.tips_snapshot_ok).toString());
        } else {
            ToastUtil.showToast(mActivity, getText(R.string.tips_snapshot_failed).toString());
        }
    }

    /**
     * Starts recording the selected playing cell, or stops the recording; the file is made at the
     * first key frame.
     */
    private void singleRecording() {
        if (!isRecording) {
            MonitorInfo info = getSelectedInfo();
            if (info == null || !info.isPlaying()) {
                return;
            }
            synchronized (recordLock) {
                mRecordInfo = info;
                // isFirstRecord defers file creation to saveRecord, which opens the file only at
                // the first key frame that has a known size.
                isFirstRecord = true;
                isRecording = true;
            }
            info.setRecording(true);
            startRecordImage();
        } else {
            synchronized (recordLock) {
                isRecording = false;
                // If no key frame arrived, no file was ever opened, so there is nothing to finish.
                if (!isFirstRecord) {
                    MediaManager.saveRecordOver();
                }
            }
            mRecordInfo.setRecording(false);
            mRecordInfo = null;
            stopRecordImage();
        }
    }

    private void saveRecord(String did, int channel, byte[] data, int dataLen, boolean keyFrame, int width, int height) {
        synchronized (recordLock) {
            // Runs on the device threads; frames from any cell but the one being recorded are
            // ignored here.
            if (!isRecording || !did.equalsIgnoreCase(mRecordInfo.getDid()) || channel != mRecordInfo.getChannel()) {
                return;
            }
            if (isFirstRecord) {
                // Example: a non-key frame, or a key frame reporting 0x0, before recording has
                // begun is dropped, so every file starts at a usable key frame.
                if (!keyFrame || width <= 0 || height <= 0) {
                    return;
                }
                isFirstRecord = false;
                MediaManager.recordPrepare(did, channel, width, height);
            }
            // The key-frame flag is passed as 1 or 0 on every frame after the first.
            MediaManager.saveRecord(data, dataLen, keyFrame ? 1 : 0);
        }
    }

    public void startRecordImage() {
        mImgRecord.setImageResource(R.anim.fg_video_recode);
        animation = (AnimationDrawable) mImgRecord.getDrawable();
        animation.start();
        ToastUtil.showToast(mActivity, getString(R.string.record_ing));
    }

    public void stopRecordImage() {
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        mImgRecord.setImageResource(R.drawable.liveview_recording);
        ToastUtil.showToast(mActivity, getString(R.string.record_cancel));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any other orientation value keeps the previous full-screen state.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreen = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullScreen = false;
        }
        // 横屏时画面铺满,不显示标题和工具栏
        MyApplication.showOrHideFullScreen(mActivity, fullScreen);
        mHeaderLayout.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        mToolbarLayout.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        mMonitorView.fullScreenView(channelTotal, screenType, fullScreen);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching away stops every stream; coming back rebuilds from FList, so channel list
        // changes made in the meantime are picked up.
        if (hidden) {
            stopAll();
        } else {
            initMonitors();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAll();
        if (isRegFilter) {
            try {
                // The flag is cleared before unregistering, so a failed unregister is logged and
                // never tried again.
                isRegFilter = false;
                mActivity.unregisterReceiver(receiver);
            } catch (Exception e) {
                LogManager.i(TAG, e.toString());
            }
        }
    }

    /******************* PPCS 视频数据 *************************/
    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
        MonitorInfo info = findInfo(did, channel);
        if (info != null && bitmap != null) {
            info.setLastFrame(bitmap);
            // Also cached on the info, so screenShots can save this frame later.
            info.getMonitor().setLastBitmap(did, channel, bitmap);
            mMonitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, info.getPosition());
        }
    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] yuvDatas, int width, int height) {
        MonitorInfo info = findInfo(did, channel);
        if (info != null && yuvDatas != null) {
            info.setYuvData(yuvDatas, width, height);
            info.getMonitor().operateYUVData(yuvDatas, width, height);
            mMonitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, info.getPosition());
        }
    }

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] data, int dataSize, int iAVflag,
                                     int bmpWidth, int bmpHeight, int videoFPS) {
        // On this back end an iAVflag of 1 is taken as a key frame.
        saveRecord(did, channel, data, dataSize, iAVflag == 1, bmpWidth, bmpHeight);
    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte type, int rate) {
    }

    @Override
    public void updateAVInfo(String did, int channel, int framecount, int bitrate, String onLineNumber) {
    }

    /******************* TUTK 视频数据 *************************/
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        // 画面由绑定的 MonitorP2PView 自己绘制
        MonitorInfo info = findInfo(camera.getDid(), avChannel);
        if (info != null && bmp != null) {
            // The cached bitmap also supplies the frame size that receiveOriginalFrameData passes
            // to the recorder.
            info.setLastFrame(bmp);
            mMonitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, info.getPosition());
        }
    }

    @Override
    public void receiveOriginalFrameData(Camera camera, int avChannel, byte[] framehead, int headlen,
                                         byte[] data, int dataLen) {
        MonitorInfo info = findInfo(camera.getDid(), avChannel);
        Bitmap frame = info == null ? null : info.getLastFrame();
        if (frame != null) {
            // The size comes from the last decoded bitmap, so nothing is recorded for a cell until
            // it has shown a frame; framehead[2] equal to 1 is taken as the key-frame flag.
            saveRecord(camera.getDid(), avChannel, data, dataLen, framehead[2] == 1, frame.getWidth(), frame.getHeight());
        }
    }

    @Override
    public void receiveRGBData(Camera camera, int avChannel, byte[] rgbData, int width, int height,
                               int streamIndex, int seconds) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }
}
