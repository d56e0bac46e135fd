/*
 * Shows the help picture under a title bar with its right button hidden; the left button only
 * closes the screen and sets no result.
 */
package com.ralrino.p2pcms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.ushacam.R;

/**
 * Help screen: the title bar with a back button above the help picture.
 */
public class HelpPhotoActivity extends BaseActivity {

    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help_photo);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mTitle.setText(getString(R.string.help));
        // GONE rather than INVISIBLE, so the hidden right button also gives up its space in the
        // title bar.
        mRightBtn.setVisibility(View.GONE);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
