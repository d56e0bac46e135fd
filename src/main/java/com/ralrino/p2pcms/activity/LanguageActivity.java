/*
 * Lets the user pick one of three languages. setUpView builds the list and checks the row matching
 * the current locale's country. onItemClick stores the chosen code under LOCAL_LANGUAGE in the
 * private SP_FILE preferences, applies the locale to the app resources, and moves the check mark.
 * mPosition links the two methods by remembering the checked row, so only one row stays checked.
 */
package com.ralrino.p2pcms.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.ushacam.R;
import com.ralrino.p2pcms.adapter.LanguageListAdapter;
import com.ralrino.p2pcms.model.LanguageModel;
import com.ralrino.p2pcms.util.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private final static String LOCAL_LANGUAGE = "local_language"; // SP语言版本文件KEY
    private final static String ENGLISH_US = "US"; // 英语国家或地区代码
    private final static String ENGLISH_UK = "UK";
    private final static String TRADITIONAL_CHINESE = "TW"; // 繁体简体的国家或地区代码
    private final static String SIMPLIFIED_CHINESE = "CN";
    /**
     * Name of the private preferences file that receives the chosen country code.
     */
    private final static String SP_FILE = "P2PViewCam";

    private List<LanguageModel> languageModelList;
    private LanguageListAdapter languageListAdapter;
    private ListView mListView;
    private ImageView backBtn, keepBtn;
    private TextView mTitle;
    private SharedPreferences sharedPreferences;
    /**
     * Index of the checked row: 0 is simplified Chinese, 1 is traditional Chinese and 2 is
     * English, matching the order of the adds below.
     */
    private int mPosition;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_language);
    }

    @Override
    public void setUpView() {
        mListView = (ListView) findViewById(R.id.lv_language);
        backBtn = (ImageView) findViewById(R.id.iv_left_back);
        keepBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mTitle.setText(getString(R.string.language_set));
        keepBtn.setVisibility(View.GONE);
        backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        sharedPreferences = getSharedPreferences(SP_FILE, MODE_PRIVATE);
        languageModelList = new ArrayList<>();

        // The order of the adds defines the row positions that the switch in onItemClick relies
        // on.
        LanguageModel languageModelCN = new LanguageModel(getString(R.string.language_set_zh), false);
        LanguageModel languageModelTW = new LanguageModel(getString(R.string.language_set_zhTW), false);
        LanguageModel languageModelEN = new LanguageModel(getString(R.string.language_set_en), false);

        languageModelList.add(languageModelCN);
        languageModelList.add(languageModelTW);
        languageModelList.add(languageModelEN);

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        //设置当前选中语言
        switch (configuration.locale.getCountry()) {
            case SIMPLIFIED_CHINESE:
                languageModelCN.setIsCheck(true);
                mPosition = 0;
                break;
            case TRADITIONAL_CHINESE:
                languageModelTW.setIsCheck(true);
                mPosition = 1;
                break;
            case ENGLISH_UK:
            case ENGLISH_US:
                languageModelEN.setIsCheck(true);
                mPosition = 2;
                break;
            default:
                languageModelEN.setIsCheck(true);
                mPosition = 2;
                break;
        }

        languageListAdapter = new LanguageListAdapter(this, languageModelList);
        mListView.setAdapter(languageListAdapter);

    }

    @Override
    public void setUpListeners() {
        mListView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        // The shared Configuration object is changed in place and then pushed through
        // updateConfiguration, so resources loaded afterwards use the new locale.
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        SharedPreferences.Editor edit = sharedPreferences.edit();
        switch (position) {
            case 0:
                edit.putString(LOCAL_LANGUAGE, SIMPLIFIED_CHINESE);
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 1:
                edit.putString(LOCAL_LANGUAGE, TRADITIONAL_CHINESE);
                configuration.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 2:
                // Row 2 stores the UK code but applies Locale.ENGLISH, which carries no country.
                edit.putString(LOCAL_LANGUAGE, ENGLISH_UK);
                configuration.locale = Locale.ENGLISH;
                break;
            default:
                break;
        }
        resources.updateConfiguration(configuration, displayMetrics);
        // commit writes synchronously, so the choice is saved before the toast appears.
        edit.commit();

        // Checks the new row before unchecking the old one, then updates mPosition so the next tap
        // unchecks the right row. Tapping the already-checked row reapplies the locale and leaves
        // the list unchanged.
        if (mPosition != position) {
            languageModelList.get(position).setIsCheck(true);
            LanguageModel languageModel = languageModelList.get(mPosition);
            languageModel.setIsCheck(false);
            mPosition = position;
            languageListAdapter.notifyDataSetChanged();
        }

        // Shown on every tap that passes the double-click guard, including a tap on the
        // already-selected row.
        Toast.makeText(this, getString(R.string.language_set_toast), Toast.LENGTH_SHORT).show();
    }


}
