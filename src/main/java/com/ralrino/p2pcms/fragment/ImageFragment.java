/*
 * Shows the screenshots saved under MediaManager.SCREEN_SHOT_PATH as a grid. A tap opens one in
 * ImagePagerActivity, and edit mode lets the user select files and delete them from disk.
 * checkImages rebuilds mPhotos from the directory listing and either creates the ImageGridAdapter
 * or hands it the list. isEditPhoto is kept in step with the adapter, the operate bar and the
 * right button icon. onPause, onActivityResult and onResume share two flags, so coming back from
 * the pager skips a rescan while other returns rescan the folder.
 */
package com.ralrino.p2pcms.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.ushacam.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ralrino.p2pcms.activity.ImagePagerActivity;
import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.adapter.ImageGridAdapter;
import com.ralrino.p2pcms.model.ImageVO;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.LogManager;
import com.ralrino.p2pcms.util.MediaManager;
import com.ralrino.p2pcms.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageFragment  extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "ImageFragment";
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;

    private RelativeLayout noImageLayout;   //没有图片时显示的布局

    private SlidingMenu mSlidingMenu;
    private GridView mGridView;

    private ArrayList<ImageVO> mPhotos = new ArrayList<>();
    private ImageGridAdapter imageGridAdapter;
    /**
     * Set on every pause, so onResume can tell a return to the foreground apart from the first
     * resume.
     */
    private boolean returnHomeState = false;
    /**
     * A one-shot flag from the pager's result that makes the next resume skip the rescan.
     */
    private boolean returnImageDetail = false;
    private LinearLayout ll_operate;
    private Button btn_select_all;
    private Button btn_inverse_all;
    private Button btn_del_photo;

    /**
     * Edit mode, which gates the selection UI and stops taps from opening the pager.
     */
    private boolean isEditPhoto = false;
    private final static int REQUEST_IMAGE_DETAIL = 10;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_manager, container, false);
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        noImageLayout = (RelativeLayout) view.findViewById(R.id.no_photo_layout);
        mGridView = (GridView) view.findViewById(R.id.gridview_photos);
        ll_operate = (LinearLayout)view.findViewById(R.id.ll_operate);
        btn_select_all = (Button)view.findViewById(R.id.btn_select_all);
        btn_inverse_all = (Button)view.findViewById(R.id.btn_inverse_all);
        btn_del_photo = (Button)view.findViewById(R.id.btn_del_photo);
        return view;
    }

    @Override
    protected void initData() {
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
        mTitle.setText(R.string.image_manager);
        // The host activity must be MainActivity or this cast throws.
        mSlidingMenu = ((MainActivity)mActivity).getmSlidingMenu();
        checkImages();
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        btn_select_all.setOnClickListener(this);
        btn_inverse_all.setOnClickListener(this);
        btn_del_photo.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogManager.i(TAG, this.getClass().getSimpleName()+"  onResume()");
        // Android delivers onActivityResult before onResume, so returnImageDetail is already set
        // when coming back from the pager. That case only clears the flag and leaves
        // returnHomeState true. Any other return rescans the folder and clears returnHomeState.
        if (returnHomeState){
            if (returnImageDetail){
                returnImageDetail = false;
            }else{
                checkImages();
                LogManager.i(TAG, this.getClass().getSimpleName()+"  onResume checkImages()");
                returnHomeState = false;
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogManager.i(TAG, this.getClass().getSimpleName()+"  onPause()");
        returnHomeState = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again it leaves edit mode and rescans the folder.
        if (!hidden){
            LogManager.i(TAG, this.getClass().getSimpleName()+"  onHiddenChanged()");
            isEditPhoto = false;
            // The bar and button changes are posted to run later on this thread's looper, while
            // checkImages below runs right away with isEditPhoto already false.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ll_operate.setVisibility(View.GONE);
                    mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
                }
            });
            checkImages();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result intent must carry a returnImageDetail Boolean extra, since it is read from
        // the extras and unboxed directly.
        if (requestCode == REQUEST_IMAGE_DETAIL && data != null){
            returnImageDetail = (Boolean) data.getExtras().get("returnImageDetail");
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped for every button handled below.
        if (DoubleClickAble.isFastDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.iv_left_back:
                // The left button toggles the sliding menu's secondary menu open or closed.
                if(mSlidingMenu.isSecondaryMenuShowing()){
                    mSlidingMenu.showContent();
                }else{
                    mSlidingMenu.showSecondaryMenu();
                }
                break;
            case R.id.iv_right_back:
                // Edit mode can't be entered while there are no photos.
                if (null == mPhotos || mPhotos.size() == 0)
                    break;
                if (isEditPhoto){
                    isEditPhoto = false;
                    ll_operate.setVisibility(View.GONE);
                    mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
                }else{
                    isEditPhoto = true;
                    ll_operate.setVisibility(View.VISIBLE);
                    mRightBtn.setBackgroundResource(R.drawable.image_cancel);
                }
                if (null != imageGridAdapter){
                    // setEditAble also clears all selections, so toggling the mode always starts
                    // and ends with nothing selected.
                    imageGridAdapter.setEditAble(isEditPhoto);
                }
                break;
            case R.id.btn_del_photo: //点击删除按钮
                // Reads the adapter's live list, which holds the flags set by taps in the grid.
                final List<ImageVO> selectedImg = imageGridAdapter.getImageList();
                boolean isSelectImg = false;
                for(ImageVO imageVO : selectedImg) {
                    if (imageVO.isSelect) isSelectImg = true;
                }
                // Without any selected item a toast is shown and no dialog opens.
                if (!isSelectImg){
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    break;
                }
                new AlertDialog.Builder(getActivity()).setTitle(getString(com.tutk.IOTC.R.string.app_name)).setIcon(R.mipmap.ic_launcher)
                        .setMessage(R.string.sure_to_delete).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<ImageVO> temp = new ArrayList<>();
                        // Selected files are deleted and the rest are kept in their order. For
                        // example, with a and c selected out of [a, b, c], a and c are deleted and
                        // [b] remains.
                        for(ImageVO imageVO : selectedImg){
                            if(imageVO.isSelect) deleteImageByPath(imageVO.filePath);
                            else temp.add(imageVO);
                        }

                        // mPhotos now points at the survivors list, which is also the list handed
                        // to the adapter.
                        mPhotos = (ArrayList<ImageVO>)temp;
                        // The grid stays in edit mode after a delete so more items can be
                        // selected.
                        isEditPhoto = true;
                        imageGridAdapter.updateData(mPhotos, isEditPhoto);

                        // Once every photo is gone, edit mode is turned off and the empty layout
                        // replaces the grid.
                        if(null != mPhotos && mPhotos.size() == 0){
                            isEditPhoto = false;
                            ll_operate.setVisibility(View.GONE);
                            mRightBtn.setBackgroundResource(R.drawable.images_edit_selector);
                            noImageLayout.setVisibility(View.VISIBLE);
                            mGridView.setVisibility(View.GONE);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.btn_select_all:
                if (null != imageGridAdapter){
                    imageGridAdapter.setAllCheck(true);
                }
                break;
            case R.id.btn_inverse_all:
                if (null != imageGridAdapter){
                    imageGridAdapter.setInvert();
                }
                break;
        }
    }

    /**
     * The caller drops the item from the list whatever File.delete returns.
     */
    private void deleteImageByPath(String path){
        File file = new File(path);
        file.delete();
    }

    private void checkImages() {

        String imagePath = MediaManager.SCREEN_SHOT_PATH;

        File appAbDir = new File(imagePath);
        // File.list returns null when the path is not a readable directory, and that is handled
        // the same as an empty folder.
        String[] names = appAbDir.list();
        // The list is cleared in place, so an adapter already holding this same list sees the new
        // contents.
        mPhotos.clear();
        if (names != null && names.length > 0) {
            for (int i = 0; i < names.length; i++) {
                // The name is appended without a separator, so SCREEN_SHOT_PATH must end with one;
                // a folder "/x/" and the name "a.jpg" give "/x/a.jpg".
                String absolutePath = imagePath + names[i];
                mPhotos.add(new ImageVO(absolutePath));
            }
        }

        if (mPhotos != null && mPhotos.size() > 0) {
            noImageLayout.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            // The adapter is created once and later scans only pass it the rebuilt list and
            // current mode.
            if (imageGridAdapter == null) {
                imageGridAdapter = new ImageGridAdapter(getActivity(), mPhotos, isEditPhoto);
                mGridView.setAdapter(imageGridAdapter);
            }else{
                imageGridAdapter.updateData(mPhotos, isEditPhoto);
            }

            // A tap outside edit mode sends all current paths and the tapped index to the pager.
            // Paths and index stay aligned because both come from mPhotos.
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (DoubleClickAble.isFastDoubleClick())
                        return;
                    if (isEditPhoto) return;
                    ArrayList<String> imgList = new ArrayList<>();
                    for (ImageVO imageVO : mPhotos){
                        imgList.add(imageVO.filePath);
                    }
                    Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                    intent.putExtra("image_urls", imgList);
                    intent.putExtra("image_index", position);
                    // The request code routes the pager's result back to onActivityResult above.
                    startActivityForResult(intent, REQUEST_IMAGE_DETAIL);
                }
            });
        } else {
            // With no files the empty layout is shown and the grid is hidden.
            noImageLayout.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
    }
}
