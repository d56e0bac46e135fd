/*
 * Shows the saved camera list, keeps each camera's connection state current, and is the entry
 * point for adding, editing, removing and opening cameras. At start-up every row of the local
 * "device" table goes into the shared FList and is connected, either through the TUTK Camera API
 * with this fragment as its listener, or through DevicesManage. Results come back on two paths:
 * TUTK callbacks are turned into messages for the main-thread handler, and DevicesManage results
 * arrive as broadcasts that drive a chain of state, password, info and capability steps. Both
 * paths write states 0 to 7 into FList and then refresh the adapter. A timer and pull-to-refresh
 * re-check every camera.
 */
package com.ralrino.p2pcms.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.module.scan.CaptureActivity;
import com.welteren.ushacam.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ralrino.p2pcms.activity.DeviceAddActivity;
import com.ralrino.p2pcms.activity.DeviceLanSearchActivity;
import com.ralrino.p2pcms.activity.DevicevEditActivity;
import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.database.DatabaseManager;
import com.ralrino.p2pcms.model.ChannelInfo;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.LogManager;
import com.ralrino.p2pcms.util.ToastUtil;
import com.ralrino.p2pcms.widget.XListView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, XListView.IXListViewListener, IRegisterIOTCListener {
    private static final String TAG = "DeviceFragment";
    private static final String DEV_STATE_TAG = "dev_state_tag";
    /**
     * Time of the last status check, set by pull-to-refresh and by each timer tick; the timer
     * skips its check when the previous one was less than 5000 ms ago.
     */
    private long startMills = 0;
    // 标记请求码
    private static final int REQUEST_CODE_MANUALLY_ADD_DEV = 1000;
    /**
     * Request codes for startActivityForResult, paired in onActivityResult. Scanning a QR code
     * (300) and LAN search both end by opening DeviceAddActivity under
     * REQUEST_CODE_MANUALLY_ADD_DEV, so every new device arrives through the same result branch.
     */
    private static final int REQUEST_CODE_CAMERA_EDIT = 1001;
    private static final int REQUEST_CODE_LAN_SEARCH_DEV = 1003;

    /**
     * Message codes for the handler. They share one what-space with TUTK session and channel
     * result codes and IOCtrl types, which are put into msg.what as is, so new codes must not
     * equal any of those.
     */
    private static final int UPDATE_PULL_DOWN = 1004;
    private static final int UPDATE_DEV_STATUS = 1005;

    // 每次查询最大摄像头的数目
    private static final int CAMERA_MAX_LIMITS = 9999;

    /**
     * Taken from MainActivity in initData; the left title button opens and closes its secondary
     * menu.
     */
    private SlidingMenu mSlidingMenu;
    private XListView mListView;
    private LinearLayout mNothingDevice;
    private DeviceAdapter deviceAdapter;
    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    private PopupWindow popupWindow;
    /**
     * Process-wide device list behind the adapter. Positions in it are adapter positions, and
     * every state change in this class goes through its setters.
     */
    private FList flist;
    /**
     * Periodic status check. It is cancelled and set to null while the fragment is hidden and
     * rebuilt when it is shown again.
     */
    private Timer mTimer;//定时任务
    private Dialog progressDialog;

    /**
     * Inflates the device-list layout and keeps references to the list, the empty-state panel and
     * the title bar views that initData fills in.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_manager, container, false);
        mListView = (XListView) view.findViewById(R.id.lv_dev_manager);
        mNothingDevice = (LinearLayout) view.findViewById(R.id.ll_nothing);
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        return view;
    }

    /**
     * Runs after initView. The broadcast receiver is registered before initCameraList starts any
     * connection, so that state broadcasts for the new connections have a receiver.
     */
    @Override
    protected void initData() {
        mTitle.setText(R.string.device_equipment);
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.device_add_selector);
        // Casts the host to MainActivity, so this fragment can only be hosted by that activity.
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
        flist = FList.getInstance();
        // The receiver is registered on the activity, not the fragment, and onDestroy unregisters
        // it there.
        regFilter();
        // The list is portrait only; switchLiveView sets the orientation back to sensor before
        // opening live view.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        deviceAdapter = new DeviceAdapter(getActivity());
        // 初始化摄像头列表
        initCameraList();
        // Only pull-to-refresh is enabled; onLoadMore is left empty because load-more and
        // auto-load are off.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setXListViewListener(this);
        // Shows the time of the last refresh in the header, for example 2024-05-01 09:30:00 with
        // this pattern.
        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        mListView.setAdapter(deviceAdapter);
        // 设置监听
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mTimer = new Timer(); // 状态定时检测
        // First check after 10 s, then one every 30 s. TimerTask.run executes on the Timer's own
        // thread, not the main thread.
        mTimer.schedule(new StatusTimerTask(), 10 * 1000, 30 * 1000);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    /**
     * Starts a check of all cameras and closes the refresh header after a fixed 1200 ms, whatever
     * the connections report. startMills is set first, so a timer tick within the next 5 s skips
     * its own check.
     */
    @Override
    public void onRefresh() {
        startMills = System.currentTimeMillis();
        checkAllCameras();
        handler.sendEmptyMessageDelayed(UPDATE_PULL_DOWN, 1200);
    }

    /**
     * 检测所有摄像头，在线设备不连接
     */
    private void checkAllCameras() {
        // Re-checks every device. TUTK devices are reconnected only while channel 0 is not
        // connected. Other devices are always asked again, because their state is only known from
        // the broadcasts that follow.
        if (!flist.list().isEmpty()) {
            for (DeviceInfo camera : flist.list()) {
                if (camera != null) {
                    // TUTK state is taken from the live channel; a connected channel 0 is treated
                    // as good, and no state is reset.
                    if (camera.isTUTKDevice()) {
                        if (!camera.isChannelConnected(0)) {
                            LogManager.i(DEV_STATE_TAG, "reconnect TUTK UID->" + camera.getDid());
                            connect(camera);
                        }
                    } else {
                        LogManager.i(DEV_STATE_TAG, "reconnect PPCS DID->" + camera.getDid());
                        // A non-TUTK device that is not online (1) is shown as connecting (0)
                        // right away, so the row does not keep an old error while the new check
                        // runs.
                        if (camera.getStatus() != 1) {
                            flist.setState(camera.getDid(), 0);
                            handler.sendEmptyMessage(UPDATE_DEV_STATUS);
                        }
                        connect(camera);
                    }
                }
            }
        }
    }

    /**
     * Device rows start at position 1 of the list, so FList index is position - 1. Invalid devices
     * (bIsValid false) ignore taps. A connected device opens live view; any other state shows a
     * toast with the reason, and some states start a new connection.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Position 0 is not a device row.
        if (position == 0) {
            return;
        }
        // 摄像头实例
        DeviceInfo camera = flist.get(position - 1);
        // TUTK and other devices store their channel count in different places: the TUTK stream
        // definitions list versus getChannelSize().
        if (null != camera && null != camera && camera.bIsValid) {
            // TUTK设备处理
            if (camera.isTUTKDevice()) {
                // For TUTK the channel must be connected and the state must be 1 before live view
                // opens. The number of channels is the number of stream definitions that the
                // handler parsed from the IOCtrl reply.
                if (camera.isChannelConnected(0)) {
                    if (camera.getStatus() == 1) { // 设备已连接，直接进入预览
                        switchLiveView(camera.getDid(), camera.getStreamDefs().size());
                        return;
                    }
                    // 设备连接失败，反馈给用户原因,条目可点击
                    if (camera.getStatus() == 0) {
                        ToastUtil.showToast(mActivity, getString(R.string.connstus_connecting).toString());
                    } else if (camera.getStatus() == 2) {
                        ToastUtil.showToast(mActivity, getString(R.string.connstus_disconnect).toString());
                    } else if (camera.getStatus() == 3) {
                        ToastUtil.showToast(mActivity, getString(R.string.connstus_unknown_device).toString());
                    } else if (camera.getStatus() == 4) {
                        ToastUtil.showToast(mActivity, getString(R.string.connstus_time_out).toString());
                    } else if (camera.getStatus() == 5) {
                        ToastUtil.showToast(mActivity, getString(R.string.connstus_wrong_password).toString());
                    } else if (camera.getStatus() == 6) {
                        ToastUtil.showToast(mActivity, getText(R.string.connstus_connection_failed).toString());
                    } else if (camera.getStatus() == 7) {
                        ToastUtil.showToast(mActivity, getText(R.string.connstus_connection_too_many).toString());
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.no_used_equipment));
                    }
                } else {
                    // With channel 0 not connected, a tap starts a new connection instead of only
                    // reporting the state.
                    ToastUtil.showToast(mActivity, getString(R.string.connstus_connecting));
                    connect(camera);
                }
            } else {
                // 设备状态为在线时，才能进入预览,其他状态下反馈给用户原因,条目可点击
                if (camera.getStatus() == 1) {
                    // The too-many-clients flag is set by the TOO_MANY_CLIENT broadcast and
                    // cleared by the next state broadcast, so an online device can still be
                    // refused here.
                    if(camera.isTooManyClient()){
                        ToastUtil.showToast(mActivity, getText(R.string.connstus_connection_too_many).toString());
                        return;
                    }
                    // Online but with no channel count yet, meaning the device info step has not
                    // returned. The code reconnects and asks the user to try again instead of
                    // opening an empty live view.
                    if (camera.getChannelSize() <= 0) {
                        connect(camera);
                        ToastUtil.showToast(mActivity, getText(R.string.ctxReconnect).toString());
                    } else {
                        switchLiveView(camera.getDid(), camera.getChannelSize());
                    }
                } else if (camera.getStatus() == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.connstus_connecting).toString());
                } else if (camera.getStatus() == 2) {
                    ToastUtil.showToast(mActivity, getString(R.string.connstus_disconnect).toString());
                } else if (camera.getStatus() == 3) {
                    ToastUtil.showToast(mActivity, getString(R.string.connstus_unknown_device).toString());
                } else if (camera.getStatus() == 4) {
                    ToastUtil.showToast(mActivity, getString(R.string.connstus_time_out).toString());
                } else if (camera.getStatus() == 5) {
                    ToastUtil.showToast(mActivity, getString(R.string.connstus_wrong_password).toString());
                } else if (camera.getStatus() == 6) {
                    ToastUtil.showToast(mActivity, getText(R.string.connstus_connection_failed).toString());
                } else if (camera.getStatus() == 7) {
                    ToastUtil.showToast(mActivity, getText(R.string.connstus_connection_too_many).toString());
                } else {
                    ToastUtil.showToast(mActivity, getString(R.string.no_used_equipment));
                }
            }
        }
    }

    /**
     * 设置摄像头预览数据
     *
     * @param did
     */
    @SuppressLint({"DefaultLocale"})
    private void switchLiveView(String did, int channelSize) {
        // Replaces the shared live-view list with one entry per channel, numbered from 0. With
        // channelSize 3 the titles become "<channel> 1" to "<channel> 3" while the channel indexes
        // are 0 to 2.
        if (channelSize != 0) {
            // Clearing first means live view only ever holds the channels of the device tapped
            // last.
            flist.clearLiveViews();

            for (int i = 0; i < channelSize; i++) {
                // The title uses the 1-based channel number, while ChannelInfo gets the 0-based
                // index i.
                String title = String.format("%s %d", getString(R.string.channel), i + 1);
                flist.addLiveViewData(new ChannelInfo(did, i, false, title));
            }

            // Live view is opened through the fragment tagged "MENU". If it is not found, the
            // live-view list is already filled but nothing else happens.
            MenuFragment menuFragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MENU");
            if (menuFragment != null) {
                // 跳转到预览
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // Orientation is released to the sensor first, so the player can rotate, while
                // this list itself stays portrait.
                menuFragment.jump2PlayItem();
            }
        } else {
            // 没有通道
            ToastUtil.showToast(mActivity, getString(R.string.no_used_equipment));
        }
    }

    /**
     * Listens for the five results of the DevicesManage path. The receiver below turns them into
     * FList state and continues the chain: state, then auth, then device info, then capabilities.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.TOO_MANY_CLIENT");
        intentFilter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        intentFilter.addAction("com.welteren.gcd10000.RET_DEVICECAP");
        intentFilter.addAction("com.welteren.gcd10000.RET_AUTH");
        intentFilter.addAction("com.welteren.gcd10000.RET_DEVICEINFO");
        // Must stay paired with the unregisterReceiver call in onDestroy, which uses the same
        // activity.
        getActivity().registerReceiver(receiver, intentFilter);
    }


    /**
     * A long press on a device row asks for confirmation before removal. It returns true only when
     * the dialog is shown; the header row and positions beyond the list return false so the event
     * is not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // 系统条目不可点
        if (position == 0) {
            return false;
        }
        // position - 1 is the FList index, the same mapping that onItemClick uses.
        if (position - 1 < flist.size()) {
            // position is captured by the dialog callback, so the row removed is the one at that
            // index when OK is pressed.
            new AlertDialog.Builder(getActivity()).setMessage(getText(R.string.tips_remove_camera_confirm)).setTitle(getText(R.string.tips_warning))
                    .setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 用户确认删除 从集合中删除
                            DeviceInfo device = flist.get(position - 1);
                            // Removal order: delete snapshot image files from disk, delete the
                            // snapshot and device rows, drop the device from FList, update the
                            // empty panel, then close its connection and stop any live view of it.
                            DatabaseManager manager = new DatabaseManager(getActivity());
                            SQLiteDatabase db = manager.getReadableDatabase();
                            // The file paths must be read before removeSnapshotByUID deletes the
                            // rows that hold them. A path whose file is already gone is skipped.
                            Cursor cursor = db.query("snapshot", new String[]{"_id", "dev_uid", "file_path", "time"},
                                    "dev_uid = ?", new String[]{String.valueOf(device.getDid())}, null, null, "_id LIMIT " + CAMERA_MAX_LIMITS);
                            // 如果存在删除其相关所有快照
                            while (cursor.moveToNext()) {
                                String file_path = cursor.getString(2);
                                File file = new File(file_path);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            cursor.close();
                            db.close();
                            // The snapshot rows are removed before the device row, through the
                            // manager; the readable database opened above is already closed at
                            // this point.
                            manager.removeSnapshotByUID(device.getDid());
                            manager.removeDeviceByUID(device.getDid());

                            // The index is passed with the device so FList can drop the entry at
                            // that position.
                            flist.delete(device, position - 1);

                            // The panel is hidden first and shown again only when no device is
                            // left; for example, removing the last of 1 devices shows it.
                            if (mNothingDevice != null) {
                                if (mNothingDevice.getVisibility() != View.GONE) {
                                    mNothingDevice.setVisibility(View.GONE);
                                }
                                if (flist.size() <= 0) {
                                    mNothingDevice.setVisibility(View.VISIBLE);
                                }
                            }

                            deviceAdapter.notifyDataSetChanged();
                            // The TUTK channel is stopped only when both session and channel are
                            // up, then disconnected. The listener is removed so that late
                            // callbacks for this camera no longer reach the handler.
                            if (device.isTUTKDevice()) {
                                if (device.isSessionConnected() && device.isChannelConnected(0)) {
                                    device.stop(0);
                                }
                                device.disconnect();
                                device.unregisterIOTCListener(DeviceFragment.this);
                            } else {
                                // Non-TUTK devices are closed through DevicesManage by DID.
                                DevicesManage.getInstance().disconnectDevice(device.getDid());
                            }

                            /* 停止该摄像头的预览 */
                            Intent intent = new Intent();
                            // Tells any live view showing this DID to stop, since the device no
                            // longer exists in FList.
                            intent.setAction("stop_view_by_dev");
                            intent.putExtra("DID", device.getDid());
                            mActivity.sendBroadcast(intent);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
            // The event is consumed, so a long press does not also fire onItemClick.
            return true;
        }
        return false;
    }

    /**
     * Handles the results of the add, scan, LAN search and edit screens. A cancelled screen gives
     * data == null, and then nothing changes; the edit branch still refreshes the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the QR scan started in onClick. The scanned text under "content" is used
            // as the device ID to prefill the add screen.
            case 300:
                LogManager.e(TAG, "qr code result start");
                if (data != null) {
                    String uid = data.getStringExtra("content");
                    LogManager.e(TAG, "qr code result uid=" + uid);
                    if (!TextUtils.isEmpty(uid)) {
                        // Forwards to the add screen, so the device is only saved and connected
                        // when that screen returns under REQUEST_CODE_MANUALLY_ADD_DEV.
                        goAddEquipment(uid);
                    } else {
                        // 添加失败
                        ToastUtil.showToast(mActivity, getString(R.string.dev_add_failed));
                    }
                }
                break;
            // The add screen returns the new DID. FList must already hold the device here, since
            // it is looked up by ID and connected right away.
            case REQUEST_CODE_MANUALLY_ADD_DEV:
                if (data != null) {
                    // 接收DID
                    String DID = (String) data.getExtras().get("DID");
                    // 隐藏无设备显示
                    if (mNothingDevice != null && flist.isLocalDevice(DID)) {
                        // The empty panel is hidden only when the returned DID is in the local
                        // list.
                        mNothingDevice.setVisibility(View.GONE);
                    }
                    // connect reads getDid() from the result, so the DID must be present in FList
                    // at this point.
                    DeviceInfo deviceInfo = flist.getDeviceInfoById(DID);
                    connect(deviceInfo);
                    deviceAdapter.notifyDataSetChanged();
                }
                break;
            // After editing, the device's state is reset to connecting (0) and it is reconnected,
            // so changed credentials take effect. An empty or missing DID only refreshes the list.
            case REQUEST_CODE_CAMERA_EDIT:
                if (data != null) {
                    String DID = data.getStringExtra("DID");
                    if (DID != null && !"".equals(DID)) {
                        // Resetting to 0 first keeps an old error such as wrong password (5) from
                        // being shown while the new connection runs.
                        flist.setState(DID, 0);
                        DeviceInfo cam = flist.getDeviceInfoById(DID);
                        connect(cam);
                    }
                }
                deviceAdapter.notifyDataSetChanged();
                break;
            // LAN search returns a DID, which goes through the same add screen as a QR scan.
            case REQUEST_CODE_LAN_SEARCH_DEV:
                if (data != null) {
                    String uid = data.getStringExtra("DID");
                    if (!TextUtils.isEmpty(uid)) {
                        // An empty DID from the search shows the add-failed toast instead of
                        // opening the add screen.
                        goAddEquipment(uid);
                    } else {
                        // 添加失败
                        ToastUtil.showToast(mActivity, getString(R.string.dev_add_failed));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the status timer while hidden. On showing it again, a new Timer is needed because a
     * cancelled java.util.Timer cannot schedule more tasks. checkAllCameras then runs at once
     * instead of waiting the 10 s initial delay.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        } else {
            // The null check keeps a second timer from being started when the fragment is shown
            // twice in a row.
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.schedule(new StatusTimerTask(), 10 * 1000, 30 * 1000);
            }
            // Refreshes states right away on return, since no checks ran while the fragment was
            // hidden.
            checkAllCameras();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Tears down in reverse of set-up: timer, receiver, then every device connection. The TUTK
     * channel is stopped only when session and channel are both up, and the listener is removed
     * after disconnect.
     */
    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The receiver field is assigned at construction, so this check always passes once the
        // fragment exists.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }

        // Iterates the whole shared FList, so every device connection is closed on destroy,
        // including those reconnected later by the timer.
        for (DeviceInfo dev : flist.list()) {
            if (dev.isTUTKDevice()) {
                if (dev.isSessionConnected() && dev.isChannelConnected(0)) {
                    dev.stop(0);
                }
                dev.disconnect();
                dev.unregisterIOTCListener(this);
            } else {
                DevicesManage.getInstance().disconnectDevice(dev.getDid());
            }
        }

        super.onDestroy();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 显示Popupwindow
     *
     * @param parent
     */
    private void showPopupWindow(View parent) {
        // 获取屏幕宽度
        int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        // 声明Popup布局
        if (popupWindow == null) {
            // 取得布局文件
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.add_dev_popupwindow, null);
            // The popup is half the screen plus 50 px wide; on a 1080 px screen that is 540 + 50 =
            // 590 px. It is built once and then reused.
            popupWindow = new PopupWindow(contentView, screenWidth / 2 + 50, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set on the PopupWindow here before it is shown.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置是否可以获取焦点
            popupWindow.setFocusable(true);
            // 设置动画样式
            popupWindow.setAnimationStyle(R.style.AnimationPreview);

            // The three add options send clicks to onClick in this fragment, and each option's
            // branch dismisses the popup.
            contentView.findViewById(R.id.ll_manually_add).setOnClickListener(this);
            contentView.findViewById(R.id.ll_qrcode_add).setOnClickListener(this);
            contentView.findViewById(R.id.ll_lan_scan_add).setOnClickListener(this);
        }

        // 判断是否在显示，来选择显示
        if (popupWindow.isShowing()) {
            // A second tap on the add button closes the popup. Otherwise it opens below the
            // anchor, shifted right by half the screen width.
            popupWindow.dismiss();
        } else {
            // 在父视图下显示
            popupWindow.showAsDropDown(parent, screenWidth / 2, 0);
        }
    }

    /**
     * 初始化摄像头列表
     */
    private void initCameraList() {
        // Loads up to CAMERA_MAX_LIMITS saved devices, newest _id first, into FList and starts
        // connecting each one. Every device starts with state 0, connecting.
        SQLiteDatabase db = new DatabaseManager(getActivity()).getReadableDatabase();
        Cursor cursor = db.query("device",
                new String[]{"_id", "dev_nickname", "dev_uid", "dev_name", "dev_pwd", "view_acc", "view_pwd", "event_notification", "camera_channel",
                        "snapshot", "ask_format_sdcard"}, null, null, null, null, "_id desc LIMIT " + CAMERA_MAX_LIMITS);
        // The row count decides the empty panel before any row is read: zero rows shows it, one or
        // more hides it.
        int cameras_count = cursor.getCount();
        if (mNothingDevice != null) {
            mNothingDevice.setVisibility(View.GONE);
            if (cameras_count <= 0) {
                mNothingDevice.setVisibility(View.VISIBLE);
            }
        }
        // Columns are read by their index in the projection above, so the projection and these
        // indexes must change together.
        while (cursor.moveToNext()) {
            long db_id = cursor.getLong(0);
            String dev_nickname = cursor.getString(1);
            String dev_uid = cursor.getString(2);
            String view_acc = cursor.getString(5);
            String view_pwd = cursor.getString(6);
            int event_notification = cursor.getInt(7);
            int channel = cursor.getInt(8);
            cursor.getBlob(9);

            // 是否选择过清空SDCard
            int ask_format_sdcard = cursor.getInt(10);
            // 摄像头基本对象
            DeviceInfo dev = new DeviceInfo(db_id, dev_nickname, dev_uid, view_acc, view_pwd, 0, event_notification, channel);
            // A stored value of 1 sets ShowTipsForFormatSDCard; any other value clears it.
            dev.ShowTipsForFormatSDCard = (ask_format_sdcard == 1);

            // Put into FList before connect, so the callbacks and broadcasts that look the device
            // up by ID can find it.
            flist.put(dev);
            connect(dev);
        }
        cursor.close();
        db.close();
    }

    /**
     * 连接设备
     */
    private void connect(DeviceInfo camera) {
        // A device with no DID is skipped, with no connection and no state change.
        if (!TextUtils.isEmpty(camera.getDid())) {
            if (camera.isTUTKDevice()) {
                LogManager.i(DEV_STATE_TAG, "TUTK UID->" + camera.getDid() + " start connecting..");
                // The listener is registered before connecting, so that session and channel
                // callbacks for this camera reach receiveSessionInfo and receiveChannelInfo.
                camera.registerIOTCListener(this);
                camera.connect(camera.getDid());
                // Opens channel 0 with the stored account and password. The three IOCtrl requests
                // that follow are sent on the same channel 0.
                camera.start(0, camera.getUserName(), camera.getPassWord());
                // 每次连接 获取通道个数
                camera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                // The handler parses two of the replies: type 809 into stream definitions, which
                // set the channel count, and type 817 into model and version.
                camera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                camera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
            } else {
                LogManager.i(DEV_STATE_TAG, "PPCS DID->" + camera.getDid() + " start connecting..");
                // Non-TUTK devices only get a status request here. The password, info and
                // capability steps follow from the receiver once a GET_DEVICES_STATE broadcast
                // with status 1 arrives.
                DevicesManage.getInstance().checkStatus(camera.getDid());
            }
        }
    }

    /**
     * Clicks within DoubleClickAble's fast double-click check are dropped. All three add options
     * close the popup after they start their screen.
     */
    @Override
    public void onClick(View v) {
        // This covers the title buttons and the popup options, since all of them use this
        // listener.
        if (!DoubleClickAble.isFastDoubleClick()) {
            int id = v.getId();
            if (id == R.id.iv_left_back) {
                // The left button toggles the secondary menu of the shared SlidingMenu.
                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
            } else if (id == R.id.iv_right_back) {
                showPopupWindow(v);
            } else if (id == R.id.ll_manually_add) {
                // Called with no argument, so the add screen opens with no DID prefilled.
                goAddEquipment();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            } else if (id == R.id.ll_qrcode_add) {
                Intent qr_scan_intent = new Intent(mActivity, CaptureActivity.class);
                // 300 is the request code that onActivityResult handles as the QR scan result.
                startActivityForResult(qr_scan_intent, 300);
                mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            } else if (id == R.id.ll_lan_scan_add) {
                // 跳转
                Intent lan_scan_intent = new Intent(mActivity, DeviceLanSearchActivity.class);
                startActivityForResult(lan_scan_intent, REQUEST_CODE_LAN_SEARCH_DEV);
                mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }
    }

    /**
     * 跳转到添加设备
     */
    private void goAddEquipment(String... id) {
        // Opens the add screen. When one or more IDs are given, only the first is passed as "DID";
        // goAddEquipment() with no argument opens it empty.
        Intent intent = new Intent(mActivity, DeviceAddActivity.class);
        // With no arguments the varargs array has length 0, which the length check handles.
        if (null != id && id.length != 0) {
            intent.putExtra("DID", id[0]);
        }
        // Every add path returns under REQUEST_CODE_MANUALLY_ADD_DEV, which connects the new
        // device.
        startActivityForResult(intent, REQUEST_CODE_MANUALLY_ADD_DEV);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Left empty because load-more is disabled in initData.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Handles DevicesManage results for devices in FList. A state of 1 leads to a password check,
     * a good password to a device info request, and device info to a capability request. Each step
     * records its result in FList.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared as strings, so they must match the filter in regFilter exactly.
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.TOO_MANY_CLIENT":
                    String DID = intent.getStringExtra("DID");
                    // A too-many-clients report sets state 7 and the flag that onItemClick checks
                    // before opening live view.
                    if (flist == null || flist.isLocalDevice(DID)) {
                        LogManager.i(DEV_STATE_TAG, "PPCS DID->" + DID + " 设备连接过多...");
                        flist.setTooMany(DID, true);
                        flist.setState(DID, 7);
                        deviceAdapter.notifyDataSetChanged();
                    }
                    break;
                case "com.welteren.gcd10000.GET_DEVICES_STATE":
                    String did = intent.getStringExtra("DID");
                    int status = intent.getIntExtra("status", 0);
                    // Only builds log text; statuses other than 0, 1 and 2 log an empty state
                    // name.
                    if(LogManager.isDebug()){
                        String state = "";
                        switch(status){
                            case 0:
                                state = "正在连接";
                                break;
                            case 1:
                                state = "已连接";
                                break;
                            case 2:
                                state = "离线";
                                break;
                            default:
                                break;
                        }
                        LogManager.i(DEV_STATE_TAG, "PPCS DID->" + did + " 设备状态->" + state);
                    }

                    // Each new state clears the too-many flag, so an earlier refusal does not
                    // block taps after the device reports again.
                    if (flist != null && flist.isLocalDevice(did)) {
                        flist.setTooMany(did, false);
                        flist.setState(did, status);
                        // State 1 does not refresh the list here. The next step is verification,
                        // and the list is refreshed again when the auth result arrives.
                        if (1 == status) {
                            //设备已连接，验证密码
                            DeviceInfo deviceInfo = flist.getDeviceInfoById(did);
                            // Uses the credentials stored on the FList entry; the result comes
                            // back as RET_AUTH.
                            DevicesManage.getInstance().verification(did, deviceInfo.getUserName(), deviceInfo.getPassWord());
                        } else {
                            handler.sendEmptyMessage(UPDATE_DEV_STATUS);
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_AUTH":
                    String retDID = intent.getStringExtra("DID");
                    String authResult = intent.getStringExtra("result");
                    // Only the exact string "ok" counts as success. Anything else, including a
                    // missing result, marks the password invalid and sets state 5.
                    if ("ok".equals(authResult)) {
                        flist.setValidPwd(retDID,true);
                        LogManager.i(DEV_STATE_TAG, "PPCS DID->" + retDID + " 设备密码验证成功!");
                        // 获取该设备所有信息
                        DevicesManage.getInstance().getDeviceInfo(retDID);
                    } else {
                        // A failed password check ends the chain, and any progress dialog is
                        // closed since no info request follows.
                        flist.setValidPwd(retDID,false);
                        flist.setState(retDID,5);
                        LogManager.i(DEV_STATE_TAG, "PPCS DID->" + retDID + " 设备密码验证失败.");
                        // The dialog is closed at the end of the chain: here on failure, or after
                        // device info on success.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    deviceAdapter.notifyDataSetChanged();
                    break;
                case "com.welteren.gcd10000.RET_DEVICEINFO":
                    String retDeviceDid = intent.getStringExtra("DID");

                    String channel = intent.getStringExtra("channel");
                    String dev_type = intent.getStringExtra("dev_type");
                    // Channel count and type come as strings and are stored through FList; the
                    // adapter then shows the channel count from getChannelSize().
                    flist.setChannelAndDevType(retDeviceDid, channel, dev_type);
                    deviceAdapter.notifyDataSetChanged();
                    LogManager.i(DEV_STATE_TAG, "PPCS DID->" + retDeviceDid + " 设备信息获取成功!");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // 成功后获取其能力
                    DevicesManage.getInstance().getDeviceCap(retDeviceDid);
                    break;
                case "com.welteren.gcd10000.RET_DEVICECAP":
                    String retCapDid = intent.getStringExtra("DID");
                    String support_mask_for_realstream = intent.getStringExtra("support_mask_for_realstream");
                    // Only "yes" enables the mask; any other value, or none, stores false.
                    if ("yes".equals(support_mask_for_realstream)) {
                        flist.setOpenMask(retCapDid, true);
                    } else {
                        flist.setOpenMask(retCapDid, false);
                    }
                    LogManager.i(DEV_STATE_TAG, "PPCS DID->" + retCapDid + " 设备能力获取成功!");
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Binds FList directly, so any change to FList needs notifyDataSetChanged on the main thread
     * to show. Adapter positions exclude the list header, so getView uses position without the -1
     * used in the click handlers.
     */
    private class DeviceAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public DeviceAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * getCount and getItem read the shared FList on every call, not a copy.
         */
        @Override
        public int getCount() {
            return flist.size();
        }

        @Override
        public Object getItem(int position) {
            return flist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a row with name, ID, channel count and a state label. States are 0 connecting, 1
         * connected, 2 disconnected, 3 unknown device, 4 time out, 5 wrong password, 6 connection
         * failed, 7 too many connections. Invalid devices show the invalid label instead.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 获取DeviceInfo实例
            DeviceInfo deviceInfo = flist.get(position);
            // A null entry makes getView return null.
            if (null != deviceInfo) {
                ViewHolder holder;
                // Recycled rows reuse the ViewHolder stored as the tag, so findViewById runs once
                // per row view.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_listview_dev, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.tv_dev_title);
                    holder.uid = (TextView) convertView.findViewById(R.id.tv_dev_uid);
                    holder.status = (TextView) convertView.findViewById(R.id.tv_dev_status);
                    holder.type = (TextView) convertView.findViewById(R.id.tv_dev_type);
                    holder.eventLayout = (FrameLayout) convertView.findViewById(R.id.eventLayout);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (null != holder) {
                    holder.title.setText(deviceInfo.getNickName());
                    holder.uid.setText(deviceInfo.getDid());
                    // The channel count label stays empty until the count is known; with 4
                    // channels it reads "<channel_count> 4".
                    String channelCountText = "";
                    if (deviceInfo.getChannelSize() > 0)
                        channelCountText = mActivity.getString(R.string.channel_count) + " " + deviceInfo.getChannelSize();

                    holder.type.setText(channelCountText);
                    // Validity is checked first, so an invalid device never shows a connection
                    // state.
                    if (deviceInfo.bIsValid) {
                        if (deviceInfo.getStatus() == 0) {
                            holder.status.setText(getText(R.string.connstus_connecting).toString());
                        } else if (deviceInfo.getStatus() == 1) {
                            holder.status.setText(getText(R.string.connstus_connected).toString());
                        } else if (deviceInfo.getStatus() == 2) {
                            holder.status.setText(getText(R.string.connstus_disconnect).toString());
                        } else if (deviceInfo.getStatus() == 3) {
                            holder.status.setText(getText(R.string.connstus_unknown_device).toString());
                        } else if (deviceInfo.getStatus() == 4) {
                            holder.status.setText(getText(R.string.connstus_time_out).toString());
                        } else if (deviceInfo.getStatus() == 5) {
                            holder.status.setText(getText(R.string.connstus_wrong_password).toString());
                        } else if (deviceInfo.getStatus() == 6) {
                            holder.status.setText(getText(R.string.connstus_connection_failed).toString());
                        } else if (deviceInfo.getStatus() == 7) {
                            holder.status.setText(getText(R.string.connstus_connection_too_many).toString());
                        }
                    } else {
                        holder.status.setText(getString(R.string.invaliddevice).toString());
                    }

                    // The edit screen gets the adapter position, which is the FList index. Its
                    // result comes back under REQUEST_CODE_CAMERA_EDIT, which resets the state and
                    // reconnects.
                    holder.eventLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DevicevEditActivity.class);
                            // 发送在集合中的位置
                            intent.putExtra("position", position);
                            startActivityForResult(intent, REQUEST_CODE_CAMERA_EDIT);
                        }
                    });

                }
                return convertView;
            }
            return null;
        }

    }

    /**
     * Runs on the thread that creates the fragment, which for a fragment is the main thread. TUTK
     * callbacks and the timer post here, and only here is the adapter refreshed. Each message can
     * carry a "UID" used to look up the FList device; without it, device is null and the device
     * cases do nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // msg.what is a TUTK result code, an IOCtrl type, or one of the two UPDATE codes; the
        // cases below are matched in that shared space.
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            DeviceInfo device = null;
            // Lookup by UID through FList, so a camera removed from FList gives null and its late
            // callbacks are ignored.
            if (bundle != null && bundle.containsKey("UID")) {
                String UID = bundle.getString("UID");
                device = flist.getDeviceInfoById(UID);
            }
            // Result codes map to FList states as follows: 1 to 0 unless already connected, 2 to 1
            // once session and channel are up, 3 to 2, 4 to 3, 5 to 5, 6 to 4, and 8 to 6. Failure
            // codes also close the connection.
            switch (msg.what) {
                // Code 1 sets connecting only while session or channel 0 is not fully up, so a
                // late code 1 does not downgrade a connected device.
                case 1:
                    if (device != null) {
                        if (!device.isSessionConnected() || !device.isChannelConnected(0)) {
                            flist.setState(device.getDid(), 0);
                        }
                        handler.sendEmptyMessage(UPDATE_DEV_STATUS);
                    }
                    break;
                // Code 2 sets connected only when session and channel 0 are both up; otherwise the
                // state is left as it is and the list is still refreshed.
                case 2:
                    if (device != null) {
                        if (device.isSessionConnected() && device.isChannelConnected(0)) {
                            flist.setState(device.getDid(), 1);
                        }
                        handler.sendEmptyMessage(UPDATE_DEV_STATUS);
                    }
                    break;
                // Code 3 shows disconnected (2) and closes channel 0 and the session, so only a
                // later check can reconnect it.
                case 3:
                    if (device != null) {
                        flist.setState(device.getDid(), 2);
                        if (device != null) {
                            device.stop(0);
                            device.disconnect();
                        }
                        handler.sendEmptyMessage(UPDATE_DEV_STATUS);
                    }
                    break;
                case 4:
                    if (device != null) {
                        flist.setState(device.getDid(), 3);
                        if (device != null) {
                            device.stop(0);
                            device.disconnect();
                        }
                        handler.sendEmptyMessage(UPDATE_DEV_STATUS);
                    }
                    break;
                // Code 5 sets wrong password (5) and disconnects without stopping the channel
                // first.
                case 5:
                    if (device != null) {
                        flist.setState(device.getDid(), 5);
                        if (device != null) {
                            device.disconnect();
                        }
                        handler.sendEmptyMessage(UPDATE_DEV_STATUS);

                    }
                    break;
                // Code 6 sets time out (4). Only channel 0, or a session callback, which carries
                // no avChannel and so defaults to 0, closes the connection.
                case 6:
                    if (device != null) {
                        flist.setState(device.getDid(), 4);
                        int avChannel = 0;
                        // Session callbacks carry no "avChannel", so for them avChannel stays 0.
                        if (bundle != null && bundle.containsKey("avChannel")) avChannel = bundle.getInt("avChannel");
                        if (device != null && avChannel == 0) {
                            device.stop(0);
                            device.disconnect();
                        }
                        handler.sendEmptyMessage(UPDATE_DEV_STATUS);
                    }
                    break;
                // Code 8 sets connection failed (6) and disconnects.
                case 8:
                    if (device != null) {
                        flist.setState(device.getDid(), 6);
                        if (device != null) {
                            device.disconnect();
                        }
                        handler.sendEmptyMessage(UPDATE_DEV_STATUS);
                    }
                    break;
                // Parses stream definitions: a little-endian count at offset 0, then 8-byte
                // entries. The count is capped by the bytes present; for example, a header of 5
                // with 28 bytes gives (28 - 4) / 8 = 3 entries.
                case 809:
                    if (device != null) {
                        if (bundle != null) {
                            byte[] data = bundle.getByteArray("data");
                            device.clearStreamDefs();
                            int num = 0;
                            // Fewer than 4 bytes gives num = 0, so an empty list is stored when
                            // multi-stream is supported.
                            if (data != null && data.length >= 4) {
                                num = Math.min(Packet.byteArrayToInt_Little(data, 0), (data.length - 4) / 8);
                            }
                            // The old definitions were already cleared above, so without
                            // multi-stream support the device is left with none and live view from
                            // a tap reports no channels.
                            if (device.getMultiStreamSupported(0)) {
                                List<AVIOCTRLDEFs.SStreamDef> stream_defs = new ArrayList<AVIOCTRLDEFs.SStreamDef>();
                                for (int i = 0; i < num; i++) {
                                    byte[] stream_array = new byte[8];
                                    System.arraycopy(data, 4 + (i * 8), stream_array, 0, 8);
                                    stream_defs.add(new AVIOCTRLDEFs.SStreamDef(stream_array));
                                    LogManager.i(TAG, "TUTK streamDef.channel " + (new AVIOCTRLDEFs.SStreamDef(stream_array).channel));
                                }
                                // The stream list size becomes the TUTK channel count used by
                                // onItemClick.
                                flist.setTUTKChannelSize(device.getDid(), stream_defs);
                                // num为通道个数
                                handler.sendEmptyMessage(UPDATE_DEV_STATUS);
                            }
                        }
                    }
                    break;
                // Parses model and version from a reply of at least 37 bytes. Bytes 0 to 15 hold
                // the model; bytes 33 to 36 hold the version, read from the last byte to the
                // first.
                case 817:
                    if (bundle != null && bundle.getByteArray("data") != null && bundle.getByteArray("data").length >= 37) {
                        byte[] data = bundle.getByteArray("data");
                        byte[] mbyte = new byte[16];
                        System.arraycopy(data, 0, mbyte, 0, 16);

                        // index counts from the last non-zero byte back to the start, trimming
                        // only trailing zeros. For "AB" followed by 14 zero bytes, index is 2 and
                        // the model is "AB"; a zero inside the name is kept.
                        int index = 0;
                        boolean bzero = true;
                        for (int i = mbyte.length - 1; i >= 0; i--) {
                            if (mbyte[i] != (byte) 0x00) {
                                bzero = false;
                            }
                            if (!bzero) {
                                index++;
                            }
                        }
                        // An all-zero model gives index 0 and an empty model string.
                        byte[] bm = new byte[index];
                        System.arraycopy(mbyte, 0, bm, 0, index);
                        String model = new String(bm);

                        // Version digits are read from byte 36 down to byte 33, with leading zero
                        // bytes at the high end skipped. For {3, 2, 1, 0} this gives "V1.2.3.",
                        // and the trailing dot is cut below.
                        byte[] vbyte = new byte[4];
                        System.arraycopy(data, 33, vbyte, 0, 4);
                        StringBuffer version = new StringBuffer();
                        version.append("V");
                        bzero = true;
                        // Each byte is appended as a signed Java byte value followed by a dot.
                        for (int i = vbyte.length - 1; i >= 0; i--) {
                            if (vbyte[i] != (byte) 0x00) {
                                bzero = false;
                            }
                            if (!bzero) {
                                version.append(vbyte[i]).append(".");
                            }
                        }
                        // Cuts the last character; when every version byte is zero the buffer is
                        // just "V", and the stored version becomes an empty string.
                        flist.setTUTKVersion(device.getDid(), version.substring(0, version.length() - 1).toString(), model);
                        LogManager.e(TAG, "model=" + model + ",version=" + version.toString());
                    }
                    break;

                // Ends the pull-to-refresh animation that onRefresh scheduled and stamps the
                // refresh time.
                case UPDATE_PULL_DOWN:
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                    break;
                // The single place where state changes reach the list view; all cases above end by
                // posting this.
                case UPDATE_DEV_STATUS:
                    deviceAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Frame callbacks are not used by the device list. Only session, channel and IOCtrl callbacks
     * are forwarded to the handler.
     */
    @Override
    public void receiveOriginalFrameData(Camera camera, int avChannel, byte[] framehead, int headlen, byte[] data, int dataLen) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveRGBData(Camera camera, int avChannel, byte[] RGBData, int nWidth, int nHeight, int nStreamIndex, int nSeconds) {

    }

    /**
     * Called on a TUTK thread. The session result code becomes msg.what and the camera ID goes
     * under "UID", so the handler can update state on the main thread.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        if(LogManager.isDebug()){
            LogManager.i(DEV_STATE_TAG, "TUTK SessionInfo() UID->" + camera.getDid() + "设备状态->" + LogManager.formatState(resultCode));
        }
        Bundle data = new Bundle();
        data.putString("UID", camera.getDid());
        Message msg = handler.obtainMessage();
        // The raw result code is used as the message code, which is why the handler's cases are
        // TUTK result codes.
        msg.what = resultCode;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Same as the session callback, but also passes avChannel, which case 6 uses to decide whether
     * to disconnect.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        if(LogManager.isDebug()){
            LogManager.i(DEV_STATE_TAG, "TUTK ChannelInfo() UID->" + camera.getDid() + " 第"+avChannel+"通道设备状态->" + LogManager.formatState(resultCode));
        }
        Bundle data = new Bundle();
        data.putString("UID", camera.getDid());
        data.putInt("avChannel", avChannel);
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Forwards every IOCtrl reply with its type as msg.what and its payload under "data"; types
     * without a handler case are dropped there.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        Bundle d = new Bundle();
        d.putString("UID", camera.getDid());
        d.putByteArray("data", data);
        LogManager.i(DEV_STATE_TAG, "TUTK IOCtrlData avIOCtrlMsgType->>" + avIOCtrlMsgType + ", did->>" + camera.getDid() + ", avChannel " + avChannel);

        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(d);
        handler.sendMessage(msg);

    }


    /**
     * Periodic check run on the Timer thread. It calls checkAllCameras directly, which reads FList
     * and sends connection requests from that thread.
     */
    class StatusTimerTask extends TimerTask {

        @Override
        public void run() {
            // Skips the check when pull-to-refresh or the previous tick happened less than 5 s
            // ago. The first tick at 10 s always runs, since startMills starts at 0.
            if (System.currentTimeMillis() - startMills > 5000) {
                DeviceFragment.this.checkAllCameras();
            }
            // Updated on every tick, checked or not, so the next 30 s tick is measured from this
            // one.
            startMills = System.currentTimeMillis();
        }

    }

    /**
     * Caches the row views found once in getView, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView title;
        TextView status;
        TextView uid;
        TextView type;
        FrameLayout eventLayout;
    }

}
