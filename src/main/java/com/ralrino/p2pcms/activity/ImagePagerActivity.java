package com.ralrino.p2pcms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welteren.ushacam.R;

import java.util.ArrayList;

/**
 * Pages through the images of "image_urls" (paths), starting at "image_index". Leaving returns
 * "returnImageDetail" = true, so ImageFragment skips one rescan.
 */
public class ImagePagerActivity extends BaseActivity {

    private ViewPager mPager;
    private ArrayList<String> mImageUrls;
    private int mIndex;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_pager);
        mImageUrls = getIntent().getStringArrayListExtra("image_urls");
        // Without the extra the pager opens on the first image; ViewPager clamps an index past the
        // end to the last page.
        mIndex = getIntent().getIntExtra("image_index", 0);
    }

    @Override
    public void setUpView() {
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.image_manager);
        mPager = (ViewPager) findViewById(R.id.vp_image_pager);
        mPager.setAdapter(new ImagePagerAdapter());
        mPager.setCurrentItem(mIndex);
    }

    @Override
    public void setUpListeners() {
        findViewById(R.id.iv_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Every way out (back button, back key) tells ImageFragment it returns from here.
        Intent data = new Intent();
        data.putExtra("returnImageDetail", true);
        setResult(RESULT_OK, data);
        super.finish();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A missing list gives zero pages instead of a crash, so the screen simply opens
            // empty.
            return mImageUrls == null ? 0 : mImageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Loaded the same way as the grid's thumbnails.
            ImageLoader.getInstance().displayImage("file://" + mImageUrls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, which is why both
            // removal and this identity check work on it directly.
            return view == object;
        }
    }
}
