/*
 * Video manager screen that lists recorded videos from MediaManager in a ListView and lets the
 * user play them or, in edit mode, select and delete them. videoFileModels holds the list that
 * mAdapter shows. Each load calls MediaManager.queryForAllVideo and shows the empty-state view
 * when the result is null or empty. An item click plays the file outside edit mode and flips its
 * selected flag inside it, and the buttons select all, invert or delete the selection. The list is
 * loaded again when the fragment is shown after being hidden, and on resume after a pause when
 * MainActivity.mLastPosition is 4.
 */
package com.ralrino.p2pcms.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welteren.ushacam.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.adapter.VideoFileAdapter;
import com.ralrino.p2pcms.model.VideoFileModel;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.LogManager;
import com.ralrino.p2pcms.util.MediaManager;
import com.ralrino.p2pcms.util.ToastUtil;

import java.util.List;

/**
 * 视频管理
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "VideoFragment";

    private ListView mListView;
    //ListView条目中的所有视频数据
    private List<VideoFileModel> videoFileModels;

    /**
     * Gets the list when it is built and later through update; setEditMode passes the current
     * editMode flag to it.
     */
    private VideoFileAdapter mAdapter;

    //记录当前是否处于编辑模式
    private boolean editMode = false;

    private SlidingMenu mSlidingMenu;
    /**
     * Empty-state view, shown when the loaded list is null or empty.
     */
    private LinearLayout mNothingVideo;

    //返回、删除、反选、全选按钮
    private Button mbtnReturn, mbtnDelete, mbtnInverse, mbtnSelectAll, btnDelVideo;
    //编辑模式下的工具条
    private LinearLayout editToolBar;

    //Edit按钮
    private ImageView mivEdit;

    //记录用户是否从Home返回到视频模块界面
    private boolean returnHomeState = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_manager, container, false);
        mListView = view.findViewById(R.id.list_view_video);
        mNothingVideo = view.findViewById(R.id.ll_nothing);
        mivEdit = view.findViewById(R.id.iv_edit);

        // mbtnDelete is hidden on every edit-mode change; deletion is started from btnDelVideo.
        mbtnDelete = view.findViewById(R.id.btn_delete);
        mbtnReturn = view.findViewById(R.id.btn_return);
        btnDelVideo = view.findViewById(R.id.btn_del_video);

        // Shown while in edit mode, and hidden when edit mode ends or when a deletion empties the
        // list.
        editToolBar = view.findViewById(R.id.ll_edit_tool_bar);
        mbtnSelectAll = view.findViewById(R.id.btn_select_all);
        mbtnInverse = view.findViewById(R.id.btn_inverse_all);

        return view;
    }

    @Override
    protected void initData() {
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
        mivEdit.setBackgroundResource(R.drawable.images_edit_selector);

        // First load: the empty view is hidden, then shown again if the list is null or empty.
        videoFileModels = MediaManager.queryForAllVideo();
        if (mNothingVideo != null) {
            mNothingVideo.setVisibility(View.GONE);
            if (videoFileModels == null || videoFileModels.size() <= 0) {
                mNothingVideo.setVisibility(View.VISIBLE);
            }
        }

        // The adapter gets the same list that item clicks index by position.
        mAdapter = new VideoFileAdapter(mActivity, videoFileModels);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final VideoFileModel fileModel = videoFileModels.get(position);
                if (editMode) {
                    //编辑模式
                    fileModel.isSelected();
                    // Flips the flag, so an unselected row becomes selected, then redraws the
                    // rows.
                    fileModel.setSelected(!fileModel.isSelected());
                    mAdapter.notifyDataSetChanged();
                } else {
                    //非编辑模式
                    playMp4(fileModel.getFileName());
                }
            }
        });
        mbtnReturn.setOnClickListener(this);
        mbtnDelete.setOnClickListener(this);
        mivEdit.setOnClickListener(this);
        mbtnSelectAll.setOnClickListener(this);
        mbtnInverse.setOnClickListener(this);
        btnDelVideo.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogManager.i(TAG, getClass().getSimpleName() + " onResume");
        // Loads again only if onPause ran before and mLastPosition equals 4; clearing the flag
        // means a resume with no pause before it does nothing.
        if (returnHomeState && ((MainActivity)mActivity).mLastPosition == 4){
            checkAllVideos();
            returnHomeState = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the pause so onResume can decide whether to load again.
        returnHomeState = true;
        LogManager.i(TAG, getClass().getSimpleName() + " onResume");
    }

    /**
     * 检查全部视频
     */
    private void checkAllVideos() {
        // Replaces the field with a new query result, so later position lookups and selection
        // loops use the new list.
        videoFileModels = MediaManager.queryForAllVideo();

        if (mNothingVideo != null) {
            mNothingVideo.setVisibility(View.GONE);
            if (videoFileModels == null || videoFileModels.size() <= 0) {
                mNothingVideo.setVisibility(View.VISIBLE);
            }
        }
        // Hands the new list to the existing adapter instead of building a new one.
        mAdapter.update(videoFileModels);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            LogManager.i(TAG, getClass().getSimpleName() + " no hidden");
            checkAllVideos();
        } else {
            LogManager.i(TAG, getClass().getSimpleName() + " hidden");
        }
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()){
            return;
        }
        int id = v.getId();
        // Toggles the secondary menu: closes it if open, otherwise opens it.
        if (id == R.id.btn_return) {
            if (mSlidingMenu.isSecondaryMenuShowing())    //右侧
                mSlidingMenu.showContent();
            else
                mSlidingMenu.showSecondaryMenu();
        } else if (id == R.id.btn_del_video) {//删除文件
            del();
        } else if (id == R.id.iv_edit) {
            //切换编辑模式
            edit();
        } else if (id == R.id.btn_select_all) {//全选
            selectOrInverseAll(true);
        } else if (id == R.id.btn_inverse_all) {//反选
            selectOrInverseAll(false);
        }
    }

    private void playMp4(String path) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(MediaManager.RECORD_VIDEO_PATH + path);
        intent.setDataAndType(uri, "video/*");
        startActivity(intent);
    }

    /**
     * 删除视频
     */
    private void del() {
        // Needs at least one selected item; with none, a toast is shown and no dialog opens.
        boolean hasDel = false;
        for (VideoFileModel model : videoFileModels) {
            if (model.isSelected()) {
                hasDel = true;
                break;
            }
        }
        if (!hasDel) {
            ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
            return;
        }

        // Files are deleted only after the user confirms; cancel just closes the dialog and keeps
        // the selection.
        new AlertDialog.Builder(mActivity)
                .setTitle(com.tutk.IOTC.R.string.app_name)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.confirm_delete)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes each selected file by name, then loads the list again so the
                        // removed entries drop out.
                        for (VideoFileModel model : videoFileModels) {
                            if (model.isSelected()) {
                                MediaManager.delSelectVideo(model.getFileName());
                            }
                        }
                        //过滤掉已经删除的数据
                        checkAllVideos();
                        // With nothing left, edit mode is ended here: the icon, buttons and
                        // toolbar are reset and the adapter is told editMode is false.
                        if (videoFileModels.size() == 0) {
                            mivEdit.setBackgroundResource(R.drawable.images_edit_selector);
                            mbtnDelete.setVisibility(View.GONE);
                            mbtnReturn.setVisibility(View.VISIBLE);
                            editToolBar.setVisibility(View.GONE);
                            editMode = false;
                            mAdapter.setEditMode(false);
                            mNothingVideo.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 切换编辑模式
     */
    private void edit() {

        // Ignored for an empty list, leaving editMode as it was.
        if (videoFileModels.size() == 0) {
            return;
        }

        // Both branches hide mbtnDelete; the icon switches between the cancel image and the edit
        // selector.
        editMode = !editMode;
        if (editMode) {
            mivEdit.setBackgroundResource(R.drawable.image_cancel);
            mbtnDelete.setVisibility(View.GONE);
            editToolBar.setVisibility(View.VISIBLE);
        } else {
            mivEdit.setBackgroundResource(R.drawable.images_edit_selector);
            mbtnDelete.setVisibility(View.GONE);
            editToolBar.setVisibility(View.GONE);
        }
        //条目单击事件需要判断不是编辑模式的时候
        mAdapter.setEditMode(editMode);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 全选或者反选
     *
     * @param isSelectAll true为全选，false为反选
     */
    private void selectOrInverseAll(boolean isSelectAll) {
        VideoFileModel model;
        // Select all sets each flag to true, while invert flips each one, so [selected,
        // unselected, selected] becomes [unselected, selected, unselected].
        for (int i = 0; i < videoFileModels.size(); i++) {
            model = videoFileModels.get(i);
            if (isSelectAll) {
                model.setSelected(isSelectAll);
            } else {
                model.setSelected(!model.isSelected());
            }
        }
        mAdapter.update(videoFileModels);
    }
}
