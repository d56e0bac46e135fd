/*
 * Hosts the main screen: a left SlidingMenu holding MenuFragment, and a content frame that shows
 * one of six fragments, each kept under a tag from TAGS. setUpView builds the menu and places a
 * DeviceFragment in the content frame. switchItem and onKeyPlay hide the fragment held in
 * mLastFragment and then add or show the target. mLastPosition decides whether closing the menu
 * lets the sensor rotate the screen. The back key closes the menu or asks to exit, and confirming
 * ends the process after a short delay.
 */
package com.ralrino.p2pcms.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.welteren.ushacam.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ralrino.p2pcms.fragment.DeviceFragment;
import com.ralrino.p2pcms.fragment.ImageFragment;
import com.ralrino.p2pcms.fragment.LiveViewFragment;
import com.ralrino.p2pcms.fragment.MenuFragment;
import com.ralrino.p2pcms.fragment.PlayBackFragment;
import com.ralrino.p2pcms.fragment.SettingFragment;
import com.ralrino.p2pcms.fragment.VideoFragment;

public class MainActivity extends BaseActivity {
    private static final String MENU_TAG = "MENU";
    /**
     * The index of each tag matches the positions handled by switchItem, 0 to 5.
     */
    public static final String TAGS[] = {"DEVICE", "REALTIME", "REMOTE", "IMAGE", "VIDEO", "SET"};
    /**
     * The fragment currently shown in the content frame; each switch hides it before showing the
     * target.
     */
    private Fragment mLastFragment;
    private SlidingMenu mSlidingMenu;
    private Dialog exitDialog;
    /**
     * The last position selected; onClosed reads it to choose the screen orientation.
     */
    public int mLastPosition = 0;//左侧栏最后点击的item

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void setUpView() {
        initSlidingMenu();
    }

    @Override
    public void setUpListeners() {

    }

    /**
     * 初始化左侧栏
     */
    private void initSlidingMenu() {
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindScrollScale(1.0f);
        mSlidingMenu.setBehindOffsetRes(R.dimen.menu_width);
        mSlidingMenu.setFadeEnabled(true);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        mSlidingMenu.setMenu(R.layout.frame_left_menu);
        mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                // While the menu is open the screen is forced to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
            }
        });

        mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // Only positions 1 and 2 (REALTIME, REMOTE) may rotate.
                if (mLastPosition == 1 || mLastPosition == 2) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//传感器控制
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
                }
            }
        });

        //设备控制页面
        mLastFragment = new DeviceFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();// 得到fragment管理
        // 开启Fragment事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_left_menu, new MenuFragment(), MENU_TAG);
        // The first DeviceFragment is added under TAGS[0], so switchItem(0) later finds it by tag
        // and shows it rather than creating another.
        fragmentTransaction.replace(R.id.content_frame_layout, mLastFragment, TAGS[0]);
        fragmentTransaction.commit();
    }

    public SlidingMenu getmSlidingMenu() {
        return mSlidingMenu;
    }


    /**
     * The position must be between 0 and 5; any other value makes TAGS[position] throw.
     */
    public void switchItem(int position) {
        mLastPosition = position;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment toFragmentTag = fm.findFragmentByTag(TAGS[position]);
        // Each fragment is created the first time its tag is missing; later visits hide and show
        // it, so it keeps its state.
        if (toFragmentTag == null) {
            switch (position) {
                case 0:
                    toFragmentTag = new DeviceFragment();
                    break;
                case 1:
                    toFragmentTag = new LiveViewFragment();
                    break;
                case 2:
                    toFragmentTag = new PlayBackFragment();
                    break;
                case 3:
                    toFragmentTag = new ImageFragment();
                    break;
                case 4:
                    toFragmentTag = new VideoFragment();
                    break;
                case 5:
                    toFragmentTag = new SettingFragment();
                    break;
            }

            if (!toFragmentTag.isAdded()) {
                ft.hide(mLastFragment).add(R.id.content_frame_layout, toFragmentTag, TAGS[position]).commit();
            }
        } else {
            if (toFragmentTag.isAdded()) {
                // Picking the position that is already visible hides and shows the same fragment
                // in one transaction, so it stays visible.
                ft.hide(mLastFragment).show(toFragmentTag).commit();
            }
        }
        mLastFragment = toFragmentTag;
        // showContent closes the menu, which fires onClosed and applies the orientation rule for
        // the new position.
        mSlidingMenu.showContent();
    }

    /**
     * Always lands on the live view at position 1. If one already exists, it is removed and
     * replaced by a new instance, so the live view starts over.
     */
    public void onKeyPlay() {
        mLastPosition = 1;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment toFragmentTag = fm.findFragmentByTag(TAGS[1]);
        if (toFragmentTag == null) {//目标fragment为 实时预览
            toFragmentTag = new LiveViewFragment();
            if (!toFragmentTag.isAdded()) {
                ft.hide(mLastFragment).add(R.id.content_frame_layout, toFragmentTag, TAGS[1]).commit();
            } else {
                ft.hide(mLastFragment).show(toFragmentTag).commit();
            }
            mLastFragment = toFragmentTag;
            mSlidingMenu.showContent();
        } else if (toFragmentTag instanceof LiveViewFragment) {
            // The current fragment is hidden in the same transaction that swaps the live view
            // fragment.
            ft.hide(mLastFragment);
            mLastFragment = new LiveViewFragment();
            ft.remove(toFragmentTag).add(R.id.content_frame_layout, mLastFragment, TAGS[1]).commit();
            mSlidingMenu.showContent();
        }
    }

    /**
     * Does nothing until initSlidingMenu has created the menu.
     */
    public void toggleStatus() {
        if (mSlidingMenu != null) {
            mSlidingMenu.toggle();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. It closes an open menu; otherwise it asks the user
        // to confirm exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSlidingMenu.isMenuShowing()) {
                mSlidingMenu.toggle();
            } else {
                new AlertDialog.Builder(this).setTitle(com.tutk.IOTC.R.string.app_name).setIcon(android.R.drawable.ic_lock_power_off)
                        .setMessage(getResources().getString(R.string.confirm_exit))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (exitDialog == null) {
                                    // The waiting dialog is built once and is not cancelable, so
                                    // it stays up until the delayed exit.
                                    exitDialog = new Dialog(MainActivity.this, R.style.CommonDialogStyle);
                                    exitDialog.setContentView(R.layout.dialog_layout);
                                    exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                                    exitDialog.setCancelable(false);
                                }
                                exitDialog.show();
                                Handler handler = new Handler();
                                // After 500 ms the dialog is dismissed, the activity finishes, and
                                // the process is killed and exited.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (exitDialog != null) {
                                            exitDialog.dismiss();
                                            finish();
                                            int pid = android.os.Process.myPid();
                                            android.os.Process.killProcess(pid);
                                            System.exit(0);
                                        }
                                    }
                                }, 500);
                            }
                        })
                        .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Because super is not called, no view or fragment state is written to the bundle, so a
     * recreated activity starts again from the default layout built by setUpView.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存当前Activity的状态
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
