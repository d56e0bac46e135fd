/*
 * Shows an about screen with a back button, the title and a version line. setUpListeners uses the
 * views that setUpView looks up, so setUpView has to run first.
 */
package com.ralrino.p2pcms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.ushacam.R;

public class AboutActivity extends BaseActivity{

    private TextView mVersion;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void setUpView() {
        mVersion=(TextView)findViewById(R.id.tv_version);
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
    }

    @Override
    public void setUpListeners() {
        // The right button is hidden because this screen needs only the back action on the left.
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.about));
        // The line is the version label, one space, then the app_version string.
        mVersion.setText(getResources().getText(R.string.version) + " "+ getString(R.string.app_version));
    }

}
