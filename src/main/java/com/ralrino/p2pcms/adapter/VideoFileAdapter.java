/*
 * Lists video file entries from VideoFileModel objects. Each row shows the getDid value, name,
 * size, channel and time, and has a delete check box that appears only in edit mode. The check box
 * is filled from the model's selected flag, and nothing here writes that flag back. update swaps
 * the list and redraws at once. setEditMode only stores the flag, so rows change only on the next
 * redraw.
 */
package com.ralrino.p2pcms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welteren.ushacam.R;
import com.ralrino.p2pcms.model.VideoFileModel;

import java.util.List;

public class VideoFileAdapter extends BaseAdapter {

    private List<VideoFileModel> videoFileModels;
    private Context mContext;
    private LayoutInflater mInflater;
    private boolean editMode;

    public VideoFileAdapter(Context context, List<VideoFileModel> videoFileModels) {
        this.mContext = context;
        this.videoFileModels = videoFileModels;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the list reference without copying it and refreshes the rows.
     */
    public void update(List<VideoFileModel> videoFileModels) {
        this.videoFileModels = videoFileModels;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * No notifyDataSetChanged here, so the caller must trigger a redraw for the check boxes to
     * appear or disappear.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return videoFileModels == null ? 0 : videoFileModels.size();
    }

    @Override
    public Object getItem(int position) {
        return videoFileModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once per new row and then kept in the tag for recycled rows.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_video_playback, null);
            viewHolder.tvFileDid = (TextView) convertView.findViewById(R.id.tv_video_file_did);
            viewHolder.tvFileName = (TextView) convertView.findViewById(R.id.tv_video_file_name);
            viewHolder.tvFileSize = (TextView) convertView.findViewById(R.id.tv_video_file_size);
            viewHolder.tvFileChannel = (TextView) convertView.findViewById(R.id.tv_video_file_channel);
            viewHolder.tvFileTime = (TextView) convertView.findViewById(R.id.tv_video_file_time);
            viewHolder.cbDel = (CheckBox) convertView.findViewById(R.id.cb_delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        VideoFileModel fileModel = videoFileModels.get(position);
        viewHolder.tvFileDid.setText(fileModel.getDid());
        viewHolder.tvFileName.setText(fileModel.getFileName());
        viewHolder.tvFileSize.setText(fileModel.getSize());
        // Joins the localized channel label, a colon and the number; channel 3 gives the label
        // followed by ":3".
        viewHolder.tvFileChannel.setText(mContext.getResources().getString(R.string.channel) + ":" + fileModel.getChannel());
        // The time is appended directly after the label string with no separator added here.
        viewHolder.tvFileTime.setText(mContext.getResources().getString(R.string.header_hint_refresh_time) + (fileModel.getFileTime()));
        // Set on every bind so a recycled row doesn't keep the previous file's checked state.
        viewHolder.cbDel.setChecked(fileModel.isSelected());
        viewHolder.cbDel.setVisibility(editMode ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private class ViewHolder {
        public TextView tvFileDid;
        public TextView tvFileName;
        public TextView tvFileSize;
        public TextView tvFileChannel;
        public TextView tvFileTime;
        public CheckBox cbDel;
    }
}
