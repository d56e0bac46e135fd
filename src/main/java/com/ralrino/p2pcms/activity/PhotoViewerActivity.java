/*
 * Shows one image file: onCreate reads the "filename" extra, decodes that path with BitmapFactory
 * and puts the bitmap in the image view, and the top-left back icon finishes the activity.
 * onDestroy clears the view's image and drops the reference.
 */
package com.ralrino.p2pcms.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welteren.ushacam.R;

public class PhotoViewerActivity extends Activity {

	private ImageView photoView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);
		// 左上角 返回键
		findViewById(R.id.iv_left_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				// 调用系统内存回收
				System.gc();

				// 获取传递过来的值
				Intent intent = getIntent();
				// The intent must carry extras holding "filename". If the path cannot be decoded,
				// decodeFile returns null and the view shows nothing.
				String mFileName = intent.getExtras().getString("filename");
				// 找到imageview控件
				photoView = (ImageView) findViewById(R.id.iv_photo_viewer);
				// 解析图片文件
				Bitmap bm = BitmapFactory.decodeFile(mFileName);
				// 显示图片
				photoView.setImageBitmap(bm);
	}
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		photoView.setImageResource(0);
		photoView = null;
	}
}
