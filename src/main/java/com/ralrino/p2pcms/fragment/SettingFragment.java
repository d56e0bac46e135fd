/*
 * Settings screen that shows three clickable rows and a top bar, and sends each click either to
 * another activity or to the sliding menu. initView stores the views in fields, and initData uses
 * them to set this fragment as the click listener, style the top bar and get the SlidingMenu from
 * the hosting MainActivity. Each click first passes through DoubleClickAble.isFastDoubleClick and
 * is dropped when that returns true.
 */
package com.ralrino.p2pcms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.ushacam.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ralrino.p2pcms.activity.AboutActivity;
import com.ralrino.p2pcms.activity.HelpPhotoActivity;
import com.ralrino.p2pcms.activity.LanguageActivity;
import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.util.DoubleClickAble;

/**
 * 设置
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Rows that open the language, help and about activities.
     */
    private RelativeLayout systemRelative, helpRelative, aboutRelative;
    private ImageView mLeftBtn,mRightBtn;
    private TextView mTitle;
    /**
     * Taken from the hosting MainActivity in initData; the left top-bar button toggles its
     * secondary menu.
     */
    private SlidingMenu mSlidingMenu;

    /**
     * Only finds and stores views; initData sets listeners and text later, so these fields must be
     * filled before it runs.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        systemRelative = view.findViewById(R.id.rl_system_setting);
        helpRelative = view.findViewById(R.id.rl_help_change);
        aboutRelative = view.findViewById(R.id.rl_about);
        mLeftBtn =  view.findViewById(R.id.iv_left_back);
        mRightBtn = view.findViewById(R.id.iv_right_back);
        mTitle = view.findViewById(R.id.tv_top_title);

        return view;
    }

    @Override
    protected void initData() {
        setUpListener();
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mTitle.setText(R.string.system_setting);
        // Casts mActivity, so the host must be MainActivity or a ClassCastException is thrown.
        mSlidingMenu = ((MainActivity)mActivity).getmSlidingMenu();
    }

    private void setUpListener(){
        // Hidden because onClick has no branch for the right button.
        mRightBtn.setVisibility(View.GONE);
        systemRelative.setOnClickListener(this);
        helpRelative.setOnClickListener(this);
        aboutRelative.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()){
            return;
        }
        int id = v.getId();
        if (id == R.id.rl_system_setting) {
            //语言和相机切换
            start2Activity(LanguageActivity.class);
        } else if (id == R.id.rl_help_change) {
            //帮助与反馈
            start2Activity(HelpPhotoActivity.class);
        } else if (id == R.id.rl_about) {
            //关于
            start2Activity(AboutActivity.class);
        } else if (id == R.id.iv_left_back) {
            // Works as a toggle: goes back to the content when the secondary menu is open,
            // otherwise opens it.
            if(mSlidingMenu.isSecondaryMenuShowing()) {
                mSlidingMenu.showContent();
            }
            else {
                mSlidingMenu.showSecondaryMenu();
            }
        }
    }


    /**
     * Starts the given activity class with an explicit Intent and no extras.
     */
    private void start2Activity(Class clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
    }
}
