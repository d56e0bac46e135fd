/*
 * Builds the side menu from two array resources and records which row is selected. It tells
 * MainActivity to switch content when the selection changes. Tapping the row that is already
 * selected calls toggleStatus instead of switching. jump2PlayItem selects row 1 from code.
 * selected is kept across calls to initData, so a rebuilt list checks the same row again.
 */
package com.ralrino.p2pcms.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welteren.ushacam.R;
import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.adapter.MenuAdapter;
import com.ralrino.p2pcms.model.MenuModel;
import com.ralrino.p2pcms.util.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private List<MenuModel> menuModels;
    private MenuAdapter menuAdapter;

    private String[] mNavMenuTitles;
    private TypedArray mNavMenuIconsTypeArray;

    /**
     * -1 means no row chosen yet; initData turns it into 0, the first entry.
     */
    private int selected = -1;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        mListView = (ListView) view.findViewById(R.id.listview_left_menu);
        return view;
    }

    @Override
    protected void initData() {
        menuModels = new ArrayList<>();
        mNavMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        mNavMenuIconsTypeArray = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        // Titles and icons are paired by index, so both arrays need at least six entries;
        // getResourceId returns -1 for an entry that is not a resource.
        menuModels.add(new MenuModel(mNavMenuTitles[0], mNavMenuIconsTypeArray.getResourceId(0, -1)));
        menuModels.add(new MenuModel(mNavMenuTitles[1], mNavMenuIconsTypeArray.getResourceId(1, -1)));
        menuModels.add(new MenuModel(mNavMenuTitles[2], mNavMenuIconsTypeArray.getResourceId(2, -1)));
        menuModels.add(new MenuModel(mNavMenuTitles[3], mNavMenuIconsTypeArray.getResourceId(3, -1)));
        menuModels.add(new MenuModel(mNavMenuTitles[4], mNavMenuIconsTypeArray.getResourceId(4, -1)));
        menuModels.add(new MenuModel(mNavMenuTitles[5], mNavMenuIconsTypeArray.getResourceId(5, -1)));
        // Recycle the typed array
        mNavMenuIconsTypeArray.recycle();

        menuAdapter = new MenuAdapter(getActivity(), menuModels);
        mListView.setAdapter(menuAdapter);
        mListView.setOnItemClickListener(this);
        // Restores the earlier choice, or checks the first row on the first build.
        if (selected != -1){
            mListView.setItemChecked(selected, true);
            mListView.setSelection(selected);
        }else{
            selected = 0;
            mListView.setItemChecked(selected, true);
            mListView.setSelection(selected);
        }
    }

    /**
     * Row 1 is fixed here, and the checked row, selected and the activity's content are all moved
     * to it together.
     */
    public void jump2PlayItem(){
        mListView.setItemChecked(1, true);
        mListView.setSelection(1);
        selected = 1;
        ((MainActivity)mActivity).switchItem(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DoubleClickAble.isFastDoubleClick()){
            return;
        }
        // A second tap on the current row toggles the activity's state instead of reloading the
        // same item.
        if (selected == position){
            ((MainActivity)mActivity).toggleStatus();
        }else{
            mListView.setItemChecked(position, true);
            mListView.setSelection(position);
            ((MainActivity)mActivity).switchItem(position);
            // selected is updated only after the switch, so the next tap on this row counts as a
            // repeat.
            selected = position;
        }
    }
}
