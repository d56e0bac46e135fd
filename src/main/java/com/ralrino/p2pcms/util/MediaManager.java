/*
 * Stores and lists camera media under fixed folders on external storage. Recording runs through
 * the native AppCameraShooting library. recordPrepare opens an MP4 at a timestamped path,
 * saveRecord packs each video frame into it, and saveRecordOver closes it. saveScreenShot writes a
 * bitmap as a JPEG and registers it with the media store. queryForAllVideo parses the names that
 * recordPrepare builds back into models, newest first, and delSelectVideo removes one file by
 * name.
 */
package com.ralrino.p2pcms.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.welteren.ushacam.R;
import com.ralrino.p2pcms.MyApplication;
import com.ralrino.p2pcms.model.VideoFileModel;
import com.seuic.jni.AppCameraShooting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaManager {
	private static final String TAG = "MediaManager";

	private static final String BASE_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String SCREEN_SHOT_PATH = BASE_STORAGE_PATH+"/p2pviewcam/screenshot/";
	public static final String RECORD_VIDEO_PATH = BASE_STORAGE_PATH+"/p2pviewcam/videos/";

	private static final String IMAGE_TYPE = ".jpg";
	private static final String VIDEO_TYPE = ".mp4";

	/**
	 * Creates the folder and any missing parents if absent, then returns its absolute path; that
	 * path has no trailing slash, which is why callers add "/".
	 */
	private static String getParentPath(String path) {
		File parentFile = new File(path);
		if (!parentFile.exists())
			parentFile.mkdirs();
		return parentFile.getAbsolutePath();
	}

	public static void recordPrepare(String did, int channel, int bmpWidth, int bmpHeight) {
		String parentPath = getParentPath(RECORD_VIDEO_PATH);
	    // Names follow did_yyyy_MM_dd_HH_mm_ss_CH_n.mp4 with n = channel + 1; queryForAllVideo
	    // relies on this layout to parse them back.
	    String videoPath = parentPath+"/" + did + "_" + TimeUtils.getFileTime() + "_CH_" + (channel+1) + VIDEO_TYPE;
		LogManager.i(TAG, "Record MP4 path->" + videoPath);
		
		AppCameraShooting.mp4init(videoPath, 1, bmpWidth, bmpHeight, 90000, 10);
	}
	
	public static void saveRecordOver() {
		AppCameraShooting.mp4close();
	}

	public static void saveRecord(byte[] data, int dataLen, int timeSpan) {
		AppCameraShooting.mp4packVideo(data, dataLen, timeSpan);
	}
	
	/**
	 * 保存视频截图
	 * @param context
	 * @param did
	 * @param channel
	 * @param bitmap
	 * @return
	 */
	public static boolean saveScreenShot(Context context, String did, int channel, Bitmap bitmap){
		if (null != bitmap) {
			String parentPath = getParentPath(SCREEN_SHOT_PATH);
			String imagePath = parentPath+"/" + did + "_" + TimeUtils.getFileTime() + "_CH_" + (channel+1) + IMAGE_TYPE;

			LogManager.i(TAG, "screenShot image path->" + imagePath);
			FileOutputStream fos = null;
			// Set on any failure so the finally block can close the stream and return false; on
			// success the try has already closed the stream.
			boolean createFailed = false;
			try {
				fos = new FileOutputStream(imagePath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
				createFailed = true;
			} finally {
				if (createFailed) {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					return false;
				}
			}

			File file = new File(imagePath);
			// 保存照片的时候，实时更新到多媒体库，这样在多媒体资源管理就能实时看到了
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
			try {
				context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} catch (IllegalArgumentException e) {
				// Android 10+ refuses a file path (_data) from an app that targets it; the file is saved.
				Log.e(TAG, e.toString(), e);
			}
			return true;
		}
		return false;
	}

	private static class FileComparatorUp implements Comparator<VideoFileModel>{
		@Override
		public int compare(VideoFileModel o1, VideoFileModel o2) {
			// The arguments are swapped so that larger lastModified values sort first, which puts
			// the newest files at the head of the list.
			return Long.compare(o2.getLastModified(), o1.getLastModified());
		}

	}

	public static List<VideoFileModel> queryForAllVideo() {
		List<VideoFileModel> videoFileModels = new ArrayList<VideoFileModel>();
		FilenameFilter videoFilenameFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(VIDEO_TYPE);
			}
		};
		File videoFile = new File(RECORD_VIDEO_PATH);
		// list returns null if the folder is missing or unreadable, which falls through to
		// returning the empty list.
		String[] videoNames = videoFile.list(videoFilenameFilter);
		if(videoNames != null && videoNames.length>0){
			for(int i=0; i<videoNames.length; i++){
				VideoFileModel videoFileModel = new VideoFileModel();
				videoFileModel.setFileName(videoNames[i]);
				videoFileModel.setLastModified(new File(RECORD_VIDEO_PATH+videoNames[i]).lastModified());
				LogManager.i(TAG, "Cur file path->"+videoNames[i]+", "+new File(RECORD_VIDEO_PATH+videoNames[i]).lastModified());
				videoFileModel.setSize(getFileSize(new File(RECORD_VIDEO_PATH+videoNames[i])));
				// The device id is the text before the first underscore of the name.
				videoFileModel.setDid(videoNames[i].substring(0, videoNames[i].indexOf("_")));
				// For a name ending "_CH_2.mp4", the channel text is "2", taken between the last
				// underscore and the first dot.
				videoFileModel.setChannel(videoNames[i].substring(videoNames[i].lastIndexOf("_")+1, videoNames[i].indexOf(".")));
				// The time text runs from after the first underscore to just before "_CH", giving
				// yyyy_MM_dd_HH_mm_ss. It is parsed with FORMAT_FILE_TIME and reformatted for
				// display as yyyy-MM-dd HH:mm:ss.
				String strTime = videoNames[i].substring(videoNames[i].indexOf("_") + 1, videoNames[i].lastIndexOf("CH") - 1);
				String fileName = TimeUtils.long2String(TimeUtils.formatStrToMills(strTime, TimeUtils.FORMAT_FILE_TIME));
				videoFileModel.setFileTime(fileName);
				videoFileModels.add(videoFileModel);
			}
			Collections.sort(videoFileModels, new FileComparatorUp());
			return videoFileModels;
		}else{
			return videoFileModels;
		}

	}

	public static void delSelectVideo(String filename){
		File delFile = new File(RECORD_VIDEO_PATH+filename);
		// The boolean result of delete is not checked, so callers get no signal when nothing was
		// removed.
		delFile.delete();
	}

	private static String getFileSize(File file){
		FileInputStream fis = null;
		String fileSize = "0K";
		try {
			fis = new FileInputStream(file);

			// available() on a freshly opened file stream gives its remaining bytes, capped at
			// Integer.MAX_VALUE. Integer division by 1024 means a 1500-byte file shows 1K, and any
			// exception leaves the "0K" default.
			fileSize = String.format("%s:%dK", MyApplication.app.getResources().getString(R.string.size),fis.available() / 1024);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return fileSize;
	}

}
