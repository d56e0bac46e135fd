/*
 * Binds a list of menu models to inflated rows and recycles rows through a ViewHolder kept in the
 * row's tag, so each row's views are looked up only once. The list is held by reference, so
 * changes the owner makes to it show up after notifyDataSetChanged.
 */
package com.ralrino.p2pcms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.ushacam.R;
import com.ralrino.p2pcms.model.MenuModel;

import java.util.List;

/**
 * Rows of the left menu: icon and title. The checked row is drawn by the list's single choice
 * (the row background shows the activated state).
 */
public class MenuAdapter extends BaseAdapter {
    private Context mContext;
    private List<MenuModel> mList;

    public MenuAdapter(Context context, List<MenuModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, so a row's id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_list, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_menu_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icon and title are set on every call because a recycled row still shows the item it was
        // last bound to.
        MenuModel model = mList.get(position);
        holder.icon.setImageResource(model.getIconRes());
        holder.title.setText(model.getTitle());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
