/*
 * Shows every device in FList as an expandable group with one child per channel, and hands the
 * tapped channel back to the caller. setUpListeners fills groupInfos and childInfos through
 * initDevData, reads the caller's current "channel" and "did" extras, then attaches the adapter
 * and the child-click handler. It uses expandableListView, so setUpView must have run first.
 * groupInfos and childInfos are parallel lists indexed by group position, and the adapter and
 * click handler read both. Tapping the caller's current channel shows a toast; tapping any other
 * child returns it under "singleInfo" with RESULT_OK and finishes.
 */
package com.ralrino.p2pcms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.welteren.ushacam.R;
import com.ralrino.p2pcms.model.ChannelInfo;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AddSingleChannelActivity extends BaseActivity implements View.OnClickListener{
	private Activity activity;
	private ExpandableListView expandableListView;
	private ImageView mLeftBtn,mRightBtn;
	private TextView mTitle;
	private ChannelAdapter channelAdapter;

	/**
	 * Identify the caller's current selection: -1 and empty mean none, and getStringExtra can
	 * replace did with null, which each later comparison guards against.
	 */
	private int channel = -1;
	private String did = "";
	
	/**
	 * groupInfos gets one entry per FList index, even for a null device, using channel -1 and the
	 * DID as its name; childInfos.get(i) holds group i's channels, so both lists must keep the
	 * same length.
	 */
	private List<ChannelInfo> groupInfos = new ArrayList<>();
	private List<List<ChannelInfo>> childInfos = new ArrayList<>();
	
	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_channel);
	}

	@Override
	public void setUpView() {
		activity = this;
		mLeftBtn = (ImageView)findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView)findViewById(R.id.iv_right_back);
		mTitle = (TextView)findViewById(R.id.tv_top_title);
		expandableListView = (ExpandableListView)findViewById(R.id.ex_listview_channels);
		// The default arrow is removed because getGroupView draws its own open or closed image.
		expandableListView.setGroupIndicator(null);
	}

	
	@Override
	public void setUpListeners() {
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.GONE);
		findViewById(R.id.bt_next_play).setVisibility(View.GONE);
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mTitle.setText(getString(R.string.ple_select_channel));
		// The lists must be filled before the adapter is created, since the adapter reads them
		// directly and they are built only here.
		initDevData();
		Intent intent = getIntent();
		if(intent != null){
			channel = intent.getIntExtra("channel", -1);
			did = intent.getStringExtra("did");
		}
		channelAdapter = new ChannelAdapter(this);
		expandableListView.setAdapter(channelAdapter);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				ChannelInfo channelInfo = (ChannelInfo) channelAdapter.getChild(groupPosition, childPosition);
				// For example, with did "X" and channel 2 passed in, tapping X's channel 2 only
				// shows the toast, while X's channel 3 is returned.
				if (did != null && did.equals(channelInfo.getDid()) && channel == channelInfo.getChannel()) {
					ToastUtil.showToast(activity, getString(R.string.selected_channel).toString());
				} else {
					Intent intent = new Intent();
					intent.putExtra("singleInfo", channelInfo);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				// Returning false leaves the click unconsumed, even after finish().
				return false;
			}
		});
	}
	/**
     * One group per device; valid devices get their channel list as children.
     */
    private void initDevData(){
    	// Group position i matches FList index i at the time of building, because every index adds
    	// a group and a child list before any skip.
    	for(int i =0; i< FList.getInstance().size();i++){
    		DeviceInfo camera = FList.getInstance().get(i);
    		String cameraDid = camera == null ? null : camera.getDid();
    		groupInfos.add(new ChannelInfo(cameraDid, -1, false, cameraDid));
    		if(camera == null || !camera.bIsValid){
    			childInfos.add(new ArrayList<ChannelInfo>());
    			continue;
    		}
    		List<ChannelInfo> tempInfos = new ArrayList<>();
			int size;
			// A DID of exactly 20 characters takes its channel count from getStreamDefs().size();
			// any other length uses getChannelSize().
			if (camera.getDid().length() == 20) {
				size = camera.getStreamDefs().size();
			} else {
				size = camera.getChannelSize();
			}
    		for(int channel =0;channel< size ; channel++){
    			// Labels are 1-based: channel index 0 shows as the channel string followed by "
    			// 1".
    			String childName = String.format("%s %d", getString(R.string.channel), channel+1);
    			tempInfos.add(new ChannelInfo(camera.getDid(), channel, false, childName));
    		}
    		childInfos.add(tempInfos);
    	}
    }

	private class ChannelAdapter extends BaseExpandableListAdapter{

		private LayoutInflater inflater;
		
		public ChannelAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getGroupCount() {
			return groupInfos == null ? 0 : groupInfos.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every group has a list, possibly empty, so a null or invalid device yields zero
			// children rather than a missing entry.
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
			// Ids are plain positions, matching hasStableIds() returning false.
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_single_ichannel, null);
				holder = new ViewHolder();
				holder.mTitle = (TextView)convertView.findViewById(R.id.tv_title);
				holder.mLayout = (RelativeLayout)convertView.findViewById(R.id.rl_layout_bg);
				holder.mImageView = (ImageView)convertView.findViewById(R.id.ib_left);
				holder.mEquip = (ImageView) convertView.findViewById(R.id.iv_equipment);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			ChannelInfo channelInfo = groupInfos.get(groupPosition);
			// A group without a device shows its own name.
			DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(channelInfo.getDid());
			holder.mTitle.setText(deviceInfo == null ? channelInfo.getName() : deviceInfo.getNickName());
			// A group with channels gets a dark title; an empty one, from a null or invalid
			// device, is drawn in grey.
			if (childInfos.get(groupPosition) != null && childInfos.get(groupPosition).size() > 0) {
				holder.mTitle.setTextColor(Color.parseColor("#000000"));
			} else {
				holder.mTitle.setTextColor(Color.parseColor("#ff888888"));
			}
			holder.mEquip.setBackgroundResource(R.drawable.list_equipment);
			if(isExpanded){
				holder.mImageView.setBackgroundResource(R.drawable.list_put_open);
			}else{
				holder.mImageView.setBackgroundResource(R.drawable.list_put_away);
			}
			return convertView;
		}


		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_single_ichannel, null);
				holder = new ViewHolder();
				holder.mTitle = (TextView)convertView.findViewById(R.id.tv_title);
				holder.mLayout = (RelativeLayout)convertView.findViewById(R.id.rl_layout_bg);
				holder.mEquip = (ImageView) convertView.findViewById(R.id.iv_equipment);
				holder.mImageView = (ImageView)convertView.findViewById(R.id.ib_left);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			ChannelInfo channelInfo = childInfos.get(groupPosition).get(childPosition);
			holder.mTitle.setText(channelInfo.getName());
			DeviceInfo camera = FList.getInstance().getDeviceInfoById(channelInfo.getDid());
			if (camera != null) {
				// A channel the camera reports as used, or the caller's current selection, is
				// drawn in colorPrimary; other channels are black.
				if(camera.isChannelUsed(channelInfo.getChannel()) || (did != null && did.equals(channelInfo.getDid()) && channel == channelInfo.getChannel())){
					holder.mTitle.setTextColor(getResources().getColor(R.color.colorPrimary));//已经使用
				}else{
					holder.mTitle.setTextColor(Color.BLACK);
				}
			}
			// Child rows hide the expand image and use a light background so they stand apart from
			// group rows.
			holder.mImageView.setVisibility(View.INVISIBLE);
			holder.mEquip.setBackgroundResource(R.drawable.list_channel);
			holder.mLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
			return convertView;
		}


		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable, or ExpandableListView would not deliver onChildClick.
			return true;
		}
		
		private final class ViewHolder{
			TextView mTitle;
			RelativeLayout mLayout;
			ImageView mImageView,mEquip;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that DoubleClickAble reports as a fast repeat are dropped; only the back button
		// is registered here.
		if(!DoubleClickAble.isFastDoubleClick()){
			int id = v.getId();
			if (id == R.id.iv_left_back) {
				finish();
			}
		}
		
	}
}
