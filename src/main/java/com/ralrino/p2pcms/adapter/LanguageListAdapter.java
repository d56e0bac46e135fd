/*
 * Fills a list of LanguageModel rows. The checked language gets blue text and a visible check
 * icon, and every other row gets grey text and a hidden icon. A fresh row view is inflated on
 * every call, so no state carries over between rows.
 */
package com.ralrino.p2pcms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.ushacam.R;
import com.ralrino.p2pcms.model.LanguageModel;

import java.util.List;

public class LanguageListAdapter extends BaseAdapter {

    private List<LanguageModel> languageModelList;
    private Context context;

    public LanguageListAdapter(Context context, List<LanguageModel> languageModelList) {
        this.context = context;
        this.languageModelList = languageModelList;
    }

    @Override
    public int getCount() {
        return languageModelList == null ? 0 : languageModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return languageModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and a new view is inflated each time.
        View view = View.inflate(context, R.layout.item_listview_language, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_language_content);
        ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_language_check);
        LanguageModel languageModel = languageModelList.get(position);
        textView.setText(languageModel.getLanguageStr());
        // These defaults are overwritten by the branch below.
        textView.setTextColor(Color.parseColor("#555555"));
        ivCheck.setVisibility(View.INVISIBLE);
        if (languageModel.isCheck()) {// 被选中
            textView.setTextColor(Color.parseColor("#44A9FF"));
            ivCheck.setVisibility(View.VISIBLE);
        } else {
            textView.setTextColor(Color.parseColor("#555555"));
            // INVISIBLE rather than GONE keeps the icon's space, so text lines up whether a row is
            // checked or not.
            ivCheck.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
