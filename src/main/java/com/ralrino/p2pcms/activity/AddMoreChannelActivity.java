/*
 * Lets the user choose device channels for live view and returns the choice to the caller.
 * initDevData builds two parallel lists from FList: groupInfos has one entry per device, and
 * childInfos has that device's channels at the same index. Check marks live on the shared
 * ChannelInfo objects. Every toggle keeps the group flag equal to "all children checked" and then
 * calls updateChannelNum, which rebuilds selectedInfos and posts the count to the start button.
 * The start button hands selectedInfos back with result code 200 only when between 1 and 16
 * channels are checked.
 */
package com.ralrino.p2pcms.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.welteren.ushacam.R;
import com.ralrino.p2pcms.model.ChannelInfo;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddMoreChannelActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private Button mStartLiveView;
    private TextView mTitle;
    private ExpandableListView expandableListView;
    private ChannelAdapter channelAdapter;
    /**
     * Index i here and in childInfos describes the same FList entry; the adapter depends on both
     * lists having equal length.
     */
    private List<ChannelInfo> groupInfos = new ArrayList<ChannelInfo>();
    private List<List<ChannelInfo>> childInfos = new ArrayList<List<ChannelInfo>>();
    /**
     * Rebuilt from scratch by updateChannelNum; it holds the same ChannelInfo objects as
     * childInfos, not copies.
     */
    private List<ChannelInfo> selectedInfos = new ArrayList<ChannelInfo>();
    private static final int UPDATE_START_LIVEVIEW_TEXT = 0x01;
    /**
     * Button text is changed through this handler instead of directly, so the label updates when
     * the message is handled on the main looper.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_START_LIVEVIEW_TEXT:
                    int selectNum = msg.arg1;
                    if (selectNum > 0) {
                        // Example: three checked channels give the begin_live_view text followed
                        // by "(3)"; zero gives the bare text.
                        mStartLiveView.setText(getString(R.string.begin_live_view) + "(" + selectNum + ")");
                    } else {
                        mStartLiveView.setText(getString(R.string.begin_live_view));
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_channel);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mStartLiveView = (Button) findViewById(R.id.bt_next_play);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        expandableListView = (ExpandableListView) findViewById(R.id.ex_listview_channels);
        expandableListView.setGroupIndicator(null);// 去掉默认带的箭头
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setOnClickListener(this);
        mStartLiveView.setOnClickListener(this);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.channel_list));
        //初始化列表数据
        initDevData();
        //统计选中的通道数
        updateChannelNum();

        channelAdapter = new ChannelAdapter(this);
        expandableListView.setAdapter(channelAdapter);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Returning false leaves the default expand and collapse behaviour in place.
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //刷新子控件选择状态
                ChannelInfo channelInfo = (ChannelInfo) channelAdapter.getChild(groupPosition, childPosition);
                // Flips the flag on the shared model object, so selectedInfos and the views see
                // the change after updateChannelNum and the refresh below.
                channelInfo.setIsCheck(!channelInfo.isCheck());
                //改变父控件选择状态
                boolean allCheckTag = true;
                for (int i = 0; i < childInfos.get(groupPosition).size(); i++) {
                    if (!childInfos.get(groupPosition).get(i).isCheck()) {
                        allCheckTag = false;
                        break;
                    }
                }

                // The group is checked only when every child is; unchecking one channel of a fully
                // checked device also unchecks its group.
                if (allCheckTag) {
                    groupInfos.get(groupPosition).setIsCheck(true);
                } else {
                    groupInfos.get(groupPosition).setIsCheck(false);
                }
                //统计选中的个数并刷新界面
                updateChannelNum();
                channelAdapter.notifyDataSetChanged();

                // Returning false lets the list view continue its default child-click handling.
                return false;
            }
        });

    }

    /**
     * 初始化设备列表数据
     */
    private void initDevData() {

        // Runs once per FList entry, so groupInfos and childInfos each end up with exactly FList
        // size entries.
        for (int i = 0; i < FList.getInstance().size(); i++) {
            DeviceInfo deviceInfo = FList.getInstance().get(i);
            boolean flag = true;

            if (deviceInfo != null && deviceInfo.bIsValid) {
                List<ChannelInfo> childChannelInfos = new ArrayList<>();
                int channelSize = 0;
                // A 20-character DID takes its channel count from the size of its stream
                // definitions; any other length uses getChannelSize.
                if (deviceInfo.getDid().length() == 20) {
                    channelSize = deviceInfo.getStreamDefs().size();
                } else {
                    channelSize = deviceInfo.getChannelSize();
                }
                for (int j = 0; j < channelSize; j++) {
                    // For j = 0 the name is the channel string followed by " 1", so the numbering
                    // shown to users starts at 1.
                    String channelNameTemp=String.format("%s %d", getString(R.string.channel), j+1);
                    ChannelInfo channelInfo = new ChannelInfo(deviceInfo.getDid(),j, false,channelNameTemp);
                    // Channels the device already reports as in use start checked.
                    if (deviceInfo.isChannelUsed(j)) {
                        channelInfo.setIsCheck(true);
                    }
                    childChannelInfos.add(channelInfo);
                }
                childInfos.add(childChannelInfos);

                // The group starts checked only if it has at least one channel and all of them are
                // checked. Example: four channels all in use give a checked group; zero channels
                // give an unchecked one.
                if (childChannelInfos == null || childChannelInfos.size() < 1) {
                    flag = false;
                } else {
                    for (int j = 0; j < childChannelInfos.size(); j++) {
                        if (!childChannelInfos.get(j).isCheck()) {
                            flag = false;
                            break;
                        }
                    }
                }

            } else {
                flag = false;
                // 保持子列表与父列表下标一致
                childInfos.add(new ArrayList<ChannelInfo>());
            }
            // Group entries use channel index -1 and carry the DID as their name; a null device
            // gives a group with neither.
            String did = deviceInfo == null ? null : deviceInfo.getDid();
            // Always appended, even for a null or invalid device, which keeps the index pairing
            // with childInfos.
            groupInfos.add(new ChannelInfo(did,-1, flag,did));
        }
    }

    /**
     * 统计选中条目的个数
     */
    private void updateChannelNum() {
        int selectNum = 0;
        // Cleared first so repeated calls do not add the same channel twice.
        selectedInfos.clear();
        for (int i = 0; i < childInfos.size(); i++) {
            for (ChannelInfo channelInfo : childInfos.get(i)) {
                if (channelInfo.isCheck()) {
                    selectedInfos.add(channelInfo);
                }
            }
        }
        if (selectedInfos != null && selectedInfos.size() > 0) {
            selectNum = selectedInfos.size();
        }
        Message msg = Message.obtain();
        msg.what = UPDATE_START_LIVEVIEW_TEXT;
        msg.arg1 = selectNum;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as a fast double click are ignored for both buttons.
        if (!DoubleClickAble.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.iv_left_back:
                    finish();
                    break;
                case R.id.bt_next_play:
                    if (selectedInfos != null && selectedInfos.size() > 0) {
                        // More than 16 checked channels (for example 17) shows channel_explain and
                        // keeps the screen open; the list is not trimmed.
                        if (selectedInfos.size() > 16) {
                            ToastUtil.showToast(this, getString(R.string.channel_explain));
                        } else {
                            Intent ret = new Intent();
                            // The caller reads the list from the "channelInfos" extra under result
                            // code 200. ArrayList implements Serializable, so the cast succeeds.
                            ret.putExtra("channelInfos", (Serializable) selectedInfos);
                            setResult(200, ret);
                            finish();
                        }

                    } else {
                        // Zero checked channels keeps the screen open with a prompt to pick at
                        // least one.
                        ToastUtil.showToast(this, getString(R.string.ple_add_channel_at_least));
                    }
                    break;
            }
        }
    }


    /**
     * 通道列表的适配器
     */
    private class ChannelAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;

        /**
         * 构造函数
         */
        public ChannelAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            // Group count comes from groupInfos, while child counts below index childInfos by the
            // same position.
            return groupInfos == null ? 0 : groupInfos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Safe for every group position only because initDevData adds a child list, possibly
            // empty, for every group.
            return childInfos.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupInfos.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childInfos.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which matches hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupViewHolder groupViewHolder;
            if (convertView == null) {
                // Views are recycled through the holder in the tag, so every field below is set
                // again on each bind.
                convertView = inflater.inflate(R.layout.item_group_channel, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.mGroupText = (TextView) convertView.findViewById(R.id.tv_group_title);
                groupViewHolder.mGroupIv = (ImageView) convertView.findViewById(R.id.cb_group_check);
                groupViewHolder.mLeftIv = (ImageView) convertView.findViewById(R.id.ib_left);

                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }

            final ChannelInfo channelInfo = groupInfos.get(groupPosition);

            // The group's DID is looked up again in FList to show the device nickname; a group
            // without a device shows its own name.
            DeviceInfo deviceInfo=FList.getInstance().getDeviceInfoById(channelInfo.getDid());
            // The DID is looked up again in FList so the device nickname is shown; a group whose
            // DID finds no device shows its own stored name.
            groupViewHolder.mGroupText.setText(deviceInfo == null ? channelInfo.getName() : deviceInfo.getNickName());

            //设置文字颜色
            if (childInfos.get(groupPosition) == null
                    || childInfos.get(groupPosition).size() <= 0) {
                // A group with no channels is drawn in grey so it reads as having nothing to
                // select.
                groupViewHolder.mGroupText.setTextColor(Color.parseColor("#ff888888"));
            } else {
                groupViewHolder.mGroupText.setTextColor(Color.parseColor("#000000"));
            }

            //设置可见箭头的方向
            groupViewHolder.mGroupIv.setBackgroundResource(0);
            if (isExpanded) {
                groupViewHolder.mLeftIv.setBackgroundResource(R.drawable.list_put_open);
            } else {
                groupViewHolder.mLeftIv.setBackgroundResource(R.drawable.list_put_away);
            }

            //设置父控件选择状态
            if (channelInfo.isCheck()) {
                // The group checkbox icon follows the group flag that the toggle handlers keep
                // equal to "all children checked".
                groupViewHolder.mGroupIv.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
            } else {
                groupViewHolder.mGroupIv.setBackgroundResource(R.drawable.list_checkbox_btn);
            }

            //父控件选择
            groupViewHolder.mGroupIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling the group copies its new state to every channel in it, then
                    // recounts and redraws.
                    channelInfo.setIsCheck(!channelInfo.isCheck());
                    //改变子控件选择状态
                    for (int i = 0; i < childInfos.get(groupPosition).size(); i++) {
                        ChannelInfo childChannelInfo = childInfos.get(groupPosition).get(i);
                        childChannelInfo.setIsCheck(channelInfo.isCheck());
                    }

                    updateChannelNum();

                    // Redraws both group and child rows so the new check marks and the group flag
                    // show together.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            ChildViewHolder childViewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_child_channel, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.mChildText = (TextView) convertView.findViewById(R.id.tv_child_title);
                childViewHolder.mChildIv = (ImageView) convertView.findViewById(R.id.cb_child_check);

                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            final ChannelInfo channelInfo = childInfos.get(groupPosition).get(childPosition);
            childViewHolder.mChildText.setText(channelInfo.getName());
            // Clears the background left by a recycled row before the state-specific checkbox
            // image is set.
            childViewHolder.mChildIv.setBackgroundResource(0);

            if (channelInfo.isCheck()) {
                childViewHolder.mChildIv.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
                childViewHolder.mChildText.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                childViewHolder.mChildIv.setBackgroundResource(R.drawable.list_checkbox_btn);
                childViewHolder.mChildText.setTextColor(Color.BLACK);
            }

            // Applies the same rules as the list's onChildClick, so tapping the checkbox icon and
            // tapping the row give the same result.
            childViewHolder.mChildIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    channelInfo.setIsCheck(!channelInfo.isCheck());

                    boolean allCheckTag = true;
                    for (int i = 0; i < childInfos.get(groupPosition).size(); i++) {
                        if (!childInfos.get(groupPosition).get(i).isCheck()) {
                            allCheckTag = false;
                            break;
                        }
                    }

                    if (allCheckTag) {
                        groupInfos.get(groupPosition).setIsCheck(true);
                    } else {
                        groupInfos.get(groupPosition).setIsCheck(false);
                    }

                    updateChannelNum();
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets child rows receive the onChildClick callback set in
            // setUpListeners.
            return true;
        }

        /**
         * 父组持有的结构
         */
        private final class GroupViewHolder {
            /**
             * Group row views cached in the row's tag.
             */
            TextView mGroupText;
            ImageView mGroupIv;
            ImageView mLeftIv;
        }

        /**
         * 子组持有的结构
         */
        private final class ChildViewHolder {
            /**
             * Child row views cached in the row's tag.
             */
            TextView mChildText;
            ImageView mChildIv;
        }

    }
}
