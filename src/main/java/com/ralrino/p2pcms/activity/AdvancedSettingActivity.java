/*
 * Collects an optional new device password and returns it to the screen that started this one. The
 * OK button trims the typed text and sets both boolean extras to whether anything is left, so a
 * blank field still returns RESULT_OK, just with both flags false. The back button and the
 * hardware back key share one cancel path, so either way out returns RESULT_CANCELED with an
 * Intent that has no extras.
 */
package com.ralrino.p2pcms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.ushacam.R;

/**
 * A device's advanced settings, reduced to a new password: OK returns RESULT_OK with
 * "need_reconnect", "change_password" and "new_password"; back returns RESULT_CANCELED.
 */
public class AdvancedSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backBtn;
    private EditText edtNewPassword;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_advanced_setting);
    }

    @Override
    public void setUpView() {
        backBtn = (ImageView) findViewById(R.id.iv_left_back);
        TextView mTitle = (TextView) findViewById(R.id.tv_top_title);
        edtNewPassword = (EditText) findViewById(R.id.edt_new_password);
        mTitle.setText(getString(R.string.device_advanced));
    }

    @Override
    public void setUpListeners() {
        backBtn.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left_back) {
            cancel();
        } else if (id == R.id.btn_ok) {
            String newPassword = edtNewPassword.getText().toString().trim();
            // Example: a field holding only spaces trims to "", so changed is false and
            // new_password is sent as the empty string, not as null.
            boolean changed = !TextUtils.isEmpty(newPassword);
            Intent intent = new Intent();
            intent.putExtra("need_reconnect", changed);
            intent.putExtra("change_password", changed);
            intent.putExtra("new_password", newPassword);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key replaces the default finish, so the cancel result is always set
        // before the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 返回空Intent, 调用方读取其extras
    private void cancel() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }
}
