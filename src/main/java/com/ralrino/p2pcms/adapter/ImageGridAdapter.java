/*
 * Shows a grid of local image files, one ImageVO per cell, loading each file through the shared
 * ImageLoader. In edit mode each cell also shows a check mark, and selected items are dimmed. The
 * selection state lives in each ImageVO's isSelect flag. The bulk methods (setEditAble,
 * setAllCheck, setInvert) change those flags in place and then call notifyDataSetChanged to
 * redraw. The list is kept by reference, so the owner and getImageList see the same objects the
 * grid draws.
 */
package com.ralrino.p2pcms.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welteren.ushacam.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrino.p2pcms.model.ImageVO;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ImageVO> mImgPaths = new ArrayList<>();
    private boolean isEdit = false; // 是否进入编辑页面
    /**
     * Keeps the caller's list itself rather than a copy, together with the starting edit mode.
     */
    public ImageGridAdapter(Context context, List<ImageVO> absolutePath, boolean isEdit) {
        this.mImgPaths = absolutePath;
        this.isEdit = isEdit;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero cells.
        return mImgPaths == null ? 0 : mImgPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mImgPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids don't follow an item after updateData swaps the
        // list.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Only new cells are inflated and given a holder; recycled cells reuse the holder stored
        // in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_images_gridview,
                    null);
            holder = new ViewHolder();
            holder.mCheck = (ImageView) convertView
                    .findViewById(R.id.id_item_select);
            holder.mImg = (ImageView) convertView
                    .findViewById(R.id.id_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageVO imageVO = mImgPaths.get(position);
        String filePath = imageVO.filePath;
        boolean isSelect = imageVO.isSelect;
        ImageLoader.getInstance().displayImage("file://" + filePath, holder.mImg);
        if (isEdit) {
            holder.mCheck.setVisibility(View.VISIBLE);
            // A recycled cell may still show another item's check state, so the cell is reset here
            // before this item's flag is applied below.
            holder.mImg.setColorFilter(null);
            holder.mCheck.setSelected(false);
            // A tap flips this item's flag and repaints only this cell directly, without
            // notifyDataSetChanged.
            holder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageVO imageVO = mImgPaths.get(position);
                    if (imageVO.isSelect) {
                        imageVO.isSelect = false;
                        holder.mImg.setColorFilter(null);
                        holder.mCheck.setSelected(false);
                    } else {
                        imageVO.isSelect = true;
                        // The ARGB value with alpha 0x77 lays translucent black over the image to
                        // mark it selected.
                        holder.mImg.setColorFilter(Color.parseColor("#77000000"));
                        holder.mCheck.setSelected(true);
                    }
                }
            });

            // This reapplies the stored flag, so selections made earlier or by setAllCheck survive
            // scrolling and redraws.
            if (isSelect) {
                holder.mImg.setColorFilter(Color.parseColor("#77000000"));
            } else {
                holder.mImg.setColorFilter(null);
            }
            holder.mCheck.setSelected(isSelect);
        } else {
            // Outside edit mode the check mark is removed from layout and any dimming is cleared.
            holder.mImg.setColorFilter(null);
            holder.mCheck.setVisibility(View.GONE);
            holder.mImg.setClickable(false);
        }
        return convertView;
    }

    /**
     * The flags are cleared on entering and on leaving edit mode, so each edit session starts with
     * nothing selected.
     */
    public void setEditAble(boolean isEdit) {
        this.isEdit = isEdit;
        for (ImageVO imageVO : mImgPaths) {
            imageVO.isSelect = false;
        }
        notifyDataSetChanged();
    }

    public void setAllCheck(boolean isSelect) {
        for (ImageVO imageVO : mImgPaths) {
            imageVO.isSelect = isSelect;
        }
        notifyDataSetChanged();
    }

    /**
     * Flips every flag; for example [true, false, false] becomes [false, true, true].
     */
    public void setInvert() {
        for (ImageVO imageVO : mImgPaths) {
            imageVO.isSelect = !imageVO.isSelect;
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView mImg;
        ImageView mCheck;
    }

    /**
     * Swaps in a new list and mode and redraws at once.
     */
    public void updateData(List<ImageVO> mPhotoData, boolean isEdit) {
        this.isEdit = isEdit;
        this.mImgPaths = mPhotoData;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers reading isSelect see the taps made in the grid.
     */
    public List<ImageVO> getImageList() {
        return mImgPaths;
    }

}
